package normalmode.code.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import javax.imageio.ImageIO;

import net.calbenor.R;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import sql.DB;
import support.AppTest;
import support.Peer;
import util.Webservices;

/** A group's profile and its administration, seen by the app's user and two or three other phones. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupProfileTest extends AppTest {
    Peer asha, bala, chitra;
    String me, group;
    MultiUserChat room;

    /** Asha's group "Trip" with the app's user and Bala, made on the backend and announced to the app by an invitation. */
    void tripByAsha() throws Exception {
        asha = contact("Asha");
        bala = contact("Bala");
        chitra = contact("Chitra");
        me = home(number());
        online();
        group = "trip" + System.nanoTime();
        Peer.post("group_create.json", new JSONObject().put("groupid", group).put("groupname", "Trip").put("owner", asha.number)
                .put("groupmembers", me + "," + bala.number).put("msg_id", "c" + group));
        room = asha.join(group);
        bala.join(group);
        JSONArray members = new JSONArray().put(member(asha.number, true)).put(member(me, false)).put(member(bala.number, false));
        room.invite(me + "@localhost", action("1", "c" + group, me + "," + bala.number).put("members", members.toString()).toString());
        assertTrue(waitFor(() -> column(4).contains(me), 10000));
    }

    static JSONObject member(String username, boolean admin) throws Exception {
        return new JSONObject().put("username", username).put("status", "").put("image_url", "").put("isAdmin", admin);
    }

    /** A group action as the members' xmppservice reads it. */
    JSONObject action(String type, String id, String added) throws Exception {
        return new JSONObject().put("msg_id", id).put("msg_type", type).put("message", "action").put("type", "TEXT")
                .put("from", asha.number).put("to", group).put("groupid", group).put("subject", "Trip").put("image_url", "")
                .put("added", added).put("date", System.currentTimeMillis());
    }

    /** A column of the app's row for the group ("" while there is none). */
    String column(int index) {
        Cursor c = DB.getInstance(app).getGroupData(group);
        try {
            return c.moveToFirst() ? c.getString(index) : "";
        } finally {
            c.close();
        }
    }

    /** Whether the app's copy of the group has this member as an admin. */
    boolean admin(String username) throws Exception {
        JSONArray members = new JSONArray(column(4));
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("username").equals(username)) return members.getJSONObject(i).optBoolean("isAdmin");
        }
        return false;
    }

    @After
    public void hangUp() {
        for (Peer p : new Peer[]{asha, bala, chitra}) if (p != null) p.close();
    }

    /** Asha makes the app's user an admin, on the backend and in the room. */
    void meAdmin() throws Exception {
        Peer.post("group_admin.json", new JSONObject().put("groupid", group).put("username", me).put("owner", asha.number));
        asha.sendToGroup(room, action("7", "a7" + group, me));
        assertTrue(waitFor(() -> admin(me), 10000));
    }

    /** The group as the backend keeps it, asked as a member's phone asks after registering. */
    JSONObject backendGroup(String member) throws Exception {
        JSONArray groups = new JSONArray(Peer.post("groups.json", new JSONObject().put("username", member)));
        for (int i = 0; i < groups.length(); i++) if (groups.getJSONObject(i).getString("groupid").equals(group)) return groups.getJSONObject(i);
        return null;
    }

    /** The picture in the member row that shows this name. */
    ImageView picture(GroupProfile profile, String name) {
        RecyclerView members = profile.findViewById(R.id.recycler_view);
        for (int i = 0; i < members.getChildCount(); i++) {
            if (shows(members.getChildAt(i), name)) return members.getChildAt(i).findViewById(R.id.profile);
        }
        throw new AssertionError("no member " + name);
    }

    String count(GroupProfile profile) {
        return ((TextView) profile.findViewById(R.id.totalpaticients)).getText().toString();
    }

    @Test
    public void aPeersGroupActionsReachTheAppsDatabaseAndScreen() throws Exception {
        tripByAsha();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Peer.post("profile.json", new JSONObject().put("username", bala.number).put("image_url", Base64.getEncoder().encodeToString(jpeg.toByteArray())));
        GroupProfile profile = open(GroupProfile.class, new Intent().putExtra("username", group));
        assertEquals("Trip", profile.getSupportActionBar().getTitle());
        // Bala's picture (downsampled from 200 px), where Asha, who has none, keeps the 48 px placeholder.
        assertTrue(waitFor(() -> picture(profile, "Bala").getDrawable().getIntrinsicWidth() > picture(profile, "Asha").getDrawable().getIntrinsicWidth(), 5000));
        assertEquals(View.GONE, profile.findViewById(R.id.addmembers).getVisibility());

        meAdmin();
        asha.sendToGroup(room, action("3", "a3" + group, "").put("subject", "Goa trip"));
        asha.sendToGroup(room, action("4", "a4" + group, "").put("image_url", "/goa.jpg"));
        JSONArray left = new JSONArray().put(member(asha.number, true)).put(member(me, true));
        asha.sendToGroup(room, action("5", "a5" + group, bala.number).put("members", left.toString()));
        assertTrue(waitFor(() -> count(profile).startsWith("2 OF"), 10000));

        assertEquals("Goa trip", column(2));
        assertEquals("/goa.jpg", column(3));
        assertEquals("Goa trip", profile.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.addmembers).getVisibility());
    }

    @Test
    public void anAdminAddsRemovesAndPromotesMembersAndTheOthersFollow() throws Exception {
        tripByAsha();
        meAdmin();
        GroupProfile profile = open(GroupProfile.class, new Intent().putExtra("username", group));
        profile.findViewById(R.id.addmembers).performClick();
        idle(200);
        AddMoreMembersToGroup add = (AddMoreMembersToGroup) top();
        clickRow((RecyclerView) add.findViewById(R.id.recycler_view), "Chitra");
        assertTrue(waitFor(() -> add.isFinishing() && count(profile).startsWith("4 OF"), 10000));

        RecyclerView members = profile.findViewById(R.id.recycler_view);
        clickRow(members, "Bala");
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> count(profile).startsWith("3 OF"), 10000));
        clickRow(members, "Chitra");
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        assertTrue(waitFor(() -> admin(chitra.number), 10000));

        assertTrue(waitFor(() -> asha.bodyWith("\"msg_type\":\"7\"") != null && asha.bodyWith("\"added\":\"" + chitra.number) != null, 10000));
        assertTrue(asha.bodyWith("\"msg_type\":\"5\"").contains("\"added\":\"" + bala.number + "\""));
        assertTrue(bala.bodyWith("\"msg_type\":\"5\"") != null);
        assertTrue(waitFor(() -> chitra.bodyWith("\"msg_type\":\"1\"") != null, 10000));
        JSONObject kept = backendGroup(asha.number);
        assertEquals(asha.number + "," + me + "," + chitra.number, kept.getString("groupmembers"));
        assertEquals(asha.number + "," + me + "," + chitra.number, kept.getString("groupstatus"));
        assertTrue(!column(4).contains(bala.number));
    }

    @Test
    public void aMemberRenamesTheGroupAndChangesItsPictureAndTheOthersFollow() throws Exception {
        tripByAsha();
        GroupProfile profile = open(GroupProfile.class, new Intent().putExtra("username", group));
        shadowOf(profile).clickMenuItem(R.id.create);
        idle(200);
        ChangeGroupStatus subject = (ChangeGroupStatus) top();
        ((EditText) subject.findViewById(R.id.status)).setText("Goa trip");
        subject.findViewById(R.id.send).performClick();
        assertTrue(waitFor(() -> subject.isFinishing() && "Goa trip".equals(profile.getSupportActionBar().getTitle()), 10000));

        profile.findViewById(R.id.image).performClick();
        idle(200);
        ChangeGroupPic pic = (ChangeGroupPic) top();
        // A photo picked from the gallery and cropped, each result handed back to the screen.
        shadowOf(pic).clickMenuItem(R.id.create);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        File photo = new File(app.getCacheDir(), "goa.jpg");
        ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Intent pick = shadowOf(pic).getNextStartedActivityForResult().intent;
        shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(pic).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(cropped.getPath()));
        shadowOf(pic).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        assertTrue(waitFor(() -> pic.isFinishing(), 20000));

        String path = column(3);
        assertTrue(path, path.startsWith("/") && path.endsWith(".jpg"));
        assertTrue(waitFor(() -> asha.bodyWith("\"image_url\":\"" + path.replace("/", "\\/")) != null, 10000));
        assertTrue(asha.bodyWith("\"msg_type\":\"3\"").contains("Goa trip"));
        assertTrue(bala.bodyWith("\"msg_type\":\"4\"") != null);
        assertEquals("Goa trip", backendGroup(bala.number).getString("groupname"));
        assertEquals(HttpURLConnection.HTTP_OK, ((HttpURLConnection) new URL(Webservices.grouppic_url + path).openConnection()).getResponseCode());
    }

    @Test
    public void aMemberExitsAndThenDeletesTheGroup() throws Exception {
        tripByAsha();
        GroupProfile profile = open(GroupProfile.class, new Intent().putExtra("username", group));
        profile.findViewById(R.id.exitgroup).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> profile.findViewById(R.id.deletegroup).getVisibility() == View.VISIBLE, 10000));

        assertTrue(waitFor(() -> asha.bodyWith("\"msg_type\":\"6\"") != null, 10000));
        assertEquals(asha.number + "," + bala.number, backendGroup(asha.number).getString("groupmembers"));
        assertEquals(null, backendGroup(me));
        profile.findViewById(R.id.deletegroup).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        assertEquals("", column(2));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void theGroupsOwnNotificationSettingsAreKept() throws Exception {
        tripByAsha();
        GroupProfile profile = open(GroupProfile.class, new Intent().putExtra("username", group));
        profile.findViewById(R.id.CustomNotification).performClick();
        idle(200);
        net.calbenor.CustomGroupNotificationSettings custom = (net.calbenor.CustomGroupNotificationSettings) top();
        ((android.widget.CompoundButton) custom.findViewById(R.id.enterswitch)).setChecked(true);
        custom.findViewById(R.id.chat_vibrate_layout).performClick();
        row((android.widget.AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.list), "Long").findViewById(R.id.radio).performClick();
        shadowOf(custom).clickMenuItem(R.id.create);
        assertTrue(custom.isFinishing());

        JSONObject kept = new JSONObject(column(8));
        assertTrue(kept.getBoolean("enabled"));
        assertEquals(3, kept.getInt("chat_vibrate"));
    }

    @Test
    public void anEmptySubjectIsRefused() throws Exception {
        tripByAsha();
        ChangeGroupStatus subject = open(ChangeGroupStatus.class, new Intent().putExtra("username", group));
        ((EditText) subject.findViewById(R.id.status)).setText("");
        subject.findViewById(R.id.send).performClick();
        idle(3000);
        assertTrue(!subject.isFinishing());
        assertEquals("Trip", column(2));
        assertEquals("Trip", backendGroup(asha.number).getString("groupname"));
        assertEquals(null, asha.bodyWith("\"msg_type\":\"3\""));
    }
}
