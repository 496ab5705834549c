/*
 * Forwards a JSON array of message objects to each selected recent chat on a background thread,
 * after showing a toast. For each chat, every array element takes one of three paths chosen by the
 * chat's type. Type 0 sends a one-to-one message, type 1 sends to a group room, and any other type
 * hands off to a broadcast task. Each path stamps the message id and date into the JSON body, uses
 * the shared xmppservice connection, and saves a row through DB. The direct and group paths mark
 * the row "1" only after a send returns normally; otherwise they mark it "0".
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

import model.RecentChats;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.Logs;
import util.xmppservice;

public class MultipleForwardMessage extends AsyncTask<String, Void, Void> {
    /**
     * Holds a JSON array string. doInBackground parses it again for every chat, so every chat
     * works on its own JSONObject copies.
     */
    String Response;
    ArrayList<RecentChats> UserList;
    Context context;
    private MultiUserChat mMultiUserChat;

    public MultipleForwardMessage(Context context, String Response, ArrayList<RecentChats> UserList) {
        this.Response = Response;
        this.UserList = UserList;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Toast.makeText(context, "Message Sending...", Toast.LENGTH_LONG).show();
    }

    @Override
    protected Void doInBackground(String... strings) {

        // One DB instance serves the whole run and is passed to every send helper.
        DB db = new DB(context);

        try {
            for (RecentChats chat : UserList) {
                // A JSONException from parsing or from getJSONObject leaves both loops at once.
                // The current chat's remaining elements and all later chats are then neither sent
                // nor saved.
                JSONArray cc = new JSONArray(Response);

                for (int j = 0; j < cc.length(); j++) {

                    // For a group chat, the chat's username field carries the group id and its
                    // status field is passed on as the group name.
                    if (chat.getType() == 0) {
                        sendMessage(db, cc.getJSONObject(j).toString(), chat.getUsername());
                    } else if (chat.getType() == 1) {
                        sendMessageGroup(db, cc.getJSONObject(j).toString(), chat.getUsername(), chat.getStatus());
                    } else {
                        sendMessageBroadcast(db, cc.getJSONObject(j).toString(), chat.getUsername());
                    }
                }
            }
        } catch (JSONException e) {

        }
        return null;

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);


    }

    /**
     * Turns one element into a direct chat message. It removes any "subject" key and sets "from"
     * to the logged-in user name, "msg_id" to the new packet's id, "to" to the recipient, and
     * "date". Because the packet id is used for both the JSON "msg_id" and the saved row, the row
     * and the sent packet share one id.
     */
    private void sendMessage(DB db, String MessageJson, String UserName) {
        try {
            UserInfoPreferences mUserInfoPreferences = new UserInfoPreferences(context);
            Message msg = new Message();
            JSONObject message = new JSONObject(MessageJson);
            if (message.has("subject")) {
                message.remove("subject");
            }
            message.put("from", mUserInfoPreferences.GetUserName());
            message.put("msg_id", msg.getPacketID());
            message.put("date", CommonMethods.GetTimeStamp());
            message.put("to", UserName);
            String Sending_Message = message.toString();
            msg.setBody(Sending_Message);
            msg.setType(Message.Type.chat);

            // The recipient address is the trimmed user name plus "@localhost". When offline, no
            // send is tried and the row is saved with flag "0". An XMPPException during the send
            // also saves "0".
            if (xmppservice.IsConnected()) {
                Chat chat = xmppservice.connection.getChatManager().createChat(
                        UserName.trim() + "@localhost", null);
                try {
                    chat.sendMessage(msg);
                    db.SaveMessage(util.Constants.CHATS, msg.getPacketID(), UserName, Sending_Message, true, "1", "0");
                } catch (XMPPException e) {
                    e.printStackTrace();
                    db.SaveMessage(util.Constants.CHATS, msg.getPacketID(), UserName, Sending_Message, true, "0", "0");
                }
            } else {
                db.SaveMessage(util.Constants.CHATS, msg.getPacketID(), UserName, Sending_Message, true, "0", "0");
            }
        } catch (JSONException e) {

        }
    }

    private void sendMessageGroup(DB db, String MessageJson, String GroupID, String GroupName) {
        try {

            UserInfoPreferences mUserInfoPreferences = new UserInfoPreferences(context);
            String To = GroupID + "@conference.localhost";
            String UserName = mUserInfoPreferences.GetUserName();
            Message chat = new Message(To, Message.Type.groupchat);
            JSONObject message = new JSONObject(MessageJson);
            message.put("msg_id", chat.getPacketID());
            message.put("subject", GroupName);
            message.put("from", UserName);
            message.put("to", GroupID);
            message.put("date", CommonMethods.GetTimeStamp());
            String Sending_Message = message.toString();
            chat.setBody(Sending_Message);

            GetGroupMemberWithoutUser(db, GroupID);


            if (xmppservice.IsConnected() && xmppservice.groups.indexOf(GroupID) >= 0) {
                // GroupID must appear in xmppservice.groups at the same index as its room in
                // xmppservice.multi. Otherwise the message is saved unsent, as when offline.
                int index = xmppservice.groups.indexOf(GroupID);
                mMultiUserChat = xmppservice.multi[index];

                try {
                    mMultiUserChat.sendMessage(chat);
                    // Members not in the room get a direct copy on the thread pool. The row is
                    // saved as sent only if both the room send and the task start return normally.
                    new OfflineGroupMessages(context, mMultiUserChat, GroupID, Sending_Message).
                            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    db.SaveMessage(Constants.GROUPCHATS, chat.getPacketID(), GroupID, Sending_Message, true, "1", "0");

                } catch (Exception e) {
                    Logs.e("exception", "e", e);
                    db.SaveMessage(Constants.GROUPCHATS, chat.getPacketID(), GroupID, Sending_Message, true, "0", "0");
                }
            } else {
                db.SaveMessage(Constants.GROUPCHATS, chat.getPacketID(), GroupID, Sending_Message, true, "0", "0");
            }
        } catch (JSONException e) {

        }
    }

    /**
     * The String parameter named Message does not hide the Smack type. In "new Message()", Java
     * reads Message as the type, while "new JSONObject(Message)" reads it as the String. Only
     * "msg_id", "msgType" and "date" are stamped; no "from" or "to" is added here.
     */
    private void sendMessageBroadcast(DB db, String Message, String UserName) {
        try {
            UserInfoPreferences mUserInfoPreferences = new UserInfoPreferences(context);
            Message msg = new Message();
            JSONObject message = new JSONObject(Message);
            message.put("msg_id", msg.getPacketID());
            message.put("msgType", msg.getPacketID());
            message.put("date", CommonMethods.GetTimeStamp());

            String Sending_Message = message.toString();
            msg.setBody(Sending_Message);
            // The row is saved with flag "0" whether or not the connection is up. When connected,
            // a BroadCastMessages task is also started on the thread pool with the packet and the
            // broadcast id.
            if (xmppservice.IsConnected()) {
                db.SaveMessage(Constants.BROADCASTCHATS, msg.getPacketID(), UserName, Sending_Message, true, "0", "0");
                // THREAD_POOL_EXECUTOR resolves through AsyncTask, which this class extends.
                new BroadCastMessages(context, msg, UserName).executeOnExecutor(THREAD_POOL_EXECUTOR);
            } else {
                db.SaveMessage(Constants.BROADCASTCHATS, msg.getPacketID(), UserName, Sending_Message, true, "0", "0");
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Reads column 4 of the group's first row as a JSON array of member objects. It keeps every
     * member whose "username" differs, ignoring case, from the logged-in user. The result is empty
     * when the cursor is null, has no row, or column 4 does not parse. A parse error partway
     * through keeps the members added before it. The cursor is closed in every case.
     */
    private JSONArray GetGroupMemberWithoutUser(DB db, String GroupID) {
        UserInfoPreferences mUserInfoPreferences = new UserInfoPreferences(context);
        JSONArray members = new JSONArray();
        Cursor cursor = db.getGroupData(GroupID);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    JSONArray js = null;
                    try {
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
        return members;
    }
}
