package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import preferences.UserInfoPreferences;
import sql.DB;
import support.FromHome;
import support.Peer;

/** Pushes reaching the app through GCM. */
public class PushTest extends FromHome {

    /** GCM hands a push to the app's push service. */
    void push(String mode, JSONObject message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("param3", mode).putExtra("message", message.toString());
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void aPushedMessageIsStoredAndNotifiedAndOpensItsChat() throws Exception {
        Peer ann = contact("Ann");
        atHome();
        String me = new UserInfoPreferences(app).GetUserName();
        push("NormalMode", new JSONObject().put("msg_id", "push1").put("from", ann.number).put("to", me)
                .put("type", "TEXT").put("message", "Are you there?").put("date", System.currentTimeMillis()));
        idle(200);
        assertEquals("Are you there?", new JSONObject(DB.getInstance(app).getSingleMessages("push1").getMessage()).getString("message"));
        android.app.Notification shown = notification("Are you there?");
        assertEquals("Ann", shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        shown.contentIntent.send();
        assertTrue(waitFor(() -> top() instanceof ChatWindow, 3000));
        assertEquals(ann.number, ChatWindow.username);
        ann.close();
    }

    @Test
    public void aMissedCallPushNotifiesAndOpensHome() throws Exception {
        Peer ann = contact("Ann");
        atHome();
        String me = new UserInfoPreferences(app).GetUserName();
        push("NormalMode", new JSONObject().put("msg_id", "call1").put("from", ann.number).put("to", me)
                .put("msg_type", "call").put("isVideo", true).put("date", System.currentTimeMillis()));
        idle(200);
        android.app.Notification missed = notification("Missed video call from Ann");
        assertNotNull(missed);
        assertEquals(1, new UserInfoPreferences(app).GetOnCallCount());
        int screensBefore = screens.size();
        missed.contentIntent.send();
        assertTrue(waitFor(() -> top() instanceof HomeActivity && screens.size() > screensBefore + 1, 3000));
        ann.close();
    }

    @Test
    public void theSameNumberRegisteredOnAnotherPhoneRemovesTheAccountHere() throws Exception {
        open(Splash.class, new Intent(Intent.ACTION_MAIN));
        idle(200);
        String me = signIn(number());
        assertEquals(me, new UserInfoPreferences(app).GetUserName());
        Peer other = new Peer(me);
        assertEquals(1, backend.pushes.stream().filter(p -> p.toString().contains(me)).count());
        JSONObject sent = backend.pushes.stream().filter(p -> p.toString().contains(me)).findFirst().get();
        push(sent.getString("param3"), new JSONObject(sent.getString("message")));
        idle(500);
        assertEquals("CalbeNor don't support a single account on multiple devices", ShadowToast.getTextOfLatestToast());
        assertEquals("", new UserInfoPreferences(app).GetUserName());
        assertFalse(new UserInfoPreferences(app).GetLogin());
        other.close();
    }
}
