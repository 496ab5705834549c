package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Contacts;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import preferences.UserInfoPreferences;
import sql.DB;
import support.AppTest;
import support.Peer;
import util.Constants;
import util.xmppservice;

/** The splash, the number, the SMS code, the account it registers, the profile, the contact sync and home. */
public class StartUpTest extends AppTest {

    /** Splash, then Register: types the number, confirms it, and returns the code the SMS carried. */
    String askForCode(String number) throws Exception {
        open(Splash.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(waitFor(() -> top() instanceof Register, 5000));
        ((EditText) top().findViewById(R.id.phone_number)).setText(number);
        top().findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();
        assertTrue(waitFor(() -> top() instanceof Verification, 10000));
        String sms = backend.sms.get(backend.sms.size() - 1);
        assertTrue(sms, sms.contains(number));
        return sms.replaceAll("^.*?(\\d{4,5})\\D*$", "$1");
    }

    @Test
    public void aNewUserRegistersWithTheSmsCode() throws Exception {
        String number = number();
        String code = askForCode(number);
        ((EditText) top().findViewById(R.id.otp)).setText(code);
        assertTrue(waitFor(() -> top() instanceof Profile, 20000));

        UserInfoPreferences user = new UserInfoPreferences(app);
        assertTrue(user.GetLogin());
        assertEquals(number, user.GetUserName());
        XMPPConnection xmpp = new XMPPConnection(new ConnectionConfiguration(Constants.XMPPServerDomain, 5222, "localhost"));
        xmpp.connect();
        xmpp.login(user.GetUserName(), user.GetPassword());
        assertTrue(xmpp.isAuthenticated());
        xmpp.disconnect();
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        String code = askForCode(number());
        ((EditText) top().findViewById(R.id.otp)).setText(code.equals("9999") ? "1111" : "9999");
        idle(3000);
        assertTrue(top() instanceof Verification);
        assertTrue(!new UserInfoPreferences(app).GetLogin());
    }

    @Test
    public void anEmptyOrMalformedNumberIsRefusedWithItsMessage() throws Exception {
        Register register = open(Register.class, new Intent());
        register.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.enter_phone_number), ShadowToast.getTextOfLatestToast());
        ((TextView) register.findViewById(R.id.phone_number)).setText("12");
        register.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.enter_valid_phone_number), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theProfileTakesANameAndTheSyncKeepsRegisteredContactsThenHome() throws Exception {
        Peer friend = contact("Friend");
        device.ContactsStandIn.add("Stranger", number());
        String me = signIn(number());
        ((EditText) top().findViewById(R.id.username)).setText("Tester");
        top().findViewById(R.id.done).performClick();
        assertTrue(waitFor(() -> top() instanceof HomeActivity, 20000));

        assertEquals("Tester", new UserInfoPreferences(app).GetName());
        List<String> kept = new ArrayList<>();
        for (Contacts c : DB.getInstance(app).getAllContactList()) kept.add(c.getUsername());
        assertEquals(Arrays.asList(friend.number), kept);
        assertEquals(3, ((TabLayout) top().findViewById(R.id.tab_layout)).getTabCount());
        assertTrue(waitFor(() -> xmppservice.IsConnected(), 10000));
        assertTrue(xmppservice.connection.getUser().startsWith(me + "@localhost"));
        friend.close();
    }

    @Test
    public void aSecondStartGoesStraightHome() throws Exception {
        home(number());
        screens.clear();
        open(Splash.class, new Intent(Intent.ACTION_MAIN));
        follow();
        assertTrue(top() instanceof HomeActivity);
        assertEquals(2, screens.size());
    }
}
