/*
 * Retries one-to-one chat messages still pending in the regular database and then in the alias
 * database. Each row is sent through a chat created on the shared xmppservice connection for
 * username@localhost, keeping the stored message id and body. After a send, the row's delivery
 * status is set to 1, and if the recipient is shown as available a FailStatusMessages task is
 * started for that id. An intent with the message id and status 1 is then broadcast, under xmpp
 * for the regular store and xmppAlias for the alias store.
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

import sql.AliasDB;
import sql.DB;

import util.Constants;
import util.Logs;
import util.xmppservice;

public class ResendMessages extends AsyncTask<String, String, String> {

    Context c;

    private Chat chat;

    public ResendMessages(Context c) {
        this.c = c;

    }

    @Override
    protected String doInBackground(String... strings) {
        // Both passes run one after the other on this background thread, regular first.
        ResendMessagesMethod(c);
        ResendAliasMessagesMethod(c);
        return null;
    }

    private void ResendMessagesMethod(Context c) {
        DB db = DB.getInstance(c);

        ArrayList<Chats> unsent_messages = db.getUserUnsentMessages();
        Logs.e("unsent", unsent_messages.size() + "", true);
        for (int i = 0; i < unsent_messages.size(); i++) {
            String username = unsent_messages.get(i).getUsername();
            try {
                // Checked per row; while disconnected, each row is skipped and left pending.
                if (xmppservice.IsConnected()) {

                    // A new chat is created for every row and stored in the field, so the field
                    // holds only the chat of the last row sent.
                    chat = xmppservice.connection.getChatManager().createChat(username +
                            "@localhost", null);
                    Message msg = new Message();
                    msg.setPacketID(unsent_messages.get(i).getMessageid());
                    msg.setBody(unsent_messages.get(i).getMessage());
                    chat.sendMessage(msg);
                    // Status 1 is written right after sendMessage returns; if sending throws
                    // XMPPException, the row keeps its old status.
                    db.UpdateStatusDelivery(Constants.CHATS,
                            "1", unsent_messages.get(i).getMessageid(), "", username);
                    Presence presence = xmppservice.connection.getRoster().getPresence(username +
                            "@localhost");
                    Logs.d("availability", "::" + presence.isAvailable());
                    // The follow-up task runs only for contacts whose roster presence is available
                    // now; offline contacts get no task here.
                    if (presence.isAvailable()) {
                        new FailStatusMessages(c, msg.getPacketID(), "chats").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }


                    // Listeners of the xmpp action receive msg_id, msg_status 1 and an empty
                    // action.
                    Intent i1 = new Intent("xmpp");
                    Bundle b = new Bundle();
                    b.putString("msg_id", unsent_messages.get(i).getMessageid());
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


    private void ResendAliasMessagesMethod(Context c) {
        AliasDB db = AliasDB.getInstance(c);

        // Unlike the regular pass, this one logs no count; the remaining steps are the same
        // against the alias store.
        ArrayList<Chats> unsent_messages = db.getUserUnsentMessages();

        for (int i = 0; i < unsent_messages.size(); i++) {
            String username = unsent_messages.get(i).getUsername();
            try {
                if (xmppservice.IsConnected()) {

                    chat = xmppservice.connection.getChatManager().createChat(username +
                            "@localhost", null);
                    Message msg = new Message();
                    msg.setPacketID(unsent_messages.get(i).getMessageid());
                    msg.setBody(unsent_messages.get(i).getMessage());
                    chat.sendMessage(msg);
                    db.UpdateStatusDelivery(Constants.CHATS,
                            "1", unsent_messages.get(i).getMessageid(), "", username);
                    Presence presence = xmppservice.connection.getRoster().getPresence(username +
                            "@localhost");
                    Logs.d("availability", "::" + presence.isAvailable());
                    if (presence.isAvailable()) {
                        new FailStatusMessages(c, msg.getPacketID(), "chats").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }


                    // The xmppAlias action keeps alias-mode listeners apart from those of the
                    // regular store.
                    Intent i1 = new Intent("xmppAlias");
                    Bundle b = new Bundle();
                    b.putString("msg_id", unsent_messages.get(i).getMessageid());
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
