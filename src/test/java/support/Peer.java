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

    public Peer(String number) throws Exception {
        this.number = number;
        JSONObject account = new JSONObject(post("register.json",
                new JSONObject().put("username", number).put("buddy_id", "peer" + number).put("country_code", "+91")));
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

    /** Enters a group's room under the nickname the app uses; a room this makes is configured to stay. */
    public MultiUserChat join(String groupId) throws XMPPException {
        MultiUserChat muc = new MultiUserChat(xmpp, groupId + "@conference.localhost");
        muc.join(number + "@localhost");
        try {
            Form form = muc.getConfigurationForm().createAnswerForm();
            form.setAnswer("muc#roomconfig_persistentroom", true);
            muc.sendConfigurationForm(form);
        } catch (XMPPException e) {
            // Not the room's owner: the room was there already.
        }
        return muc;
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

    public void close() {
        xmpp.disconnect();
    }
}
