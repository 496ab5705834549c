package alias.code.aliasbroadCastFeature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import alias.code.AliasHomeActivity;
import net.calbenor.R;
import alias.code.AliasModeTest;
import support.Peer;

/** A broadcast list made from alias contacts reaches each of them. */
public class AliasBroadcastTest extends AliasModeTest {

    /** The list's row in the alias home's chat list. */
    static android.view.View row(AliasHomeActivity home, String name) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof alias.code.fragment.AliasHomeFragment) {
                RecyclerView list = f.getView().findViewById(R.id.recycler_view);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void aBroadcastListReachesEachMember() throws Exception {
        aliasSignIn("Moth");
        String before = normalData();
        Peer ann = aliasPeer("Ann"), bob = aliasPeer("Bob"), cy = aliasPeer("Cy");
        writesToMe(ann, "Ann");
        writesToMe(bob, "Bob");
        writesToMe(cy, "Cy");

        shadowOf(top()).clickMenuItem(R.id.new_broadcast);
        follow();
        AliasNewBroadcast name = (AliasNewBroadcast) top();
        assertTrue(name.findViewById(R.id.send) instanceof AppCompatTextView);
        ((TextView) name.findViewById(R.id.status)).setText("Owls");
        name.findViewById(R.id.send).performClick();
        follow();
        AliasAddBroadcastPartcipants pick = (AliasAddBroadcastPartcipants) top();
        tick(pick, "Ann", "Bob");
        shadowOf(pick).clickMenuItem(R.id.create);
        follow();
        AliasHomeActivity home = (AliasHomeActivity) top();
        assertTrue(waitFor(() -> row(home, "Owls") != null, 5000));
        row(home, "Owls").performClick();
        follow();
        AliasBroadcastChatWindow window = (AliasBroadcastChatWindow) top();
        ((TextView) window.findViewById(R.id.text)).setText("owls meet at nine");
        window.findViewById(R.id.send).performClick();

        for (Peer member : new Peer[]{ann, bob}) {
            assertTrue(waitFor(() -> member.bodyWith("owls meet at nine") != null, 10000));
            JSONObject got = new JSONObject(member.bodyWith("owls meet at nine"));
            assertEquals("Moth", got.getString("aliasName"));
            assertEquals("Alias", got.getString("module"));
        }
        idle(1000);
        assertNull(cy.bodyWith("owls meet at nine"));
        assertEquals(before, normalData());
    }

    /** Ticks the contacts with these alias names on the participants screen. */
    void tick(AliasAddBroadcastPartcipants pick, String... names) throws Exception {
        RecyclerView contacts = pick.findViewById(R.id.recycler_view);
        idle(300);
        for (int i = 0; i < contacts.getChildCount(); i++) {
            String shown = ((TextView) contacts.getChildAt(i).findViewById(R.id.name)).getText().toString();
            if (java.util.Arrays.asList(names).contains(shown)) ((CheckBox) contacts.getChildAt(i).findViewById(R.id.checkbox)).setChecked(true);
        }
    }

    @Test
    public void aListNeedsTwoMembers() throws Exception {
        aliasSignIn("Moth");
        Peer ann = aliasPeer("Ann");
        writesToMe(ann, "Ann");
        AliasAddBroadcastPartcipants pick = open(AliasAddBroadcastPartcipants.class,
                new android.content.Intent(app, AliasAddBroadcastPartcipants.class).putExtra("listname", "Owls"));
        tick(pick, "Ann");
        shadowOf(pick).clickMenuItem(R.id.create);
        assertEquals("At-least two participants to create broadcast", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());
        try (android.database.Cursor lists = sql.AliasDB.getInstance(app).getBroadcastData()) {
            assertEquals(0, lists.getCount());
        }
    }
}
