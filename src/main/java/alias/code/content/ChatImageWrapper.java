/*
 * Builds and returns one chat-list row for an image message, picking a sender or receiver layout
 * from chat.isFrom_me(). The message JSON is parsed into item before any view work, and a parse
 * failure leaves item null. The row then takes one of three states. A local file is decoded and
 * shown directly. A transfer in progress shows the overlay with a spinning wheel and a stop
 * button. Otherwise the overlay shows retry controls over a blurred thumbnail, which Picasso loads
 * from Webservices.file_url plus "img_url". Taps on the image either restart the transfer or open
 * ShowMedia through ClickTOShowMedia. The stop button asks AliasChatWindow to cancel the upload or
 * download.
 */
package alias.code.content;

import alias.code.activity.AliasChatWindow;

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

import net.calbenor.R;

import normalmode.code.activity.ShowMedia;

import org.json.JSONException;
import org.json.JSONObject;

import alias.code.preferences.AliasNotificationsPreferences;

import util.BlurTransformation;
import util.CommonMethods;
import util.Logs;
import util.SettingsConstants;
import util.Webservices;

/**
 * The view fields hold the views of the latest call to the row method, and the listeners reach
 * them through this instance.
 */
public class ChatImageWrapper {

    private Activity chatWindow;
    Chats chatItem;
    View mRowView;
    TextView time;
    ImageView image, playvideo, status;
    byte dataArray[] = new byte[1024];
    long totalSize = 0;
    int FileSize;
    URL url;
    URLConnection urlconnection;
    InputStream inputstream;
    OutputStream outputstream;
    ProgressWheel progress;
    LinearLayout retryinnerlayout;
    String msg_id;
    int position;
    RelativeLayout retrylayout;
    ImageView stop_progress;
    /**
     * The field stays null when the message fails to parse, and both the time setup and
     * ClickTOShowMedia depend on that.
     */
    JSONObject item = null;

    /**
     * This is an ordinary method with a View return type, not a constructor, so each row needs an
     * explicit call.
     */
    public View ChatImageWrapper(Chats chat, Activity context, int pos) {
        chatWindow = context;
        chatItem = chat;
        position = pos;
        AliasNotificationsPreferences notificationsPreferences_setting = new AliasNotificationsPreferences(context);
        // The anonymous listeners capture this value, so the check != 0 gate uses the connection
        // state from build time.
        int check = AliasChatWindow.CheckConnectionValue(context);
        String spl = "0,0,0,0";
        if (check == 3) {
            spl = notificationsPreferences_setting.GetWhenConnectedwifi();
        } else if (check == 2) {
            spl = notificationsPreferences_setting.GetWhenRoaming();
        } else if (check == 1) {
            spl = notificationsPreferences_setting.GetWhenUsingmobiledata();
        }
        Logs.d("ChatImageData", ":MS:" + chat.getMsg_status());
        String array[] = spl.split(",");
        msg_id = chat.getMessageid();

        // Parsing sits in its own try so that a bad message still gets an inflated row with
        // working listeners instead of failing before the layout exists.
        try {
            item = new JSONObject(chat.getMessage());
            Logs.e("e", "" + item);

        } catch (Exception e) {
            Logs.e("e", "e", e);
        }
        if (chat.isFrom_me()) {
            mRowView = context.getLayoutInflater().inflate(R.layout.alias_sender_image_item, null);
            CommonMethods.SenderChatTextBGAlias(mRowView, context);

        } else {
            mRowView = context.getLayoutInflater().inflate(R.layout.receiver_image_item, null);

            CommonMethods.ReceiverChatTextBG(mRowView, context);
        }
        retrylayout = (RelativeLayout) mRowView.findViewById(R.id.retrylayout);
        stop_progress = (ImageView) mRowView.findViewById(R.id.stopprogress);
        retryinnerlayout = (LinearLayout) mRowView.findViewById(R.id.retryinnerlayout);
        progress = (ProgressWheel) mRowView.findViewById(R.id.progress);
        status = (ImageView) mRowView.findViewById(R.id.status);
        time = (TextView) mRowView.findViewById(R.id.time);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasChatWindow.ChatTimeSize(context));

        image = (ImageView) mRowView.findViewById(R.id.image);

        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // While the retry overlay is showing, a tap restarts the transfer instead of opening the image
                if (retrylayout.getVisibility() == ImageView.VISIBLE) {
                    // The inner layout is only visible in the retry state. When the overlay is up
                    // but the inner layout is hidden, a transfer is running, and the tap falls
                    // through to opening the media.
                    if (retryinnerlayout.getVisibility() == ImageView.VISIBLE) {
                        // A sender re-upload is not gated on the connection value, but a receiver
                        // re-download only starts when check is non-zero.
                        if (chat.isFrom_me()) {
                            if (chatWindow instanceof AliasChatWindow) {
                                ((AliasChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                            }
                        } else if (check != 0) {
                            if (chatWindow instanceof AliasChatWindow) {
                                ((AliasChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);
                            }
                        }
                    } else {
                        ClickTOShowMedia(chat);
                    }
                } else {

                    ClickTOShowMedia(chat);
                }

            }
        });

        playvideo = (ImageView) mRowView.findViewById(R.id.play);
        // Image rows never play video, so the shared layout's play icon is always hidden.
        playvideo.setVisibility(ImageView.GONE);

        stop_progress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The stop button swaps itself for the retry controls before asking the activity
                // to cancel. This leaves the row ready for a retry tap on the image.
                stop_progress.setVisibility(ImageView.GONE);
                progress.stopSpinning();
                retryinnerlayout.setVisibility(LinearLayout.VISIBLE);
                if (chatWindow instanceof AliasChatWindow) {
                    if (chat.isFrom_me()) {
                        ((AliasChatWindow) chatWindow).stopUploadVolley(msg_id, pos);
                    } else {
                        ((AliasChatWindow) chatWindow).stopDownLoadVolley(msg_id, pos);
                    }
                }
            }
        });

        // If item is null, the getString call here throws, the catch below logs it, and the time
        // and state views keep their layout defaults.
        try {
            time.setText(chat.getTimeString(Long.parseLong(item.getString("date"))));
            if (chat.isFrom_me()) {
                progress.setBarColor(Color.GREEN);

                // The overlay starts hidden and the wheel stopped, so only the upload-in-progress
                // and status "5" checks below bring it back.
                retrylayout.setVisibility(View.GONE);
                progress.stopSpinning();
                String Local_path = item.getJSONObject("message").getString("LocalPath");

                // The local file is preferred. When it is missing, the blurred server copy stands
                // in only if item has a non-empty "img_url", otherwise the image stays empty.
                if ((!TextUtils.isEmpty(Local_path)) && new File(Local_path).exists()) {
                    Bitmap bmp = CommonMethods.DecodeFile(new File(Local_path));
                    image.setImageBitmap(bmp);
                } else if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url"))) {
                    Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("img_url")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);

                }

                // getUpload() of 0 or more is treated as an upload in progress, which shows the
                // overlay with the stop button and hides the retry controls.
                if (chat.getUpload() >= 0) {
                    retrylayout.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    stop_progress.setVisibility(View.VISIBLE);
                    progress.spin();

                } else if (chat.msg_status.equalsIgnoreCase("5")) {
                    retrylayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (chatWindow instanceof AliasChatWindow) {
                                ((AliasChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);

                            }

                        }
                    });
                }
                // Codes not listed keep the layout's default icon. For example, "3" and "10" both
                // map to the sent icon.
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
                progress.setBarColor(Color.BLUE);
                // Received images start with the overlay visible, and only the local-file case
                // below hides it.
                retrylayout.setVisibility(View.VISIBLE);
                // A running download shows the blurred server image under the spinning wheel, so
                // the bubble is not blank while the file arrives.
                if (chat.getDownload() >= 0) {
                    stop_progress.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(LinearLayout.GONE);
                    progress.spin();

                    if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url"))) {
                        Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("img_url")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);

                    }

                } else {

                    // Status "5" forces the retry state even if a local file exists, so the file
                    // check is only reached for other statuses.
                    if (chat.msg_status.equals("5")) {

                        if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url"))) {
                            Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("img_url")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);

                        }
                        retryinnerlayout.setVisibility(LinearLayout.VISIBLE);
                        stop_progress.setVisibility(View.GONE);
                        progress.stopSpinning();
                        retrylayout.setOnClickListener(new View.OnClickListener() {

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

                        // A missing "LocalPath" key becomes an empty string here, so the row falls
                        // into the retry state instead of throwing as the sender branch would.
                        String LocalPath = "";
                        if (item.getJSONObject("message").has("LocalPath")) {
                            LocalPath = item.getJSONObject("message").getString("LocalPath");
                        }

                        // With the file on disk, the overlay is fully hidden and the image is
                        // decoded locally, so taps go straight to ClickTOShowMedia.
                        if ((!TextUtils.isEmpty(LocalPath)) && new File(LocalPath).exists()) {
                            stop_progress.setVisibility(View.GONE);
                            progress.stopSpinning();
                            retryinnerlayout.setVisibility(LinearLayout.GONE);
                            Bitmap bmp = CommonMethods.DecodeFile(new File(LocalPath));
                            image.setImageBitmap(bmp);
                            retrylayout.setVisibility(View.GONE);
                        } else {
                            if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url"))) {
                                Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("img_url")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);

                            }
                            retryinnerlayout.setVisibility(LinearLayout.VISIBLE);
                            stop_progress.setVisibility(View.GONE);
                            progress.stopSpinning();
                            // Both the overlay and the image listener can start the re-download,
                            // and both depend on check being non-zero.
                            retrylayout.setOnClickListener(new View.OnClickListener() {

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
                    }
                }
            }
        } catch (Exception e) {
            Logs.e("E", "E", e);
        }

        // The view is returned even when state setup threw, so the list always gets a row for the
        // message.
        return mRowView;
    }

    /**
     * Reads the path and date from the item field parsed for this row, and uses the Chats
     * parameter only to choose the sender label and format the time. The viewer is opened only
     * when the path is non-empty and the file exists. Any other case, including a null item or a
     * JSONException, shows the alert.
     */
    private void ClickTOShowMedia(Chats item1) {
        try {
            if (item == null) {
                SettingsConstants.ShowAlertDialog(chatWindow);
                return;
            }
            String Local_path = item.getJSONObject("message").getString("LocalPath");
            if (!TextUtils.isEmpty(Local_path)) {
                if (new File(Local_path).exists()) {
                    Intent i = new Intent(chatWindow, ShowMedia.class);
                    if (item1.isFrom_me()) {
                        // Own messages are labelled "You", and received ones get an empty name.
                        i.putExtra("name", "You");
                    } else {
                        i.putExtra("name", "");
                    }
                    i.putExtra("time", item1.getTimeString(Long.parseLong(item.getString("date"))));
                    i.putExtra("image_path", Local_path);
                    chatWindow.startActivity(i);
                } else {
                    SettingsConstants.ShowAlertDialog(chatWindow);
                }
            } else {
                SettingsConstants.ShowAlertDialog(chatWindow);
            }
        } catch (JSONException e) {
            Logs.e("E", "E", e);
            SettingsConstants.ShowAlertDialog(chatWindow);
        }
    }
}
