/*
 * Sends a group message directly to group members who are not among the room's current occupant
 * strings. It collects the room occupants, reads the stored member list for GroupID, leaves out
 * the current user, and turns the rest into "@localhost" JIDs. It then removes any JID equal to an
 * occupant string and sends one Message to the remaining recipients through
 * MultipleRecipientManager. The packet id is set to the body's msg_id. After a send that does not
 * throw, an AliasFailStatusMessages check is started for the group table.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.MultipleRecipientManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.Logs;
import util.xmppservice;

public class AliasOfflineGroupMessages extends AsyncTask {
    Context context;
    MultiUserChat mMultiUserChat;
    String msg;

    String GroupID;
    public AliasOfflineGroupMessages(Context context, MultiUserChat mMultiUserChat,String GroupID, String msg) {
        this.context = context;
        this.mMultiUserChat = mMultiUserChat;
        this.msg = msg;
        this.GroupID=GroupID;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Iterator<String> occupants = mMultiUserChat.getOccupants();
        Set<String> membersOccupants = new HashSet<>();
        Set<String> membersTotal = new HashSet<>();
        while (occupants.hasNext()) {
            String jid = occupants.next();
            // Keeps the part after the first "/". For example, "room@conf/alice" becomes "alice".
            // With no "/", indexOf returns -1 and the whole string is kept.
            String myString = jid.substring(jid.indexOf("/") + 1);
            membersOccupants.add(myString);
        }
        JSONArray jsonArray = new JSONArray();
        AliasDB alliasDB = AliasDB.getInstance(context);
        UserInfoPreferences userInfoPreferences = new UserInfoPreferences(context);
        Cursor c = alliasDB.getGroupData(GroupID);
        try {
            if (c != null && c.moveToFirst()) {
                JSONArray members;
                try {
                    // The first row's column 4 holds the members as a JSON array. If it is bad
                    // JSON, the array stays empty or only partly filled, with nothing logged.
                    members = new JSONArray(c.getString(+4));
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject jsonObjectChild = members.getJSONObject(i);
                        // Leaves out the logged-in user, compared without regard to letter case.
                        if (!jsonObjectChild.getString("username").equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                            jsonArray.put(jsonObjectChild);
                        }
                    }
                    Logs.e("Js", "::" + jsonArray);
                } catch (JSONException e) {
                }
            }
        } finally {
            if (c != null) c.close();
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // For example, "alice" becomes "alice@localhost". Using a Set removes duplicate
                // members.
                membersTotal.add(jsonArray.getJSONObject(i).getString("username") + "@localhost");
            } catch (Exception e) {
                Logs.e(":", "r", e);
            }
        }
        try {
            JSONObject jsonObjectMessage = new JSONObject(msg);
            // Removes only entries whose full text equals an occupant string gathered above.
            membersTotal.removeAll(membersOccupants);
            Message message = new Message();
            message.setType(Message.Type.chat);
            message.setBody(msg);
            // Uses the body's msg_id as the packet id, so the status check below looks up the same
            // id.
            message.setPacketID(jsonObjectMessage.getString("msg_id"));
            Logs.e("param", msg);
            // When the connection is down, nothing is sent and no fail check is scheduled.
            if (xmppservice.IsConnected()) {
                try {
                    ArrayList<String> recipientsList = new ArrayList<>(membersTotal);
                    MultipleRecipientManager.send(xmppservice.connection, message, recipientsList, null, null);
                    // "groupchats" is not "chats", so the check takes the group-message path. If
                    // send throws, this line is never reached.
                    AliasFailStatusMessages aliasFailStatusMessages = new AliasFailStatusMessages(context, jsonObjectMessage.getString("msg_id"), "groupchats");
                    aliasFailStatusMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Logs.e("exception", "e", e);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
