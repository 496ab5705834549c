package flasher.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import net.calbenor.R;

import service.GPSTracker;

import support.Peer;

/** Posting one's own flash with a photo, telling the contacts, and switching it off. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashMeTest extends FlasherHost {

    /** Picks a photo from the gallery for the first slot and crops it, as the user does. */
    void photo(Flash_Me form) throws Exception {
        form.findViewById(R.id.img1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(app).getNextStartedActivity();
        File cropped = new File(form.getCacheDir(), "cropped");
        Bitmap square = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped)));
    }

    @Test
    public void aFlashPostedWithAPhotoIsSeenNearbyAndLeavesWhenSwitchedOff() throws Exception {
        Peer contact = new Peer(number());
        Flasher flasher = openFlasher(contact);
        nav(flasher, R.id.flash);
        assertTrue(waitFor(() -> top() instanceof Flash_Me, 5000));
        Flash_Me form = (Flash_Me) top();
        select((Spinner) form.findViewById(R.id.category), "Restaurant");
        assertEquals("Food, lunch, dinner, offer", ((EditText) form.findViewById(R.id.description)).getText().toString());
        ((EditText) form.findViewById(R.id.title)).setText("Lunch offer");
        ((EditText) form.findViewById(R.id.url)).setText("lunch.example.org");
        photo(form);
        form.findViewById(R.id.post).performClick();

        String id = me + "f";
        assertTrue(waitFor(() -> nearby(id, LAT, LNG) != null, 10000));
        JSONObject seen = nearby(id, LAT + 0.01, LNG - 0.01);
        assertEquals("Lunch offer", seen.getString("title"));
        assertEquals("Me", seen.getString("username"));
        assertEquals("lunch.example.org", seen.getString("url"));
        assertEquals("Restaurant", seen.getString("category"));
        assertEquals(LAT, seen.getDouble("lat"), 1e-9);
        BufferedImage image = ImageIO.read(new URL(seen.getString("image")));
        assertEquals(512, image.getWidth());
        assertTrue(waitFor(() -> contact.bodyWith("flasherRefresh") != null, 10000));

        // Back on the map, the drawer's switch turns the flash off.
        assertTrue(waitFor(() -> top() instanceof Flasher && top() != flasher, 5000));
        NavigationView drawer = top().findViewById(R.id.nav_view);
        drawer.getMenu().findItem(R.id.flash).getActionView().performClick();
        assertTrue(waitFor(() -> nearby(id, LAT, LNG) == null, 10000));
        contact.close();
    }

    @Test
    public void aFlashPostedWestOfGreenwichIsSeenNearby() throws Exception {
        Flasher flasher = openFlasher();
        fix(40.7580, -73.9855);
        assertTrue(waitFor(() -> GPSTracker.longitude == -73.9855, 20000));
        nav(flasher, R.id.flash);
        assertTrue(waitFor(() -> top() instanceof Flash_Me, 5000));
        Flash_Me form = (Flash_Me) top();
        select((Spinner) form.findViewById(R.id.category), "Restaurant");
        ((EditText) form.findViewById(R.id.title)).setText("Lunch offer");
        photo(form);
        form.findViewById(R.id.post).performClick();

        assertTrue(waitFor(() -> nearby(me + "f", 40.7580, -73.9855) != null, 10000));
        assertEquals(-73.9855, nearby(me + "f", 40.7580, -73.9855).getDouble("lng"), 1e-9);
    }
}
