/*
 * Builds a single chat row for an audio message in the broadcast chat window and wires its play,
 * upload and download controls. ChatAudioWrapper(...) picks a sender or receiver layout, using the
 * push-to-talk variant when the constructor flag is set, and fills the status icon and time. It
 * then chooses one of three states: a transfer in progress with a stop button, a status "5" row
 * with a retry button, or a local file that plays through a MediaPlayer. During playback
 * mUpdateTimeTask, started by updateProgressBar, polls the player every 100 ms and moves the
 * seekbar using getProgressPercentage. Each call overwrites the fields, so an instance tracks only
 * the row it built last.
 */
package alias.code.aliasbroadCastFeature.aliasBroadCastContent;

import alias.code.aliasbroadCastFeature.AliasBroadcastChatWindow;
import alias.code.preferences.AliasNotificationsPreferences;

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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import model.Chats;

import net.calbenor.R;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class ChatAudioWrapper {

    private Activity chatWindow;
    private ImageView status;
    View mRowView;
    String msg_id;
    AppCompatSeekBar seekbar;
    private MediaPlayer mp;
    private Handler mHandler = new Handler();
    ImageView action;
    TextView time;
    JSONObject item;
    private ProgressWheel wheel;
    TextView username;

    URL url;
    URLConnection urlconnection;

    InputStream inputstream;
    OutputStream outputstream;

    byte[] dataArray = new byte[1024];
    long totalSize = 0;
    int FileSize;
    Chats chatItem;
    int position;

    /**
     * Set only by the constructor. When true, the push-to-talk layouts are inflated instead of the
     * regular audio layouts.
     */
    boolean PTT = false;

    public ChatAudioWrapper(boolean istype) {
        PTT = istype;
    }

    /**
     * A method named like the class, not a constructor. It returns the inflated row and must be
     * called on an instance that already exists. pos is handed back to the window by the stop,
     * retry and download actions.
     */
    public View ChatAudioWrapper(Chats chatsItem, Activity context, int pos) {

        chatWindow = context;
        chatItem = chatsItem;
        position = pos;
        msg_id = chatItem.getMessageid();

        AliasNotificationsPreferences notificationsPreferences = new AliasNotificationsPreferences(chatWindow);

        int num = AliasBroadcastChatWindow.CheckConnectionValue(context);

        if (num == 3) {
            notificationsPreferences.GetWhenConnectedwifi();
        } else if (num == 2) {
            notificationsPreferences.GetWhenRoaming();
        } else if (num == 1) {
            notificationsPreferences.GetWhenUsingmobiledata();
        }

        // If the message is not valid JSON, item becomes an empty object, so later reads of item
        // find no fields.
        try {
            item = new JSONObject(chatItem.getMessage());
        } catch (JSONException e) {
            item = new JSONObject();
        }

        // Sender rows branch on upload state and receiver rows, further down, on download state.
        // Both use the same three-way shape.
        if (chatItem.isFrom_me()) {

            if(PTT) {
                mRowView = context.getLayoutInflater().inflate(R.layout.alias_sender_push_audio_file_layout, null);
            }else {
                mRowView = context.getLayoutInflater().inflate(R.layout.alias_sender_audio_file_layout, null);
            }
            CommonMethods.SenderChatTextBGAlias(mRowView,context);
            // A local final copy, so the listeners below can capture it. The wheel field stays
            // unset on this path.
            final ProgressWheel wheel = (ProgressWheel) mRowView.findViewById(R.id.progress);
            Logs.e("op", chatItem.msg_status + "," + chatItem.chat_type);
            wheel.setBarColor(Color.GREEN);

            status = (ImageView) mRowView.findViewById(R.id.status);
            time = ((TextView) mRowView.findViewById(R.id.time));
            // The chat window supplies the time size in pixels, so COMPLEX_UNIT_PX applies it
            // without rescaling. Only sender rows set this size.
            float tt = AliasBroadcastChatWindow.ChatTimeSize(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX,tt);
            seekbar = (AppCompatSeekBar) mRowView.findViewById(R.id.seek_bar);
            action = (ImageView) mRowView.findViewById(R.id.play);

            // Maps the status string to an icon. "0", "5" and "6" share the queued icon, and any
            // value not listed, such as "2", leaves the icon as inflated.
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


            // A non-negative upload value is checked before the status, so it wins even when the
            // status is "5". Tapping stop halts the wheel, shows the upload icon and asks the
            // window to stop the upload for this message id and position.
            if (chatItem.getUpload() >= 0) {

                wheel.spin();
                action.setImageResource(R.drawable.stop);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wheel.stopSpinning();
                        action.setImageResource(R.drawable.upload1);
                        ((AliasBroadcastChatWindow) context).stopUploadVolley(msg_id, position);
                    }
                });
            }

            else if (chatItem.msg_status.equals("5")) {

                // Status "5" with a negative upload value shows a retry button. Tapping it
                // restarts the wheel and asks the window to resend through
                // SendUploadIntentService, but only when the context is an
                // AliasBroadcastChatWindow.
                wheel.stopSpinning();
                action.setImageResource(R.drawable.upload1);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wheel.spin();
                        action.setImageResource(R.drawable.stop);
                        Message retryMessage = new Message();
                        retryMessage.setPacketID(msg_id);
                        retryMessage.setBody(chatItem.getMessage());
                        try {
                            if (context instanceof AliasBroadcastChatWindow) {
                                ((AliasBroadcastChatWindow) context).SendUploadIntentService(msg_id, position);
                            }
                        } catch (Exception e) {
                            Logs.e("e", "e", e);
                        }
                    }
                });

            }

            else {
                // Neither uploading nor in status "5". The row can play only if message.LocalPath
                // names an existing file; otherwise it gets a retry button like the one above.
                wheel.stopSpinning();
                try {

                    item = new JSONObject(chatItem.getMessage());
                    String contactImage = item.getJSONObject("message").getString("LocalPath");

                    // An empty path and a path to a missing file both lead to the retry branch.
                    if (!TextUtils.isEmpty(contactImage) && new File(contactImage).exists()) {

                        mp = new MediaPlayer();
                        // The player, handler and progress task are handed to
                        // CommonMethods.ReleaseOnDetach together with the row, before any data
                        // source is set.
                        CommonMethods.ReleaseOnDetach(mRowView, mp, mHandler, mUpdateTimeTask);

                        // date must parse as a long. A non-numeric or missing value throws before
                        // setDataSource, and the outer catch then leaves the player without a
                        // source and the play button without a listener.
                        time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));
                        mp.setDataSource(item.getJSONObject("message").getString("LocalPath"));

                        // On completion and on error the icon returns to play. Because onError
                        // returns false, MediaPlayer also calls the completion listener after an
                        // error.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                action.setImageResource(R.drawable.play_alias);
                            }
                        });
                        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                action.setImageResource(R.drawable.play_alias);
                                return false;
                            }
                        });

                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Every tap from a non-playing state calls prepare(). On the first
                                // play it prepares the file. After a pause or a completion the
                                // player is already prepared, so prepare() throws
                                // IllegalStateException and the generic catch logs it. start()
                                // then resumes from the paused point or, after completion,
                                // restarts from the beginning.
                                if (!mp.isPlaying()) {


                                    action.setImageResource(R.drawable.pause_alias);

                                    // The bar is reset to 0 of 100 and then refreshed by the
                                    // update task, so on resume it jumps back to the current
                                    // position within about 100 ms.
                                    seekbar.setProgress(0);
                                    seekbar.setMax(100);

                                    try {
                                        // An IOException means the file could not be read. The
                                        // button reverts and loses its listener, so this row
                                        // cannot be played again until it is rebuilt.
                                        mp.prepare();
                                    } catch (IOException e) {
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
                                    // Pausing leaves the update task running. It keeps reposting,
                                    // and the bar stays at the paused position.
                                    mp.pause();
                                    action.setImageResource(R.drawable.play_alias);
                                }
                            }
                        });
                    } else {

                        action.setImageResource(R.drawable.upload1);

                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wheel.spin();
                                action.setImageResource(R.drawable.stop);
                                Message retryMessage = new Message();
                                retryMessage.setPacketID(msg_id);
                                retryMessage.setBody(chatItem.getMessage());
                                try {
                                    if (context instanceof AliasBroadcastChatWindow) {
                                        ((AliasBroadcastChatWindow) context).SendUploadIntentService(msg_id, position);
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

        } else {


            // Receiver rows always show the sender's name, resolved from item's "from" field. If
            // the field is missing, the exception is swallowed and the name keeps its inflated
            // text.
            if(PTT) {
                mRowView = context.getLayoutInflater().inflate(R.layout.receiver_push_audio_file_layout, null);
            }else {
                mRowView = context.getLayoutInflater().inflate(R.layout.receiver_audio_file_layout, null);
            }

            CommonMethods.ReceiverChatTextBG(mRowView,context);

            username = (TextView) mRowView.findViewById(R.id.username);
            username.setVisibility(View.VISIBLE);

            try {
                username.setText(CommonMethods.contactExistsAlias(item.getString("from"),context));
            } catch (JSONException e) {
            }

            // On this path the wheel field itself is assigned, unlike the sender path.
            wheel = (ProgressWheel) mRowView.findViewById(R.id.progress);
            Logs.e("op",chatItem.msg_status + "," + chatItem.chat_type);
            wheel.setBarColor(Color.BLUE);
            status = (ImageView) mRowView.findViewById(R.id.status);
            time = ((TextView) mRowView.findViewById(R.id.time));
            seekbar = (AppCompatSeekBar) mRowView.findViewById(R.id.seek_bar);
            action = (ImageView) mRowView.findViewById(R.id.play);

            // A failure to read or parse the time is logged here on its own, so the download state
            // below is still set up.
            try {
                time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));
            } catch (Exception e) {
                Logs.e("e", "e", e);
            }
            try {

                // Driven by getDownload(). A non-negative value shows stop; status "5" shows a
                // retry that calls SendDownLoadIntentService; any other case shows either a
                // playable file or a download button.
                if (chatItem.getDownload() >= 0) {

                    wheel.spin();
                    action.setImageResource(R.drawable.stop);
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ((AliasBroadcastChatWindow) context).stopDownLoadVolley(msg_id, position);

                        }
                    });
                }  else if (chatItem.msg_status.equals("5")) {

                    wheel.stopSpinning();
                    action.setImageResource(R.drawable.upload1);

                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context instanceof AliasBroadcastChatWindow) {
                                ((AliasBroadcastChatWindow) context).SendDownLoadIntentService(msg_id, position);
                            }
                        }
                    });
                }  else {

                    // getJSONObject and getString throw JSONException when message or LocalPath is
                    // missing. The empty outer catch then returns the row with its button as
                    // inflated.
                    String contactImage = item.getJSONObject("message").getString("LocalPath");

                    if (!TextUtils.isEmpty(contactImage) && new File(contactImage).exists()) {
                        action.setImageResource(R.drawable.receiver_play);

                        try {
                            // If setDataSource fails, the player is released and the row is
                            // returned early, showing the play icon with no click listener.
                            mp = new MediaPlayer();
                            CommonMethods.ReleaseOnDetach(mRowView, mp, mHandler, mUpdateTimeTask);
                            mp.setDataSource(item.getJSONObject("message").getString("LocalPath"));
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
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
                            Logs.e("e", "e", e);
                            mp.release();
                            return mRowView;
                        }

                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The same prepare/start toggle as the sender row, using the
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
                        // No local file, so tapping asks the window to fetch it through
                        // SendDownLoadIntentService.
                        wheel.stopSpinning();
                        action.setImageResource(R.drawable.upload1);
                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (context instanceof AliasBroadcastChatWindow) {
                                    ((AliasBroadcastChatWindow) context).SendDownLoadIntentService(msg_id, position);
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
     * Polls the player every 100 ms. On API 17 and above, once the activity is destroyed it stops
     * and releases the player and does not reschedule; otherwise it sets the seekbar and posts
     * itself again. Below API 17 the body is skipped, so the bar never moves. It reads the mp and
     * seekbar fields, so it follows the row this instance built last.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (chatWindow.isDestroyed()) {

                    mp.stop();
                    mp.release();

                } else {
                    long totalDuration = mp.getDuration();
                    long currentDuration = mp.getCurrentPosition();

                    // Updating progress bar
                    int progress = getProgressPercentage(currentDuration, totalDuration);
                    seekbar.setProgress(progress);

                    // Running this thread after 100 milliseconds
                    mHandler.postDelayed(this, 100);
                }
            }
        }
    };

    public void updateProgressBar() {
        // Posts mUpdateTimeTask after a 100 ms delay; from then on the task reschedules itself.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Works in whole seconds, because both durations are truncated by integer division before the
     * ratio. For example, 4500 ms of 10000 ms gives 4 / 10 = 40. For a clip under one second both
     * values become 0, 0.0 / 0 is NaN, and intValue() returns 0.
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
