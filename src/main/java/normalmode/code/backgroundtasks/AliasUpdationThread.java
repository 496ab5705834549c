/*
 * Sends the string given as the first execute argument as a headline message to every contact
 * stored in AliasDB. It uses one multi-recipient send over the xmppservice connection.
 */
package normalmode.code.backgroundtasks;

import android.os.AsyncTask;

import java.util.ArrayList;

import model.Contacts;

import net.calbenor.UIApplication;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.MultipleRecipientManager;

import sql.AliasDB;

import util.Logs;
import util.xmppservice;

public class AliasUpdationThread extends AsyncTask<String, Void, Void> {
    private Roster people;

    @Override
    protected Void doInBackground(String... args) {
        // args[0] must be present. The message is built before the connection check, so a missing
        // argument throws even when offline.
        Message msg = new Message();
        msg.setType(Message.Type.headline);
        msg.setBody(args[0]);
        Logs.e("param", args[0]);
        // When not connected, nothing is sent and nothing is kept for a later try.
        if (xmppservice.IsConnected()) {
            // Recipients come from AliasDB contacts, not from the roster. Each username gets
            // "@localhost" appended, for example "bob" becomes "bob@localhost".
            AliasDB aliasDB = AliasDB.getInstance(UIApplication.context);
            ArrayList<Contacts> assignedGroupsList = aliasDB.getAllCotacts();
            ArrayList<String> roaster = new ArrayList<>();
            for (int j = 0; j < assignedGroupsList.size(); j++) {
                roaster.add(assignedGroupsList.get(j).getUsername() + "@localhost");
            }
            try {
                // A failed send is only logged; there is no retry and no status is stored.
                MultipleRecipientManager.send(xmppservice.connection, msg, roaster, null, null);
            } catch (Exception e) {
                Logs.e("exception", "e", e);
            }
        }

        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
