/*
 * Records a push-to-talk voice clip inside a borderless, transparent dialog while a countdown
 * shows how much recording time is left. The first onCreateView inflates the layout, which starts
 * the ripple animation, a 20-second TimeCount and the MediaRecorder together. Pressing Send or
 * reaching the end of the countdown goes through OnFinish to stopRecording(true), which hands the
 * file path and the recorded length to the hosting AliasChatWindow. Cancel and onDestroyView stop
 * without uploading. Every stop releases the recorder and dismisses the dialog.
 */
package alias.code.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import interfaces.ITimeCount;

import java.io.File;
import java.io.IOException;

import net.calbenor.R;

import util.PathUtils;
import util.RippleBackground;
import util.TimeCount;

/**
 *  <p>This dialog records a push-to-talk voice message and shows the user how much
 * recording time is left.</p>
 */
public class AliasPTTDialogFragment extends DialogFragment implements View.OnClickListener, ITimeCount {

    TextView TextUsername, TextTime;
    RippleBackground rippleBackground;
    MediaRecorder mediaRecorder;
    String mFileName;
    TimeCount timeCount;
    View view;
    /**
     * This is the total recording window in milliseconds. It sets the timer length and is also the
     * base from which the recorded length is worked out in stopRecording.
     */
    int SPLASH_DISPLAY_DURATION = 20000;
    /**
     * This holds the whole seconds left at the last tick. stopRecording subtracts it from the
     * total to get the seconds recorded.
     */
    long value = 0;
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    private MediaRecorder recorder = null;
    private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
    private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";
    private int currentFormat = 0;
    private int[] output_formats = {MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.OutputFormat.THREE_GPP};
    private String[] file_exts = {AUDIO_RECORDER_FILE_EXT_MP4, AUDIO_RECORDER_FILE_EXT_3GP};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFileName = mFileName + getFilename();
    }

    /**
     * "Name" fills the title line shown in assignWidgetIds. Both values are stored as arguments so
     * they survive the fragment being recreated.
     */
    public static AliasPTTDialogFragment newInstance(String param1, String param2) {
        AliasPTTDialogFragment fragment = new AliasPTTDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("Name", param1);
        args.putSerializable("UserName", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0f;
        dialog.getWindow().setAttributes(lp);
        // requestFeature must come before any content is added to the window, which DialogFragment
        // only does after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in a field, so assignWidgetIds runs only once per instance.
        // This keeps a second onCreateView from starting another timer and another recording.
        if (null == view) {
            view = inflater.inflate(R.layout.alias_ptt_dialog_view, container, false);
            assignWidgetIds();
        }
        return view;
    }

    private void assignWidgetIds() {
        rippleBackground = (RippleBackground) view.findViewById(R.id.content);
        rippleBackground.startRippleAnimation();
        TextUsername = (TextView) view.findViewById(R.id.TextUsername);
        TextTime = (TextView) view.findViewById(R.id.TextTime);
        AppCompatButton btn_cancel = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        AppCompatButton btn_send = (AppCompatButton) view.findViewById(R.id.btn_send);
        btn_cancel.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        TextUsername.setText("PTT with " + getArguments().getString("Name"));
        // Any earlier timer is cancelled so that only one countdown drives the tick and finish
        // callbacks of this fragment.
        if (null != timeCount) {
            timeCount.cancel();
        }
        // The timer runs for the full 20000 ms in 1000 ms steps. This fragment is registered as
        // its ITimeCount, so it receives OnTickListener and OnFinish.
        timeCount = new TimeCount(SPLASH_DISPLAY_DURATION, 1000);
        timeCount.setiTimeCount(this);
        timeCount.start();
        startRecording();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel: {
                stopRecording(false);
                if (rippleBackground.isRippleAnimationRunning()) {
                    rippleBackground.stopRippleAnimation();
                }
                dismiss();
                break;
            }
            case R.id.btn_send: {
                if (rippleBackground.isRippleAnimationRunning()) {
                    rippleBackground.stopRippleAnimation();
                }
                OnFinish();
                break;
            }
        }
    }

    @Override
    public void OnTickListener(long millisUntilFinished) {
        // Integer division drops the milliseconds. For example, 14500 ms left gives 14, shown as
        // "00:14", and 7200 ms gives 7, which gets a leading zero and shows as "00:07".
        value = millisUntilFinished / 1000;
        if (value > 9) {
            TextTime.setText("00:" + value);
        } else {
            TextTime.setText("00:0" + value);
        }
    }

    @Override
    public void OnFinish() {
        if (rippleBackground.isRippleAnimationRunning()) {
            rippleBackground.stopRippleAnimation();
        }
        // This path is reached both from the Send button and from the end of the countdown. Either
        // way the clip is uploaded if recording stopped cleanly.
        stopRecording(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled here, rather than finished, so nothing is uploaded.
        if (null != timeCount) {
            timeCount.cancel();
        }
        stopRecording(false);
    }

    /**
     * This method starts recording audio from the microphone into the PTT
     * recording file.
     */
    private void startRecording() {
        // MediaRecorder needs this call order: source, then format, then encoder and output file,
        // then prepare and start. The MPEG_4 format matches the ".mp4" extension that getFilename
        // takes from file_exts[0].
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(getFilename());
        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            // If prepare or start fails, the recorder is released and set to null, so
            // stopRecording later skips the stop and upload and only dismisses the dialog.
            recorder.release();
            recorder = null;
        } catch (IOException e) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * This method returns the path of the PTT recording file, creating the
     * audio directory if needed.
     */
    private String getFilename() {
        String filepath = PathUtils.getAudioDir();
        File file = new File(filepath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // currentFormat is never changed in this class, so every call returns the same path ending
        // in "PTTRecording.mp4". Each new recording therefore replaces the previous file.
        return (file.getAbsolutePath() + "/" + "PTTRecording" + file_exts[currentFormat]);
    }

    private void stopRecording(boolean Is) {
        if (null != recorder) {
            boolean stopped = true;
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured.
                // In that case the clip is still released but not uploaded.
                recorder.stop();
            } catch (RuntimeException e) {
                stopped = false;
            }
            recorder.release();
            recorder = null;
            // recorded seconds = total duration in seconds minus seconds left
            long value = SPLASH_DISPLAY_DURATION / 1000 - this.value;
            // An upload needs both a send request and a clean stop. Its length string is the
            // recorded seconds, for example 20 − 14 = 6, shown as "00:06". The cast means the host
            // activity must be AliasChatWindow.
            if (Is && stopped) {
                ((AliasChatWindow) getActivity()).startUploadingAudioPushToTalk(getFilename(), (value > 9) ? "00:" + value : "00:0" + value);
            }
        }
        // The dialog is dismissed even when no recorder is active, so cancel and destroy paths
        // close it whatever the recording state.
        dismiss();
    }

    private android.media.MediaRecorder.OnErrorListener errorListener = new android.media.MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            // The toast shows the raw what and extra codes from MediaRecorder without translating
            // them.
            Toast.makeText(AliasPTTDialogFragment.this.getActivity(),
                    "Error: " + what + ", " + extra, Toast.LENGTH_SHORT).show();
        }
    };

    private android.media.MediaRecorder.OnInfoListener infoListener = new android.media.MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            Toast.makeText(AliasPTTDialogFragment.this.getActivity(),
                    "Warning: " + what + ", " + extra, Toast.LENGTH_SHORT).show();
        }
    };
}
