/*
 * Sends a direct copy of one group message to group members not matched among the room's
 * occupants. It gathers occupant nicknames from the room and reads the stored member list for the
 * group. It then builds username@localhost addresses for every member except the logged-in user
 * and drops any address equal to an occupant nickname. Finally it sends one chat packet to all
 * remaining addresses, reusing the message's msg_id as the packet id. After that send returns
 * normally, it starts FailStatusMessages with that id and "groupchats".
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

import sql.DB;

import util.Logs;
import util.xmppservice;

public class OfflineGroupMessages extends AsyncTask {

    MultiUserChat mMultiUserChat;
    String GroupID;
    Context context;
    String msg;

    public OfflineGroupMessages(Context context, MultiUserChat mMultiUserChat, String GroupID, String msg) {
        this.context = context;
        this.mMultiUserChat = mMultiUserChat;
        this.msg = msg;
        this.GroupID = GroupID;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // Get the nicknames of users in the room
        Iterator<String> it = mMultiUserChat.getOccupants();
        Set<String> tempSteUsers = new HashSet<String>();

        Set<String> set = new HashSet<>();
        while (it.hasNext()) {
            final String groupUser = it.next();
            tempSteUsers.add(groupUser.substring(groupUser.indexOf("/") + 1));
        }
        JSONArray members = new JSONArray();


        DB db = DB.getInstance(context);
        UserInfoPreferences mUserInfoPreferences = new UserInfoPreferences(context);


        Cursor cursor = db.getGroupData(GroupID);
        JSONArray js = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    try {
                        // The member list comes from column 4 of the first row, filtered the same
                        // way as in MultipleForwardMessage's member helper. A null cursor or empty
                        // result leaves members empty, so nothing is addressed.
                        js = new JSONArray(cursor.getString(4));
                        for (int i = 0; i < js.length(); i++) {
                            JSONObject jsonObject = js.getJSONObject(i);
                            if (!jsonObject.getString("username").equalsIgnoreCase(mUserInfoPreferences.GetUserName())) {
                                members.put(jsonObject);
                            }
                        }
                        Logs.e("Js", "::" + members);

                    } catch (JSONException e) {

                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }


        }

        for (int i = 0; i < members.length(); i++) {
            try {
                // A member entry without a "username" string is logged and skipped, and the loop
                // goes on with the rest.
                set.add(members.getJSONObject(i).getString("username") + "@localhost");
            } catch (Exception e) {
                Logs.e(":", "r", e);
            }

        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // removeAll compares whole strings. An address such as bob@localhost is dropped only
            // when an occupant nickname is exactly "bob@localhost".
            set.removeAll(tempSteUsers);
            Message mm = new Message();
            mm.setType(Message.Type.chat);
            mm.setBody(msg);
            // Reusing msg_id gives the direct copies the same id as the room message and its saved
            // row.
            mm.setPacketID(jsonObject.getString("msg_id"));
            Logs.e("param", msg);
            // When offline, nothing is sent and no status task starts. If msg does not parse as
            // JSON, the catch below skips every step from here on.
            if (xmppservice.IsConnected()) {
                try {
                    ArrayList<String> jj = new ArrayList<>(set);
                    MultipleRecipientManager.send(xmppservice.connection, mm, jj, null, null);
                    new FailStatusMessages(context, jsonObject.getString("msg_id"), "groupchats").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
