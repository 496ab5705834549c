package net.calbenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;

import support.AppTest;
import util.xmppservice;

/** What the chat tests share: the user at home with the chat connection up, and the chat window's controls. */
abstract class ChatHost extends AppTest {
    String me;

    /** Registers the app's user up to home and waits for the chat connection. */
    void atHome() throws Exception {
        me = home(number());
        assertTrue(waitFor(() -> xmppservice.IsConnected() && xmppservice.connection.isAuthenticated(), 20000));
    }

    /** Opens the chat with a contact by tapping its row in home's contacts tab. */
    ChatWindow openChat(String number) {
        return chatFromContacts(number);
    }

    static void type(BaseChatWindow chat, String text) {
        ((EditText) chat.findViewById(R.id.text)).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    static ListView list(BaseChatWindow chat) {
        return chat.findViewById(R.id.recycler_view);
    }

    /** The row view the window's list shows at this position. */
    static View row(BaseChatWindow chat, int position) {
        return list(chat).getAdapter().getView(position, null, list(chat));
    }

    static int tick(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
    }

    /** Long-presses a row, which starts the selection mode, and picks an action of its menu. */
    static void select(BaseChatWindow chat, int position, int action) throws Exception {
        list(chat).setItemChecked(position, true);
        Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(list(chat))).getMenu().performIdentifierAction(action, 0);
    }
}
