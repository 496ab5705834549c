/*
 * Re-sends alias permission messages to contacts on a background thread. For each contact, it
 * builds a JSON body holding the user's alias ID, hash tag, name and profile picture from
 * UserInfoPreferences. The body also carries the tracking and push-to-talk permissions recorded
 * for that contact, and is sent as a chat message to the contact's username at "@localhost".
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import model.PermissionContacts;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.Logs;
import util.xmppservice;

public class AliasResendPermissionMessages extends AsyncTask<String, String, String> {
    Context c;
    ArrayList<PermissionContacts> unsent_messages;
    private Chat chat;

    public AliasResendPermissionMessages(Context context, ArrayList<PermissionContacts> unsent_messages) {
        this.c = context;
        this.unsent_messages = unsent_messages;
    }

    @Override
    protected String doInBackground(String... args) {
        ResendMessagesMethod(c);
        return null;
    }

    private void ResendMessagesMethod(Context context) {
        AliasDB aliasDB = AliasDB.getInstance(context);
        UserInfoPreferences userInfoPreferences = new UserInfoPreferences(context);
        Logs.e("permission", "" + unsent_messages.size(), true);
        // Each contact has its own try, so an XMPP or JSON failure skips only that contact. While
        // disconnected, the contact is skipped with nothing logged.
        for (PermissionContacts contacts : unsent_messages) {
            String Friend = contacts.getUsername();
            try {
                if (xmppservice.IsConnected()) {
                    chat = xmppservice.connection.getChatManager().createChat(Friend + "@localhost", null);
                    JSONObject object = new JSONObject();
                    Message msg = new Message();
                    object.put("module", "Alias");
                    object.put("aliasId", userInfoPreferences.GetAliasID());
                    object.put("hashTag", userInfoPreferences.GetAliasHashTag());
                    object.put("aliasName", userInfoPreferences.GetAliasUsername());
                    object.put("profile", userInfoPreferences.GetAliasProfilePic());
                    // Permission codes map as 2 to true and 3 to false. Any other value leaves the
                    // key out of the body.
                    if (contacts.getTrack_user() == 2) {
                        object.put("allow_tracking", true);
                    } else if (contacts.getTrack_user() == 3) {
                        object.put("allow_tracking", false);
                    }
                    if (contacts.getPtt_user() == 2) {
                        object.put("allow_ptt", true);
                    } else if (contacts.getPtt_user() == 3) {
                        object.put("allow_ptt", false);
                    }
                    msg.setBody(object.toString());
                    // These two checks send the body at most once per contact. This branch sends
                    // whenever allow_tracking is present, and the next fires only for allow_ptt
                    // without allow_tracking. Example: track 1 and ptt 2 send once through the
                    // second branch; track 1 and ptt 1 send nothing.
                    if (object.has("allow_tracking")) {
                        if (chat == null)
                            chat = xmppservice.connection.getChatManager().createChat(contacts.getUsername() + "@localhost", null);
                        chat.sendMessage(msg);
                        Logs.e("msg", "sent");
                    }
                    if (object.has("allow_ptt") && !object.has("allow_tracking")) {
                        if (chat == null)
                            chat = xmppservice.connection.getChatManager().createChat(contacts.getUsername() + "@localhost", null);
                        chat.sendMessage(msg);
                        Logs.e("msg", "sent");
                    }
                }
            } catch (XMPPException e) {
                Logs.e("exception", "e", e);
            } catch (JSONException e) {
                Logs.e("exception", "e", e);
            }
        }
    }
}
