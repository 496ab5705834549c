package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import preferences.UserInfoPreferences;
import service.PanicService;
import support.FromHome;
import support.Peer;
import util.xmppservice;

/** Panic mode, sent from the home logo and received as a sounding alert. */
public class PanicTest extends FromHome {

    @Test
    public void aLongPressOnTheLogoSendsThePanicAlarmToThePanicContact() throws Exception {
        Peer ann = contact("Ann");
        HomeActivity home = atHome();
        ChatWindow chat = chatWith(ann);
        pick(chat, R.id.panic_contact);
        assertTrue(waitFor(() -> xmppservice.IsConnected(), 10000));
        home.findViewById(R.id.logo).performLongClick();
        assertTrue(waitFor(() -> ann.bodyWith("\"case\":6") != null, 10000));
        JSONObject alarm = new JSONObject(ann.bodyWith("\"case\":6"));
        assertEquals(new UserInfoPreferences(app).GetUserName(), alarm.getString("username"));
        assertTrue(alarm.getBoolean("panic"));
        assertEquals(Color.RED, ((ColorDrawable) home.findViewById(R.id.toolbar).getBackground()).getColor());
        ann.close();
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void aPanicContactsAlarmSoundsAndNotifiesUntilStopped() throws Exception {
        Peer ann = contact("Ann");
        HomeActivity home = atHome();
        String me = new UserInfoPreferences(app).GetUserName();
        panicToneOn(home); // the panic tone is off by default
        assertTrue(waitFor(() -> xmppservice.IsConnected(), 10000));
        ann.send(me, new JSONObject().put("username", ann.number).put("panic", true).put("case", 6));
        assertTrue(waitFor(() -> services.containsKey(PanicService.class.getName()), 10000));
        PanicService panic = (PanicService) services.get(PanicService.class.getName()).get();
        MediaPlayer player = (MediaPlayer) field(panic, "player");
        assertTrue(player.isPlaying());
        assertNotNull(notification("Ann is in Trouble."));

        home.findViewById(R.id.logo).performLongClick();
        idle(200);
        assertFalse(services.containsKey(PanicService.class.getName()));
        assertFalse(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        ann.close();
    }
}
