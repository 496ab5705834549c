/*
 * Resends stored group messages over the xmppservice connection, keeping each one's original
 * packet ID. For each message, the message's own delivery record decides which members still lack
 * it. If any do, the message goes only to them as direct chat, the row is marked CHAT_ONLINE and a
 * fail-status check starts. Otherwise the message is re-sent to the whole group room, the row is
 * marked CHAT_OFFLINE and an offline-group task starts.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import model.Chats;

import org.jivesoftware.smack.packet.Message;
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

public class AliasResendMissingGroupMessages extends AsyncTask<String, String, String> {
    Context c;
    ArrayList<Chats> unsent_messages;

    public AliasResendMissingGroupMessages(Context context, ArrayList<Chats> unsent_messages) {
        this.c = context;
        this.unsent_messages = unsent_messages;
    }

    @Override
    protected String doInBackground(String... args) {
        AliasResendGroupMessageMethod(c);
        return null;
    }

    private void AliasResendGroupMessageMethod(Context context) {
        AliasDB aliasDB = AliasDB.getInstance(context);
        UserInfoPreferences userInfoPreferences = new UserInfoPreferences(context);
        Logs.e("AliasGroupMissing", "" + unsent_messages.size(), true);
        // Each message has its own try, so a parse or send failure skips only that message. While
        // the connection is down, the message is left untouched.
        for (Chats chats : unsent_messages) {
            try {
                if (xmppservice.IsConnected()) {

                    ArrayList<String> mTo = new ArrayList<>();

                    JSONObject msgObj = new JSONObject(chats.getMessage());
                    Message msg = new Message();
                    msg.setType(Message.Type.chat);
                    // Reusing the stored ID keeps the stanza and its AliasDB row matched, so the
                    // status updates and follow-up tasks below refer to the same record.
                    msg.setPacketID(chats.getMessageid());
                    msg.setBody(chats.getMessage());
                    if (msgObj.has(Constants.MESSAGEINFO)) {
                        JSONArray msgInfoJsonArr = new JSONArray(msgObj.getString(Constants.MESSAGEINFO));
                        if (msgInfoJsonArr.length() > 0) {
                            for (int i = 0; i < msgInfoJsonArr.length(); i++) {
                                JSONObject user = msgInfoJsonArr.getJSONObject(i);
                                // Each info entry is an object whose first key is a member's
                                // username, mapped to that member's timestamps. An entry with no
                                // keys throws here, and the outer catch skips the whole message.
                                String key = String.valueOf(user.keys().next());
                                if (!key.equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                                    if (user.has(key)) {
                                        JSONObject dateTimes = user.getJSONObject(key);
                                        // A member still needs the message unless a seen or
                                        // delivery time above zero is recorded. Example:
                                        // {"bob":{}} has neither, so "bob@localhost" is added; a
                                        // positive seen time alone leaves bob out.
                                        if (!((dateTimes.has(Constants.SEENDATETIME) && CommonMethods.ConvertParsLong(dateTimes, Constants.SEENDATETIME) > 0) || (dateTimes.has(Constants.DELIVERYDATETIME) && CommonMethods.ConvertParsLong(dateTimes, Constants.DELIVERYDATETIME) > 0))) {
                                            mTo.add(key + "@localhost");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (mTo.size() > 0) {
                        aliasDB.UpdateGroupMessage(msg.getPacketID(), Constants.CHAT_ONLINE, chats.getAttempt() + 1);
                        // The finally starts the fail-status task even when the multi-recipient
                        // send throws. By then the row is already marked CHAT_ONLINE with the
                        // attempt count raised by one.
                        try {
                            MultipleRecipientManager.send(xmppservice.connection, msg, mTo, null, null);
                        } finally {
                            AliasFailStatusMessages failStatusMessages = new AliasFailStatusMessages(context, msg.getPacketID(), "groupchats");
                            failStatusMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        // A username missing from xmppservice.groups gives index -1, so the array
                        // access throws, the catch logs it, and that message is skipped.
                        int position = xmppservice.groups.indexOf(chats.getUsername());
                        MultiUserChat chat = xmppservice.multi[position];
                        if (chat != null) {
                            msg.setTo(chat.getRoom());
                            msg.setType(Message.Type.groupchat);
                            chat.sendMessage(msg);
                            aliasDB.UpdateGroupMessage(msg.getPacketID(), Constants.CHAT_OFFLINE, chats.getAttempt() + 1);
                            AliasOfflineGroupMessages offlineGroupMessages = new AliasOfflineGroupMessages(context, chat, chats.getUsername(), chats.getMessage());
                            offlineGroupMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            } catch (JSONException ex) {
                Logs.d("ex", "ex", ex);
            } catch (Exception ex) {
                Logs.d("ex", "ex", ex);
            }
        }
    }
}
