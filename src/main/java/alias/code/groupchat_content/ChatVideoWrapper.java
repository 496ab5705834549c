/*
 * Builds the chat row for a video message and wires its play, stop and retry controls to the chat
 * window. The method reads the message JSON once into item and inflates a sender or receiver
 * layout. From the local file, the upload or download counter and msg_status, it decides which of
 * the thumbnail, spinner, stop button, retry area and play button are shown. Control actions go to
 * AliasGroupChatWindow only when the given activity is one, passing msg_id and the row position.
 * Later checks in each branch override the visibility set by earlier ones, so their order matters.
 */
package alias.code.groupchat_content;

import alias.code.activity.AliasGroupChatWindow;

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

    String msg_id;

    ImageView image, stop_progress, playvideo, status;

    int position;

    long totalSize = 0;

    /**
     * it creates a view of their suitable layout and returns it
     */
    View mRowView;

    ProgressWheel progress;
    
    LinearLayout retryinnerlayout;

    RelativeLayout retrylayout;

    TextView time;


    URL url;

    OutputStream outputstream;

    URLConnection urlconnection;

    InputStream inputstream;

    int FileSize;

    private Activity chatWindow;

    byte[] dataArray = new byte[1024];

    JSONObject item = null;



    /**
     * Listeners created below read msg_id, item and pos when tapped, so they use the values from
     * this call.
     */
    public View ChatVideoWrapper(Chats chatItem, Activity chatWindow, int pos) {
        this.chatWindow = chatWindow;
        this.chatItem = chatItem;
        this.position = pos;

        Logs.e("chat", chatItem.msg_status);

        String data;

        AliasNotificationsPreferences notificationsPreferences = new AliasNotificationsPreferences(chatWindow);

        // The value chooses which preference string is read: 3, 2 and 1 each select a different
        // getter, and any other value gives "0,0,0,0". The download retry listeners below also
        // capture it.
        int ConnectionType = AliasGroupChatWindow.CheckConnectionValue(chatWindow);

        if (ConnectionType == 3) {

            data = notificationsPreferences.GetWhenConnectedwifi();

        } else if (ConnectionType == 2) {

            data = notificationsPreferences.GetWhenRoaming();

        } else if (ConnectionType == 1) {

            data = notificationsPreferences.GetWhenUsingmobiledata();


        } else {

            data = "0,0,0,0";

        }

        // The chosen string is only logged here.
        Logs.d("ChatVideoData", ":WD:" + data + ":CT:" + ConnectionType);

        data.split(",");

        msg_id = chatItem.getMessageid();

        try {

            // If parsing fails, item stays null; the later try then stops at its first read of
            // item, after the listeners are already set.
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

        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasGroupChatWindow.ChatTimeSize(chatWindow));

        image = (ImageView) mRowView.findViewById(R.id.image);

        playvideo = (ImageView) mRowView.findViewById(R.id.play);

        playvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The path is read at tap time. A missing file shows an alert instead of
                    // starting a player, and a missing "message" or "LocalPath" key makes the tap
                    // do nothing.
                    String path = item.getJSONObject("message").getString("LocalPath");
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                        SettingsConstants.ShowAlertDialog(chatWindow);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile((new File(path))), "video/*");
                        chatWindow.startActivity(intent);
                    }
                } catch (JSONException ignore) {
                }
            }
        });

        // Hidden by default; only the branches that find an existing local file show it.
        playvideo.setVisibility(View.GONE);


        stop_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switches the row back to its retry look at once, before the window is told to
                // stop the transfer.
                stop_progress.setVisibility(View.GONE);

                progress.stopSpinning();

                retryinnerlayout.setVisibility(View.VISIBLE);

                if (chatWindow instanceof AliasGroupChatWindow) {


                    // Sent rows stop an upload and received rows stop a download, both keyed by
                    // msg_id and the row position.
                    if (chatItem.isFrom_me()) {

                        ((AliasGroupChatWindow) chatWindow).stopUploadVolley(msg_id, pos);

                    } else {

                        ((AliasGroupChatWindow) chatWindow).stopDownLoadVolley(msg_id, pos);
                    }


                }


            }
        });

        TextView username;

        try {


            // A non-numeric "date" throws here and skips every visibility decision below, leaving
            // the layout defaults.
            time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));

            if (chatItem.isFrom_me()) {

                // Green for uploads here, blue for downloads in the received branch.
                progress.setBarColor(Color.GREEN);

                retrylayout.setVisibility(View.VISIBLE);

                progress.stopSpinning();

                // As in the received branch, a missing "LocalPath" leaves the path empty.
                String path = item.getJSONObject("message").optString("LocalPath");

                // With no usable local file, the blurred remote thumbnail is shown with a retry
                // area that re-sends the upload; without a thumbnail this branch changes nothing.
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {

                    if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail"))) {

                        // The thumbnail name is appended to Webservices.file_url, and the image is
                        // blurred before display.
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


                                if (chatWindow instanceof AliasGroupChatWindow) {

                                    ((AliasGroupChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);

                                }

                            }
                        });

                    }

                } else {

                    retryinnerlayout.setVisibility(View.GONE);

                    playvideo.setVisibility(View.VISIBLE);

                    // An existing local file is shown straight from disk, with a placeholder while
                    // it loads.
                    Glide.with(chatWindow.getApplicationContext())
                            .load(path)
                            .placeholder(R.drawable.image_placeholder)
                            .into(image);

                }

                // Checked after the file test, so it overrides it: a non-negative upload value,
                // e.g. 0, shows the spinner and stop button and hides retry and play even when the
                // file exists.
                if (chatItem.getUpload() >= 0) {

                    retrylayout.setVisibility(View.VISIBLE);


                    retryinnerlayout.setVisibility(View.GONE);

                    stop_progress.setVisibility(View.VISIBLE);

                    playvideo.setVisibility(View.GONE);

                    progress.spin();

                } else if (chatItem.msg_status.equalsIgnoreCase("5")) {


                    // Status "5" with no upload value at or above zero shows the retry area and
                    // the upload retry listener, whether or not the local file exists.
                    if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail"))) {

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


                            if (chatWindow instanceof AliasGroupChatWindow) {

                                ((AliasGroupChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);

                            }

                        }
                    });

                }

                // Codes 0, 2, 5 and 6 share the queue icon, and 3 and 10 share the sent icon;
                // other codes keep the layout default.
                switch (chatItem.msg_status) {

                    case "0":

                        status.setImageResource(R.drawable.message_queue);

                        break;

                    case "1":

                        status.setImageResource(R.drawable.checkmark);

                        break;

                    case "10":

                        status.setImageResource(R.drawable.sent);

                        break;

                    case "4":

                        status.setImageResource(R.drawable.seen);

                        break;

                    case "3":

                        status.setImageResource(R.drawable.sent);

                        break;

                    case "2":

                        status.setImageResource(R.drawable.message_queue);

                        break;

                    case "5":

                        status.setImageResource(R.drawable.message_queue);

                        break;

                    case "6":

                        status.setImageResource(R.drawable.message_queue);

                        break;
                }

            } else {

                // Looked up only for received rows, where the sender's name is shown.
                username = (TextView) mRowView.findViewById(R.id.username);

                username.setVisibility(View.VISIBLE);

                try {

                    username.setText(CommonMethods.contactExistsAlias(item.getString("from"), chatWindow));

                } catch (JSONException ignore) {
                }


                progress.setBarColor(Color.BLUE);


                retrylayout.setVisibility(View.VISIBLE);

                progress.stopSpinning();


                // A non-negative download value shows the spinner and stop button over the blurred
                // thumbnail, and no retry listener is set.
                if (chatItem.getDownload() >= 0) {

                    stop_progress.setVisibility(View.VISIBLE);


                    retryinnerlayout.setVisibility(View.GONE);

                    playvideo.setVisibility(View.GONE);


                    progress.spin();

                    if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail"))) {

                        Picasso.with(chatWindow.getApplicationContext())
                                .load(Webservices.file_url + item.getString("thumbnail"))
                                .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                                .into(image);

                    }

                } else if (chatItem.msg_status.equals("5")) {

                    // Status "5": the blurred thumbnail and retry area are shown.
                    if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail"))) {

                        Picasso.with(chatWindow.getApplicationContext())
                                .load(Webservices.file_url + item.getString("thumbnail"))
                                .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                                .into(image);

                    }

                    retryinnerlayout.setVisibility(View.VISIBLE);

                    stop_progress.setVisibility(View.GONE);

                    playvideo.setVisibility(View.GONE);


                    // Here the listener goes on the outer retrylayout, while the sent branch uses
                    // retryinnerlayout. ConnectionType is the value from when the row was built,
                    // so a row built with type 0 ignores taps until it is rebuilt.
                    retrylayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(ConnectionType!=0) {

                                if (chatWindow instanceof AliasGroupChatWindow) {

                                    ((AliasGroupChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);

                                }
                            }
                        }
                    });

                } else {

                    String path = "";

                    // has() guards getString, so a missing key leaves path empty instead of
                    // throwing into the outer catch.
                    if (item.getJSONObject("message").has("LocalPath")) {

                        path = item.getJSONObject("message").getString("LocalPath");

                    }

                    // A missing or never-saved file gets the same thumbnail and download retry
                    // setup as status "5" above.
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {

                        if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail"))) {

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

                                if(ConnectionType!=0) {

                                    if (chatWindow instanceof AliasGroupChatWindow) {

                                        ((AliasGroupChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);


                                    }
                                }

                            }
                        });

                    } else {

                        // The downloaded file exists, so it is shown from disk and the play button
                        // takes the place of the retry area.
                        Glide.with(chatWindow.getApplicationContext())
                                .load(path)
                                .placeholder(R.drawable.image_placeholder)
                                .into(image);


                        playvideo.setVisibility(View.VISIBLE);

                        retryinnerlayout.setVisibility(View.GONE);

                    }

                }

            }


        } catch (Exception e) {

            // Any failure is logged, and the row is returned with whatever state was set before
            // it.
            Logs.e("E", "E", e);

        }


        return mRowView;

    }


}
