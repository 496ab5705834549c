package alias.code.activity;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.AdapterView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowDialog;

import alias.code.AliasHomeActivity;
import alias.code.fragment.AliasHomeFragment;
import net.calbenor.R;
import sql.AliasDB;
import alias.code.AliasModeTest;
import support.Peer;

/** An alias contact is blocked and unblocked from the alias contact list, and its own notification settings are used. */
public class AliasContactTest extends AliasModeTest {

    /** Long-presses the only contact and confirms the one entry the menu offers. */
    void longPressAndConfirm(RecyclerView list) throws Exception {
        idle(300);
        list.getChildAt(0).performLongClick();
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        android.widget.ListView menu = shown instanceof android.app.AlertDialog ? ((android.app.AlertDialog) shown).getListView()
                : ((android.support.v7.app.AlertDialog) shown).getListView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    int messagesFrom(Peer peer) {
        return AliasDB.getInstance(app).getAllMessages(peer.number).size();
    }

    @Test
    public void aBlockedAliasIsNotHeardUntilUnblocked() throws Exception {
        aliasSignIn("Moth");
        String before = normalData();
        Peer ann = aliasPeer("Ann");
        writesToMe(ann, "Ann");

        AliasHomeActivity home = (AliasHomeActivity) top();
        home.findViewById(R.id.list).performClick();
        follow();
        AliasContactList contacts = (AliasContactList) top();
        RecyclerView list = contacts.findViewById(R.id.recycler_view);
        longPressAndConfirm(list);
        assertTrue(waitFor(() -> ann.bodyWith("\"blocked\":\"true\"") != null, 10000));
        assertTrue(AliasDB.getInstance(app).IsBlockedUserName(ann.number));
        writesToMeQuietly(ann, "are you there?");
        idle(3000);
        assertEquals(1, messagesFrom(ann));

        longPressAndConfirm(list);
        assertTrue(waitFor(() -> ann.bodyWith("\"blocked\":\"false\"") != null, 10000));
        writesToMeQuietly(ann, "now?");
        assertTrue(waitFor(() -> messagesFrom(ann) == 2, 10000));
        assertEquals(before, normalData());
    }

    /**
     * The platform's notification builder, keeping the vibration the app asks for: the support
     * library hands it on and then clears it from the notification, which goes by its channel.
     */
    @Implements(Notification.Builder.class)
    public static class AskedVibration {
        static long[] last;
        @RealObject Notification.Builder real;

        @Implementation
        protected Notification.Builder setVibrate(long[] pattern) {
            if (pattern != null) last = pattern;
            return reflector(Platform.class, real).setVibrate(pattern);
        }

        @ForType(Notification.Builder.class)
        interface Platform {
            @Direct
            Notification.Builder setVibrate(long[] pattern);
        }
    }

    @Test
    @Config(shadows = AskedVibration.class)
    public void anAliasContactsOwnVibrationIsUsedForItsMessages() throws Exception {
        aliasSignIn("Moth");
        Peer ann = aliasPeer("Ann");
        writesToMe(ann, "Ann");

        // The chat's options on the alias home open Ann's profile.
        RecyclerView chats = AliasCallsTest.list((AliasHomeActivity) top(), AliasHomeFragment.class);
        assertTrue(waitFor(() -> chats.getChildCount() == 1, 5000));
        chats.getChildAt(0).performLongClick();
        AliasCallsTest.pick(ShadowDialog.getLatestDialog(), "View contact");
        follow();
        AliasContactProfile profile = last(AliasContactProfile.class);
        profile.findViewById(R.id.text).performClick();
        follow();
        AliasCustomNotificationSettings custom = (AliasCustomNotificationSettings) top();
        ((SwitchCompat) custom.findViewById(R.id.enterswitch)).setChecked(true);
        custom.findViewById(R.id.chat_vibrate_layout).performClick();
        row((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.list), "Long").findViewById(R.id.radio).performClick();
        shadowOf(custom).clickMenuItem(R.id.create);

        AskedVibration.last = null;
        writesToMeQuietly(ann, "buzz");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(waitFor(() -> shadowOf(notifications).getNotification(ann.number.hashCode()) != null
                && "buzz".contentEquals(shadowOf(notifications).getNotification(ann.number.hashCode()).extras.getCharSequence(Notification.EXTRA_TEXT)), 10000));
        assertArrayEquals(new long[]{500, 3000}, AskedVibration.last);
        ann.close();
    }

    void writesToMeQuietly(Peer peer, String text) throws Exception {
        peer.send(me, new JSONObject().put("msg_id", "c" + System.nanoTime()).put("message", text).put("type", "TEXT")
                .put("from", peer.number).put("date", String.valueOf(System.currentTimeMillis())).put("module", "Alias")
                .put("aliasId", peer.aliasId).put("aliasName", "Ann").put("profile", "").put("hashTag", ""));
    }
}
