/*
 * Builds the list row for one audio chat message and wires its play, upload or download button.
 * The constructor only fixes the push-to-talk flag, which picks between two layout sets. The
 * view-building method then parses the message body as JSON and takes the sender or receiver path
 * based on chatItem.isFrom_me(). Each path chooses between a transfer in progress, a retry state
 * (msg_status "5"), a playable local file and a missing file, and hands transfers to the hosting
 * ChatWindow. Playback uses one MediaPlayer per row, and mUpdateTimeTask reposts itself on
 * mHandler every 100 ms to move the seek bar through getProgressPercentage.
 */
package content;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.IOException;

import model.Chats;

import net.calbenor.ChatWindow;
import net.calbenor.R;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;

import sql.DB;

import util.CommonMethods;
import util.Logs;

/**
 * The view-building method stores the chat item, activity, position and views in fields that the
 * click listeners and the progress task read later, so one instance serves one row.
 */
public class ChatAudioWrapper {

    private Activity chatWindow;
    /**
     * Created only when a local audio file exists; the click listener and the progress task both
     * use this single player.
     */
    private MediaPlayer mp;
    ImageView action;
    TextView username, time;
    View llChatItem;
    View mRowView;
    private ImageView status;
    JSONObject item;
    Chats chatItem;
    AppCompatSeekBar seekbar;
    /**
     * Bound to the looper of the thread that creates the instance; the progress task runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Assigned only in the receiver path; the sender path uses a local variable of the same name.
     */
    private ProgressWheel wheel;
    /**
     * Listeners read this through ChatAudioWrapper.this.position to tell ChatWindow which row
     * changed.
     */
    int position;
    String msg_id;
    boolean PTT=false;

    /**
     * push_to_talk selects the push-to-talk layouts in both the sender path and the receiver path.
     */
    public ChatAudioWrapper(boolean push_to_talk) {
        PTT = push_to_talk;
    }

    /**
     * A method despite its name: each call returns a fresh row view and overwrites this object's
     * fields, so listeners from an earlier call would read the later call's values.
     */
    public View ChatAudioWrapper(Chats chatItem, Activity chatWindow, int position) {
        this.chatWindow = chatWindow;
        this.chatItem = chatItem;
        this.position = position;
        msg_id = chatItem.getMessageid();
        NotificationsPreferences prefs = new NotificationsPreferences(chatWindow);

        // Stays "0,0,0,0" unless CheckConnectionValue returns 1, 2 or 3; 3 reads the Wi-Fi
        // preference, 2 the roaming one and 1 the mobile-data one.
        String when="0,0,0,0";
        int CT = ChatWindow.CheckConnectionValue(chatWindow);

        if (CT == 3){
            when = prefs.GetWhenConnectedwifi();
        } else if (CT == 2) {
            when = prefs.GetWhenRoaming();
        } else if (CT == 1) {
            when = prefs.GetWhenUsingmobiledata();
        }
        Logs.d("ChatAudiData", ":WD:" + when + ":CT:" + CT);

        when.split(",");

        // item becomes an empty object when the message body is not JSON, so the receiver
        // branch's reads throw JSONException inside their try blocks.
        try {
            item = new JSONObject(chatItem.getMessage());
        } catch (JSONException e) {
            item = new JSONObject();

        }
        // Sender rows get the sender background and a green progress bar.
        if (chatItem.isFrom_me()) {
            if(PTT){
                mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_push_audio_file_layout, null);
            }
            else {
                mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_audio_file_layout, null);
            }
            CommonMethods.SenderChatTextBG(mRowView,chatWindow);

            // This local wheel hides the wheel field, which therefore stays unset for sender rows;
            // the listeners below capture the local.
            ProgressWheel wheel = (ProgressWheel) mRowView.findViewById(R.id.progress);
            Logs.e("op",chatItem.msg_status+","+chatItem.chat_type);
            wheel.setBarColor(Color.GREEN);
            status = (ImageView) mRowView.findViewById(R.id.status);
            time = (TextView) mRowView.findViewById(R.id.time);
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatWindow.ChatTimeSize(chatWindow));
            seekbar = (AppCompatSeekBar) mRowView.findViewById(R.id.seek_bar);
            action = (ImageView) mRowView.findViewById(R.id.play);

            // "0", "2", "5" and "6" show the queue icon, "1" the checkmark, "3" and "10" the sent
            // icon and "4" the seen icon; any other value leaves the layout's default image.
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

            // Checked before the status, so an upload value of zero or more wins: the row shows a
            // spinning wheel and a stop button that cancels the upload through ChatWindow. A
            // negative value falls through to the checks below.
            if (chatItem.getUpload() >= 0) {
                wheel.spin();
                action.setImageResource(R.drawable.stop);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        wheel.stopSpinning();
                        action.setImageResource(R.drawable.upload1);
                        ((ChatWindow) chatWindow).stopUploadVolley(msg_id, ChatAudioWrapper.this.position);
                    }
                });
            } else if (chatItem.msg_status.equals("5")) {
                // Status "5" with no upload running shows the upload icon; a tap restarts the
                // spinner and asks ChatWindow to resend through SendUploadIntentService.
                wheel.stopSpinning();
                action.setImageResource(R.drawable.upload1);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        wheel.spin();
                        action.setImageResource(R.drawable.stop);

                        Message packet = new Message();
                        packet.setPacketID(msg_id);
                        packet.setBody(chatItem.getMessage());
                        try {
                            // The instanceof guard keeps the cast from throwing when another
                            // Activity hosts the row; the tap then only changes the icon and the
                            // spinner.
                            if (chatWindow instanceof ChatWindow) {
                                ((ChatWindow) chatWindow).SendUploadIntentService(msg_id, ChatAudioWrapper.this.position);
                            }
                        } catch (Exception e) {
                            Logs.e("e", "e", e);
                        }
                    }

                });

            } else {
                wheel.stopSpinning();
                try {
                    // Parsed again inside this try, so a bad body or a missing message, LocalPath
                    // or date key ends in the catch below with only a log entry.
                    item = new JSONObject(chatItem.getMessage());
                    String localPath = item.getJSONObject("message").getString("LocalPath");
                    // Playback is offered only when LocalPath names an existing file; an empty
                    // path or a deleted file leads to the upload button instead.
                    if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                        mp = new MediaPlayer();
                        CommonMethods.ReleaseOnDetach(mRowView, mp, mHandler, mUpdateTimeTask);
                        // date must parse as a long for getTimeString; a NumberFormatException
                        // here skips the player setup, and no click listener is attached.
                        String whenMillis = item.getString("date");
                        long realtime = Long.parseLong(whenMillis);
                        time.setText(chatItem.getTimeString(realtime));
                        // setDataSource leaves the player Initialized; prepare() waits until the
                        // first tap.
                        mp.setDataSource(item.getJSONObject("message").getString("LocalPath"));
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                action.setImageResource(R.drawable.play);
                            }
                        });
                        // Returning false makes MediaPlayer also call the completion listener
                        // after an error, which resets the icon.
                        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                action.setImageResource(R.drawable.play);
                                return false;
                            }
                        });
                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // On the first tap, prepare() moves the player from Initialized to
                                // Prepared and start() plays. After a pause or completion,
                                // prepare() throws IllegalStateException, the generic catch logs
                                // it, and start() then resumes or restarts, so one listener serves
                                // every later tap.
                                if (!mp.isPlaying()) {
                                    action.setImageResource(R.drawable.pause);
                                    // The bar runs from 0 to 100 because getProgressPercentage
                                    // returns whole percents.
                                    seekbar.setProgress(0);
                                    seekbar.setMax(100);
                                    try {
                                        mp.prepare();
                                    } catch (IOException e) {
                                        // A failed prepare() shows the play icon and clears the
                                        // listener, so the button stops responding for this row.
                                        Logs.e("e", "e", e);
                                        action.setImageResource(R.drawable.play);
                                        action.setOnClickListener(null);
                                        return;
                                    } catch (Exception e) {
                                        Logs.e("e", "e", e);
                                    }
                                    mp.start();
                                    // Starts the 100 ms progress loop for this playback.
                                    updateProgressBar();
                                } else {
                                    mp.pause();
                                    action.setImageResource(R.drawable.play);
                                }
                            }
                        });

                    } else {
                        // With no local file, the sender can re-upload; the tap behaves like the
                        // status "5" retry button.
                        action.setImageResource(R.drawable.upload1);
                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                wheel.spin();
                                action.setImageResource(R.drawable.stop);

                                Message packet = new Message();
                                packet.setPacketID(msg_id);
                                packet.setBody(chatItem.getMessage());
                                try {
                                    if (chatWindow instanceof ChatWindow) {
                                        ((ChatWindow) chatWindow).SendUploadIntentService(msg_id, ChatAudioWrapper.this.position);
                                    }
                                } catch (Exception e) {
                                    Logs.e("e", "e", e);
                                }
                            }

                        });
                    }
                } catch (Exception e) {
                    // An exception here comes before any click listener is set, so the row keeps
                    // its layout's default icon and ignores taps.
                    Logs.e("e", "e", e);
                }
            }
        } else {
            // Receiver rows hide the username view and use a blue wheel stored in the wheel field.
            if(PTT){
                mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_push_audio_file_layout, null);
            }
            else
            {
                mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_audio_file_layout, null);
            }
            CommonMethods.ReceiverChatTextBG(mRowView,chatWindow);

            username = (TextView) mRowView.findViewById(R.id.username);
            username.setVisibility(View.GONE);
            wheel = (ProgressWheel) mRowView.findViewById(R.id.progress);
            Logs.e("op",chatItem.msg_status+","+chatItem.chat_type);
            wheel.setBarColor(Color.BLUE);
            status = (ImageView) mRowView.findViewById(R.id.status);
            time = (TextView) mRowView.findViewById(R.id.time);
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatWindow.ChatTimeSize(chatWindow));
            seekbar = (AppCompatSeekBar) mRowView.findViewById(R.id.seek_bar);
            action = (ImageView) mRowView.findViewById(R.id.play);

            try {
                // A failed date read only leaves the time text unset; the download and playback
                // setup below still runs.
                String whenMillis = item.getString("date");
                long realtime = Long.parseLong(whenMillis);
                time.setText(this.chatItem.getTimeString(realtime));
            } catch (Exception e) {
                Logs.e("e", "e", e);
            }

            try {
                // A download value of zero or more means a transfer is running: spinning wheel
                // plus a stop button that cancels it through ChatWindow. Unlike the sender's stop
                // button, this listener changes neither the icon nor the spinner itself.
                if (chatItem.getDownload() >= 0) {
                    wheel.spin();
                    action.setImageResource(R.drawable.stop);
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ((ChatWindow) chatWindow).stopDownLoadVolley(msg_id, ChatAudioWrapper.this.position);
                        }
                    });
                } else if (chatItem.msg_status.equals("5")) {
                    // Status "5" with no download running shows the receiver_upload icon; a tap
                    // asks ChatWindow to fetch the file through SendDownLoadIntentService.
                    wheel.stopSpinning();
                    action.setImageResource(R.drawable.receiver_upload);
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            DB.getInstance(chatWindow);
                            if (chatWindow instanceof ChatWindow) {
                                ((ChatWindow) chatWindow).SendDownLoadIntentService(msg_id, ChatAudioWrapper.this.position);
                            }
                        }
                    });

                } else {
                    // A missing message object or LocalPath key throws JSONException into the
                    // empty catch at the end, which leaves the row at its layout defaults with no
                    // listener.
                    String localPath = item.getJSONObject("message").getString("LocalPath");
                    if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                        action.setImageResource(R.drawable.receiver_play);
                        try {
                            // The date was already read above, so only the player is set up here.
                            mp = new MediaPlayer();
                            CommonMethods.ReleaseOnDetach(mRowView, mp, mHandler, mUpdateTimeTask);
                            mp.setDataSource(item.getJSONObject("message").getString("LocalPath"));
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    action.setImageResource(R.drawable.receiver_play);
                                }
                            });
                            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                    action.setImageResource(R.drawable.receiver_play);
                                    return false;
                                }
                            });
                        } catch (IOException e) {
                            // If setDataSource fails, the player is released and the row is
                            // returned at once, showing the play icon but with no click listener.
                            Logs.e("e", "e", e);
                            mp.release();
                            return mRowView;
                        } catch (JSONException e) {

                        }

                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The same prepare-then-start toggle as the sender row, with the
                                // receiver icons.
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
                        // The file is not on disk, so the row offers a download, as in the status
                        // "5" case.
                        wheel.stopSpinning();
                        action.setImageResource(R.drawable.receiver_upload);

                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                DB.getInstance(chatWindow);
                                if (chatWindow instanceof ChatWindow) {
                                    ((ChatWindow) chatWindow).SendDownLoadIntentService(msg_id, ChatAudioWrapper.this.position);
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

    public void updateProgressBar() {
        // Schedules the first progress update 100 ms ahead; mUpdateTimeTask then keeps
        // rescheduling itself.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // isDestroyed() needs API 17, so on older releases the task does nothing and does not
            // repost, and the seek bar stays at 0.
            if (Build.VERSION.SDK_INT >= 17) {
                // While the activity lives, the task reposts every 100 ms whatever the play state;
                // once the activity is destroyed, it stops and releases the player and the loop
                // ends.
                if (!chatWindow.isDestroyed()) {
                    long totalDuration = mp.getDuration();
                    long currentDuration = mp.getCurrentPosition();
                    int progress = getProgressPercentage(currentDuration, totalDuration);
                    seekbar.setProgress(progress);
                    mHandler.postDelayed(this, 100);
                } else {
                    mp.stop();
                    mp.release();
                }
            }
        }
    };

    /**
     * Calculate progress percentage
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        // Both durations are cut to whole seconds before dividing, so progress moves in one-second
        // steps: 45,500 ms of 120,000 ms gives 45 / 120 × 100 = 37.5, returned as 37. A total
        // under 1,000 ms with a current position also under 1,000 ms gives 0 / 0 = NaN, which
        // intValue turns into 0.
        Double percentage = 0.0;
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        // return percentage
        return percentage.intValue();
    }

}
