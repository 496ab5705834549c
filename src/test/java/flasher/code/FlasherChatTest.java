package flasher.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import net.calbenor.R;

import support.Peer;

/** The flasher chat with a flash's poster. */
public class FlasherChatTest extends FlasherHost {

    String text(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void theUserChatsWithTheFlashsPosterAndTheThreadShowsInTheHistory() throws Exception {
        Peer peer = new Peer(number());
        String id = peer.number + "f";
        postFlash(peer, "Taxi", "Night rides", LAT, LNG + 0.002, "0");
        Flasher flasher = openFlasher();
        // As the flash's detail opens it.
        ChatActivity chat = open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("username", id)
                .putExtra("user_name", "Peer " + peer.number).putExtra("title", "Night rides"));
        ((EditText) chat.findViewById(R.id.flasher_chat_text)).setText("Free at nine?");
        chat.findViewById(R.id.flasher_chat_send).performClick();
        assertTrue(waitFor(() -> peer.bodyWith("Free at nine?") != null, 10000));
        JSONObject sent = new JSONObject(peer.bodyWith("Free at nine?"));
        assertEquals(me + "f", sent.getString("from"));
        assertEquals("Night rides", sent.getString("title"));

        // The poster answers as the app does.
        peer.send(me, new JSONObject().put("msg_id", id + "_1").put("flasher", true).put("from", id)
                .put("username", "Peer " + peer.number).put("title", "Night rides").put("message", "Yes, see you")
                .put("date", "" + System.currentTimeMillis()));
        ListView list = chat.findViewById(R.id.flasher_chat_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 10000));
        assertEquals("Free at nine?", text(list, 0));
        assertEquals("Yes, see you", text(list, 1));

        nav(flasher, R.id.history);
        assertTrue(waitFor(() -> top() instanceof History, 5000));
        ListView chats = top().findViewById(R.id.flasher_chats_list);
        assertEquals(1, chats.getAdapter().getCount());
        assertEquals("Peer " + peer.number + " - Night rides", chats.getAdapter().getItem(0));
        peer.close();
    }
}
