/*
 * Builds the list-row view for one file message in the broadcast chat window, using the sender or
 * receiver layout depending on who sent the message. The message text is parsed as JSON. Its
 * "message" object supplies FileName and LocalPath, and the top level supplies "date" and, for
 * received files, "from". Upload or download progress and msg_status decide whether the progress
 * wheel spins and whether the stop or retry button shows. Those buttons call back into
 * AliasBroadcastChatWindow with the message id and row position. Tapping the row opens the local
 * file when it exists on disk and otherwise shows an alert.
 */
package alias.code.aliasbroadCastFeature.aliasBroadCastContent;

import alias.code.aliasbroadCastFeature.AliasBroadcastChatWindow;
import alias.code.preferences.AliasNotificationsPreferences;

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

import model.Chats;

import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;
import util.SettingsConstants;

/*
* This class is used for showing the file sent and received by the user.
 *Shows the loader when file is getting uploaded and downloaded, to stop uploading and start uploading,retry file
 *Open the file on tapping the row
* */

public class ChatFileWrapper {

    View mRowView;
    RelativeLayout layout;
    ProgressWheel wheel;
    ImageView status;
    ImageView stop,download;
    TextView name;
    TextView Extension;
    TextView time;
    /**
     * pos and msg_id live on the instance because the click listeners read them when tapped, long
     * after the build returns. Building another row with the same instance would change the values
     * every earlier listener sends.
     */
    int pos;
    Chats chatItem;
    private String msg_id;
    private JSONObject json;
    private Activity chatWindow;


    /**
     * This is an ordinary method with a return type, so callers create an instance and then call
     * it. p is the row position handed back to the window's upload, download and stop calls.
     */
    public  View ChatFileWrapper(Chats item,Activity context,int p)
    {

        this.chatWindow = context;
        this.chatItem = item;
        this.pos=p;

        AliasNotificationsPreferences notificationsPreferences=new AliasNotificationsPreferences(context);

        // The connection value picks which download preference string is read: 3 reads the Wi-Fi
        // setting, 2 the roaming one and 1 the mobile-data one. Any other value uses the fixed
        // default below.
        int ConnectionType = AliasBroadcastChatWindow.CheckConnectionValue(context);

        String WhenDownload="";

        if(ConnectionType==3)

            WhenDownload=notificationsPreferences.GetWhenConnectedwifi();

        else if(ConnectionType==2)

            WhenDownload=notificationsPreferences.GetWhenRoaming();

        else if(ConnectionType==1)

            WhenDownload = notificationsPreferences.GetWhenUsingmobiledata();

        else
            WhenDownload="0,0,0,0";

        Logs.d("ChatFileData", ":WD:" + WhenDownload + ":CT:" + ConnectionType);

        WhenDownload.split(",");

        msg_id = item.getMessageid();

        // Messages sent by this user get the sender layout and sender background helper; all
        // others get the receiver layout.
        if (item.isFrom_me()) {
            mRowView = context.getLayoutInflater().inflate(
                    R.layout.alias_sender_file_transfer_item, null);
            CommonMethods.SenderChatTextBGAlias(mRowView,context);
        }
        else {
            mRowView = context.getLayoutInflater().inflate(
                    R.layout.receiver_file_tranfer_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView,context);
        }
        // Both layouts must define these ids. A missing one leaves its field null, and the
        // text-size calls below sit outside the try block, so they would throw out of the method.
        wheel = (ProgressWheel) mRowView
                .findViewById(R.id.progress);

        Logs.e("op", item.msg_status+","+item.chat_type);
        stop = (ImageView) mRowView.findViewById(R.id.stopprogress);
        layout= (RelativeLayout) mRowView.findViewById(R.id.llChatItem);
        download=(ImageView) mRowView.findViewById(R.id.retry);
        Extension= (TextView) mRowView.findViewById(R.id.extension);
        name = (TextView) mRowView.findViewById(R.id.name);
        time = (TextView) mRowView.findViewById(R.id.time);

        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasBroadcastChatWindow.ChatTextSize(context));
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasBroadcastChatWindow.ChatTimeSize(context));

        status = (ImageView) mRowView.findViewById(R.id.status);

        // Any parse or number failure in this block skips the rest of the setup and is logged at
        // the end. The row is still returned with its tap listener attached.
        try {
            json = new JSONObject(item.getMessage());

            Logs.e("json", json.toString());

            JSONObject filesObject=json.getJSONObject("message");
            String filename=filesObject.getString("FileName");
            String path=filesObject.getString("LocalPath");
            name.setText(filename);
            // The extension is taken from LocalPath after its last dot. For example,
            // "/files/q3.report.pdf" gives "pdf". A path with no dot gives index -1 + 1 = 0, so
            // the whole path is shown.
            String extension=path.substring(path.lastIndexOf(".") + 1);
            Extension.setText(extension);
            // "date" must be a numeric string of epoch-style milliseconds for getTimeString. A
            // non-numeric value throws NumberFormatException and falls to the outer catch.
            time.setText(item.getTimeString(Long.parseLong(json.getString("date"))));

            ///for sender
            if (item.isFrom_me()) {
                // Sent files start with both buttons hidden and a green wheel. The checks below
                // reveal only the button the current state needs.
                wheel.setBarColor(Color.GREEN);
                stop.setVisibility(View.GONE);
                download.setVisibility(View.GONE);

                //check if file is present in path
                try {


                    JSONObject filesObject1=json.getJSONObject("message");
                    String localpath=filesObject1.getString("LocalPath");
                    // A sent file still on disk needs no retry. When the path is empty or the file
                    // is gone, the retry button re-queues the upload for this message.
                    if(!TextUtils.isEmpty(localpath) && new File(localpath).exists())
                    {
                        download.setVisibility(View.GONE);
                    }
                    else
                    {
                        stop.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);

                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ConnectionType is captured when the row is built, so a tap
                                // checks the connection as it was then, not as it is now. A value
                                // of 0 makes the tap do nothing.
                                if(ConnectionType!=0)
                                {
                                    if(context instanceof AliasBroadcastChatWindow)
                                        ((AliasBroadcastChatWindow)context).SendUploadIntentService(msg_id,pos);
                                }
                            }

                        });

                    }

                }catch (JSONException e)
                {

                }

                //send retry and stop button based on upload percentage and msg_status
                if(item.getUpload()>=0)
                {
                    // An upload value of zero or more means an upload is running. This check runs
                    // after the file check, so an active upload overrides any retry button shown
                    // above.
                    wheel.spin();
                    download.setVisibility(View.GONE);
                    stop.setVisibility(View.VISIBLE);

                    stop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stopping switches the row to its retry look immediately, then asks
                            // the window to cancel the upload for this message and position.
                            stop.setVisibility(View.GONE);
                            wheel.stopSpinning();
                            download.setVisibility(View.VISIBLE);

                            ((AliasBroadcastChatWindow)context).stopUploadVolley(msg_id,pos);
                        }
                    });

                }
                else
                {
                    // With no upload running, status "5" shows the retry button, which re-queues
                    // the upload on tap.
                    if(item.msg_status.equals("5"))
                    {
                        stop.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);

                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(ConnectionType!=0)
                                {
                                    if(context instanceof AliasBroadcastChatWindow)
                                        ((AliasBroadcastChatWindow)context).SendUploadIntentService(msg_id,pos);
                                }
                            }

                        });
                    }
                }



                // Maps the status string to an icon. Any value not listed, such as "2", keeps
                // whatever icon the layout provides.
                switch (item.msg_status) {
                    case "0":
                        status.setImageResource(R.drawable.message_queue);
                        break;
                    case "1":
                        status.setImageResource(R.drawable.checkmark);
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
                ///for receiver

                TextView username = (TextView) mRowView.findViewById(R.id.username);
                // Received rows show the sender label, filled by contactExists from the "from"
                // field. If "from" is missing, the label stays visible but empty.
                username.setVisibility(View.VISIBLE);

                try {

                    username.setText(CommonMethods.contactExists(json.getString("from"),chatWindow));

                }
                catch (JSONException e)
                {
                }
                // Received files use a blue wheel, sent files a green one.
                wheel.setBarColor(Color.BLUE);

                //check for download percentage and status
                if(item.getDownload()>=0)
                {
                    // A download value of zero or more means a download is running: the wheel
                    // spins and only the stop button shows.
                    wheel.spin();
                    download.setVisibility(View.GONE);
                    stop.setVisibility(View.VISIBLE);

                    stop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This mirrors the sender's stop handler but cancels the download
                            // through the window held in chatWindow.
                            stop.setVisibility(View.GONE);
                            wheel.stopSpinning();
                            download.setVisibility(View.VISIBLE);

                            ((AliasBroadcastChatWindow)chatWindow).stopDownLoadVolley(msg_id,pos);
                        }
                    });

                }
                else if(item.getMsg_status().equalsIgnoreCase("5"))
                {
                    // Status "5" with no download running offers a retry that requests the
                    // download again, subject to the captured ConnectionType.
                    download.setVisibility(View.VISIBLE);
                    stop.setVisibility(View.GONE);

                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(ConnectionType!=0)
                            {
                                if(context instanceof AliasBroadcastChatWindow)
                                    ((AliasBroadcastChatWindow)context).SendDownLoadIntentService(msg_id,pos);
                            }
                        }

                    });

                }
                else {

                    //if file is available in path, hide the download button else show it
                    try {

                        // Otherwise the file's presence decides: a file already on disk hides the
                        // download button, and a missing one offers a download.
                        JSONObject filesObject1=json.getJSONObject("message");
                        String localpath=filesObject1.getString("LocalPath");
                        if(!TextUtils.isEmpty(localpath) && new File(localpath).exists())
                        {
                            download.setVisibility(View.GONE);
                        }
                        else
                        {
                            download.setVisibility(View.VISIBLE);
                            stop.setVisibility(View.GONE);

                            download.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(ConnectionType!=0)
                                    {
                                        if(context instanceof AliasBroadcastChatWindow)
                                            ((AliasBroadcastChatWindow)context).SendDownLoadIntentService(msg_id,pos);
                                    }

                                }

                            });

                        }
                    }catch (JSONException e)
                    {

                    }

                }




            }
        } catch (Exception e) {
            // The log is the only trace of a failed parse; the row keeps whatever widgets were
            // configured before the failure.
            Logs.e("e", "e", e);
        }

        Logs.e("chats", item.getMsg_status()+","+item.getChat_type());

        // The tap handler re-parses the chat item's message when tapped instead of reusing the
        // json field. It therefore sees whatever LocalPath the item holds at that moment.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    String localpath="";
                    JSONObject filesObject=new JSONObject(item.getMessage()).getJSONObject("message");
                    localpath=filesObject.getString("LocalPath");

                    if (!TextUtils.isEmpty(localpath) && new File(localpath).exists()) {

                        CommonMethods.OpenFileWappter(chatWindow,localpath);
                    }
                    else
                    {
                        // An empty path or a missing file shows the settings alert instead of
                        // opening anything.
                        SettingsConstants.ShowAlertDialog(chatWindow);
                    }
                }
                catch (JSONException e)
                {

                }
            }
        });

        // The row is always returned, even when setup stopped part way.
        return mRowView;




    }

}
