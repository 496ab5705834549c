/*
 * Re-broadcasts stored message status information, first for one-to-one messages and then for
 * group messages, with each set read from DB. Each row's body is parsed as JSON and turned into an
 * "xmpp" intent. The intent is then passed to the matching CommonMethods broadcast helper.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import model.Chats;

import org.jivesoftware.smack.Chat;
import org.json.JSONException;
import org.json.JSONObject;

import sql.DB;

import util.CommonMethods;
import util.Logs;

public class DeliveryMessages extends AsyncTask<String, String, String> {
    Context context;
    private Chat chat;

    public DeliveryMessages(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... args) {
        DeliveryMessagesMethod(context);
        DeliveryGroupMessagesMethod(context);
        return null;
    }

    private void DeliveryGroupMessagesMethod(Context context) {
        DB db = DB.getInstance(context);
        ArrayList<Chats> unsent_messages = db.getGroupStatusDelivery();
        Logs.e("GroupDelivery", "" + unsent_messages.size(), true);
        if (unsent_messages.size() > 0) {
            for (int i = 0; i < unsent_messages.size(); i++) {
                try {
                    // Group rows must carry to, from and msg_id. If any is missing, the
                    // JSONException is logged and only that row is skipped.
                    JSONObject msg = new JSONObject(unsent_messages.get(i).getMessage());
                    Intent intent = new Intent("xmpp");
                    Bundle b = new Bundle();
                    b.putString("message", msg.toString());
                    // Here user takes the to field, unlike the one-to-one pass, which uses from.
                    b.putString("user", msg.getString("to"));
                    b.putString("id", msg.getString("msg_id"));
                    b.putString("from", msg.getString("from"));
                    intent.putExtras(b);
                    CommonMethods.SendBroadCastGroupMessage(context, msg.getString("msg_id"), msg.getString("to"), msg.getString("from"), intent, 0);
                } catch (JSONException ex) {
                    Logs.d("JSON", "ex", ex);
                }
            }
        }
    }

    private void DeliveryMessagesMethod(Context context) {
        DB db = DB.getInstance(context);
        ArrayList<Chats> unsent_messages = db.getUserStatusDelivery();
        Logs.e("Delivery", "" + unsent_messages.size(), true);
        if (unsent_messages.size() > 0) {
            for (int i = 0; i < unsent_messages.size(); i++) {
                try {
                    // One-to-one rows need from and msg_id. A row missing either is logged and
                    // skipped.
                    JSONObject msg = new JSONObject(unsent_messages.get(i).getMessage());
                    Intent intent = new Intent("xmpp");
                    Bundle b = new Bundle();
                    b.putString("message", msg.toString());
                    b.putString("user", msg.getString("from"));
                    b.putString("id", msg.getString("msg_id"));
                    intent.putExtras(b);
                    // The sender is passed as the username plus "@localhost/Smack", so "bob"
                    // becomes "bob@localhost/Smack". The third argument is an empty string and the
                    // last is 0.
                    CommonMethods.SendBroadCastMessage(context, msg.getString("msg_id"), "", msg.getString("from") + "@localhost/Smack", intent, 0);
                } catch (JSONException ex) {
                    Logs.d("JSON", "ex", ex);
                }
            }
        }
    }
}
