package alias.code.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import alias.code.AliasHomeActivity;
import net.calbenor.R;
import sql.AliasDB;
import alias.code.AliasModeTest;
import support.Peer;

/** Alias groups as other phones make them: the backend group, its room, and the invitation the app reads. */
public abstract class AliasGroupCase extends AliasModeTest {
    String group, subject;
    MultiUserChat annRoom;

    /** The body another phone's app sends to an alias group. */
    static JSONObject body(Peer from, String name, String groupId, JSONObject fields) throws Exception {
        JSONObject b = new JSONObject().put("type", "TEXT").put("from", from.number).put("to", groupId)
                .put("date", String.valueOf(System.currentTimeMillis())).put("module", "Alias").put("aliasId", from.aliasId)
                .put("aliasName", name).put("profile", "").put("msg_id", "m" + System.nanoTime());
        for (java.util.Iterator<String> k = fields.keys(); k.hasNext(); ) {
            String key = k.next();
            b.put(key, fields.get(key));
        }
        return b;
    }

    /** Ann makes an alias group on the backend with the app's alias and Bob, and invites the app to its room. */
    void formGroup(Peer ann, Peer bob, String subject) throws Exception {
        group = String.valueOf(System.currentTimeMillis());
        this.subject = subject;
        for (String who : new String[]{myAlias, bob.aliasId}) {
            assertTrue(Peer.post("aliasgroup_add.json", new JSONObject().put("groupid", group).put("username", who)
                    .put("owner", ann.aliasId).put("msg_id", "add" + who)).contains(group));
        }
        JSONArray mine = new JSONArray(Peer.post("aliasgroups.json", new JSONObject().put("username", ann.aliasId)));
        String members = mine.getJSONObject(mine.length() - 1).getString("members");
        annRoom = ann.join(group);
        annRoom.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
        bob.join(group);
        annRoom.invite(me + "@localhost", body(ann, "Ann", group, new JSONObject().put("msg_type", "1").put("groupid", group)
                .put("subject", subject).put("members", members).put("added", me + "," + bob.number)
                .put("message", "Admin Added User")).toString());
        assertTrue("no group", waitFor(() -> AliasDB.getInstance(app).getAllGroups().contains(group), 10000));
    }

    static android.view.View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    static RecyclerView chatList(AliasHomeActivity home) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof alias.code.fragment.AliasHomeFragment) return f.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError("no chat list");
    }

    /** The window's map (the Maps stand-in hands every caller the fragment's one map). */
    static GoogleMap map(android.support.v4.app.FragmentActivity window) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) window.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Taps the group's row in the alias home's chat list. */
    AliasGroupChatWindow openGroup() throws Exception {
        RecyclerView chats = chatList((AliasHomeActivity) top());
        assertTrue(waitFor(() -> row(chats, subject) != null, 5000));
        row(chats, subject).performClick();
        assertTrue(waitFor(() -> top() instanceof AliasGroupChatWindow, 5000));
        return (AliasGroupChatWindow) top();
    }

    /** Ann lets the app's user see her, and her phone has told the backend where she is. */
    void annAllowsMe(Peer ann) throws Exception {
        Peer.post("savelocation.json", new JSONObject().put("user_id", ann.number).put("latitude", 12.97).put("longitude", 77.59)
                .put("datetime", String.valueOf(System.currentTimeMillis())));
        ann.send(me, new JSONObject().put("case", 9).put("groupname", group).put("username", ann.number).put("module", "Alias")
                .put("aliasId", ann.aliasId).put("aliasName", "Ann").put("profile", "")
                .put("data", new JSONArray().put(new JSONObject().put("username", me).put("selected", true)).toString()), Message.Type.headline);
    }
}
