package net.calbenor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gcm.GCMRegistrar;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import model.DataUsage;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.PathUtils;
import util.Webservices;

/**
 * Profile set-up after registration: the user's name and, optionally, a picture are sent to the
 * backend, then the contact sync runs. The screen is remembered (share.screen 3), so a restart
 * comes back here until the profile is saved.
 */
public class Profile extends BaseActivity {

    private static final int ACTIVITY_TAKE_PHOTO = 1;
    private Uri outputFileUri;
    UserInfoPreferences userInfoPreferences;
    EditText Name;
    CircleImageView profile;
    TextView done;
    ProgressDialog loading;
    /**
     * Base64 JPEG of the cropped picture; null while no picture was picked, and then the update
     * leaves the picture out.
     */
    String base64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setup);

        SharedPreferences.Editor editor = getSharedPreferences("share", MODE_PRIVATE).edit();
        editor.putInt("screen", 3);
        editor.commit();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getResources().getString(R.string.profile_setup_title));
        userInfoPreferences = new UserInfoPreferences(getApplicationContext());
        Name = (EditText) findViewById(R.id.username);
        // A restored account already has its name from the registration reply.
        Name.setText(userInfoPreferences.GetName());
        profile = (CircleImageView) findViewById(R.id.profile_image);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Upload_Image();
            }
        });
        loading = new ProgressDialog(Profile.this);
        loading.setMessage("Updating...");
        loading.setCancelable(false);
        done = (TextView) findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(Name.getText().toString().trim())) {
                    Toast.makeText(Profile.this, getResources().getString(R.string.profile_setup_enter_name), Toast.LENGTH_SHORT).show();
                } else if (!CommonMethods.isOnline(Profile.this)) {
                    CommonMethods.showSnackBarMessage(done, getResources().getString(R.string.no_internet));
                } else {
                    UpdateProfile();
                }
            }
        });
    }

    /**
     * Posts the profile as EditProfile does; on success the name is kept and the contact sync
     * opens. On error the screen stays for another try.
     */
    private void UpdateProfile() {
        if (!loading.isShowing()) {
            loading.show();
        }
        RequestQueue mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        final String name = Name.getText().toString().trim();
        JSONObject js = new JSONObject();
        try {
            js.put("username", userInfoPreferences.GetUserName());
            js.put("status", userInfoPreferences.GetStatus());
            js.put("image_url", base64);
            js.put("name", name);
            js.put("token", GCMRegistrar.getRegistrationId(getApplicationContext()));
        } catch (JSONException e) {
            Logs.e("app", "e", e);
        }
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, Webservices.Profile_Update_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logs.d("ProfileResponse", "::" + CommonMethods.Decrypt(response));
                        if (loading.isShowing()) {
                            loading.dismiss();
                        }
                        userInfoPreferences.SetName(name);
                        // The flasher name too, as the backup restore keeps it.
                        userInfoPreferences.SetBuddyFlashUsername(name);
                        // The new account's usage row, which the message, media and call counters add to.
                        DB.getInstance(getApplicationContext()).insertDataUsage(new DataUsage(0, 0, 0, 0, 0, 0, 0, 0, ""));
                        Intent intent = new Intent(Profile.this, FetchContacts.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                Logs.e("error", "error", error);
                Toast.makeText(Profile.this, getResources().getString(R.string.profile_setup_failed), Toast.LENGTH_LONG).show();
            }
        });
        jsonRequest.mRequestBody = js.toString();
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(jsonRequest);
    }

    public void Upload_Image() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        File imagePath = new File(PathUtils.getImageProfileDir());
                        if (!imagePath.exists())
                            imagePath.mkdirs();
                        outputFileUri = Uri.fromFile(new File(imagePath, "profile.jpg"));
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(intent, ACTIVITY_TAKE_PHOTO);
                        break;
                    case 1:
                        Crop.pickImage(Profile.this);
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            Crop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), "cropped"))).asSquare().start(this);
        } else if (requestCode == ACTIVITY_TAKE_PHOTO && resultCode == RESULT_OK) {
            Crop.of(outputFileUri, Uri.fromFile(new File(getCacheDir(), "cropped"))).asSquare().start(this);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(data));
                // 512 wide, height in proportion, as EditProfile sends it.
                bitmap = Bitmap.createScaledBitmap(bitmap, 512, (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth())), true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                profile.setImageBitmap(bitmap);
                base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            } catch (Exception e) {
                Logs.e("e", "e", e);
            }
        }
    }
}
