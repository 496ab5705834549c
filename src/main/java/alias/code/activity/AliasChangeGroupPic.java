/*
 * Shows a group's current picture full-screen and lets the user replace it. The picture comes from
 * grouppic_url plus column 3 of the group row for the "username" extra, and tapping it slides the
 * toolbar out and back. Any menu item other than Up opens a camera or gallery chooser; both routes
 * pass through the Crop library to a square image in the cache dir, which is scaled to 512 wide,
 * JPEG-encoded, Base64-encoded and posted as JSON through Volley. The decrypted response's
 * image_url tail goes to ChangeGroupPicAsync, which calls ChangeGroupPicAlias off the main thread
 * and finishes on success. The progress dialog shown before the upload is dismissed on each error
 * path and when the task ends.
 */
package alias.code.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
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

import sql.AliasDB;
import sql.DB;

import util.CommonMethods;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.VolleyErrorHelper;
import util.Webservices;

public class AliasChangeGroupPic extends AppCompatActivity {
    /**
     * Set when the camera is chosen and read back in onActivityResult to start the crop.
     */
    private Uri outputFileUri;
    /**
     * True while the toolbar is slid out of view.
     */
    Boolean click = false;
    /**
     * Request code for the camera; kept distinct from the Crop library's pick and crop codes so
     * onActivityResult can tell them apart.
     */
    private static final int ACTIVITY_TAKE_PHOTO = 1;
    Toolbar toolbar;
    private RequestQueue mQueue;
    /**
     * Tag put on upload requests so they can be cancelled together through the queue.
     */
    public final static String REQUEST_TAG = "MainVolleyActivity";
    ProgressDialog progressDialog;
    private String base64, group_image_url;
    TextView number;
    ImageView imageView;
    /**
     * Group id read from the "username" extra; later passed to ChangeGroupPicAsync.
     */
    String GroupID;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_media);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imageView = (ImageView) findViewById(R.id.image);
        number = (TextView) findViewById(R.id.number);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("CalbeNor");
        // Start lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Do something for lollipop and above versions
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
        }
        toolbar.setTitleTextColor(Color.WHITE);
        number.setVisibility(View.GONE);
        final AliasDB mDb = AliasDB.getInstance(AliasChangeGroupPic.this);
        progressDialog = new ProgressDialog(AliasChangeGroupPic.this);
        progressDialog.setTitle("Uploading...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setCancelable(false);
        Intent intent = getIntent();
        GroupID = intent.getStringExtra("username");
        Cursor c = mDb.getGroupData(GroupID);
        // The cursor is closed in finally even if loading throws; a null or empty result keeps the
        // layout's default image.
        try{
            if (c != null && c.moveToFirst()) {
                CommonMethods.SetAliasGroupProfileImage1(Webservices.grouppic_url + c.getString(3), AliasChangeGroupPic.this, imageView);
            }
        }finally {
            if(c != null) c.close();
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!click) {
                    // getBottom is the toolbar's lower edge measured from the parent's top, so
                    // translating by its negative moves it fully above the screen.
                    toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
                    click = true;
                } else {
                    toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
                    click = false;
                }
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Any item other than Up, not one specific id, opens the photo chooser.
        if (item.getItemId () == android.R.id.home) {
            finish();
        }
        else
        {
            Upload_Image();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.group_profile, menu);
        return super.onCreateOptionsMenu (menu);
    }
    public void Upload_Image() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(
                AliasChangeGroupPic.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Cases follow the order of items; the dismiss after the switch runs for all
                // three, so Cancel dismisses twice, which has no further effect.
                switch (item) {
                    case 0:

                        // outputFileUri must be set before the camera returns, because
                        // onActivityResult crops this file when the camera result is OK.
                        outputFileUri = Uri.fromFile(getTempFile(AliasChangeGroupPic.this.getApplicationContext()));
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(intent, ACTIVITY_TAKE_PHOTO);
                        break;
                    case 1:
                        // Starts a gallery pick whose result returns with Crop.REQUEST_PICK.
                        Crop.pickImage(AliasChangeGroupPic.this);
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
                dialog.dismiss();

            }

        });
        builder.show();
    }
    private File getTempFile(Context context) {
        // returns <external storage>/CalbeNor/image.jpg
        final File path = new File(Environment.getExternalStorageDirectory(),"CalbeNor" );
        if(!path.exists()){
            path.mkdir();
        }
        // The file name is fixed, so each capture overwrites the previous one.
        return new File(path, "image.jpg");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only a successful pick crops the returned data, and only a successful camera capture
        // crops outputFileUri.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        } else if (requestCode == ACTIVITY_TAKE_PHOTO && resultCode == RESULT_OK) {
            beginCrop(outputFileUri);
        }
    }
    private void beginCrop(Uri source) {
        // A fixed "cropped" file in the cache dir, overwritten by each crop.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        // asSquare forces a 1:1 crop, so after scaling the image comes out 512 by 512.
        Crop.of(source, destination).asSquare().start(AliasChangeGroupPic.this);
    }
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            imageView.setImageURI(Crop.getOutput(result));
            Bitmap bm;
            try {
                bm = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(result));
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // scale to a width of 512 keeping the aspect ratio
                int targetHeight = (int) ((double) bm.getHeight() * (512.0 / (double) bm.getWidth()));
                bm = Bitmap.createScaledBitmap(bm, 512, targetHeight, true);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // Flag 0 is Base64.DEFAULT, which inserts line breaks into the encoded text.
                base64 = Base64.encodeToString(bytes.toByteArray(), 0);
                UploadFile(base64);
                Logs.e("base64",base64);
            } catch (Exception e) {
                // If reading or scaling throws, UploadFile is never reached, so no dialog shows
                // and nothing is sent.
                Logs.e("e", "e", e);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    public void UploadFile(String image_url) {
        // The guard keeps a second upload from showing the dialog again while it is up.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();

        String uri = Webservices.file_upload_url;

        JSONObject js = new JSONObject();

        try {
            js.put("name", "jpg");
            js.put("username", "UserUploads");
            js.put("image_url", image_url);
            // A fresh random 10-character value is sent with every upload.
            js.put("password", CommonMethods.randomString(10));
        } catch (JSONException e) {
        }

        CustomJSONObjectRequest jsObjRequest = new CustomJSONObjectRequest(
                Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response body is decrypted before parsing; a missing image_url key raises
                // JSONException and takes the failure path below.
                String decrypedtString = CommonMethods.Decrypt(response);
                try {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    JSONObject jsonObject = new JSONObject(decrypedtString);
                    DB.getInstance(getApplicationContext());
                    group_image_url = jsonObject.getString("image_url");
                    // Keeps the text from the last "/" on, slash included: "a/b/x.jpg" becomes
                    // "/x.jpg".
                    group_image_url = group_image_url.substring(group_image_url.lastIndexOf("/"));
                    // The dialog stays up; ChangeGroupPicAsync dismisses it when it finishes.
                    new ChangeGroupPicAsync(AliasChangeGroupPic.this,GroupID,group_image_url).execute();

                } catch (JSONException e) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(),"Fail to update groupIcon.Please Try Again",Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors close the dialog and show Volley's error text in a
                        // snackbar on the toolbar.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        String message = VolleyErrorHelper.getMessage(error, AliasChangeGroupPic.this);
                        CommonMethods.showSnackBarMessage(toolbar, message);
                    }
                });
        jsObjRequest.mRequestBody = js.toString();
        // 160-second timeout with zero retries, so the POST is never resent automatically.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(160 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(jsObjRequest);
        // Set the tag on the request.
        jsObjRequest
                .setTag(REQUEST_TAG);
    }
    /**
     * Inner class so onPostExecute can reach the activity's progressDialog and finish().
     */
    class ChangeGroupPicAsync extends AsyncTask<String, Object, Boolean> {
        Context context;
        String GroupID,ImageURLPath;
        ChangeGroupPicAsync(Context con,String groupid,String imagePath)
        {
            context = con;
            GroupID = groupid;
            ImageURLPath = imagePath;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a background thread; its boolean decides between finishing and the failure
            // toast.
            return CommonMethods.ChangeGroupPicAlias(context, GroupID, ImageURLPath);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On false the activity stays open so the user can try again, after StartServiceMethod
            // is called.
            if(result == true){
                finish();
            }else
            {
                CommonMethods.StartServiceMethod(AliasChangeGroupPic.this);
                Toast.makeText(getApplicationContext(), "Fail to update groupIcon.Please Try Again", Toast.LENGTH_LONG).show();
            }
        }
    }
}
