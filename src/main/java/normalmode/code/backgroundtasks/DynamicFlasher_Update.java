/*
 * Sends the first execute argument as a headline message to a caller-supplied list of addresses.
 * It uses one multi-recipient send over the xmppservice connection.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.MultipleRecipientManager;

import sql.DB;

import util.Logs;
import util.xmppservice;

public class DynamicFlasher_Update extends AsyncTask<String, Void, Void> {
    Context c;

    ArrayList<String> roaster;

    /**
     * The roaster entries are passed to the send as given, so they must already be full addresses.
     */
    public DynamicFlasher_Update(Context context, ArrayList<String> roaster) {
        this.c = context;
        this.roaster = roaster;
    }

    @Override
    protected Void doInBackground(String... args) {
        Message msg = new Message();
        msg.setType(Message.Type.headline);
        msg.setBody(args[0]);
        Logs.e("param", args[0]);

        DB db = DB.getInstance(c);
        Logs.e("app", roaster.size() + "," + roaster);

        // No connection check is made first. Any exception from the send is only logged, and
        // nothing is retried.
        try {
            MultipleRecipientManager.send(xmppservice.connection, msg, roaster, null, null);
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
