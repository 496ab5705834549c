/*
 * Builds one chat-list row for an image message. It parses the message JSON into the item field,
 * inflates a sender or receiver layout, and shows the image from the local file when it exists.
 * Otherwise it shows a blurred remote preview that Picasso loads from Webservices.file_url plus
 * "img_url". Upload or download counters and status "5" decide whether the retry layer, stop
 * button and spinning wheel appear. A tap on the image either requests a transfer from the
 * GroupChatWindow host or, through ClickTOShowMedia, opens ShowMedia with the local path; the stop
 * button cancels the current transfer by message id and position.
 */
package normalmode.code.groupchat_content;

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

import net.calbenor.GroupChatWindow;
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

/**
 * Fields are shared between the row-building method, the click listeners it installs and
 * ClickTOShowMedia, so the last call decides what those listeners read.
 */
public class ChatImageWrapper {
    private Activity chatWindow;
    Chats chatItem;
    TextView time;
    ImageView image,status;
    ProgressWheel progress;
    View mRowView;
    int position;
    RelativeLayout retrylayout;
    ImageView stop_progress,playvideo;
    LinearLayout retryinnerlayout;
    String msg_id;
    /**
     * This has a return type, so it is an ordinary method rather than a constructor: callers
     * instantiate the class and call it to obtain the row view.
     */
    public View ChatImageWrapper(final Chats chatItem, Activity chatWindow, final int pos)
    {
        String downloadSetting;
        this.chatWindow=chatWindow;
        this.chatItem=chatItem;
        position=pos;
        NotificationsPreferences NP=new NotificationsPreferences(chatWindow);
        // Captured at bind time; the download listeners below read this value, not the
        // connectivity at the moment of the tap.
        final int connectionType= GroupChatWindow.CheckConnectionValue(chatWindow);
        // The connection value picks the NotificationsPreferences getter for the comma-separated
        // setting; any value other than 3, 2 or 1 gets the fixed default.
        if (connectionType==3)
        {
            downloadSetting=NP.GetWhenConnectedwifi();
        }

        else if (connectionType==2)
        {
            downloadSetting=NP.GetWhenRoaming();
        }
        else if (connectionType==1)
        {
            downloadSetting=NP.GetWhenUsingmobiledata();
        }
        else
        {
            downloadSetting="0,0,0,0";
        }

        Logs.d("ChatImageData", ":MS:" + chatItem.getMsg_status());
        downloadSetting.split(",");
        msg_id=chatItem.getMessageid();

        try
        {
            // If parsing throws, item keeps its previous value, which is null on the first call.
            // Later reads of item then throw into the catch blocks further down.
            item = new JSONObject(chatItem.getMessage());
            Logs.e("e",""+item);
        }
        catch (Exception e)
        {
            Logs.e("e","e",e);
        }

        if (chatItem.isFrom_me()) {

            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_image_item, null);
            CommonMethods.SenderChatTextBG(mRowView,chatWindow);
        } else {

            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_image_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView,chatWindow);
        }



        // The retry layer has two parts: the outer retrylayout and the inner retryinnerlayout. The
        // stop button sits alongside them, and their visibilities together encode the row's
        // transfer state.
        retrylayout= (RelativeLayout) mRowView.findViewById(R.id.retrylayout);
        stop_progress= (ImageView) mRowView.findViewById(R.id.stopprogress);
        retryinnerlayout= (LinearLayout) mRowView.findViewById(R.id.retryinnerlayout);
        progress = (ProgressWheel) mRowView.findViewById(R.id.progress);
        //Acknowledgement
        status= (ImageView) mRowView.findViewById(R.id.status);

        time= (TextView) mRowView.findViewById(R.id.time);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX,GroupChatWindow.ChatTimeSize(chatWindow));
        image = (ImageView) mRowView.findViewById(R.id.image);
        // The branch is chosen from the views' visibility at tap time, so it follows whatever
        // state the bind code or the stop button last left.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When both retry layers are visible, a tap requests an upload of an own message,
                // or a download (if connected at bind time), instead of opening the viewer.
                if (retrylayout.getVisibility()==View.VISIBLE && retryinnerlayout.getVisibility()==View.VISIBLE) {
                    if (chatItem.isFrom_me()) {
                        if (chatWindow instanceof GroupChatWindow)
                        ((GroupChatWindow) chatWindow).SendUploadIntentService(msg_id,pos);
                    }

                    else if (connectionType==0) {


                    }

                    else {
                        if (chatWindow instanceof GroupChatWindow)
                        ((GroupChatWindow) chatWindow).SendDownLoadIntentService(msg_id,pos);
                    }
                }

                else
                {
                    // Otherwise the image opens in the viewer, provided the local file exists.
                    ClickTOShowMedia(chatItem);
                }
            }
        });
        playvideo = (ImageView) mRowView.findViewById(R.id.play);
        // Image rows never show the play icon.
        playvideo.setVisibility(View.GONE);
        // Stopping shows the inner retry layer again while the outer layer stays as it was, so the
        // next image tap becomes a transfer request instead of opening the viewer.
        stop_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stop_progress.setVisibility(View.GONE);
                progress.stopSpinning();
                retryinnerlayout.setVisibility(View.VISIBLE);
                if (chatWindow instanceof GroupChatWindow) {
                    if (chatItem.isFrom_me()) {
                        ((GroupChatWindow) chatWindow).stopUploadVolley(msg_id,pos);
                    }

                    else
                    {
                       ( (GroupChatWindow) chatWindow).stopDownLoadVolley(msg_id,pos);
                    }
                }
            }
        });
        try {
            // A missing or non-numeric "date" throws here, and the outer catch skips the rest of
            // the setup.
            time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));

            if (chatItem.isFrom_me())
            {
                progress.setBarColor(Color.GREEN);
                // Own messages start with the retry layer hidden and the wheel idle; the branches
                // below re-show the layer when needed.
                retrylayout.setVisibility(View.GONE);
                progress.stopSpinning();

                // Unlike the receiver branch, this uses getString directly, so a message without
                // "LocalPath" jumps to the outer catch.
                final String path_of_the_image_file = item.getJSONObject("message").getString("LocalPath");
                if (!TextUtils.isEmpty(path_of_the_image_file) && (new File(path_of_the_image_file).exists()))
                {
                    // A file that still exists locally is decoded and shown directly, with no
                    // network load.
                    Bitmap bitmap= CommonMethods.DecodeFile(new File(path_of_the_image_file));
                    image.setImageBitmap(bitmap);
                }

                else if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url")))
                {
                    // When only the server copy is known, a blurred preview is shown together with
                    // the retry layer. Tapping the inner layer asks the host to upload again.
                    Picasso.with(chatWindow.getApplicationContext())
                            .load(Webservices.file_url + item.getString("img_url"))
                            .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                            .into(image);
                    retrylayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (chatWindow instanceof GroupChatWindow)
                            ((GroupChatWindow) chatWindow).SendUploadIntentService(msg_id,pos);
                        }
                    });
                }

                // Runs after the image selection and overrides it: a non-negative upload counter
                // hides the retry layer's inner part and shows the stop button with the wheel
                // spinning.
                if (chatItem.getUpload()>=0)
                {
                    retrylayout.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    stop_progress.setVisibility(View.VISIBLE);

                    progress.spin();
                }
                else if (chatItem.msg_status.equalsIgnoreCase("5"))
                {
                    // With no upload running, status "5" shows the retry layer; tapping its inner
                    // part requests the upload again.
                    retrylayout.setVisibility(View.VISIBLE);
                    stop_progress.setVisibility(View.GONE);
                    retryinnerlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (chatWindow instanceof GroupChatWindow)
                            ((GroupChatWindow) chatWindow).SendUploadIntentService(msg_id,pos);
                        }
                    });
                }
                // Maps the status string to an icon; here "2" also shows the queue icon. Unlisted
                // codes keep the layout's default image.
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
            else
            {
                // Incoming rows show the sender, resolved from "from" through contactExists; a
                // missing key leaves the name empty.
                TextView username=(TextView) mRowView.findViewById(R.id.username);
                username.setVisibility(View.VISIBLE);
                try
                {
                    final String from=item.getString("from");
                    username.setText(CommonMethods.contactExists(from,chatWindow));
                }
                catch (JSONException e)
                {

                }
                progress.setBarColor(Color.BLUE);
                // Received images start with the retry layer visible, and it is hidden only when
                // the local file exists.
                retrylayout.setVisibility(View.VISIBLE);
                // A non-negative download counter means the image is arriving: the stop button
                // shows, the wheel spins, and the blurred preview fills the view when "img_url" is
                // present.
                if (this.chatItem.getDownload()>=0)
                {
                    stop_progress.setVisibility(View.VISIBLE);
                    retryinnerlayout.setVisibility(View.GONE);
                    progress.spin();
                    if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url")))
                        Picasso.with(chatWindow.getApplicationContext())
                                .load(Webservices.file_url + item.getString("img_url"))
                                .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                                .into(image);
                }
                else if (this.chatItem.msg_status.equals("5"))
                    {
                        // For status "5" the blurred preview stays under the visible inner retry
                        // layer. Tapping anywhere on the outer layer asks the host to download
                        // again, unless the row was built with connection value 0.
                        if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url")))
                            Picasso.with(chatWindow.getApplicationContext())
                                    .load(Webservices.file_url + item.getString("img_url"))
                                    .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                                    .into(image);
                        retryinnerlayout.setVisibility(View.VISIBLE);

                        progress.stopSpinning();
                        stop_progress.setVisibility(View.GONE);

                    retrylayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (connectionType==0) {

                            }

                            else
                            {
                                if (chatWindow instanceof GroupChatWindow)
                                ((GroupChatWindow) chatWindow).SendDownLoadIntentService(msg_id,pos);
                            }
                        }
                    });
                }
                else
                {
                    // Using has() lets a message without "LocalPath" fall through to the remote
                    // preview instead of throwing.
                    String localPath = "";
                    if (item.getJSONObject("message").has("LocalPath"))
                    {
                        localPath = item.getJSONObject("message").getString("LocalPath");
                    }
                    // An existing local file wins: it is decoded directly and every retry view is
                    // hidden, so an image tap opens the viewer.
                    if (!TextUtils.isEmpty(localPath) && (new File(localPath).exists()))
                    {
                        stop_progress.setVisibility(View.GONE);
                        retryinnerlayout.setVisibility(View.GONE);
                        progress.stopSpinning();
                        Bitmap bitmap= CommonMethods.DecodeFile(new File(localPath));
                        image.setImageBitmap(bitmap);
                        retrylayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        // With no local copy, the blurred preview and the retry layer are shown; a
                        // tap on the layer requests the download.
                        if (item.has("img_url") && !TextUtils.isEmpty(item.getString("img_url")))
                            Picasso.with(chatWindow.getApplicationContext())
                                    .load(Webservices.file_url + item.getString("img_url"))
                                    .transform(new BlurTransformation(chatWindow.getApplicationContext()))
                                    .into(image);
                        retryinnerlayout.setVisibility(View.VISIBLE);

                        stop_progress.setVisibility(View.GONE);
                        progress.stopSpinning();
                        retrylayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (connectionType==0) {

                                }

                                else {
                                    if (chatWindow instanceof GroupChatWindow)
                                    ((GroupChatWindow) chatWindow).SendDownLoadIntentService(msg_id,pos);
                                }
                            }
                        });
                    }

                }
            }
        }
        catch (Exception e)
        {
            // Setup already applied stays in place, and the row is returned even when the JSON was
            // incomplete.
            Logs.e("E","E",e);
        }

        return mRowView;
    }
    long totalSize=0;
    int FileSize;
    URL url;
    URLConnection urlconnection;
    InputStream inputstream;
    OutputStream outputstream;
    byte[] dataArray = new byte[1024];
    /**
     * Set by the row-building method and read later by the tap handlers and ClickTOShowMedia; the
     * initializer runs when the object is created, before the first call.
     */
    JSONObject item = null;


    /**
     * Opens the ShowMedia activity for the local image file. It shows the SettingsConstants alert
     * when the path is empty or the file is gone, and it does nothing on JSONException or
     * NullPointerException (for example when item is still null).
     */
    private void ClickTOShowMedia(Chats chatItem)
    {
        try
        {
            final String localPath = item.getJSONObject("message").getString("LocalPath");
            if (TextUtils.isEmpty(localPath))
            {
                SettingsConstants.ShowAlertDialog(chatWindow);
            }

            else if ((new File(localPath).exists()))
            {
                Intent showmedia=new Intent(chatWindow,ShowMedia.class);
                // The viewer receives "You" for own messages and an empty name for others.
                if (chatItem.isFrom_me())
                    showmedia.putExtra("name","You");
                else
                    showmedia.putExtra("name","");
                // The time extra is formatted from the same "date" field as the row, so the viewer
                // and the row show the same text.
                showmedia.putExtra("time",chatItem.getTimeString(Long.parseLong(item.getString("date"))));
                showmedia.putExtra("image_path",localPath);
                chatWindow.startActivity(showmedia);
            }

            else
            {
                    SettingsConstants.ShowAlertDialog(chatWindow);
            }
        }

        catch (JSONException | NullPointerException e)
        {

        }
    }
}
