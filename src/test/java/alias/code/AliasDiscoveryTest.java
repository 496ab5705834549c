package alias.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import net.calbenor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import support.Peer;

/** Aliases around me on the map and in the list, and the alias search. */
public class AliasDiscoveryTest extends AliasAppTest {

    @Test
    public void anAliasNearbyShowsOnTheAroundMeMapAndInTheList() throws Exception {
        AliasHomeActivity home = aliasUser("Drifter", 30, "Male", "#LongDrive");
        Peer peer = new Peer(number());
        peer.aliasAt("Skylark", 25, "Female", "#BlindDate", LAT + 0.001, LNG + 0.001);

        home.findViewById(R.id.aroundme).performClick();
        assertTrue(waitFor(() -> top() instanceof AliasAroundMe, 5000));
        AliasAroundMe around = (AliasAroundMe) top();
        assertTrue(waitFor(() -> markerAt(around.map, LAT + 0.001, LNG + 0.001) != null, 15000));

        around.findViewById(R.id.fab).performClick();
        assertTrue(waitFor(() -> top() instanceof SearchedAliasList && rowTexts(top().findViewById(R.id.recycler_view)).contains("Skylark"), 15000));
        peer.close();
    }

    /** The texts of every row of the list, each row bound as when scrolled into view: earlier tests' aliases stand here too. */
    static List<String> rowTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(row, i);
            out.addAll(texts(row.itemView));
        }
        return out;
    }

    @Test
    public void theSearchFindsAliasesByAgeSexAndDistance() throws Exception {
        AliasHomeActivity home = aliasUser("Seeker", 29, "Male", "#MovieDate");
        Peer match = new Peer(number()), male = new Peer(number()), older = new Peer(number()), far = new Peer(number());
        match.aliasAt("Wren", 24, "Female", "#MovieDate", LAT + 0.002, LNG);
        male.aliasAt("Stork", 24, "Male", "#MovieDate", LAT - 0.002, LNG);
        older.aliasAt("Heron", 45, "Female", "#MovieDate", LAT, LNG + 0.002);
        far.aliasAt("Swift", 24, "Female", "#MovieDate", LAT + 0.07, LNG);

        home.findViewById(R.id.keyword).performClick();
        assertTrue(waitFor(() -> top() instanceof SearchAlias, 5000));
        SearchAlias search = (SearchAlias) top();
        SeekBar low = (SeekBar) ((android.view.ViewGroup) search.findViewById(R.id.age)).getChildAt(0);
        SeekBar high = (SeekBar) ((android.view.ViewGroup) search.findViewById(R.id.age)).getChildAt(1);
        low.setProgress(20);
        high.setProgress(30);
        ((RadioGroup) search.findViewById(R.id.radio_group)).getChildAt(1).performClick();
        ((MultiAutoCompleteTextView) search.findViewById(R.id.keyword)).setText("MovieDate, ");
        ((SeekBar) search.findViewById(R.id.distance)).setProgress(5);
        search.findViewById(R.id.search).performClick();

        assertTrue(waitFor(() -> top() instanceof ShowSearchedAlias, 5000));
        ShowSearchedAlias shown = (ShowSearchedAlias) top();
        assertTrue(waitFor(() -> markerAt(shown.map, LAT + 0.002, LNG) != null, 15000));
        assertNull(markerAt(shown.map, LAT - 0.002, LNG));
        assertNull(markerAt(shown.map, LAT, LNG + 0.002));
        assertNull(markerAt(shown.map, LAT + 0.07, LNG));

        // The list is handed the same aliases as the map shows.
        shown.findViewById(R.id.fab).performClick();
        follow();
        String listed = ((SearchedAliasList) top()).getIntent().getStringExtra("alias");
        assertTrue(listed.contains('"' + match.aliasId + '"'));
        for (Peer p : new Peer[]{male, older, far}) assertFalse(listed.contains('"' + p.aliasId + '"'));
        for (Peer p : new Peer[]{match, male, older, far}) p.close();
    }

    @Test
    public void aSearchWithoutADistanceIsRefusedWithItsMessage() throws Exception {
        SearchAlias search = open(SearchAlias.class, new android.content.Intent());
        ((RadioGroup) search.findViewById(R.id.radio_group)).getChildAt(0).performClick();
        search.findViewById(R.id.search).performClick();
        assertEquals("Please Select Distance.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
