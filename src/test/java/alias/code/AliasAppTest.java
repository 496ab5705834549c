package alias.code;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import net.calbenor.HomeActivity;
import net.calbenor.R;

import org.robolectric.annotation.GraphicsMode;

import service.GPSTracker;
import support.AppTest;

/** The steps every alias test starts with: a signed-in user at a place, entering alias mode from home. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AliasAppTest extends AppTest {
    protected static final double LAT = 12.9716, LNG = 77.5946;

    /** The device's position fix, as the location provider would report it. */
    protected void at(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** A new user at LAT, LNG on home, once the app's location service knows the place. */
    protected HomeActivity homeHere() throws Exception {
        at(LAT, LNG);
        home(number());
        assertTrue("no position", waitFor(() -> GPSTracker.latitude == LAT && GPSTracker.longitude == LNG, 15000));
        return (HomeActivity) top();
    }

    /** Fills the first alias profile's form and submits it; the app then opens the alias home. */
    protected void submitAliasProfile(String name, int age, String sex, String hashtags) throws Exception {
        Alias_Profile form = (Alias_Profile) top();
        ((EditText) form.findViewById(R.id.alias)).setText(name);
        ((EditText) form.findViewById(R.id.age)).setText(String.valueOf(age));
        ((Spinner) form.findViewById(R.id.sex)).setSelection(sex.equals("Male") ? 0 : 1);
        ((EditText) form.findViewById(R.id.hashtag)).setText(hashtags);
        idle(200);
        form.findViewById(R.id.submit).performClick();
        assertTrue("alias home not reached: " + top(), waitFor(() -> top() instanceof AliasHomeActivity, 15000));
    }

    /** A signed-in user with an alias profile, on the alias home. */
    protected AliasHomeActivity aliasUser(String name, int age, String sex, String hashtags) throws Exception {
        shadowOf(homeHere()).clickMenuItem(R.id.alias);
        assertTrue(waitFor(() -> top() instanceof Alias_Profile, 5000));
        submitAliasProfile(name, age, sex, hashtags);
        return (AliasHomeActivity) top();
    }

    /** The texts shown under a view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The around-me screen's map. */
    protected static GoogleMap mapOf(AliasAroundMe screen) {
        return screen.map;
    }

    /** The map's marker at a position, or null. */
    protected static Marker markerAt(GoogleMap map, double latitude, double longitude) {
        if (map == null) return null;
        for (Marker m : map.markers) {
            if (Math.abs(m.getPosition().latitude - latitude) < 1e-9 && Math.abs(m.getPosition().longitude - longitude) < 1e-9) return m;
        }
        return null;
    }
}
