package alias.code.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import alias.code.AliasHomeActivity;
import alias.code.AliasModeTest;
import alias.code.fragment.AliasHomeFragment;

import java.util.Date;
import java.util.concurrent.Callable;

import net.calbenor.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sql.AliasDB;
import support.Peer;
import util.DateFormats;

/**
 * A timed tracking of an alias contact, set from the alias chat, ends in the
 * alias trackings list under the contact's alias; an alias alert set there fires and is listed in
 * the alias alerts.
 */
public class AliasTrackingTest extends AliasModeTest {

    /** The alias chat with Ann, opened by tapping her row in the alias home's chats list. */
    AliasChatWindow chatWithAnn() throws Exception {
        RecyclerView chats = AliasCallsTest.list(last(AliasHomeActivity.class), AliasHomeFragment.class);
        assertTrue(waitFor(() -> shows(chats, "Ann"), 5000));
        clickRow(chats, "Ann");
        return last(AliasChatWindow.class);
    }

    @Test
    public void aTimedTrackingFromTheAliasChatIsListedInAliasTrackings() throws Exception {
        aliasSignIn("Moth");
        String before = normalData();
        Peer ann = aliasPeer("Ann");
        writesToMe(ann, "Ann");
        AliasChatWindow chat = chatWithAnn();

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

    @Test
    public void anAliasGpsAlertFromTheAliasChatFiresAndItsNoticeOpensAliasAlerts() throws Exception {
        aliasSignIn("Moth");
        Peer ann = aliasPeer("Ann");
        writesToMe(ann, "Ann");
        ann.send(me, new JSONObject().put("allow_tracking", true).put("module", "Alias"));
        assertTrue(waitFor(() -> AliasDB.getInstance(app).TrackPermission(ann.number), 10000));
        shadowOf(chatWithAnn()).clickMenuItem(R.id.alert_gps);
        Peer.post("savelocation.json", new JSONObject().put("user_id", ann.number).put("latitude", LAT).put("longitude", LNG)
                .put("alias_id", ann.aliasId).put("datetime", System.currentTimeMillis()).put("id", "0"));

        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Callable<Notification> gps = () -> shadowOf(notices).getAllNotifications().stream()
                .filter(n -> "Ann switched On GPS".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).findFirst().orElse(null);
        assertTrue(waitFor(() -> gps.call() != null, 150000));
        gps.call().contentIntent.send();
        follow();
        assertTrue(top() instanceof AliasShowAlerts);
        assertEquals(1, ((RecyclerView) top().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        ann.close();
    }
}
