/*
 * Sends pending permission changes to contacts as chat messages whose body is a small JSON object.
 * For each contact, a tracking value of 2 or 3 becomes allow_tracking true or false, and a
 * push-to-talk value of 2 or 3 becomes allow_ptt true or false; other values add no key. At most
 * one message per contact is sent, carrying whichever keys were set, and a contact with neither
 * key gets nothing.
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

import sql.DB;

import util.Logs;
import util.xmppservice;

public class ResendPermissionMessages extends AsyncTask<String, String, String> {

    Context c;
    ArrayList<PermissionContacts> unsent_messages;
    private Chat chat;


    public ResendPermissionMessages(Context c,
                                    ArrayList<PermissionContacts> unsent_messages) {
        this.c = c;
        // The list is kept as given and read later on the background thread.
        this.unsent_messages = unsent_messages;

    }

    @Override
    protected String doInBackground(String... strings) {
        ResendMessagesMethod(c);
        return null;
    }

    private void ResendMessagesMethod(Context c) {
        DB.getInstance(c);


        Logs.e("permission", unsent_messages.size() + "", true);
        for (PermissionContacts permissionContacts : unsent_messages) {

            String username = permissionContacts.getUsername();
            try {
                // Skipped while disconnected, which leaves the contact's change unsent in this
                // run.
                if (xmppservice.IsConnected()) {
                    chat = xmppservice.connection.getChatManager().createChat(username +
                            "@localhost", null);
                    JSONObject jobt = new JSONObject();
                    Message msg = new Message();
                    // Example: tracking 2 and ptt 3 give
                    // {"allow_tracking":true,"allow_ptt":false}, while tracking 1 and ptt 2 give
                    // {"allow_ptt":true}.
                    if (permissionContacts.getTrack_user() == 2) {
                        jobt.put("allow_tracking", true);
                    } else if (permissionContacts.getTrack_user() == 3) {
                        jobt.put("allow_tracking", false);
                    }

                    if (permissionContacts.getPtt_user() == 2) {
                        jobt.put("allow_ptt", true);
                    } else if (permissionContacts.getPtt_user() == 3) {
                        jobt.put("allow_ptt", false);
                    }

                    msg.setBody(jobt.toString());
                    // Any body containing allow_tracking is sent here, including one that also has
                    // allow_ptt.
                    if (jobt.has("allow_tracking")) {
                        if (chat == null)
                            chat = xmppservice.connection.getChatManager().createChat(permissionContacts.getUsername() +
                                    "@localhost", null);

                        chat.sendMessage(msg);
                        Logs.e("msg", "sent");


                    }
                    // When both keys are present, the body has already been sent above.
                    if (jobt.has("allow_ptt") && !jobt.has("allow_tracking")) {

                        if (chat == null)
                            chat = xmppservice.connection.getChatManager().createChat(permissionContacts.getUsername() +
                                    "@localhost", null);

                        chat.sendMessage(msg);
                        Logs.e("msg", "sent");
                    }


                }
            } catch (XMPPException e) {
                // Failures are logged per contact and the loop continues with the next one.
                Logs.e("exception", "e", e);
            } catch (JSONException e) {
                Logs.e("exception", "e", e);
            }
        }


    }

}
