package alias.code;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import preferences.UserInfoPreferences;
import sql.AliasDB;
import sql.DB;
import support.Peer;
import util.Constants;
import util.xmppservice;

/**
 * The alias tests' user, Moth and the like: signed in, with an alias profile made on the app's
 * Alias_Profile screen and the chat connection up; other aliases on peer phones; and the
 * normal-mode data (sql.DB, the user_info preferences but their alias keys) as it stood, so a
 * test can show that alias mode left it untouched.
 */
public abstract class AliasModeTest extends AliasAppTest {
    protected String me;
    protected String myAlias;

    /** A signed-in user with this alias, on the alias home, connected to the chat server. */
    protected void aliasSignIn(String aliasName) throws Exception {
        aliasUser(aliasName, 28, "Female", "music");
        assertTrue("not connected", waitFor(xmppservice::IsConnected, 10000));
        UserInfoPreferences user = new UserInfoPreferences(app);
        me = user.GetUserName();
        myAlias = user.GetAliasID();
    }

    /** Another phone's user with an alias of this name. */
    protected Peer aliasPeer(String aliasName) throws Exception {
        Peer peer = new Peer(number());
        peer.aliasAt(aliasName, 30, "Male", "peer", 0, 0);
        return peer;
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
        SharedPreferences prefs = app.getSharedPreferences(Constants.USERINFO_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : new TreeMap<>(prefs.getAll()).entrySet()) {
            if (!e.getKey().toLowerCase().startsWith("alias")) out.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        assertTrue("not the normal data of " + me, out.indexOf("[contacts]") >= 0 && out.indexOf("username=" + me + "\n") >= 0);
        return out.toString();
    }
}
