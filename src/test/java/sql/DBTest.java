package sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import model.RecentChats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of sql.DB that chat rests on, stored and read back as xmppservice does. */
@RunWith(RobolectricTestRunner.class)
public class DBTest {
    DB db;

    @Before
    public void open() {
        db = new DB(RuntimeEnvironment.getApplication());
        db.insertContact("5550001111", "Hey", "", "", 1, 1, 1, 1, "+1", "", "", "", 1);
        db.insertContact("5550002222", "Hey", "", "", 1, 1, 1, 1, "+1", "", "", "", 1);
    }

    @After
    public void close() {
        db.close();
    }

    static String text(String id, String body, long date) {
        return "{\"msg_id\":\"" + id + "\",\"type\":\"TEXT\",\"message\":\"" + body + "\",\"date\":\"" + date + "\"}";
    }

    RecentChats recent(String user) {
        for (RecentChats chat : db.getRecentChats()) if (chat.getUsername().equals(user)) return chat;
        return null;
    }

    @Test
    public void receivedMessagesShowInRecentChatsWithTheirUnreadCount() {
        db.SaveMessage("chats", "m1", "5550001111", text("m1", "hello", 1000), false, "1", "0");
        db.Update_Unread_Count("contacts", "5550001111");
        db.SaveMessage("chats", "m2", "5550001111", text("m2", "again", 2000), false, "1", "0");
        db.Update_Unread_Count("contacts", "5550001111");
        db.SaveMessage("chats", "m3", "5550002222", text("m3", "other", 3000), false, "1", "0");

        ArrayList<RecentChats> chats = db.getRecentChats();
        assertEquals(2, chats.size());
        assertEquals(2, recent("5550001111").getUnread_count());
        assertEquals(0, recent("5550002222").getUnread_count());
        assertEquals(2, db.getAllMessages("5550001111").size());
    }

    @Test
    public void aMessageIdSeenBeforeIsRefused() {
        assertTrue(db.SaveMessage("chats", "m1", "5550001111", text("m1", "hello", 1000), false, "1", "0") > 0);
        assertEquals(0, db.SaveMessage("chats", "m1", "5550001111", text("m1", "resent", 1000), false, "1", "0"));
        assertEquals(1, db.getAllMessages("5550001111").size());

        assertTrue(db.CheckGroupMessageExit("g1"));
        db.SaveMessage("groupchats", "g1", "group1", text("g1", "hi all", 1000), false, "1", "0");
        assertFalse(db.CheckGroupMessageExit("g1"));
    }

    @Test
    public void blockingAndUnblockingAContact() {
        db.BlockContact("5550001111");
        assertTrue(db.IsBlockedUserName("5550001111"));
        assertFalse(db.IsBlockedUserName("5550002222"));
        assertEquals(1, db.getBlockedContact().size());

        db.UnBlock("5550001111");
        assertFalse(db.IsBlockedUserName("5550001111"));
        assertEquals(0, db.getBlockedContact().size());
    }

    @Test
    public void aContactStoredAgainKeepsItsRowAndTakesTheNewVerifyFlag() {
        assertFalse(db.insertContact("5550001111", "Changed", "", "", 0, 0, 0, 0, "+1", "", "", "", 0));
        assertEquals("Hey", db.getSingleData("5550001111").getStatus());
        assertEquals(0, db.getSingleData("5550001111").getVerify());
    }
}
