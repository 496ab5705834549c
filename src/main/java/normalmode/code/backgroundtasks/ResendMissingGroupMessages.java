/*
 * Resends a caller-supplied list of group messages that some members have not yet seen or
 * received. Each message body is JSON whose MESSAGEINFO array records per-member seen and delivery
 * times, and members other than the current user with neither time set are collected. If any are
 * found, the message goes straight to them as a chat message through MultipleRecipientManager. If
 * none are, it is resent to the whole group room found through the shared xmppservice groups and
 * multi lists. In both cases, the row's attempt count is raised by one and its mode is recorded as
 * online or offline.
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

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.Logs;
import util.xmppservice;

public class ResendMissingGroupMessages extends AsyncTask<String, String, String> {

    Context c;
    ArrayList<Chats> unsent_messages;


    public ResendMissingGroupMessages(Context c,
                                      ArrayList<Chats> unsent_messages) {
        this.c = c;
        // The list is kept as given and read later on the background thread.
        this.unsent_messages = unsent_messages;

    }

    @Override
    protected String doInBackground(String... strings) {
        ResendGroupMessagesMethod(c);
        return null;
    }


    //Resend missing group messages
    private void ResendGroupMessagesMethod(final Context c) {
        final DB db = DB.getInstance(c);

        UserInfoPreferences userInfoPreferences = new UserInfoPreferences(c);

        Logs.e("GroupMissing", unsent_messages.size() + "", true);
        // Each message is handled on its own; a JSON or other error for one message is logged and
        // the loop goes on with the next.
        for (Chats groupmessages : unsent_messages) {

            try {

                if (xmppservice.IsConnected()) {
                    ArrayList<String> members = new ArrayList<>();
                    // The body must be a JSON object; text that is not one throws JSONException
                    // and skips the message.
                    JSONObject thread = new JSONObject(groupmessages.getMessage());
                    Message msg = new Message();
                    msg.setType(Message.Type.chat);
                    msg.setPacketID(groupmessages.getMessageid());
                    msg.setBody(groupmessages.getMessage());
                    if (thread.has(Constants.MESSAGEINFO)) {
                        // Each element of MESSAGEINFO maps a member name to that member's status
                        // object, e.g. [{"bob":{...}},{"carol":{...}}].
                        JSONArray parArray = new JSONArray(thread.getString(Constants.MESSAGEINFO));
                        if (parArray.length() > 0) {
                            for (int j = 0; j < parArray.length(); j++) {
                                JSONObject jobdata = parArray.getJSONObject(j);
                                // Only the first key of each element is read, so each element is
                                // taken to describe one member.
                                String key = String.valueOf(jobdata.keys().next());
                                // The sender's own entry is skipped by a case-insensitive match
                                // against the stored username.
                                if (!key.equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                                    if(jobdata.has(key)) {
                                        JSONObject jsonObject = jobdata.getJSONObject(key);
                                        // members that have neither seen nor received the message
                                        if ((!jsonObject.has(Constants.SEENDATETIME) || CommonMethods.ConvertParsLong(jsonObject, Constants.SEENDATETIME) <= 0)
                                                && (!jsonObject.has(Constants.DELIVERYDATETIME) || CommonMethods.ConvertParsLong(jsonObject, Constants.DELIVERYDATETIME) <= 0))
                                            members.add(key + "@localhost");
                                    }

                                }

                            }
                        }

                    }
                    Logs.e("totalmembers", members.size() + ":M:" + groupmessages.getMessage());
                    if (members.size() > 0) {

                        // The attempt count is stored before the send, so it is raised even if the
                        // send then throws.
                        db.UpdateGroupMessage(msg.getPacketID(), Constants.CHAT_ONLINE, groupmessages.getAttempt() + 1);
                        // Only the pending members receive it, as name@localhost with the chat
                        // type set earlier; e.g. if bob and carol lack both times, only those two
                        // get it.
                        MultipleRecipientManager.send(xmppservice.connection, msg, members, null, null);
                        new FailStatusMessages(c, msg.getPacketID(), "groupchats").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        // Reached when every other member already has a seen or delivery time, or
                        // when MESSAGEINFO is absent or empty.
                        int location = xmppservice.groups.indexOf(groupmessages.getUsername());
                        MultiUserChat multi = xmppservice.multi[location];
                        if (multi != null) {

                            // The message is readdressed to the room and switched to groupchat
                            // type before sending.
                            msg.setTo(multi.getRoom());
                            msg.setType(Message.Type.groupchat);
                            multi.sendMessage(msg);
                            // Recorded as CHAT_OFFLINE with the raised attempt count, after which
                            // OfflineGroupMessages gets the room, the group name and the body.
                            db.UpdateGroupMessage(msg.getPacketID(), Constants.CHAT_OFFLINE, groupmessages.getAttempt() + 1);
                            new OfflineGroupMessages(c, multi,
                                    groupmessages.getUsername(), groupmessages.getMessage()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
