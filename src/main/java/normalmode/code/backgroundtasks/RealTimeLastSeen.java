/*
 * Sends a headline-type control packet with the JSON body {"case":12} to one user at
 * params[0]@localhost, but only when the shared connection is up. A non-empty module string from
 * the constructor is added under "module". Any exception is swallowed without a log, and the log
 * call after the try runs in every case.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.MultipleRecipientManager;
import org.json.JSONObject;

import util.Logs;
import util.xmppservice;

public class RealTimeLastSeen extends AsyncTask<String, String, String> {

    private Chat chat;
    Context c;
    String module = "";

    public RealTimeLastSeen(Context c, String module) {
        this.c = c;
        this.module = module;
    }

    @Override
    protected String doInBackground(String... params) {
        try {

            if (xmppservice.IsConnected()) {

                ArrayList<String> recipient = new ArrayList<>();
                recipient.add(params[0] + "@localhost");
                JSONObject typing = new JSONObject();
                // The case number is the only thing that sets this packet apart from the one
                // RealTimeLocation sends, which uses case 8.
                typing.put("case", 12);
                if (!TextUtils.isEmpty(module))
                    typing.put("module", module);

                Message msg = new Message();
                msg.setBody(typing + "");
                msg.setType(Message.Type.headline);
                MultipleRecipientManager.send(xmppservice.connection, msg, recipient, null, null);

            }

        } catch (Exception e) {

        }
        Logs.e("msg", "sent ho gya hain");

        return null;
    }


}
