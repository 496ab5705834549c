/*
 * Adds one user to the XMPP roster on a background thread, always returning null.
 */
package backup;

import android.os.AsyncTask;

import org.jivesoftware.smack.Roster;

import util.Logs;
import util.xmppservice;

public class AddToRoasterAsyncTask extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {
        try {
            // Manual mode is set before the entry is created, so any subscription requests that
            // follow are not auto-accepted.
            Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
            // Example: "bob" becomes "bob@localhost", which is used as both the JID and the
            // nickname, with no groups.
            String username = params[0] + "@localhost";
            xmppservice.connection.getRoster().createEntry(username, username, null);
        } catch (Exception e) {
            Logs.e("AddToRoasterAsyncTask", "Failed to add roster entry", e);
        }
        return null;
    }
}
