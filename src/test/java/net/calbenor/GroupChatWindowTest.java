package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.Test;

import sql.DB;
import support.Peer;

/** A group made by the app's user with two contacts, and a message in its group chat. */
public class GroupChatWindowTest extends ChatHost {

    /** Whether the peer got a message with this text from the group's room. */
    static boolean inRoom(Peer peer, String text) {
        for (Message m : peer.received) {
            if (m.getType() == Message.Type.groupchat && m.getBody() != null && m.getBody().contains(text)) return true;
        }
        return false;
    }

    @Test
    public void aGroupOfThreeGetsAMessageInItsGroupChat() throws Exception {
        Peer ann = contact("Ann");
        Peer bob = contact("Bob");
        atHome();

        CreateGroup create = open(CreateGroup.class, new Intent());
        ((EditText) create.findViewById(R.id.status)).setText("Hikers");
        create.findViewById(R.id.next).performClick();
        assertTrue(waitFor(() -> top() instanceof AddGroupParticipate, 5000));
        RecyclerView members = top().findViewById(R.id.recycler_view);
        for (int i = 0; i < 2; i++) {
            ((CheckBox) members.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.checkbox)).setChecked(true);
        }
        shadowOf(top()).clickMenuItem(R.id.create);
        assertTrue(waitFor(() -> top() instanceof HomeActivity, 20000));
        String group = DB.getInstance(app).getAllGroups().get(0);

        MultiUserChat annRoom = ann.join(group);
        bob.join(group);
        GroupChatWindow chat = chatFromChats("Hikers", GroupChatWindow.class);
        assertEquals("Hikers", ((TextView) chat.findViewById(R.id.name)).getText().toString());
        type(chat, "Trail at nine");

        assertTrue(waitFor(() -> inRoom(ann, "Trail at nine") && inRoom(bob, "Trail at nine"), 15000));
        JSONObject sent = new JSONObject(bob.bodyWith("Trail at nine"));
        assertEquals(me, sent.getString("from"));
        assertEquals(group, sent.getString("to"));

        // Ann answers in the room; the open window shows it.
        Message answer = annRoom.createMessage();
        answer.setBody(new JSONObject().put("message", "Bring water").put("type", "TEXT").put("from", ann.number)
                .put("to", group).put("subject", "Hikers").put("date", System.currentTimeMillis()).put("msg_id", "answer1").toString());
        annRoom.sendMessage(answer);
        assertTrue(waitFor(() -> DB.getInstance(app).getSingleGroupMessages("answer1") != null
                && ((TextView) row(chat, list(chat).getAdapter().getCount() - 1).findViewById(R.id.message)).getText().toString().equals("Bring water"), 10000));
        ann.close();
        bob.close();
    }
}
