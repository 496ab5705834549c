package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.linphone.CallActivity;

import fragments.CallsFragment;
import support.HomeTest;
import support.Peer;

/** Job N21: calls and the call log. */
public class CallsTest extends HomeTest {

    @Test
    public void anAudioCallOpensTheCallScreenAndLandsInTheCallLog() throws Exception {
        Peer peer = new Peer(number());
        HomeActivity home = home(peer, "Ann");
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
        System.out.println("DETAIL " + ((TextView) top().findViewById(R.id.calls_Name)).getText());
        peer.close();
    }
}
