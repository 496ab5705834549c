package alias.code.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import alias.code.AliasAppTest;
import alias.code.AliasAroundMe;
import alias.code.AliasHomeActivity;
import alias.code.fragment.AliasHomeFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import model.Chats;

import net.calbenor.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import preferences.UserInfoPreferences;
import sql.AliasDB;
import sql.DB;
import support.Peer;
import util.PathUtils;
import util.Webservices;
import util.xmppservice;

/** An alias chat opened from the around-me map, with text and push-to-talk both ways, then hidden. */
public class AliasChatTest extends AliasAppTest {

    /** The alias chat with the alias found nearby, opened from its marker on the around-me map. */
    AliasChatWindow chatFromTheMap(AliasHomeActivity home, double lat, double lng) throws Exception {
        home.findViewById(R.id.aroundme).performClick();
        assertTrue(waitFor(() -> top() instanceof AliasAroundMe, 5000));
        AliasAroundMe around = (AliasAroundMe) top();
        assertTrue(waitFor(() -> markerAt(mapOf(around), lat, lng) != null, 15000));
        mapOf(around).clickMarker(markerAt(mapOf(around), lat, lng));
        assertTrue(waitFor(() -> top() instanceof AliasChatWindow, 5000));
        return (AliasChatWindow) top();
    }

    @Test
    public void textAndPushToTalkReachTheOtherAliasAndItsAnswerLandsInTheAliasDatabase() throws Exception {
        AliasHomeActivity home = aliasUser("Drifter", 30, "Male", "#LongDrive");
        UserInfoPreferences me = new UserInfoPreferences(app);
        Peer peer = new Peer(number());
        peer.aliasAt("Skylark", 25, "Female", "#BlindDate", LAT + 0.001, LNG + 0.001);
        AliasChatWindow chat = chatFromTheMap(home, LAT + 0.001, LNG + 0.001);
        assertEquals(peer.number, AliasChatWindow.username);
        assertTrue(waitFor(xmppservice::IsConnected, 20000));

        ((EditText) chat.findViewById(R.id.text)).setText("hello from the dark");
        chat.findViewById(R.id.send).performClick();
        assertTrue(waitFor(() -> peer.bodyWith("hello from the dark") != null, 10000));
        JSONObject text = new JSONObject(peer.bodyWith("hello from the dark"));
        assertEquals("Alias", text.getString("module"));
        assertEquals(me.GetAliasID(), text.getString("aliasId"));
        assertEquals("Drifter", text.getString("aliasName"));
        assertEquals("#LongDrive", text.getString("hashTag"));
        assertTrue(text.has("profile") && text.has("msg_id"));

        // Push to talk: the microphone (Robolectric's MediaRecorder writes nothing) fills the recording.
        shadowOf(chat).clickMenuItem(R.id.push_to_talk);
        idle(300);
        AliasPTTDialogFragment ptt = (AliasPTTDialogFragment) chat.getSupportFragmentManager().findFragmentByTag("ptt");
        byte[] voice = "a few seconds of voice".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(new File(PathUtils.getAudioDir(), "PTTRecording.mp4"))) {
            out.write(voice);
        }
        idle(2000);
        ptt.getView().findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> peer.bodyWith("\"PTT\"") != null, 30000));
        JSONObject audio = new JSONObject(peer.bodyWith("\"PTT\""));
        assertEquals("AUDIO", audio.getString("type"));
        assertEquals("Alias", audio.getString("module"));
        assertEquals(me.GetAliasID(), audio.getString("aliasId"));
        assertTrue(audio.has("aliasName") && audio.has("profile") && audio.has("hashTag") && audio.has("msg_id"));
        assertArrayEquals(voice, read(Webservices.file_url + audio.getString("img_url")));
        // The sent voice row, once uploaded, holds a player for its recording.
        idle(500);
        MediaPlayer player = playerOf((ListView) chat.findViewById(R.id.recycler_view));

        // The other alias answers; the answer is kept with the alias chats, not the normal ones.
        peer.send(me.GetUserName(), new JSONObject().put("message", "hi, who are you?").put("type", "TEXT")
                .put("from", peer.number).put("to", me.GetUserName()).put("date", System.currentTimeMillis())
                .put("msg_id", "answer" + peer.number).put("module", "Alias").put("aliasId", peer.aliasId)
                .put("aliasName", "Skylark").put("profile", "").put("hashTag", "#BlindDate"));
        assertTrue(waitFor(() -> AliasDB.getInstance(app).getSingleMessages("answer" + peer.number) != null, 10000));
        Chats answer = AliasDB.getInstance(app).getSingleMessages("answer" + peer.number);
        assertEquals(peer.number, answer.getUsername());
        assertEquals("hi, who are you?", new JSONObject(answer.getMessage()).getString("message"));
        assertEquals(null, DB.getInstance(app).getSingleMessages("answer" + peer.number));

        // Hidden from its menu with a password, the chat leaves alias home's list until the password is searched.
        shadowOf(chat).clickMenuItem(R.id.hide_chat);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("nightowl");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        chat.onBackPressed();
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == chat) screen.pause().stop().destroy();
        }
        // The voice row's player goes with the closed chat.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        returnTo(home);
        assertEquals(0, AliasHomeFragment.adapter.getItemCount());
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        ((EditText) ((ViewGroup) home.findViewById(R.id.search_view)).getChildAt(0)).setText("nightowl");
        assertEquals(1, AliasHomeFragment.adapter.getItemCount());
        RecyclerView chats = AliasCallsTest.list(home, AliasHomeFragment.class);
        assertTrue(waitFor(() -> chats.getChildCount() == 1, 5000));
        assertEquals("Skylark", ((TextView) chats.getChildAt(0).findViewById(R.id.name)).getText().toString());
        peer.close();
    }

    /** The player behind the play button of the list's audio row. */
    static MediaPlayer playerOf(ListView list) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            View play = list.getChildAt(i).findViewById(R.id.play);
            if (play == null || shadowOf(play).getOnClickListener() == null) continue;
            Object listener = shadowOf(play).getOnClickListener();
            Field outer = listener.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            Object row = outer.get(listener);
            Field mp = row.getClass().getDeclaredField("mp");
            mp.setAccessible(true);
            return (MediaPlayer) mp.get(row);
        }
        throw new AssertionError("no audio row with a player");
    }

    static byte[] read(String url) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
