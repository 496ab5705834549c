/*
 * Builds one chat row for a video message: it inflates a sender or receiver layout, reads the
 * message JSON, and sets the thumbnail, play button, progress wheel, retry area and delivery icon
 * from the message's direction, transfer state and status. Click handlers on the row call back
 * into the hosting ChatWindow to start or stop an upload or download, passing the message id and
 * the list position. Each call inflates a new View, and the fields keep the views and parsed JSON
 * that the handlers read later when clicked.
 */
package content;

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

import net.calbenor.ChatWindow;
import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;

import util.BlurTransformation;
import util.Logs;
import util.SettingsConstants;
import util.Webservices;

public class ChatVideoWrapper
{

    private Activity chatWindow;
    Chats chatItem;
    int position;
    int FileSize;
    byte[] dataArray = new byte[1024];
    URL url;
    URLConnection urlconnection;
    InputStream inputstream;
    OutputStream outputstream;
    TextView time;
    View mRowView;
    RelativeLayout retrylayout;
    ImageView stop_progress;
    LinearLayout retryinnerlayout;
    ProgressWheel progress;
    ImageView status;
    long totalSize = 0;
    ImageView playvideo;
    ImageView image;
    /**
     * Parsed message JSON; it stays null when the message text is not valid JSON, and then the
     * first read below throws and the outer catch returns the row with only its basic setup.
     */
    JSONObject item = null;
    /**
     * Message id passed to every ChatWindow start or stop call made from this row.
     */
    String msg_id;

    /**
     * Returns the row view; pos is handed to each ChatWindow callback alongside the message id.
     */
    public View ChatVideoWrapper(Chats chatItem, Activity chatWindow, final int pos) {
        this.chatWindow = chatWindow;
        this.chatItem = chatItem;
        this.position = pos;
        Logs.e("chat", chatItem.msg_status);
        // Default kept when the connection type is none of 1, 2 or 3; the chosen value is a
        // comma-separated string split below.
        String wificonnect = "0,0,0,0";
        NotificationsPreferences preferences = new NotificationsPreferences(chatWindow);
        int ConnectionType = ChatWindow.CheckConnectionValue(chatWindow);

        // Picks the per-network preference string: 3 reads the Wi-Fi setting, 2 the roaming
        // setting and 1 the mobile-data setting.
        if (ConnectionType == 3) {
            wificonnect = preferences.GetWhenConnectedwifi();
        } else if (ConnectionType == 2) {
            wificonnect = preferences.GetWhenRoaming();
        } else if (ConnectionType == 1) {
            wificonnect = preferences.GetWhenUsingmobiledata();
        }
        Logs.d("ChatVideoData", ":WD:" + wificonnect + ":CT:" + ConnectionType);
        String[] settingsarray = wificonnect.split(",");
        msg_id = chatItem.getMessageid();

        try {
            // The message body is itself JSON, holding "date", "thumbnail" and a nested "message"
            // object that may carry "LocalPath".
            item = new JSONObject(chatItem.getMessage());
            Logs.e("e", item + "");
        } catch (Exception e) {
            Logs.e("e", "e", e);
        }
        // Own and received messages use different layouts, and both must contain every id looked
        // up below, or findViewById returns null and the next call on that view throws.
        if (chatItem.isFrom_me()) {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_image_item, null);
        } else {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_image_item, null);
        }
        retrylayout = (RelativeLayout) mRowView.findViewById(R.id.retrylayout);
        stop_progress = (ImageView) mRowView.findViewById(R.id.stopprogress);
        retryinnerlayout = (LinearLayout) mRowView.findViewById(R.id.retryinnerlayout);
        progress = (ProgressWheel) mRowView.findViewById(R.id.progress);
        status = (ImageView) mRowView.findViewById(R.id.status);
        time = (TextView) mRowView.findViewById(R.id.time);
        // The size from ChatWindow is applied in raw pixels, not scaled units.
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatWindow.ChatTimeSize(chatWindow));
        image = (ImageView) mRowView.findViewById(R.id.image);
        playvideo = (ImageView) mRowView.findViewById(R.id.play);
        playvideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Read at click time, so a file saved after the row was built still plays; a
                    // missing or absent file shows the alert dialog, and JSON errors are ignored.
                    String localPath = item.getJSONObject("message").getString("LocalPath");
                    if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(localPath)), "video/*");
                        chatWindow.startActivity(intent);
                    } else {
                        SettingsConstants.ShowAlertDialog(chatWindow);
                    }
                } catch (JSONException e) {

                }
            }
        });

        // Hidden by default; only the branches that find an existing local file show it again.
        playvideo.setVisibility(View.GONE);

        stop_progress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Puts the row back into its retry state first, so the user can restart; the
                // cancel itself runs only when the host is a ChatWindow, and targets the upload
                // for own messages and the download for received ones.
                stop_progress.setVisibility(View.GONE);
                progress.stopSpinning();
                retryinnerlayout.setVisibility(View.VISIBLE);
                if (chatWindow instanceof ChatWindow) {
                    if (chatItem.isFrom_me()) {
                        ((ChatWindow) chatWindow).stopUploadVolley(msg_id, pos);
                    } else {
                        ((ChatWindow) chatWindow).stopDownLoadVolley(msg_id, pos);
                    }
                }
            }
        });
        try {
            // "date" holds a number as a string; a non-numeric value throws, is caught below, and
            // skips all later state setup for the row.
            time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));

            //From Me
            if (chatItem.isFrom_me()) {
                // Green bar for outgoing transfers, blue for incoming ones.
                progress.setBarColor(Color.GREEN);
                retrylayout.setVisibility(View.VISIBLE);
                progress.stopSpinning();
                // optString yields an empty string when LocalPath is absent, as the received
                // branch does by checking has() first.
                String localPath = item.getJSONObject("message").optString("LocalPath");
                // A local copy wins and is shown with the play button; otherwise a blurred server
                // thumbnail is shown with a retry that re-sends the upload. For example an empty
                // LocalPath falls through to the thumbnail case.
                if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                    playvideo.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    Glide.with(chatWindow.getApplicationContext()).load(localPath).placeholder(R.drawable.image_placeholder).into(image);
                } else if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail"))) {
                    Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("thumbnail")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);
                    retryinnerlayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);
                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (chatWindow instanceof ChatWindow) {
                                ((ChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                            }
                        }
                    });
                }
                //See is there in process
                if (chatItem.getUpload() >= 0) {
                    // Reached when getUpload() is 0 or more; this check runs after the local-file
                    // check so a running upload overrides it, swapping play and retry for the stop
                    // button and a spinning wheel.
                    retrylayout.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    stop_progress.setVisibility(View.VISIBLE);
                    playvideo.setVisibility(View.GONE);
                    progress.spin();
                } else if (chatItem.msg_status.equalsIgnoreCase("5")) {

                    // Status "5" offers the same retry-upload as a missing file, reloading the
                    // blurred thumbnail when one is given.
                    if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail"))) {
                        Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("thumbnail")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);
                    }
                    retryinnerlayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);
                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (chatWindow instanceof ChatWindow) {
                                ((ChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                            }

                        }
                    });
                }

                //Status
                switch (chatItem.msg_status) {
                    // Codes 0, 2, 5 and 6 share the queue icon, 3 and 10 share the sent icon, 1
                    // shows a checkmark and 4 the seen icon; any other value leaves the layout's
                    // default image.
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

            } else
            {
                // Received messages follow the same order: running transfer first, then status
                // "5", then the local-file check.
                progress.setBarColor(Color.BLUE);
                retrylayout.setVisibility(View.VISIBLE);
                progress.stopSpinning();
                //See is there in process
                if (chatItem.getDownload() >= 0) {
                    // getDownload() of 0 or more means a download is running: spinner and stop
                    // button, with the blurred thumbnail behind.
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
                    // This retry is set on the outer retrylayout, and it starts a download only
                    // when the connection type read at build time was non-zero.
                    retrylayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (ConnectionType != 0) {
                                if (chatWindow instanceof ChatWindow) {
                                    ((ChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);
                                }
                            }

                        }
                    });
                } else {
                    // Default download state: an existing local file is shown with play, else the
                    // blurred thumbnail and a retry that downloads.
                    String localPath = "";
                    if (item.getJSONObject("message").has("LocalPath")) {
                        localPath = item.getJSONObject("message").getString("LocalPath");
                    }
                    if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                        Glide.with(chatWindow.getApplicationContext()).load(localPath).placeholder(R.drawable.image_placeholder).into(image);
                        playvideo.setVisibility(View.VISIBLE);
                        retryinnerlayout.setVisibility(View.GONE);
                    } else {
                        if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail"))) {
                            Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("thumbnail")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);
                        }
                        retryinnerlayout.setVisibility(View.VISIBLE);
                        stop_progress.setVisibility(View.GONE);
                        playvideo.setVisibility(View.GONE);
                        // Same rule as the status "5" retry: no download is requested when the
                        // connection type captured at build time was 0.
                        retrylayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (ConnectionType != 0) {
                                    if (chatWindow instanceof ChatWindow) {
                                        ((ChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);
                                    }
                                }

                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, including a null item, leaves the views as set so far and still
            // returns the row.
            Logs.e("E", "E", e);
        }
        return mRowView;
    }
}
