/*
 * Builds one chat row for a video message and wires its play, stop and retry controls. It reads
 * the current connection type to pick a per-network preference string, parses the stored message
 * JSON, and then chooses what to show. For rows with a local file it shows the video preview and a
 * play button. For uploads or downloads in progress it shows a spinning progress wheel and a stop
 * button. For failed or missing media it shows a blurred server thumbnail and a retry area. The
 * stop and retry taps call back into the window's upload and download methods. They do this only
 * when the hosting activity is an AliasBroadcastChatWindow, passing the message id and row
 * position.
 */
package alias.code.aliasbroadCastFeature.aliasBroadCastContent;

import alias.code.aliasbroadCastFeature.AliasBroadcastChatWindow;
import alias.code.preferences.AliasNotificationsPreferences;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

import org.json.JSONException;
import org.json.JSONObject;

import util.BlurTransformation;
import util.CommonMethods;
import util.Logs;
import util.SettingsConstants;
import util.Webservices;

public class ChatVideoWrapper {
    View mRowView;
    InputStream inputstream;
    OutputStream outputstream;
    byte dataArray[] = new byte[1024];
    long totalSize = 0;
    URL url;
    URLConnection urlconnection;
    JSONObject item = null;
    int FileSize;
    TextView time;
    ProgressWheel progress;
    RelativeLayout retrylayout;
    ImageView status, image, playvideo, stop_progress;
    LinearLayout retryinnerlayout;
    /**
     * Read by the click listeners when they fire, to tell the chat window which message to cancel
     * or resend.
     */
    String msg_id;
    int position;
    Chats chatItem;
    private Activity chatWindow;

    public View ChatVideoWrapper(final Chats chatItem, final Activity chatWindow, final int pos) {
        this.chatWindow = chatWindow;
        this.chatItem = chatItem;
        this.position = pos;
        String path = "";
        Logs.e("chat", chatItem.msg_status);
        final AliasNotificationsPreferences preferences = new AliasNotificationsPreferences(chatWindow);
        // Connection codes map to preferences as follows: 3 is Wi-Fi, 2 is roaming and 1 is mobile
        // data; any other value falls back to "0,0,0,0". For example, a code of 2 reads the
        // roaming preference.
        int ConnectionType = AliasBroadcastChatWindow.CheckConnectionValue(chatWindow);

        String packageData;
        if (ConnectionType == 3) {
            packageData = preferences.GetWhenConnectedwifi();

        } else if (ConnectionType == 2) {
            packageData = preferences.GetWhenRoaming();
        } else if (ConnectionType == 1) {

            packageData = preferences.GetWhenUsingmobiledata();

        } else {

            packageData = "0,0,0,0";

        }
        Logs.d("ChatVideoData", ":WD:" + packageData + ":CT:" + ConnectionType);
        final String[] downloadableTypes = packageData.split(",");
        msg_id = chatItem.getMessageid();

        // If parsing fails, item stays null, and the later item.getString call throws into the
        // final catch, so the row is returned with little more than the inflated layout.
        try {
            item = new JSONObject(chatItem.getMessage());
            Logs.e("e", item + "");

        } catch (Exception e) {
            Logs.e("e", "e", e);
        }
        if (chatItem.isFrom_me()) {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.alias_sender_image_item, null);
            CommonMethods.SenderChatTextBGAlias(mRowView, chatWindow);
        } else {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_image_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);
        }

        retrylayout = (RelativeLayout) mRowView.findViewById(R.id.retrylayout);
        stop_progress = (ImageView) mRowView.findViewById(R.id.stopprogress);
        retryinnerlayout = (LinearLayout) mRowView.findViewById(R.id.retryinnerlayout);
        progress = (ProgressWheel) mRowView.findViewById(R.id.progress);
        status = (ImageView) mRowView.findViewById(R.id.status);
        time = (TextView) mRowView.findViewById(R.id.time);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasBroadcastChatWindow.ChatTimeSize(chatWindow));

        image = (ImageView) mRowView.findViewById(R.id.image);
        playvideo = (ImageView) mRowView.findViewById(R.id.play);
        // The play tap reads LocalPath at click time; an empty path or a file that no longer
        // exists shows an alert instead of launching a viewer.
        playvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject item_video = item.getJSONObject("message");
                    String filepath = item_video.getString("LocalPath");
                    if (TextUtils.isEmpty(filepath) || !new File(filepath).exists()) {
                        SettingsConstants.ShowAlertDialog(chatWindow);
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(filepath)), "video/*");
                    chatWindow.startActivity(intent);
                } catch (JSONException e) {

                }

            }
        });
        // Hidden by default and made visible only below, where a local file is found.
        playvideo.setVisibility(View.GONE);

        // Stopping hides the stop icon, halts the wheel and shows the retry area before asking the
        // window to cancel. Sent rows cancel the upload and received rows cancel the download.
        stop_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stop_progress.setVisibility(View.GONE);
                progress.stopSpinning();
                retryinnerlayout.setVisibility(View.VISIBLE);
                if (chatWindow instanceof AliasBroadcastChatWindow) {
                    if (chatItem.isFrom_me()) {
                        ((AliasBroadcastChatWindow) chatWindow).stopUploadVolley(msg_id, pos);
                    } else {
                        ((AliasBroadcastChatWindow) chatWindow).stopDownLoadVolley(msg_id, pos);
                    }
                }

            }
        });
        try {
            time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));

            // Sent rows use a green progress bar.
            if (chatItem.isFrom_me()) {
                progress.setBarColor(Color.GREEN);
                retrylayout.setVisibility(View.VISIBLE);
                progress.stopSpinning();
                JSONObject item_obj = item.getJSONObject("message");
                String Locpath = item_obj.optString("LocalPath");

                // True only when LocalPath is non-empty and the file exists; then the local video
                // is previewed with Glide and can be played.
                if (!(TextUtils.isEmpty(Locpath) || !new File(Locpath).exists())) {
                    playvideo.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    Glide.with(chatWindow.getApplicationContext()).load(Locpath).placeholder(R.drawable.image_placeholder).into(image);

                } else if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail"))) {
                    // Without a local file, a blurred server thumbnail is shown and tapping the
                    // retry area asks the window to upload again.
                    Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("thumbnail")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);
                    retryinnerlayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);
                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (chatWindow instanceof AliasBroadcastChatWindow) {
                                ((AliasBroadcastChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                            }
                        }
                    });
                }
                // Checked after the preview step, so an upload in progress overrides what was just
                // set: the retry area is hidden and the wheel spins with a stop button. This
                // applies to any non-negative upload value.
                if (chatItem.getUpload() >= 0) {
                    retrylayout.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    stop_progress.setVisibility(View.VISIBLE);
                    playvideo.setVisibility(View.GONE);
                    progress.spin();
                } else if (chatItem.msg_status.equalsIgnoreCase("5")) {
                    if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail"))) {
                        Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("thumbnail")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);
                    }
                    retryinnerlayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);
                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (chatWindow instanceof AliasBroadcastChatWindow) {
                                ((AliasBroadcastChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                            }
                        }
                    });
                }

                // Codes "0", "2", "5" and "6" all show the queued icon, "3" and "10" show sent,
                // "1" the checkmark and "4" seen.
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
                    case "4":
                        status.setImageResource(R.drawable.seen);
                        break;
                    case "5":
                        status.setImageResource(R.drawable.message_queue);
                        break;
                    case "6":
                        status.setImageResource(R.drawable.message_queue);
                        break;
                    case "10":
                        status.setImageResource(R.drawable.sent);
                        break;


                }

            } else {

                // Received rows show the sender's name; a missing "from" field only leaves the
                // name blank.
                TextView username = (TextView) mRowView.findViewById(R.id.username);
                username.setVisibility(View.VISIBLE);
                try {
                    username.setText(CommonMethods.contactExistsAlias(item.getString("from"), chatWindow));
                } catch (JSONException e) {
                }
                // Received rows use a blue progress bar.
                progress.setBarColor(Color.BLUE);
                retrylayout.setVisibility(View.VISIBLE);
                progress.stopSpinning();
                // A non-negative download value means a download is running: the wheel spins with
                // a stop button over the blurred thumbnail.
                if (chatItem.getDownload() >= 0) {
                    stop_progress.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);
                    progress.spin();
                    if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail"))) {
                        Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("thumbnail")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);

                    }
                } else if (chatItem.msg_status.equals("5")) {
                    if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail"))) {
                        Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("thumbnail")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);
                    }
                    retryinnerlayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);
                    retrylayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ConnectionType != 0) {
                                if (chatWindow instanceof AliasBroadcastChatWindow) {
                                    ((AliasBroadcastChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);
                                }
                            }
                        }
                    });
                } else {

                    // LocalPath is optional here; path keeps its empty default when the key is
                    // absent, which leads to the thumbnail branch.
                    if (item.getJSONObject("message").has("LocalPath")) {
                        path = item.getJSONObject("message").getString("LocalPath");
                    }
                    // A downloaded file that still exists is previewed locally and made playable.
                    if (!(TextUtils.isEmpty(path) || !new File(path).exists())) {
                        Glide.with(chatWindow.getApplicationContext()).load(path).placeholder(R.drawable.image_placeholder).into(image);
                        playvideo.setVisibility(View.VISIBLE);
                        retryinnerlayout.setVisibility(View.GONE);
                    } else {
                        // Otherwise the blurred thumbnail and a download retry are shown, using
                        // the same connection check as the status "5" case.
                        if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail"))) {
                            Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("thumbnail")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);
                        }
                        retryinnerlayout.setVisibility(View.VISIBLE);
                        stop_progress.setVisibility(View.GONE);
                        playvideo.setVisibility(View.GONE);
                        retrylayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ConnectionType != 0) {
                                    if (chatWindow instanceof AliasBroadcastChatWindow) {
                                        ((AliasBroadcastChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);
                                    }
                                }
                            }
                        });
                    }


                }
            }
        } catch (Exception e) {
            Logs.e("E", "E", e);
        }
        return mRowView;
    }


}
