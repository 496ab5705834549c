/*
 * Builds the chat-row view for one audio message and wires its single action button, either to
 * stop or retry a file transfer or to play the file. Call the constructor with the push-to-talk
 * flag first, then ChatAudioWrapper(chats, activity, position). The message JSON supplies a "date"
 * and a "message" object whose "LocalPath" names the audio file. The chat item's upload or
 * download counter and msg_status pick the button's mode. Playback uses one MediaPlayer per row,
 * and a runnable on the handler moves the seek bar every 100 ms. Transfer requests reach the host
 * only when the activity is an AliasChatWindow.
 */
package alias.code.content;

import alias.code.activity.AliasChatWindow;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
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

import net.calbenor.R;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import alias.code.preferences.AliasNotificationsPreferences;

import util.CommonMethods;
import util.Logs;

/**
 * One instance builds one row. The build method stores views, the player and ids in fields that
 * the click listeners and the progress task read later, so building a second row with the same
 * instance would redirect the first row's buttons and seek bar.
 */
public class ChatAudioWrapper {

    ImageView action;
    /**
     * Created on the constructing thread, so it posts to that thread's Looper, and the progress
     * task reposts itself here.
     */
    private Handler mHandler = new Handler();
    TextView time,username;
    private ImageView status;
    View mRowView;
    private ProgressWheel wheel;
    AppCompatSeekBar seekbar;
    /**
     * Created only when the local file exists, so it stays null on rows that show a transfer
     * button.
     */
    private MediaPlayer mp;
    String msg_id;
    JSONObject item;
    Chats chatItem;
    private Activity chatWindow;
    int position;
    URL url;
    URLConnection urlconnection;
    InputStream inputstream;
    OutputStream outputstream;
    byte dataArray[] = new byte[1024];
    long totalSize = 0;
    int FileSize;
    /**
     * Selects the push-to-talk layouts instead of the regular audio layouts, for both sender and
     * receiver rows.
     */
    boolean PTT = false;

    public ChatAudioWrapper(boolean pushToTalk){
        PTT = pushToTalk;
    }

    /**
     * Stores the message id and the pido_audio position, which the transfer callbacks hand back to
     * AliasChatWindow, then inflates the sender or receiver layout, wires it and returns it.
     */
    public View ChatAudioWrapper(final Chats chats, final Activity chatWindow, int pido_audio) {
        this.chatWindow = chatWindow;
        this.chatItem=chats;
        this.position=pido_audio;
        this.msg_id=chats.getMessageid();
        final AliasNotificationsPreferences preferences = new AliasNotificationsPreferences(chatWindow);
        final String preference_val;
        int val = AliasChatWindow.CheckConnectionValue(chatWindow);

        if (val == 3) {
            preference_val = preferences.GetWhenConnectedwifi();
        } else if (val == 2) {
            preference_val = preferences.GetWhenRoaming();
        } else if (val == 1) {
            preference_val = preferences.GetWhenUsingmobiledata();
        } else {
            preference_val = "0,0,0,0";
        }

        Logs.d("ChatAudiData", ":WD:" + preference_val + ":CT:" + val);
        String[] pref_val = preference_val.split(",");

        try {
            // item is parsed once here and reused by the receiver branch. If parsing fails, item
            // is set to an empty object, and the later reads throw inside their own try blocks.
            item = new JSONObject(chats.getMessage());
        } catch (JSONException e) {
            item = new JSONObject();
        }

        // For sender rows, msg_status first picks the tick icon. The upload counter and status
        // then choose one of three button modes: stop a running upload, retry it, or play the
        // local file.
        if (chats.isFrom_me()) {
            if (PTT == true){
                mRowView = chatWindow.getLayoutInflater().inflate(R.layout.alias_sender_push_audio_file_layout, null);
            }else {
                mRowView = chatWindow.getLayoutInflater().inflate(R.layout.alias_sender_audio_file_layout, null);
            }
            CommonMethods.SenderChatTextBGAlias(mRowView, chatWindow);

            // This wheel is local to the sender branch and is captured by the listeners below; the
            // wheel field is assigned only in the receiver branch.
            final ProgressWheel wheel = (ProgressWheel) mRowView
                    .findViewById(R.id.progress);
            Logs.e("op", chats.msg_status + "," + chats.chat_type);


            wheel.setBarColor(Color.GREEN);

            status = (ImageView) mRowView.findViewById(R.id.status);
            time = (TextView) mRowView.findViewById(R.id.time);
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasChatWindow.ChatTimeSize(chatWindow));
            seekbar = (AppCompatSeekBar) mRowView.findViewById(R.id.seek_bar);
            action = (ImageView) mRowView.findViewById(R.id.play);
            // Statuses "0", "2", "5" and "6" show the queue icon, "1" the checkmark, "3" and "10"
            // the sent icon, and "4" the seen icon. Any other value keeps the layout's default
            // image.
            switch (chats.msg_status) {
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

            // An upload counter of zero or more means an upload is running. The button then stops
            // it, and only an AliasChatWindow host receives the stop request.
            if (chats.getUpload() >= 0) {
                wheel.spin();
                action.setImageResource(R.drawable.stop);
                action.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wheel.stopSpinning();
                        action.setImageResource(R.drawable.upload1);
                        if (chatWindow instanceof AliasChatWindow) ((AliasChatWindow) chatWindow).stopUploadVolley(msg_id,position);
                    }
                });
            } else if(chats.msg_status.equals("5")) {
                // Status "5" with no running upload offers a retry: the click restarts the spinner
                // and hands the message id and position to the upload service.
                wheel.stopSpinning();

                action.setImageResource(R.drawable.upload1);
                action.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wheel.spin();
                        action.setImageResource(R.drawable.stop);
                        Message msg = new Message();

                        msg.setPacketID(msg_id);
                        msg.setBody(chats.getMessage());
                        try{
                            if (chatWindow instanceof AliasChatWindow){
                                ((AliasChatWindow)chatWindow).SendUploadIntentService(msg_id,position);
                            }
                        }catch (Exception e){
                            Logs.e("e", "e", e);
                        }
                    }
                });
            } else {
                // In every other case the local file decides the mode. An existing LocalPath file
                // makes the button play it; otherwise the button asks for the upload again.
                wheel.stopSpinning();

                try {

                    // Parsed again here, so a parse failure now throws into the catch below
                    // instead of falling back to the empty object. The time text is filled only
                    // when the file exists.
                    item = new JSONObject(chats.getMessage());
                    String filePath = item.getJSONObject("message").getString("LocalPath");
                    if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                        mp = new MediaPlayer();
                        CommonMethods.ReleaseOnDetach(mRowView, mp, mHandler, mUpdateTimeTask);
                        time.setText(chats.getTimeString(Long.parseLong(item.getString("date"))));
                        mp.setDataSource(item.getJSONObject("message").getString("LocalPath"));
                        mp.setOnCompletionListener(new OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                action.setImageResource(R.drawable.play_alias);
                            }
                        });

                        // Returning false lets MediaPlayer also call the completion listener, so
                        // the play icon is restored after an error as well.
                        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                action.setImageResource(R.drawable.play_alias);
                                return false;
                            }
                        });

                        action.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // A press while the player is idle or paused resets the seek bar
                                // to 0 of 100 and starts playback. A press while it is playing
                                // pauses and restores the play icon.
                                if (!mp.isPlaying()) {
                                    action.setImageResource(R.drawable.pause_alias);
                                    seekbar.setProgress(0);
                                    seekbar.setMax(100);
                                    try {
                                        // On the first press the player only has its data source,
                                        // so prepare() succeeds. On later presses it is already
                                        // prepared, so prepare() throws IllegalStateException; the
                                        // general catch logs it and start() goes on.
                                        mp.prepare();
                                    } catch (IOException e) {
                                        // An unreadable file leaves the play icon and removes the
                                        // click handler, so further presses do nothing.
                                        Logs.e("e", "e", e);
                                        action.setImageResource(R.drawable.play_alias);
                                        action.setOnClickListener(null);
                                        return;
                                    } catch (Exception e) {
                                        Logs.e("e", "e", e);
                                    }
                                    mp.start();
                                    updateProgressBar();
                                } else {
                                    mp.pause();
                                    action.setImageResource(R.drawable.play_alias);
                                }
                            }
                        });

                    } else {
                        // With no local copy, the button re-sends the message through the same
                        // upload service as the status "5" retry.
                        action.setImageResource(R.drawable.upload1);
                        action.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wheel.spin();
                                action.setImageResource(R.drawable.stop);
                                Message msg = new Message();

                                msg.setPacketID(msg_id);
                                msg.setBody(chats.getMessage());
                                try{
                                    if (chatWindow instanceof AliasChatWindow){
                                        ((AliasChatWindow)chatWindow).SendUploadIntentService(msg_id,position);
                                    }
                                }catch (Exception e){
                                    Logs.e("e", "e", e);
                                }
                            }
                        });
                    }


                } catch (Exception e) {
                    // Missing JSON keys, an unparsable date or a failing setDataSource end up
                    // here. The row keeps whatever icons and listeners were set before the
                    // failure.
                    Logs.e("e", "e", e);
                }
            }
        } else {
            // Receiver rows hide the username and set no tick icon. The download counter and
            // status choose the button mode.
            if (PTT == true){
                mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_push_audio_file_layout, null);
            }else {
                mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_audio_file_layout, null);
            }

            CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);
            username = (TextView) mRowView.findViewById(R.id.username);
            username.setVisibility(View.GONE);
            wheel = (ProgressWheel) mRowView
                    .findViewById(R.id.progress);
            Logs.e("op", chats.msg_status + "," + chats.chat_type);


            wheel.setBarColor(Color.BLUE);
            status = (ImageView) mRowView.findViewById(R.id.status);
            time = (TextView) mRowView.findViewById(R.id.time);
            seekbar = (AppCompatSeekBar) mRowView.findViewById(R.id.seek_bar);
            action = (ImageView) mRowView.findViewById(R.id.play);
            try {
                // Reads the item parsed at the top. If that parse failed, the empty object makes
                // getString throw, and the time keeps its layout text.
                time.setText(chats.getTimeString(Long
                        .parseLong(item.getString("date"))));
            } catch (Exception e) {
                Logs.e("e", "e", e);
            }

            try {
                // A download counter of zero or more means a download is running. The click only
                // sends the stop request and leaves the spinner and icon as they are.
                if (chats.getDownload() >= 0) {
                    wheel.spin();
                    action.setImageResource(R.drawable.stop);

                    action.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (chatWindow instanceof AliasChatWindow) ((AliasChatWindow) chatWindow).stopDownLoadVolley(msg_id,position);
                        }
                    });

                } else if (chats.msg_status.equals("5")) {
                    // Status "5" with no running download offers a retry through the download
                    // service.
                    wheel.stopSpinning();
                    action.setImageResource(R.drawable.upload1);
                    action.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (chatWindow instanceof AliasChatWindow){
                                ((AliasChatWindow)chatWindow).SendDownLoadIntentService(msg_id,position);
                            }
                        }
                    });
                } else {

                    // A missing "message" or "LocalPath" key throws a JSONException that the outer
                    // handler swallows without logging. The button then keeps its layout default
                    // and gets no listener.
                    String filePath = item.getJSONObject("message").getString("LocalPath");
                    if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                        action.setImageResource(R.drawable.receiver_play);
                        try {
                            mp = new MediaPlayer();
                            CommonMethods.ReleaseOnDetach(mRowView, mp, mHandler, mUpdateTimeTask);
                            mp.setDataSource(item.getJSONObject("message").getString("LocalPath"));
                            mp.setOnCompletionListener(new OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    action.setImageResource(R.drawable.receiver_play);
                                }
                            });
                            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    action.setImageResource(R.drawable.receiver_play);
                                    return false;
                                }
                            });

                        } catch (IOException | JSONException e) {
                            // If the data source cannot be set, the player is released and the row
                            // returns early, showing the play icon with no click handler.
                            Logs.e("e", "e", e);
                            mp.release();
                            return mRowView;

                        }
                        action.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same play/pause toggle as on sender rows, with receiver icons,
                                // and the same behaviour of repeated prepare() calls.
                                if (!mp.isPlaying()) {
                                    action.setImageResource(R.drawable.receiver_pause);
                                    seekbar.setProgress(0);
                                    seekbar.setMax(100);
                                    try {
                                        mp.prepare();
                                    } catch (IOException e) {
                                        Logs.e("e", "e", e);
                                        action.setImageResource(R.drawable.receiver_play);
                                        action.setOnClickListener(null);
                                        return;
                                    } catch (Exception e) {
                                        Logs.e("e", "e", e);
                                    }
                                    mp.start();
                                    updateProgressBar();
                                } else {
                                    mp.pause();
                                    action.setImageResource(R.drawable.receiver_play);
                                }
                            }
                        });
                    } else {
                        // When a received message has no local file, the button requests the
                        // download.
                        wheel.stopSpinning();
                        action.setImageResource(R.drawable.upload1);
                        action.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (chatWindow instanceof AliasChatWindow){
                                    ((AliasChatWindow)chatWindow).SendDownLoadIntentService(msg_id,position);
                                }
                            }
                        });
                    }
                }

            } catch (JSONException e) {

            }

        }
        return mRowView;
    }

    /**
     * Posted on mHandler 100 ms after each play press. It keeps reposting itself every 100 ms,
     * whether or not playback is paused, until the host activity is destroyed; it then stops and
     * releases the player and does not repost. Below API 17 the whole body is skipped, so the seek
     * bar never moves and the task runs only once.
     */
    private Runnable mUpdateTimeTask = new Runnable() {

        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (chatWindow.isDestroyed()) {
                    mp.stop();
                    mp.release();
                } else {
                    long totalDuration = mp.getDuration();
                    long currentDuration = mp.getCurrentPosition();
                    int progress = getProgressPercentage(currentDuration,
                            totalDuration);
                    seekbar.setProgress(progress);
                    // Run this task again after 100 milliseconds
                    mHandler.postDelayed(this, 100);
                }
            }
        }
    };

    /**
     * Schedules only the first update; each later one is posted by the task itself.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Both times are cut to whole seconds before dividing, so the bar moves in one-second steps.
     * For example, 45,300 ms of 90,800 ms gives 45 / 90 * 100 = 50. If the total is under one
     * second, totalSeconds is 0, and a position of 0 then yields NaN, which intValue() turns into
     * 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }
}
