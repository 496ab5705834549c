package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.support.design.widget.NavigationView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import preferences.NotificationsPreferences;
import preferences.UserInfoPreferences;
import receive.BackUpReceiver;
import sql.DB;
import support.FromHome;
import support.Peer;
import util.PathUtils;
import util.xmppservice;

/** The databases exported to the phone's storage, daily by an alarm, and restored when the same user registers again. */
public class BackupTest extends FromHome {

    /** The app is removed and installed again: its databases and preferences go, the phone's storage stays. */
    void reinstall() throws Exception {
        processEnds();
        for (String db : app.databaseList()) app.deleteDatabase(db);
        File[] prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        for (File f : prefs == null ? new File[0] : prefs) {
            app.getSharedPreferences(f.getName().replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    @Test
    public void anExportedBackupRestoresOnAFreshRegistrationOfTheSameUser() throws Exception {
        Peer ann = contact("Ann");
        HomeActivity home = atHome();
        String me = new UserInfoPreferences(app).GetUserName();
        panicToneOn(home);
        assertTrue(waitFor(() -> xmppservice.IsConnected(), 10000));
        ann.send(me, new JSONObject().put("msg_id", "kept1").put("from", ann.number).put("type", "TEXT")
                .put("message", "Keep this").put("date", System.currentTimeMillis()));
        assertTrue(waitFor(() -> DB.getInstance(app).getSingleMessages("kept1") != null, 10000));

        // Settings opened again backs up anew, now with the message.
        File backup = new File(PathUtils.getDataBaseDir(), "calbenor.db");
        long first = backup.lastModified();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings, 0);
        assertTrue(waitFor(() -> backup.lastModified() > first && backup.length() > 0, 5000));
        idle(500);

        reinstall();
        assertEquals("", new UserInfoPreferences(app).GetUserName());
        signIn(me);
        assertEquals("Keep this", new JSONObject(DB.getInstance(app).getSingleMessages("kept1").getMessage()).getString("message"));
        assertEquals(1, DB.getInstance(app).getAllContactList().size());
        assertTrue(new NotificationsPreferences(app).GetPanicToneState());
        ann.close();
    }

    @Test
    public void aDailyAlarmSetOnceSignedInExportsTheDatabases() throws Exception {
        atHome();
        File backup = new File(PathUtils.getDataBaseDir(), "calbenor.db");
        backup.delete();
        ShadowAlarmManager.ScheduledAlarm daily = alarmsFor(BackUpReceiver.class).get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(daily);
        assertTrue(waitFor(() -> backup.length() > 0, 5000));
    }
}
