package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.GoogleMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import normalmode.code.activity.History;
import normalmode.code.activity.ShowSnapshots;
import normalmode.code.activity.ShowTrackings;
import preferences.UserInfoPreferences;
import service.GPSTracker;
import sql.DB;
import support.FromHome;
import support.Peer;

/** The device's location, tracking and snapshots. */
public class LocationTest extends FromHome {

    static JSONArray lastPoints(String users) throws Exception {
        return new JSONArray(Peer.post("snapshots.json", new JSONObject().put("username", users)));
    }

    Dialog trackDialog(Peer contact) {
        pick(chatWith(contact), R.id.track_contact);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aFixOnTheDeviceReachesTheBackendAndTheTrackingContact() throws Exception {
        Peer ann = contact("Ann");
        atHome();
        String me = new UserInfoPreferences(app).GetUserName();
        pick(chatWith(ann), R.id.allow_tracking);
        fix(12.9716, 77.5946);
        assertTrue(waitFor(() -> lastPoints(me).length() == 1, 100000));
        assertEquals(12.9716, lastPoints(me).getJSONObject(0).getDouble("latitude"), 1e-6);
        assertEquals(77.5946, lastPoints(me).getJSONObject(0).getDouble("longitude"), 1e-6);

        org.jivesoftware.smack.packet.Message ask = new org.jivesoftware.smack.packet.Message(me + "@localhost", org.jivesoftware.smack.packet.Message.Type.headline);
        ask.setBody(new JSONObject().put("case", 8).toString());
        ann.xmpp.sendPacket(ask);
        assertTrue(waitFor(() -> ann.bodyWith("realtimelocation") != null, 10000));
        assertEquals("12.9716", new JSONObject(ann.bodyWith("realtimelocation")).getString("latitude"));
        ann.close();
    }

    @Test
    public void aFixIsStillReadWhenTheLocationClientCannotConnect() throws Exception {
        // Play services are there, but the location client cannot connect.
        ServiceController<GPSTracker> tracker = Robolectric.buildService(GPSTracker.class).create();
        services.put(GPSTracker.class.getName(), tracker);
        tracker.get().onConnectionFailed(new ConnectionResult());
        fix(12.9716, 77.5946);
        assertTrue(waitFor(() -> GPSTracker.latitude == 12.9716, 10000));
    }

    @Test
    public void aScheduledSnapshotIsStoredAndOpensOnItsMap() throws Exception {
        Peer ann = contact("Ann");
        HomeActivity home = atHome();
        located(ann, 48.8584, 2.2945);
        // A weekly snapshot of Ann on Mondays falls due.
        Dialog track = trackDialog(ann);
        ((CheckBox) track.findViewById(R.id.cb_snapshot)).setChecked(true);
        row((RecyclerView) track.findViewById(R.id.rView), 0).findViewById(R.id.mon).performClick();
        track.findViewById(R.id.track).performClick();
        alarmsFor(AlarmReceiver.class).get(0).operation.send();
        assertTrue(waitFor(() -> DB.getInstance(app).getAllSnapshots().size() == 1, 10000));
        notification("Snapshot taken for Ann").contentIntent.send();
        assertTrue(waitFor(() -> top() instanceof SnapshotDetail, 3000));
        GoogleMap map = map((SnapshotDetail) top());
        assertTrue(map.markers.size() > 0);
        assertEquals(48.8584, map.markers.get(0).getPosition().latitude, 1e-6);
        assertEquals("Ann", ((TextView) top().findViewById(R.id.Title)).getText().toString());

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.history, 0);
        assertTrue(waitFor(() -> top() instanceof History, 3000));
        ListView kinds = top().findViewById(R.id.list);
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
        assertTrue(waitFor(() -> top() instanceof ShowSnapshots, 3000));
        View row = row((RecyclerView) top().findViewById(R.id.recycler_view), 0);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.username)).getText().toString());
        row.performClick();
        assertTrue(waitFor(() -> top() instanceof SnapshotDetail, 3000));
        assertEquals(2.2945, map((SnapshotDetail) top()).markers.get(0).getPosition().longitude, 1e-6);
        ann.close();
    }

    @Test
    public void aFinishedTrackingOfAContactShowsTheRouteOnItsMap() throws Exception {
        Peer ann = contact("Ann");
        HomeActivity home = atHome();
        // A tracking of Ann for the next few seconds (the end as the date and time pickers write it).
        Dialog track = trackDialog(ann);
        ((CheckBox) track.findViewById(R.id.define_time)).setChecked(true);
        ((EditText) track.findViewById(R.id.days)).setText(new util.DateFormats().LocalDBDate(new java.util.Date(System.currentTimeMillis() + 3000)));
        track.findViewById(R.id.track).performClick();
        located(ann, 12.9716, 77.5946);
        located(ann, 12.9352, 77.6245);
        assertTrue(waitFor(() -> notification("Tracking completed for Ann") != null, 60000));
        notification("Tracking completed for Ann").contentIntent.send();
        assertTrue(waitFor(() -> top() instanceof SnapshotDetail, 3000));
        GoogleMap map = map((SnapshotDetail) top());
        assertEquals(1, map.polylines.size());
        assertEquals(2, map.polylines.get(0).getPoints().size());

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.history, 0);
        assertTrue(waitFor(() -> top() instanceof History, 3000));
        ListView kinds = top().findViewById(R.id.list);
        kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
        assertTrue(waitFor(() -> top() instanceof ShowTrackings, 3000));
        assertEquals("Ann", ((TextView) row((RecyclerView) top().findViewById(R.id.recycler_view), 0).findViewById(R.id.username)).getText().toString());
        ann.close();
    }
}
