/*
 * Sends the text passed as the first execute argument to every contact that AliasDB returns from
 * getAllPanic, as one chat message per contact, on a background thread. Each contact string is
 * used as the chat address exactly as stored, with no domain appended.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

import sql.AliasDB;

import util.Logs;
import util.xmppservice;

public class AliasPanicMode extends AsyncTask<String, Void, Void> {
    Context c;

    public AliasPanicMode(Context context) {
        this.c = context;
    }

    @Override
    protected Void doInBackground(String... args) {
        AliasDB db = AliasDB.getInstance(c);

        ArrayList<String> panic_contacts = db.getAllPanic();
        Logs.e("app", panic_contacts.size() + "," + panic_contacts);
        Chat chat = null;
        // One try wraps the whole loop, so the first exception stops delivery to all remaining
        // contacts and is only logged. An empty contact list sends nothing.
        try {
            for (int i = 0; i < panic_contacts.size(); i++) {
                chat = xmppservice.connection.getChatManager().createChat(panic_contacts.get(i), null);

                Message msg = new Message();
                String val = args[0];
                msg.setBody(val);

                chat.sendMessage(msg);
            }
        } catch (Exception e) {
            Logs.e("exception", "e", e);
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
