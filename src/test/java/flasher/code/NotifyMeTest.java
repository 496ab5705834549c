package flasher.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import net.calbenor.GCMIntentService;
import net.calbenor.R;

import support.Peer;

/** A notify-me subscription, the notification a matching flash brings, and the history. */
public class NotifyMeTest extends FlasherHost {

    /** The notification whose text starts so, or null. */
    Notification notification(String text) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (t != null && t.toString().startsWith(text)) return n;
        }
        return null;
    }

    @Test
    public void aMatchingFlashPostedNearbyIsNotifiedAndShowsInTheHistory() throws Exception {
        Flasher flasher = openFlasher();
        nav(flasher, R.id.notify);
        assertTrue(waitFor(() -> top() instanceof notify_me, 5000));
        notify_me form = (notify_me) top();
        select((Spinner) form.findViewById(R.id.category), "Jobs");
        ((EditText) form.findViewById(R.id.keyword)).setText("driver,cook");
        ((SeekBar) form.findViewById(R.id.distance)).setProgress(10);
        form.findViewById(R.id.post).performClick();
        assertTrue(waitFor(() -> top() instanceof notify_me && top() != form
                && "Cancel".equals(((Button) top().findViewById(R.id.post)).getText().toString()), 10000));

        Peer peer = new Peer(number());
        postFlash(peer, "Jobs", "Hiring a driver", LAT + 0.02, LNG, "0");
        JSONObject push = backend.pushes.get(backend.pushes.size() - 1);
        assertEquals(GCMRegistrar.getRegistrationId(app), push.getString("to"));
        // The GCM stand-in hands the push to the app's push service.
        Intent gcm = new Intent(app, GCMIntentService.class).putExtra("param3", push.getString("param3"))
                .putExtra("message", push.getString("message"));
        Robolectric.buildService(GCMIntentService.class, gcm).create().startCommand(0, 1);
        assertTrue(waitFor(() -> notification("You got a flasher from Peer " + peer.number) != null, 10000));

        nav(flasher, R.id.history);
        assertTrue(waitFor(() -> top() instanceof History, 5000));
        ListView alerts = top().findViewById(R.id.flasher_alerts_list);
        assertEquals(1, alerts.getAdapter().getCount());
        assertEquals("Jobs", ((TextView) alerts.getAdapter().getView(0, null, alerts).findViewById(R.id.title)).getText().toString());
        alerts.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> top() instanceof FlasherDetail, 5000));
        assertEquals("Hiring a driver", ((TextView) top().findViewById(R.id.title)).getText().toString());
        peer.close();
    }
}
