/*
 * Fans out one broadcast message to each member of a broadcast list as a separate one-to-one chat.
 * Member usernames come from the list's database row. The original body is parsed as JSON once and
 * re-addressed for each member. Each successful send is saved as its own chat row and announced
 * with an "xmpp" intent; msgType carries the broadcast's packet ID, tying every copy back to it.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import model.Chats;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.Logs;
import util.xmppservice;

public class BroadCastMessages extends AsyncTask<String, Void, Void> {
    Message messageMain;
    String username;
    Context context;

    public BroadCastMessages(Context context, Message msg, String username) {
        messageMain = msg;
        this.context = context;
        this.username = username;
    }

    @Override
    protected Void doInBackground(String... args) {
        DB dbHelper = DB.getInstance(context);
        ArrayList<String> users = getTotalMember(dbHelper, username);
        Chat chat1;

        // A JSONException ends the loop, so later members get nothing. A failed send skips
        // only that member.
        try {
            JSONObject object = new JSONObject(messageMain.getBody());

            Logs.d("UserMember", ":size:" + users.size());

            // The send for each member runs only if the connection is up at that moment. A member
            // reached while disconnected is skipped, and the loop goes on.
            for (int i = 0; i < users.size(); i++) {
                chat1 = xmppservice.connection.getChatManager().createChat(users.get(i) + "@localhost", null);

                if (xmppservice.connection.isConnected()) {
                    // The broadcast row is marked status "1" for this member before the send, so
                    // it stays marked even if the send then fails.
                    dbHelper.UpdateStatusDelivery(Constants.BROADCASTCHATS, "1", messageMain.getPacketID() + "", object.toString(), users.get(i));
                    Message msg1 = new Message();
                    // The same JSONObject is reused, so each pass overwrites to, msg_id, msgType
                    // and date rather than adding keys. msg_id is the new stanza's own generated
                    // packet ID, so each copy gets a distinct ID.
                    object.put("to", users.get(i));
                    object.put("msg_id", msg1.getPacketID());
                    object.put("msgType", messageMain.getPacketID());
                    object.put("date", CommonMethods.GetTimeStamp());

                    msg1.setBody(object.toString());
                    try {
                        chat1.sendMessage(msg1);
                    } catch (XMPPException e) {
                        Logs.e("UserMember", ":send:" + users.get(i), e);
                        continue;
                    }
                    // This is reached only after a successful send. The copy is saved in the CHATS
                    // table under the member's username and its own ID.
                    dbHelper.SaveMessage(Constants.CHATS, msg1.getPacketID(), users.get(i), object.toString(), true, "1", "0");

                    SendIntent(msg1, messageMain.getPacketID(), dbHelper);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Besides the IDs, both msg_status and msgStatus carry "1". message holds the parent
     * broadcast's stored text, looked up by the broadcast ID.
     */
    private void SendIntent(Message msg1, String messageId, DB dbHelper) {
        // Broadcast that the message has been sent
        Intent intent = new Intent("xmpp");
        Bundle b = new Bundle();
        b.putString("msg_id", msg1.getPacketID());
        b.putString("msg_status", "1");
        b.putString("msgStatus", "1");
        b.putString("action", "");
        b.putString("msgType", messageId);
        Chats broadCastchats = dbHelper.getSingleBroadcastMessages(messageId);
        b.putString("message", broadCastchats.getMessage());
        intent.putExtras(b);
        context.sendBroadcast(intent);
    }

    /**
     * Reads member usernames from column index 2 of the first row getBroadcastData returns, which
     * must hold a JSON array of objects with a username key. An entry without a username is
     * skipped on its own. A null cursor, no rows or an unparsable array give an empty list, and
     * the cursor is closed in every case.
     */
    private ArrayList<String> getTotalMember(DB db, String username) {
        DB dbHelper = DB.getInstance(context);
        ArrayList<String> userDetailList = new ArrayList<>();
        JSONArray BroadGuest = new JSONArray();
        Cursor mcursor = dbHelper.getBroadcastData(username);
        try {
            if (mcursor != null) {
                if (mcursor.moveToFirst()) {
                    JSONArray broadCastUsers = null;
                    try {
                        broadCastUsers = new JSONArray(mcursor.getString(2));

                        for (int j = 0; j < broadCastUsers.length(); j++) {
                            try {
                                JSONObject obj = broadCastUsers.getJSONObject(j);
                                String user = obj.getString("username");
                                userDetailList.add(user);
                            } catch (Exception r) {
                                Logs.e(":", "r", r);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            if (mcursor != null)
                mcursor.close();
        }
        return userDetailList;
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
