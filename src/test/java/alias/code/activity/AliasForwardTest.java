package alias.code.activity;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;

import net.calbenor.R;
import support.Peer;

/** A group message is forwarded to another alias, and an own message's info shows it. */
public class AliasForwardTest extends AliasGroupCase {

    /** Long-presses the message at this row of the chat and returns the action menu that opens. */
    static ActionMode select(ListView chat, int row) throws Exception {
        chat.setItemChecked(row, true);
        Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(chat);
    }

    static int rowWith(AliasGroupChatWindow window, String text) {
        for (int i = 0; i < window.Chats.size(); i++) {
            if (window.Chats.get(i).getMessage().contains(text)) return i;
        }
        return -1;
    }

    @Test
    public void aGroupMessageIsForwardedAndAnOwnMessageShowsItsInfo() throws Exception {
        aliasSignIn("Moth");
        String before = normalData();
        Peer ann = aliasPeer("Ann"), bob = aliasPeer("Bob"), cy = aliasPeer("Cy");
        writesToMe(cy, "Cy");
        formGroup(ann, bob, "Night owls");
        AliasGroupChatWindow window = openGroup();
        Message said = annRoom.createMessage();
        said.setBody(body(ann, "Ann", group, new JSONObject().put("message", "the moon is up").put("subject", "Night owls")).toString());
        annRoom.sendMessage(said);
        assertTrue(waitFor(() -> rowWith(window, "the moon is up") >= 0, 10000));

        ListView chat = window.findViewById(R.id.recycler_view);
        ActionMode mode = select(chat, rowWith(window, "the moon is up"));
        Menu actions = mode.getMenu();
        assertTrue(actions.findItem(R.id.action_menu_forward).isVisible());
        assertTrue(actions.findItem(R.id.action_menu_copy).isVisible());
        assertFalse(actions.findItem(R.id.action_menu_info).isVisible());
        actions.performIdentifierAction(R.id.action_menu_forward, 0);
        follow();
        AliasForwardMessage forward = (AliasForwardMessage) top();
        RecyclerView to = forward.findViewById(R.id.recyclerView);
        idle(300);
        for (int i = 0; i < to.getChildCount(); i++) {
            TextView name = to.getChildAt(i).findViewById(R.id.name);
            if (name != null && name.getText().toString().equals("Cy")) to.getChildAt(i).findViewById(R.id.llParent).performClick();
        }
        forward.findViewById(R.id.fab).performClick();
        assertTrue(waitFor(() -> cy.bodyWith("the moon is up") != null, 10000));
        assertEquals("Moth", new JSONObject(cy.bodyWith("the moon is up")).getString("aliasName"));

        // Moth's own message: its info screen shows it.
        ((TextView) window.findViewById(R.id.text)).setText("owls unite");
        window.findViewById(R.id.send).performClick();
        assertTrue(waitFor(() -> rowWith(window, "owls unite") >= 0, 5000));
        mode = select(chat, rowWith(window, "owls unite"));
        assertTrue(mode.getMenu().findItem(R.id.action_menu_info).isVisible());
        mode.getMenu().performIdentifierAction(R.id.action_menu_info, 0);
        follow();
        AliasGroupMessageInfoActivity info = (AliasGroupMessageInfoActivity) top();
        assertTrue(texts(info.findViewById(R.id.llParent)).stream().anyMatch(t -> t.contains("owls unite")));
        assertEquals(before, normalData());
    }
}
