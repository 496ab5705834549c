package support;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import static org.robolectric.Shadows.shadowOf;

import alias.code.AliasHomeActivity;
import alias.code.Alias_Profile;
import net.calbenor.HomeActivity;
import net.calbenor.R;
import preferences.UserInfoPreferences;
import sql.AliasDB;
import sql.DB;
import util.Constants;
import util.xmppservice;

/**
 * A user of the app with an alias profile made through the app's Alias_Profile screen, and the
 * normal-mode data (sql.DB, the user_info preferences but its alias keys) as it stood, so a test
 * can show an alias job left it untouched.
 */
public abstract class AliasTest extends AppTest {
    protected String me;
    protected String myAlias;

    /** The app keeps its connection and databases in statics; each test starts with none. */
    @Before
    public void freshApp() throws Exception {
        for (Class<?> c : new Class<?>[]{DB.class, AliasDB.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void closeApp() {
        if (xmppservice.connection != null) xmppservice.connection.disconnect();
    }

    /**
     * Registers, goes on to the normal home, enters alias mode from its menu, makes the alias
     * profile on the Alias_Profile screen and waits for alias home and XMPP.
     */
    protected void aliasSignIn(String aliasName) throws Exception {
        me = signIn(number());
        ((EditText) top().findViewById(R.id.username)).setText("Real " + aliasName);
        top().findViewById(R.id.done).performClick();
        assertTrue("no home", waitFor(() -> top() instanceof HomeActivity, 20000));
        shadowOf(top()).clickMenuItem(R.id.alias);
        assertTrue("no alias profile", waitFor(() -> top() instanceof Alias_Profile, 5000));
        Alias_Profile profile = (Alias_Profile) top();
        ((EditText) profile.findViewById(R.id.alias)).setText(aliasName);
        ((EditText) profile.findViewById(R.id.age)).setText("28");
        ((EditText) profile.findViewById(R.id.hashtag)).setText("music");
        ((Spinner) profile.findViewById(R.id.sex)).setSelection(1);
        idle(200);
        profile.findViewById(R.id.submit).performClick();
        assertTrue("no alias home", waitFor(() -> top() instanceof AliasHomeActivity, 10000));
        assertTrue("not connected", waitFor(xmppservice::IsConnected, 10000));
        myAlias = new UserInfoPreferences(app).GetAliasID();
    }

    /** The peer's alias writes to the app's user in alias chat, which makes it one of the user's alias contacts. */
    protected void writesToMe(Peer peer, String aliasName) throws Exception {
        peer.send(me, new JSONObject().put("msg_id", "c" + System.nanoTime()).put("message", "hello from " + aliasName).put("type", "TEXT")
                .put("from", peer.number).put("date", String.valueOf(System.currentTimeMillis())).put("module", "Alias")
                .put("aliasId", peer.aliasId).put("aliasName", aliasName).put("profile", "").put("hashTag", ""));
        assertTrue(waitFor(() -> AliasDB.getInstance(app).getSingleData(peer.number) != null, 10000));
    }

    /** Every row of every table of the normal database, and the user_info preferences but the alias keys. */
    protected String normalData() {
        StringBuilder out = new StringBuilder();
        SQLiteDatabase db = DB.getInstance(app).getReadableDatabase();
        try (Cursor tables = db.rawQuery("select name from sqlite_master where type='table' order by name", null)) {
            while (tables.moveToNext()) {
                out.append('[').append(tables.getString(0)).append("]\n");
                try (Cursor rows = db.rawQuery("select * from " + tables.getString(0), null)) {
                    while (rows.moveToNext()) {
                        for (int i = 0; i < rows.getColumnCount(); i++) {
                            out.append(rows.getColumnName(i)).append('=').append(rows.getString(i)).append(' ');
                        }
                        out.append('\n');
                    }
                }
            }
        }
        SharedPreferences prefs = app.getSharedPreferences(Constants.USERINFO_SHAREDPREFERENCES, 0);
        for (Map.Entry<String, ?> e : new TreeMap<>(prefs.getAll()).entrySet()) {
            if (!e.getKey().toLowerCase().startsWith("alias")) out.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        assertTrue("not the normal data of " + me, out.indexOf("[contacts]") >= 0 && out.indexOf("username=" + me + "\n") >= 0);
        return out.toString();
    }
}
