/*
 * Resends a caller-supplied list of one-to-one messages, each to username@localhost over the
 * shared xmppservice connection with its stored id and body. After sending, the row's mode is
 * recorded as online or offline from the contact's roster presence and its attempt count is raised
 * by one. Its delivery status is then set to 1, and an xmpp intent reports the change.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import model.Chats;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

import sql.DB;

import util.Constants;
import util.Logs;
import util.xmppservice;

public class ResendMissingMessages extends AsyncTask<String, String, String> {

    Context c;
    ArrayList<Chats> unsent_messages;
    private Chat chat;


    public ResendMissingMessages(Context c,
                                 ArrayList<Chats> unsent_messages) {
        this.c = c;
        this.unsent_messages = unsent_messages;

    }

    @Override
    protected String doInBackground(String... strings) {
        ResendMessagesMethod(c);
        return null;
    }

    private void ResendMessagesMethod(Context c) {
        DB db = DB.getInstance(c);


        Logs.e("missing", unsent_messages.size() + "", true);
        // Rows are handled one by one; while disconnected a row is skipped, and an XMPPException
        // for one row is logged without stopping the loop.
        for (Chats chats : unsent_messages) {

            String username = chats.getUsername();
            try {
                if (xmppservice.IsConnected()) {

                    chat = xmppservice.connection.getChatManager().createChat(username +
                            "@localhost", null);
                    Message msg = new Message();
                    msg.setPacketID(chats.getMessageid());
                    msg.setBody(chats.getMessage());
                    chat.sendMessage(msg);

                    Presence presence = xmppservice.connection.getRoster().getPresence(username +
                            "@localhost");
                    // Presence is guarded against null; a null or unavailable presence counts as
                    // offline, e.g. attempt 2 becomes 3 with CHAT_OFFLINE.
                    if (presence != null && (presence.isAvailable())) {
                        db.UpdateMessage(msg.getPacketID(), Constants.CHAT_ONLINE, chats.getAttempt() + 1);
                    } else {
                        db.UpdateMessage(msg.getPacketID(), Constants.CHAT_OFFLINE, chats.getAttempt() + 1);
                    }
                    // FailStatusMessages is started only for contacts that are available now.
                    if (presence != null && (presence.isAvailable())) {
                        new FailStatusMessages(c, msg.getPacketID(), "chats").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    // Status 1 is written whatever the presence, once the send has returned.
                    db.UpdateStatusDelivery(Constants.CHATS,
                            "1", chats.getMessageid(), "", username);


                    Intent i1 = new Intent("xmpp");
                    Bundle b = new Bundle();
                    b.putString("msg_id", chats.getMessageid());
                    b.putString("msg_status", "1");
                    b.putString("action", "");

                    i1.putExtras(b);
                    c.sendBroadcast(i1);

                    Logs.e("msg", "sent");


                }
            } catch (XMPPException e) {
                Logs.e("exception", "e", e);
            }
        }


    }

}
