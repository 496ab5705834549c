package net.calbenor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.BaseAdapter;

import adapter.ChatWindowAdapter;

import java.util.ArrayList;
import java.util.List;

import normalmode.code.backgroundtasks.RealTimeLastSeen;
import normalmode.code.backgroundtasks.ResendMessages;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;
import util.ReadReceipt;
import util.Webservices;
import util.xmppservice;

/**
 * One-to-one chat with the contact in the extra "username": text and media over the XMPP chat,
 * delivery and read ticks, typing and last seen.
 */
public class ChatWindow extends BaseChatWindow {
    /**
     * The contact whose chat is on screen, "" when none; xmppservice answers this contact's
     * last-seen requests through the window.
     */
    public static String username;

    @Override
    protected int Kind() {
        return 0;
    }

    @Override
    protected BaseAdapter CreateAdapter() {
        return new ChatWindowAdapter(this, chats);
    }

    @Override
    protected void PutAddress(JSONObject body) throws JSONException {
        body.put("from", me);
        body.put("to", chatId);
    }

    @Override
    protected void SendPending() {
        new ResendMessages(getApplicationContext()).execute();
    }

    @Override
    protected List<String> TypingTargets() {
        List<String> targets = new ArrayList<>();
        targets.add(chatId + "@localhost");
        return targets;
    }

    @Override
    protected void onResume() {
        super.onResume();
        username = chatId;
        // The contact answers with realtimelastseen when its app is open.
        new RealTimeLastSeen(getApplicationContext(), "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chatId);
    }

    @Override
    protected void onPause() {
        username = "";
        super.onPause();
    }

    @Override
    protected void ShowHeader() {
        name.setText(CommonMethods.contactExists(chatId, this));
        CommonMethods.SetProfileImage(Webservices.pic_url + chatId + ".jpg", this, profile_image);
        lastseen.setText(db.getLastSeenValue(chatId));
    }

    @Override
    protected void OnXmpp(Bundle b) throws JSONException {
        String user = Bare(b.getString("user"));
        if (b.containsKey("typing")) {
            if (chatId.equals(user)) {
                lastseen.setText(b.getBoolean("typing") ? getString(R.string.chat_typing) : db.getLastSeenValue(chatId));
            }
        } else if (b.containsKey("realtimelastseen")) {
            if (chatId.equals(user)) {
                lastseen.setText(b.getBoolean("realtimelastseen") ? getString(R.string.chat_online) : db.getLastSeenValue(chatId));
            }
        } else if (b.containsKey("lastseenRequest")) {
            if (chatId.equals(b.getString("lastseenRequest"))) {
                ReplyOnline(b.getString("user"), b.getString("id"));
            }
        } else if (b.containsKey("msg_id")) {
            UpdateRow(b.getString("msg_id"), b.getString("msg_status"), null, null, null);
        } else if (b.containsKey("id") && !b.containsKey("from") && chatId.equals(user)) {
            // The row is stored under the body's msg_id; "id" is the packet's own id.
            AddIncoming(new JSONObject(b.getString("message")).optString("msg_id", b.getString("id")));
        }
    }

    /**
     * The contact asked whether this user is online while its chat is open here: yes.
     */
    private void ReplyOnline(String to, String packetId) {
        if (!xmppservice.IsConnected()) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("realtimelastseen", true);
            body.put("username", me);
            Message message = new Message(to);
            message.setBody(body.toString());
            message.addExtension(new ReadReceipt(packetId));
            xmppservice.connection.sendPacket(message);
        } catch (JSONException e) {
            Logs.e("lastseen", "e", e);
        }
    }

    /**
     * Blocks the contact as the contacts list does: stored, then told to the contact.
     */
    @Override
    protected void ReportSpam() {
        if (!xmppservice.IsConnected()) {
            return;
        }
        try {
            db.BlockContact(chatId);
            JSONObject body = new JSONObject();
            body.put("username", chatId);
            body.put("blocked", "true");
            xmppservice.connection.getChatManager().createChat(chatId + "@localhost", null).sendMessage(body.toString());
            finish();
        } catch (Exception e) {
            Logs.e("block", "e", e);
        }
    }
}
