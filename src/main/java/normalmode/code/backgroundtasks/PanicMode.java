/*
 * Sends one plain message body, the first task argument, to every address returned by
 * DB.getAllPanic over the shared xmppservice connection.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

import sql.DB;

import util.Logs;
import util.xmppservice;

public class PanicMode extends AsyncTask<String, Void, Void> {

    Context c;


    public PanicMode(Context c) {
        this.c = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        // params[0] must be present, because it is both logged and used as every message body.
        Logs.e("param", params[0]);
        DB db = DB.getInstance(c);
        ArrayList<String> users = db.getAllPanic();
        Logs.e("app", users.size() + "," + users);
        try {
            // Addresses are used exactly as stored, with no domain appended. The try surrounds the
            // whole loop, so the first failing send stops delivery to all remaining addresses.
            for (int i = 0; i < users.size(); i++) {
                Chat chat = xmppservice.connection.getChatManager().createChat(users.get(i), null);

                Message m = new Message();
                m.setBody(params[0]);
                chat.sendMessage(m);
            }
        } catch (Exception e) {
            Logs.e("exception", "e", e);

        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
