/*
 * Builds one chat-list row for a file message. It inflates a sender or receiver layout, then
 * parses the message's JSON text for the file name, local path and date. It then sets the progress
 * wheel, stop button and retry button from the upload or download counter, the status string and
 * whether the local file exists. Taps go back to the host activity, which, when it is a
 * GroupChatWindow, starts or cancels transfers by message id and row position. A parse or
 * view-setup exception is logged and the partly filled row is still returned; the row's own tap
 * opens the file only when its local path exists.
 */
package normalmode.code.groupchat_content;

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

import net.calbenor.GroupChatWindow;
import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;

import util.CommonMethods;
import util.Logs;
import util.SettingsConstants;

/**
 * Each call to the row-building method overwrites these fields, and the click listeners it
 * installs read them later (json, msg_id, pos, stop, wheel, download).
 */
public class ChatFileWrapper {
    private Activity chatWindow;
    Chats chatItem;
    View mRowView;
    ProgressWheel wheel;
    ImageView download, stop,status;
    TextView name,Extension,time;
    int pos;
    RelativeLayout layout;
    private String msg_id;
    private JSONObject json;
    /**
     * This has a return type, so Java treats it as an ordinary method rather than a constructor:
     * callers create the object and then call this to get the row view.
     */
    public View ChatFileWrapper(final Chats chatItem, Activity chatWindow, int pos)
    {
        String downloadSetting;
        this.chatWindow=chatWindow;
        this.chatItem=chatItem;
        this.pos=pos;
        NotificationsPreferences NP=new NotificationsPreferences(chatWindow);
        // Read once when the row is built and captured by the listeners, so a later tap uses this
        // value even if connectivity has changed since.
        final int connectionType= GroupChatWindow.CheckConnectionValue(chatWindow);
        // The connection value picks which NotificationsPreferences getter supplies the
        // comma-separated setting; any value other than 3, 2 or 1 falls to the fixed default
        // below.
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

        Logs.d("ChatFileData",":WD:"+downloadSetting+":CT:"+connectionType);
        downloadSetting.split(",");
        // Kept in a field because every transfer request and cancel below identifies the message
        // by this id together with pos.
        msg_id=chatItem.getMessageid();
        if (chatItem.isFrom_me()) {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_file_transfer_item, null);
            CommonMethods.SenderChatTextBG(mRowView,chatWindow);

        } else {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_file_tranfer_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView,chatWindow);
        }

        wheel = (ProgressWheel) mRowView.findViewById(R.id.progress);
        Logs.e("op",chatItem.msg_status+","+chatItem.chat_type);
        stop= (ImageView) mRowView.findViewById(R.id.stopprogress);
        layout= (RelativeLayout) mRowView.findViewById(R.id.layout);
        download= (ImageView) mRowView.findViewById(R.id.retry);
        Extension= (TextView) mRowView.findViewById(R.id.extension);
        name= (TextView) mRowView.findViewById(R.id.name);
        time= (TextView) mRowView.findViewById(R.id.time);
        // Sizes are applied in raw pixels, so GroupChatWindow.ChatTextSize and ChatTimeSize must
        // return pixel values.
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX,GroupChatWindow.ChatTextSize(chatWindow));
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX,GroupChatWindow.ChatTimeSize(chatWindow));
        status= (ImageView) mRowView.findViewById(R.id.status);
        try
        {
            // Expected shape: a top-level "date" and "from" plus a nested "message" object holding
            // "FileName" and "LocalPath"; a missing key throws JSONException into the outer catch.
            json=new JSONObject(chatItem.getMessage());

            Logs.e("json",json.toString());
            final JSONObject jsonObject = json.getJSONObject("message");
            String FileName=jsonObject.getString("FileName");
            String LocalPath=jsonObject.getString("LocalPath");
            name.setText(FileName);


            // The extension is everything after the last dot: "/files/report.pdf" gives "pdf".
            // With no dot, lastIndexOf returns -1, so the substring starts at 0 and the whole path
            // is shown.
            String extension = LocalPath.substring(LocalPath.lastIndexOf(".")+1);

            Extension.setText(extension);
            // The date is stored as a numeric string; a non-numeric value makes parseLong throw
            // NumberFormatException, which the outer catch also absorbs.
            time.setText(chatItem.getTimeString(Long.parseLong(json.getString("date"))));
            if (chatItem.isFrom_me())
            {
                wheel.setBarColor(Color.GREEN);
                stop.setVisibility(View.GONE);
                download.setVisibility(View.GONE);
                // The flag is true only when LocalPath is non-empty and a file exists there; a
                // missing key leaves it false.
                boolean local=false;
                try
                {
                    String localPath = json.getJSONObject("message").getString("LocalPath");
                    if (TextUtils.isEmpty(localPath))
                        local=false;
                    else if ((new File(localPath).exists()))
                        local=true;
                    else
                        local=false;
                }
                catch (JSONException e){}


                // When the sent file is not on the device, the retry button is shown and a tap
                // asks the host to upload it again.
                if (local) {
                    download.setVisibility(View.GONE);
                }
                else
                {
                    stop.setVisibility(View.GONE);
                    download.setVisibility(View.VISIBLE);
                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // If the row was built with connection value 0, the tap does nothing.
                            if (connectionType==0)
                            {
                            }
                            else
                            {
                                if (chatWindow instanceof GroupChatWindow)
                                ((GroupChatWindow)chatWindow).SendUploadIntentService(msg_id,pos);
                            }
                        }
                    });
                }

                // This runs after the local-file check and overrides it: a non-negative upload
                // counter means a transfer is in progress, so the wheel spins and only the stop
                // button shows.
                if (chatItem.getUpload()>=0)
                {
                    wheel.spin();
                    download.setVisibility(View.GONE);
                    stop.setVisibility(View.VISIBLE);
                    stop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The views switch back to the retry state before the host is asked to
                            // cancel the upload for this id and position.
                            stop.setVisibility(View.GONE);
                            wheel.stopSpinning();
                            download.setVisibility(View.VISIBLE);

                            ((GroupChatWindow) chatWindow).stopUploadVolley(msg_id,pos);
                        }
                    });


                } else if (chatItem.msg_status.equals("5")) {
                    // With no upload running, status "5" shows the retry button, which requests
                    // the upload again when the tap happens with a non-zero connection value.
                    stop.setVisibility(View.GONE);
                    download.setVisibility(View.VISIBLE);
                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (connectionType==0)
                            {
                            }
                            else
                            {
                                if (chatWindow instanceof GroupChatWindow)
                                ((GroupChatWindow)chatWindow).SendUploadIntentService(msg_id,pos);
                            }
                        }
                    });
                }

                // Maps the status string to a tick or queue icon. Codes not listed here, such as
                // "2", leave the layout's default image.
                switch (chatItem.msg_status) {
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
            }
            else
            {
                // Incoming rows show the sender's name, looked up from the "from" field through
                // contactExists; a missing "from" leaves the name empty.
                TextView username = (TextView) mRowView.findViewById(R.id.username);
                username.setVisibility(View.VISIBLE);
                try
                {
                    final String from=json.getString("from");
                    username.setText(CommonMethods.contactExists(from,chatWindow));
                }
                catch (JSONException e){}
                wheel.setBarColor(Color.BLUE);
                // A non-negative download counter means a download is running: the wheel spins and
                // the stop button cancels it through the host.
                if (chatItem.getDownload()>=0)
                {
                    wheel.spin();
                    download.setVisibility(View.GONE);
                    stop.setVisibility(View.VISIBLE);
                    stop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            stop.setVisibility(View.GONE);
                            wheel.stopSpinning();
                            download.setVisibility(View.VISIBLE);

                            ((GroupChatWindow) chatWindow).stopDownLoadVolley(msg_id,pos);
                        }
                    });
                }
                else if (chatItem.getMsg_status().equalsIgnoreCase("5")) {
                    // Status "5" with no running download shows the retry button, which asks the
                    // host to download the file.
                    download.setVisibility(View.VISIBLE);
                    stop.setVisibility(View.GONE);
                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (connectionType==0) {

                            }

                            else {
                                if (chatWindow instanceof GroupChatWindow)
                                ((GroupChatWindow)chatWindow).SendDownLoadIntentService(msg_id,pos);
                            }
                        }
                    });
                }
                else
                {
                    // Otherwise the retry button appears only when the received file is not at its
                    // LocalPath.
                    boolean local=false;
                    try
                    {
                        String localPath = json.getJSONObject("message").getString("LocalPath");
                        if (TextUtils.isEmpty(localPath))
                            local = false;
                        else if ((new File(localPath).exists()))
                            local = true;
                        else
                            local = false;
                    }
                    catch (JSONException e){}
                    if (local)
                    {
                        download.setVisibility(View.GONE);
                    }
                    else
                    {
                        download.setVisibility(View.VISIBLE);
                        stop.setVisibility(View.GONE);
                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (connectionType==0) {

                                }

                                else {
                                    if (chatWindow instanceof GroupChatWindow)
                                    ((GroupChatWindow)chatWindow).SendDownLoadIntentService(msg_id,pos);
                                }
                            }
                        });
                    }

                }
            }
        }
        catch (Exception e)
        {
            // Views configured before the failure keep their state, and the row is still returned.
            Logs.e("e","e",e);

        }
        Logs.e("chats",chatItem.getMsg_status()+","+chatItem.getChat_type());

        // Tapping the row opens the file at LocalPath when it exists; an empty path or a missing
        // file shows the alert dialog from SettingsConstants instead.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // json stays null when the message text could not be parsed, so the tap is
                // ignored.
                if (json == null)
                {
                    return;
                }
                try
                {
                    final String localPath = json.getJSONObject("message").getString("LocalPath");
                    if (TextUtils.isEmpty(localPath))
                    {
                        SettingsConstants.ShowAlertDialog(chatWindow);
                    }

                    else if ((new File(localPath).exists()))
                    {
                        CommonMethods.OpenFileWappter(chatWindow,localPath);
                    }

                    else
                    {
                        SettingsConstants.ShowAlertDialog(chatWindow);
                    }
                }

                catch (JSONException e)
                {

                }
            }
        });

        // The same view is returned whether or not parsing succeeded, so the list always gets a
        // row.
        return mRowView;

    }
}
