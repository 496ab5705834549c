package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import support.AppTest;
import support.Peer;

/** The user's own name and status, told to the backend and to the contacts. */
public class StatusAndNameTest extends AppTest {
    Peer asha;
    String me;

    void homeWithAsha() throws Exception {
        asha = contact("Asha");
        me = home(number());
        online();
    }

    /** The user as the backend tells a contact's phone about it. */
    JSONObject onBackend() throws Exception {
        return new JSONArray(Peer.post("contacts.json", new JSONObject().put("type", me))).getJSONObject(0);
    }

    /** The headlines Asha received with this case. */
    int headlines(int kase) throws Exception {
        int n = 0;
        for (Message m : asha.received) {
            if (m.getType() == Message.Type.headline && new JSONObject(m.getBody()).optInt("case") == kase) n++;
        }
        return n;
    }

    /** Opens the status screen from the drawer and types a status into its editor. */
    StatusActivity typeStatus(String text) throws Exception {
        ((NavigationView) last(HomeActivity.class).findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.status, 0);
        idle(200);
        StatusActivity screen = (StatusActivity) top();
        screen.findViewById(R.id.edit).performClick();
        idle(200);
        ((EditText) screen.findViewById(R.id.frame).findViewById(R.id.status)).setText(text);
        screen.findViewById(R.id.send).performClick();
        idle(200);
        return screen;
    }

    @After
    public void hangUp() {
        if (asha != null) asha.close();
    }

    @Test
    public void aNewStatusReachesTheBackendAndTheContacts() throws Exception {
        homeWithAsha();
        StatusActivity screen = typeStatus("At the beach");
        assertTrue(waitFor(() -> asha.bodyWith("At the beach") != null, 10000));
        assertEquals(1, new JSONObject(asha.bodyWith("At the beach")).getInt("case"));
        assertEquals("At the beach", onBackend().getString("status"));
        assertEquals("At the beach", ((TextView) screen.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void theCurrentStatusTypedAgainIsNotSentAgain() throws Exception {
        homeWithAsha();
        typeStatus("At the beach");
        assertTrue(waitFor(() -> headlines(1) == 1, 10000));
        top().finish();
        typeStatus("At the beach");
        idle(3000);
        assertEquals(1, headlines(1));
    }

    @Test
    public void aNewNameReachesTheBackendAndTheContacts() throws Exception {
        homeWithAsha();
        typeStatus("At the beach");
        assertTrue(waitFor(() -> headlines(1) == 1, 10000));
        ((NavigationView) last(HomeActivity.class).findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.edit_profile).performClick();
        idle(200);
        EditProfile edit = (EditProfile) top();
        assertEquals("Tester", ((EditText) edit.findViewById(R.id.username)).getText().toString());
        ((EditText) edit.findViewById(R.id.username)).setText("Meera");
        edit.findViewById(R.id.done).performClick();
        assertTrue(waitFor(() -> asha.bodyWith("Meera") != null, 10000));
        JSONObject told = new JSONObject(asha.bodyWith("Meera"));
        assertEquals(2, told.getInt("case"));
        assertTrue(told.getString("url").endsWith("/pics/" + me + ".jpg"));
        assertEquals("At the beach", onBackend().getString("status"));
        assertTrue(edit.isFinishing());
    }
}
