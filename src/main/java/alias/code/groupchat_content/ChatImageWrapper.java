/*
 * Builds one chat-list row for an image message in a group chat. It shows the decoded local bitmap
 * when LocalPath names an existing file; otherwise it loads the server thumbnail
 * (Webservices.file_url plus "img_url") through Picasso, blurred by BlurTransformation. A retry
 * overlay, an inner retry view and a stop button follow the upload or download value and status
 * "5", and taps on them call AliasGroupChatWindow to start or cancel transfers. A tap on a
 * finished image goes to ClickTOShowMedia, which opens ShowMedia. That method reads the parsed
 * JSON from the item field, so it uses whatever the last build on this instance stored.
 */
package alias.code.groupchat_content;

import alias.code.activity.AliasGroupChatWindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class ChatImageWrapper {



    View mRowView ;
    private Activity chatWindow ;
    ImageView image,playvideo,stop_progress,status;
    ProgressWheel progress ;
    TextView time ;
    URL url ;
    URLConnection urlconnection;
    InputStream inputstream ;
    OutputStream outputstream ;
    byte[] dataArray = new byte[1024] ;
    int FileSize ;
    long totalSize=0 ;
    /**
     * Parsed message JSON, shared with ClickTOShowMedia. It stays null when parsing fails, so the
     * later reads throw and are caught.
     */
    JSONObject item =null ;

    Chats chatItem  ;
    String msg_id ; int position ;
    RelativeLayout retrylayout ;
    LinearLayout retryinnerlayout;

    /**
     * This is a method, not a constructor, despite the class name. It is called on an existing
     * instance, returns the row, and passes pos unchanged to each transfer call.
     */
    public View ChatImageWrapper(Chats Item, final Activity chatWindow, final int pos){
        // Set only in the received branch when the message has LocalPath. Left empty, the file
        // check there fails and the thumbnail with retry is shown.
        String localpath = "";
        this.chatWindow = chatWindow ;
        chatItem = Item ;
        position = pos ;
        String connectionSettings;


        AliasNotificationsPreferences preferences = new AliasNotificationsPreferences(chatWindow);

        // Values 3, 2 and 1 pick a preference string, and any other value gets "0,0,0,0". The
        // download retry listeners below skip the service call when the captured value is 0;
        // upload retries do not check it.
        int ConnectionType = AliasGroupChatWindow.CheckConnectionValue(chatWindow);


        if(ConnectionType==3){
            connectionSettings = preferences.GetWhenConnectedwifi();
        }
        else if(ConnectionType==2){
            connectionSettings = preferences.GetWhenRoaming();
        }
        else if (ConnectionType==1){
            connectionSettings = preferences.GetWhenUsingmobiledata();
        }
        else {
            connectionSettings = "0,0,0,0";
        }

        Logs.d("ChatImageData",":MS:"+Item.getMsg_status());
        connectionSettings.split(",");
        msg_id = Item.getMessageid() ;

        // A parse failure is only logged. item stays null, and the state try below then fails at
        // its first read.
        try {
            item = new JSONObject(Item.getMessage());
            Logs.e("e", item+"");



        }catch (Exception e){

            Logs.e("e","e",e);
        }


        if(Item.isFrom_me()){
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.alias_sender_image_item, null);
            CommonMethods.SenderChatTextBGAlias(mRowView,chatWindow);

        }
        else{
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_image_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView,chatWindow);


        }
        retrylayout = (RelativeLayout) mRowView.findViewById(R.id.retrylayout);
        stop_progress = (ImageView)mRowView.findViewById(R.id.stopprogress);
        retryinnerlayout = (LinearLayout) mRowView.findViewById(R.id.retryinnerlayout);
        progress =(ProgressWheel)mRowView.findViewById(R.id.progress);

        status = (ImageView)mRowView.findViewById(R.id.status);
        time = (TextView) mRowView.findViewById(R.id.time);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasGroupChatWindow.ChatTimeSize(chatWindow));

        image = (ImageView) mRowView.findViewById(R.id.image);

        // The tap is decided when it happens, from the visibility the state code below left on the
        // two overlay views.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Retry state is read from view visibility. When both overlays are visible, a tap
                // retries the upload of an own message or the download of a received one instead
                // of opening the viewer.
                if (retrylayout.getVisibility() == View.VISIBLE && retryinnerlayout.getVisibility() == View.VISIBLE) {

                    // An own message retries its upload on any connection type; a received one
                    // retries its download only when ConnectionType is not 0.
                    if (Item.isFrom_me()) {
                        if (chatWindow instanceof AliasGroupChatWindow)
                            ((AliasGroupChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                    } else if (ConnectionType != 0) {

                        if (chatWindow instanceof AliasGroupChatWindow) {

                            ((AliasGroupChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);
                        }

                    }
                }
                else {

                    ClickTOShowMedia(Item);

                }

            }
        });


        // The play icon is hidden for every image row.
        playvideo = (ImageView) mRowView.findViewById(R.id.play);

        playvideo.setVisibility(View.GONE);


        // Stopping hides the stop button, stops the wheel and shows the inner retry view. With the
        // outer overlay still visible, the next image tap then retries instead of opening the
        // viewer. The window method is chosen by message direction.
        stop_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stop_progress.setVisibility(View.GONE);
                progress.stopSpinning();
                retryinnerlayout.setVisibility(View.VISIBLE);

                if(chatWindow instanceof AliasGroupChatWindow) {

                    if(Item.isFrom_me())
                    {

                        ((AliasGroupChatWindow)chatWindow).stopUploadVolley(msg_id,pos);
                    }
                    else {

                        ((AliasGroupChatWindow) chatWindow).stopDownLoadVolley(msg_id, pos);
                    }
                }
            }
        });
            // Everything from the date on runs in one try. A missing key, a null item or a
            // non-numeric date is logged, and the row keeps its layout defaults.
            try {

                time.setText(Item.getTimeString(Long.parseLong(item.getString("date"))));

                if(Item.isFrom_me()){

                    // An own row starts with the overlay hidden and the wheel stopped. The local
                    // file or the thumbnail then sets the image, and the upload check below may
                    // override both.
                    progress.setBarColor(0xff00ff00);
                    retrylayout.setVisibility(View.GONE);
                    progress.stopSpinning();
                    JSONObject json = item.getJSONObject("message");
                    String filename = (json.getString("LocalPath"));
                    // An existing local file wins over the server thumbnail, and no retry is
                    // offered.
                    if (!TextUtils.isEmpty(filename) && new File(filename).exists()) {

                        Bitmap bmp = CommonMethods.DecodeFile(new File(filename));
                        image.setImageBitmap(bmp);
                    } else if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url"))) {

                        Picasso.with(chatWindow.getApplicationContext())
                                .load(Webservices.file_url + item.getString("img_url")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);

                        // With no local file but a thumbnail, the overlay is shown and a tap on
                        // the inner view asks the window to upload again.
                        retrylayout.setVisibility(View.VISIBLE);
                        stop_progress.setVisibility(View.GONE);
                        retryinnerlayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (chatWindow instanceof AliasGroupChatWindow) {

                                    ((AliasGroupChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                                }
                            }
                        });

                    }



                    // This runs last, so a non-negative upload value beats the file check: the
                    // overlay shows with the inner retry hidden and stop visible, and an image tap
                    // opens the viewer rather than retrying.
                    if(Item.getUpload()>=0) {

                        retrylayout.setVisibility(View.VISIBLE);
                        retryinnerlayout.setVisibility(View.GONE);
                        stop_progress.setVisibility(View.VISIBLE);
                        progress.spin();
                    }
                    else if (Item.msg_status.equalsIgnoreCase("5")){

                        // Status "5" shows the overlay and an upload retry on the inner view, but
                        // leaves that view's visibility as set before.
                        retrylayout.setVisibility(View.VISIBLE);
                        stop_progress.setVisibility(View.GONE);
                        retryinnerlayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if(chatWindow instanceof AliasGroupChatWindow) {

                                    ((AliasGroupChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                                }
                            }
                        });
                    }

                    // Each listed status string selects a status icon, and "2" here maps to the
                    // queue icon. Unlisted values keep the layout default.
                    switch (Item.msg_status) {
                        case "0":
                            status.setImageResource(R.drawable.message_queue);
                            break;

                        case "1":
                            status.setImageResource(R.drawable.checkmark);
                            break;

                        case "2":
                            status.setImageResource(R.drawable.message_queue);
                            break;
                        case "4":
                            status.setImageResource(R.drawable.seen);
                            break;
                        case "3":
                            status.setImageResource(R.drawable.sent);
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

                }
                else{

                    // Received rows show the sender, looked up by the "from" value. A missing key
                    // is ignored.
                    TextView tvUsername = (TextView) mRowView.findViewById(R.id.username);

                    tvUsername.setVisibility(View.VISIBLE);

                    //contacts numbers' has been replaced by names

                    try {

                        tvUsername.setText(CommonMethods.contactExistsAlias(item.getString("from"), chatWindow));
                    }
                    catch (JSONException e){
                    }

                    // For received rows the overlay starts visible. Only the existing-file branch
                    // further down hides it.
                    progress.setBarColor(0xFF0000FF);
                    retrylayout.setVisibility(View.VISIBLE);
                    // A non-negative download value shows stop and the spinning wheel, with the
                    // blurred thumbnail behind them when "img_url" is present.
                    if (Item.getDownload() >= 0) {

                        stop_progress.setVisibility(View.VISIBLE);
                        retryinnerlayout.setVisibility(View.GONE);
                        progress.spin();


                        if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url")))

                        Picasso.with(chatWindow.getApplicationContext())
                                .load(Webservices.file_url + item.getString("img_url")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);
                    }
                    else

                        if(Item.msg_status.equals("5"))
                    {

                        // For status "5" the retry listener goes on the outer overlay, not the
                        // inner view, and asks for a download only when ConnectionType is not 0.
                        if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url")))

                            Picasso.with(chatWindow.getApplicationContext())
                                    .load(Webservices.file_url + item.getString("img_url")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);

                        retryinnerlayout.setVisibility(View.VISIBLE);
                        progress.stopSpinning();
                        stop_progress.setVisibility(View.GONE);
                        retrylayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (ConnectionType != 0) {

                                    if (chatWindow instanceof AliasGroupChatWindow) {

                                        ((AliasGroupChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);
                                    }

                                }
                            }
                        });
                    }
                else {

                        // LocalPath is optional here; other branches read it with getString and
                        // would throw into the catch if it were missing.
                        if(item.getJSONObject("message").has("LocalPath")) {
                            localpath = item.getJSONObject("message").getString("LocalPath");
                        }

                        // A downloaded file hides the stop button, the inner retry view and the
                        // overlay, then shows the decoded bitmap. An image tap then reaches
                        // ClickTOShowMedia.
                        if (!TextUtils.isEmpty(localpath) && new File(localpath).exists()) {

                            stop_progress.setVisibility(View.GONE);
                            progress.stopSpinning();
                            retryinnerlayout.setVisibility(View.GONE);


                            Bitmap bmp = CommonMethods.DecodeFile(new File(localpath));
                            image.setImageBitmap(bmp);

                            retrylayout.setVisibility(View.GONE);
                        }

                        else {

                            // With no file, the blurred thumbnail is shown if "img_url" is
                            // present, and the overlay becomes a download retry.
                            if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url")))

                            Picasso.with(chatWindow.getApplicationContext())
                                    .load(Webservices.file_url + item.getString("img_url")).transform(new BlurTransformation(chatWindow.getApplicationContext())).into(image);

                            retryinnerlayout.setVisibility(View.VISIBLE);
                            stop_progress.setVisibility(View.GONE);
                            progress.stopSpinning();

                            retrylayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (ConnectionType != 0) {

                                        if (chatWindow instanceof AliasGroupChatWindow) {

                                            ((AliasGroupChatWindow) chatWindow).SendDownLoadIntentService(msg_id, pos);
                                        }

                                    }
                                }
                            });
                        }
                    }

                }
            }catch (Exception e){
                Logs.e("E","E",e);
            }

        return mRowView;
    }


    /**
     * The parameter item is the Chats row, and this.item is the parsed JSON from the last build. A
     * missing LocalPath or a null this.item is caught below, and the tap then does nothing.
     */
    private void ClickTOShowMedia(Chats item) {


        try {

            String localPath = this.item.getJSONObject("message").getString("LocalPath");


            if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {


                // The viewer receives the display name, the formatted time and the local image
                // path as extras.
                Intent in = new Intent(chatWindow, ShowMedia.class);
                if (item.isFrom_me()) {

                    // The viewer gets "You" as the name for own messages and "" otherwise.
                    in.putExtra("name", "You");
                }
                else {

                    in.putExtra("name", "");

                }
                // The date string must parse as a long; otherwise NumberFormatException escapes
                // this method's catch.
                String date = this.item.getString("date");

                in.putExtra("time", item.getTimeString(Long.parseLong(date)));
                in.putExtra("image_path", localPath);
                chatWindow.startActivity(in);


            } else {
                // When the image is not on disk, only an alert is shown and no transfer is
                // started.
                SettingsConstants.ShowAlertDialog(chatWindow);
            }
        }
            catch (JSONException | NullPointerException e){

        }


    }

}
