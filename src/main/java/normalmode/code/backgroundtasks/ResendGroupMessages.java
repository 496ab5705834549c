/*
 * Retries group-chat messages still pending in the regular database and then in the alias
 * database, sending each through the already joined multi-user chat room for its group. Both
 * passes read shared xmppservice state: the connection check, the groups name list and the multi
 * room array, whose entries line up by index. A message whose group has no joined room is left as
 * is, so it stays pending for a later run. After a send, the row is marked with status 1, a
 * follow-up offline task is started, and an intent tells listeners which message id changed.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import model.Chats;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

import sql.AliasDB;
import sql.DB;

import util.Constants;
import util.Logs;
import util.xmppservice;

public class ResendGroupMessages extends AsyncTask<String, String, String> {
    Context c;

    public ResendGroupMessages(Context c) {
        this.c = c;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Regular group messages are resent before alias ones; the two passes differ only in the
        // store, the follow-up task class and the intent action.
        ResendGroupMessagesMethod(c);
        ResendAliasGroupMessageMethod(c);
        return null;
    }

    //Resend alias Group messages
    private void ResendAliasGroupMessageMethod(Context c) {
        final AliasDB db = AliasDB.getInstance(c);

        ArrayList<Chats> unsent_messages = db.getGroupUnreadMessages();
        Logs.e("unsent", unsent_messages.size() + "", true);
        for (int i = 0; i < unsent_messages.size(); i++) {
            String groupName = unsent_messages.get(i).getUsername();
            try {
                // The connection is checked per message, so if it drops midway the remaining rows
                // are skipped and stay pending.
                if (xmppservice.IsConnected()) {
                    Message message = new Message(groupName + "@conference.localhost", Message.Type.groupchat);
                    message.setPacketID(unsent_messages.get(i).getMessageid());
                    message.setBody(unsent_messages.get(i).getMessage());

                    int location = xmppservice.groups.indexOf(groupName);
                    // groups and multi are parallel, so a name at index 3 in groups has its room
                    // at multi[3]; indexOf gives -1 for a group not joined, which maps to null
                    // instead of an invalid index.
                    MultiUserChat multi = location >= 0 ? xmppservice.multi[location] : null;

                    if (multi != null) {
                        multi.sendMessage(message);
                        new AliasOfflineGroupMessages(c, multi, groupName, unsent_messages.get(i).getMessage()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // The status is only updated after sendMessage returns; an XMPPException
                        // skips the update and the intent for that row.
                        db.UpdateStatusDelivery(Constants.GROUPCHATS, "1", unsent_messages.get(i).getMessageid(), "", groupName);
                        // The xmppAlias action targets alias-mode listeners; the extras carry the
                        // message id, the new status 1 and the type group.
                        Intent in1 = new Intent("xmppAlias");
                        Bundle b = new Bundle();
                        b.putString("msg_id", unsent_messages.get(i).getMessageid());
                        b.putString("msg_status", "1");
                        b.putString("type", "group");
                        in1.putExtras(b);

                        c.sendBroadcast(in1);
                    }
                    Logs.e("msg", "sent");


                }
            } catch (XMPPException e) {
                Logs.e("exception", "e", e);
            }
        }
    }

    //Resend Group messages
    private void ResendGroupMessagesMethod(final Context c) {
        final DB db = DB.getInstance(c);

        // Same flow as the alias pass, but against the regular database and broadcast under the
        // xmpp action.
        ArrayList<Chats> unsent_messages = db.getGroupUnreadMessages();
        Logs.e("unsent", unsent_messages.size() + "", true);
        for (int i = 0; i < unsent_messages.size(); i++) {
            String groupName = unsent_messages.get(i).getUsername();
            try {
                if (xmppservice.IsConnected()) {
                    Message message = new Message(groupName + "@conference.localhost", Message.Type.groupchat);
                    message.setPacketID(unsent_messages.get(i).getMessageid());
                    message.setBody(unsent_messages.get(i).getMessage());

                    int location = xmppservice.groups.indexOf(groupName);

                    MultiUserChat multi = location >= 0 ? xmppservice.multi[location] : null;

                    if (multi != null) {

                        multi.sendMessage(message);

                        new OfflineGroupMessages(c, multi, groupName, unsent_messages.get(i).getMessage()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        db.UpdateStatusDelivery(Constants.GROUPCHATS, "1", unsent_messages.get(i).getMessageid(), "", groupName);
                        Intent in1 = new Intent("xmpp");
                        Bundle b = new Bundle();
                        b.putString("msg_id", unsent_messages.get(i).getMessageid());
                        b.putString("msg_status", "1");
                        b.putString("type", "group");
                        in1.putExtras(b);

                        c.sendBroadcast(in1);

                        Logs.e("msg", "sent");
                    }


                }
            } catch (XMPPException e) {
                // A send failure is logged and the loop moves on to the next row.
                Logs.e("exception", "e", e);
            }
        }
    }

}
