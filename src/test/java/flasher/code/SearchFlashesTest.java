package flasher.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import net.calbenor.R;

import support.Peer;

/** Searching flashes by category, keyword and distance. */
public class SearchFlashesTest extends FlasherHost {

    @Test
    public void aSearchFindsTheFlashesOfItsCategoryAndKeywordWithinItsDistanceAndNeedsADistance() throws Exception {
        Peer near = new Peer(number()), far = new Peer(number());
        postFlash(near, "Gym", "Morning yoga", LAT + 0.01, LNG, "0");
        postFlash(far, "Gym", "Evening yoga", LAT + 0.063, LNG, "0");
        Flasher flasher = openFlasher();
        nav(flasher, R.id.search);
        assertTrue(waitFor(() -> top() instanceof SearchFlashes, 5000));
        SearchFlashes search = (SearchFlashes) top();
        select((Spinner) search.findViewById(R.id.category), "Gym");
        ((EditText) search.findViewById(R.id.keyword)).setText("yoga");

        search.findViewById(R.id.post).performClick();
        assertEquals("Please select distance", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        ((SeekBar) search.findViewById(R.id.distance)).setProgress(5);
        search.findViewById(R.id.post).performClick();
        assertTrue(waitFor(() -> top() instanceof ShowSearchedFlashes && ((ShowSearchedFlashes) top()).map != null
                && !((ShowSearchedFlashes) top()).map.markers.isEmpty(), 10000));
        ShowSearchedFlashes results = (ShowSearchedFlashes) top();
        List<String> found = new ArrayList<>();
        for (Marker m : results.map.markers) {
            found.add(results.flashesDataArrayList.get(Integer.parseInt(m.getSnippet())).getTitle());
        }
        assertEquals("[Morning yoga]", found.toString());
        near.close();
        far.close();
    }
}
