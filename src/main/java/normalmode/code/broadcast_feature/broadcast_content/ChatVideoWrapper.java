/*
 * Builds one broadcast chat row for a video and returns its view. The row shows either a frame
 * loaded from a local file or a blurred server thumbnail, together with a progress wheel, a stop
 * button, a retry area and a play button. Which of these are visible depends on the JSON fields
 * (LocalPath, thumbnail, date, from), on the upload or download counter and on msg_status. Click
 * handlers call back into BroadcastChatWindow with msg_id and the row position to stop or restart
 * an upload or download. When the host activity is some other class, those clicks only change what
 * is visible.
 */
package normalmode.code.broadcast_feature.broadcast_content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import model.Chats;

import net.calbenor.R;

import normalmode.code.broadcast_feature.BroadcastChatWindow;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;

import util.BlurTransformation;
import util.CommonMethods;
import util.Logs;
import util.SettingsConstants;
import util.Webservices;

/**
 * Class consists all chat video
 * 
 */
public class ChatVideoWrapper {

	View mRowView;
	TextView time;

	/**
	 * item stays null if the message is not valid JSON, and its first use in the later try block
	 * then throws, leaving the row with its layout defaults.
	 */
	JSONObject item = null;
	ImageView status, playvideo, stop_progress;
	RelativeLayout retrylayout;
	LinearLayout retryinnerlayout;
	ProgressWheel progress;
	Chats chatItem;
	private Activity chatWindow;
	int position;
	ImageView image;
	String msg_id;
	URLConnection urlconnection ;
	InputStream inputstream ;
	OutputStream outputstream ;
	URL url;
	byte[] dataArray = new byte[1024];
	long  totalSize = 0;
	int FileSize;

	public View ChatVideoWrapper(Chats chatItem, Activity chatWindow, int pos) {
		this.chatWindow = chatWindow;
		this.chatItem = chatItem;
		this.position = pos;
		Logs.e("chat", chatItem.msg_status);
		NotificationsPreferences preferences = new NotificationsPreferences(
				chatWindow);
		// Following the inline comments, 3, 2 and 1 select the wifi, roaming and mobile-data
		// preference, and any other value keeps the default "0,0,0,0".
		int ConnectionType = BroadcastChatWindow
				.CheckConnectionValue(chatWindow);
		String value = "0,0,0,0";
		/*
		 * if the connection type is wifi this method will get the value of i-e
		 * wifi value
		 */
		if (ConnectionType == 3) {
			value = preferences.GetWhenConnectedwifi();
		} else if (ConnectionType == 2) {
			/*
			 * if the connection type is roaming this method will get the value
			 * of i-e roaming value
			 */
			value = preferences.GetWhenRoaming();
		} else if (ConnectionType == 1) {
			/*
			 * if the connection type is mobile data this method will get the
			 * value of i-e mobile data value
			 */
			value = preferences.GetWhenUsingmobiledata();
		}
		Logs.d("ChatVideoData", ":WD:" + value + ":CT:" + ConnectionType);
		value.split(",");
		msg_id = chatItem.getMessageid();
		try {
			item = new JSONObject(chatItem.getMessage());
			Logs.e("e", "" + item);

		} catch (Exception e) {
			Logs.e("e", "e", e);
		}
		if (chatItem.isFrom_me()) {
			mRowView = chatWindow.getLayoutInflater().inflate(
					R.layout.sender_image_item, null);
			CommonMethods.SenderChatTextBG(mRowView, chatWindow);
		} else {
			mRowView = chatWindow.getLayoutInflater().inflate(
					R.layout.receiver_image_item, null);
			CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);
		}

		retrylayout = (RelativeLayout) mRowView.findViewById(R.id.retrylayout);
		stop_progress = (ImageView) mRowView.findViewById(R.id.stopprogress);
		retryinnerlayout = (LinearLayout) mRowView
				.findViewById(R.id.retryinnerlayout);

		progress = (ProgressWheel) mRowView.findViewById(R.id.progress);
		status = (ImageView) mRowView.findViewById(R.id.status);
		time = (TextView) mRowView.findViewById(R.id.time);
		time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				BroadcastChatWindow.ChatTimeSize(chatWindow));
		image = (ImageView) mRowView.findViewById(R.id.image);
		playvideo = (ImageView) mRowView.findViewById(R.id.play);
		playvideo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				try {
					// LocalPath is read again at click time, and when it is missing getString
					// throws JSONException, which is swallowed, so the click does nothing.
					String localpath = item.getJSONObject("message")
							.getString("LocalPath");
					if (TextUtils.isEmpty(localpath)
							|| !new File(localpath).exists()) {
						// When the path is empty or the file is gone, the user gets an alert
						// instead of a player.
						SettingsConstants.ShowAlertDialog(chatWindow);
					} else {
						Intent intent = new Intent(
								Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(localpath)),
								"video/*");
						chatWindow.startActivity(intent);
					}
				} catch (JSONException e) {	} 
			}
		});
		// Play starts hidden and is shown only in the branches that find an existing local file.
		playvideo.setVisibility(View.GONE);

		// Stopping hides the stop button, halts the wheel and shows the retry area before the
		// transfer is cancelled. Sent rows cancel an upload and received rows cancel a download.
		stop_progress.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				stop_progress.setVisibility(View.GONE);
				progress.stopSpinning();
				retryinnerlayout.setVisibility(View.VISIBLE);
				if (chatWindow instanceof BroadcastChatWindow) {
					if (chatItem.isFrom_me()) {
						((BroadcastChatWindow) chatWindow).stopUploadVolley(
								msg_id, pos);
					} else {
						((BroadcastChatWindow) chatWindow).stopDownLoadVolley(
								msg_id, pos);
					}
				}

			}
		});
		try {

			time.setText(chatItem.getTimeString(Long.parseLong(item
					.getString("date"))));
			if (chatItem.isFrom_me()) {
				// The colours are ARGB values: green for sent rows and blue (0xFF0000FF) for
				// received rows.
				progress.setBarColor(0xFF00FF00);
				retrylayout.setVisibility(View.VISIBLE);

				progress.stopSpinning();
				// optString yields an empty string when LocalPath is absent, as the received
				// branch does by checking has() first.
				String localpath = item.getJSONObject("message").optString(
						"LocalPath");
				// An existing local file wins over the thumbnail: Glide shows it directly and the
				// play button becomes usable.
				if (!TextUtils.isEmpty(localpath) && new File(localpath).exists()) {
					playvideo.setVisibility(View.VISIBLE);
					retryinnerlayout.setVisibility(View.GONE);
					Glide.with(chatWindow.getApplicationContext())
							.load(localpath).placeholder(R.drawable.image_placeholder)
							.into(image);
				} else if (item.has("thumbnail")
						&& !TextUtils.isEmpty(item.getString("thumbnail"))) {
					// The thumbnail is a file name relative to Webservices.file_url and is shown
					// blurred until the video is available locally.
					Picasso.with(chatWindow.getApplicationContext())
							.load(Webservices.file_url+item.getString("thumbnail"))
							.transform(new BlurTransformation(chatWindow.getApplicationContext()))
							.into(image);
					retryinnerlayout.setVisibility(View.VISIBLE);
					stop_progress.setVisibility(View.GONE);
					playvideo.setVisibility(View.GONE);
					// In this branch, tapping the inner retry area restarts the upload for this
					// message and position.
					retryinnerlayout.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							if (chatWindow instanceof BroadcastChatWindow) {
								((BroadcastChatWindow) chatWindow)
										.SendUploadIntentService(msg_id, pos);
							}

						}
					});

				}
				// This check runs after the LocalPath branches, so an upload value of 0 or more
				// overrides their visibility and shows the spinning wheel with the stop button.
				if (chatItem.getUpload() >= 0) {
					retrylayout.setVisibility(View.VISIBLE);
					retryinnerlayout.setVisibility(View.GONE);
					stop_progress.setVisibility(View.VISIBLE);
					playvideo.setVisibility(View.GONE);
					progress.spin();

				} else {
					// When no upload is running, only msg_status "5" re-arms the upload retry, and
					// the thumbnail is reloaded if one exists.
					if (chatItem.msg_status.equalsIgnoreCase("5")) {
						if (item.has("thumbnail")
								&& !TextUtils.isEmpty(item
										.getString("thumbnail"))) {
							Picasso.with(chatWindow.getApplicationContext())
									.load(Webservices.file_url+item
											.getString("thumbnail"))
									.transform(new BlurTransformation(chatWindow.getApplicationContext()))
									.into(image);
						}
						retryinnerlayout.setVisibility(View.VISIBLE);
						stop_progress.setVisibility(View.GONE);
						playvideo.setVisibility(View.GONE);
						retryinnerlayout
								.setOnClickListener(new View.OnClickListener() {

									public void onClick(View arg0) {
										if (chatWindow instanceof BroadcastChatWindow) {
											((BroadcastChatWindow) chatWindow)
													.SendUploadIntentService(
															msg_id, pos);
										}

									}
								});

					}
				}
				// "0", "2", "5" and "6" show the queue icon, "3" and "10" show sent, "1" shows the
				// checkmark and "4" shows seen. Other values keep the layout icon.
				switch (chatItem.msg_status) {
				case "0":
					status.setImageResource(R.drawable.message_queue);
					break;
				case "1":
					status.setImageResource(R.drawable.checkmark);
					break;
				case "2":
					status.setImageResource(R.drawable.message_queue);
					break;
				case "3":
					status.setImageResource(R.drawable.sent);
					break;
				case "10":
					status.setImageResource(R.drawable.sent);
					break;
				case "4":
					status.setImageResource(R.drawable.seen);
					break;
				case "5":
					status.setImageResource(R.drawable.message_queue);
					break;
				case "6":
					status.setImageResource(R.drawable.message_queue);
					break;
				}

			} else {

				TextView username = (TextView) mRowView.findViewById(R.id.username);
				username.setVisibility(View.VISIBLE);
				try {
					// A missing from value is swallowed here, so the download state below is still
					// set.
					String title = CommonMethods.contactExists(
							item.getString("from"), chatWindow);
					username.setText(title);
				} catch (JSONException e) {
				}
				progress.setBarColor(0xFF0000FF);
				retrylayout.setVisibility(View.VISIBLE);
				progress.stopSpinning();
				// A download value of 0 or more means the transfer is shown as running: the wheel
				// spins, the stop button is visible and the blurred thumbnail fills the image.
				if (chatItem.getDownload() >= 0) {
					stop_progress.setVisibility(View.VISIBLE);
					retryinnerlayout.setVisibility(View.GONE);
					playvideo.setVisibility(View.GONE);
					progress.spin();
					if (item.has("thumbnail")
							&& !TextUtils.isEmpty(item.getString("thumbnail")))
						Picasso.with(chatWindow.getApplicationContext())
								.load(Webservices.file_url+item.getString("thumbnail"))
								.transform(new BlurTransformation(chatWindow.getApplicationContext()))
								.into(image);
				} else {
					if (chatItem.msg_status.equals("5")) {
						if (item.has("thumbnail")
								&& !TextUtils.isEmpty(item
										.getString("thumbnail"))) {
							Picasso.with(chatWindow.getApplicationContext())
									.load(Webservices.file_url+item
											.getString("thumbnail"))
									.transform(new BlurTransformation(chatWindow.getApplicationContext()))
									.into(image);
						}
						retryinnerlayout.setVisibility(View.VISIBLE);
						stop_progress.setVisibility(View.GONE);
						playvideo.setVisibility(View.GONE);
						// The download retry is attached to the outer retry layout, unlike the
						// upload retry, which uses the inner layout.
						retrylayout.setOnClickListener(new View.OnClickListener() {

							public void onClick(View arg0) {
								// ConnectionType is captured when the row is built, so a row bound
								// while it was 0 ignores taps until it is rebuilt.
								if (ConnectionType != 0) {
									if (chatWindow instanceof BroadcastChatWindow) {
										((BroadcastChatWindow) chatWindow)
												.SendDownLoadIntentService(
														msg_id, pos);
									}

								}
							}
						});
					} else {
						// uri stays empty when LocalPath is absent, which sends control into the
						// thumbnail-and-retry branch.
						String uri = "";
						if (item.getJSONObject("message").has("LocalPath")) {
						 uri = item.getJSONObject("message").getString(
								"LocalPath");
						}
						if (TextUtils.isEmpty(uri)
								|| !new File(uri).exists()) {
							if (item.has("thumbnail")
									&& !TextUtils.isEmpty(item
											.getString("thumbnail")))
								Picasso.with(chatWindow.getApplicationContext())
										.load(Webservices.file_url+item
												.getString("thumbnail"))
										.transform(new BlurTransformation(chatWindow.getApplicationContext()))
										.into(image);

							retryinnerlayout.setVisibility(View.VISIBLE);
							stop_progress.setVisibility(View.GONE);
							playvideo.setVisibility(View.GONE);
							retrylayout
									.setOnClickListener(new View.OnClickListener() {

										public void onClick(View arg0) {
											if (ConnectionType != 0) {
												if (chatWindow instanceof BroadcastChatWindow) {
													((BroadcastChatWindow) chatWindow)
															.SendDownLoadIntentService(
																	msg_id, pos);
												}

											}
										}
									});

						} else {
							// The local file exists, so Glide shows it, and play replaces the
							// retry area.
							Glide.with(chatWindow.getApplicationContext())
									.load(uri).placeholder(R.drawable.image_placeholder)
									.into(image);
							playvideo.setVisibility(View.VISIBLE);
							retryinnerlayout.setVisibility(View.GONE);
						}
					}
				}

			}
		} catch (Exception e) {
			// Any failure in the binding (null item, missing date, bad number) is only logged, and
			// the partially set-up row is still returned.
			Logs.e("E", "E", e);
		}
		return mRowView;
	}
}
