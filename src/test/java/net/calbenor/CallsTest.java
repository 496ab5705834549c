package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.linphone.CallActivity;
import org.linphone.CallIncomingActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;

import fragments.CallsFragment;
import support.FromHome;
import support.Peer;

/** Calls and the call log. */
public class CallsTest extends FromHome {

    @Test
    public void anAudioCallOpensTheCallScreenAndLandsInTheCallLog() throws Exception {
        Peer peer = contact("Ann");
        HomeActivity home = atHome();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        home.findViewById(R.id.fab).performClick();
        assertTrue(waitFor(() -> top() instanceof ContactsActivity, 3000));
        View contact = row((RecyclerView) top().findViewById(R.id.recycler_view), 0);
        assertEquals("Ann", ((TextView) contact.findViewById(R.id.name)).getText().toString());
        contact.findViewById(R.id.calls).performClick();
        assertTrue(waitFor(() -> top() instanceof CallActivity, 3000));
        Activity call = top();
        assertTrue(text(call.getWindow().getDecorView(), "Ann\n" + peer.number) != null);
        text(call.getWindow().getDecorView(), "Hang up").performClick();
        idle(500);

        RecyclerView log = fragment(home, CallsFragment.class).getView().findViewById(R.id.recycler_view);
        View entry = row(log, 0);
        assertEquals("Ann", ((TextView) entry.findViewById(R.id.calls_Name)).getText().toString());
        entry.performClick();
        assertTrue(waitFor(() -> top() instanceof CallsDetailActivity, 3000));
        assertEquals("Ann", ((TextView) top().findViewById(R.id.calls_Name)).getText().toString());
        assertTrue(text(top().findViewById(R.id.llAddDateTime), "Outgoing voice call") != null);
        assertTrue(text(top().findViewById(R.id.llAddDateTime), "Cancelled") != null);
        peer.close();
    }

    /** The details of the newest call-log entry. */
    Activity details(HomeActivity home) throws Exception {
        row(fragment(home, CallsFragment.class).getView().findViewById(R.id.recycler_view), 0).performClick();
        assertTrue(waitFor(() -> top() instanceof CallsDetailActivity, 3000));
        return top();
    }

    /** Taps an action of the shown notification with this text. */
    void tap(String text, String action) throws Exception {
        for (Notification.Action a : notification(text).actions) {
            if (action.contentEquals(a.title)) a.actionIntent.send();
        }
        idle(100);
    }

    @Test
    public void incomingCallsAnsweredOrDeclinedFromTheirNotificationAreLogged() throws Exception {
        Peer ann = contact("Ann");
        HomeActivity home = atHome();
        LinphoneManager.getInstance().receiveCall(ann.number, "", false);
        assertTrue(waitFor(() -> top() instanceof CallIncomingActivity, 3000));
        tap("Incoming call from " + ann.number, "Answer");
        assertTrue(waitFor(() -> top().getClass() == CallActivity.class, 3000));
        assertEquals(LinphoneCall.State.StreamsRunning, LinphoneManager.getLc().getCurrentCall().getState());
        assertNull(notification("Incoming call from " + ann.number));
        text(top().getWindow().getDecorView(), "Hang up").performClick();
        idle(500);
        assertTrue(text(details(home).findViewById(R.id.llAddDateTime), "Incoming voice call") != null);

        idle(5000); // the log keeps one call per contact and start second
        LinphoneManager.getInstance().receiveCall(ann.number, "", true);
        assertTrue(waitFor(() -> top() instanceof CallIncomingActivity, 3000));
        tap("Incoming call from " + ann.number, "Decline");
        idle(500);
        assertEquals(0, LinphoneManager.getLc().getCalls().length);
        assertEquals(2, sql.DB.getInstance(app).getAllCalls().size());
        assertTrue(text(details(home).findViewById(R.id.llAddDateTime), "Missed video call") != null);
        ann.close();
    }
}
