/*
 * Runs in the background to re-announce delivery for messages that AliasDB reports as pending. It
 * handles one-to-one chats first, then group chats. For each one it builds an "xmppAlias" intent
 * and passes it to a CommonMethods helper with a last argument of 1. Each stored body is parsed as
 * JSON, and a row whose body is invalid or missing a required key is logged and skipped without
 * stopping the rest.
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

import sql.AliasDB;

import util.CommonMethods;
import util.Logs;

public class AliasDeliveryMessages extends AsyncTask<String, String, String> {
    Context context;
    private Chat chat;

    public AliasDeliveryMessages(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // The order is fixed: one-to-one rows are announced before group rows.
        DeliveryMessagesMethod(context);
        DeliveryGroupMessagesMethod(context);
        return null;
    }

    /**
     * For group rows, "user" and the recipient argument come from "to", and "from" is also passed
     * along.
     */
    private void DeliveryGroupMessagesMethod(Context context) {
        AliasDB aliasDB = AliasDB.getInstance(context);
        ArrayList<Chats> chatsArrayList = aliasDB.getGroupStatusDelivery();
        Logs.e("AliasGroupDelivery", "" + chatsArrayList.size(), true);
        for (int i = 0; i < chatsArrayList.size(); i++) {
            try {
                JSONObject jsonObjectMessage = new JSONObject(chatsArrayList.get(i).getMessage());
                Intent intent = new Intent("xmppAlias");
                Bundle bundle = new Bundle();
                bundle.putString("message", jsonObjectMessage.toString());
                bundle.putString("user", jsonObjectMessage.getString("to"));
                bundle.putString("id", jsonObjectMessage.getString("msg_id"));
                bundle.putString("from", jsonObjectMessage.getString("from"));
                intent.putExtras(bundle);
                // If "to", "msg_id" or "from" is missing, the row was already abandoned at the
                // bundle step above, so this call is never reached.
                CommonMethods.SendBroadCastGroupMessage(context, jsonObjectMessage.getString("msg_id"), jsonObjectMessage.getString("to"), jsonObjectMessage.getString("from"), intent, 1);

            } catch (JSONException e) {
                Logs.d("JSON", "ex", e);
            }
        }

    }

    /**
     * For one-to-one rows the peer comes from "from". The helper gets a full JID, so "bob" is
     * passed as "bob@localhost/Smack", and the third argument is empty.
     */
    private void DeliveryMessagesMethod(Context context) {
        AliasDB aliasDB = AliasDB.getInstance(context);
        ArrayList<Chats> chatsArrayList = aliasDB.getUserStatusDelivery();
        Logs.e("AliasDelivery", "" + chatsArrayList.size(), true);
        for (int i = 0; i < chatsArrayList.size(); i++) {
            try {
                JSONObject jsonObjectMessage = new JSONObject(chatsArrayList.get(i).getMessage());
                Intent intent = new Intent("xmppAlias");
                Bundle bundle = new Bundle();
                bundle.putString("message", jsonObjectMessage.toString());
                bundle.putString("user", jsonObjectMessage.getString("from"));
                bundle.putString("id", jsonObjectMessage.getString("msg_id"));
                intent.putExtras(bundle);
                CommonMethods.SendBroadCastMessage(context, jsonObjectMessage.getString("msg_id"), "", jsonObjectMessage.getString("from") + "@localhost/Smack", intent, 1);

            } catch (JSONException e) {
                Logs.d("JSON", "ex", e);
            }
        }
    }
}
