package alias.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import net.calbenor.HomeActivity;
import net.calbenor.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import preferences.UserInfoPreferences;
import support.Peer;

/** Entering alias mode, the first alias profile, and the alias's live position. */
public class AliasProfileTest extends AliasAppTest {

    /** The aliases the backend has inside a small box around a point. */
    static JSONArray aliasesAround(double lat, double lng) throws Exception {
        return new JSONArray(Peer.post("aroundme.json", new JSONObject().put("city", "cityTemp")
                .put("lat1", lat - 0.01).put("lat2", lat + 0.01).put("lon1", lng - 0.01).put("lon2", lng + 0.01)));
    }

    static JSONObject find(JSONArray aliases, String id) throws Exception {
        for (int i = 0; i < aliases.length(); i++) {
            if (aliases.getJSONObject(i).getString("userid").equals(id)) return aliases.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void fromHomeAliasModeAsksForLocationThenKeepsTheFirstAliasProfile() throws Exception {
        HomeActivity home = homeHere();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        shadowOf(home).clickMenuItem(R.id.alias);
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HomeActivity.ALIAS_REQUEST_LOCATION, ask.requestCode);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> top() instanceof Alias_Profile, 5000));

        // The photo: picked from the gallery, then cropped, as the crop screen would return it.
        Alias_Profile form = (Alias_Profile) top();
        form.findViewById(R.id.fab1).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = choose.getListView();
        shadowOf(items).performItemClick(1);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        File picked = new File(app.getCacheDir(), "picked.png");
        png(picked);
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(cropped.getPath()));
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        submitAliasProfile("Nightowl", 27, "Female", "#MovieDate, #Gossip");

        UserInfoPreferences user = new UserInfoPreferences(app);
        assertTrue(user.GetAST());
        JSONObject kept = find(aliasesAround(LAT, LNG), user.GetAliasID());
        assertEquals("Nightowl", kept.getString("username"));
        assertEquals(27, kept.getInt("age"));
        assertEquals("Female", kept.getString("sex"));
        assertEquals("#MovieDate, #Gossip", kept.getString("hashtag"));
        assertEquals(LAT, kept.getDouble("latitude"), 1e-9);
        assertTrue(kept.getString("profile_pic"), kept.getString("profile_pic").startsWith("http"));
        assertEquals(kept.getString("profile_pic"), user.GetAliasProfilePic());
        assertTrue(new java.net.URL(kept.getString("profile_pic")).openStream().read() >= 0);
    }

    @Test
    public void theAliasLivePositionReachesTheBackend() throws Exception {
        aliasUser("Roamer", 31, "Male", "#LongDrive");
        String id = new UserInfoPreferences(app).GetAliasID();
        double lat = LAT + 0.5, lng = LNG + 0.5;
        at(lat, lng);
        assertTrue(waitFor(() -> find(aliasesAround(lat, lng), id) != null, 120000));
        assertEquals("Roamer", find(aliasesAround(lat, lng), id).getString("username"));
    }

    @Test
    public void anAliasWithoutHashtagsIsKeptWithItsStatus() throws Exception {
        shadowOf(homeHere()).clickMenuItem(R.id.alias);
        assertTrue(waitFor(() -> top() instanceof Alias_Profile, 5000));
        ((EditText) top().findViewById(R.id.status)).setText("night owl");
        submitAliasProfile("Owl", 29, "Male", "");

        JSONObject kept = find(aliasesAround(LAT, LNG), new UserInfoPreferences(app).GetAliasID());
        assertEquals("Owl", kept.getString("username"));
        assertEquals("night owl", kept.getString("status"));
    }

    static void png(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
