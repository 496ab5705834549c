package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import preferences.NotificationsPreferences;
import preferences.UserInfoPreferences;
import sql.DB;
import support.AppTest;
import support.Peer;

/** Each settings screen, reached from the drawer, changes what it says it changes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTest {
    Peer asha;
    String me;

    /** Home with Asha as a contact, then the drawer's Settings and one of its rows. */
    Settings settings(String row) throws Exception {
        asha = contact("Asha");
        return settingsAlone(row);
    }

    /** Home with no contacts, then the drawer's Settings and one of its rows. */
    Settings settingsAlone(String row) throws Exception {
        me = home(number());
        online();
        ((NavigationView) top().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings, 0);
        idle(300);
        Settings settings = last(Settings.class);
        tap(row((RecyclerView) settings.findViewById(R.id.recycler_view), row));
        return settings;
    }

    /** The user as the backend tells a contact's phone about it, or null once it is gone. */
    JSONObject onBackend() throws Exception {
        JSONArray found = new JSONArray(Peer.post("contacts.json", new JSONObject().put("type", me)));
        return found.length() > 0 ? found.getJSONObject(0) : null;
    }

    /** The newest headline Asha received with this case, or null. */
    JSONObject headline(int kase) throws Exception {
        for (int i = asha.received.size() - 1; i >= 0; i--) {
            Message m = asha.received.get(i);
            if (m.getType() == Message.Type.headline && new JSONObject(m.getBody()).optInt("case") == kase) return new JSONObject(m.getBody());
        }
        return null;
    }

    @After
    public void hangUp() {
        if (asha != null) asha.close();
    }

    @Test
    public void aPrivacyChoiceReachesTheBackendAndTheContacts() throws Exception {
        Settings settings = settings("Privacy");
        settings.findViewById(R.id.lastseenlayout).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        row((AdapterView<?>) choices.findViewById(R.id.list), "Nobody").findViewById(R.id.radio).performClick();
        assertTrue(waitFor(() -> headline(10) != null, 10000));

        JSONObject told = headline(10);
        assertEquals(me, told.getString("userName"));
        assertEquals(0, told.getInt("privacyType"));
        assertEquals(2, told.getInt("position"));
        assertEquals(2, onBackend().getInt("lastseen"));
        assertEquals(2, new UserInfoPreferences(app).GetLastSeenValue());
        assertEquals("Nobody", ((TextView) settings.findViewById(R.id.lasttxt)).getText().toString());
    }

    @Test
    public void aWallpaperFromTheGalleryIsStored() throws Exception {
        Settings settings = settings("Chats and Calls");
        settings.findViewById(R.id.wallpaper).performClick();
        AdapterView<?> sheet = (AdapterView<?>) findAdapterView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < sheet.getCount(); i++) {
            if (((android.view.MenuItem) sheet.getItemAtPosition(i)).getTitle().equals("Gallery")) sheet.performItemClick(null, i, sheet.getItemIdAtPosition(i));
        }
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        android.content.ContentValues image = new android.content.ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(picked)) {
            ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle(300);
        settings.findViewById(R.id.set).performClick();
        idle(200);

        NotificationsPreferences prefs = new NotificationsPreferences(app);
        assertEquals("Gallery", prefs.GetWallpaper());
        byte[] png = Base64.decode(prefs.GetEncodeWallpaper(), Base64.DEFAULT);
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth() > 0);
    }

    static View findAdapterView(View view) {
        if (view instanceof AdapterView) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findAdapterView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aContactBlockedFromThePrivacyScreenIsToldAndListed() throws Exception {
        Settings settings = settings("Privacy");
        settings.findViewById(R.id.block_layout).performClick();
        idle(200);
        shadowOf(settings).clickMenuItem(R.id.add_person);
        idle(200);
        clickRow((RecyclerView) settings.findViewById(R.id.recycler_view), "Asha");
        idle(200);

        assertTrue(waitFor(() -> asha.bodyWith("\"blocked\":\"true\"") != null, 10000));
        assertEquals(1, DB.getInstance(app).getBlockedContact().size());
        assertEquals(asha.number, DB.getInstance(app).getBlockedContact().get(0).getUsername());
        row((RecyclerView) settings.findViewById(R.id.recycler_view), "Asha");
    }

    @Test
    public void chatSettingsKeepTheFontTheEnterKeyAndWhatDownloadsOnWifi() throws Exception {
        Settings settings = settings("Chats and Calls");
        settings.findViewById(R.id.font_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Large).performClick();
        settings.findViewById(R.id.enterswitch).performClick();
        settings.findViewById(R.id.media_download).performClick();
        idle(200);
        settings.findViewById(R.id.wifi).performClick();
        Dialog kinds = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.images, R.id.audio, R.id.video}) ((android.widget.CheckBox) kinds.findViewById(id)).setChecked(false);
        ((android.widget.CheckBox) kinds.findViewById(R.id.documents)).setChecked(true);
        kinds.findViewById(R.id.ok).performClick();

        NotificationsPreferences prefs = new NotificationsPreferences(app);
        assertEquals("Large", prefs.GetFontSize());
        assertFalse(prefs.GetEnterKeyState());
        assertTrue(prefs.GetWhenConnectedwifi().endsWith("0,0,0,1"));
        assertEquals("Documents", ((TextView) settings.findViewById(R.id.wifitxt)).getText().toString());
    }

    @Test
    public void notificationSettingsKeepTheToneTheVibrationAndTheSwitches() throws Exception {
        Settings settings = settings("Notification");
        settings.findViewById(R.id.chat_notification).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        while (!android.media.RingtoneManager.ACTION_RINGTONE_PICKER.equals(picker.intent.getAction())) picker = shadowOf(settings).getNextStartedActivityForResult();
        Uri tone = Uri.parse("content://media/internal/audio/media/1");
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        settings.findViewById(R.id.chat_vibrate_layout).performClick();
        row((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.list), "Long").findViewById(R.id.radio).performClick();
        settings.findViewById(R.id.panicswitch).performClick();

        NotificationsPreferences prefs = new NotificationsPreferences(app);
        assertEquals(tone.toString(), prefs.GetNotificationToneChat());
        assertEquals(3, prefs.GetVibrateChat());
        assertTrue(prefs.GetPanicToneState());
        assertEquals("Long", ((TextView) settings.findViewById(R.id.chatvibrate)).getText().toString());
    }

    @Test
    public void theChatHistoryIsCleared() throws Exception {
        Settings settings = settings("Chats and Calls");
        asha.send(me, new JSONObject().put("msg_id", "h1").put("type", "TEXT").put("message", "hello").put("date", System.currentTimeMillis())
                .put("from", asha.number).put("to", me));
        assertTrue(waitFor(() -> DB.getInstance(app).getAllMessages(asha.number).size() == 1, 10000));
        settings.findViewById(R.id.textChatClear).performClick();
        idle(200);
        settings.findViewById(R.id.textChatClear).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0, DB.getInstance(app).getAllMessages(asha.number).size());
    }

    /** Deletes the account from Settings' Account row with the user's own number; Settings closes. */
    void deleteAccount(Settings settings) throws Exception {
        idle(200);
        clickRow((RecyclerView) settings.findViewById(R.id.recycler_view), "Delete my account");
        ((EditText) settings.findViewById(R.id.old_no)).setText(me);
        settings.findViewById(R.id.delete_number).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> settings.isFinishing(), 10000));
    }

    @Test
    public void theAccountIsDeletedOnTheBackendAndTheContactsAreTold() throws Exception {
        deleteAccount(settings("Account"));

        assertEquals(null, onBackend());
        assertTrue(waitFor(() -> headline(2) != null, 5000));
        assertTrue(headline(2).getString("url").endsWith("/pics/" + me + ".jpg"));
        assertFalse(new UserInfoPreferences(app).GetLogin());
    }

    @Test
    public void anAccountWithNoContactsIsDeletedToo() throws Exception {
        deleteAccount(settingsAlone("Account"));

        assertEquals(null, onBackend());
        assertFalse(new UserInfoPreferences(app).GetLogin());
    }

    @Test
    public void dataUsageCountsAReceivedMessageUntilItIsReset() throws Exception {
        Settings settings = settings("Account");
        asha.send(me, new JSONObject().put("msg_id", "u1").put("type", "TEXT").put("message", "hello").put("date", System.currentTimeMillis())
                .put("from", asha.number).put("to", me));
        assertTrue(waitFor(() -> DB.getInstance(app).getAllMessages(asha.number).size() == 1, 10000));
        idle(200);
        clickRow((RecyclerView) settings.findViewById(R.id.recycler_view), "Data usage");
        assertEquals("1 messages", ((TextView) settings.findViewById(R.id.text_message_received)).getText().toString());
        settings.findViewById(R.id.llResetStatistics).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("0 messages", ((TextView) settings.findViewById(R.id.text_message_received)).getText().toString());
    }

    @Test
    public void anotherNumberDoesNotDeleteTheAccount() throws Exception {
        Settings settings = settings("Account");
        idle(200);
        clickRow((RecyclerView) settings.findViewById(R.id.recycler_view), "Delete my account");
        ((EditText) settings.findViewById(R.id.old_no)).setText(asha.number);
        settings.findViewById(R.id.delete_number).performClick();
        idle(1000);
        assertEquals("Phone Number didn't Match.", ShadowToast.getTextOfLatestToast());
        assertEquals(me, onBackend().getString("username"));
        assertTrue(new UserInfoPreferences(app).GetLogin());
    }
}
