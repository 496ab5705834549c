package alias.code.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.EditText;

import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.GoogleMap;

import net.calbenor.R;
import sql.AliasDB;
import support.Peer;
import util.Webservices;

/** Three aliases in a group chat (text and a picture), with the members' map, location permissions and the snapshot schedule. */
public class AliasGroupTest extends AliasGroupCase {
    @Test
    public void threeAliasesTalkInAGroup() throws Exception {
        aliasSignIn("Moth");
        String before = normalData();
        Peer ann = aliasPeer("Ann"), bob = aliasPeer("Bob");
        formGroup(ann, bob, "Night owls");

        AliasGroupChatWindow window = openGroup();
        idle(3000);
        ((EditText) window.findViewById(R.id.text)).setText("hello owls");
        window.findViewById(R.id.send).performClick();
        assertTrue(waitFor(() -> bob.bodyWith("hello owls") != null, 10000));
        JSONObject got = new JSONObject(bob.bodyWith("hello owls"));
        assertEquals("Moth", got.getString("aliasName"));
        assertEquals(group, got.getString("to"));

        // A picture from the gallery is uploaded and then reaches the members through the room.
        byte[] owl = "an owl's picture".getBytes("UTF-8");
        pictureOnPhone("owl.jpg", owl);
        window.findViewById(R.id.gallery_img_btn).performClick();
        pickInGallery(window);
        assertTrue(waitFor(() -> bob.bodyWith("\"IMAGE\"") != null, 20000));
        assertArrayEquals(owl, AliasChatTest.read(Webservices.file_url + new JSONObject(bob.bodyWith("\"IMAGE\"")).getString("img_url")));

        Message reply = annRoom.createMessage();
        reply.setBody(body(ann, "Ann", group, new JSONObject().put("message", "hi Moth").put("subject", "Night owls")).toString());
        annRoom.sendMessage(reply);
        assertTrue(waitFor(() -> window.Chats.stream().anyMatch(c -> c.getMessage().contains("hi Moth")), 10000));
        assertEquals(before, normalData());
    }

    @Test
    public void membersShareTheirPlaceOnTheGroupMap() throws Exception {
        aliasSignIn("Moth");
        String before = normalData();
        Peer ann = aliasPeer("Ann"), bob = aliasPeer("Bob");
        formGroup(ann, bob, "Night owls");
        AliasGroupChatWindow window = openGroup();

        // Moth lets Bob see where Moth is: every member gets case 9 with Bob selected.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(window).clickMenuItem(R.id.privacy);
        Dialog members = ShadowDialog.getLatestDialog();
        RecyclerView list = members.findViewById(R.id.list);
        idle(500);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals("Bob")) {
                ((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox)).setChecked(true);
            }
        }
        members.findViewById(R.id.text_Save).performClick();
        assertTrue(waitFor(() -> bob.bodyWith("\"case\":9") != null, 10000));
        JSONArray allowed = new JSONArray(new JSONObject(bob.bodyWith("\"case\":9")).getString("data"));
        for (int i = 0; i < allowed.length(); i++) {
            assertEquals(allowed.getJSONObject(i).getString("username").equals(bob.number), allowed.getJSONObject(i).getBoolean("selected"));
        }

        // Ann lets Moth see her: her last place shows on Moth's map of the group.
        annAllowsMe(ann);
        GoogleMap map = map(window);
        assertTrue(waitFor(() -> map.markers.stream().anyMatch(m -> m.getPosition().latitude == 12.97 && m.getPosition().longitude == 77.59), 10000));
        assertEquals(before, normalData());
    }

    @Test
    public void aWeeklySnapshotOfTheGroupIsTakenAndShown() throws Exception {
        aliasSignIn("Moth");
        String before = normalData();
        Peer ann = aliasPeer("Ann"), bob = aliasPeer("Bob");
        formGroup(ann, bob, "Night owls");
        AliasGroupChatWindow window = openGroup();
        annAllowsMe(ann);
        assertTrue(waitFor(() -> AliasDB.getInstance(app).getAllowedUsers(group).contains(ann.number), 10000));
        idle(1500);

        // Every Monday at hh:30, hh not the hour it is now.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 5) % 24;
        shadowOf(window).clickMenuItem(R.id.snapshot);
        Dialog schedule = ShadowDialog.getLatestDialog();
        ((CheckBox) schedule.findViewById(R.id.cb_snapshot)).setChecked(true);
        idle(300);
        RecyclerView times = schedule.findViewById(R.id.rView);
        times.getChildAt(0).findViewById(R.id.tv_time_id).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        times.getChildAt(0).findViewById(R.id.mon).performClick();
        schedule.findViewById(R.id.track).performClick();

        List<ShadowAlarmManager.ScheduledAlarm> snapshots = alarmsFor(net.calbenor.AlarmReceiver.class);
        assertEquals(1, snapshots.size());
        ShadowAlarmManager.ScheduledAlarm alarm = snapshots.get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(7L * 24 * 3600 * 1000, alarm.getIntervalMs());

        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(waitFor(() -> shadowOf(notifications).getNotification(2) != null, 10000));
        shadowOf(notifications).getNotification(2).contentIntent.send();
        follow();
        assertTrue(top() instanceof AliasSnapshotDetail);
        assertEquals("Night owls", ((TextView) top().findViewById(R.id.Title)).getText().toString());
        GoogleMap map = map((AliasSnapshotDetail) top());
        assertTrue(waitFor(() -> map.markers.stream().anyMatch(m -> m.getPosition().latitude == 12.97 && m.getPosition().longitude == 77.59), 5000));
        assertEquals(before, normalData());
    }
}
