package flasher.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import net.calbenor.R;

import support.Peer;

/** The map of nearby flashes, its ad banner and category filter, a flash switched off, a flash's detail. */
public class FlashMapTest extends FlasherHost {

    void filter(Flasher flasher, String category) throws Exception {
        flasher.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        select((Spinner) dialog.findViewById(R.id.spinner), category);
        dialog.findViewById(R.id.textView2).performClick();
    }

    @Test
    public void aNearbyFlashAndAdShowOnTheMapTheFlashFiltersByItsCategoryAndLeavesWhenSwitchedOff() throws Exception {
        Peer peer = new Peer(number());
        String id = peer.number + "f";
        postFlash(peer, "Taxi", "Cheap rides", LAT + 0.002, LNG + 0.002, "0");
        Peer.post("saveflash.json", new JSONObject().put("userid", id).put("currency", "Ethereum"));
        Peer other = new Peer(number());
        String job = other.number + "f";
        postFlash(other, "Jobs", "Drivers wanted", LAT - 0.002, LNG - 0.002, "0");
        ByteArrayOutputStream banner = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB), "jpg", banner);
        Peer.post("ads.json", new JSONObject().put("lat", LAT).put("lon", LNG).put("image", Base64.getEncoder().encodeToString(banner.toByteArray())));
        Flasher flasher = openFlasher();
        assertTrue(waitFor(() -> marker(flasher.map, id) != null, 10000));
        assertEquals("Taxi", marker(flasher.map, id).getTitle());
        ImageView ad = flasher.findViewById(R.id.addimage);
        assertTrue(waitFor(() -> !(ad.getDrawable() instanceof ColorDrawable), 10000));

        filter(flasher, "Jobs");
        assertFalse(marker(flasher.map, id).isVisible());
        flasher.findViewById(R.id.fab).performClick();
        filter(flasher, "Taxi");
        assertTrue(marker(flasher.map, id).isVisible());
        // A refresh under the filter fetches only its flashes; clearing the filter fetches every flash again.
        peer.send(me, new JSONObject().put("flasherRefresh", true));
        assertTrue(waitFor(() -> marker(flasher.map, job) == null, 10000));
        flasher.findViewById(R.id.fab).performClick();
        assertTrue(waitFor(() -> marker(flasher.map, job) != null && marker(flasher.map, job).isVisible(), 10000));
        filter(flasher, "Cryptocurrency"); // its first currency, Bitcoin, which no flash takes
        assertFalse(marker(flasher.map, id).isVisible());
        // A refresh under it leaves no marker at all; clearing the filter still brings every flash back.
        peer.send(me, new JSONObject().put("flasherRefresh", true));
        assertTrue(waitFor(() -> flasher.map.markers.isEmpty(), 10000));
        flasher.findViewById(R.id.fab).performClick();
        assertTrue(waitFor(() -> marker(flasher.map, id) != null && marker(flasher.map, job) != null && marker(flasher.map, id).isVisible(), 10000));

        Peer.post("off_flash.json", new JSONObject().put("status", false).put("category", "Taxi").put("userid", id));
        peer.send(me, new JSONObject().put("flasherRefresh", true));
        assertTrue(waitFor(() -> marker(flasher.map, id) == null, 10000));
        peer.close();
        other.close();
    }

    @Test
    public void aFlashsDetailOpensItsLinkCallsAndChatsWithItsPoster() throws Exception {
        Peer peer = new Peer(number());
        String id = peer.number + "f";
        postFlash(peer, "Taxi", "Airport rides", LAT - 0.002, LNG, "0");
        Flasher flasher = openFlasher();
        assertTrue(waitFor(() -> marker(flasher.map, id) != null, 10000));
        flasher.map.clickMarker(marker(flasher.map, id));
        ViewGroup mapView = (ViewGroup) flasher.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        View window = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("Airport rides", ((TextView) window.findViewById(R.id.username)).getText().toString());
        window.performClick();
        assertTrue(waitFor(() -> top() instanceof FlasherDetail, 5000));
        FlasherDetail detail = (FlasherDetail) top();
        assertEquals("Airport rides", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Taxi", ((TextView) detail.findViewById(R.id.category)).getText().toString());

        detail.findViewById(R.id.url_layout).performClick();
        assertEquals("http://example.org/" + peer.number, shadowOf(app).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.username).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+91" + peer.number, dial.getDataString());

        detail.findViewById(R.id.chat).performClick();
        assertTrue(waitFor(() -> top() instanceof ChatActivity, 5000));
        assertEquals(id, top().getIntent().getStringExtra("username"));
        assertEquals("Airport rides", top().getIntent().getStringExtra("title"));
        peer.close();
    }
}
