/*
 * Builds the chat-bubble view for one audio message in the broadcast chat, choosing a sender or
 * receiver layout and, through the PTT flag, a push-to-talk or regular variant. The message body
 * is parsed as JSON. The transfer counters (getUpload or getDownload), msg_status and whether the
 * file at message.LocalPath exists together decide what the action button does. It can stop a
 * running transfer, start an upload or download through BroadcastChatWindow, or play and pause the
 * local file with a MediaPlayer. During playback mUpdateTimeTask moves the seek bar every 100 ms
 * through mHandler. Each call overwrites the instance fields, so one wrapper serves one row.
 */
package normalmode.code.broadcast_feature.broadcast_content;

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

import net.calbenor.R;

import normalmode.code.broadcast_feature.BroadcastChatWindow;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;

import util.CommonMethods;
import util.Logs;

public class ChatAudioWrapper {
    int FileSize;
    ImageView action;
    Chats chatItem;
    InputStream inputstream;
    JSONObject item;
    TextView time;
    TextView username;
    URL url;
    URLConnection urlconnection;
    /**
     * A Handler created with no arguments binds to the Looper of the thread that constructs the
     * wrapper, so the progress task runs on that thread.
     */
    private Handler mHandler = new Handler();
    private ImageView status;
    private ProgressWheel wheel;
    private MediaPlayer mediaPlayer;
    OutputStream outputstream;
    byte[] dataArray = new byte[1024];
    long totalSize = 0;
    private Activity chatWindow;
    View mRowView;
    AppCompatSeekBar seekbar;
    int position;
    String msg_id;
    /**
     * Set only by the constructor; when true, both directions inflate the push-to-talk layouts
     * instead of the regular audio ones.
     */
    boolean PTT = false;

    public ChatAudioWrapper(boolean PTT) {
        this.PTT = PTT;
    }

    /**
     * An ordinary method that shares the class name; the constructor only stores PTT. The position
     * and msg_id stored here are the values later passed to BroadcastChatWindow when the row's
     * button starts or stops a transfer.
     */
    public View ChatAudioWrapper(Chats chatItem, Activity chatWindow, int position) {
        this.chatWindow = chatWindow;
        this.chatItem = chatItem;
        this.position = position;
        msg_id = chatItem.getMessageid();
        NotificationsPreferences mNotificationsPreferences = new NotificationsPreferences(chatWindow);
        String WD = "";
        // The connection type picks which preference string is read: 3 reads the Wi-Fi setting, 2
        // the roaming setting and 1 the mobile-data setting. Any other value falls back to
        // "0,0,0,0".
        int CT = BroadcastChatWindow.CheckConnectionValue(chatWindow);
        if (CT == 3) {
            WD = mNotificationsPreferences.GetWhenConnectedwifi();
        } else if (CT == 2) {
            WD = mNotificationsPreferences.GetWhenRoaming();
        } else if (CT == 1) {
            WD = mNotificationsPreferences.GetWhenUsingmobiledata();
        } else {
            WD = "0,0,0,0";
        }
        Logs.d("ChatAudiData", ":WD:" + WD + ":CT:" + CT);

        String[] divwd = WD.split(",");
        try {
            // On invalid JSON, item becomes an empty object.
            item = new JSONObject(chatItem.getMessage());
        } catch (JSONException ignored) {
            item = new JSONObject();
        }

        // Outgoing message: the bubble shows a status icon, and the button controls the upload or
        // playback.
        if (chatItem.isFrom_me()) {
            if (PTT) {
                mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_push_audio_file_layout, null);
            } else {
                mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_audio_file_layout, null);
            }
            CommonMethods.SenderChatTextBG(mRowView, chatWindow);
            // Declared final so the click listeners below can capture it; in this branch the wheel
            // field stays unset and only this local is used.
            final ProgressWheel wheel = mRowView.findViewById(R.id.progress);
            Logs.e("op", chatItem.msg_status + "," + chatItem.chat_type);

            wheel.setBarColor(-16711936);
            // In the switch below, msg_status 3 shows message_deliver, 1 message_sent, 4 seen and
            // 10 sent, while 0, 5 and 6 all show message_queue. Any other code leaves the layout's
            // default image.
            status = mRowView.findViewById(R.id.status);
            time = mRowView.findViewById(R.id.time);
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so ChatTimeSize is applied as raw pixels.
            time.setTextSize(0, BroadcastChatWindow.ChatTimeSize(chatWindow));
            seekbar = mRowView.findViewById(R.id.seek_bar);
            action = mRowView.findViewById(R.id.play);

            /**
             * Set status
             */
            switch (chatItem.msg_status) {
                case "3":
                    status.setImageResource(R.drawable.message_deliver);
                    break;
                case "1":
                    status.setImageResource(R.drawable.message_sent);
                    break;
                case "4":
                    status.setImageResource(R.drawable.seen);
                    break;
                case "10":
                    status.setImageResource(R.drawable.sent);
                    break;
                case "6":
                    status.setImageResource(R.drawable.message_queue);
                    break;
                case "5":
                    status.setImageResource(R.drawable.message_queue);
                    break;
                case "0":
                    status.setImageResource(R.drawable.message_queue);
                    break;
            }
            // A non-negative upload value marks an upload in progress: the wheel spins and the
            // button calls stopUploadVolley, then shows the upload icon. Negative values fall
            // through to the retry or playback cases.
            if (chatItem.getUpload() >= 0) {
                wheel.spin();
                action.setImageResource(R.drawable.stop);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        wheel.stopSpinning();
                        action.setImageResource(R.drawable.upload1);
                        ((BroadcastChatWindow) chatWindow).stopUploadVolley(msg_id, position);
                    }
                });
            } else {

                // Status 5 with no running upload gets a retry button that restarts the spinner
                // and calls SendUploadIntentService for this msg_id and position. If that call
                // throws, the exception is logged and the spinner keeps turning.
                if (chatItem.msg_status.equals("5")) {
                    wheel.stopSpinning();
                    action.setImageResource(R.drawable.upload1);
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wheel.spin();
                            action.setImageResource(R.drawable.stop);
                            Message packet = new Message();
                            packet.setPacketID(msg_id);
                            packet.setBody(chatItem.getMessage());
                            try {
                                if (chatWindow instanceof BroadcastChatWindow) {
                                    ((BroadcastChatWindow) chatWindow).SendUploadIntentService(msg_id, position);
                                }
                            } catch (Exception e) {
                                Logs.e("e", "e", e);
                            }
                        }
                    });
                } else {
                    wheel.stopSpinning();
                    try {
                        // If the nested message object or its LocalPath key is missing,
                        // JSONException is thrown here and the outer catch logs it. The button
                        // then keeps its layout default and gets no listener.
                        item = new JSONObject(chatItem.getMessage());
                        String LocalPath = item.getJSONObject("message").getString("LocalPath");
                        //Check local path exits
                        if (!TextUtils.isEmpty(LocalPath) && new File(LocalPath).exists()) {
                            // The player gets its data source once per row, but prepare() waits
                            // for the first tap, so nothing is decoded until the user presses
                            // play.
                            mediaPlayer = new MediaPlayer();
                            CommonMethods.ReleaseOnDetach(mRowView, mediaPlayer, mHandler, mUpdateTimeTask);
                            // Only this branch sets the time text for outgoing audio; the other
                            // sender paths leave the layout's default.
                            time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));
                            mediaPlayer.setDataSource(item.getJSONObject("message").getString("LocalPath"));
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    action.setImageResource(R.drawable.play);
                                }
                            });
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {

                                    action.setImageResource(R.drawable.play);
                                    // Returning false makes MediaPlayer also call the completion
                                    // listener, which resets the icon again.
                                    return false;
                                }
                            });
                            action.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (!mediaPlayer.isPlaying()) {
                                        action.setImageResource(R.drawable.pause);
                                        // The bar is reset to 0 even when resuming; the first tick
                                        // of mUpdateTimeTask, 100 ms later, moves it to the real
                                        // position.
                                        seekbar.setProgress(0);
                                        seekbar.setMax(100);
                                        // prepare() runs on every start. The first time, it moves
                                        // the player from Initialized to Prepared. After a pause
                                        // or completion, prepare is not allowed in the player's
                                        // state, so it throws IllegalStateException; the generic
                                        // catch logs it and start() resumes, or replays from the
                                        // beginning. An IOException means the file cannot be read,
                                        // so the icon is reset and the listener removed, and the
                                        // row can no longer play.
                                        try {
                                            mediaPlayer.prepare();
                                        } catch (IOException e) {
                                            Logs.e("e", "e", e);
                                            action.setImageResource(R.drawable.play);
                                            action.setOnClickListener(null);
                                            return;
                                        } catch (Exception e) {
                                            Logs.e("e", "e", e);
                                        }
                                        mediaPlayer.start();
                                        updateProgressBar();
                                    } else {
                                        mediaPlayer.pause();
                                        action.setImageResource(R.drawable.play);
                                    }

                                }
                            });
                        } else {
                            // No local file: the button offers an upload, started the same way as
                            // the status-5 retry above.
                            action.setImageResource(R.drawable.upload1);
                            action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    wheel.spin();
                                    action.setImageResource(R.drawable.stop);
                                    Message packet = new Message();
                                    packet.setPacketID(msg_id);
                                    packet.setBody(chatItem.getMessage());
                                    try {
                                        if (chatWindow instanceof BroadcastChatWindow) {
                                            ((BroadcastChatWindow) chatWindow).SendUploadIntentService(msg_id, position);
                                        }
                                    } catch (Exception e) {
                                        Logs.e("e", "e", e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logs.e("e", "e", e);
                    }
                }
            }
        } else {
            // Incoming message: the sender's name and the message time are shown, and the button
            // controls the download or playback.
            if (PTT) {
                mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_push_audio_file_layout, null);
            } else {
                mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_audio_file_layout, null);
            }
            CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);
            username = mRowView.findViewById(R.id.username);
            username.setVisibility(View.VISIBLE);
            try {
                // The from field is resolved to a contact name; if the key is missing, the
                // JSONException is ignored and the view keeps its layout text.
                username.setText(CommonMethods.contactExists(item.getString("from"), chatWindow));
            } catch (JSONException ignored) {
            }
            wheel = mRowView.findViewById(R.id.progress);
            Logs.e("op", chatItem.msg_status + "," + chatItem.chat_type);

            wheel.setBarColor(-16776961);
            status = mRowView.findViewById(R.id.status);
            time = mRowView.findViewById(R.id.time);
            seekbar = mRowView.findViewById(R.id.seek_bar);
            action = mRowView.findViewById(R.id.play);

            try {
                time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));
            } catch (Exception e) {
                Logs.e("e", "e", e);
            }

            try {

                // A non-negative download value means a download is running; the button only calls
                // stopDownLoadVolley and leaves the icon and spinner unchanged.
                if (chatItem.getDownload() >= 0) {
                    wheel.spin();
                    action.setImageResource(R.drawable.stop);
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((BroadcastChatWindow) chatWindow).stopDownLoadVolley(msg_id, position);
                        }
                    });
                } else {


                    // Status 5 offers a download through SendDownLoadIntentService, shown with the
                    // upload1 icon.
                    if (chatItem.msg_status.equals("5")) {
                        wheel.stopSpinning();
                        action.setImageResource(R.drawable.upload1);
                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (chatWindow instanceof BroadcastChatWindow) {
                                    ((BroadcastChatWindow) chatWindow).SendDownLoadIntentService(msg_id, position);
                                }
                            }
                        });
                    } else {

                        String LocalPath = item.getJSONObject("message").getString("LocalPath");
                        if (!TextUtils.isEmpty(LocalPath) && new File(LocalPath).exists()) {
                            action.setImageResource(R.drawable.play);
                            // If setDataSource fails, the error is logged and the row is returned
                            // without wiring the play button.
                            try {
                                mediaPlayer = new MediaPlayer();
                                CommonMethods.ReleaseOnDetach(mRowView, mediaPlayer, mHandler, mUpdateTimeTask);
                                mediaPlayer.setDataSource(item.getJSONObject("message").getString("LocalPath"));
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        action.setImageResource(R.drawable.play);
                                    }
                                });
                                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {

                                        action.setImageResource(R.drawable.play);
                                        return false;
                                    }
                                });
                            } catch (IOException e) {
                                Logs.e("e", "e", e);
                                return mRowView;
                            } catch (JSONException ignored) {
                            }
                            // Same toggle as on the sender side: prepare() runs on each start, and
                            // the IllegalStateException it throws after a pause or completion is
                            // logged before start() resumes.
                            action.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (!mediaPlayer.isPlaying()) {
                                        action.setImageResource(R.drawable.pause);
                                        seekbar.setProgress(0);
                                        seekbar.setMax(100);

                                        try {
                                            mediaPlayer.prepare();
                                        } catch (IOException e) {
                                            Logs.e("e", "e", e);
                                            action.setImageResource(R.drawable.play);
                                            action.setOnClickListener(null);
                                            return;
                                        } catch (Exception e) {
                                            Logs.e("e", "e", e);
                                        }
                                        mediaPlayer.start();
                                        updateProgressBar();
                                    } else {
                                        mediaPlayer.pause();
                                        action.setImageResource(R.drawable.play);
                                    }


                                }
                            });
                        } else {
                            // Missing local file: the button starts a download for this msg_id and
                            // position.
                            wheel.stopSpinning();
                            action.setImageResource(R.drawable.upload1);
                            action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if (chatWindow instanceof BroadcastChatWindow) {
                                        ((BroadcastChatWindow) chatWindow).SendDownLoadIntentService(msg_id, position);
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        // The row is returned on every path. That includes the case where a JSONException from
        // message or LocalPath cut the setup short and left the button without a listener.
        return mRowView;
    }

    /**
     * Starts the seek-bar chain 100 ms after playback begins; mUpdateTimeTask reposts itself from
     * then on.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * While the activity lives, this reschedules itself every 100 ms and keeps going after a pause
     * or completion. Once the activity is destroyed it releases the player and ends the chain. Below
     * API 17 it does nothing and does not reschedule.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (Build.VERSION.SDK_INT >= 17) {
                if (chatWindow.isDestroyed()) {
                    mediaPlayer.release();
                } else {
                    long totalDuration = mediaPlayer.getDuration();
                    long currentDuration = mediaPlayer.getCurrentPosition();
                    int progress = getProgressPercentage(currentDuration, totalDuration);
                    seekbar.setProgress(progress);
                    mHandler.postDelayed(this, 100);
                }
            }


        }


    };

    /**
     * Both durations are truncated to whole seconds before dividing, so progress moves in
     * one-second steps. Example: 45,900 ms played of 90,400 ms gives 45 / 90 × 100 = 50.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }


}
