// Stand-in for Linphone's LinphoneManager (no SIP): owns the one LinphoneCore, records calls, opens the call screens and posts the incoming-call notification.
package org.linphone;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import net.calbenor.HomeCallNotification;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.mediastream.MediastreamerAndroidContext;

import util.CommonMethods;
import util.Constants;

public class LinphoneManager {
    private static final LinphoneManager instance = new LinphoneManager();
    private final LinphoneCore lc = new LinphoneCore();

    public static LinphoneManager getInstance() {
        return instance;
    }

    public static LinphoneCore getLc() {
        return instance.lc;
    }

    public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return instance.lc;
    }

    /** Places a call to the user name (or sip:user@domain) and opens CallActivity. */
    public LinphoneCall newOutgoingCall(String to, String displayName, boolean video) {
        LinphoneCall call = new LinphoneCall(new LinphoneAddress(userOf(to), displayName), new LinphoneCallParams(video));
        lc.setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        open(CallActivity.class, video);
        return call;
    }

    /**
     * Stands in for a SIP invite arriving from the user name: records the call, opens
     * CallIncomingActivity and posts the incoming-call notification, whose tap, Answer and Decline
     * open the app's HomeCallNotification, until the call leaves the incoming state.
     */
    public LinphoneCall receiveCall(String from, String displayName, boolean video) {
        final LinphoneCall call = new LinphoneCall(new LinphoneAddress(userOf(from), displayName), new LinphoneCallParams(video));
        lc.setState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        open(CallIncomingActivity.class, video);
        final Context context = MediastreamerAndroidContext.getContext();
        if (context != null) {
            // The notification goes once the call leaves the incoming state: answered, declined or ended.
            lc.addListener(new LinphoneCoreListenerBase() {
                @Override
                public void callState(LinphoneCore core, LinphoneCall changed, LinphoneCall.State state, String message) {
                    if (changed == call && state != LinphoneCall.State.IncomingReceived) {
                        core.removeListener(this);
                        NotificationManagerCompat.from(context).cancel(CommonMethods.CALL_NOTIFICATION_ID);
                    }
                }
            });
            CommonMethods.NotificationChannelService(context);
            NotificationManagerCompat.from(context).notify(CommonMethods.CALL_NOTIFICATION_ID, CommonMethods.CreateNotificationBuilder(context)
                    .setContentText("Incoming call from " + userOf(from))
                    .setContentIntent(action(context, Constants.INCOMING_CALL_ACTION))
                    .addAction(0, "Answer", action(context, Constants.ANSWER_ACTION))
                    .addAction(0, "Decline", action(context, Constants.DECLINE_ACTION)).build());
        }
        return call;
    }

    private static PendingIntent action(Context context, String extra) {
        Intent intent = new Intent(context, HomeCallNotification.class).putExtra(extra, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, extra.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        if (call == null || call.getState() != LinphoneCall.State.IncomingReceived) {
            return false;
        }
        lc.setState(call, LinphoneCall.State.Connected, "Connected");
        lc.setState(call, LinphoneCall.State.StreamsRunning, "Streams running");
        return true;
    }

    private static String userOf(String address) {
        String user = address.startsWith("sip:") ? address.substring(4) : address;
        return user.contains("@") ? user.substring(0, user.indexOf('@')) : user;
    }

    private static void open(Class<?> screen, boolean video) {
        Context context = MediastreamerAndroidContext.getContext();
        if (context != null) {
            context.startActivity(new Intent(context, screen).putExtra("VideoEnabled", video)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
