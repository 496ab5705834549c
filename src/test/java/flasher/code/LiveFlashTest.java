package flasher.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;

import net.calbenor.R;

import support.Peer;
import util.ReadReceipt;

/** A moving (type 2) flash re-posted where its owner is, and followed on the others' maps. */
public class LiveFlashTest extends FlasherHost {

    /** How many position questions ({"case":7} headlines) the peer was asked. */
    static int asked(Peer peer) {
        int n = 0;
        for (Message m : peer.received) if (m.getType() == Message.Type.headline && m.getBody().contains("\"case\":7")) n++;
        return n;
    }

    @Test
    public void theMapFollowsAMovingFlashWhereItsOwnerSaysItIs() throws Exception {
        Peer owner = new Peer(number());
        String id = owner.number + "f";
        postFlash(owner, "Bike", "Bike taxi", LAT + 0.003, LNG, "2");
        Flasher flasher = openFlasher();

        assertTrue(waitFor(() -> marker(flasher.map, id) != null, 10000));
        for (double lat : new double[]{LAT + 0.006, LAT + 0.009}) {
            int before = asked(owner);
            assertTrue(waitFor(() -> asked(owner) > before, 60000));
            // The owner's phone answers as the app does.
            Message answer = new Message(me + "@localhost");
            answer.addExtension(new ReadReceipt("x"));
            answer.setBody(new JSONObject().put("location", "flasher").put("latitude", "" + lat).put("longitude", "" + LNG)
                    .put("username", owner.number).toString());
            owner.xmpp.sendPacket(answer);
            assertTrue(waitFor(() -> marker(flasher.map, id) != null && marker(flasher.map, id).getPosition().latitude == lat, 10000));
        }
        owner.close();
    }

    @Test
    public void aMovingFlashIsRepostedWhereItsOwnerGoesAndToldToWhoAsks() throws Exception {
        Peer viewer = new Peer(number());
        Flasher flasher = openFlasher();
        nav(flasher, R.id.flash);
        assertTrue(waitFor(() -> top() instanceof Flash_Me, 5000));
        Flash_Me form = (Flash_Me) top();
        select((Spinner) form.findViewById(R.id.category), "Bike");
        ((EditText) form.findViewById(R.id.title)).setText("Courier on the way");
        RadioGroup type = form.findViewById(R.id.rg);
        type.getChildAt(2).performClick();
        form.findViewById(R.id.post).performClick();
        String id = me + "f";
        assertTrue(waitFor(() -> nearby(id, LAT, LNG) != null, 10000));
        assertEquals("2", nearby(id, LAT, LNG).getString("type"));

        fix(LAT + 0.01, LNG);
        assertTrue(waitFor(() -> nearby(id, LAT, LNG) != null && nearby(id, LAT, LNG).getDouble("lat") == LAT + 0.01, 120000));

        Message ask = new Message(me + "@localhost", Message.Type.headline);
        ask.setBody("{\"case\":7}");
        viewer.xmpp.sendPacket(ask);
        assertTrue(waitFor(() -> viewer.bodyWith("\"location\":\"flasher\"") != null, 10000));
        assertEquals("" + (LAT + 0.01), new JSONObject(viewer.bodyWith("\"location\":\"flasher\"")).getString("latitude"));
        viewer.close();
    }
}
