/*
 * Sends a headline-type control packet with the JSON body {"case":8} to one user at
 * params[0]@localhost through MultipleRecipientManager, and only while the shared connection is
 * up. The constructor's module string, when non-empty, is added under "module". Unlike
 * RealTimeLastSeen, a failure here is logged together with its exception.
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

public class RealTimeLocation extends AsyncTask<String, String, String> {
    private Chat chat;
    Context c;
    String module = "";

    public RealTimeLocation(Context c, String module) {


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
                // With module "x", the body becomes {"case":8,"module":"x"}. A null or empty
                // module leaves only the case key.
                typing.put("case", 8);
                if (!TextUtils.isEmpty(module))
                    typing.put("module", module);

                Message msg = new Message();
                msg.setBody(typing + "");
                msg.setType(Message.Type.headline);
                MultipleRecipientManager.send(xmppservice.connection, msg, recipient, null, null);

            }

        } catch (Exception e) {

            Logs.e("ad", "ex", e);


        }


        return null;
    }


}
