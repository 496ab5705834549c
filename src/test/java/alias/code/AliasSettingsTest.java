package alias.code;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import net.calbenor.R;

import support.Peer;

/** The alias privacy settings change what they say, on the screen and for the alias contacts and the backend. */
public class AliasSettingsTest extends AliasModeTest {

    /** A finger's tap on a row of a list that reacts to touches. */
    static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void thePrivacySettingsSayWhatWasChosen() throws Exception {
        aliasSignIn("Moth");
        String before = normalData();
        Peer ann = aliasPeer("Ann");
        writesToMe(ann, "Ann");

        shadowOf(top()).clickMenuItem(R.id.settings);
        follow();
        AliasSettings settings = (AliasSettings) top();
        idle(300);
        tap(settings.findViewById(R.id.recycler_view), 2);
        idle(300);
        TextView lastSeen = settings.findViewById(R.id.lasttxt);
        assertEquals("Everyone", lastSeen.getText().toString());
        settings.findViewById(R.id.lastseenlayout).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        ListView options = choices.findViewById(R.id.list);
        options.getAdapter().getView(2, null, options).findViewById(R.id.radio).performClick();
        assertTrue(waitFor(() -> ann.bodyWith("\"case\":10") != null, 10000));
        JSONObject told = new JSONObject(ann.bodyWith("\"case\":10"));
        assertEquals(0, told.getInt("privacyType"));
        assertEquals(2, told.getInt("position"));
        assertEquals("Nobody", lastSeen.getText().toString());

        // Hiding the alias's place: the backend's around-me answer says so.
        ((android.widget.CompoundButton) settings.findViewById(R.id.enterswitch1)).toggle();
        assertTrue(waitFor(() -> {
            JSONArray around = new JSONArray(Peer.post("aroundme.json", new JSONObject().put("city", "cityTemp")
                    .put("lat1", LAT - 1).put("lat2", LAT + 1).put("lon1", LNG - 1).put("lon2", LNG + 1)));
            for (int i = 0; i < around.length(); i++) {
                if (around.getJSONObject(i).getString("userid").equals(myAlias)) return "0".equals(around.getJSONObject(i).getString("location_setting"));
            }
            return false;
        }, 10000));
        assertEquals(before, normalData());
    }
}
