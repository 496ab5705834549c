/*
 * Routes intents from call notifications, contact-app actions and shares to the matching screen or
 * call action, then closes itself. CallingMethod checks the intent in a fixed order and takes the
 * first match. The decline, hang-up and answer extras act directly on the calls held by the
 * Linphone core, and other extras open the home, alias home or incoming-call screens. Contact MIME
 * types open home with a "calling" mode and a username, and ACTION_SEND goes to ReceivedSendFiles.
 * Answering builds parameters for each call and opens CallActivity in video or audio mode.
 */
package net.calbenor;

import alias.code.AliasHomeActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import contactManager.ContactManager;

import model.Contacts;

import org.linphone.CallActivity;
import org.linphone.CallIncomingActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.Reason;

import sql.DB;

import util.CommonMethods;
import util.Logs;

/**
 * Has no layout. It acts on the intent from a call notification, a contact-app entry or a
 * share, then finishes straight away.
 */
public class HomeCallNotification extends AppCompatActivity {

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All routing happens here in onCreate, and the activity finishes at the end of
        // CallingMethod.
        CallingMethod();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void CallingMethod() {
        Intent intent = getIntent();
        // Decline declines every call the core holds; hang-up terminates every call.
        if (intent.hasExtra("net.calbenor.decline")) {
            DeclineMethod();
        } else if (intent.hasExtra("net.calbenor.hangup")) {
            LinphoneManager.getLc().terminateAllCalls();
            // Hang-up cancels the calling notification once, after all calls are terminated.
            CommonMethods.cancelNotificationCalling(getBaseContext());
        } else if (getIntent().hasExtra("net.calbenor.answer")) {
            // Each non-null call is answered in turn. With several calls, each successful accept
            // starts CallActivity again.
            for (LinphoneCall call : LinphoneManager.getLc().getCalls()) {
                if (call != null) {
                    Answers(call);
                }
            }

        } else if (intent.hasExtra("net.calbenor.outgoingCall")) {
            // Outgoing-call and missed-call intents both open home. Only the missed-call variants
            // also cancel the calling notification; the incoming branch leaves it in place.
            startActivity(new Intent(getBaseContext(), HomeActivity.class));

        } else if (intent.hasExtra("net.calbenor.incomingCall")) {
            startActivity(new Intent(getBaseContext(), CallIncomingActivity.class));

        } else if (intent.hasExtra("net.calbenor.missedCall")) {
            startActivity(new Intent(getBaseContext(), HomeActivity.class));
            CommonMethods.cancelNotificationCalling(getBaseContext());
        } else if (intent.hasExtra("net.calbenor.missedCallAlias")) {
            startActivity(new Intent(getBaseContext(), AliasHomeActivity.class));
            CommonMethods.cancelNotificationCalling(getBaseContext());
        } else if (intent.getType() != null && intent.getType().equals(ContactManager.Mine_Type_Message)) {
            String username = CommonMethods.GetUserInformation(intent, getBaseContext());
            if (username != null) {
                Intent intentCalling = new Intent(getBaseContext(), HomeActivity.class);
                intentCalling.putExtra("calling", "Message");
                intentCalling.putExtra("username", username);
                startActivity(intentCalling);
            } else {
                startActivity(new Intent(getBaseContext(), HomeActivity.class));
            }

        } else if (intent.getType() != null && intent.getType().equals(ContactManager.Mine_Type_AudioCall)) {
            String username = CommonMethods.GetUserInformation(intent, getBaseContext());

            if (username != null) {
                Intent intentCalling = new Intent(getBaseContext(), HomeActivity.class);
                intentCalling.putExtra("calling", "AudioCall");
                intentCalling.putExtra("username", username);
                startActivity(intentCalling);
            } else {
                startActivity(new Intent(getBaseContext(), HomeActivity.class));
            }
        } else if (intent.getType() != null && intent.getType().equals(ContactManager.Mine_Type_VideoCall)) {
            String username = CommonMethods.GetUserInformation(intent, getBaseContext());
            if (username != null) {
                Intent intentCalling = new Intent(getBaseContext(), HomeActivity.class);
                intentCalling.putExtra("calling", "VideoCall");
                intentCalling.putExtra("username", username);
                startActivity(intentCalling);
            } else {
                startActivity(new Intent(getBaseContext(), HomeActivity.class));
            }
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            ReceivedSendFiles(intent);
        }
        // Runs on every path, including intents that match no branch, which simply close.
        finish();
    }

    /**
     * Only a vCard share without a stream URI ends at the "Unsupported content" toast. Every
     * non-vCard path clears the flag. Every other share opens the chat of the direct-share
     * target's contact (ShareChooserTargetService; home without one), which sends the shared text
     * or image as typed or picked.
     */
    void ReceivedSendFiles(Intent intent) {
        String type = intent.getType();
        // An exception while reading the vCard extras, such as getExtras() returning null, also
        // leaves this true and ends at the toast.
        boolean isSharintText = true;
        Contacts contacts = DB.getInstance(this).getSingleData(intent.getStringExtra(ShareChooserTargetService.KEY_ID));
        // The target is chosen and the contact's chat bundle is filled before any content extras,
        // so both end up on the same intent.
        Intent chat = new Intent(getBaseContext(), contacts != null ? ChatWindow.class : HomeActivity.class);
        if (contacts != null) {
            CommonMethods.SetNormalChatBundle(chat, contacts.getUsername(), contacts.getStatus(), contacts.getImage_url(), contacts.getHashTag(), contacts.getVerify());
        }

        // The vCard branch copies neither the stream nor any text onto the chat intent; it only
        // decides whether the chat is started.
        if (type != null && type.equals("text/x-vcard")) {
            try {
                Uri content = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
                if (content != null) {
                    isSharintText = false;
                }
            } catch (Exception e) {
                Logs.e(e);
            }
        } else {
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (sharedText == null) {
                // Falls back to a CharSequence extra for senders that put styled text rather than
                // a String.
                CharSequence sequence = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                if (sequence != null) {
                    sharedText = sequence.toString();
                }
            }
            String sharedSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            if (sharedText == null || sharedText.length() == 0) {
                if (sharedSubject == null || sharedSubject.length() == 0) {
                } else {
                    chat.putExtra(Intent.EXTRA_TEXT, sharedSubject);
                }
            } else {
                if ((sharedText.startsWith("http://") || sharedText.startsWith("https://"))
                        && (sharedSubject != null && sharedSubject.length() != 0)) {
                    chat.putExtra(Intent.EXTRA_TEXT, sharedSubject + "\n" + sharedText);
                } else {
                    chat.putExtra(Intent.EXTRA_TEXT, sharedText);
                }
            }
            Uri content;
            // The stream may come as a Uri or as another Parcelable, which is parsed from its
            // string form.
            Parcelable parcelable = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (parcelable != null) {
                if (parcelable instanceof Uri) {
                    content = (Uri) parcelable;
                } else {
                    content = Uri.parse(parcelable.toString());
                }

                if (content == null) {
                    // Returning here leaves the chat unstarted; CallingMethod still finishes
                    // afterwards.
                    return;
                }
                // The stream is attached only for an image/ MIME type or a URI ending in ".jpg" in
                // any case. For example, a shared PDF drops its stream, but the chat still opens
                // with any text.
                if (type != null && type.startsWith("image/")) {
                    chat.putExtra(Intent.EXTRA_STREAM, content);
                } else if (content.toString().toLowerCase().endsWith(".jpg")) {
                    chat.putExtra(Intent.EXTRA_STREAM, content);
                }
            }
            isSharintText = false;
        }
        if (isSharintText) {
            Toast.makeText(HomeCallNotification.this, "Unsupported content", Toast.LENGTH_SHORT).show();
        } else {
            startActivity(chat);
        }
    }

    private void DeclineMethod() {
        // Each non-null call is declined with Reason.Declined, and the notification cancel repeats
        // once per declined call.
        for (LinphoneCall call : LinphoneManager.getLc().getCalls()) {
            if (call != null) {
                LinphoneManager.getLc().declineCall(call, Reason.Declined);
                CommonMethods.cancelNotificationCalling(getBaseContext());
            }
        }
    }

    private void Answers(LinphoneCall call) {
        LinphoneCallParams params = LinphoneManager.getLc().createCallParams(call);
        // Low-bandwidth mode is enabled whenever LinphoneUtils does not report a high-bandwidth
        // connection for the service's context.
        boolean isLowBandwidthConnection = !LinphoneUtils.isHighBandwidthConnection(LinphoneService.instance().getApplicationContext());

        if (params != null) {
            params.enableLowBandwidth(isLowBandwidthConnection);
        } else {
            Logs.e("CallIncoming", "Could not create call_app params for call_app");
        }

        // Null parameters and a refused accept end the same way: the notification is cancelled and
        // a failure toast is shown.
        if (params == null || !LinphoneManager.getInstance().acceptCallWithParams(call, params)) {
            CommonMethods.cancelNotificationCalling(getBaseContext());
            Toast.makeText(HomeCallNotification.this, R.string.couldnt_accept_call, Toast.LENGTH_LONG).show();
        } else {
            LinphoneCallParams remoteParams = call.getRemoteParams();
            // Video mode needs all three: remote parameters present, video enabled by the caller,
            // and the preference to accept video requests automatically.
            if (remoteParams != null && remoteParams.getVideoEnabled() && LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests()) {
                startVideoActivity(call);
            } else {
                startIncallActivity(call);
            }

        }
    }

    /**
     * Both launchers open CallActivity and differ only in the "VideoEnabled" flag.
     */
    public void startVideoActivity(LinphoneCall call) {
        Intent i = new Intent(HomeCallNotification.this, CallActivity.class);
        i.putExtra("VideoEnabled", true);
        startActivity(i);
    }

    public void startIncallActivity(LinphoneCall call) {
        Intent i = new Intent(HomeCallNotification.this, CallActivity.class);
        i.putExtra("VideoEnabled", false);
        startActivity(i);
    }
}
