package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.service.chooser.ChooserTarget;

import java.util.List;

import org.junit.Test;
import org.linphone.CallActivity;
import org.robolectric.Robolectric;

import contactManager.ContactManager;
import support.FromHome;
import support.Peer;

/** The app's entries in the phone's contacts app, and the direct-share targets. */
public class ContactsAppTest extends FromHome {

    /** The contacts app opens the app's entry of this kind for the contact, as a user tapping it would. */
    Intent entry(String mimeType, String number) {
        Cursor rows = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data._ID},
                ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.DATA1 + "=?", new String[]{mimeType, number}, null);
        assertTrue(rows.moveToFirst());
        long id = rows.getLong(0);
        rows.close();
        return new Intent(Intent.ACTION_VIEW).setDataAndType(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id), mimeType);
    }

    @Test
    public void theContactsAppEntriesOpenTheChatAndTheCall() throws Exception {
        Peer ann = contact("Ann");
        atHome();
        open(HomeCallNotification.class, entry(ContactManager.Mine_Type_Message, ann.number));
        assertTrue(waitFor(() -> top() instanceof ChatWindow, 5000));
        assertEquals(ann.number, ChatWindow.username);

        open(HomeCallNotification.class, entry(ContactManager.Mine_Type_VideoCall, ann.number));
        assertTrue(waitFor(() -> top() instanceof CallActivity, 5000));
        assertTrue(top().getIntent().getBooleanExtra("VideoEnabled", false));
        assertTrue(text(top().getWindow().getDecorView(), "Ann\n" + ann.number) != null);
        ann.close();
    }

    @Test
    public void eachContactIsADirectShareTargetThatSendsWhatIsShared() throws Exception {
        Peer ann = contact("Ann");
        atHome();
        ShareChooserTargetService chooser = Robolectric.buildService(ShareChooserTargetService.class).create().get();
        List<ChooserTarget> targets = chooser.onGetChooserTargets(new ComponentName(app, HomeCallNotification.class), null);
        assertEquals(1, targets.size());
        assertEquals("Ann", targets.get(0).getTitle().toString());
        assertEquals(HomeCallNotification.class.getName(), targets.get(0).getComponentName().getClassName());
        assertEquals(ann.number, targets.get(0).getIntentExtras().getString("net.calbenor.SHARE_ID"));

        // A text shared to Ann's target is sent in her chat.
        online();
        open(HomeCallNotification.class, new Intent(Intent.ACTION_SEND).setComponent(targets.get(0).getComponentName())
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared note").putExtras(targets.get(0).getIntentExtras()));
        assertTrue(waitFor(() -> ann.bodyWith("Shared note") != null, 10000));
        ann.close();
    }
}
