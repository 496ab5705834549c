package flasher.code;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;


import org.json.JSONArray;
import org.json.JSONObject;

import device.ContactsStandIn;
import net.calbenor.HomeActivity;
import net.calbenor.R;

import service.GPSTracker;
import support.AppTest;
import support.Peer;
import util.xmppservice;

/** What the flasher tests share: a user at home who opens flasher mode, a position, and a peer's flashes. */
public abstract class FlasherHost extends AppTest {
    static final double LAT = 12.9716, LNG = 77.5946;
    String me;

    /** The device's GPS reports this position. */
    void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /**
     * A new user (the peers are in the phone's contacts) starts the app, registers, sets a name,
     * has the contacts synced, and at home picks Flasher in the menu; returns the map screen.
     */
    Flasher openFlasher(Peer... contacts) throws Exception {
        for (Peer p : contacts) ContactsStandIn.add("Peer " + p.number, "+91" + p.number);
        open(net.calbenor.Splash.class, new Intent(Intent.ACTION_MAIN));
        if (!waitFor(() -> top() instanceof net.calbenor.Register, 10000)) throw new AssertionError("no register: " + top());
        me = signIn(number());
        ((EditText) top().findViewById(R.id.username)).setText("Me");
        top().findViewById(R.id.done).performClick();
        if (!waitFor(() -> top() instanceof HomeActivity, 20000)) throw new AssertionError("not at home: " + top());
        fix(LAT, LNG);
        if (!waitFor(() -> GPSTracker.longitude == LNG && xmppservice.IsConnected(), 20000)) throw new AssertionError("no fix or chat service");
        shadowOf(top()).clickMenuItem(R.id.flash);
        if (!waitFor(() -> top() instanceof Flasher && ((Flasher) top()).map != null, 10000)) throw new AssertionError("no flasher map: " + top());
        return (Flasher) top();
    }

    /** Picks an item of the flasher's navigation drawer. */
    void nav(Flasher flasher, int id) {
        ((NavigationView) flasher.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /** Selects the spinner row showing this text and lets the screen hear of it. */
    void select(Spinner spinner, String text) throws Exception {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                idle(300);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The peer posts a flash as Flash_Me does. */
    static JSONObject postFlash(Peer peer, String category, String title, double lat, double lng, String type) throws Exception {
        JSONObject body = new JSONObject().put("image", "").put("image2", "").put("image3", "").put("image4", "")
                .put("phone_no", "+91" + peer.number).put("title", title).put("url", "example.org/" + peer.number)
                .put("description", title + " here").put("category", category).put("username", "Peer " + peer.number)
                .put("profile_pic", "").put("type", type).put("lat", "" + lat).put("lng", "" + lng).put("buddyid", "")
                .put("old_category", "").put("old_city", "cityTemp").put("duration", "").put("currency", "")
                .put("city", "cityTemp").put("userid", peer.number + "f").put("status", "true");
        return new JSONObject(Peer.post("saveflash.json", body));
    }

    /** The flash of this user id that a phone at (lat, lng) finds nearby, as Flasher asks for it; or null. */
    static JSONObject nearby(String userid, double lat, double lng) throws Exception {
        JSONArray all = new JSONArray(Peer.post("nearbyFlashes.json", new JSONObject().put("city", "")
                .put("lat1", lat - 0.05).put("lat2", lat + 0.05).put("lon1", lng - 0.05).put("lon2", lng + 0.05)));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("userid").equals(userid)) return all.getJSONObject(i);
        }
        return null;
    }

    static Marker marker(GoogleMap map, String snippet) {
        for (Marker m : map.markers) if (snippet.equals(m.getSnippet())) return m;
        return null;
    }
}
