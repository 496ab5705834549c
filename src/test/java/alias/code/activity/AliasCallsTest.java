package alias.code.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.linphone.CallActivity;
import org.linphone.LinphoneManager;
import org.robolectric.shadows.ShadowDialog;

import alias.code.AliasHomeActivity;
import alias.code.fragment.AliasCallsFragment;
import alias.code.fragment.AliasHomeFragment;
import net.calbenor.R;
import sql.AliasDB;
import sql.DB;
import alias.code.AliasModeTest;
import support.Peer;

/** An alias chat marked read and unread on the alias home; an alias call goes into the alias call history, opened from the alias home's menu, and its details show. */
public class AliasCallsTest extends AliasModeTest {

    /** The Linphone stand-in's core lives as long as the test JVM: it starts each test with no listener of an earlier home screen. */
    @Before
    public void noEarlierCallListeners() throws Exception {
        Field listeners = LinphoneManager.getLc().getClass().getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(LinphoneManager.getLc())).clear();
    }

    static RecyclerView list(AliasHomeActivity home, Class<?> fragment) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) return f.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError("no " + fragment);
    }

    static void pick(Dialog menu, int index) {
        ListView items = menu instanceof android.app.AlertDialog ? ((android.app.AlertDialog) menu).getListView()
                : ((android.support.v7.app.AlertDialog) menu).getListView();
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
    }

    static void pick(Dialog menu, String label) {
        ListView items = menu instanceof android.app.AlertDialog ? ((android.app.AlertDialog) menu).getListView()
                : ((android.support.v7.app.AlertDialog) menu).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(label)) {
                pick(menu, i);
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    static Button button(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void anAliasCallShowsInTheAliasCallHistory() throws Exception {
        aliasSignIn("Moth");
        String before = normalData();
        Peer ann = aliasPeer("Ann");
        writesToMe(ann, "Ann");

        AliasHomeActivity home = (AliasHomeActivity) top();
        RecyclerView chats = list(home, AliasHomeFragment.class);
        assertTrue(waitFor(() -> chats.getChildCount() == 1, 5000));
        assertEquals("Ann", ((TextView) chats.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // Ann's unread chat is marked read, then unread again, from its options.
        chats.getChildAt(0).performLongClick();
        pick(ShadowDialog.getLatestDialog(), "Mark as read");
        idle(100);
        assertEquals(View.GONE, chats.getChildAt(0).findViewById(R.id.badge).getVisibility());
        chats.getChildAt(0).performLongClick();
        pick(ShadowDialog.getLatestDialog(), "Mark as unread");
        idle(100);
        assertEquals("1", ((TextView) chats.getChildAt(0).findViewById(R.id.badge)).getText().toString());
        assertEquals(View.VISIBLE, chats.getChildAt(0).findViewById(R.id.badge).getVisibility());
        assertEquals(1, AliasDB.getInstance(app).getRecentChats().get(0).getUnread_count());

        chats.getChildAt(0).findViewById(R.id.profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_phone).performClick();
        pick(ShadowDialog.getLatestDialog(), 0);
        follow();
        assertTrue(top() instanceof CallActivity);
        assertEquals("Ann", LinphoneManager.getLc().getCurrentCall().getRemoteAddress().getDisplayName());
        button(top().getWindow().getDecorView()).performClick();
        assertTrue(waitFor(() -> AliasDB.getInstance(app).getAllCalls().size() == 1, 5000));

        returnTo(home);
        RecyclerView calls = list(home, AliasCallsFragment.class);
        assertTrue(waitFor(() -> calls.getChildCount() == 1, 5000));
        assertEquals("Ann", ((TextView) calls.getChildAt(0).findViewById(R.id.calls_Name)).getText().toString());

        // The call history, from the alias home's menu.
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.call_history, 0);
        follow();
        AliasCallHistory history = (AliasCallHistory) top();
        RecyclerView logged = history.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> logged.getChildCount() == 1, 5000));
        assertEquals("Ann", ((TextView) logged.getChildAt(0).findViewById(R.id.calls_Name)).getText().toString());
        logged.getChildAt(0).performClick();
        follow();
        AliasCallsDetailActivity detail = (AliasCallsDetailActivity) top();
        assertEquals("Ann", ((TextView) detail.findViewById(R.id.calls_Name)).getText().toString());
        assertEquals(0, DB.getInstance(app).getAllCalls().size());
        assertEquals(before, normalData());
    }
}
