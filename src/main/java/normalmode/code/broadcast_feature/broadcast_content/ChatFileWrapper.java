/*
 * Builds one chat row for a file message, using the sender or receiver layout and filling it from
 * the JSON stored in the Chats item's message. The nested message object gives the file name and
 * local path, and the top-level date gives the time label. The upload or download counters, the
 * message status and whether the local file exists decide whether the row shows a spinning wheel
 * with a stop button or a retry button. Those buttons call back into the hosting
 * BroadcastChatWindow with the message id and the row position. Tapping the row opens the local
 * file when it exists and otherwise shows an alert.
 */
package normalmode.code.broadcast_feature.broadcast_content;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;

import model.Chats;

import net.calbenor.R;

import normalmode.code.broadcast_feature.BroadcastChatWindow;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;

import util.CommonMethods;
import util.Logs;
import util.SettingsConstants;

/**
 * The click listeners read msg_id, pos, json and the view fields from this instance when they are
 * clicked, not when the row is built. A second call on the same instance therefore changes what
 * the earlier row's buttons act on.
 */
public class ChatFileWrapper {

    View mRowView;
    ProgressWheel wheel;
    ImageView download, stop, status;
    TextView Extension, name, time;
    RelativeLayout layout;
    /**
     * This is the row position passed with msg_id to the window's upload, download and stop calls.
     */
    int pos;
    /**
     * This stays null when the message text fails to parse, and the row click listener checks for
     * that before it reads LocalPath.
     */
    private JSONObject json;
    private Activity chatWindow;
    private String msg_id;
    Chats chatItem;

    /**
     * This is an ordinary method with a View return type, not a constructor, even though it has
     * the class's name. Callers create the wrapper and then call this to get the inflated and
     * populated row.
     */
    public View ChatFileWrapper(Chats content, Activity Activity,
                                       int position) {
        this.chatWindow = Activity;
        this.chatItem = content;
        this.pos = position;
        String Data = "";
        final int ConnectionType;
        NotificationsPreferences prefs = new NotificationsPreferences(
                chatWindow);
        // CheckConnectionValue returns a code: 3 reads the Wi-Fi preference, 2 the roaming one and
        // 1 the mobile-data one, and any other value, 0 included, uses "0,0,0,0". The code is
        // captured in final form so the listeners can use it, and 0 makes every retry tap do
        // nothing.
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

        Logs.d("ChatFileData", ":WD:" + Data + ":CT:" + ConnectionType);

        String[] values = Data.split(",");

        // msg_id is kept in a field because the stop and retry listeners send it to the window
        // later.
        msg_id = content.getMessageid();
        // The direction picks both the layout and its background helper, so each layout has to
        // contain every id looked up below.
        if (content.isFrom_me()) {

            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_file_transfer_item, null);
            CommonMethods.SenderChatTextBG(mRowView, chatWindow);

        } else {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_file_tranfer_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);

        }

        wheel = (ProgressWheel) mRowView.findViewById(R.id.progress);

        Logs.e("op", content.msg_status + "," + content.chat_type);
        stop = (ImageView) mRowView.findViewById(R.id.stopprogress);
        layout = (RelativeLayout) mRowView.findViewById(R.id.llChatItem);
        download = (ImageView) mRowView.findViewById(R.id.retry);
        Extension = (TextView) mRowView.findViewById(R.id.extension);

        name = (TextView) mRowView.findViewById(R.id.name);
        time = (TextView) mRowView.findViewById(R.id.time);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the values from ChatTextSize and ChatTimeSize
        // are applied as raw pixels.
        name.setTextSize(0, BroadcastChatWindow.ChatTextSize(chatWindow));
        time.setTextSize(0, BroadcastChatWindow.ChatTimeSize(chatWindow));

        status = (ImageView) mRowView.findViewById(R.id.status);

        // A missing FileName, LocalPath or date key, or a date that is not a number, throws into
        // the outer catch. The row is then returned with only the views set up to that point.
        try {
            json = new JSONObject(content.getMessage());
            Logs.e("json", json.toString());
            // File details sit under "message", while "date" and "from" are read from the top
            // level of the payload.
            JSONObject obj = json.getJSONObject("message");
            String filename = obj.getString("FileName");
            String localPath = obj.getString("LocalPath");
            name.setText(filename);
            // This keeps everything after the last dot. "report.tar.gz" gives "gz", and a
            // path with no dot gives the whole path, because lastIndexOf returns -1.
            String ext = localPath.substring(localPath.lastIndexOf(".") + 1);
            Extension.setText(ext);
            // The date is stored as a string, so it is parsed to a long before getTimeString
            // formats it.
            time.setText(content.getTimeString(Long.parseLong(json.getString("date"))));
            // Sender rows get a green wheel and start with both buttons hidden. The missing-file
            // check below may show retry, and the upload state after it can override that choice.
            if (content.isFrom_me()) {

                wheel.setBarColor(Color.GREEN);
                stop.setVisibility(View.GONE);
                download.setVisibility(View.GONE);
                try {
                    String local_path = "";

                    local_path = json.getJSONObject("message").getString("LocalPath");
                    // An empty path or a path to a missing file leaves nothing to open, so the
                    // retry button is shown and it restarts the upload.
                    if (!TextUtils.isEmpty(local_path) && new File(local_path).exists()) {

                        download.setVisibility(View.GONE);
                    } else {

                        stop.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);
                        download.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                // ConnectionType is the code captured when the row was built, so a
                                // row built while offline ignores taps until it is rebuilt.
                                if (ConnectionType != 0) {

                                    if (chatWindow instanceof BroadcastChatWindow) {

                                        ((BroadcastChatWindow) chatWindow)
                                                .SendUploadIntentService(msg_id, pos);
                                    }
                                }

                            }
                        });
                    }
                } catch (JSONException e) {
                }

                // An upload counter of 0 or more means an upload is running: the wheel spins and
                // stop replaces retry, even if the file check above showed retry. Otherwise status
                // "5" shows retry.
                if (content.getUpload() >= 0) {
                    wheel.spin();
                    download.setVisibility(View.GONE);
                    stop.setVisibility(View.VISIBLE);
                    stop.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // Stop switches the row to the retry look locally before asking the
                            // window to cancel. The cast below has no instanceof check, so the
                            // host activity must be a BroadcastChatWindow.
                            stop.setVisibility(View.GONE);
                            wheel.stopSpinning();
                            download.setVisibility(View.VISIBLE);
                            ((BroadcastChatWindow) chatWindow).stopUploadVolley(msg_id, pos);

                        }
                    });
                } else if (content.msg_status.equals("5")) {

                    stop.setVisibility(View.GONE);
                    download.setVisibility(View.VISIBLE);
                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (ConnectionType != 0) {

                                if (chatWindow instanceof BroadcastChatWindow) {
                                    ((BroadcastChatWindow) chatWindow)
                                            .SendUploadIntentService(msg_id, pos);
                                }
                            }

                        }
                    });
                }

                // status icon for the message state; other states leave it unchanged
                switch (content.msg_status) {
                    case "0":
                        status.setImageResource(R.drawable.message_queue);
                        break;

                    case "1":
                        status.setImageResource(R.drawable.checkmark);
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

                // Receiver rows show who sent the file by passing the top-level "from" value to
                // contactExists. A missing key is swallowed here and leaves the label empty.
                TextView username = (TextView) mRowView.findViewById(R.id.username);
                username.setVisibility(View.VISIBLE);
                try {

                    username.setText(CommonMethods.contactExists(json.getString("from"), chatWindow));

                } catch (JSONException e) {
                }

                // The receiver path is checked in order: a download counter of 0 or more shows
                // progress, then status "5" offers retry, and otherwise the local file decides.
                wheel.setBarColor(Color.BLUE);

                if (content.getDownload() >= 0) {
                    wheel.spin();
                    download.setVisibility(View.GONE);
                    stop.setVisibility(View.VISIBLE);
                    stop.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            stop.setVisibility(View.GONE);
                            wheel.stopSpinning();
                            download.setVisibility(View.VISIBLE);
                            ((BroadcastChatWindow) chatWindow).stopDownLoadVolley(msg_id, pos);

                        }
                    });
                } else if (content.getMsg_status().equalsIgnoreCase("5")) {


                    download.setVisibility(View.VISIBLE);
                    stop.setVisibility(View.GONE);
                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (ConnectionType != 0) {

                                if (chatWindow instanceof BroadcastChatWindow) {
                                    ((BroadcastChatWindow) chatWindow)
                                            .SendDownLoadIntentService(msg_id, pos);
                                }
                            }

                        }
                    });

                } else {

                    try {

                        String local_path = json.getJSONObject("message").getString("LocalPath");
                        // If the file is present, retry stays hidden. If it is absent, a download
                        // can be started from the retry button.
                        if (!TextUtils.isEmpty(local_path) && new File(local_path).exists()) {
                            download.setVisibility(View.GONE);
                        } else {

                            download.setVisibility(View.VISIBLE);
                            stop.setVisibility(View.GONE);
                            download.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    if (ConnectionType != 0) {
                                        if (chatWindow instanceof BroadcastChatWindow) {
                                            ((BroadcastChatWindow) chatWindow)
                                                    .SendDownLoadIntentService(msg_id, pos);
                                        }
                                    }

                                }
                            });
                        }

                    } catch (JSONException e) {
                    }
                }

            }

        } catch (Exception e) {
            Logs.e("e", "e", e);
        }

        Logs.e("chats", content.getMsg_status() + "," + content.getChat_type());
        // This listener is set after the try, so it is attached even when parsing failed partway.
        // It returns early only when json is null, and otherwise it opens LocalPath if that file
        // exists or shows the SettingsConstants alert.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (json == null) {
                    return;
                }
                try {
                    String local_path = json.getJSONObject("message").getString("LocalPath");
                    if (!TextUtils.isEmpty(local_path) && new File(local_path).exists()) {
                        CommonMethods.OpenFileWappter(chatWindow, local_path);
                    } else {
                        SettingsConstants.ShowAlertDialog(chatWindow);
                    }

                } catch (JSONException e) {
                }
            }
        });

        // The row is returned in every case, including when population stopped early on an
        // exception.
        return mRowView;
    }
}
