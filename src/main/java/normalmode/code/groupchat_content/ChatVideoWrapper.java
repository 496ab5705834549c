/*
 * Builds one group-chat row for a video message and reflects its upload or download state. An
 * upload or download value of zero or more shows a spinning wheel with a stop button. Message
 * status "5", or a missing local file, shows a retry control. An existing local file shows a
 * preview with a play button. The buttons call back into GroupChatWindow by message id and list
 * position to stop, re-send or download, and the connection type read at setup decides whether a
 * download retry may start.
 */
package normalmode.code.groupchat_content;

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

import net.calbenor.GroupChatWindow;
import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;

import util.BlurTransformation;
import util.CommonMethods;
import util.Logs;
import util.SettingsConstants;
import util.Webservices;

public class ChatVideoWrapper
{
    View mRowView;
    ProgressWheel progress;
    ImageView status, stop_progress, playvideo;
    TextView time;
    ImageView image;
    URL url;
    InputStream inputstream;
    URLConnection urlconnection;
    OutputStream outputstream;
    byte data[] = new byte[1024];
    long total = 0;
    int FileSize;
    String msg_id;
    int position;
    Chats chatItem;
    RelativeLayout retrylayout;
    LinearLayout retryinnerlayout;
    /**
     * Holds the parsed message JSON. It stays null if parsing fails, which makes the first access
     * in the later try block throw and leaves the row mostly unfilled.
     */
    JSONObject item=null;
    private Activity chatWindow;

    public View ChatVideoWrapper(final Chats chat, final Activity context, final int pos)
    {
        chatWindow = context;
        chatItem = chat;
        this.position = pos;
        Logs.e("chat", chat.msg_status);
        NotificationsPreferences notificationsPrefs = new NotificationsPreferences(context);
        // Connection value 3, 2 or 1 selects the wifi, roaming or mobile-data download preference;
        // any other value, including 0, falls to "0,0,0,0". The value is also captured by the
        // download-retry listeners below.
        final int ConnectionType = GroupChatWindow.CheckConnectionValue(context);
        String whendownload;
        switch (ConnectionType) {
            case 3:
                whendownload = notificationsPrefs.GetWhenConnectedwifi();
                break;

            case 2:
                whendownload = notificationsPrefs.GetWhenRoaming();
                break;
            case 1:
                whendownload = notificationsPrefs.GetWhenUsingmobiledata();
                break;
            default:
                whendownload = "0,0,0,0";
                break;
        }
        Logs.d("ChatVideoData", ":WD:" + whendownload + ":CT:" + ConnectionType);
        String whenime[] = whendownload.split(",");
        // msg_id and pos identify this message to the window in every callback below.
        msg_id = chat.getMessageid();
        try {
            item = new JSONObject(chat.getMessage());
            Logs.e("e", item + "");
        } catch (Exception e) {
            Logs.e("e", "e", e);
        }

        // Video rows reuse the image item layouts, which carry the progress, stop, retry and play
        // views looked up below.
        if (chatItem.isFrom_me()) {
            mRowView = context.getLayoutInflater().inflate(R.layout.sender_image_item, null);
            CommonMethods.SenderChatTextBG(mRowView, context);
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
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, GroupChatWindow.ChatTimeSize(context));
        image = (ImageView) mRowView.findViewById(R.id.image);
        playvideo = (ImageView) mRowView.findViewById(R.id.play);
        playvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // getString throws when LocalPath is absent, and the empty catch then makes
                    // the tap do nothing.
                    String vid_url =item.getJSONObject("message").getString("LocalPath");
                    // The local file is opened only if it still exists; otherwise
                    // SettingsConstants shows an alert instead.
                    if(!TextUtils.isEmpty(vid_url) && new File(vid_url).exists())
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(vid_url)), "video/*");
                        context.startActivity(intent);
                    }
                    else
                    {
                        SettingsConstants.ShowAlertDialog(context);
                    }
                } catch (JSONException e) {

                }
            }
        });


        // The play button is hidden by default; only the branches that find an existing local file
        // show it.
        playvideo.setVisibility(View.GONE);
        // Stopping hides the stop button, halts the wheel and shows the retry control. It then
        // asks the window to cancel the upload for own messages, or the download for received
        // ones.
        stop_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stop_progress.setVisibility(View.GONE);
                progress.stopSpinning();
                retryinnerlayout.setVisibility(View.VISIBLE);
                if (context instanceof GroupChatWindow) {
                    if (chat.isFrom_me())
                        ((GroupChatWindow) context).stopUploadVolley(msg_id, pos);
                    else
                        ((GroupChatWindow) context).stopDownLoadVolley(msg_id, pos);
                }
            }
        });
        try
        {
            // The date is read first, so a missing date or a null item aborts all the state setup
            // below.
            time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));
            if (chatItem.isFrom_me()) {
                // Own messages use a green wheel. It starts stopped and spins only when an upload
                // is in progress.
                progress.setBarColor(Color.GREEN);

                retrylayout.setVisibility(View.VISIBLE);
                progress.stopSpinning();


                // optString returns an empty string when LocalPath is missing, so this check does
                // not throw, unlike the getString in the play listener.
                String vid_url =item.getJSONObject("message").optString("LocalPath");
                if(!TextUtils.isEmpty(vid_url) && new File(vid_url).exists())
                {
                    playvideo.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    Glide.with(chatWindow.getApplicationContext()).load(vid_url).placeholder(R.drawable.image_placeholder).into(image);
                }
                else if (item.has("thumbnail")&&!TextUtils.isEmpty(item.getString("thumbnail")))

                {
                        // With no local file, the blurred server thumbnail is loaded from
                        // Webservices.file_url plus the thumbnail name. A tap on the inner retry
                        // layout re-sends the upload.
                        Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("thumbnail")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);
                    retryinnerlayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);
                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (context instanceof GroupChatWindow) {
                                ((GroupChatWindow) context).SendUploadIntentService(msg_id, pos);
                            }
                        }
                    });
                }


                // This check comes after the local-file branch, so it overrides it: an upload
                // value of zero or more shows the in-progress state even if a local file exists.
                // Only when that value is negative does status "5" switch to the retry state.
                if (chat.getUpload() >= 0) {
                    retrylayout.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    stop_progress.setVisibility(View.VISIBLE);
                    playvideo.setVisibility(View.GONE);
                    progress.spin();
                }
                else if(chatItem.msg_status.equalsIgnoreCase("5"))
                {
                    if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail")))
                        Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("thumbnail")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);
                    retryinnerlayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);
                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (context instanceof GroupChatWindow) {
                                ((GroupChatWindow) context).SendUploadIntentService(msg_id, pos);
                            }
                        }
                    });
                }
                // Unlike the text row, "2", "5" and "6" also show the queued icon; "3" and "10"
                // show sent, "1" checkmark, "4" seen.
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
                // This inner try keeps a missing from field from aborting the rest of the
                // received-row setup.
                try {
                    username.setText(CommonMethods.contactExists(item.getString("from"), context));
                } catch (JSONException e1) {
                }
                // Received rows use a blue wheel. The branches below are exclusive: download in
                // progress, status "5", or else the local-file check.
                progress.setBarColor(Color.BLUE);
                retrylayout.setVisibility(View.VISIBLE);
                progress.stopSpinning();
                // A download value of zero or more means a download is running: the spinner is on,
                // the stop button shows, and the blurred server thumbnail is the preview.
                if (chatItem.getDownload() >= 0) {
                    stop_progress.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);
                    progress.spin();
                    if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail")))
                        Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("thumbnail")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);
                }
                else if(chatItem.msg_status.equals("5"))
                {
                    if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail")))
                        Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("thumbnail")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);
                    retryinnerlayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);
                    // Here the click goes on the outer retry layout. The download restarts only if
                    // ConnectionType was non-zero when the row was built, not when it is tapped.
                    retrylayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (ConnectionType != 0) {

                                if (context instanceof GroupChatWindow) {
                                    ((GroupChatWindow) context).SendDownLoadIntentService(msg_id, pos);
                                }
                            }
                        }
                    });
                }
                else {
                    String vid_url="";
                    // LocalPath is checked with has() first, so a video not yet downloaded leaves
                    // vid_url empty instead of throwing.
                    if(item.getJSONObject("message").has("LocalPath"))
                        vid_url=item.getJSONObject("message").getString("LocalPath");
                    // A downloaded file is loaded into the image view by Glide and gets the play
                    // button; otherwise the blurred thumbnail and a download retry are shown.
                    if (!TextUtils.isEmpty(vid_url) && new File(vid_url).exists()) {
                        Glide.with(chatWindow.getApplicationContext()).load(vid_url).placeholder(R.drawable.image_placeholder).into(image);
                        playvideo.setVisibility(View.VISIBLE);
                        retryinnerlayout.setVisibility(View.GONE);
                    }
                    else
                    {

                        if (item.has("thumbnail") && !TextUtils.isEmpty(item.getString("thumbnail")))
                            Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url + item.getString("thumbnail")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);

                        retryinnerlayout.setVisibility(View.VISIBLE);
                        stop_progress.setVisibility(View.GONE);
                        playvideo.setVisibility(View.GONE);
                        // Uses the same guard as the status "5" branch: a tap starts the download
                        // only when ConnectionType, fixed at setup, is non-zero.
                        retrylayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                if (ConnectionType != 0) {
                                    if (context instanceof GroupChatWindow) {
                                        ((GroupChatWindow) context).SendDownLoadIntentService(msg_id, pos);
                                    }
                                }
                            }
                        });
                    }



                }
            }
        }
        catch (Exception e)
        {
            // Catches JSON, number-format and null errors from the whole setup. The row is still
            // returned with whatever state was set before the failure.
            Logs.e("E","E",e);
        }
        return mRowView;
    }
}
