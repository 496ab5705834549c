package alias.code.activity;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import alias.code.AliasHomeActivity;
import net.calbenor.R;
import sql.AliasDB;
import alias.code.AliasModeTest;
import support.Peer;

/** Job A12: an alias contact is blocked and unblocked from the alias contact list. */
public class AliasContactTest extends AliasModeTest {

    /** Long-presses the only contact and confirms the one entry the menu offers. */
    void longPressAndConfirm(RecyclerView list) throws Exception {
        idle(300);
        list.getChildAt(0).performLongClick();
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        android.widget.ListView menu = shown instanceof android.app.AlertDialog ? ((android.app.AlertDialog) shown).getListView()
                : ((android.support.v7.app.AlertDialog) shown).getListView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    int messagesFrom(Peer peer) {
        return AliasDB.getInstance(app).getAllMessages(peer.number).size();
    }

    @Test
    public void aBlockedAliasIsNotHeardUntilUnblocked() throws Exception {
        aliasSignIn("Moth");
        String before = normalData();
        Peer ann = aliasPeer("Ann");
        writesToMe(ann, "Ann");

        AliasHomeActivity home = (AliasHomeActivity) top();
        home.findViewById(R.id.list).performClick();
        follow();
        AliasContactList contacts = (AliasContactList) top();
        RecyclerView list = contacts.findViewById(R.id.recycler_view);
        longPressAndConfirm(list);
        assertTrue(waitFor(() -> ann.bodyWith("\"blocked\":\"true\"") != null, 10000));
        assertTrue(AliasDB.getInstance(app).IsBlockedUserName(ann.number));
        writesToMeQuietly(ann, "are you there?");
        idle(3000);
        assertEquals(1, messagesFrom(ann));

        longPressAndConfirm(list);
        assertTrue(waitFor(() -> ann.bodyWith("\"blocked\":\"false\"") != null, 10000));
        writesToMeQuietly(ann, "now?");
        assertTrue(waitFor(() -> messagesFrom(ann) == 2, 10000));
        assertEquals(before, normalData());
    }

    void writesToMeQuietly(Peer peer, String text) throws Exception {
        peer.send(me, new JSONObject().put("msg_id", "c" + System.nanoTime()).put("message", text).put("type", "TEXT")
                .put("from", peer.number).put("date", String.valueOf(System.currentTimeMillis())).put("module", "Alias")
                .put("aliasId", peer.aliasId).put("aliasName", "Ann").put("profile", "").put("hashTag", ""));
    }
}
