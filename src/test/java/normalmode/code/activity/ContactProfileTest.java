package normalmode.code.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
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
import net.calbenor.CustomNotificationSettings;
import net.calbenor.R;
import net.calbenor.TabularActivity;
import sql.DB;
import support.AppTest;
import support.Peer;

/** Jobs N16 and N17: a contact's profile with the chat's documents, and the contact's own notifications. */
public class ContactProfileTest extends AppTest {
    Peer asha;
    String me;

    ContactProfile ashasProfile() throws Exception {
        asha = contact("Asha");
        me = home(number());
        online();
        return open(ContactProfile.class, new Intent().putExtra("username", asha.number));
    }

    @After
    public void hangUp() {
        if (asha != null) asha.close();
    }

    @Test
    public void aDocumentOfTheChatOpensFromTheProfile() throws Exception {
        File plan = new File(app.getFilesDir(), "plan.pdf");
        ContactProfile profile = ashasProfile();
        try (FileOutputStream out = new FileOutputStream(plan)) {
            out.write("%PDF-1.4".getBytes("UTF-8"));
        }
        // The document as the chat window keeps one it sent.
        DB.getInstance(app).SaveMessage("chats", "doc1", asha.number, new JSONObject().put("msg_id", "doc1").put("type", "FILE")
                .put("message", new JSONObject().put("FileName", "plan.pdf").put("LocalPath", plan.getAbsolutePath()))
                .put("date", System.currentTimeMillis()).put("from", me).put("to", asha.number).toString(), true, "3", "0");

        profile.findViewById(R.id.llTabular).performClick();
        idle(200);
        TabularActivity tabs = (TabularActivity) top();
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle(200);
        RecyclerView documents = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof DocumentFragment) documents = (RecyclerView) f.getView().findViewById(R.id.recyclerView);
        }
        row(documents, "plan.pdf").performClick();

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(plan.getAbsolutePath(), view.getData().getPath());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void aContactsOwnNotificationSettingsAreKept() throws Exception {
        ContactProfile profile = ashasProfile();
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
