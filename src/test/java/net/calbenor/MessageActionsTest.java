package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import sql.DB;
import support.Peer;
import util.Constants;

/** A message forwarded from a chat to another contact, and a sent message's info. */
public class MessageActionsTest extends ChatHost {

    @Test
    public void aMessageIsForwardedToAnotherContact() throws Exception {
        Peer ann = contact("Ann");
        Peer bob = contact("Bob");
        atHome();
        ChatWindow chat = openChat(ann.number);
        type(chat, "Meet at noon");
        assertTrue(waitFor(() -> ann.bodyWith("Meet at noon") != null, 10000));

        select(chat, 0, R.id.action_menu_forward);
        assertTrue(waitFor(() -> top() instanceof ForwardMessage, 5000));
        RecyclerView targets = top().findViewById(R.id.recyclerView);
        // Ann is under "Recent chats"; Bob is the one contact under "Other contacts".
        int last = targets.getAdapter().getItemCount() - 1;
        targets.scrollToPosition(last);
        idle(100);
        RecyclerView.ViewHolder bobRow = targets.findViewHolderForAdapterPosition(last);
        assertEquals("Bob", ((TextView) bobRow.itemView.findViewById(R.id.name)).getText().toString());
        bobRow.itemView.findViewById(R.id.llParent).performClick();
        top().findViewById(R.id.fab).performClick();

        assertTrue(waitFor(() -> bob.bodyWith("Meet at noon") != null, 10000));
        JSONObject forwarded = new JSONObject(bob.bodyWith("Meet at noon"));
        assertEquals(me, forwarded.getString("from"));
        assertEquals(bob.number, forwarded.getString("to"));
        assertNotEquals(new JSONObject(ann.bodyWith("Meet at noon")).getString("msg_id"), forwarded.getString("msg_id"));
        // The copy kept here records Bob's delivery and read times, not Ann's.
        assertTrue(waitFor(() -> DB.getInstance(app).getAllMessages(bob.number).size() == 1, 5000));
        String info = new JSONObject(DB.getInstance(app).getAllMessages(bob.number).get(0).getMessage()).getString(Constants.MESSAGEINFO);
        assertTrue(info, info.contains(bob.number) && !info.contains(ann.number));
        ann.close();
        bob.close();
    }

    @Test
    public void aSentMessagesInfoShowsWhenItWasDeliveredAndRead() throws Exception {
        Peer ann = contact("Ann");
        atHome();
        ChatWindow chat = openChat(ann.number);
        type(chat, "Are you there?");
        assertTrue(waitFor(() -> ann.bodyWith("Are you there?") != null, 10000));
        String id = new JSONObject(ann.bodyWith("Are you there?")).getString("msg_id");

        select(chat, 0, R.id.action_menu_info);
        assertTrue(waitFor(() -> top() instanceof MessageInfoActivity, 5000));
        Activity before = top();
        LinearLayout times = top().findViewById(R.id.llMessageInfoItem);
        assertEquals(1, times.getChildCount());
        assertEquals("--", ((TextView) times.findViewById(R.id.TextDeliverTime)).getText().toString());
        assertEquals("--", ((TextView) times.findViewById(R.id.TextReadTime)).getText().toString());

        ann.receipt(me, new JSONObject().put("msg_id", id).put("msg_status", "3"));
        ann.receipt(me, new JSONObject().put("msg_id", id).put("msg_status", "4"));
        assertTrue(waitFor(() -> tick(row(chat, 0)) == R.drawable.seen, 10000));
        select(chat, 0, R.id.action_menu_info);
        assertTrue(waitFor(() -> top() instanceof MessageInfoActivity && top() != before, 5000));
        times = top().findViewById(R.id.llMessageInfoItem);
        assertNotEquals("--", ((TextView) times.findViewById(R.id.TextDeliverTime)).getText().toString());
        assertNotEquals("--", ((TextView) times.findViewById(R.id.TextReadTime)).getText().toString());
        ann.close();
    }
}
