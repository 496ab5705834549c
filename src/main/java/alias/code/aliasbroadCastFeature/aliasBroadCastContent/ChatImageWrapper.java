/*
 * Builds the list-row view for one image message in the broadcast chat window, using the sender or
 * receiver layout. The message text is parsed once into the item field. Its "message" object holds
 * LocalPath, and the top level holds "date", "from" and an optional "img_url". An image found on
 * disk is decoded and shown directly. Otherwise a blurred copy is fetched from
 * Webservices.file_url plus img_url with Picasso, and a retry overlay appears. Progress values and
 * msg_status choose between a spinning wheel with a stop button and a retry control. All actions
 * call back into AliasBroadcastChatWindow with the message id and row position. Tapping the image
 * repeats the transfer while the retry overlay is up, or otherwise opens ShowMedia through
 * ClickTOShowMedia, which reads the same parsed item.
 */
package alias.code.aliasbroadCastFeature.aliasBroadCastContent;

import alias.code.aliasbroadCastFeature.AliasBroadcastChatWindow;
import alias.code.preferences.AliasNotificationsPreferences;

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

import util.BlurTransformation;
import util.CommonMethods;
import util.Logs;
import util.SettingsConstants;
import util.Webservices;

/*
* This class is used to show the image received and sent by the user in AliasBroadcastChatWindow
 * Shows the Loader and handles the stop and retry button click events
 * Navigates to ShowMedia Class and load the image with the help of path.
* */

public class ChatImageWrapper {

    View mRowView;
    ProgressWheel progress;
    ImageView image,playvideo;
    TextView time;
    ImageView status,stop_progress;
    Chats chatItem;
    /**
     * This holds the parsed message JSON and is shared with ClickTOShowMedia. Inside
     * ChatImageWrapper the parameter named item is the Chats object, so the JSON is always reached
     * as this.item. It stays null if parsing fails.
     */
    org.json.JSONObject item = null;
    int position;
    int FileSize;
    /**
     * The listeners read this field when tapped, not when attached. Another build on the same
     * instance would therefore change the id that earlier rows send.
     */
    String msg_id;
    RelativeLayout retrylayout;
    LinearLayout retryinnerlayout;
    private Activity chatWindow;

    URL url;
    URLConnection urlconnection;
    InputStream inputstream;
    OutputStream outputstream;
    byte dataArray[] = new byte[1024];
    long totalSize = 0l;

    /**
     * This is an ordinary method returning the row view. p is the row position passed to the
     * window's transfer and stop calls; the listeners capture it directly.
     */
    public View ChatImageWrapper(final Chats item,final Activity context, final int p)
    {

        this.chatWindow = context;
        this.chatItem = item;
        this.position = p;

        AliasNotificationsPreferences notificationsPreferences=new AliasNotificationsPreferences(context);

        int ConnectionType = AliasBroadcastChatWindow.CheckConnectionValue(context);

        String WhenDownload="";

        // The same connection mapping as for file rows applies: 3, 2 and 1 read the Wi-Fi, roaming
        // and mobile-data preferences, and anything else uses the default string.
        if(ConnectionType==3)

            WhenDownload=notificationsPreferences.GetWhenConnectedwifi();

        else if(ConnectionType==2)

            WhenDownload=notificationsPreferences.GetWhenRoaming();

        else if(ConnectionType==1)

            WhenDownload = notificationsPreferences.GetWhenUsingmobiledata();

        else
            WhenDownload="0,0,0,0";

        Logs.d("ChatImageData", ":MS:" + item.getMsg_status());

        WhenDownload.split(",");

        msg_id = item.getMessageid();

        try {
            // If the message is not valid JSON, this.item stays null. The lookups in the second
            // try block then throw and are logged, and ClickTOShowMedia silently ignores the
            // resulting NullPointerException.
            this.item = new JSONObject(chatItem.getMessage());

            Logs.e("e", "" + this.item);

        } catch (Exception e) {
            Logs.e("e", "e", e);
        }

        // Sent messages get the sender layout and background helper; received ones get the
        // receiver layout.
        if (chatItem.isFrom_me()) {
            mRowView = context.getLayoutInflater().inflate(
                    R.layout.alias_sender_image_item, null);
            CommonMethods.SenderChatTextBGAlias(mRowView,context);

        }else
        {   mRowView = context.getLayoutInflater().inflate(
                R.layout.receiver_image_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView,context);
        }

        // retrylayout is the outer overlay and retryinnerlayout the retry control inside it. The
        // image tap handler decides between retrying and viewing by checking both of their
        // visibilities.
        retrylayout = (RelativeLayout) mRowView.findViewById(R.id.retrylayout);
        stop_progress = (ImageView) mRowView.findViewById(R.id.stopprogress);
        retryinnerlayout = (LinearLayout) mRowView.findViewById(R.id.retryinnerlayout);

        progress = (ProgressWheel) mRowView.findViewById(R.id.progress);
        status = (ImageView)mRowView.findViewById(R.id.status);
        time = (TextView)mRowView.findViewById(R.id.time);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasBroadcastChatWindow.ChatTimeSize(context));

        image = (ImageView)mRowView.findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {

                                         // While both retry layers are visible, a tap on the image
                                         // re-uploads a sent message or requests a download of a
                                         // received one instead of opening the viewer.
                                         if(retrylayout.getVisibility()==View.VISIBLE && retryinnerlayout.getVisibility()==View.VISIBLE)
                                         {
                                             // A sent image is re-uploaded regardless of
                                             // connection. A received one is only requested when
                                             // ConnectionType was nonzero at build time.
                                             if(chatItem.isFrom_me())
                                             {
                                                 if(context instanceof AliasBroadcastChatWindow)
                                                     ((AliasBroadcastChatWindow)context).SendUploadIntentService(msg_id,p);
                                             }
                                             else if(ConnectionType!=0)
                                             {
                                                 if(context instanceof AliasBroadcastChatWindow)
                                                     ((AliasBroadcastChatWindow)context).SendDownLoadIntentService(msg_id,p);
                                             }

                                         }
                                         else
                                         {
                                             // When no retry is pending, the image opens in the
                                             // media viewer, or an alert shows if the file is
                                             // missing.
                                             ClickTOShowMedia(chatItem);
                                         }

                                     }

                                 }

        );

        playvideo = (ImageView) mRowView.findViewById(R.id.play);
        // Image rows never show the play overlay.
        playvideo.setVisibility(View.GONE);
        // One stop handler serves both directions, choosing the upload or download cancel by who
        // sent the message. It makes the inner retry control visible, so the next image tap, with
        // the outer overlay still showing, repeats the transfer instead of opening the viewer.
        stop_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop_progress.setVisibility(View.GONE);
                progress.stopSpinning();
                retryinnerlayout.setVisibility(View.VISIBLE);
                if(context instanceof AliasBroadcastChatWindow)
                {
                    if(item.isFrom_me())
                    {
                        ((AliasBroadcastChatWindow)context).stopUploadVolley(msg_id,p);
                    }
                    else
                    {
                        ((AliasBroadcastChatWindow)context).stopDownLoadVolley(msg_id,p);
                    }
                }
            }
        });
        try
        {
            // A missing or non-numeric "date" throws here and skips all of the sender and receiver
            // setup below.
            time.setText(item.getTimeString(Long.parseLong(this.item.getString("date"))));

            // Sent images start with the overlay hidden and the wheel stopped. The checks below
            // reveal them only when a retry or upload applies.
            if(chatItem.isFrom_me()){
                progress.setBarColor(Color.GREEN);
                retrylayout.setVisibility(View.GONE);
                progress.stopSpinning();
                String localpath="";
                JSONObject filesObject=this.item.getJSONObject("message");
                // getString throws when LocalPath is absent, jumping to the outer catch before the
                // upload and status handling run.
                localpath=filesObject.getString("LocalPath");
                // A local copy is decoded and shown sharp. Without one, a remote img_url gives a
                // blurred preview plus a retry that re-uploads. With neither, the overlay stays
                // hidden and the layout's default image remains.
                if (!TextUtils.isEmpty(localpath) && new File(localpath).exists()){


                    Bitmap thumbnail = CommonMethods.DecodeFile(new File(localpath));

                    image.setImageBitmap(thumbnail);

                } else if (this.item.has("img_url") && !TextUtils.isEmpty(this.item.getString("img_url"))) {
                    // The remote address is Webservices.file_url followed by img_url.
                    // BlurTransformation marks the picture as not yet available locally.
                    Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url
                            + this.item.getString("img_url"))
                            .transform(new BlurTransformation(
                                    chatWindow.getApplicationContext())).into(image);

                    retrylayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);

                    retryinnerlayout
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(context instanceof AliasBroadcastChatWindow)
                                        ((AliasBroadcastChatWindow)context).SendUploadIntentService(msg_id,p);
                                }
                            });
                }


                // An upload value of zero or more means an upload is running. This check runs
                // after the preview logic, so it overrides any retry state set above.
                if(chatItem.getUpload()>=0){

                    retrylayout.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    stop_progress.setVisibility(View.VISIBLE);

                    progress.spin();


                }else if(chatItem.msg_status.equalsIgnoreCase("5")){

                    // Status "5" with no upload running shows the overlay with a retry that
                    // re-uploads. retryinnerlayout keeps whatever visibility it already has.
                    retrylayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    retryinnerlayout
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(context instanceof AliasBroadcastChatWindow)
                                        ((AliasBroadcastChatWindow)context).SendUploadIntentService(msg_id,p);

                                }
                            });
                }

                // Maps the status string to an icon. Values not listed keep the layout's icon.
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
            }
            else {
                //check for download percentage and status

                TextView username = (TextView) mRowView.findViewById(R.id.username);
                // Received rows show the sender label via contactExists on "from". A JSON error
                // leaves it visible but empty.
                username.setVisibility(View.VISIBLE);

                try {

                    username.setText(CommonMethods.contactExists(this.item.getString("from"),chatWindow));

                }
                catch (JSONException e)
                {
                }
                // Received images show the overlay by default; only a file found on disk hides it.
                progress.setBarColor(Color.BLUE);
                retrylayout.setVisibility(View.VISIBLE);

                // A download value of zero or more means a download is running: the stop button
                // shows, the retry control hides, and a blurred preview fills the image if img_url
                // is present.
                if(chatItem.getDownload()>=0){
                    stop_progress.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    progress.spin();

                    if (this.item.has("img_url") && !TextUtils.isEmpty(this.item.getString("img_url"))) {
                        Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url
                                + this.item.getString("img_url"))
                                .transform(new BlurTransformation(
                                        chatWindow.getApplicationContext())).into(image);

                    }

                }else if(chatItem.msg_status.equals("5")){
                    // Received rows attach the retry click to the outer overlay, not the inner
                    // control used by sent rows. They start a download only when the captured
                    // ConnectionType is nonzero.
                    if (this.item.has("img_url") && !TextUtils.isEmpty(this.item.getString("img_url"))) {
                        Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url
                                + this.item.getString("img_url"))
                                .transform(new BlurTransformation(
                                        chatWindow.getApplicationContext())).into(image);

                    }
                    retryinnerlayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);

                    retrylayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(ConnectionType!=0)
                            {
                                if(context instanceof AliasBroadcastChatWindow)
                                    ((AliasBroadcastChatWindow)context).SendDownLoadIntentService(msg_id,p);
                            }
                        }
                    });

                }
                else{

                    String localpath="";

                    // The has check lets a message without LocalPath fall through with an empty
                    // path instead of throwing.
                    if(this.item.getJSONObject("message").has("LocalPath"))
                        localpath=this.item.getJSONObject("message").getString("LocalPath");
                    // A downloaded file is decoded and every overlay element is hidden, so the
                    // image tap opens the viewer.
                    if (!TextUtils.isEmpty(localpath) && new File(localpath).exists()) {
                        stop_progress.setVisibility(View.GONE);
                        retryinnerlayout.setVisibility(View.GONE);
                        Bitmap thumbnail = CommonMethods.DecodeFile(new File(localpath));

                        image.setImageBitmap(thumbnail);

                        retrylayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        // With no local file, the row shows a blurred preview when img_url exists,
                        // plus the retry overlay that requests the download.
                        if (this.item.has("img_url") && !TextUtils.isEmpty(this.item.getString("img_url"))) {
                            Picasso.with(chatWindow.getApplicationContext()).load(Webservices.file_url
                                    + this.item.getString("img_url"))
                                    .transform(new BlurTransformation(
                                            chatWindow.getApplicationContext())).into(image);

                        }
                        retryinnerlayout.setVisibility(View.VISIBLE);
                        stop_progress.setVisibility(View.GONE);

                        retrylayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(ConnectionType!=0)
                                {
                                    if(context instanceof AliasBroadcastChatWindow)
                                        ((AliasBroadcastChatWindow)context).SendDownLoadIntentService(msg_id,p);
                                }
                            }
                        });
                    }
                }

            }
        }catch (Exception e)
        {
            // This log is the only trace of a failure; widgets configured before it keep their
            // state.
            Logs.e("E","E",e);
        }


        // The row is returned even when setup stopped part way.
        return mRowView;
    }

    /**
     * This reads this.item, set during the build, so it only works after ChatImageWrapper has run.
     * The Chats argument supplies the sender flag and time formatting.
     */
    private void ClickTOShowMedia(Chats item) {

        try {

            String localpath = "";

            JSONObject filesObject=this.item.getJSONObject("message");
            // optString returns an empty string for a missing key, which leads to the alert branch
            // rather than an exception.
            localpath=filesObject.optString("LocalPath");
            if (!TextUtils.isEmpty(localpath) && new File(localpath).exists()) {
                Intent i = new Intent(chatWindow,ShowMedia.class);

                // ShowMedia receives "You" as the name for sent images and an empty name for
                // received ones.
                if(item.isFrom_me())
                    i.putExtra("name", "You");
                else
                    i.putExtra("name","");

                // The time extra is formatted from "date" the same way as the row's time label.
                i.putExtra("time", item.getTimeString(Long.parseLong(this.item.getString("date"))));
                i.putExtra("image_path", localpath);

                chatWindow.startActivity(i);

            } else {
                SettingsConstants.ShowAlertDialog(chatWindow);
            }
        } catch (JSONException | NullPointerException e) {

        }

    }
}
