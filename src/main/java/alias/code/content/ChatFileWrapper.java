/*
 * Builds and returns one chat-list row for a file message, picking a sender or receiver layout
 * from chat.isFrom_me(). It parses chat.getMessage() as JSON and reads "message.FileName",
 * "message.LocalPath" and "date" to fill the name, extension and time views. On the sender side,
 * the stop and retry buttons call the upload methods on AliasChatWindow and a status icon is set
 * from msg_status. On the receiver side, the same buttons call the download methods instead. Retry
 * clicks only reach the activity when it is an AliasChatWindow and the connection value read at
 * build time is non-zero. Tapping the row opens the local file, or shows an alert when the path is
 * empty or the file is missing.
 */
package alias.code.content;

import alias.code.activity.AliasChatWindow;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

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

import util.CommonMethods;
import util.Logs;
import util.SettingsConstants;

/**
 * The view fields are reassigned on every call to the row method below, and the click listeners
 * read stop, wheel and download through this instance, so they act on the views set by the latest
 * call.
 */
public class ChatFileWrapper {

    View mRowView;
    private Activity chatWindow;
    TextView Extension, name, time;
    int pos;
    ImageView stop, download, status;
    RelativeLayout layout;
    Chats chatItem;
    URL url;
    URLConnection urlconnection;
    OutputStream outputstream;
    InputStream inputstream;

    byte dataArray[] = new byte[1024];
    long totalSize = 0;
    int FileSize;
    private String msg_id;
    ProgressWheel wheel;
    private JSONObject json;

    /**
     * This is an ordinary method, not a constructor, because it declares a View return type, so it
     * only runs when called on an instance.
     */
    public View ChatFileWrapper(Chats chat, Activity context, int position) {
        chatWindow = context;
        chatItem = chat;
        pos = position;
        AliasNotificationsPreferences notificationsPreferences_setting = new AliasNotificationsPreferences(context);
        // The anonymous listeners capture this value, so a later retry click compares against the
        // connection state at the time the row was built, not at the time of the click.
        int check = AliasChatWindow.CheckConnectionValue(context);
        // This default stays in place when check is none of 3, 2 or 1, for example 0.
        String spl = "0,0,0,0";
        if (check == 3) {
            spl = notificationsPreferences_setting.GetWhenConnectedwifi();
        } else if (check == 2) {
            spl = notificationsPreferences_setting.GetWhenRoaming();
        } else if (check == 1) {
            spl = notificationsPreferences_setting.GetWhenUsingmobiledata();
        }
        Logs.d("ChatFileData", ":WD:" + spl + ":CT:" + check);
        String array[] = spl.split(",");
        msg_id = chat.getMessageid();
        // The two layouts are expected to share the view ids looked up below, because the same
        // findViewById calls serve both branches.
        if (chat.isFrom_me()) {
            mRowView = context.getLayoutInflater().inflate(R.layout.alias_sender_file_transfer_item, null);
            CommonMethods.SenderChatTextBGAlias(mRowView, context);
        } else {
            mRowView = context.getLayoutInflater().inflate(R.layout.receiver_file_tranfer_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView, context);
        }
        wheel = (ProgressWheel) mRowView.findViewById(R.id.progress);
        Logs.e("op", chat.msg_status + "," + chat.chat_type);
        stop = (ImageView) mRowView.findViewById(R.id.stopprogress);
        layout = (RelativeLayout) mRowView.findViewById(R.id.llChatItem);
        download = (ImageView) mRowView.findViewById(R.id.retry);
        Extension = (TextView) mRowView.findViewById(R.id.extension);
        name = (TextView) mRowView.findViewById(R.id.name);
        time = (TextView) mRowView.findViewById(R.id.time);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasChatWindow.ChatTextSize(context));
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasChatWindow.ChatTimeSize(context));
        status = (ImageView) mRowView.findViewById(R.id.status);
        // Any failure in this block is caught by the outer catch below, which logs it and leaves
        // the row partly set up. This includes a parse error, a missing key or a bad "date". If
        // parsing itself fails, json stays null, and the row click checks for that.
        try {
            json = new JSONObject(chat.getMessage());
            Logs.e("json", json.toString());
            JSONObject message_json = json.getJSONObject("message");
            String filename = message_json.getString("FileName");
            String path = message_json.getString("LocalPath");
            name.setText(filename);
            // The extension starts after the last dot in the path. "/data/a.b/x.pdf" gives
            // "pdf", and a path with no dot gives the full path, because -1 + 1 = 0.
            String Ext = path.substring(path.lastIndexOf(".") + 1);
            Extension.setText(Ext);
            // "date" is stored as a string holding a long, so a non-numeric value throws
            // NumberFormatException and skips the rest of this block.
            time.setText(chat.getTimeString(Long.parseLong(json.getString("date"))));
            if (chat.isFrom_me()) {
                wheel.setBarColor(Color.GREEN);
                // Both buttons start hidden, so the local-file check below only has to reveal the
                // retry button when the file is gone.
                stop.setVisibility(View.GONE);
                download.setVisibility(View.GONE);
                try {
                    String file_path = json.getJSONObject("message").getString("LocalPath");
                    if (!TextUtils.isEmpty(file_path)) {
                        // An existing local file needs no re-send. A missing file or an empty path
                        // shows the retry button, and that button re-queues the upload.
                        if (new File(file_path).exists()) {
                            download.setVisibility(View.GONE);
                        } else {
                            stop.setVisibility(View.GONE);
                            download.setVisibility(View.VISIBLE);
                            download.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if (check != 0) {
                                        if (chatWindow instanceof AliasChatWindow) {
                                            ((AliasChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                                        }
                                    }

                                }
                            });
                        }

                    } else {
                        stop.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);
                        download.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (check != 0) {
                                    if (chatWindow instanceof AliasChatWindow) {
                                        ((AliasChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                                    }
                                }

                            }
                        });
                    }

                } catch (JSONException e) {
                }

                // This check runs after the file check, so an upload in progress (getUpload() of 0
                // or more) overrides the visibility set above, hiding retry and showing stop.
                if (chat.getUpload() >= 0) {
                    wheel.spin();
                    download.setVisibility(View.GONE);
                    stop.setVisibility(View.VISIBLE);
                    stop.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Cancelling hands the row back to the retry state locally, before the
                            // activity stops the upload for this msg_id and position.
                            stop.setVisibility(View.GONE);
                            wheel.stopSpinning();
                            download.setVisibility(View.VISIBLE);
                            if (chatWindow instanceof AliasChatWindow) ((AliasChatWindow) chatWindow).stopUploadVolley(msg_id, pos);
                        }
                    });

                } else if (chat.msg_status.equals("5")) {
                    stop.setVisibility(View.GONE);
                    download.setVisibility(View.VISIBLE);
                    download.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (check != 0) {
                                if (chatWindow instanceof AliasChatWindow) {
                                    ((AliasChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                                }
                            }

                        }
                    });
                }
                // Codes not listed here leave the layout's default icon. For example, "3" and "10"
                // both show the sent icon, and "0", "2", "5" and "6" all show the queue icon.
                switch (chat.msg_status) {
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
                    case "10":
                        status.setImageResource(R.drawable.sent);
                        break;
                    case "5":
                        status.setImageResource(R.drawable.message_queue);
                        break;
                    case "6":
                        status.setImageResource(R.drawable.message_queue);
                        break;
                }
            } else {
                // The receiver branch mirrors the sender branch but calls the download methods and
                // colours the wheel blue.
                wheel.setBarColor(Color.BLUE);

                // A download in progress takes priority over the status and the file check, so
                // those are only evaluated in the else branch.
                if (chat.getDownload() >= 0) {
                    wheel.spin();
                    download.setVisibility(View.GONE);
                    stop.setVisibility(View.VISIBLE);
                    stop.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            stop.setVisibility(View.GONE);
                            wheel.stopSpinning();
                            download.setVisibility(View.VISIBLE);

                            if (chatWindow instanceof AliasChatWindow) ((AliasChatWindow) chatWindow).stopDownLoadVolley(msg_id, pos);

                        }
                    });
                } else {

                    // Status "5" shows retry without looking at the file. Any other status falls
                    // through to the local-file check below.
                    if (chat.getMsg_status().equalsIgnoreCase("5")) {
                        download.setVisibility(View.VISIBLE);
                        stop.setVisibility(View.GONE);
                        download.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (check != 0) {
                                    if (chatWindow instanceof AliasChatWindow) {
                                        ((AliasChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);
                                    }
                                }

                            }
                        });
                    } else {
                        try {
                            String file_path = json.getJSONObject("message").getString("LocalPath");
                            if (!TextUtils.isEmpty(file_path)) {
                                // An existing file leaves the stop button in whatever state the
                                // layout inflated it with, since only download is hidden here.
                                if (new File(file_path).exists()) {
                                    download.setVisibility(View.GONE);
                                } else {
                                    download.setVisibility(View.VISIBLE);
                                    stop.setVisibility(View.GONE);
                                    download.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            if (check != 0) {
                                                if (chatWindow instanceof AliasChatWindow) {
                                                    ((AliasChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);
                                                }
                                            }

                                        }
                                    });
                                }

                            } else {
                                download.setVisibility(View.VISIBLE);
                                stop.setVisibility(View.GONE);
                                download.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        if (check != 0) {
                                            if (chatWindow instanceof AliasChatWindow) {
                                                ((AliasChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);
                                            }
                                        }

                                    }
                                });
                            }

                        } catch (JSONException e) {
                        }

                    }

                }

            }
        } catch (Exception e) {
            // Errors are only logged, and the row is still returned with whatever views were
            // filled before the failure.
            Logs.e("e", "e", e);
        }

        Logs.e("chats", chat.getMsg_status() + "," + chat.getChat_type());

        // The listener is attached after the try block, so the row stays tappable even when setup
        // failed partway.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A null json means the message never parsed, so there is no path to open and the
                // tap does nothing.
                if (json == null) {
                    return;
                }
                try {
                    String path = json.getJSONObject("message").getString("LocalPath");
                    // An empty path and a path whose file has gone both end in the same alert, so
                    // nothing tries to open a missing file.
                    if (TextUtils.isEmpty(path) || (!new File(path).exists())) {
                        SettingsConstants.ShowAlertDialog(chatWindow);
                    } else {
                        CommonMethods.OpenFileWappter(chatWindow, path);
                    }

                } catch (JSONException e) {
                }

            }
        });

        // The returned view is freshly inflated on each call and is not attached to a parent,
        // because inflate was given null.
        return mRowView;
    }

}
