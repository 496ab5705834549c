package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;

import sql.DB;
import support.FromHome;
import support.Peer;
import util.xmppservice;

/** Staying connected; what was typed offline goes out once the connection is back. */
public class ReconnectTest extends FromHome {

    /** The network drops under the chat connection, as when the phone loses its signal. */
    static void loseNetwork() throws Exception {
        java.lang.reflect.Field socket = XMPPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((java.net.Socket) socket.get(xmppservice.connection)).close();
    }

    @Test
    public void aMessageTypedOfflineIsSentAfterReconnecting() throws Exception {
        Peer ann = contact("Ann");
        atHome();
        assertTrue(waitFor(() -> xmppservice.IsConnected() && xmppservice.connection.isAuthenticated(), 10000));
        ChatWindow chat = chatWith(ann);

        loseNetwork();
        assertTrue(waitFor(() -> !xmppservice.IsConnected(), 5000));
        ((EditText) chat.findViewById(R.id.text)).setText("Sent while offline");
        chat.findViewById(R.id.send).performClick();
        idle(1000);
        assertNull(ann.bodyWith("Sent while offline"));
        assertEquals(1, DB.getInstance(app).getUserUnsentMessages().size());

        assertTrue(waitFor(() -> ann.bodyWith("Sent while offline") != null, 120000));
        assertTrue(waitFor(() -> DB.getInstance(app).getUserUnsentMessages().isEmpty(), 5000));
        ann.close();
    }
}
