package normalmode.code.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fragments.DocumentFragment;
import net.calbenor.ChatWindow;
import net.calbenor.CustomNotificationSettings;
import net.calbenor.R;
import net.calbenor.TabularActivity;
import sql.DB;
import support.AppTest;
import support.Peer;

/** A contact's profile with the chat's documents, and the contact's own notifications. */
public class ContactProfileTest extends AppTest {
    Peer asha;
    String me;

    /** Home with Asha as a contact, and the chat with her open. */
    ChatWindow ashasChat() throws Exception {
        asha = contact("Asha");
        me = home(number());
        online();
        return chatFromContacts(asha.number);
    }

    /** The chat's toolbar opens the contact's profile. */
    ContactProfile profile(ChatWindow chat) throws Exception {
        chat.findViewById(R.id.toolbar).performClick();
        idle(200);
        // The profile takes its "xmpp" updates from the app alone.
        assertTrue(appOnly("xmpp"));
        return last(ContactProfile.class);
    }

    @After
    public void hangUp() {
        if (asha != null) asha.close();
    }

    @Test
    public void aDocumentOfTheChatOpensFromTheProfile() throws Exception {
        File plan = new File(app.getFilesDir(), "plan.pdf");
        try (FileOutputStream out = new FileOutputStream(plan)) {
            out.write("%PDF-1.4".getBytes("UTF-8"));
        }
        // The file is sent from the chat: the attach menu's file button, and the picker's pick handed back.
        ChatWindow chat = ashasChat();
        shadowOf(chat).clickMenuItem(R.id.attachment);
        chat.findViewById(R.id.file_img_btn).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        assertTrue(waitFor(() -> asha.bodyWith("\"FILE\"") != null, 15000));

        ContactProfile profile = profile(chat);
        profile.findViewById(R.id.llTabular).performClick();
        idle(200);
        TabularActivity tabs = (TabularActivity) top();
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle(200);
        RecyclerView documents = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof DocumentFragment) documents = f.getView().findViewById(R.id.recyclerView);
        }
        row(documents, "plan.pdf").performClick();

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(plan.getAbsolutePath(), view.getData().getPath());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void aContactsOwnNotificationSettingsAreKept() throws Exception {
        ContactProfile profile = profile(ashasChat());
        profile.findViewById(R.id.text).performClick();
        idle(200);
        CustomNotificationSettings custom = (CustomNotificationSettings) top();
        ((SwitchCompat) custom.findViewById(R.id.enterswitch)).setChecked(true);
        custom.findViewById(R.id.chat_vibrate_layout).performClick();
        row((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.list), "Long").findViewById(R.id.radio).performClick();
        shadowOf(custom).clickMenuItem(R.id.create);
        assertTrue(custom.isFinishing());

        Cursor contact = DB.getInstance(app).getData(asha.number);
        contact.moveToFirst();
        JSONObject kept = new JSONObject(contact.getString(13));
        contact.close();
        assertTrue(kept.getBoolean("enabled"));
        assertEquals(3, kept.getInt("chat_vibrate"));
        profile.findViewById(R.id.text).performClick();
        idle(200);
        assertEquals("Long", ((TextView) top().findViewById(R.id.chatvibrate)).getText().toString());
        assertTrue(((SwitchCompat) top().findViewById(R.id.enterswitch)).isChecked());
    }
}
