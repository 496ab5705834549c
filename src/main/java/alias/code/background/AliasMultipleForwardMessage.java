/*
 * Forwards stored messages to a list of recent chats on a background thread, choosing one-to-one,
 * group or broadcast delivery for each recipient. doInBackground parses the Response JSON array
 * and passes each item's JSON text, for every recipient, to one of three send methods that share
 * one AliasDB. Each send method copies the item into a new body stamped with the current alias
 * details from UserInfoPreferences and a fresh packet ID. It then sends the body over the shared
 * xmppservice connection, or only stores it when offline or on failure. Each message is stored
 * through AliasDB.SaveMessage, with "1" as the sixth argument only after a successful direct or
 * group send.
 */
package alias.code.background;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

import model.RecentChats;

import normalmode.code.backgroundtasks.AliasBroadCastMessages;
import normalmode.code.backgroundtasks.AliasOfflineGroupMessages;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.MultipleRecipientManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.CommonMethods;
import util.Constants;
import util.Logs;
import util.xmppservice;

public class AliasMultipleForwardMessage extends AsyncTask<String, Void, Void> {

    Context context;
    String Response;
    ArrayList<RecentChats> UserList;
    /**
     * Room used by the most recent group send; it is reassigned from xmppservice.multi for each
     * group recipient, so it only has meaning during sendMessageGroup.
     */
    private MultiUserChat mMultiUserChat;

    public AliasMultipleForwardMessage(Context context, String Response, ArrayList<RecentChats> UserList) {
        this.Response = Response;
        this.UserList = UserList;
        this.context = context;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown on the UI thread before doInBackground starts; it announces sending, not the
        // outcome, since onPostExecute shows nothing.
        Toast.makeText(context, "Message Sending...", Toast.LENGTH_LONG).show();

    }

    @Override
    protected Void doInBackground(String... params) {

        AliasDB aliasDB = new AliasDB(context);

        JSONArray itemJsonArray;
        try {


            for (RecentChats user : UserList) {

                // The array is reparsed for each recipient, so every recipient gets its own
                // JSONObject copies. With 2 recipients and 3 items the inner loop runs 6 times. A
                // JSONException from parsing or getJSONObject ends the whole run and skips the
                // remaining recipients.
                itemJsonArray = new JSONArray(Response);

                for (int j = 0; j < itemJsonArray.length(); j++) {

                    // Type 0 is sent as a one-to-one chat, type 1 as a group chat with the
                    // recipient's status as the group subject, and any other value as a broadcast
                    // keyed by the username.
                    if (user.getType() == 0) {
                        sendMessage(aliasDB, itemJsonArray.getJSONObject(j).toString(), user.getUsername());
                    } else if (user.getType() == 1) {
                        sendMessageGroup(aliasDB, itemJsonArray.getJSONObject(j).toString(), user.getUsername(), user.getStatus());
                    } else {
                        sendMessageBroadcast(aliasDB, itemJsonArray.getJSONObject(j).toString(), user.getUsername());
                    }

                }

            }

        } catch (JSONException e) {

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

    }

    private void sendMessage(AliasDB adb, String msgs, String to) {
        UserInfoPreferences spp = new UserInfoPreferences(context);

        try {

            // Created first so its generated packet ID can serve both as msg_id in the body and as
            // the saved row's ID, which ties the stored copy to the sent packet.
            final org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();

            JSONObject jobjUser = new JSONObject(msgs);
            jobjUser.put("msg_id", msg.getPacketID());

            // Any subject key in the forwarded item is removed, and the puts below overwrite
            // sender, recipient, date and alias fields, so a forwarded message carries the current
            // user's alias rather than the earlier sender's.
            if (jobjUser.has("subject"))
                jobjUser.remove("subject");

            jobjUser.put("from", spp.GetUserName());
            jobjUser.put("msg_id", msg.getPacketID());
            jobjUser.put("date", CommonMethods.GetTimeStamp());
            jobjUser.put("to", to);
            jobjUser.put("module", "Alias");
            jobjUser.put("aliasId", spp.GetAliasID());
            jobjUser.put("hashTag", spp.GetAliasHashTag());
            jobjUser.put("aliasName", spp.GetAliasUsername());
            jobjUser.put("profile", spp.GetAliasProfilePic());

            String msgtext = jobjUser.toString();

            msg.setBody(msgtext);
            msg.setType(org.jivesoftware.smack.packet.Message.Type.chat);

            if (xmppservice.IsConnected()) {
                //if connected
                if (xmppservice.IsConnected()) {
                    try {
                        //Collection of recipient to send same message
                        ArrayList<String> recipients = new ArrayList<String>();
                        // The recipient JID is the trimmed username in the @localhost domain, e.g.
                        // " bob " becomes bob@localhost.
                        recipients.add(to.trim() + "@localhost");
                        //send message to all recipient
                        MultipleRecipientManager.send(xmppservice.connection, msg, recipients, null, null);
                        // Stored with "1" only after MultipleRecipientManager.send returns; any
                        // exception stores the same body with "0" instead.
                        adb.SaveMessage(Constants.CHATS, msg.getPacketID(), to, msgtext, true, "1", "0");
                    } catch (Exception e) {
                        Logs.e("exception", "e", e);
                        adb.SaveMessage(Constants.CHATS, msg.getPacketID(), to, msgtext, true, "0", "0");
                    }
                }

            } else {
                //if not connected
                adb.SaveMessage(Constants.CHATS, msg.getPacketID(), to, msgtext, true, "0", "0");

            }

        } catch (JSONException e) {

        }

    }

    private void sendMessageGroup(AliasDB adb, String msgs, String username, String title) {

        try {
            UserInfoPreferences spp = new UserInfoPreferences(context);

            String to = username + "@conference.localhost";

            String from = spp.GetUserName();
            final org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(to, org.jivesoftware.smack.packet.Message.Type.groupchat);

            JSONObject jobjUser = new JSONObject(msgs);
            jobjUser.put("msg_id", msg.getPacketID());
            jobjUser.put("subject", title);
            jobjUser.put("from", from);
            jobjUser.put("to", username);
            jobjUser.put("date", CommonMethods.GetTimeStamp());
            jobjUser.put("module", "Alias");
            jobjUser.put("aliasId", spp.GetAliasID());
            jobjUser.put("aliasName", spp.GetAliasUsername());
            jobjUser.put("profile", spp.GetAliasProfilePic());

            String msgtext = jobjUser.toString();

            msg.setBody(msgtext);
            GetGroupMemberWithoutUser(adb, username);
            if (xmppservice.IsConnected() && xmppservice.groups.indexOf(username) >= 0) {

                // The group must be listed in xmppservice.groups at the same index as its room in
                // xmppservice.multi. Otherwise the message is saved unsent, as when offline.
                int index = xmppservice.groups.indexOf(username);
                mMultiUserChat = xmppservice.multi[index];

                try {
                    mMultiUserChat.sendMessage(msg);

                    //handle delivery to group members who are offline
                    new AliasOfflineGroupMessages(context, mMultiUserChat, username, msgtext).executeOnExecutor(THREAD_POOL_EXECUTOR);

                    // Saved as sent only after sendMessage succeeds; an XMPPException saves it as
                    // unsent.
                    adb.SaveMessage(Constants.GROUPCHATS, msg.getPacketID(), username, msgtext, true, "1", "0");

                } catch (XMPPException e) {
                    e.printStackTrace();
                    adb.SaveMessage(Constants.GROUPCHATS, msg.getPacketID(), username, msgtext, true, "0", "0");

                }

            } else {

                adb.SaveMessage(Constants.GROUPCHATS, msg.getPacketID(), username, msgtext, true, "0", "0");

            }

        } catch (JSONException e) {
            Logs.e(e);
        }

    }

    private void sendMessageBroadcast(AliasDB adb, String msgs, String hashtag) {

        try {
            UserInfoPreferences spp = new UserInfoPreferences(context);

            final org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();

            JSONObject jobjUser = new JSONObject(msgs);
            // The body has no from or to field; the hashtag argument is used only as the saved
            // row's key and for AliasBroadCastMessages.
            jobjUser.put("msg_id", msg.getPacketID());
            jobjUser.put("msgType", msg.getPacketID());
            jobjUser.put("module", "Alias");
            jobjUser.put("date", CommonMethods.GetTimeStamp());
            jobjUser.put("aliasId", spp.GetAliasID());
            jobjUser.put("hashTag", spp.GetAliasHashTag());
            jobjUser.put("aliasName", spp.GetAliasUsername());
            jobjUser.put("profile", spp.GetAliasProfilePic());


            String msgtext = jobjUser.toString();

            msg.setBody(msgtext);

            // The broadcast is stored with "0" before any send attempt, whether or not the
            // connection is up. When connected, the packet is handed to AliasBroadCastMessages on
            // the shared thread pool, which runs separately from this task.
            if (xmppservice.IsConnected()) {
                adb.SaveMessage(Constants.BROADCASTCHATS, msg.getPacketID(), hashtag, msgtext, true, "0", "0");

                new AliasBroadCastMessages(context, msg, hashtag).executeOnExecutor(THREAD_POOL_EXECUTOR);

            } else {
                adb.SaveMessage(Constants.BROADCASTCHATS, msg.getPacketID(), hashtag, msgtext, true, "0", "0");
            }

        } catch (JSONException e) {
            Logs.e(e);
        }

    }

    /**
     * Returns the group's stored member list without the current user. Column index 4 of the first
     * row must hold a JSON array of objects with a username, and matching against GetUserName
     * ignores case, so members alice and Bob with current user bob give [alice]. A null cursor, no
     * rows or unparsable JSON gives an empty or partial array, and the cursor is closed on every
     * exit.
     */
    private JSONArray GetGroupMemberWithoutUser(AliasDB adb, String group_jid) {


        JSONArray array = new JSONArray();
        UserInfoPreferences spp = new UserInfoPreferences(context);

        Cursor cursor = adb.getGroupData(group_jid);
        try {
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    try {
                        JSONArray obj = new JSONArray(cursor.getString(4));

                        for (int i = 0; i < obj.length(); i++) {

                            JSONObject obj1 = obj.getJSONObject(i);

                            if (!obj1.getString("username").equalsIgnoreCase(spp.GetUserName())) {
                                array.put(obj1);
                            }

                        }
                        Logs.e("Js", "::" + array);

                    } catch (JSONException e) {

                    }
                }

            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return array;

    }

}
