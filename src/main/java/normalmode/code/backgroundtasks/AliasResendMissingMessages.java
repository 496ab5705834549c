/*
 * Resends stored one-to-one messages through xmppservice, each to its username with "@localhost"
 * appended and with its original packet ID. After each send, the attempt count and an online or
 * offline status are written to AliasDB, chosen by the recipient's roster presence. The message is
 * then marked delivered, and an "Aliasxmpp" intent carrying its ID and status "1" is broadcast.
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

import util.Constants;
import util.Logs;
import util.xmppservice;

public class AliasResendMissingMessages extends AsyncTask<String, String, String> {
    Context c;
    ArrayList<Chats> unsent_messages;
    private Chat chat;

    public AliasResendMissingMessages(Context context, ArrayList<Chats> unsent_messages) {
        this.c = context;
        this.unsent_messages = unsent_messages;
    }

    @Override
    protected String doInBackground(String... args) {
        AliasResendMessagesMethod(c);
        return null;
    }

    private void AliasResendMessagesMethod(Context context) {
        AliasDB aliasDB = AliasDB.getInstance(context);
        Logs.e("Aliasmissing", "" + unsent_messages.size(), true);
        // Only XMPPException is caught per message, so a failed send skips just that message's
        // status updates. Any other exception leaves the loop, and the remaining messages are not
        // sent.
        for (Chats chats : unsent_messages) {
            String Friend = chats.getUsername();

            try {
                if (xmppservice.IsConnected()) {
                    chat = xmppservice.connection.getChatManager().createChat(Friend + "@localhost", null);
                    Message msg = new Message();
                    msg.setPacketID(chats.getMessageid());
                    String val = chats.getMessage();
                    msg.setBody(val);
                    chat.sendMessage(msg);

                    // A null presence and an unavailable one both count as offline. The attempt is
                    // stored as the old count plus one, so 2 becomes 3. Only an online recipient
                    // also gets an AliasFailStatusMessages task for the "chats" table.
                    Presence presence = xmppservice.connection.getRoster().getPresence(Friend + "@localhost");
                    if (presence != null && presence.isAvailable())
                        aliasDB.UpdateMessage(msg.getPacketID(), Constants.CHAT_ONLINE, chats.getAttempt() + 1);
                    else
                        aliasDB.UpdateMessage(msg.getPacketID(), Constants.CHAT_OFFLINE, chats.getAttempt() + 1);
                    if (presence != null && presence.isAvailable()) {
                        AliasFailStatusMessages failStatusMessages = new AliasFailStatusMessages(context, msg.getPacketID(), "chats");
                        failStatusMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    // This runs for online and offline recipients alike, once the send has
                    // returned without an exception.
                    aliasDB.UpdateStatusDelivery(Constants.CHATS, "1", chats.getMessageid(), "", Friend);
                    Intent intent = new Intent("Aliasxmpp");
                    Bundle b = new Bundle();
                    b.putString("msg_id", chats.getMessageid());
                    b.putString("msg_status", "1");
                    b.putString("action", "");
                    intent.putExtras(b);
                    context.sendBroadcast(intent);
                    Logs.e("msg", "sent");
                }
            } catch (XMPPException e) {
                Logs.e("exception", "e", e);
            }
        }
    }
}
