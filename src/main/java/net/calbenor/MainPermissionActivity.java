package net.calbenor;

import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

import model.Contacts;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

import preferences.UserInfoPreferences;

import sql.AliasDB;
import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.DateFormats;
import util.Logs;

/**
 * The home screen's base: places the audio and video calls the other screens ask for, keeps the
 * call log from the call states, and acts on the extras the home screen is started with.
 */
public class MainPermissionActivity extends PermissionActivity {

    private static MainPermissionActivity instance;
    public UserInfoPreferences userInfoPreferences;

    /**
     * The call in progress: mode 0 normal, 1 alias (its log goes to AliasDB), direction, start
     * time and whether it was answered.
     */
    int callMode = 0;
    boolean callIncoming;
    boolean callAnswered;
    String callStart;

    /**
     * The live home screen, or null when there is none.
     */
    public static MainPermissionActivity instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        userInfoPreferences = new UserInfoPreferences(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume then acts on the extras of the newest start.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
        }
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Writes one calls row when a call ends: callStatus 1 incoming / 0 outgoing, callType 1 video
     * / 0 voice, receiveStatus 2 answered / 0 not answered.
     */
    public LinphoneCoreListenerBase mListener = new LinphoneCoreListenerBase() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            Logs.d("CallState", "::" + state + "::" + message);
            if (state == LinphoneCall.State.OutgoingInit || state == LinphoneCall.State.IncomingReceived) {
                callIncoming = state == LinphoneCall.State.IncomingReceived;
                if (callIncoming) {
                    callMode = 0;
                }
                callAnswered = false;
                callStart = new DateFormats().LocalDBDate(new Date());
            } else if (state == LinphoneCall.State.Connected) {
                callAnswered = true;
            } else if (state == LinphoneCall.State.CallEnd && callStart != null) {
                DB db = callMode == 1 ? AliasDB.getInstance(MainPermissionActivity.this) : DB.getInstance(MainPermissionActivity.this);
                db.SaveCalls(call.getRemoteAddress().getUserName(), call.getRemoteParams() != null && call.getRemoteParams().getVideoEnabled() ? 1 : 0,
                        callIncoming ? 1 : 0, callStart, new DateFormats().LocalDBDate(new Date()), callAnswered ? 2 : 0);
                callStart = null;
                APPListener.getInstance().SetIHomeItemsCallsRefresh();
            }
        }
    };

    public void AudioCallBack(String name, String username, int mode) {
        Calling(name, username, mode, false);
    }

    public void VideoCallBack(String name, String username, int mode) {
        Calling(name, username, mode, true);
    }

    private void Calling(String name, String username, int mode, boolean video) {
        callMode = mode;
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
            lc.addListener(mListener);
        }
        LinphoneManager.getInstance().newOutgoingCall(username, name, video);
    }

    /**
     * Registers the phone for calls once the permissions are granted: the call service is started
     * when it is not running, and the call log listener is added to its core.
     */
    public void onCreatePhoneRegisterBackground() {
        if (!LinphoneService.isReady()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        }
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
            lc.addListener(mListener);
        }
    }

    /**
     * The contacts app's entries (HomeCallNotification) start home with extras calling (Message,
     * AudioCall or VideoCall) and username. Each start is acted on once.
     */
    public void getExternalActivity() {
        Intent intent = getIntent();
        String calling = intent.getStringExtra("calling");
        String username = intent.getStringExtra("username");
        if (calling == null || username == null) {
            return;
        }
        intent.removeExtra("calling");
        switch (calling) {
            case "Message":
                Contacts contacts = DB.getInstance(this).getSingleData(username);
                if (contacts != null) {
                    Intent chat = new Intent(this, ChatWindow.class);
                    CommonMethods.SetNormalChatBundle(chat, contacts.getUsername(), contacts.getStatus(), contacts.getImage_url(), contacts.getHashTag(), contacts.getVerify());
                    startActivity(chat);
                }
                break;
            case "AudioCall":
                AudioCallBack(CommonMethods.contactExists(username, this), username, 0);
                break;
            case "VideoCall":
                VideoCallBack(CommonMethods.contactExists(username, this), username, 0);
                break;
        }
    }

    /**
     * Notifications start home with the extra ClassName naming the screen to open; the home
     * screen's router opens it, once per start.
     */
    public void GetIntentParameterAction() {
        if (getIntent().hasExtra(Constants.CLASS_NAME) && this instanceof HomeActivity) {
            ((HomeActivity) this).getExtraDataCalls();
            getIntent().removeExtra(Constants.CLASS_NAME);
        }
    }
}
