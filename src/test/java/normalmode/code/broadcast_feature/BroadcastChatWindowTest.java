package normalmode.code.broadcast_feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import net.calbenor.HomeActivity;
import net.calbenor.R;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;

import support.AppTest;
import support.Peer;
import util.xmppservice;

/** A broadcast list made from two contacts, and its message sent to each as a one-to-one chat. */
public class BroadcastChatWindowTest extends AppTest {

    /** The message of this peer whose body has the text, or null. */
    static Message received(Peer peer, String text) {
        for (Message m : peer.received) {
            if (m.getBody() != null && m.getBody().contains(text)) return m;
        }
        return null;
    }

    @Test
    public void aListsMessageReachesEachMemberAsAOneToOneChat() throws Exception {
        Peer ann = contact("Ann");
        Peer bob = contact("Bob");
        String me = home(number());
        assertTrue(waitFor(() -> xmppservice.IsConnected() && xmppservice.connection.isAuthenticated(), 20000));

        NewBroadcast create = open(NewBroadcast.class, new Intent());
        ((EditText) create.findViewById(R.id.status)).setText("Friends");
        create.findViewById(R.id.send).performClick();
        assertTrue(waitFor(() -> top() instanceof AddBroadcastPartcipants, 5000));
        RecyclerView members = top().findViewById(R.id.recycler_view);
        for (int i = 0; i < 2; i++) {
            ((CheckBox) members.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.checkbox)).setChecked(true);
        }
        shadowOf(top()).clickMenuItem(R.id.create);
        assertTrue(waitFor(() -> top() instanceof HomeActivity, 5000));
        BroadcastChatWindow chat = chatFromChats("Friends", BroadcastChatWindow.class);
        ((EditText) chat.findViewById(R.id.text)).setText("Party on Friday");
        chat.findViewById(R.id.send).performClick();

        assertTrue(waitFor(() -> received(ann, "Party on Friday") != null && received(bob, "Party on Friday") != null, 15000));
        for (Peer peer : new Peer[]{ann, bob}) {
            Message copy = received(peer, "Party on Friday");
            assertEquals(Message.Type.chat, copy.getType());
            assertEquals(me + "@localhost", copy.getFrom().substring(0, copy.getFrom().indexOf('/')));
            assertEquals(peer.number, new JSONObject(copy.getBody()).getString("to"));
            // The list's "created" notice is the sender's own and is not sent.
            assertNull(received(peer, "You created broadcast list"));
        }
        ann.close();
        bob.close();
    }
}
