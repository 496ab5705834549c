/*
 * Shows a group's current icon full screen and lets the user replace it. onCreate loads the image
 * named in the stored group row, and tapping it slides the toolbar out of view or back. The menu
 * action opens a camera-or-gallery dialog; both routes end in a square crop, and handleCrop scales
 * the result to 512 pixels wide, encodes it as base64 JPEG and calls UploadFile. The server's
 * image_url is cut to its last path segment and passed to ChangeGroupPicAsync, which clears cached
 * copies and applies the change through CommonMethods.ChangeGroupPic. The shared progressDialog
 * spans the upload and this background step.
 */
package normalmode.code.activity;

import android.app.Activity;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import sql.DB;

import util.CommonMethods;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.VolleyErrorHelper;
import util.Webservices;

public class ChangeGroupPic extends AppCompatActivity {
    ImageView imageView;
    Toolbar toolbar;
    /**
     * click records whether the toolbar is currently hidden; the image's tap listener flips it
     * with each animation.
     */
    Boolean click = false;
    String GroupID;
    TextView number;
    private static final int ACTIVITY_TAKE_PHOTO = 1;
    /**
     * Set before the camera starts and read back in onActivityResult, since the crop starts from
     * this file and not from the returned intent.
     */
    private Uri outputFileUri;
    ProgressDialog progressDialog;
    private String base64;
    private String group_image_url;
    private RequestQueue mQueue;
    public static final String REQUEST_TAG = "MainVolleyActivity";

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
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.
                    getColor(this, android.R.color.black));
        }
        toolbar.setTitleTextColor(Color.WHITE);
        number.setVisibility(View.GONE);

        DB db = DB.getInstance(ChangeGroupPic.this);

        progressDialog = new ProgressDialog(ChangeGroupPic.this);
        progressDialog.setTitle("Uploading...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setCancelable(false);

        // The "username" extra carries the group ID used for the DB lookup and the later update.
        GroupID = getIntent().getStringExtra("username");

        Cursor cur = db.getGroupData(GroupID);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    // Column index 3 of the group row is appended to Webservices.grouppic_url to
                    // form the current icon's address; with no row the image view is left empty.
                    CommonMethods.SetGroupProfileImage1(Webservices.grouppic_url + cur.getString(3), ChangeGroupPic.this, imageView);
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!click) {
                    // Moving up by getBottom() shifts the toolbar fully above its top edge; the
                    // second tap returns it to 0.
                    toolbar.animate().
                            translationY(-toolbar.getBottom()).
                            setInterpolator(new AccelerateInterpolator()).start();
                    click = true;
                } else {
                    toolbar.animate().
                            translationY(0).
                            setInterpolator(new DecelerateInterpolator()).start();

                    click = false;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item other than the home arrow, i.e. the group_profile menu actions, opens the
        // photo source dialog.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Upload_Image();
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.group_profile, menu);
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Let the user take a photo or pick one from the gallery for the group icon
     */
    public void Upload_Image() {

        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeGroupPic.this);

        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: {
                        // The camera writes to the fixed temp file, whose URI is kept in
                        // outputFileUri for the crop step.
                        outputFileUri = Uri.fromFile(getTempFile(ChangeGroupPic.this.getApplicationContext()));

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(intent, ACTIVITY_TAKE_PHOTO);
                        break;
                    }
                    case 1: {

                        // Crop.pickImage starts the gallery with Crop.REQUEST_PICK, which
                        // onActivityResult turns into a crop.
                        Crop.pickImage(ChangeGroupPic.this);

                        break;
                    }
                    case 2: {
                        dialog.dismiss();
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // The dialog is dismissed after any choice; case 2 only dismisses.
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * File in external storage where the camera saves the captured image
     */
    private File getTempFile(Context context) {
        // The path is fixed, so every capture overwrites CalbeNor/image.jpg.
        File folder = new File(Environment.getExternalStorageDirectory(), "CalbeNor");
        // The folder is created on first use; later captures reuse it.
        if (!folder.exists()) {
            folder.mkdir();
        }
        final File photo = new File(folder, "image.jpg");
        return photo;
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Gallery and camera results need RESULT_OK to start cropping, while the crop result is
        // passed on with any code so handleCrop can report Crop.RESULT_ERROR.
        if (arg0 == Crop.REQUEST_PICK && arg1 == RESULT_OK) {
            beginCrop(arg2.getData());
        } else if (arg0 == Crop.REQUEST_CROP) {
            handleCrop(arg1, arg2);
        } else if (arg0 == ACTIVITY_TAKE_PHOTO && arg1 == RESULT_OK) {
            beginCrop(outputFileUri);

        }
    }

    private void beginCrop(Uri source) {
        // The crop always writes to the same cache file, "cropped", replacing the previous one.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        // asSquare fixes a 1:1 aspect ratio, so the scaling below normally gives 512 by 512.
        Crop.of(source, outputUri).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            imageView.setImageURI(Crop.getOutput(result));
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Crop.getOutput(result));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Scaling keeps the aspect ratio at a fixed width of 512; e.g. 1024 by 768 gives
                // ratio 0.5 and height 384, and 300 by 300 is enlarged to 512 by 512.
                double height = bitmap.getHeight();
                double width = bitmap.getWidth();
                double ratio = 512 / width;
                double newheight = ratio * height;
                int iheight = (int) newheight;
                Bitmap bitmap_new = Bitmap.createScaledBitmap(bitmap, 512, iheight, true);
                // JPEG quality 100 is the highest setting; the bytes are then base64 encoded with
                // Base64.DEFAULT, which inserts line breaks.
                bitmap_new.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byte_arr = stream.toByteArray();
                base64 = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                UploadFile(base64);
                Logs.e("base64", base64);
            } catch (Exception e) {
                // A decode or scale failure is logged. Nothing is uploaded and the user is told.
                Logs.e("e", "e", e);
                Toast.makeText(ChangeGroupPic.this.getApplicationContext(), "Fail to update groupIcon.Please Try Again", Toast.LENGTH_LONG).show();
            }


        } else if (resultCode == Crop.RESULT_ERROR) {
            // A crop error shows the library's message; a cancelled crop, matching neither code,
            // does nothing.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void UploadFile(String base64) {
        // The dialog is shown only if not already visible, so repeated uploads don't stack it.
        if(progressDialog!=null&&!progressDialog.isShowing()){
            progressDialog.show();
        }
        mQueue = CustomVolleyRequestQueue.getInstance(this.getApplicationContext()).getRequestQueue();
        String url = Webservices.file_upload_url;
        // The body is JSON with fixed name and username values, the base64 image, and a new
        // 10-character value from CommonMethods.randomString as password.
        final JSONObject json = new JSONObject();
        try {
            /**
             * Json parameters to add
             */
            json.put("name", "jpg");
            json.put("username", "UserUploads");
            json.put("image_url", base64);
            json.put("password", CommonMethods.randomString(10));
        } catch (JSONException e) {
        }

        CustomJSONObjectRequest customJSONObjectRequest = new CustomJSONObjectRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response is passed through CommonMethods.Decrypt before parsing; a
                        // missing image_url key or a non-JSON reply lands in the catch, which
                        // dismisses the dialog.
                        response = CommonMethods.Decrypt(response);

                        try {
                            if(progressDialog!=null&&!progressDialog.isShowing()){
                                progressDialog.show();
                            }
                            JSONObject obj = new JSONObject(response);
                            DB db = DB.getInstance(getApplicationContext());
                            /**
                             * if success on uploading image result back with image url
                             */
                            group_image_url = obj.getString("image_url");
                            // Only the text from the last slash on is kept, slash included; e.g.
                            // "a/b/c.jpg" becomes "/c.jpg".
                            group_image_url = group_image_url.substring(group_image_url.lastIndexOf("/"));
                            // The dialog stays up here and is dismissed in the task's
                            // onPostExecute.
                            new ChangeGroupPicAsync(ChangeGroupPic.this, GroupID, group_image_url).execute();
                        } catch (JSONException e) {
                            if(progressDialog!=null&&progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            Toast.makeText(ChangeGroupPic.this.getApplicationContext(), "Fail to update groupIcon.Please Try Again", Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // VolleyErrorHelper turns network errors into a message, which is shown as a
                // snackbar anchored to the toolbar.
                CommonMethods.showSnackBarMessage(toolbar,VolleyErrorHelper.getMessage(error,ChangeGroupPic.this));
            }
        });

        // The JSON string is set directly as the request body field of CustomJSONObjectRequest.
        customJSONObjectRequest.mRequestBody = json.toString();
        // A 160,000 ms timeout with 0 retries sends the upload once.
        customJSONObjectRequest.setRetryPolicy(new DefaultRetryPolicy(160000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(customJSONObjectRequest);
        customJSONObjectRequest.setTag(REQUEST_TAG);
    }

    /**
     * Runs the cache cleanup and group update off the main thread. Back on the main thread it
     * dismisses the outer progressDialog and either closes the screen or reports failure. Its
     * GroupID field shadows the activity's field and holds the value passed in.
     */
    class ChangeGroupPicAsync extends AsyncTask<String, Object, Boolean> {
        Context context;
        String ImageURLPath;
        String GroupID;

        ChangeGroupPicAsync(Context context, String GroupID, String ImageURLPath) {
            this.context = context;
            this.GroupID = GroupID;
            this.ImageURLPath = ImageURLPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Entries keyed by the new path are dropped from both image caches before the update,
            // so the image is not served from an older cached copy under the same name.
            DiskCacheUtils.removeFromCache(ImageURLPath, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(ImageURLPath, ImageLoader.getInstance().getMemoryCache());
            return CommonMethods.ChangeGroupPic(context, this.GroupID, this.ImageURLPath);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // A true result closes the screen; false calls CommonMethods.StartServiceMethod before
            // showing the failure toast.
            if (result) {
                finish();
            } else {
                    CommonMethods.StartServiceMethod(ChangeGroupPic.this);

                Toast.makeText(ChangeGroupPic.this.getApplicationContext(), "Fail to update groupIcon.Please Try Again", Toast.LENGTH_LONG).show();
            }
        }
    }
}
