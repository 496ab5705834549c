/*
 * Builds the list-row view for an image chat message, on both the sending and the receiving side.
 * The message's JSON is parsed once into the item field, and a sender or receiver layout is
 * inflated. The retry overlay, spinner and stop button are then shown or hidden from the upload or
 * download counter and msg_status. A file already on disk is decoded directly; otherwise a blurred
 * thumbnail is loaded with Picasso from Webservices.file_url plus img_url. Clicks go back to the
 * hosting ChatWindow to start or stop the upload or download services, or go to ClickTOShowMedia,
 * which reads the same parsed JSON.
 */
package content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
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

import net.calbenor.ChatWindow;
import net.calbenor.R;

import normalmode.code.activity.ShowMedia;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;

import util.BlurTransformation;
import util.CommonMethods;
import util.Logs;
import util.SettingsConstants;
import util.Webservices;

public class ChatImageWrapper {
    View mRowView;
    TextView time;
    ImageView status;
    private Activity chatWindow;
    Chats chatItem;
    RelativeLayout retrylayout;
    LinearLayout retryinnerlayout;
    ProgressWheel progress;
    ImageView image;
    ImageView playvideo;
    ImageView stop_progress;
    int position;
    String msg_id;
    InputStream inputstream;
    OutputStream outputstream;
    URL url;
    URLConnection urlconnection;
    byte[] dataArray = new byte[1024];
    long totalSize = 0;
    int FileSize;
    /**
     * Parsed form of chatItem.getMessage(), filled by ChatImageWrapper and read later by
     * ClickTOShowMedia, so that method only works after the row has been built; stays null if
     * parsing fails.
     */
    JSONObject item = null;

    /**
     * Declared with a return type, so this is an ordinary method, not a constructor: callers
     * create an instance, then call it once to get the row view.
     */
    public View ChatImageWrapper(final Chats chatItem, final Activity chatWindow, final int pos) {
        String localpath = "";
        this.chatWindow = chatWindow;
        this.chatItem = chatItem;
        position = pos;

        NotificationsPreferences notificationsPreferences = new NotificationsPreferences(chatWindow);
        final int ConnectionType = ChatWindow.CheckConnectionValue(chatWindow);
        String AutoDownload = "0,0,0,0";
        // Connection value 3 reads GetWhenConnectedwifi, 2 reads GetWhenRoaming and 1 reads
        // GetWhenUsingmobiledata; any other value, 0 included, keeps the default "0,0,0,0".
        if (ConnectionType == 3) {
            AutoDownload = notificationsPreferences.GetWhenConnectedwifi();
        } else if (ConnectionType == 2) {
            AutoDownload = notificationsPreferences.GetWhenRoaming();
        } else if (ConnectionType == 1) {
            AutoDownload = notificationsPreferences.GetWhenUsingmobiledata();
        }

        Logs.d("ChatImageData", ":MS:" + this.chatItem.getMsg_status());
        AutoDownload.split(",");
        msg_id = chatItem.getMessageid();
        try {
            // On a parse failure item stays null, so the first item.getString in the try block
            // below throws, and the row is returned with only the layout defaults and listeners.
            item = new JSONObject(chatItem.getMessage());
            Logs.e("e", "" + item);
        } catch (Exception e) {
            Logs.e("e", "e", e);
        }

        // The sender and receiver layouts must both contain every view id looked up below, since
        // findViewById results are used without null checks.
        if (this.chatItem.isFrom_me()) { // Sender image view
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_image_item, null);
            CommonMethods.SenderChatTextBG(mRowView, chatWindow);
            // Receiver image view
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
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatWindow.ChatTimeSize(chatWindow));
        image = (ImageView) mRowView.findViewById(R.id.image);

        // The image tap is a retry only while both the outer and inner retry layouts are visible:
        // the sender retries the upload, and the receiver retries the download when ConnectionType
        // is non-zero. Any other state opens the media viewer. ConnectionType is captured when the
        // row is built, not when it is tapped.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retrylayout.getVisibility() == View.VISIBLE && retryinnerlayout.getVisibility() == View.VISIBLE) {
                    if (chatItem.isFrom_me()) {
                        if (chatWindow instanceof ChatWindow) {
                            ((ChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                        }
                    } else if (ConnectionType != 0) {
                        if (chatWindow instanceof ChatWindow) {
                            ((ChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);
                        }
                    }
                } else {
                    ClickTOShowMedia(chatItem);
                }
            }
        });

        playvideo = (ImageView) mRowView.findViewById(R.id.play);
        playvideo.setVisibility(View.GONE);


        // Cancelling swaps the stop button for the retry controls straight away, then asks
        // ChatWindow to stop the upload (sender) or the download (receiver) for this msg_id and
        // position.
        stop_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Any JSON, parse or null failure in this block skips the rest of the setup, so whatever
        // visibility had already been set stays in place.
        try {
            // The JSON "date" is a numeric string parsed to a long before getTimeString formats
            // it.
            time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));

            if (chatItem.isFrom_me()) {
                progress.setBarColor(Color.GREEN);
                retrylayout.setVisibility(View.GONE);
                progress.stopSpinning();
                // getString throws when LocalPath is absent, which jumps to the catch; the
                // receiver branch checks has() first instead.
                String src = item.getJSONObject("message").getString("LocalPath");


                // A local file that exists is decoded and shown. If not, a blurred remote
                // thumbnail is shown with the retry controls and the stop button hidden, and
                // tapping the inner retry layout starts the upload again.
                if (!TextUtils.isEmpty(src) && new File(src).exists()) {
                    Bitmap bitmap = CommonMethods.DecodeFile(new File(src));
                    image.setImageBitmap(bitmap);
                } else if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url"))) {
                    Picasso.with(chatWindow.getApplicationContext())
                            .load(Webservices.file_url + item.getString("img_url"))
                            .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                            .into(image);
                    retrylayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (chatWindow instanceof ChatWindow) {
                                ((ChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                            }
                        }
                    });
                }


                // This runs after the thumbnail block, so a non-negative upload counter overrides
                // the retry state set there: the inner retry layout is hidden and the spinner and
                // stop button are shown.
                if (chatItem.getUpload() >= 0) {
                    retrylayout.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    stop_progress.setVisibility(View.VISIBLE);
                    progress.spin();
                } else if (chatItem.msg_status.equalsIgnoreCase("5")) {
                    retrylayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (chatWindow instanceof ChatWindow) {
                                ((ChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                            }
                        }
                    });
                }

                // Statuses "0", "2", "5" and "6" show the queue icon, "1" the checkmark, "3" and
                // "10" the sent icon, and "4" the seen icon; any other value leaves the layout's
                // default icon.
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

                // Receiver rows start with the retry overlay visible; only the local-file case
                // further down hides it.
                progress.setBarColor(Color.BLUE);
                retrylayout.setVisibility(View.VISIBLE);
                // A non-negative download counter shows the spinner and stop button over the
                // blurred thumbnail.
                if (chatItem.getDownload() >= 0) {
                    stop_progress.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    progress.spin();
                    if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url"))) {
                        Picasso.with(chatWindow.getApplicationContext())
                                .load(Webservices.file_url + item.getString("img_url"))
                                .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                                .into(image);
                    }
                } else if (chatItem.msg_status.equals("5")) {
                    if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url"))) {
                        Picasso.with(chatWindow.getApplicationContext())
                                .load(Webservices.file_url + item.getString("img_url"))
                                .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                                .into(image);
                    }

                    retryinnerlayout.setVisibility(View.VISIBLE);
                    progress.stopSpinning();
                    stop_progress.setVisibility(View.GONE);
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
                    // LocalPath is read only when present, so a message without it keeps localpath
                    // empty and falls through to the remote thumbnail.
                    if(item.getJSONObject("message").has("LocalPath")) {
                        localpath = item.getJSONObject("message").getString("LocalPath");
                    }

                    // A downloaded file that exists is shown at full quality and every download
                    // control is hidden.
                    if (!TextUtils.isEmpty(localpath) && new File(localpath).exists()) {
                        progress.stopSpinning();
                        stop_progress.setVisibility(View.GONE);
                        retryinnerlayout.setVisibility(View.GONE);
                        Bitmap bitmap = CommonMethods.DecodeFile(new File(localpath));
                        image.setImageBitmap(bitmap);
                        retrylayout.setVisibility(View.GONE);
                    } else {

                        // No usable local file: a blurred remote preview is shown with the retry
                        // controls, and a tap downloads again when a connection was detected at
                        // build time.
                        if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url"))) {
                            Picasso.with(chatWindow.getApplicationContext())
                                    .load(Webservices.file_url + item.getString("img_url"))
                                    .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                                    .into(image);
                        }

                        progress.stopSpinning();
                        retryinnerlayout.setVisibility(View.VISIBLE);
                        stop_progress.setVisibility(View.GONE);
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
            Logs.e("E", "E", e);
        }

        return mRowView;
    }


    /**
     * The file path and date come from the parsed JSON field this.item, not from the item
     * parameter, which is used only for isFrom_me and getTimeString.
     */
    private void ClickTOShowMedia(Chats item) {
        try {
            String local_path = this.item.getJSONObject("message").getString("LocalPath");
            // ShowMedia gets "You" as the name for sent images and an empty name for received
            // ones, plus the formatted time and the local path. A missing or empty path shows
            // SettingsConstants.ShowAlertDialog instead.
            if (!TextUtils.isEmpty(local_path) && new File(local_path).exists()) {
                Intent intent = new Intent(chatWindow, ShowMedia.class);
                if (item.isFrom_me()) {
                    intent.putExtra("name", "You");
                } else {
                    intent.putExtra("name", "");
                }
                intent.putExtra("time", item.getTimeString(Long.parseLong(this.item.getString("date"))));
                intent.putExtra("image_path", local_path);
                chatWindow.startActivity(intent);
            } else {
                SettingsConstants.ShowAlertDialog(chatWindow);
            }
        } catch (JSONException | NullPointerException | NumberFormatException e) {

        }
    }
}
