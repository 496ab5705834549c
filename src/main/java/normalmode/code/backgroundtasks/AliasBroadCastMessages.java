/*
 * Runs in the background to send one broadcast message to each of its members as a separate XMPP
 * chat. It first reads the member usernames stored for the broadcast key passed in the
 * constructor. Then, for each member while the connection is up, it updates the delivery status
 * and adds that member's fields and the alias profile values from preferences to the original JSON
 * body. It sends the message, saves it as a sent chat, and announces it with an "xmppAlias"
 * broadcast. The execute parameters are not used.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.CommonMethods;
import util.Constants;
import util.Logs;
import util.xmppservice;

public class AliasBroadCastMessages extends AsyncTask<String, Void, Void> {
    Context context;
    Message messageMain;
    UserInfoPreferences userInfoPreferences;
    /**
     * Passed to getBroadcastData as the broadcast key; it is not a chat recipient.
     */
    String username;

    public AliasBroadCastMessages(Context context, Message messageMain, String username) {
        this.messageMain = messageMain;
        this.context = context;
        this.username = username;
        userInfoPreferences = new UserInfoPreferences(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        AliasDB alliasDB = AliasDB.getInstance(context);
        // A body that is not valid JSON stops the whole loop through the outer catch, so no member
        // is sent anything.
        ArrayList<String> userNames = getTotalMember(alliasDB, username);
        try {
            // The same JSONObject is used for every member. Because put replaces existing keys,
            // each outgoing body holds only the current member's to and msg_id.
            JSONObject jsonObjectMSG = new JSONObject(messageMain.getBody());
            Logs.d("UserMember", ":size:" + userNames.size());
            for (int i = 0; i < userNames.size(); i++) {
                // The chat is created before the connection check. If the connection is down, that
                // member is skipped with no retry and no record saved.
                Chat chat = xmppservice.connection.getChatManager().createChat(userNames.get(i) + "@localhost", null);
                if (xmppservice.connection.isConnected()) {
                    // Stores the body as it is before this member's fields are added; from the
                    // second member on, it still holds the previous member's values.
                    alliasDB.UpdateStatusDelivery(Constants.BROADCASTCHATS, "1", messageMain.getPacketID() + "", jsonObjectMSG.toString(), userNames.get(i));
                    // A new Message gets its own packet id. It is copied into msg_id so the saved
                    // row and the sent body share the same id.
                    Message message = new Message();
                    jsonObjectMSG.put("to", userNames.get(i));
                    jsonObjectMSG.put("msg_id", message.getPacketID());
                    // msgType carries the original broadcast's packet id, which links each copy
                    // back to the broadcast.
                    jsonObjectMSG.put("msgType", messageMain.getPacketID());
                    jsonObjectMSG.put("module", "Alias");
                    jsonObjectMSG.put("date", CommonMethods.GetTimeStamp());
                    jsonObjectMSG.put("aliasId", userInfoPreferences.GetAliasID());
                    jsonObjectMSG.put("hashTag", userInfoPreferences.GetAliasHashTag());
                    jsonObjectMSG.put("aliasName", userInfoPreferences.GetAliasUsername());
                    jsonObjectMSG.put("profile", userInfoPreferences.GetAliasProfilePic());
                    message.setBody(jsonObjectMSG.toString());
                    try {
                        chat.sendMessage(message);
                    } catch (XMPPException e) {
                        Logs.e("UserMember", ":send:" + userNames.get(i), e);
                        // If the send fails, saving and broadcasting are skipped for this member,
                        // but the status update above has already been written.
                        continue;
                    }
                    alliasDB.SaveMessage(Constants.CHATS, message.getPacketID(), userNames.get(i), jsonObjectMSG.toString(), true,
                            "1", "0");
                    SendIntent(message, messageMain.getPacketID(), alliasDB);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the first cursor row only and parses column 2 as a JSON array of member objects. If
     * there is no row, the JSON is bad, or entries lack "username", fewer names are returned,
     * possibly none, and then nothing is sent. The cursor is closed in the finally block whatever
     * happens.
     */
    private ArrayList<String> getTotalMember(AliasDB alliasDB, String msgIDBroadcast) {
        ArrayList<String> JsonData = new ArrayList<>();
        Cursor c = null;
        JSONArray jsonArray = new JSONArray();
        c = alliasDB.getBroadcastData(msgIDBroadcast);
        try {
            if (c != null && c.moveToFirst()) {
                try {
                    JSONArray members = new JSONArray(c.getString(+2));
                    for (int i = 0; i < members.length(); i++) {
                        try {
                            JsonData.add(members.getJSONObject(i).getString("username"));
                        } catch (Exception e) {
                            Logs.e(":", "r", e);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return JsonData;
    }

    /**
     * Tells listeners that a copy was sent, using status "1" under both key spellings. The message
     * text is read again from the stored broadcast row by the original packet id.
     */
    private void SendIntent(Message message, String msgIDBroadcast, AliasDB alliasDB) {
        Intent intent = new Intent("xmppAlias");
        Bundle bundle = new Bundle();
        bundle.putString("msg_id", message.getPacketID());
        bundle.putString("msg_status", "1");
        bundle.putString("msgStatus", "1");
        bundle.putString("action", "");
        bundle.putString("msgType", msgIDBroadcast);
        bundle.putString("message", alliasDB.getSingleBroadcastMessages(msgIDBroadcast).getMessage());
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
