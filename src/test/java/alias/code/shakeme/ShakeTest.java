package alias.code.shakeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import alias.code.AliasAppTest;
import alias.code.AliasHomeActivity;
import alias.code.activity.AliasChatWindow;

import net.calbenor.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import preferences.UserInfoPreferences;
import support.Peer;

/** Two aliases shaking their phones at the same time find each other. */
public class ShakeTest extends AliasAppTest {

    @Test
    public void shakingMatchesAnAliasShakingAtTheSameTime() throws Exception {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AliasHomeActivity home = aliasUser("Jumper", 22, "Male", "#WildParty");
        Peer peer = new Peer(number());

        home.findViewById(R.id.shakeme).performClick();
        assertTrue(waitFor(() -> top() instanceof Shake_Me, 5000));
        shake(sensorManager);
        assertTrue(waitFor(() -> top() instanceof Search_People, 5000));
        // The other phone is shaken while this one searches: its app posts its alias to shakeme.json.
        JSONObject theirs = new JSONObject(Peer.post("shakeme.json", new JSONObject().put("userid", peer.aliasId).put("date", "1")
                .put("data", new JSONObject().put("username", peer.aliasId).put("aliasName", "Tumbler").put("status", "")
                        .put("profile_pic", "").put("hashTag", "#LetsPlay").put("age", 23).put("sex", "Female").toString())));
        assertEquals(new UserInfoPreferences(app).GetAliasID(), theirs.getString("userid"));
        assertEquals("Jumper", new JSONObject(theirs.getString("data")).getString("aliasName"));

        assertTrue(waitFor(() -> top() instanceof ShowSearchedPeople, 15000));
        assertEquals("Tumbler", ((TextView) top().findViewById(R.id.username)).getText().toString());

        top().findViewById(R.id.profile).performClick();
        assertTrue(waitFor(() -> top() instanceof AliasChatWindow, 5000));
        assertEquals(peer.number, AliasChatWindow.username);
        peer.close();
    }

    /** Two accelerometer readings 200 ms apart (the app times them by the wall clock), far enough apart to count as a shake. */
    void shake(SensorManager sensorManager) throws Exception {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float g : new float[]{0, 20}) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{g, g, g}).setTimestamp(System.nanoTime()).build());
            Thread.sleep(200);
            idle(200);
        }
    }
}
