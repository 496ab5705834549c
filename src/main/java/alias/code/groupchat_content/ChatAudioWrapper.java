/*
 * Builds the list row for an audio or push-to-talk chat message and wires its play, upload and
 * download controls. The caller creates the wrapper with the PTT flag and then calls the
 * row-building method for a message. That method picks the sender or receiver layout and parses
 * the message JSON. It then uses the upload or download counter, the status code and whether the
 * LocalPath file exists to decide what the action button does. Playback uses the shared
 * MediaPlayer, Handler and Runnable fields: a play click starts the player and posts the Runnable,
 * which re-posts itself every 100 ms to move the seek bar using getProgressPercentage.
 */
package alias.code.groupchat_content;

import alias.code.activity.AliasGroupChatWindow;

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

import alias.code.preferences.AliasNotificationsPreferences;

import util.CommonMethods;
import util.Logs;

public class ChatAudioWrapper {

    AppCompatSeekBar  seekbar;
    View mRowView;
    TextView  time;
    /**
     * Only the receiver branch stores its progress wheel here; the sender branch uses a local
     * variable of the same name, which its click listeners capture.
     */
    private ProgressWheel  wheel;
    ImageView  action;
    private ImageView status;
    JSONObject item;
    int position;
    Chats chatItem;

    String msg_id;
    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that creates the
     * wrapper, so the progress Runnable runs on that thread. It touches the seek bar, so that
     * thread must be the UI thread.
     */
    private Handler            mHandler         = new Handler();

    /**
     * One player per wrapper, created only when the message's LocalPath file exists; the click
     * listeners and the progress Runnable all read this field, so one wrapper should back one row.
     */
    private MediaPlayer mp;
    byte                       dataArray[]      = new byte[1024];
    long                       totalSize        = 0;
    private Activity chatWindow;
    int                        FileSize;
    InputStream                inputstream;
    URL url;
    URLConnection              urlconnection;   // variable for url connection
    OutputStream               outputstream;
    TextView username;
    /**
     * Chooses the push-to-talk layouts over the plain audio layouts in both the sender and
     * receiver branches; set only through the constructor.
     */
    boolean PTT = false;
    public ChatAudioWrapper(boolean PTT)
    {
        this.PTT = PTT;
    }
    /**
     * A method, not a constructor, despite its name: it returns the inflated row. It stores the
     * activity, message and list position in fields because the click listeners and the progress
     * Runnable read them later.
     */
    public View ChatAudioWrapper(final Chats chats, Activity AliasChatDetail, final int position) {

        chatWindow = AliasChatDetail;
        chatItem = chats;
        this.position = position;
        msg_id = chatItem.getMessageid();
        // Kept when the connection value is not 1, 2 or 3; otherwise 3 reads the Wi-Fi preference,
        // 2 the roaming one and 1 the mobile-data one.
        String WhenDownload = "0,0,0,0";
        AliasNotificationsPreferences preferences = new AliasNotificationsPreferences(AliasChatDetail);

        int TypeOfNetwork = AliasGroupChatWindow.CheckConnectionValue(AliasChatDetail);

        if (TypeOfNetwork == 3) {
            WhenDownload = preferences.GetWhenConnectedwifi();

        } else if (TypeOfNetwork == 2) {
            WhenDownload = preferences.GetWhenRoaming();
        } else if (TypeOfNetwork == 1) {
            WhenDownload = preferences.GetWhenUsingmobiledata();

        }
        Logs.d("ChatAudiData", ":WD:" + WhenDownload
                + ":CT:" + TypeOfNetwork);
        // Splits the comma-separated preference value, so "0,0,0,0" gives four entries.
        final String[] MediaWhenDownload = WhenDownload.split(",");
        // A parse failure leaves item as an empty object, so later reads of item find no fields.
        try {
            item = new JSONObject(chatItem.getMessage());
        } catch (JSONException e) {
            item = new JSONObject();
        }

        // Sender rows: the upload counter and status code choose between a cancel-upload button, a
        // retry-upload button, a player, or an upload button.
        if (chatItem.isFrom_me()) {
            if(PTT)
            {
                mRowView = AliasChatDetail.getLayoutInflater().inflate(
                        R.layout.alias_sender_push_audio_file_layout, null);
                CommonMethods.SenderChatTextBGAlias(mRowView,AliasChatDetail);

            }
            else
            {
                mRowView = AliasChatDetail.getLayoutInflater().inflate(
                        R.layout.alias_sender_audio_file_layout, null);
                CommonMethods.SenderChatTextBGAlias(mRowView,AliasChatDetail);
            }


            final ProgressWheel wheel = (ProgressWheel) mRowView
                    .findViewById(R.id.progress);
            Logs.e("op", chatItem.msg_status + ","
                    + chatItem.chat_type);
            wheel.setBarColor(Color.GREEN);
            status = (ImageView) mRowView.findViewById(R.id.status);
            time = (TextView) mRowView.findViewById(R.id.time);
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasGroupChatWindow.ChatTimeSize(AliasChatDetail));


            seekbar = (AppCompatSeekBar) mRowView.findViewById(R.id.seek_bar);

            action = (ImageView) mRowView.findViewById(R.id.play);

            // Maps the status code to an icon: 1 sent, 3 delivered, 4 seen, 10 the sent drawable,
            // and 0, 5 and 6 the queue icon; any other code keeps the layout's default image.
            switch (chatItem.msg_status) {
                case "1": // server

                    status.setImageResource(R.drawable.message_sent);
                    break;
                case "3": // clients
                    status.setImageResource(R.drawable.message_deliver);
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
                case "10":
                    status.setImageResource(R.drawable.sent);
                    break;
                case "0":
                    status.setImageResource(R.drawable.message_queue);
                    break;
            }

            // A non-negative upload value means an upload is under way, so the button cancels it
            // through the activity; the cast requires the host activity to be an
            // AliasGroupChatWindow.
            if (chatItem.getUpload() >= 0) {
                wheel.spin();
                action.setImageResource(R.drawable.stop);


                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wheel.stopSpinning();
                        action.setImageResource(R.drawable.upload1);

                        ((AliasGroupChatWindow) AliasChatDetail)
                                .stopUploadVolley(msg_id, position);

                    }
                });
            } else if (chatItem.msg_status.equals("5")) {
                // Status 5 with no upload running: the button restarts the upload through
                // SendUploadIntentService, guarded by an instanceof check so other hosts only get
                // the spinner and stop icon.
                wheel.stopSpinning();
                action.setImageResource(R.drawable.upload1);


                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wheel.spin();
                        action.setImageResource(R.drawable.stop);
                        Message messageToUpload = new Message();
                        messageToUpload.setPacketID(msg_id);
                        messageToUpload.setBody(chatItem.getMessage());
                        try {
                            if (AliasChatDetail instanceof AliasGroupChatWindow) {
                                ((AliasGroupChatWindow) AliasChatDetail)
                                        .SendUploadIntentService(msg_id, position);
                            }
                        } catch (Exception e) {
                            Logs.e("e", "e", e);
                        }
                    }
                });
            } else {
                // Neither uploading nor status 5: the row becomes a player if the local file
                // exists, otherwise an upload button.
                wheel.stopSpinning();
                try {
                    // Parsed again inside this try, so a missing message, LocalPath or date key
                    // jumps to the catch below before any listener is attached.
                    item = new JSONObject(chatItem.getMessage());
                    String localPath = item.getJSONObject("message").getString(
                            "LocalPath");
                    if (! TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                        mp = new MediaPlayer();
                        CommonMethods.ReleaseOnDetach(mRowView, mp, mHandler, mUpdateTimeTask);
                        time.setText(chatItem.getTimeString(Long.parseLong(item
                                .getString("date"))));
                        mp.setDataSource(item.getJSONObject("message")
                                .getString("LocalPath"));
                        // Both completion and error only reset the icon to play; returning false
                        // from onError makes MediaPlayer call the completion listener as well.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mplayer) {
                                action.setImageResource(R.drawable.play_alias);

                            }
                        });
                        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            public boolean onError(MediaPlayer arg0, int arg1,
                                                   int arg2) {
                                action.setImageResource(R.drawable.play_alias);
                                return false;
                            }

                        });
                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Toggles playback: when not playing it prepares and starts,
                                // otherwise it pauses and shows the play icon.
                                if (!mp.isPlaying()) {

                                    action.setImageResource(R.drawable.pause_alias);
                                    seekbar.setProgress(0);
                                    seekbar.setMax(100);
                                    try {
                                        // prepare() is valid only in the Initialized or Stopped
                                        // state. The first click succeeds. After a pause or a
                                        // finished clip the player is Paused or PlaybackCompleted,
                                        // so prepare throws IllegalStateException. The generic
                                        // catch logs it, and start() then resumes or replays.
                                        mp.prepare();
                                    } catch (IOException e) {
                                        Logs.e("e", "e", e);
                                        // An IOException means the source cannot be read; the icon
                                        // goes back to play and the listener is removed, so the
                                        // button stops responding.
                                        action.setImageResource(R.drawable.play_alias);
                                        action.setOnClickListener(null);
                                        return;
                                    } catch (Exception e) {
                                        Logs.e("e", "e", e);
                                    }

                                    // Starting before posting the update task means the first run,
                                    // 100 ms later, reads the duration and position of a started
                                    // player.
                                    mp.start();
                                    // Updating progress bar
                                    updateProgressBar();
                                } else {
                                    mp.pause();
                                    action.setImageResource(R.drawable.play_alias);
                                }
                            }
                        });
                    } else {

                        // No playable file: the button resends the upload the same way as the
                        // status-5 case.
                        action.setImageResource(R.drawable.upload1);
                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wheel.spin();
                                action.setImageResource(R.drawable.stop);
                                Message messageToUpload = new Message();
                                messageToUpload.setPacketID(msg_id);
                                messageToUpload.setBody(chatItem.getMessage());
                                try {
                                    if (AliasChatDetail instanceof AliasGroupChatWindow) {
                                        ((AliasGroupChatWindow) AliasChatDetail)
                                                .SendUploadIntentService(msg_id, position);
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
            // Receiver rows make the same choice as sender rows, with download in place of upload.
            if(PTT)
            {
                mRowView = AliasChatDetail.getLayoutInflater().inflate(
                        R.layout.receiver_push_audio_file_layout, null);
            }
            else
            {
                mRowView = AliasChatDetail.getLayoutInflater().inflate(
                        R.layout.receiver_audio_file_layout, null);
            }
            username = (TextView)mRowView.findViewById(R.id.username);
            username.setVisibility(View.VISIBLE);

            try {
                // The sender's display name comes from the "from" field; if that field is missing
                // the exception is ignored and the layout's default text stays.
                String strcontactname = CommonMethods.contactExistsAlias(item.getString("from"),AliasChatDetail);
                username.setText(strcontactname);

            } catch (JSONException e1) {

            }

            wheel = (ProgressWheel) mRowView.findViewById(R.id.progress);
            Logs.e("op", chatItem.msg_status + ","
                    + chatItem.chat_type);
            wheel.setBarColor(Color.BLUE);
            status = (ImageView) mRowView.findViewById(R.id.status);
            time = (TextView) mRowView.findViewById(R.id.time);
            seekbar = (AppCompatSeekBar) mRowView.findViewById(R.id.seek_bar);
            action = (ImageView) mRowView.findViewById(R.id.play);


            // A missing or non-numeric date is only logged, so the rest of the row is still built.
            try {
                time.setText(chatItem.getTimeString(Long.parseLong(item
                        .getString("date"))));
            } catch (Exception e) {
                Logs.e("e", "e", e);
            }


            try {

                // A non-negative download value means a download is under way; the button cancels
                // it, and the cast requires an AliasGroupChatWindow host.
                if (chatItem.getDownload() >= 0) {
                    wheel.spin();
                    action.setImageResource(R.drawable.stop);


                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ((AliasGroupChatWindow) AliasChatDetail)
                                    .stopDownLoadVolley(msg_id, position);

                        }
                    });

                } else if (chatItem.msg_status.equals("5")) {
                    // Status 5: the button starts a download through SendDownLoadIntentService
                    // while showing the upload icon.
                    wheel.stopSpinning();
                    action.setImageResource(R.drawable.upload1);

                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AliasChatDetail instanceof AliasGroupChatWindow) {
                                ((AliasGroupChatWindow) AliasChatDetail)
                                        .SendDownLoadIntentService(msg_id, position);
                            }
                        }
                    });

                } else {
                    // A missing message or LocalPath throws JSONException, which the outer catch
                    // swallows, so the button gets no listener.
                    String localPath = item.getJSONObject("message").getString(
                            "LocalPath");
                    if ( ! TextUtils.isEmpty(localPath) &&  new File(localPath).exists()) {

                        action.setImageResource(R.drawable.receiver_play);
                        try {
                            mp = new MediaPlayer();
                            CommonMethods.ReleaseOnDetach(mRowView, mp, mHandler, mUpdateTimeTask);


                            mp.setDataSource(item.getJSONObject("message")
                                    .getString("LocalPath"));
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mplayer) {
                                    action.setImageResource(R.drawable.receiver_play);

                                }
                            });
                            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                public boolean onError(MediaPlayer arg0, int arg1,
                                                       int arg2) {
                                    action.setImageResource(R.drawable.receiver_play);
                                    return false;
                                }

                            });
                        } catch (IOException | JSONException e) {
                            Logs.e("e", "e", e);
                            // If the data source cannot be set, the player is released and the row
                            // is returned early with a play icon but no click handler.
                            mp.release();
                            return mRowView;
                        }
                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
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
                                    // Updating progress bar
                                    updateProgressBar();
                                } else {
                                    mp.pause();
                                    action.setImageResource(R.drawable.receiver_play);
                                }
                            }
                        });

                    } else {
                        // The file is absent, so the button requests a download.
                        wheel.stopSpinning();
                        action.setImageResource(R.drawable.upload1);

                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AliasChatDetail instanceof AliasGroupChatWindow) {
                                    ((AliasGroupChatWindow) AliasChatDetail)
                                            .SendDownLoadIntentService(msg_id, position);
                                }
                            }
                        });

                    }
                }

            } catch (JSONException e1) {


            }

        }

        return mRowView;
    }

    /**
     * Schedules the first seek-bar update 100 ms after playback starts.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            // Below API 17 the task does nothing and does not re-post, so the seek bar stays where
            // the click left it.
            if (Build.VERSION.SDK_INT >= 17) {
                // Once the activity is destroyed the player is stopped and released and the task
                // is not posted again, which ends the loop.
                if (chatWindow.isDestroyed()) {
                    mp.stop();
                    mp.release();
                } else {

                    long totalDuration = mp.getDuration();
                    long currentDuration = mp.getCurrentPosition();

                    int progress = (getProgressPercentage(currentDuration,
                            totalDuration));

                    // Re-posting keeps the loop running for as long as the activity lives,
                    // including while paused, when the percentage simply stays the same.
                    seekbar.setProgress(progress);
                    // Running this thread after 100 milliseconds
                    mHandler.postDelayed(this, 100);
                }
            }

        }
    };

    /**
     * Works in whole seconds: 45,300 ms of 90,800 ms becomes 45 / 90 * 100 = 50. Truncating to
     * seconds gives a clip under one second a zero divisor, and double division by zero does not
     * throw.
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
