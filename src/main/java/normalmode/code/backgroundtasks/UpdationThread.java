/*
 * Sends one headline-type XMPP message, whose body is the first string argument, to all contacts
 * stored in the local database in a single multi-recipient send. It does nothing when xmppservice
 * reports no connection, and a failed send is only logged.
 */
package normalmode.code.backgroundtasks;

import android.os.AsyncTask;

import java.util.ArrayList;

import model.Contacts;

import net.calbenor.UIApplication;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.MultipleRecipientManager;

import sql.DB;

import util.Logs;
import util.xmppservice;

public class UpdationThread extends AsyncTask<String, Void, Void> {

    private Roster people;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {

        Message message = new Message();
        message.setType(Message.Type.headline);
        // params[0] must be passed to execute(); with no arguments this line throws before the
        // connection is checked.
        message.setBody(params[0]);
        Logs.e("param",params[0]);
        if (xmppservice.IsConnected()) {



                // waits until the roster has been loaded; getRoster() blocks until it is, up to the reply timeout
                xmppservice.connection.getRoster();
                ArrayList<Contacts> getContacts = DB.getInstance
                        (UIApplication.context).getAllCotacts();
                ArrayList<String> recipients = new ArrayList<String>();
                for (int i = 0; i < getContacts.size(); i++) {
                    // Each stored username becomes an address on the "localhost" domain, e.g.
                    // "user1" becomes "user1@localhost".
                    recipients.add(getContacts.get(i).getUsername()+"@localhost");
                }
                try {
                        // The cc and bcc lists are null, so every contact is in the single "to"
                        // list.
                        MultipleRecipientManager.send(xmppservice.connection, message, recipients, null, null);
                } catch (Exception e) {
                    Logs.e("exception", "e", e);
                }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
