/*
 * Builds one chat-list row for a file message in a group chat. It inflates the sender or receiver
 * layout, reads the file name, local path and date from the message JSON, and sets the progress
 * wheel and the stop and retry buttons from the item's upload or download value and its status.
 * Those buttons call into AliasGroupChatWindow to start or stop the transfer for the message id
 * and list position. Tapping the row opens the local file if it exists and shows an alert
 * otherwise. The listeners read this instance's fields, so each call overwrites what earlier rows
 * built by the same instance will see.
 */
package alias.code.groupchat_content;

import alias.code.activity.AliasGroupChatWindow;

import android.app.Activity;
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

import alias.code.preferences.AliasNotificationsPreferences;

import util.CommonMethods;
import util.Logs;
import util.SettingsConstants;

public  class ChatFileWrapper {


    View mRowView ;
    private JSONObject json;
    TextView name,time,Extension ;
    Chats chatItem ;
    ImageView status,download,stop;
    ProgressWheel wheel ;
    private Activity chatWindow;
    RelativeLayout layout ;
    int pos;
    private String msg_id ;


    /**
     * This is a method, not a constructor, even though it shares the class name; it is called on
     * an existing instance and returns the inflated row. pos is passed unchanged to every upload
     * and download call on the window.
     */
    public View ChatFileWrapper(Chats chatItem, Activity chatWindow,int pos)
    {


        this.chatWindow = chatWindow;
        this.chatItem = chatItem;
        this.pos = pos;


        String connectionSettings;

        AliasNotificationsPreferences preferences = new AliasNotificationsPreferences(chatWindow);

        // Values 3, 2 and 1 each pick a preference string, and any other value gets "0,0,0,0". The
        // value is captured by the click listeners below, and each start-transfer listener does
        // nothing when it is 0.
        int ConnectionType = AliasGroupChatWindow.CheckConnectionValue(chatWindow);

        if(ConnectionType==3){
            connectionSettings=preferences.GetWhenConnectedwifi();
        }
        else if(ConnectionType==2) {
            connectionSettings=preferences.GetWhenRoaming();
        }
        else if (ConnectionType==1){
            connectionSettings=preferences.GetWhenUsingmobiledata();
        }
        else {
            connectionSettings="0,0,0,0";
        }

        Logs.d("ChatFileData",":WD:"+connectionSettings+":CT:"+ConnectionType);
        connectionSettings.split(",");
        msg_id = chatItem.getMessageid() ;
        // The sender or receiver layout is chosen here, and every lookup below expects both
        // layouts to hold the same view ids.
        if(chatItem.isFrom_me()){

            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.alias_sender_file_transfer_item, null);
            CommonMethods.SenderChatTextBGAlias(mRowView,chatWindow);
        }
        else{
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_file_tranfer_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView,chatWindow);
        }


        wheel = (ProgressWheel)mRowView.findViewById(R.id.progress);


        Logs.e("op",chatItem.msg_status+","+chatItem.chat_type);
        stop = (ImageView)mRowView.findViewById(R.id.stopprogress);
        layout = (RelativeLayout)mRowView.findViewById(R.id.llChatItem);
        download = (ImageView)mRowView.findViewById(R.id.retry);

        Extension = (TextView)mRowView.findViewById(R.id.extension);
        name = (TextView)mRowView.findViewById(R.id.name);
        time = (TextView)mRowView.findViewById(R.id.time);


        /* Setting the textSize based on the user preference */
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasGroupChatWindow.ChatTextSize(chatWindow));
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasGroupChatWindow.ChatTimeSize(chatWindow));
        status = (ImageView)mRowView.findViewById(R.id.status);
        // Everything up to the catch below runs in one try. A malformed message, a missing key or
        // a non-numeric date is logged and leaves the row partly filled. If parsing itself fails,
        // json stays null, which the row click listener checks.
        try {
            json = new JSONObject(chatItem.getMessage());
            Logs.e("json", json.toString());

            // The message is expected to hold a "message" object with "FileName" and "LocalPath",
            // plus a top-level "date" string holding a long that getTimeString formats.
            JSONObject temp = json.getJSONObject("message");
            String filename = temp.getString("FileName");
            String path = temp.getString("LocalPath");

            name.setText(filename);
            // The extension is everything after the first dot in the file name (the part after the
            // last "/"). "report.pdf" gives "pdf" and "a.tar.gz" gives "tar.gz". A name with no dot
            // yields the full name, because indexOf returns -1 and -1 + 1 is 0.
            String baseName = path.substring(path.lastIndexOf("/")+1);
            String extension = baseName.substring(baseName.indexOf(".")+1);
            Extension.setText(extension);
            String date = json.getString("date");
            time.setText(chatItem.getTimeString(Long.parseLong(date)));
            if(chatItem.isFrom_me()){

                // A green bar is used for own messages; received rows use blue.
                wheel.setBarColor(0xFF00FF00);
                stop.setVisibility(View.GONE);
                download.setVisibility(View.GONE);


                // For an own message whose file is missing, the button labelled download asks the
                // window to upload again, and only on a non-zero connection type.
                try {

                    JSONObject jsonobj = json.getJSONObject("message");
                    String local = jsonobj.getString("LocalPath");

                    if(!TextUtils.isEmpty(local) && new File(local).exists())

                        download.setVisibility(View.GONE);

                    else {

                        stop.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);

                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ConnectionType != 0) {

                                    if (chatWindow instanceof AliasGroupChatWindow) {

                                        ((AliasGroupChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                                    }
                                }
                            }
                        });
                    }

                }
                catch (JSONException e){
                }
                // This runs after the file check, so a non-negative upload value overrides it: the
                // wheel spins and stop replaces retry. The stop click resets the views at once and
                // then casts the activity without a type check, so this row needs an
                // AliasGroupChatWindow.
                if(chatItem.getUpload()>=0){
                    wheel.spin();
                    download.setVisibility(View.GONE);
                    stop.setVisibility(View.VISIBLE);
                    stop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            stop.setVisibility(View.GONE);
                            wheel.stopSpinning();
                            download.setVisibility(View.VISIBLE);

                            ((AliasGroupChatWindow)chatWindow).stopUploadVolley(msg_id,pos);
                        }
                    });
                }
                else if (chatItem.msg_status.equals("5")) {

                    // Status "5" without an upload value shows the retry button whether or not the
                    // local file exists.
                    stop.setVisibility(View.GONE);
                    download.setVisibility(View.VISIBLE);

                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ConnectionType != 0) {

                                if (chatWindow instanceof AliasGroupChatWindow) {

                                    ((AliasGroupChatWindow) chatWindow).SendUploadIntentService(msg_id, pos);
                                }
                            }
                        }
                    });
                }

                // Each listed status string selects a status icon. Any other value, such as "2",
                // leaves the layout's default icon, and a null status throws into the outer catch.
                switch(chatItem.msg_status) {
                    case "0":
                        status.setImageResource(R.drawable.message_queue);
                        break;

                    case "1":
                        status.setImageResource(R.drawable.checkmark);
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

                // Received rows show the sender, looked up by the "from" value. A missing key is
                // ignored, and the view keeps its layout text.
                TextView tvUsername = (TextView) mRowView.findViewById(R.id.username);

                tvUsername.setVisibility(View.VISIBLE);

                //contacts numbers' has been replaced by names

                try {

                    tvUsername.setText(CommonMethods.contactExistsAlias(json.getString("from"), chatWindow));
                }

                catch (JSONException e){

                }

                wheel.setBarColor(0xFF0000FF);

                // A non-negative download value shows the spinning wheel and a stop button that
                // cancels through stopDownLoadVolley.
                if(chatItem.getDownload()>=0){
                    wheel.spin();
                    download.setVisibility(View.GONE);
                    stop.setVisibility(View.VISIBLE);
                    stop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            stop.setVisibility(View.GONE);
                            wheel.stopSpinning();
                            download.setVisibility(View.VISIBLE);

                            ((AliasGroupChatWindow)chatWindow).stopDownLoadVolley(msg_id,pos);
                        }
                    });
                }
                else if (chatItem.getMsg_status().equalsIgnoreCase("5")) {

                    // Status "5" always offers a download retry, checked before the local file, so
                    // an existing file does not hide it.
                    download.setVisibility(View.VISIBLE);
                    stop.setVisibility(View.GONE);
                    download.setOnClickListener(new View.OnClickListener() {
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

                    // In every other case the file on disk decides: an existing LocalPath hides
                    // the button, and otherwise a download button starts the download service.
                    try {

                        JSONObject jsonobj = json.getJSONObject("message");
                        String local = jsonobj.getString("LocalPath");

                        if(!TextUtils.isEmpty(local) && new File(local).exists())

                            download.setVisibility(View.GONE);

                        else {

                            download.setVisibility(View.VISIBLE);
                            stop.setVisibility(View.GONE);

                            download.setOnClickListener(new View.OnClickListener() {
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
                    catch (JSONException e){
                    }
                }


            }



        }catch(Exception e)
        {
            Logs.e("e","e",e);
        }

        Logs.e("chats", chatItem.getMsg_status() + "," + chatItem.getChat_type());





        // This is set outside the try so the row stays tappable even if parsing failed. The json
        // null check then stops the tap.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (json == null) {
                    return;
                }

                try {

                    JSONObject jsonobj = json.getJSONObject("message");
                    String local = jsonobj.getString("LocalPath");

                    // The path is read again at click time, so a file that appeared after the row
                    // was built is still opened.
                    if(!TextUtils.isEmpty(local) && new File(local).exists())

                        CommonMethods.OpenFileWappter(chatWindow, local);

                    else {

                        SettingsConstants.ShowAlertDialog(chatWindow);
                    }

                }
                catch (JSONException e){

                }

            }
        });


        return mRowView;
    }
}
