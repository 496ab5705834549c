package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fragments.ChatFragment;
import fragments.ContactFragment;

import normalmode.code.activity.NewChat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sql.DB;
import support.AppTest;
import support.Peer;

/** The recent chats, hidden chats and the contacts of home. */
public class HomeTest extends AppTest {
    Peer ann, bob;

    @After
    public void hangUp() {
        if (ann != null) ann.close();
        if (bob != null) bob.close();
    }

    /** The list of the home page that this fragment shows, laid out. */
    RecyclerView list(Class<? extends Fragment> page) throws Exception {
        idle(300);
        for (Fragment f : last(HomeActivity.class).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError("no page " + page);
    }

    String text(RecyclerView list, int row, int id) {
        View v = list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    void say(Peer from, String to, String text) throws Exception {
        from.send(to, new JSONObject().put("msg_id", "m" + System.nanoTime()).put("type", "TEXT").put("message", text)
                .put("date", System.currentTimeMillis()).put("from", from.number).put("to", to));
    }

    /** Picks an item of the option list the app shows (platform or support dialog). */
    void choose(String label) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ListView items = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : ((android.support.v7.app.AlertDialog) d).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(label)) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    @Test
    public void aReceivedMessageIsListedNewestFirstWithItsUnreadCountAndOpensItsChat() throws Exception {
        ann = contact("Ann");
        bob = contact("Bob");
        String me = home(number());
        assertTrue(waitFor(() -> util.xmppservice.IsConnected(), 10000));
        say(ann, me, "hello from ann");
        assertTrue(waitFor(() -> list(ChatFragment.class).getAdapter().getItemCount() == 1, 10000));
        idle(1000);
        say(bob, me, "hi from bob");
        assertTrue(waitFor(() -> list(ChatFragment.class).getAdapter().getItemCount() == 2, 10000));

        RecyclerView chats = list(ChatFragment.class);
        assertEquals("Bob", text(chats, 0, R.id.name));
        assertEquals("hi from bob", text(chats, 0, R.id.message));
        assertEquals("1", text(chats, 0, R.id.badge));
        assertEquals("Ann", text(chats, 1, R.id.name));

        chats.findViewHolderForAdapterPosition(1).itemView.performClick();
        follow();
        assertTrue(top() instanceof ChatWindow);
        assertEquals(ann.number, top().getIntent().getExtras().getString("username"));
    }

    @Test
    public void aChatIsMarkedReadOrUnreadAndDeleted() throws Exception {
        ann = contact("Ann");
        String me = home(number());
        assertTrue(waitFor(() -> util.xmppservice.IsConnected(), 10000));
        say(ann, me, "hello from ann");
        assertTrue(waitFor(() -> list(ChatFragment.class).getAdapter().getItemCount() == 1, 10000));

        list(ChatFragment.class).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        choose("Mark as read");
        assertEquals("", text(list(ChatFragment.class), 0, R.id.badge));
        list(ChatFragment.class).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        choose("Mark as unread");
        assertEquals("1", text(list(ChatFragment.class), 0, R.id.badge));

        list(ChatFragment.class).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        choose("Delete chat");
        assertEquals(0, list(ChatFragment.class).getAdapter().getItemCount());
        assertEquals(0, DB.getInstance(app).getRecentChats().size());
    }

    /** A chat hidden from its window's menu leaves the list and shows when its password is searched. */
    @Test
    public void aHiddenChatShowsOnlyWhenItsPasswordIsSearched() throws Exception {
        ann = contact("Ann");
        String me = home(number());
        HomeActivity home = (HomeActivity) top();
        assertTrue(waitFor(() -> util.xmppservice.IsConnected(), 10000));
        say(ann, me, "hello from ann");
        assertTrue(waitFor(() -> list(ChatFragment.class).getAdapter().getItemCount() == 1, 10000));

        list(ChatFragment.class).findViewHolderForAdapterPosition(0).itemView.performClick();
        follow();
        ChatWindow chat = (ChatWindow) top();
        ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.hide_chat, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("sesame");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        chat.onBackPressed();
        returnTo(home);
        assertEquals(0, list(ChatFragment.class).getAdapter().getItemCount());

        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        ((EditText) ((ViewGroup) home.findViewById(R.id.search_view)).getChildAt(0)).setText("sesame");
        assertEquals("Ann", text(list(ChatFragment.class), 0, R.id.name));

        // Opened from the search, the chat's menu shows it again.
        list(ChatFragment.class).findViewHolderForAdapterPosition(0).itemView.performClick();
        follow();
        ((Toolbar) top().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.hide_chat, 0);
        assertEquals(1, DB.getInstance(app).getRecentChats().size());
    }

    @Test
    public void aGroupIsMutedMarkedUnreadExitedAndDeleted() throws Exception {
        ann = contact("Ann");
        String me = number(), group = "g" + System.nanoTime();
        Peer.post("group_create.json", new JSONObject().put("groupid", group).put("owner", ann.number).put("groupname", "Hikers")
                .put("groupmembers", ann.number + "," + me).put("groupimg", "").put("msg_id", "m" + group));
        home(me);
        assertEquals("Hikers", text(list(ChatFragment.class), 0, R.id.name));

        list(ChatFragment.class).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        choose("Mute Notification");
        assertEquals(View.VISIBLE, list(ChatFragment.class).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.muteicon).getVisibility());
        list(ChatFragment.class).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        choose("Mark as unread");
        assertEquals(1, DB.getInstance(app).getRecentChats().get(0).getUnread_count());
        assertEquals(1, DB.getInstance(app).getRecentChats().get(0).getNotification());

        list(ChatFragment.class).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        choose("Exit Group");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> Peer.post("groups.json", new JSONObject().put("username", me)).equals("[]"), 5000));
        idle(500);
        list(ChatFragment.class).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        choose("Delete Group");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, list(ChatFragment.class).getAdapter().getItemCount());
        assertEquals(0, DB.getInstance(app).getRecentChats().size());
    }

    @Test
    public void aNewChatOpensTheChatWindowWithTheContact() throws Exception {
        ann = contact("Ann");
        home(number());
        top().findViewById(R.id.fab).performClick();
        follow();
        assertTrue(top() instanceof NewChat);
        RecyclerView contacts = top().findViewById(R.id.recycler_view);
        idle(300);
        assertEquals("Ann", ((TextView) contacts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());
        contacts.findViewHolderForAdapterPosition(0).itemView.performClick();
        follow();
        assertTrue(top() instanceof ChatWindow);
        assertEquals(ann.number, top().getIntent().getExtras().getString("username"));
    }

    @Test
    public void aBlockedContactsMessagesAreDroppedUntilItIsUnblocked() throws Exception {
        ann = contact("Ann");
        String me = home(number());
        assertTrue(waitFor(() -> util.xmppservice.IsConnected(), 10000));
        ((android.support.v4.view.ViewPager) top().findViewById(R.id.pager)).setCurrentItem(2);
        RecyclerView contacts = list(ContactFragment.class);

        contacts.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        choose("Block");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ann.bodyWith("\"blocked\":\"true\"") != null, 5000));
        assertEquals("Tap And Hold to Unblock and Send Message", text(list(ContactFragment.class), 0, R.id.status));
        say(ann, me, "while blocked");
        idle(2000);
        assertEquals(0, DB.getInstance(app).getRecentChats().size());

        list(ContactFragment.class).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        choose("UnBlock");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ann.bodyWith("\"blocked\":\"false\"") != null, 5000));
        say(ann, me, "after unblock");
        assertTrue(waitFor(() -> DB.getInstance(app).getRecentChats().size() == 1, 5000));
        assertTrue(DB.getInstance(app).getRecentChats().get(0).getLast_message().contains("after unblock"));
    }

    @Test
    public void aReSyncAddsANewContactWhoIsAUser() throws Exception {
        home(number());
        ((android.support.v4.view.ViewPager) top().findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals(0, list(ContactFragment.class).getAdapter().getItemCount());
        bob = contact("Bob");
        assertEquals(View.VISIBLE, top().findViewById(R.id.fabSmall).getVisibility());
        top().findViewById(R.id.fabSmall).performClick();
        assertTrue(waitFor(() -> list(ContactFragment.class).getAdapter().getItemCount() == 1, 10000));
        assertEquals("Bob", text(list(ContactFragment.class), 0, R.id.name));
    }
}
