/*
 * Builds one chat-list row for a video message and wires its controls. It reads the current
 * connection type and the matching preference string, and parses the message JSON once into the
 * item field. It then inflates the sender or receiver image layout and decides which of the play
 * button, spinning progress wheel, stop button and retry area are shown. That choice depends on
 * direction, on whether an upload or download is running, on status "5", and on whether the local
 * file exists. Stop and retry taps call back into the window with the message id and list
 * position, and do nothing unless the window is an AliasChatWindow.
 */
package alias.code.content;

import alias.code.activity.AliasChatWindow;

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

import alias.code.preferences.AliasNotificationsPreferences;

import util.BlurTransformation;
import util.CommonMethods;
import util.Logs;
import util.SettingsConstants;
import util.Webservices;

public class ChatVideoWrapper {
    Chats chatItem;
    ProgressWheel progress;
    View mRowView;
    ImageView status, image, playvideo, stop_progress;
    TextView time;
    LinearLayout retryinnerlayout;
    RelativeLayout retrylayout;
    URL url;
    URLConnection urlconnection;
    InputStream inputstream;
    OutputStream outputstream;
    byte[] dataArray = new byte[1024];
    int FileSize;
    long totalSize = 0;
    int position;
    /**
     * Parsed once in the render method and read again by the play listener at tap time; stays null
     * if parsing fails.
     */
    JSONObject item = null;
    String msg_id;
    private Activity chatWindow;

    public ChatVideoWrapper() {
    }

    /**
     * Returns the inflated row for the chat item at list position pos; pos is captured by the
     * click listeners and passed back to the window together with the message id.
     */
    @SuppressWarnings("DanglingJavadoc")
    public View ChatVideoWrapper(final Chats chatItem, final Activity chatWindow, final int pos) {
        this.chatWindow = chatWindow;
        this.chatItem = chatItem;
        position = pos;
        Logs.e("chat", chatItem.msg_status);

        // Kept when the connection type is none of 1, 2 or 3; otherwise it is replaced by the
        // stored preference string for mobile data (1), roaming (2) or Wi-Fi (3).
        String natwork_settings = "0,0,0,0";
        final String[] array;
        final int ConnectionType;
        final AliasNotificationsPreferences mPrefs = new AliasNotificationsPreferences(chatWindow);
        // Read once here; the retry-download listeners test this captured value, so a later
        // connection change is not seen until the row is rebuilt.
        ConnectionType = AliasChatWindow.CheckConnectionValue(chatWindow);
        if (ConnectionType == 3) {
            natwork_settings = mPrefs.GetWhenConnectedwifi();
        } else if (ConnectionType == 2) {
            natwork_settings = mPrefs.GetWhenRoaming();
        } else if (ConnectionType == 1) {
            natwork_settings = mPrefs.GetWhenUsingmobiledata();
        }
        Logs.d("ChatVideoData", ":WD:" + natwork_settings + ":CT:" + ConnectionType);
        array = natwork_settings.split(",");
        msg_id = chatItem.getMessageid();

        // A failure is only logged; item then stays null and the later try block fails on its
        // first use, leaving the layout defaults.
        try {
            item = new JSONObject(chatItem.getMessage());
            Logs.e("e", item + "");
        } catch (Exception e) {
            Logs.e("e", "e", e);
        }

        if (chatItem.isFrom_me()) {
            mRowView = chatWindow.getLayoutInflater()
                    .inflate(R.layout.alias_sender_image_item, null);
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
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasChatWindow.ChatTimeSize(chatWindow));
        image = (ImageView) mRowView.findViewById(R.id.image);
        playvideo = (ImageView) mRowView.findViewById(R.id.play);

        playvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads LocalPath at tap time; an empty path or a missing file shows the settings
                // alert dialog instead of opening a player, and a JSON error leaves the tap
                // without effect.
                try {
                    String path = item.getJSONObject("message").getString("LocalPath");
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
                            chatWindow.startActivity(intent);
                        } else {
                            SettingsConstants.ShowAlertDialog(chatWindow);
                        }
                    } else {
                        SettingsConstants.ShowAlertDialog(chatWindow);
                    }
                } catch (JSONException ignored) {
                }
            }
        });
        // Hidden by default; only the branches that find an existing local file show it again.
        playvideo.setVisibility(View.GONE);
        /**
         * Stop progress manually
         * {@link AliasChatWindow} for upload and for download
         */
        stop_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row switches to its retry state before the window is asked to cancel, so the
                // view changes even if the window is not an AliasChatWindow.
                stop_progress.setVisibility(View.GONE);
                progress.stopSpinning();
                retryinnerlayout.setVisibility(View.VISIBLE);
                // stop the running volley upload or download
                if (chatWindow instanceof AliasChatWindow) {
                    if (chatItem.isFrom_me()) {
                        ((AliasChatWindow) chatWindow).stopUploadVolley(msg_id, pos);
                    } else {
                        ((AliasChatWindow) chatWindow).stopDownLoadVolley(msg_id, pos);
                    }
                }
            }
        });
        try {
            // The date is parsed before any branch, so a missing or non-numeric date skips all the
            // state setup below.
            time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));
            if (chatItem.isFrom_me()) {

                progress.setBarColor(Color.GREEN);
                retrylayout.setVisibility(View.VISIBLE);
                progress.stopSpinning();

                // optString gives an empty string when LocalPath is absent, which fails the
                // isEmpty check instead of throwing.
                String path = item.getJSONObject("message").optString(
                        "LocalPath");
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    playvideo.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    Glide.with(chatWindow.getApplicationContext()).load(path).placeholder(R.drawable.image_placeholder).into(image);
                } else if (item.has("thumbnail")
                        && !TextUtils.isEmpty(item.getString("thumbnail"))) {
                    // With no local file but a thumbnail, the server thumbnail is shown blurred
                    // and the inner retry area restarts the upload through the window; with
                    // neither, this block sets nothing.
                    Picasso.with(chatWindow.getApplicationContext())
                            .load(Webservices.file_url + item.getString("thumbnail"))
                            .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                            .into(image);
                    retryinnerlayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);
                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry Upload video
                            if (chatWindow instanceof AliasChatWindow) {
                                ((AliasChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                            }
                        }
                    });
                }
                // Progress Visibility
                if (chatItem.getUpload() >= 0) {
                    // Runs after the local-file check and overrides it: with getUpload() at 0 and
                    // the file present, the play button is hidden again, the stop button shown and
                    // the wheel spun. A negative value falls through to the status "5" check.
                    retrylayout.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    stop_progress.setVisibility(View.VISIBLE);
                    playvideo.setVisibility(View.GONE);
                    progress.spin();
                } else if (chatItem.msg_status.equalsIgnoreCase("5")) {
                    // Status "5" with no upload running: blurred thumbnail if one exists, retry
                    // shown, and a retry listener that resends the upload.
                    if (item.has("thumbnail")
                            && !TextUtils.isEmpty(item.getString("thumbnail"))) {
                        Picasso.with(chatWindow.getApplicationContext())
                                .load(Webservices.file_url + item.getString("thumbnail"))
                                .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                                .into(image);
                    }
                    retryinnerlayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);

                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry Upload video
                            if (chatWindow instanceof AliasChatWindow) {
                                ((AliasChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                            }
                        }
                    });
                }
                // Status
                switch (chatItem.msg_status) {
                    // Codes "0", "2", "5" and "6" show the queued icon, "3" and "10" the sent
                    // icon; unlisted codes keep the layout's icon.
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
                    case "10":
                        status.setImageResource(R.drawable.sent);
                        break;
                    case "6":
                        status.setImageResource(R.drawable.message_queue);
                        break;
                }
            } else {
                // Receiver rows use a blue wheel and are checked in this order: active download,
                // then status "5", then the local file.
                progress.setBarColor(Color.BLUE);
                retrylayout.setVisibility(View.VISIBLE);
                progress.stopSpinning();
                if (chatItem.getDownload() >= 0) {
                    stop_progress.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);
                    progress.spin();
                    if (item.has("thumbnail")
                            && !TextUtils.isEmpty(item.getString("thumbnail"))) {
                        Picasso.with(chatWindow.getApplicationContext())
                                .load(Webservices.file_url + item.getString("thumbnail"))
                                .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                                .into(image);
                    }
                } else if (chatItem.msg_status.equals("5")) {
                    if (item.has("thumbnail")
                            && !TextUtils.isEmpty(item.getString("thumbnail"))) {
                        Picasso.with(chatWindow.getApplicationContext())
                                .load(Webservices.file_url + item.getString("thumbnail"))
                                .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                                .into(image);
                    }
                    retryinnerlayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);

                    // Here the listener sits on the outer retry layout, and it only requests a
                    // download when the render-time ConnectionType is not 0.
                    retrylayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ConnectionType != 0) {
                                // Retry Download video
                                if (chatWindow instanceof AliasChatWindow) {
                                    ((AliasChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);
                                }
                            }
                        }
                    });
                } else {
                    // has() is checked first, so a missing LocalPath leaves path empty; a missing
                    // "message" object still throws into the catch below.
                    String path = "";
                    if (item.getJSONObject("message").has(
                            "LocalPath")) {
                        path = item.getJSONObject("message").getString(
                                "LocalPath");
                    }
                    // An existing file shows a Glide preview and the play button; otherwise the
                    // blurred thumbnail and a download retry are offered.
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        Glide.with(chatWindow.getApplicationContext()).load(path).placeholder(R.drawable.image_placeholder).into(image);
                        playvideo.setVisibility(View.VISIBLE);
                        retryinnerlayout.setVisibility(View.GONE);
                    } else {

                        if (item.has("thumbnail")
                                && !TextUtils.isEmpty(item.getString("thumbnail"))) {
                            Picasso.with(chatWindow.getApplicationContext())
                                    .load(Webservices.file_url + item.getString("thumbnail"))
                                    .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                                    .into(image);
                        }
                        retryinnerlayout.setVisibility(View.VISIBLE);
                        stop_progress.setVisibility(View.GONE);
                        playvideo.setVisibility(View.GONE);
                        retrylayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retry Download video
                                if (ConnectionType != 0) {
                                    if (chatWindow instanceof AliasChatWindow) {
                                        ((AliasChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged, and the row is returned with whatever views were already
            // set.
            Logs.e("E", "E", e);
        }


        return mRowView;
    }
}
