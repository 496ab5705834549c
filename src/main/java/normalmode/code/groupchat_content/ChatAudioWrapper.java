/*
 * Builds the list row for one audio chat message in a group chat: the message's JSON picks an
 * upload, download, retry or playback state, and the row is wired to match. The host network type
 * picks one of three auto-download preference strings, which are only read and logged. When the
 * audio file exists on disk, a MediaPlayer is bound to it, and each play press calls
 * updateProgressBar. That posts mUpdateTimeTask, which moves the seek bar until the host activity
 * is destroyed. Click listeners read instance fields when clicked, so one instance must serve
 * exactly one row.
 */
package normalmode.code.groupchat_content;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import model.Chats;

import net.calbenor.GroupChatWindow;
import net.calbenor.R;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;

import util.CommonMethods;
import util.Logs;

/**
 * Holds one row's views, player, handler and message identity. The constructor flag chooses the
 * push-to-talk layouts over the plain audio layouts.
 */
public class ChatAudioWrapper {
    /**
     * Created when the instance is built, so the progress task runs on that thread's looper,
     * normally the UI thread.
     */
    private Handler mHandler = new Handler();
    View mRowView;
    byte data[] = new byte[1024];
    int FileSize;
    TextView time;
    ImageView action;
    AppCompatSeekBar seekbar;
    TextView username;
    InputStream inputstream;
    OutputStream outputstream;
    URL url;
    URLConnection urlconnection;
    long total = 0;
    JSONObject item;
    Chats chatItem;
    private ProgressWheel wheel;
    private ImageView status;
    private MediaPlayer mp;
    private Activity chatWindow;
    boolean PTT = false;
    String msg_id;
    int position;
    public ChatAudioWrapper(boolean push_to_talk) {
        this.PTT = push_to_talk;
    }

    /**
     * Builds and returns the row, and fills the fields that the listeners and mUpdateTimeTask read
     * later. It must run before any play click, because the task uses mp, seekbar and chatWindow.
     */
    public View ChatAudioWrapper(final Chats chatItem, final Activity chatWindow,final int position) {
        this.chatWindow = chatWindow;
        this.chatItem = chatItem;
        this.position  = position;
        this.msg_id = chatItem.getMessageid();
        NotificationsPreferences notificationsPreferences = new NotificationsPreferences(chatWindow);
        // A value of 3 selects the Wi-Fi preference, 2 the roaming one and 1 the mobile-data one.
        // A value of 0, or any other value, keeps the default string.
        int CurrentNetwork = GroupChatWindow.CheckConnectionValue(chatWindow);
        String WhenData = "0,0,0,0";
        if (CurrentNetwork != 0) {
            if (CurrentNetwork == 3) {
                WhenData = notificationsPreferences.GetWhenConnectedwifi();
            } else if (CurrentNetwork == 2) {
                WhenData = notificationsPreferences.GetWhenRoaming();
            } else if (CurrentNetwork == 1) {
                WhenData = notificationsPreferences.GetWhenUsingmobiledata();
            }
        }
        Logs.d("ChatAudiData",":WD:"+WhenData+":CT:"+CurrentNetwork);
        String[] range_parts = WhenData.split(",");

        // A message that is not JSON leaves item as an empty object.
        try {
            item =  new JSONObject(chatItem.getMessage());
        } catch (JSONException e) {
            item = new JSONObject();

        }
        // Sender branch. It shows a delivery-status icon and handles uploads, while the receiver
        // branch below handles downloads.
        if (chatItem.isFrom_me()) {
                if (PTT){
                    mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_push_audio_file_layout, null);
                }else {
                    mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_audio_file_layout, null);
                }
            CommonMethods.SenderChatTextBG(mRowView, chatWindow);
           // This local wheel, not the field, is captured by the sender-side click listeners. The
           // field stays unset on this path.
           final ProgressWheel wheel = (ProgressWheel) mRowView.findViewById(R.id.progress);
            Logs.e("op", chatItem.msg_status + "," + chatItem.chat_type);
            // ARGB opaque green marks outgoing rows; the receiver branch uses opaque blue.
            wheel.setBarColor(0xFF00FF00);
            status = (ImageView) mRowView.findViewById(R.id.status);

            time = (TextView)mRowView.findViewById(R.id.time);
            time.setTextSize(0, GroupChatWindow.ChatTimeSize(chatWindow));
            seekbar = (AppCompatSeekBar) mRowView.findViewById(R.id.seek_bar);
            action = (ImageView)mRowView.findViewById(R.id.play);
            // Any status string not matched here leaves the status icon the layout already has.
            switch (chatItem.msg_status) {

                case "0":
                    status.setImageResource(R.drawable.message_queue);
                    break;
                case "1":
                    status.setImageResource(R.drawable.message_sent);
                    break;
                case "3":
                    status.setImageResource(R.drawable.message_deliver);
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

            // A non-negative upload value is treated as an upload in progress: the wheel spins and
            // the button becomes a stop button. Its click casts chatWindow without a type check,
            // so the host must be a GroupChatWindow.
            if (chatItem.getUpload() >=0){
                wheel.spin();
                action.setImageResource(R.drawable.stop);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        wheel.stopSpinning();
                        action.setImageResource(R.drawable.upload1);
                        ((GroupChatWindow)chatWindow).stopUploadVolley(msg_id,position);
                    }
                });
            }else if (chatItem.msg_status.equals("5")){
                wheel.stopSpinning();
                action.setImageResource(R.drawable.upload1);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        wheel.spin();
                        action.setImageResource(R.drawable.stop);
                        Message msg = new Message();
                        msg.setPacketID(msg_id);
                        msg.setBody(chatItem.getMessage());
                        try{
                            // Any exception from the host call is logged, so a failed restart does
                            // not crash the click handler.
                            if (chatWindow instanceof GroupChatWindow) {
                                ((GroupChatWindow)chatWindow).SendUploadIntentService(msg_id,position);
                            }

                        }catch (Exception e){
                            Logs.e("e","e",e);
                        }
                    }
                });
            }else {
                wheel.stopSpinning();
                try{
                    // If this parse fails, or the message has no "LocalPath", the catch at the end
                    // only logs. The button then keeps its layout image and gets no listener.
                    item =  new JSONObject(chatItem.getMessage());
                    String file_path = item.getJSONObject("message").getString("LocalPath");
                    // An empty path or a missing file offers a re-upload in place of a player.
                    if (!TextUtils.isEmpty(file_path) && new File(file_path).exists()){
                            mp = new MediaPlayer();
                            CommonMethods.ReleaseOnDetach(mRowView, mp, mHandler, mUpdateTimeTask);
                            // The date is parsed as a long here, before the player is configured.
                            // A non-numeric date therefore skips all player setup through the
                            // outer catch.
                            time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));
                            mp.setDataSource(item.getJSONObject("message").getString("LocalPath"));
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    action.setImageResource(R.drawable.play);
                                }
                            });
                            // Returning false makes MediaPlayer also call the completion listener,
                            // so both paths reset the icon to play.
                            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    action.setImageResource(R.drawable.play);
                                    return false;
                                }
                            });
                            action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The seek bar is rescaled to 0–100 before each start, because
                                    // mUpdateTimeTask writes whole percentages.
                                    if (!mp.isPlaying()) {
                                        action.setImageResource(R.drawable.pause);
                                        seekbar.setProgress(0);
                                        seekbar.setMax(100);
                                        try {
                                            // This prepare runs synchronously on the UI thread. On
                                            // the first press it readies the player. After a pause
                                            // or a completed playback, prepare throws
                                            // IllegalStateException, which the second catch logs,
                                            // so start() then resumes or restarts playback.
                                            mp.prepare();
                                        } catch (IOException e) {
                                            Logs.e("e", "e", e);
                                            action.setImageResource(R.drawable.play);
                                            // A prepare IOException removes the listener, so later
                                            // taps on this row do nothing.
                                            action.setOnClickListener(null);
                                            return;
                                        } catch (Exception e) {
                                            Logs.e("e", "e", e);
                                        }
                                        mp.start();
                                        // Each start posts the polling task again.
                                        updateProgressBar();
                                    } else {
                                        mp.pause();
                                        action.setImageResource(R.drawable.play);
                                    }
                                }
                            });
                    }else {
                            action.setImageResource(R.drawable.upload1);
                            action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    wheel.spin();
                                    action.setImageResource(R.drawable.stop);
                                    Message msg = new Message();
                                    msg.setPacketID(msg_id);
                                    msg.setBody(chatItem.getMessage());
                                    try{
                                        if (chatWindow instanceof GroupChatWindow) {
                                            ((GroupChatWindow)chatWindow).SendUploadIntentService(msg_id,position);
                                        }

                                    }catch (Exception e){
                                        Logs.e("e","e",e);
                                    }
                                }
                            });
                    }
                }catch (Exception e){
                    Logs.e("e","e",e);
                }
            }
        } else {
                // Receiver branch. It shows the sender's name and handles downloads instead of
                // uploads.
                if (PTT){
                    mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_push_audio_file_layout, null);
                }else {
                    mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_audio_file_layout, null);
                }
            CommonMethods.ReceiverChatTextBG(mRowView,chatWindow);
            username = (TextView)mRowView.findViewById(R.id.username);
            username.setVisibility(View.VISIBLE);
            // A message without "from" leaves the username view with the layout's text.
            try{
                username.setText(CommonMethods.contactExists(item.getString("from"),chatWindow));
            }catch (JSONException e){
            }

            // Here the field wheel is assigned, unlike in the sender branch.
            wheel = (ProgressWheel) mRowView.findViewById(R.id.progress);
            Logs.e("op", chatItem.msg_status + "," + chatItem.chat_type);
            wheel.setBarColor(0xFF0000FF);
            status = (ImageView) mRowView.findViewById(R.id.status);
            time = (TextView)mRowView.findViewById(R.id.time);
            time.setTextSize(0, GroupChatWindow.ChatTimeSize(chatWindow));
            seekbar = (AppCompatSeekBar) mRowView.findViewById(R.id.seek_bar);
            action = (ImageView)mRowView.findViewById(R.id.play);

            // This has its own try, so a bad or missing date does not stop the button setup below.
            try {
                time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));
            }catch (Exception e){
                Logs.e("e","e",e);
            }
            try{

                // A non-negative download value means a download is in progress. The stop click
                // casts chatWindow without a type check.
                if (chatItem.getDownload()>=0){
                    wheel.spin();
                    action.setImageResource(R.drawable.stop);
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((GroupChatWindow)chatWindow).stopDownLoadVolley(msg_id,position);
                        }
                    });
                }else if (chatItem.msg_status.equals("5")){
                    wheel.stopSpinning();
                    action.setImageResource(R.drawable.upload1);
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (chatWindow instanceof GroupChatWindow) {
                                ((GroupChatWindow)chatWindow).SendDownLoadIntentService(msg_id,position);

                            }
                        }
                    });
                }else {
                    // A missing "message" or "LocalPath" throws JSONException. The empty catch at
                    // the end then leaves the button without a listener.
                    String file_path = item.getJSONObject("message").getString("LocalPath");
                    if (!TextUtils.isEmpty(file_path) && new File(file_path).exists()){
                            action.setImageResource(R.drawable.play);

                            try{
                                // If setDataSource throws IOException, the player is released and
                                // the row is returned early, showing the play icon but with no
                                // click listener.
                                mp = new MediaPlayer();
                                CommonMethods.ReleaseOnDetach(mRowView, mp, mHandler, mUpdateTimeTask);
                                mp.setDataSource(item.getJSONObject("message").getString("LocalPath"));
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        action.setImageResource(R.drawable.play);
                                    }
                                });
                                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        action.setImageResource(R.drawable.play);
                                        return false;
                                    }
                                });
                            }catch (IOException e){
                                Logs.e("e", "e", e);
                                mp.release();
                                return mRowView;
                            } catch (JSONException e) {

                            }
                            action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (!mp.isPlaying()) {
                                        action.setImageResource(R.drawable.pause);
                                        seekbar.setProgress(0);
                                        seekbar.setMax(100);
                                        try {
                                            mp.prepare();
                                        } catch (IOException e) {
                                            Logs.e("e", "e", e);
                                            action.setImageResource(R.drawable.play);
                                            action.setOnClickListener(null);
                                            return;
                                        } catch (Exception e) {
                                            Logs.e("e", "e", e);
                                        }
                                        mp.start();
                                        updateProgressBar();
                                    } else {
                                        mp.pause();
                                        action.setImageResource(R.drawable.play);
                                    }
                                }
                            });

                    }else {
                            // The file is absent or the path is empty, so the button offers to
                            // download it again.
                            wheel.stopSpinning();
                            action.setImageResource(R.drawable.upload1);
                            action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (chatWindow instanceof GroupChatWindow) {
                                        ((GroupChatWindow)chatWindow).SendDownLoadIntentService(msg_id,position);

                                    }
                                }
                            });
                    }
                }

            }catch (JSONException e){
            }
        }

        return mRowView;
    }

    /**
     * The first seek-bar update comes 100 ms after play is pressed.
     */
    public void updateProgressBar(){
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Polls the player every 100 ms and reposts itself while the activity is alive, whether the
     * player is playing, paused or finished. Once the activity is destroyed, it stops and releases
     * the player and does not repost. Below API 17 it does nothing and is not reposted, so the bar
     * stays at 0.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            int currentPosition = 0;
            if (Build.VERSION.SDK_INT >= 17) {
                if (chatWindow.isDestroyed()){
                    mp.stop();
                    mp.release();
                }else {

                    long totalDuration = mp.getDuration();
                    long currentDuration = mp.getCurrentPosition();
                    currentPosition = getProgressPercentage(currentDuration, totalDuration);
                    seekbar.setProgress(currentPosition);
                    mHandler.postDelayed(this, 100);
                }
            }

        }
    };

    /**
     * Computes the percentage from whole seconds. For example, 45,300 ms of 120,000 ms gives 45 /
     * 120 = 0.375, and 37.5 truncates to 37. If the total is under one second, totalSeconds is 0
     * and the double division gives NaN, which intValue turns into 0, or Infinity, which becomes
     * Integer.MAX_VALUE.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;

        // Integer division drops the milliseconds, so the bar moves only in one-second steps.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        percentage =(((double)currentSeconds)/totalSeconds)*100;

        return percentage.intValue();
    }

}
