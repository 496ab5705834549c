package support;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

import util.Constants;

/**
 * Another user's phone: registered on the backend as the app registers, logged in to Prosody with
 * Smack, keeping every message it receives. A test uses it as the other side of a chat.
 */
public class Peer {
    public final String number;
    public final XMPPConnection xmpp;
    public final List<Message> received = new CopyOnWriteArrayList<>();
    /** The alias id the backend gave this user ("<number>a<n>"). */
    public final String aliasId;

    public Peer(String number) throws Exception {
        this.number = number;
        JSONObject account = new JSONObject(post("register.json",
                new JSONObject().put("username", number).put("buddy_id", "peer" + number).put("country_code", "+91")));
        aliasId = account.optString("alias_id");
        xmpp = new XMPPConnection(new ConnectionConfiguration(Constants.XMPPServerDomain, 5222, "localhost"));
        xmpp.connect();
        xmpp.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                received.add((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
        xmpp.login(number, account.getString("password"), "peer");
    }

    /** Posts a JSON body to the backend and returns the decoded reply. */
    public static String post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + Constants.WebServerDomain + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
        }
        return new String(Base64.getDecoder().decode(reply.toString("UTF-8").trim()), StandardCharsets.UTF_8);
    }

    /** Sends a chat message with this body to a user of the app. */
    public void send(String to, JSONObject body) {
        Message m = new Message(to + "@localhost", Message.Type.chat);
        m.setBody(body.toString());
        xmpp.sendPacket(m);
    }

    /** Sends a message of this type (chat, headline, ...) with this body to a user of the app. */
    public void send(String to, JSONObject body, Message.Type type) {
        Message m = new Message(to + "@localhost", type);
        m.setBody(body.toString());
        xmpp.sendPacket(m);
    }

    /** Sends a body to a group's room, its packet id the body's msg_id as the app sends them. */
    public void sendToGroup(MultiUserChat muc, JSONObject body) throws Exception {
        Message m = muc.createMessage();
        m.setPacketID(body.getString("msg_id"));
        m.setBody(body.toString());
        muc.sendMessage(m);
    }

    /** The body of the newest received message whose body contains the text, or null. */
    public String bodyWith(String text) {
        for (int i = received.size() - 1; i >= 0; i--) {
            String body = received.get(i).getBody();
            if (body != null && body.contains(text)) return body;
        }
        return null;
    }

    /**
     * Sends a status receipt as the app does for a message it received or read: a plain message
     * with the body (msg_id, msg_status, ...) and the urn:xmpp:read element naming msg_id.
     */
    public void receipt(String to, JSONObject body) throws Exception {
        Message m = new Message(to + "@localhost");
        m.setBody(body.toString());
        m.addExtension(new util.ReadReceipt(body.getString("msg_id")));
        xmpp.sendPacket(m);
    }

    /** Joins a group's room as the app does, with the nickname number@localhost; a new room is made and kept. */
    public MultiUserChat join(String groupId) throws Exception {
        MultiUserChat room = new MultiUserChat(xmpp, groupId + "@conference.localhost");
        DiscussionHistory none = new DiscussionHistory();
        none.setMaxStanzas(0);
        room.join(number + "@localhost", null, none, 10000);
        try {
            // A room this join made stays, and opens to the others, once configured.
            Form form = room.getConfigurationForm().createAnswerForm();
            form.setAnswer("muc#roomconfig_persistentroom", true);
            room.sendConfigurationForm(form);
        } catch (XMPPException e) {
            // Not the room's owner: the room was there already.
        }
        return room;
    }

    /** Puts this user's alias on the backend with a position, as the app's alias profile does. */
    public JSONObject aliasAt(String name, int age, String sex, String hashtag, double latitude, double longitude) throws Exception {
        return new JSONObject(post("updatealias.json", new JSONObject().put("userid", aliasId)
                .put("username", name).put("age", age).put("sex", sex).put("hashtag", hashtag).put("status", "")
                .put("city", "cityTemp").put("profile_pic", "").put("latitude", latitude).put("longitude", longitude)));
    }

    public void close() {
        xmpp.disconnect();
    }
}
