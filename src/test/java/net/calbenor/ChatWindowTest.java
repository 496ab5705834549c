package net.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.MessageEventManager;
import org.json.JSONObject;
import org.junit.Test;

import sql.DB;
import support.Peer;
import util.Webservices;

/** A one-to-one chat between the app's user and a peer, its ticks, last seen, and its pictures. */
public class ChatWindowTest extends ChatHost {

    @Test
    public void aTextReachesThePeerAndShowsDeliveredThenRead() throws Exception {
        Peer peer = contact("Ann");
        atHome();
        ChatWindow chat = openChat(peer.number);
        assertEquals("Ann", ((TextView) chat.findViewById(R.id.name)).getText().toString());

        type(chat, "Hello there");
        assertTrue(waitFor(() -> peer.bodyWith("Hello there") != null, 10000));
        JSONObject sent = new JSONObject(peer.bodyWith("Hello there"));
        assertEquals(me, sent.getString("from"));
        assertEquals("TEXT", sent.getString("type"));
        String id = sent.getString("msg_id");
        assertTrue(waitFor(() -> tick(row(chat, 0)) == R.drawable.checkmark, 5000));

        // The peer's app answers with the receipts its receiving side sends: delivered, then read.
        peer.receipt(me, new JSONObject().put("msg_id", id).put("msg_status", "3"));
        assertTrue(waitFor(() -> tick(row(chat, 0)) == R.drawable.sent, 10000));
        peer.receipt(me, new JSONObject().put("msg_id", id).put("msg_status", "4"));
        assertTrue(waitFor(() -> tick(row(chat, 0)) == R.drawable.seen, 10000));
        assertEquals("4", DB.getInstance(app).getSingleMessages(id).getMsg_status());

        // The peer's app is open and says so; it tells when its user types, and the header shows
        // it under the name, then online again once the typing stops.
        TextView under = chat.findViewById(R.id.lastseen);
        peer.receipt(me, new JSONObject().put("realtimelastseen", true).put("username", peer.number).put("msg_id", "lastseen"));
        assertTrue(waitFor(() -> under.getText().toString().equals(app.getString(R.string.chat_online)), 10000));
        MessageEventManager events = new MessageEventManager(peer.xmpp);
        events.sendComposingNotification(me + "@localhost", peer.number + "@localhost");
        assertTrue(waitFor(() -> under.getText().toString().equals(app.getString(R.string.chat_typing)), 10000));
        events.sendCancelledNotification(me + "@localhost", peer.number + "@localhost");
        assertTrue(waitFor(() -> !under.getText().toString().equals(app.getString(R.string.chat_typing)), 10000));
        assertEquals(app.getString(R.string.chat_online), under.getText().toString());

        // The peer's answer shows in the open window, and the peer is told it was read.
        peer.send(me, new JSONObject().put("message", "Hi back").put("type", "TEXT").put("from", peer.number)
                .put("to", me).put("date", System.currentTimeMillis()).put("msg_id", "answer1"));
        assertTrue(waitFor(() -> list(chat).getAdapter().getCount() == 2, 10000));
        assertEquals("Hi back", ((TextView) row(chat, 1).findViewById(R.id.message)).getText().toString());
        assertTrue(waitFor(() -> peer.bodyWith("\"msg_status\":\"4\"") != null, 10000));
        assertEquals("answer1", new JSONObject(peer.bodyWith("\"msg_status\":\"4\"")).getString("msg_id"));

        // The peer's app goes to the background and answers so; the header tells when the peer was last seen.
        peer.receipt(me, new JSONObject().put("realtimelastseen", false).put("username", peer.number).put("msg_id", "lastseen"));
        assertTrue(waitFor(() -> under.getText().toString().startsWith("Last seen"), 10000));

        // The peer chooses Nobody for its last seen (case 10) and leaves: back in the chat, the header shows no time.
        peer.send(me, new JSONObject().put("case", 10).put("userName", peer.number).put("privacyType", 0).put("position", 2),
                Message.Type.headline);
        assertTrue(waitFor(() -> DB.getInstance(app).getSingleData(peer.number).getLastSeenValue() == 2, 10000));
        peer.close();
        returnTo(chat);
        assertEquals("", under.getText().toString());
    }

    @Test
    public void aBlankTextIsNotSent() throws Exception {
        Peer peer = contact("Ann");
        atHome();
        ChatWindow chat = openChat(peer.number);
        type(chat, "   ");
        type(chat, "ok");
        assertTrue(waitFor(() -> peer.bodyWith("\"ok\"") != null, 10000));
        assertEquals(1, DB.getInstance(app).getAllMessages(peer.number).size());
        assertEquals(1, list(chat).getAdapter().getCount());
        assertNull(peer.bodyWith("\"   \""));
        peer.close();
    }

    /** A picture in the chat: uploaded to the backend, sent with its server path, and a received one downloaded. */
    @Test
    public void anImageIsUploadedAndSentAndAReceivedOneIsDownloaded() throws Exception {
        Peer peer = contact("Ann");
        atHome();
        ChatWindow chat = openChat(peer.number);
        byte[] bytes = "a picture's bytes".getBytes("UTF-8");
        pictureOnPhone("beach.jpg", bytes);

        // The app's gallery lists the phone's pictures: the user taps the picture, then send.
        chat.findViewById(R.id.gallery_img_btn).performClick();
        pickInGallery(chat);
        assertTrue(waitFor(() -> peer.bodyWith("\"IMAGE\"") != null, 15000));
        String url = new JSONObject(peer.bodyWith("\"IMAGE\"")).getString("img_url");
        assertTrue(Arrays.equals(bytes, fetch(Webservices.file_url + url)));

        // The peer sends the picture back: it is downloaded on its own (the default for images) and its row shows it.
        JSONObject image = new JSONObject().put("FileName", "back.jpg").put("LocalPath", "");
        peer.send(me, new JSONObject().put("message", image).put("type", "IMAGE").put("img_url", url).put("from", peer.number)
                .put("to", me).put("date", System.currentTimeMillis()).put("msg_id", "image1"));
        assertTrue(waitFor(() -> list(chat).getAdapter().getCount() == 2, 10000));
        assertTrue(waitFor(() -> !localPath("image1").isEmpty(), 40000)); // the service looks for downloads every 5 s
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(new File(localPath("image1")).toPath())));
        assertEquals(View.GONE, row(chat, 1).findViewById(R.id.retrylayout).getVisibility());
        peer.close();
    }

    String localPath(String id) throws Exception {
        return new JSONObject(DB.getInstance(app).getSingleMessages(id).getMessage()).getJSONObject("message").optString("LocalPath");
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
