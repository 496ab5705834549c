package support;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import net.calbenor.HomeActivity;
import net.calbenor.R;

/** A signed-in user on the home screen with one contact, and the screen helpers their tests share. */
public abstract class FromHome extends AppTest {

    /** Registers a new user through the profile screen and the contact sync, and waits for home. */
    protected HomeActivity atHome() throws Exception {
        home(number());
        idle(500);
        return (HomeActivity) top();
    }

    /** The device's location provider reports a fix at this point. */
    protected void fix(double latitude, double longitude) {
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** A peer's phone reports its location to the backend, as the app's location service does. */
    protected static void located(Peer peer, double latitude, double longitude) throws Exception {
        Peer.post("savelocation.json", new org.json.JSONObject().put("user_id", peer.number).put("latitude", latitude)
                .put("longitude", longitude).put("alias_id", "").put("datetime", System.currentTimeMillis()).put("id", "0"));
    }

    /** The row view of a list at the position, laid out as on the screen. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view under root that shows the text, or null. */
    protected static View text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName() + " on " + screen);
    }

    /** Opens the chat with the peer by tapping its row in home's contacts tab. */
    protected net.calbenor.ChatWindow chatWith(Peer peer) {
        return chatFromContacts(peer.number);
    }

    /** Turns on the panic tone as the user does: the drawer's Settings, its Notification row, and the panic switch. */
    protected void panicToneOn(HomeActivity home) throws Exception {
        ((android.support.design.widget.NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings, 0);
        idle(300);
        net.calbenor.Settings settings = last(net.calbenor.Settings.class);
        tap(row((RecyclerView) settings.findViewById(R.id.recycler_view), "Notification"));
        settings.findViewById(R.id.panicswitch).performClick();
    }

    /** Picks an entry the screen's toolbar menu shows. */
    protected static void pick(android.app.Activity screen, int id) {
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void result(android.app.Activity from, android.app.Activity to) {
        org.robolectric.Shadows.shadowOf(to).receiveResult(from.getIntent(), org.robolectric.Shadows.shadowOf(from).getResultCode(),
                org.robolectric.Shadows.shadowOf(from).getResultIntent());
    }

    /** The shown notification whose text is the text, or null. */
    protected android.app.Notification notification(String text) {
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    /** The map a screen's map fragment handed to the screen. */
    protected GoogleMap map(android.support.v4.app.FragmentActivity screen) throws Exception {
        final GoogleMap[] map = new GoogleMap[1];
        fragment(screen, SupportMapFragment.class).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap m) {
                map[0] = m;
            }
        });
        idle(100);
        return map[0];
    }
}
