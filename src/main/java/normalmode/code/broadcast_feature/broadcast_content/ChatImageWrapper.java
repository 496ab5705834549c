/*
 * Builds one chat row for an image message, using the sender or receiver layout and filling it
 * from the JSON in the Chats item. A local file at the message's LocalPath is decoded and shown
 * directly. Otherwise a blurred copy is loaded with Picasso from the server URL built from
 * img_url. A retry overlay, with an inner retry area and a stop button, reflects upload or
 * download progress and status, and its clicks call the hosting BroadcastChatWindow with the
 * message id and row position. Tapping the image either retries the transfer, when the retry area
 * is visible, or opens ShowMedia for the local file.
 */
package normalmode.code.broadcast_feature.broadcast_content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import model.Chats;

import net.calbenor.R;

import normalmode.code.activity.ShowMedia;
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
 * The listeners read this instance's fields, such as msg_id, position, item and the views, when
 * they are clicked. One instance therefore stands for the last row it built.
 */
public class ChatImageWrapper {

    LinearLayout retryinnerlayout;
    InputStream inputstream;
    OutputStream outputstream;
    String msg_id;
    int FileSize;
    int position;
    byte[] dataArray = new byte[1024];
    long totalSize = 0;
    View mRowView;
    ImageView stop_progress, playvideo, status;
    ImageView image;
    TextView time;
    URL url;
    URLConnection urlconnection;
    ProgressWheel progress;
    /**
     * If parsing fails, this stays null. The population block then throws on its first read, and
     * ClickTOShowMedia's catch of NullPointerException turns the tap into a no-op.
     */
    JSONObject item = null;
    RelativeLayout retrylayout;
    Chats chatItem;
    private Activity chatWindow;


    /**
     * This is an ordinary method returning View, not a constructor, despite its name. It parses
     * the message, inflates the layout, wires the image and stop listeners, and then sets content
     * and visibility by direction and transfer state.
     */
    public View ChatImageWrapper(Chats content, Activity Activity, int position) {
        this.chatWindow = Activity;
        this.chatItem = content;
        this.position = position;
        String Data = "", LocalPath = "";
        final int ConnectionType;
        NotificationsPreferences prefs = new NotificationsPreferences(
                chatWindow);
        // The mapping matches the file row: 3, 2 and 1 choose the Wi-Fi, roaming and mobile-data
        // preference strings, and anything else gives "0,0,0,0". The click handlers below only
        // check whether the code is 0.
        ConnectionType = BroadcastChatWindow.CheckConnectionValue(chatWindow);
        if (ConnectionType == 3) {
            Data = prefs.GetWhenConnectedwifi();
        } else if (ConnectionType == 2) {
            Data = prefs.GetWhenRoaming();
        } else if (ConnectionType == 1) {
            Data = prefs.GetWhenUsingmobiledata();
        } else {
            Data = "0,0,0,0";
        }

        Logs.d("ChatImageData", ":MS:" + content.getMsg_status());

        String[] values = Data.split(",");

        msg_id = content.getMessageid();

        // Parsing comes before inflation, so item is ready before any listener can fire. A failure
        // is logged and item keeps its null start value.
        try {
            item = new JSONObject(content.getMessage());
            Logs.e("e", "" + item);
        } catch (Exception e) {
            Logs.e("e", "e", e);
        }

        if (content.isFrom_me()) {

            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_image_item, null);
            CommonMethods.SenderChatTextBG(mRowView, chatWindow);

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
        time.setTextSize(0, BroadcastChatWindow.ChatTimeSize(chatWindow));
        image = (ImageView) mRowView.findViewById(R.id.image);
        // The image doubles as a retry button. When both the overlay and its inner retry area are
        // visible, it restarts the upload for a sender row or the download for a receiver row, as
        // long as the captured connection code is not 0. Otherwise it opens the media viewer.
        // Visibility is read at click time, so changes made later by the stop button take effect.
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (retrylayout.getVisibility() == View.VISIBLE && retryinnerlayout.getVisibility() == View.VISIBLE) {

                    if (ConnectionType != 0) {

                        if (chatWindow instanceof BroadcastChatWindow) {

                            if (content.isFrom_me()) {
                                ((BroadcastChatWindow) chatWindow)
                                        .SendUploadIntentService(msg_id, position);
                            } else {
                                ((BroadcastChatWindow) chatWindow)
                                        .SendDownLoadIntentService(msg_id, position);
                            }
                        }
                    }
                } else {
                    ClickTOShowMedia(content);
                }

            }
        });

        playvideo = (ImageView) mRowView.findViewById(R.id.play);
        // Play is hidden because this row only shows still images.
        playvideo.setVisibility(View.GONE);
        // Stop makes the inner retry area visible again, so the next tap on the image counts as a
        // retry. It then cancels the upload or the download, depending on the message's direction.
        stop_progress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                stop_progress.setVisibility(View.GONE);
                progress.stopSpinning();
                retryinnerlayout.setVisibility(View.VISIBLE);
                if (chatWindow instanceof BroadcastChatWindow) {
                    if (content.isFrom_me()) {

                        ((BroadcastChatWindow) chatWindow).stopUploadVolley(msg_id, position);
                    } else {
                        ((BroadcastChatWindow) chatWindow).stopDownLoadVolley(msg_id, position);
                    }
                }

            }
        });

        try {
            // The date is parsed from a string to a long. A value that is not a number throws into
            // the outer catch before any direction-specific setup runs.
            time.setText(
                    content.getTimeString(Long.parseLong(item
                            .getString("date"))));

            // Sender rows start with a green wheel that is not spinning and the overlay hidden.
            // The existing local file is decoded and shown; if it is absent but img_url is set,
            // the blurred remote copy appears with the retry overlay.
            if (content.isFrom_me()) {

                progress.setBarColor(Color.GREEN);
                retrylayout.setVisibility(View.GONE);
                progress.stopSpinning();
                String localPath = item.getJSONObject("message").getString("LocalPath");

                if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                    Bitmap bitmap = CommonMethods.DecodeFile(new File(localPath));
                    image.setImageBitmap(bitmap);

                } else if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url"))) {

                    // The full URL is Webservices.file_url followed by img_url, and
                    // BlurTransformation is applied to the loaded bitmap, so the remote preview
                    // appears blurred.
                    Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("img_url")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);

                    retrylayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    // This listener is on the inner area, and unlike the image tap it does not
                    // check the connection code before asking for an upload.
                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (chatWindow instanceof BroadcastChatWindow) {
                                ((BroadcastChatWindow) chatWindow)
                                        .SendUploadIntentService(msg_id, position);
                            }
                        }
                    });

                }

                // An upload counter of 0 or more overrides the choice above: the overlay is shown,
                // inner retry hidden, stop shown and the wheel spins. Otherwise status "5" shows
                // the overlay with retry even when the local file exists.
                if (content.getUpload() >= 0) {
                    retrylayout.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    stop_progress.setVisibility(View.VISIBLE);
                    progress.spin();
                } else if (chatItem.msg_status.equalsIgnoreCase("5")) {

                    retrylayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            if (chatWindow instanceof BroadcastChatWindow) {
                                ((BroadcastChatWindow) chatWindow)
                                        .SendUploadIntentService(msg_id, position);
                            }
                        }
                    });
                }

                // status icon for the message state
                switch (content.msg_status) {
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
                        // message seen.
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
                // Receiver rows show the sender label from the top-level "from" value. A missing
                // key is swallowed and leaves the label empty.
                TextView username = (TextView) mRowView.findViewById(R.id.username);
                username.setVisibility(View.VISIBLE);
                try {
                    username.setText(CommonMethods.contactExists(item.getString("from"), chatWindow));
                } catch (JSONException e) {
                }

                progress.setBarColor(Color.BLUE);
                // Receiver rows start with the overlay visible. Only the branch that finds the
                // local file hides it again.
                retrylayout.setVisibility(View.VISIBLE);

                // A download counter of 0 or more means a download is running: stop is shown,
                // inner retry is hidden, the wheel spins, and the blurred preview fills the image
                // if img_url is set.
                if (content.getDownload() >= 0) {
                    stop_progress.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    progress.spin();
                    if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url"))) {

                        Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("img_url")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);

                    }
                } else if (chatItem.msg_status.equals("5")) {

                    if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url"))) {

                        Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("img_url")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);

                    }

                    retryinnerlayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    // In the status "5" case the listener goes on the whole overlay rather than
                    // the inner area, and it checks the connection code before requesting the
                    // download.
                    retrylayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ConnectionType != 0) {
                                if (chatWindow instanceof BroadcastChatWindow) {
                                    ((BroadcastChatWindow) chatWindow)
                                            .SendDownLoadIntentService(msg_id, position);
                                }
                            }
                        }
                    });

                } else {

                    // has() guards this read, so a message without LocalPath leaves LocalPath
                    // empty and falls through to the remote branch instead of throwing.
                    if (item.getJSONObject("message").has("LocalPath")) {
                        LocalPath = item.getJSONObject("message").getString("LocalPath");
                    }

                    // When the file exists, it is decoded and the whole overlay is hidden, so a
                    // tap on the image takes the media-viewer path.
                    if (!TextUtils.isEmpty(LocalPath) && new File(LocalPath).exists()) {
                        stop_progress.setVisibility(View.GONE);
                        retryinnerlayout.setVisibility(View.GONE);
                        Bitmap bitmap = CommonMethods.DecodeFile(new File(LocalPath));
                        image.setImageBitmap(bitmap);
                        retrylayout.setVisibility(View.GONE);
                    } else {

                        if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url"))) {

                            Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("img_url")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);

                        }

                        // When there is no local file, the inner retry area is shown. That means
                        // the image tap and the overlay tap both request a download.
                        retryinnerlayout.setVisibility(View.VISIBLE);
                        stop_progress.setVisibility(View.GONE);
                        retrylayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ConnectionType != 0) {
                                    if (chatWindow instanceof BroadcastChatWindow) {
                                        ((BroadcastChatWindow) chatWindow)
                                                .SendDownLoadIntentService(msg_id, position);
                                    }
                                }
                            }
                        });
                    }
                }

            }

        } catch (Exception e) {
            // Errors are logged, and the row is still returned with whatever was set before the
            // failure.
            Logs.e("E", "E", e);
        }

        return mRowView;

    }

    /**
     * This opens ShowMedia with name, time and image_path extras when LocalPath names an existing
     * file, and otherwise shows the SettingsConstants alert. Sender rows pass the name "You" and
     * receiver rows an empty name. A JSONException or a null item is swallowed, so the tap then
     * does nothing.
     */
    private void ClickTOShowMedia(Chats content) {
        try {
            String localpath = item.getJSONObject("message").getString("LocalPath");

            if (!TextUtils.isEmpty(localpath) && new File(localpath).exists()) {
                Intent showmedia = new Intent(chatWindow, ShowMedia.class);
                if (content.isFrom_me()) {
                    showmedia.putExtra("name", "You");
                } else {
                    showmedia.putExtra("name", "");
                }
                showmedia.putExtra("time", content.getTimeString(Long.parseLong(item.getString("date"))));
                showmedia.putExtra("image_path", localpath);
                chatWindow.startActivity(showmedia);
            } else {
                SettingsConstants.ShowAlertDialog(chatWindow);
            }

        } catch (JSONException | NullPointerException e) {
        }

    }
}
