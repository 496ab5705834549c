package alias.code.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import alias.code.AliasModeTest;

import java.util.Date;

import net.calbenor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sql.AliasDB;
import support.Peer;
import util.CommonMethods;
import util.DateFormats;

/** Job A14: a timed tracking of an alias contact, set from the alias chat, ends in the alias trackings list under the contact's alias. */
public class AliasTrackingTest extends AliasModeTest {

    @Test
    public void aTimedTrackingFromTheAliasChatIsListedInAliasTrackings() throws Exception {
        aliasSignIn("Moth");
        String before = normalData();
        Peer ann = aliasPeer("Ann");
        writesToMe(ann, "Ann");
        Intent intent = new Intent(app, AliasChatWindow.class);
        CommonMethods.SetAliasChatBundle(intent, AliasDB.getInstance(app).getSingleData(ann.number));
        AliasChatWindow chat = open(AliasChatWindow.class, intent);

        shadowOf(chat).clickMenuItem(R.id.track_contact);
        Dialog track = ShadowDialog.getLatestDialog();
        ((CheckBox) track.findViewById(R.id.define_time)).setChecked(true);
        ((EditText) track.findViewById(R.id.days)).setText(new DateFormats().LocalDBDate(new Date(System.currentTimeMillis() + 3000)));
        track.findViewById(R.id.track).performClick();
        follow();
        assertTrue(waitFor(() -> AliasDB.getInstance(app).getAllTrackingSnapshots().size() == 1, 60000));

        // The end is told under Ann's alias and opens the alias snapshot screen.
        Notification told = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("Snapshot taken for Ann", told.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        told.contentIntent.send();
        follow();
        assertTrue(top() instanceof AliasSnapshotDetail);

        AliasShowTrackings list = open(AliasShowTrackings.class, new Intent(app, AliasShowTrackings.class));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(ann.number, AliasDB.getInstance(app).getAllTrackingSnapshots().get(0).getUsername());
        clickRow(list.findViewById(R.id.recycler_view), "Ann");
        follow();
        assertTrue(top() instanceof AliasSnapshotDetail);
        assertEquals(before, normalData());
        ann.close();
    }
}
