package flasher.code;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

/**
 * Edits the user's flasher identity: the name posted with the flash and its chats
 * (pref flash_username) and the picture shown at pic_url + flash_id + ".jpg". Saving posts
 * flasher_profile.json and goes back to the Flasher map.
 */
public class EditFlasherProfile extends BaseActivity {
    ImageView profile;
    EditText name;
    String base64 = "";
    UserInfoPreferences userInfoPreferences;
    ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flasher_edit_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.flasher_profile_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userInfoPreferences = new UserInfoPreferences(getApplicationContext());
        loading = new ProgressDialog(this);
        loading.setMessage("Updating...");
        loading.setCancelable(false);
        profile = (ImageView) findViewById(R.id.flasher_profile_image);
        name = (EditText) findViewById(R.id.flasher_profile_name);
        name.setText(userInfoPreferences.GetBuddyFlashUsername());
        CommonMethods.SetProfileImageFlasher(Webservices.pic_url + userInfoPreferences.GetFlashID() + ".jpg", getApplicationContext(), profile);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crop.pickImage(EditFlasherProfile.this);
            }
        });
        findViewById(R.id.flasher_profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateProfile();
            }
        });
    }

    private void UpdateProfile() {
        if (name.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Please fill all the details.", Toast.LENGTH_SHORT).show();
            return;
        }
        loading.show();
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        JSONObject js = new JSONObject();
        try {
            js.put("userid", userInfoPreferences.GetFlashID());
            js.put("username", name.getText().toString().trim());
            // "" keeps the picture the server has.
            js.put("image", base64);
        } catch (JSONException e) {
            Logs.e("e", "e", e);
        }
        CustomJSONObjectRequest request = new CustomJSONObjectRequest(Request.Method.POST, Webservices.Base_url + "flasher_profile.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                try {
                    JSONObject js = new JSONObject(CommonMethods.Decrypt(response));
                    userInfoPreferences.SetBuddyFlashUsername(js.getString("username"));
                } catch (JSONException e) {
                    Logs.e("e", "e", e);
                    Toast.makeText(EditFlasherProfile.this, "Failed to update.Please Try Again", Toast.LENGTH_LONG).show();
                    return;
                }
                finish();
                Intent intent = new Intent(EditFlasherProfile.this, Flasher.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(EditFlasherProfile.this, "Failed to update.Please Try Again", Toast.LENGTH_LONG).show();
                Logs.e("err", "error", error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.mRequestBody = js.toString();
        queue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            Crop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), "cropped"))).asSquare().start(this);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(data));
                // 512 wide, height kept in ratio, JPEG, as the other flasher pictures.
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, 512, (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth())), true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                resized.compress(Bitmap.CompressFormat.JPEG, 100, out);
                base64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                profile.setImageBitmap(resized);
            } catch (Exception e) {
                Logs.e("e", "e", e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
