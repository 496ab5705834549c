package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import normalmode.code.activity.History;
import normalmode.code.activity.SetLocation;
import normalmode.code.activity.ShowAlerts;
import preferences.UserInfoPreferences;
import sql.DB;
import support.FromHome;
import support.Peer;
import util.xmppservice;

/** Alert rules on a contact's movements. */
public class AlertsTest extends FromHome {

    /** Ann lets the user, whose phone has a fix, track her; her chat is open. */
    ChatWindow trackedChat(Peer ann) throws Exception {
        atHome();
        String me = new UserInfoPreferences(app).GetUserName();
        assertTrue(waitFor(() -> xmppservice.IsConnected(), 10000));
        ann.send(me, new JSONObject().put("allow_tracking", true));
        assertTrue(waitFor(() -> DB.getInstance(app).TrackPermission(ann.number), 10000));
        assertTrue(waitFor(() -> ann.bodyWith("tracking_feedback") != null, 10000));
        fix(12.9716, 77.5946);
        return chatWith(ann);
    }

    @Test
    public void anArrivalAlertFiresWhenTheContactReachesThePlace() throws Exception {
        Peer ann = contact("Ann");
        ChatWindow chat = trackedChat(ann);
        pick(chat, R.id.alert_place);
        assertTrue(waitFor(() -> top() instanceof SetLocation, 3000));
        SetLocation place = (SetLocation) top();
        map(place).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(12.9352, 77.6245), 15));
        idle(100);
        ((EditText) place.findViewById(R.id.location)).setText("Office");
        place.findViewById(R.id.done).performClick();
        result(place, chat);

        located(ann, 12.9353, 77.6246);
        assertTrue(waitFor(() -> notification("Ann reached at Office") != null, 150000));

        ((NavigationView) last(HomeActivity.class).findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.history, 0);
        assertTrue(waitFor(() -> top() instanceof History, 3000));
        ListView kinds = top().findViewById(R.id.list);
        kinds.performItemClick(kinds.getAdapter().getView(2, null, kinds), 2, 2);
        assertTrue(waitFor(() -> top() instanceof ShowAlerts, 3000));
        View row = row((RecyclerView) top().findViewById(R.id.recycler_view), 0);
        assertEquals("Ann reached at Office", ((TextView) row.findViewById(R.id.dist)).getText().toString());
        ann.close();
    }

    @Test
    public void aGpsAndADistanceAlertFire() throws Exception {
        Peer ann = contact("Ann");
        ChatWindow chat = trackedChat(ann);
        pick(chat, R.id.alert_gps);
        located(ann, 13.4, 77.6);
        assertTrue(waitFor(() -> notification("Ann switched On GPS") != null, 150000));

        pick(chat, R.id.alert_distance);
        AlertDialog km = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(km).getView()).setText("10");
        km.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        located(ann, 12.98, 77.6);
        assertTrue(waitFor(() -> notification("Ann reached near you") != null, 150000));
        ann.close();
    }
}
