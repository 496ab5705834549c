/*
 * Lets the user edit an alias profile (name, age, gender, hashtags, emoji status and picture) and
 * posts it to the updatealias.json web service. onCreate wires the views and starts SetInfoAsync,
 * which downloads the saved picture into the base64 field and fills the form from
 * UserInfoPreferences. A new picture goes from Upload_Image through the camera or gallery, then
 * onActivityResult, beginCrop and handleCrop, which replaces base64 and both image views. Done
 * runs validations and then UpdateProfile, which sends the form as JSON through Volley, stores the
 * server's reply in preferences, evicts the old picture from the image caches and opens
 * AliasHomeActivity. Scroll callbacks fade in the toolbar and move the header image.
 */
package alias.code;

import alias.code.preferences.AliasNotificationsPreferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gcm.GCMRegistrar;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import net.calbenor.BaseActivity;
import net.calbenor.R;

import normalmode.code.backgroundtasks.UpdationThread;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import service.GPSTracker;

import util.CommonMethods;
import util.Constants;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.PathUtils;
import util.Webservices;

/**
 * The done view is the only view registered with this activity as its click listener; the update
 * request and the gender spinner carry their own anonymous listeners.
 */
public class EditProfile extends BaseActivity implements ObservableScrollViewCallbacks, Response.Listener, Response.ErrorListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    FloatingActionButton fab;
    private View mImageView;
    private View mToolbarView;
    private ObservableScrollView mScrollView;
    /**
     * Pixel height of the header image, read at the end of onCreate and used as the divisor in
     * onScrollChanged.
     */
    private int mParallaxImageHeight;

    /**
     * Request code given to the camera intent and matched again in onActivityResult.
     */
    private static final int ACTIVITY_TAKE_PHOTO = 1;
    CircleImageView profile;
    ProgressDialog progressDialog;
    TextView done;
    Spinner Sex;
    ArrayList<String> Gender;
    MultiAutoCompleteTextView hashtag;
    EditText age, alias_2;
    EmojiconEditText status;

    /**
     * Holds the picture that UpdateProfile sends as profile_pic. It starts empty, is set by
     * SetInfoAsync from the saved picture and by handleCrop from a new crop, and is stored with
     * SetAliasBase64 after a successful update.
     */
    String base64 = "";
    /**
     * Text of the spinner's selected item, "Male" or "Female", written by the spinner's anonymous
     * listener and sent as sex.
     */
    String gender = "";

    /**
     * File URI the camera is told to write to, read back when the camera returns RESULT_OK.
     */
    private Uri outputFileUri;
    UserInfoPreferences userInfoPreferences;
    /**
     * String snapshots of GPSTracker's static coordinates, taken once in onCreate, so later
     * location changes are not sent.
     */
    String Latitude, Longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_edit_profile);
        // Keeps the soft keyboard hidden when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // setStatusBarColor exists only from API 21, and the colour shows only with system bar
        // backgrounds drawn and the translucent status flag cleared.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }
        userInfoPreferences = new UserInfoPreferences(getApplicationContext());
        // The order matters: index 0 is Male and index 1 is Female, which SetInfoAsync relies on
        // when it calls setSelection.
        Gender = new ArrayList<>();
        Gender.add("Male");
        Gender.add("Female");

        rootView=findViewById(R.id.root_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mImageView = findViewById(R.id.image);
        mToolbarView = findViewById(R.id.toolbar);
        setSupportActionBar((Toolbar) mToolbarView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar starts fully transparent (alpha 0); onScrollChanged raises the alpha as the
        // user scrolls.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.colorPrimaryAlias)));
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);
        fab=(FloatingActionButton)findViewById(R.id.fab);
        profile=(CircleImageView)findViewById(R.id.profile_image);
        done=(TextView)findViewById(R.id.done);
        Sex=(Spinner)findViewById(R.id.sex);
        Latitude=GPSTracker.latitude+"";
        Longitude=GPSTracker.longitude+"";
        Logs.e("lat-lng", Latitude + Longitude);
        ArrayAdapter<String> adapter1= new ArrayAdapter<String>(this, R.layout.spinner_item, Gender);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Sex.setAdapter(adapter1);
        alias_2 =(EditText)findViewById(R.id.alias);
        hashtag = (MultiAutoCompleteTextView) findViewById(R.id.hashtag);
        // Suggests entries from the item array. CommaTokenizer lets several comma-separated tags
        // be entered, and a threshold of 1 shows suggestions after one typed character.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, item);
        hashtag.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        hashtag.setThreshold(1);
        hashtag.setAdapter(adapter);
        age =(EditText)findViewById(R.id.age);
        status =(EmojiconEditText)findViewById(R.id.status);
        rootView=findViewById(R.id.root_view);
        emoji = (ImageView) findViewById(R.id.emoji);
        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojIcon.ShowEmojIcon();
            }
        });

        // Keeps the gender field in step with the spinner, including when SetInfoAsync changes the
        // selection with setSelection.
        Sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gender = Sex.getSelectedItem() + "";

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // emojIcon is assigned here, after the emoji click listener was set; that listener reads
        // the field only when clicked, by which time it holds this instance.
        emojIcon = new EmojIconActions(this, rootView, status, emoji);
        // Closes the emoji popup whenever the soft keyboard opens or closes, so the two never show
        // together.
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
        // Draws emoji with the library's own images rather than the system font.
        emojIcon.setUseSystemEmoji(false);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Upload_Image();
            }
        });
        // Runs on the thread pool executor, so it does not queue behind other AsyncTasks on the
        // default serial executor.
        new SetInfoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        done.setOnClickListener(this);


        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Toolbar alpha and image offset are set only in the scroll callback, so they are applied
        // again for the restored scroll position.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.colorPrimaryAlias);
        // Alpha is the scroll fraction of the header height, capped at 1. With a height of 300 px,
        // scrollY 150 gives 0.5 and scrollY 600 gives 1. The image moves at half speed: scrollY
        // 150 gives a 75 px translation, using integer division.
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
    }



    public void Upload_Image() {
        // The list index of each option is the case number in the switch below.
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // Open the camera and let the user take a photo.
                        outputFileUri = Uri.fromFile(getTempFile());
                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(takePicture, ACTIVITY_TAKE_PHOTO);
                        break;
                    case 1:
                        // Opens the gallery picker through the crop library; its result returns to
                        // onActivityResult with Crop.REQUEST_PICK.
                        Crop.pickImage(EditProfile.this);
                        break;
                    case 2:
                        dialog.dismiss();
                        break;

                }
                // The dialog is dismissed after every choice, so case 2 needs no other work.
                dialog.dismiss();
            }
        });
        builder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A picked image is cropped only on RESULT_OK, but a crop result goes to handleCrop for
        // any result code so that crop errors can be shown.
        if ((requestCode == Crop.REQUEST_PICK) && (resultCode == RESULT_OK)) {
            Uri uri = result.getData();
            beginCrop(uri);
        }
        else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
        else if ((requestCode == ACTIVITY_TAKE_PHOTO) && (resultCode == RESULT_OK)) {
            // A successful camera result is cropped from the file the camera wrote.
            // outputFileUri is set only by the Take Photo choice, which told the camera to write
            // there.
            Uri uri = outputFileUri;
            beginCrop(uri);
        }
    }
    private void beginCrop(Uri uri) {
        // Each crop is written to the same "cropped" file in the cache directory, overwriting the
        // one before.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        // asSquare fixes a 1:1 aspect ratio; the result comes back with Crop.REQUEST_CROP.
        Crop.of(uri, outputUri).asSquare().start(this);
    }
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {


            try {
                // Reads the whole cropped file as a full-size bitmap.
                Bitmap bitmap= MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(result));
                ByteArrayOutputStream stream=new ByteArrayOutputStream();
                // Scale to a width of 512 pixels, keeping the aspect ratio.
                int new_height=(int)(bitmap.getHeight()*(512.0/bitmap.getWidth()));
                int new_width=512;
                // A 1024x1024 crop becomes 512x512, and a 1000x800 image would become 512 by 800 *
                // 0.512 = 409.6, truncated to 409.
                Bitmap scaled=Bitmap.createScaledBitmap(bitmap,new_width,new_height,true);
                // JPEG at quality 100; these bytes become the base64 upload.
                scaled.compress(Bitmap.CompressFormat.JPEG,100,stream);
                byte[] imag = stream.toByteArray();
                // The round avatar shows the scaled copy, while the header shows the full-size
                // crop stretched with FIT_XY.
                profile.setImageBitmap(scaled);
                ((ImageView) mImageView).setImageBitmap(bitmap);
                ((ImageView) mImageView).setScaleType(ImageView.ScaleType.FIT_XY);
                // Base64.DEFAULT inserts line breaks into the encoded text.
                base64 = Base64.encodeToString(imag, Base64.DEFAULT);
                Logs.e("base64", base64);

            } catch (Exception e) {
                // On any failure while reading or scaling, base64 and both images keep their
                // earlier values.
                Logs.e("e", "e", e);

            }

        } else if (resultCode == Crop.RESULT_ERROR) {
            // Shows the crop library's error message when cropping fails.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Always returns the same aliasprofile.jpg, so each new photo overwrites the last one. mkdir
     * creates only the last directory level.
     */
    private File getTempFile() {

        File folder = new File(PathUtils.getImageProfileDir());
        if (!folder.exists()) {
            folder.mkdir();
        }
        final File image = new File(folder, "aliasprofile.jpg");
        return image;
    }
    private void validations() {
        // Only the alias name is required; age, hashtags and status may be sent empty.
        if (TextUtils.isEmpty(alias_2.getText().toString())) {
            Toast.makeText(getApplication(), "Please enter Alias Name", Toast.LENGTH_LONG).show();
        }
        else {
            UpdateProfile();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.done){
            validations();
        }
    }

    private void UpdateProfile() {
        Logs.e("enter", "8");
        // The non-cancelable dialog blocks input until the response or error listener dismisses
        // it.
        progressDialog = ProgressDialog.show(EditProfile.this, "", "Update profile...");
        progressDialog.setCancelable(false);
        Hashtag = hashtag.getText().toString();



        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String url = Webservices.Base_url + "updatealias.json";
        Logs.e("url", url);
        JSONObject jsonObj = new JSONObject();
        try {
            // userid and buddyid are both the alias ID; the old_ values come from preferences
            // before the update, and city and old_city both use Constants.CITY_TEMP.
            jsonObj.put("city", Constants.CITY_TEMP);
            jsonObj.put("latitude", Latitude);
            jsonObj.put("longitude", Longitude);
            jsonObj.put("profile_pic", base64);
            jsonObj.put("userid", userInfoPreferences.GetAliasID());
            jsonObj.put("hashtag", Hashtag);
            jsonObj.put("age", age.getText().toString());
            jsonObj.put("sex", gender);
            jsonObj.put("username", alias_2.getText().toString());
            jsonObj.put("status", status.getText().toString());
            jsonObj.put("buddyid", userInfoPreferences.GetAliasID());
            jsonObj.put("old_age", userInfoPreferences.GetAliasAge());
            jsonObj.put("old_city", Constants.CITY_TEMP);
            jsonObj.put("old_sex", userInfoPreferences.GetAliasSex());
            // GCM registration ID of this device, sent as tokenvalue.
            jsonObj.put("tokenvalue", GCMRegistrar.getRegistrationId(getApplicationContext()));
            AliasNotificationsPreferences notificationsPreferences=new AliasNotificationsPreferences(this);
            // location_setting is "1" or "0" from the notification preferences; discovery_setting
            // is always "1".
            if(notificationsPreferences.GetLocationSettings()) {
                jsonObj.put("location_setting", "1");
            } else {
                jsonObj.put("location_setting", "0");
            }
            jsonObj.put("discovery_setting", "1");
        } catch (JSONException e) {
            Logs.e("JS", jsonObj + "");
            Logs.e("e", "e", e);

        }
        Logs.d("JsonParam", "::" + jsonObj);

        // The listener gets the response as a string, which is decrypted with
        // CommonMethods.Decrypt before it is parsed.
        CustomJSONObjectRequest request = new CustomJSONObjectRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes whether the update succeeds
                // or fails.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String decrypt_value = CommonMethods.Decrypt(response);
                try {
                    JSONObject jsonObject = new JSONObject(decrypt_value);
                    Logs.e("response", "" + jsonObject);
                    // A reply counts as success when userid is not the text "null". getString
                    // throws if the key is missing, and the catch below treats that as a failure.
                    if (!"null".equals(jsonObject.getString("userid"))) {
                        // The old picture URL is read before it is overwritten, so that it can be
                        // evicted below.
                        String prev_image=userInfoPreferences.GetAliasProfilePic();
                        // Stored values come from the server's reply, not from the form, except
                        // base64, which is the local picture.
                        userInfoPreferences.SetAliasProfilePic(CommonMethods.ConvertParseString(jsonObject,"profile_pic"));
                        userInfoPreferences.SetAliasHashTag(CommonMethods.ConvertParseString(jsonObject, "hashtag"));
                        userInfoPreferences.SetAliasUsername(CommonMethods.ConvertParseString(jsonObject, "username"));
                        userInfoPreferences.SetAliasSex(CommonMethods.ConvertParseString(jsonObject, "sex"));
                        userInfoPreferences.SetAliasAge(CommonMethods.ConvertParseInteger(jsonObject, "age"));
                        userInfoPreferences.SetAliasStatus(CommonMethods.ConvertParseString(jsonObject, "status"));
                        userInfoPreferences.SetAliasBase64(base64);
                        // SetAST(true) makes SetInfoAsync fill the form from preferences the next
                        // time this screen opens.
                        userInfoPreferences.SetAST(true);
                        JSONObject dbobj = new JSONObject();
                        // Only when there was an earlier picture: its URL is removed from the
                        // image loader's disk and memory caches. A JSON object with case 2, the
                        // old URL and the new alias details is then passed to UpdationThread.
                        if (!TextUtils.isEmpty(prev_image)) {
                            DiskCacheUtils.removeFromCache(prev_image, ImageLoader.getInstance().getDiskCache());
                            MemoryCacheUtils.removeFromCache(prev_image, ImageLoader.getInstance().getMemoryCache());
                            try {
                                dbobj.put("case", 2);
                                dbobj.put("url", prev_image);
                                dbobj.put("module", "Alias");
                                dbobj.put("aliasId", userInfoPreferences.GetAliasID());
                                dbobj.put("hashTag", userInfoPreferences.GetAliasHashTag());
                                dbobj.put("aliasName", userInfoPreferences.GetAliasUsername());
                                dbobj.put("profile", userInfoPreferences.GetAliasProfilePic());
                                dbobj.put("status",userInfoPreferences.GetAliasStatus());
                            }catch(Exception e){
                                Logs.e("e","e",e);

                            }
                            UpdationThread updationThread1 = new UpdationThread();
                            updationThread1.execute(dbobj.toString());
                        }
                        // The home screen is opened and this activity finishes, so Back does not
                        // return to the submitted form.
                        Intent edit_Intent = new Intent(EditProfile.this, AliasHomeActivity.class);
                        startActivity(edit_Intent);
                        finish();



                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(EditProfile.this, "Fail to Update, Try again!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(EditProfile.this, "Fail to Update, Try again!", Toast.LENGTH_LONG).show();
                }


            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(EditProfile.this, "Fail to Update, Try again!", Toast.LENGTH_LONG).show();
            }
        });

        request.mRequestBody = jsonObj.toString();
        // 60-second timeout and zero retries, so one press of done sends the update once.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
        request.setTag(REQUEST_TAG);

    }




    /**
     * Its own progressDialog field hides the outer one, so dismissing it leaves the update dialog
     * alone.
     */
    class SetInfoAsync extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(EditProfile.this, "", "Please wait a moment");
            progressDialog.setCancelable(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Downloads the saved picture so base64 holds it even if the user never crops a
                // new one; this path encodes PNG, while handleCrop encodes JPEG.
                if(!TextUtils.isEmpty(userInfoPreferences.GetAliasProfilePic())) {
                    URL url = new URL(userInfoPreferences.GetAliasProfilePic());
                    InputStream in = url.openConnection().getInputStream();
                    Bitmap mIcon_val;
                    try {
                        // decodeStream returns null for data it cannot decode, and base64 is then
                        // left unchanged.
                        mIcon_val = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    if (mIcon_val != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        mIcon_val.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        base64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    }
                }
            } catch (IOException e) {
                // Only IOException is caught here, which includes a malformed URL.
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The form is filled only after SetAST(true) has been stored, as UpdateProfile does on
            // success.
            if (userInfoPreferences.GetAST()){
                hashtag.setText(userInfoPreferences.GetAliasHashTag());
                status.setText(userInfoPreferences.GetAliasStatus());
                alias_2.setText(userInfoPreferences.GetAliasUsername());
                age.setText(userInfoPreferences.GetAliasAge() + "");
                // Any stored sex other than "Male" (in any case) selects index 1, Female.
                if(userInfoPreferences.GetAliasSex().equalsIgnoreCase("Male")){
                    Sex.setSelection(0);
                }else{
                    Sex.setSelection(1);
                }

            }
            // The avatar and the header both load the stored picture URL through
            // CommonMethods.SetProfileImageAlias.
            if (!TextUtils.isEmpty(userInfoPreferences.GetAliasProfilePic())) {
                CommonMethods.SetProfileImageAlias(userInfoPreferences.GetAliasProfilePic(), EditProfile.this, profile);

            }if (!TextUtils.isEmpty(userInfoPreferences.GetAliasProfilePic())) {
                CommonMethods.SetProfileImageAlias(userInfoPreferences.GetAliasProfilePic(), EditProfile.this, (ImageView) mImageView);

            }
            ((ImageView) mImageView).setScaleType(ImageView.ScaleType.FIT_XY);

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(Object response) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow, closes the screen.
        finish();//im closing the activity
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        // Get the selected item, then display a Toast with some information about it
        Toast.makeText(getBaseContext(),"Position:"+position+" Month:"+parent.getItemAtPosition(position),Toast.LENGTH_LONG).show();
        Logs.d("AutocompleteContacts","Position:"+position+" Month:"+parent.getItemAtPosition(position));
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Logs.e("AutocompleteContacts", "onItemSelected() position " + position);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Hides the soft keyboard from the focused view's window.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }


    /**
     * Hashtag suggestions for the hashtag field. As a field initializer it is filled before
     * onCreate uses it.
     */
    String[] item = {"#BlindDate", "#MovieDate", "#LunchDate", "#DinnerDate", "#LongDrive", "#ShoppingTogether", "#WildParty", "#ShareBoredom",
            "#ThrowingParty", "#KittyParty", "#LetsGoPubTonight", "#FarmHouseParty", "#MyBirthDayToday", "#AroundYou", "#LoveandFun",
            "#Gossip", "#LetsPlay", "#Antakshri", "#Politics"
    };

    View rootView;
    EmojIconActions emojIcon;
    public ImageView emoji;
    /**
     * Tag set on the update request, which Volley uses to cancel requests by tag.
     */
    String REQUEST_TAG = "Request";
    /**
     * Hashtag text captured when UpdateProfile starts and sent as hashtag.
     */
    String Hashtag = "";


}
