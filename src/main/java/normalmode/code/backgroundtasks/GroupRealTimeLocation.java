/*
 * Sends the first execute argument as a headline message to the caller-supplied roaster addresses.
 * It uses one multi-recipient send over the xmppservice connection.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.MultipleRecipientManager;

import util.Logs;
import util.xmppservice;

public class GroupRealTimeLocation extends AsyncTask<String, String, String> {
    ArrayList<String> roaster;
    Context c;
    private Chat chat;

    public GroupRealTimeLocation(Context context, ArrayList<String> roaster) {
        this.roaster = roaster;
        this.c = context;
    }

    @Override
    protected String doInBackground(String... args) {
        // Any exception, including a missing args[0], is caught and logged. The log line after the
        // try runs whether or not the send succeeded.
        try {
            Message msg = new Message();
            msg.setBody(args[0]);
            msg.setType(Message.Type.headline);
            MultipleRecipientManager.send(xmppservice.connection, msg, roaster, null, null);
        } catch (Exception ex) {
            Logs.e("ad", "ex", ex);
        }
        Logs.e("msg", "sent ho gya hain");
        return null;
    }
}
