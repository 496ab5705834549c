package alias.code.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import net.calbenor.R;
import sql.AliasDB;
import support.Peer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
/** An admin of an alias group adds, removes and promotes members and changes the subject and picture. */
public class AliasGroupAdminTest extends AliasGroupCase {

    /** The group as the backend keeps it for this alias. */
    JSONObject onBackend(String aliasId) throws Exception {
        JSONArray groups = new JSONArray(Peer.post("aliasgroups.json", new JSONObject().put("username", aliasId)));
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("groupid").equals(group)) return groups.getJSONObject(i);
        }
        return null;
    }

    /** Taps the member row showing this name; returns the menu it opens. */
    AlertDialog memberMenu(AliasGroupProfile profile, String name) throws Exception {
        RecyclerView members = profile.findViewById(R.id.recycler_view);
        idle(300);
        for (int i = 0; i < members.getChildCount(); i++) {
            if (((TextView) members.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) {
                members.getChildAt(i).performClick();
            }
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void memberAction(AliasGroupProfile profile, String name, int index) throws Exception {
        shadowOf(memberMenu(profile, name)).clickOnItem(index);
    }

    @Test
    public void anAdminChangesMembersSubjectAndPicture() throws Exception {
        aliasSignIn("Moth");
        String before = normalData();
        Peer ann = aliasPeer("Ann"), bob = aliasPeer("Bob"), cy = aliasPeer("Cy");
        writesToMe(cy, "Cy");
        formGroup(ann, bob, "Night owls");
        // Ann makes Moth an admin.
        Peer.post("aliasgroup_admin.json", new JSONObject().put("groupid", group).put("username", myAlias).put("owner", ann.aliasId).put("msg_id", "adm"));
        Message admin = annRoom.createMessage();
        admin.setBody(body(ann, "Ann", group, new JSONObject().put("msg_type", "7").put("added", me).put("message", "Admin made admin")
                .put("subject", "Night owls").put("members", onBackend(ann.aliasId).getString("members"))).toString());
        annRoom.sendMessage(admin);

        AliasGroupChatWindow window = openGroup();
        shadowOf(window).clickMenuItem(R.id.contact);
        follow();
        AliasGroupProfile profile = (AliasGroupProfile) top();
        assertTrue(waitFor(() -> profile.findViewById(R.id.addmembers).isShown(), 10000));

        // Add Cy.
        profile.findViewById(R.id.addmembers).performClick();
        follow();
        AliasAddMoreMembersToGroup add = (AliasAddMoreMembersToGroup) top();
        RecyclerView candidates = add.findViewById(R.id.recycler_view);
        idle(300);
        assertEquals(1, candidates.getAdapter().getItemCount());
        candidates.getChildAt(0).performClick();
        assertTrue(waitFor(add::isFinishing, 10000));
        assertNotNull(onBackend(cy.aliasId));
        assertTrue(waitFor(() -> cy.bodyWith("\"msg_type\":\"1\"") != null, 10000));

        // Remove Bob.
        memberAction(profile, "Bob", 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> onBackend(bob.aliasId) == null, 10000));
        // Make Cy an admin.
        memberAction(profile, "Cy", 4);
        assertTrue(waitFor(() -> onBackend(cy.aliasId).getString("members").contains("\"aliasId\":\"" + cy.aliasId + "\",\"aliasName\":\"Cy\",\"status\":\"\",\"image_url\":\"\",\"hashTag\":\"peer\",\"isAdmin\":true"), 10000));

        // New subject.
        shadowOf(profile).clickMenuItem(R.id.create);
        follow();
        AliasChangeGroupStatus subject = (AliasChangeGroupStatus) top();
        ((TextView) subject.findViewById(R.id.status)).setText("Early birds");
        subject.findViewById(R.id.send).performClick();
        assertTrue(waitFor(subject::isFinishing, 10000));
        assertEquals("Early birds", onBackend(ann.aliasId).getString("subject"));

        // New picture, picked from the gallery and cropped.
        profile.findViewById(R.id.image).performClick();
        follow();
        AliasChangeGroupPic pic = (AliasChangeGroupPic) top();
        shadowOf(pic).clickMenuItem(R.id.create);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(pic).getNextStartedActivityForResult().intent;
        shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(pic).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(cropped.getPath()))) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(pic).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        assertTrue(waitFor(pic::isFinishing, 10000));

        // Every change reached the room, and Moth's copy of the group shows it.
        for (String type : new String[]{"5", "7", "3", "4"}) {
            assertTrue(type, waitFor(() -> ann.bodyWith("\"msg_type\":\"" + type + "\"") != null, 10000));
        }
        assertTrue(new JSONObject(ann.bodyWith("\"msg_type\":\"4\"")).getString("image_url").endsWith(".jpg"));
        android.database.Cursor row = AliasDB.getInstance(app).getGroupData(group);
        row.moveToFirst();
        assertEquals("Early birds", row.getString(2));
        assertTrue(row.getString(3).endsWith(".jpg"));
        assertFalse(row.getString(4).contains(bob.number));
        row.close();
        assertEquals(before, normalData());
    }

    @Test
    public void aPlainMemberCannotManageAndARemovedOneCannotWrite() throws Exception {
        aliasSignIn("Moth");
        Peer ann = aliasPeer("Ann"), bob = aliasPeer("Bob");
        formGroup(ann, bob, "Night owls");
        AliasGroupChatWindow window = openGroup();
        shadowOf(window).clickMenuItem(R.id.contact);
        follow();
        AliasGroupProfile profile = (AliasGroupProfile) top();
        idle(300);
        assertFalse(profile.findViewById(R.id.addmembers).isShown());
        AlertDialog menu = memberMenu(profile, "Bob");
        assertEquals(3, menu.getListView().getCount());
        menu.dismiss();

        // Ann removes Moth: back in the chat Moth has no input bar, and the group's talk no longer arrives.
        Peer.post("aliasgroup_remove.json", new JSONObject().put("groupid", group).put("username", myAlias).put("owner", ann.aliasId).put("msg_id", "rm"));
        Message removed = annRoom.createMessage();
        removed.setBody(body(ann, "Ann", group, new JSONObject().put("msg_type", "5").put("added", me).put("message", "Admin Removed User")
                .put("subject", "Night owls").put("members", onBackend(ann.aliasId).getString("members"))).toString());
        annRoom.sendMessage(removed);
        assertTrue(waitFor(() -> !AliasDB.getInstance(app).CheckMemberShipExit(me, group), 10000));
        returnTo(window);
        assertTrue(window.findViewById(R.id.hidebottom_layout).isShown());
        assertFalse(window.findViewById(R.id.bottom_layout).isShown());
        Message later = annRoom.createMessage();
        later.setBody(body(ann, "Ann", group, new JSONObject().put("message", "secret plans").put("subject", "Night owls")).toString());
        annRoom.sendMessage(later);
        idle(3000);
        assertFalse(AliasDB.getInstance(app).getAllGroupMessages(group).toString().contains("secret plans"));
    }
}
