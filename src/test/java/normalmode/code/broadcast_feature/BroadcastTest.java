package normalmode.code.broadcast_feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.calbenor.HomeActivity;
import net.calbenor.R;
import sql.DB;
import support.AppTest;
import support.Peer;

/** A broadcast list made from the drawer, renamed and deleted on its profile. */
public class BroadcastTest extends AppTest {
    Peer asha, bala, chitra;

    /** Home with Asha, Bala and Chitra as contacts, and the drawer's "New broadcast" named. */
    AddBroadcastPartcipants newList(String name) throws Exception {
        asha = contact("Asha");
        bala = contact("Bala");
        chitra = contact("Chitra");
        home(number());
        online();
        ((NavigationView) top().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.broadcast, 0);
        idle(200);
        NewBroadcast create = (NewBroadcast) top();
        // The compat views come from AppCompat's factory, which the base onCreate installs.
        assertTrue(create.findViewById(R.id.send) instanceof AppCompatTextView);
        ((EditText) create.findViewById(R.id.status)).setText(name);
        create.findViewById(R.id.send).performClick();
        idle(200);
        return (AddBroadcastPartcipants) top();
    }

    /** The columns of the app's broadcast lists: id, name, members. */
    String[] list() {
        Cursor c = DB.getInstance(app).getBroadcastData();
        try {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2)} : null;
        } finally {
            c.close();
        }
    }

    @After
    public void hangUp() {
        for (Peer p : new Peer[]{asha, bala, chitra}) if (p != null) p.close();
    }

    /** The list "Friends" with Asha and Bala, made as the user makes it. */
    void friends() throws Exception {
        AddBroadcastPartcipants add = newList("Friends");
        RecyclerView contacts = add.findViewById(R.id.recycler_view);
        row(contacts, "Asha").findViewById(R.id.checkbox).performClick();
        row(contacts, "Bala").findViewById(R.id.checkbox).performClick();
        shadowOf(add).clickMenuItem(R.id.create);
        idle(500);
    }

    @Test
    public void aBroadcastListIsCreatedRenamedAndDeleted() throws Exception {
        friends();
        assertEquals("Friends", list()[1]);
        JSONArray members = new JSONArray(list()[2]);
        assertEquals(2, members.length());
        assertTrue(list()[2].contains(asha.number) && list()[2].contains(bala.number));
        assertTrue(top() instanceof HomeActivity);

        Broadcast_Profile profile = open(Broadcast_Profile.class, new Intent().putExtra("username", list()[0]));
        assertEquals("Friends", profile.getSupportActionBar().getTitle());
        assertTrue(((TextView) profile.findViewById(R.id.totalpaticients)).getText().toString().startsWith("2 OF"));
        shadowOf(profile).clickMenuItem(R.id.create);
        idle(200);
        NewBroadcast rename = (NewBroadcast) top();
        assertEquals("Friends", ((EditText) rename.findViewById(R.id.status)).getText().toString());
        ((EditText) rename.findViewById(R.id.status)).setText("Family");
        rename.findViewById(R.id.send).performClick();
        idle(200);
        assertEquals("Family", list()[1]);

        profile = open(Broadcast_Profile.class, new Intent().putExtra("username", list()[0]));
        assertEquals("Family", profile.getSupportActionBar().getTitle());
        profile.findViewById(R.id.exitgroup).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        assertEquals(null, list());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aMemberIsAddedAndAnotherRemovedOnTheListsProfile() throws Exception {
        friends();
        Broadcast_Profile profile = open(Broadcast_Profile.class, new Intent().putExtra("username", list()[0]));
        assertTrue(appOnly("addmore"));
        profile.findViewById(R.id.addmembers).performClick();
        idle(200);
        normalmode.code.activity.AddMoreMembersToGroup add = (normalmode.code.activity.AddMoreMembersToGroup) top();
        clickRow((RecyclerView) add.findViewById(R.id.recycler_view), "Chitra");
        assertTrue(add.isFinishing());
        assertTrue(list()[2].contains(chitra.number));

        profile = open(Broadcast_Profile.class, new Intent().putExtra("username", list()[0]));
        clickRow((RecyclerView) profile.findViewById(R.id.recycler_view), "Bala");
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(!list()[2].contains(bala.number) && list()[2].contains(asha.number));
        assertTrue(((TextView) profile.findViewById(R.id.totalpaticients)).getText().toString().startsWith("2 OF"));
    }

    @Test
    public void aListNeedsTwoMembers() throws Exception {
        AddBroadcastPartcipants add = newList("Friends");
        row((RecyclerView) add.findViewById(R.id.recycler_view), "Asha").findViewById(R.id.checkbox).performClick();
        shadowOf(add).clickMenuItem(R.id.create);
        idle(200);
        assertEquals("At-least two participants to create broadcast", ShadowToast.getTextOfLatestToast());
        assertEquals(null, list());
        assertFalse(add.isFinishing());
    }
}
