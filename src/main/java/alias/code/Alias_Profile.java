/*
 * Lets the user edit an alias profile (name, age, sex, hashtags, status and an optional photo) and
 * send it to the server. onCreate fills the form from UserInfoPreferences. Tapping submit runs
 * validations, which calls profile() to POST the fields as JSON. A successful reply is written
 * back into the same preferences before the screen moves to AliasHomeActivity. The photo path runs
 * through a camera or gallery pick, a square crop and handleCrop, which leaves the image as a
 * Base64 string in the base64 field for the next submit.
 */
package alias.code;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionButton;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.calbenor.R;

import normalmode.code.backgroundtasks.AliasUpdationThread;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import service.GPSTracker;

import util.CommonMethods;
import util.Constants;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

public class Alias_Profile extends AppCompatActivity implements View.OnClickListener {

    ImageView GPS;
    Spinner Sex;
    EditText alias_2;
    EditText age;
    EditText hashtag;
    EditText location;
    EditText buddyid;
    TextView Continue;
    GPSTracker tracker;
    String Latitude;
    String Longitude;
    UserInfoPreferences userInfoPreferences;
    EmojiconEditText status;
    public ImageView emoji;
    View rootView;
    EmojIconActions emojIcon;
    CircleImageView profile_pic;
    FloatingActionButton Pic_Image;
    public ImageView gps;
    ProgressDialog pd;
    /**
     * Number of commas in the hashtag text, counted during validation; reset to 0 before each
     * count so earlier submits don't add up.
     */
    int count = 0;
    /**
     * Target file for the camera capture, kept in a field because the camera's result carries no
     * data and onActivityResult has to find the photo here.
     */
    private Uri outputFileUri;

    private static final int ACTIVITY_TAKE_PHOTO = 1;
    /**
     * Base64 PNG of the last cropped photo, sent as profile_pic; it stays empty until a crop
     * succeeds, so a submit without a photo sends an empty string.
     */
    String base64 = "";
    /**
     * Stays empty until the spinner's selection callback copies the chosen label, and validation
     * rejects an empty value.
     */
    String gender = "";
    /**
     * Order matters: index 0 is Male and 1 is Female, matching the setSelection calls in onCreate.
     */
    String[] Gender = {"Male", "Female"};
    String REQUEST_TAG = "Request";
    String Hashtag = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_profile);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        userInfoPreferences = new UserInfoPreferences(getApplicationContext());
        gps = (ImageView) findViewById(R.id.gps);
        gps.setOnClickListener(this);
        Sex = (Spinner) findViewById(R.id.sex);
        alias_2 = (EditText) findViewById(R.id.alias);
        hashtag = (EditText) findViewById(R.id.hashtag);
        age = (EditText) findViewById(R.id.age);
        location = (EditText) findViewById(R.id.location);
        Continue = (TextView) findViewById(R.id.submit);
        buddyid = (EditText) findViewById(R.id.buddy_id);
        // The buddy id comes from preferences and the field is then disabled, so the user can't
        // edit it, but validations still require it to be non-empty.
        buddyid.setText(userInfoPreferences.GetBuddyID());
        buddyid.setEnabled(false);
        status = (EmojiconEditText) findViewById(R.id.status);
        rootView = findViewById(R.id.root_view);
        emoji = (ImageView) findViewById(R.id.emoji);
        Pic_Image = (FloatingActionButton) findViewById(R.id.fab1);
        // Coordinates are copied once, as text, from GPSTracker's static fields when the screen
        // opens; later location updates are not picked up before submit.
        Latitude = "" + GPSTracker.latitude;
        Longitude = "" + GPSTracker.longitude;
        pd = new ProgressDialog(this);
        profile_pic = (CircleImageView) findViewById(R.id.profile);
        final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, Gender);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Sex.setAdapter(adapter);
        // Any stored sex other than a case-insensitive "Male", an empty value included, preselects
        // Female.
        if (userInfoPreferences.GetAliasSex().equalsIgnoreCase("Male")) {
            Sex.setSelection(0);
        } else {
            Sex.setSelection(1);
        }
        alias_2.setText(userInfoPreferences.GetAliasUsername());
        // Concatenating with an empty string turns the stored numeric age into text for the field.
        age.setText(userInfoPreferences.GetAliasAge() + "");
        hashtag.setText(userInfoPreferences.GetAliasHashTag());
        gps.setOnClickListener(this);
        // emojIcon is only assigned further down, but this listener reads it at click time, after
        // onCreate has finished.
        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojIcon.ShowEmojIcon();
            }
        });
        Sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gender = "" + Sex.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        emojIcon = new EmojIconActions(this, rootView, status, emoji);
        // The emoji popup is closed whenever the soft keyboard opens or closes, so the two never
        // stay on screen together.
        emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {
                Logs.e("Keyboard", "open");
                emojIcon.closeEmojIcon();
            }

            @Override
            public void onKeyboardClose() {
                emojIcon.closeEmojIcon();
                Logs.e("Keyboard", "close");
            }
        });
        emojIcon.setUseSystemEmoji(false);
        Continue.setOnClickListener(this);
        Pic_Image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab1:
                Upload_Image();
                break;
            case R.id.submit:
                validations();
                break;
        }
    }

    private void validations() {
        // The non-short-circuit | checks every condition, and any one empty field (alias, buddy
        // id, age or the chosen gender) blocks the submit.
        boolean check = alias_2.getText().toString().length() <= 0 | buddyid.getText().toString().length() <= 0 | age.getText().toString().length() <= 0 | gender.length() <= 0;
        if (check) {
            Toast.makeText(Alias_Profile.this, "Please fill all the fields", Toast.LENGTH_SHORT).show();
        } else {
            // Hashtags are optional. When present, the limit of three is enforced by counting
            // separators: "a,b,c" has 2 commas and passes, while "a,b,c,d" has 3 and is rejected.
            if (hashtag.getText().toString().length() > 0) {
                if (hashtag.getText().toString().contains(",")) {
                    count = 0;
                    for (int i = 0; i < hashtag.getText().toString().length(); i++) {
                        if (hashtag.getText().toString().charAt(i) == ',') {
                            count++;
                        }
                    }
                    if (count > 2) {
                        Toast.makeText(Alias_Profile.this, "You can enter a maximum of three Hashtags", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            // The progress dialog is shown here and dismissed in every branch of the response and
            // error listeners.
            pd.show();
            profile();
        }
    }

    private void profile() {
        Hashtag = hashtag.getText().toString();
        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext())
                .getRequestQueue();
        String url = Webservices.Base_url + "updatealias.json";
        Logs.e("url", url);
        // If a put throws, the error is only logged and the request still goes out with whatever
        // keys were already added.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("city", Constants.CITY_TEMP);
            jsonBody.put("latitude", Latitude);
            jsonBody.put("profile_pic", base64);
            jsonBody.put("userid", userInfoPreferences.GetAliasID());
            jsonBody.put("hashtag", Hashtag);
            jsonBody.put("longitude", Longitude);
            jsonBody.put("age", age.getText().toString());
            jsonBody.put("sex", gender);
            jsonBody.put("username", alias_2.getText().toString());
            jsonBody.put("status", status.getText().toString());
        } catch (JSONException e) {
            Logs.e("e", "e", e);
        }
        CustomJSONObjectRequest jsonObjectRequest = new CustomJSONObjectRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                // The response body is decrypted before parsing, and the resulting text must be a
                // JSON object.
                String str = CommonMethods.Decrypt(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Logs.e("response", jsonObject + "");
                    // Success means the userid is present and not the literal text "null". If it
                    // is "null", the dialog closes and the user stays on the form with no message.
                    // If the key is missing, getString throws and the outer catch logs it.
                    if (!"null".equals(jsonObject.getString("userid"))) {
                        // The server's values, not the form's, are stored, so the preferences
                        // match what the server accepted.
                        userInfoPreferences.SetAliasProfilePic(CommonMethods.ConvertParseString(jsonObject, "profile_pic"));
                        userInfoPreferences.SetAliasHashTag(CommonMethods.ConvertParseString(jsonObject, "hashtag"));
                        userInfoPreferences.SetAliasUsername(CommonMethods.ConvertParseString(jsonObject, "username"));
                        userInfoPreferences.SetAliasSex(CommonMethods.ConvertParseString(jsonObject, "sex"));
                        userInfoPreferences.SetAliasAge(CommonMethods.ConvertParseInteger(jsonObject, "age"));
                        userInfoPreferences.SetAliasStatus(CommonMethods.ConvertParseString(jsonObject, "status"));
                        userInfoPreferences.SetAST(true);
                        // The task receives a JSON string with case 2, the returned picture URL
                        // and the module name "Alias". A failure while building it is ignored, and
                        // the task is started with whatever keys were set.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("case", 2);
                            json.put("url", CommonMethods.ConvertParseString(jsonObject, "profile_pic"));
                            json.put("module", "Alias");
                        } catch (Exception e) {
                        }
                        new AliasUpdationThread().execute(json.toString());
                        Intent intent = new Intent(Alias_Profile.this, AliasHomeActivity.class);
                        startActivity(intent);
                        // finish() removes this screen, so back from the home screen does not
                        // return to the form.
                        finish();
                    }
                } catch (Exception e) {
                    pd.dismiss();
                    Logs.e("error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Logs.e("error_all", error.toString());
            }
        });
        // The body is set directly on the request, and before it is queued, because it is read
        // when the request is sent.
        jsonObjectRequest.mRequestBody = jsonBody.toString();
        // Timeout of 60000 ms with 0 retries, so one slow or failed attempt goes straight to the
        // error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(jsonObjectRequest);
        jsonObjectRequest.setTag(REQUEST_TAG);
    }

    public void Upload_Image() {
        // The item index picks the branch below: 0 is camera, 1 is gallery, 2 is cancel.
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(Alias_Profile.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // Every capture writes to the same CalbeNor/image.jpg on external storage,
                        // replacing the previous photo.
                        outputFileUri = Uri.fromFile(getTempFile(getApplicationContext()));
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(intent, ACTIVITY_TAKE_PHOTO);
                        break;
                    case 1:
                        // Opens the crop library's image picker; its result comes back through
                        // onActivityResult.
                        Crop.pickImage(Alias_Profile.this);
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
                // Runs for every item, so the Cancel branch dismisses the dialog twice.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Camera captures come back here with no data because EXTRA_OUTPUT makes the camera write
        // to outputFileUri. So every request code other than 9162 and Crop.REQUEST_CROP,
        // ACTIVITY_TAKE_PHOTO included, crops from that saved Uri rather than from result when
        // the result is OK.
        if ((requestCode == 9162) && (resultCode == RESULT_OK)) {
            // Here the picked image's Uri comes from the returned Intent and goes straight into a
            // crop.
            Uri source = result.getData();
            beginCrop(source);
        } else if (requestCode == Crop.REQUEST_CROP) {
            // Passed on for any result code, so handleCrop decides between success, error and
            // cancel.
            handleCrop(resultCode, result);
        } else if (resultCode == RESULT_OK) {
            beginCrop(outputFileUri);
        }
    }

    private void beginCrop(Uri source) {
        // Each crop writes to the same "cropped" file in the app's cache directory, replacing the
        // previous crop.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        // asSquare fixes the crop to a 1:1 aspect ratio, which suits the circular profile view.
        Crop.of(source, outputUri).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // The view shows the cropped file right away, even if the Base64 encoding below fails.
            profile_pic.setImageURI(Crop.getOutput(result));
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(result));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the output size.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into the encoded text. If any step here
                // throws, base64 keeps its earlier value.
                base64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            } catch (Exception e) {
                Logs.e("e", "e", e);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // A cancelled crop matches neither branch, so the picture and base64 stay as they
            // were.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private File getTempFile(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), "CalbeNor");
        if (!folder.exists()) {
            // mkdir creates only this one folder level, and its result isn't checked; the file
            // path is returned either way.
            folder.mkdir();
        }
        return new File(folder, "image.jpg");
    }
}
