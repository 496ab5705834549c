/*
 * Lets the user change their display name and profile picture, then posts both to the profile
 * update service. A new picture comes from the camera or the gallery and goes through a square
 * crop. It is then scaled to 512 pixels wide, JPEG-encoded and kept as Base64 in a field until the
 * done button sends it with the name, status and GCM registration id. Volley calls back onResponse
 * or onErrorResponse on this activity. On success the old picture is evicted from the image loader
 * caches, a change record goes to UpdationThread, the new name is stored locally and HomeActivity
 * opens. Scrolling fades in the toolbar and shifts the header image.
 */
package net.calbenor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import normalmode.code.activity.ShowProfilePic;
import normalmode.code.backgroundtasks.UpdationThread;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.PathUtils;
import util.Webservices;

/**
 * The activity is its own Volley listener and error listener for the update request, its own
 * scroll callback for the parallax header, and the click listener for the header image.
 */
public class EditProfile extends BaseActivity implements ObservableScrollViewCallbacks , Response.Listener, Response.ErrorListener, View.OnClickListener {

	/**
	 * Request code for the camera capture. onActivityResult sends a successful capture on to
	 * beginCrop with outputFileUri.
	 */
	private static final int ACTIVITY_TAKE_PHOTO = 1;
	/**
	 * Holds the camera's target file between launching the capture intent and onActivityResult,
	 * which hands it to beginCrop.
	 */
	private Uri outputFileUri;
	public static final String REQUEST_TAG = "MainVolleyActivity";
	private ObservableScrollView mScrollView;
	private ImageView mImageView;
	private View mToolbarView;
	/**
	 * Scroll distance at which the toolbar becomes fully opaque; onScrollChanged divides by it.
	 */
	private int mParallaxImageHeight;

	/**
	 * Non-cancelable, so it stays up until onResponse or onErrorResponse dismisses it.
	 */
	private ProgressDialog loading;
	private File myFile;
	String timeStamp;

	private UserInfoPreferences userInfoPreferences;

	private RequestQueue mQueue;
	EditText Name;

	/**
	 * Stays null until handleCrop succeeds. If it is still null when UpdateProfile runs,
	 * org.json's put drops the image_url key instead of sending an empty value.
	 */
	private String base64;
	TextView done;
	FloatingActionButton fab;
	CircleImageView profile;
	ImageView image;
	/**
	 * When false, tapping the header image opens the full-size viewer. When true, the tap reopens
	 * the photo chooser.
	 */
	boolean show_profile;

	/**
	 * This is method used to create
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile);
		// Keeps the keyboard closed on entry even though the name field is prefilled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//This is the line used to show transparent status bar
		if(Build.VERSION.SDK_INT >= 21){
			Window window = EditProfile.this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(EditProfile.this,R.color.colorPrimaryDark));
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mImageView = (ImageView) findViewById(R.id.image);
		mToolbarView = findViewById(R.id.toolbar);
		setSupportActionBar((Toolbar) mToolbarView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);


		// The toolbar starts fully transparent (alpha 0) and only gains colour through
		// onScrollChanged.
		mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.colorPrimary)));
		mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
		mScrollView.setScrollViewCallbacks(this);

		loading = new ProgressDialog(EditProfile.this);
		loading.setMessage("Updating...");
		loading.setCancelable(false);

		fab = (FloatingActionButton)findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Upload_Image();
			}
		});

		image = (ImageView) findViewById(R.id.image);
		image.setOnClickListener(this);
		profile = (CircleImageView) findViewById(R.id.profile_image);
		done = (TextView) findViewById(R.id.done);
		userInfoPreferences = new UserInfoPreferences(getApplicationContext());

		// Both views load the same server URL: the pic_url base plus the username plus ".jpg".
		// onResponse evicts this exact key from the caches.
		CommonMethods.SetProfileImage(Webservices.pic_url + userInfoPreferences.GetUserName() + ".jpg", getApplicationContext(),profile);
		CommonMethods.SetProfileImage(Webservices.pic_url + userInfoPreferences.GetUserName() + ".jpg", getApplicationContext(), image);

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateProfile();
			}
		});

		Name = (EditText) findViewById(R.id.username);
		Name.setText(userInfoPreferences.GetName());
		// Puts the cursor after the prefilled name so typing appends to it.
		Name.setSelection(Name.getText().toString().length());

		mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
	}

	/**
	 * This is called when activity is again created using savedInstanceState
	 **/
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reapplies toolbar alpha and image offset for the restored scroll position; otherwise the
		// toolbar would stay at the transparent state set in onCreate.
		onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
	}

	/**
	 * Fades in the toolbar background and moves the header image as the content scrolls vertically.
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		int baseColor = getResources().getColor(R.color.colorPrimary);
		// Example: with a 300 px parallax height, scrollY 150 gives alpha 0.5, and scrollY 450 is
		// capped at 1.
		float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
		mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
		// Integer halving moves the image at half the scroll speed; scrollY 151 moves it 75 px.
		ViewHelper.setTranslationY(mImageView, scrollY / 2);
	}


	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

	}

	/**
	 * This is method used to update profile details
	 **/
	private void UpdateProfile(){
		if(loading != null && !loading.isShowing()) {
			loading.show();
		}
		// Uses the shared application-wide queue, so the request does not depend on this
		// activity's context.
		mQueue = CustomVolleyRequestQueue.getInstance(this.getApplicationContext()).getRequestQueue();

		String url = Webservices.Profile_Update_url;
		JSONObject js = new JSONObject();
		try {
			js.put("username", userInfoPreferences.GetUserName());
			js.put("status", userInfoPreferences.GetStatus());
			js.put("image_url", base64);
			js.put("name", Name.getText().toString());
			// The GCM registration id is sent with every update, whether or not the picture
			// changed.
			js.put("token", GCMRegistrar.getRegistrationId(getApplicationContext()));
			Logs.e("js", js + "");
		} catch (Exception e) {
			Logs.e("app", "e", e);
		}

		CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, url,this, this);

		Map<String, String> params = new HashMap<String, String>();
		jsonRequest.mRequestBody = js.toString();
		// 60-second timeout with zero retries, so a slow server gets the POST only once.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		//adding it to volley queue
		mQueue.add(jsonRequest);
		//Setting tag to request
		jsonRequest.setTag(REQUEST_TAG);
	}


	public void Upload_Image() {
		// The switch below relies on these indices: 0 is camera, 1 is gallery, 2 is cancel.
		final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(EditProfile.this);
		builder.setTitle("Add Photo!");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				switch (item) {
					case 0:
						// Each capture reuses the same profile.jpg path, overwriting the previous
						// one.
						outputFileUri = Uri.fromFile(getTempFile(getApplicationContext()));
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
						startActivityForResult(intent, ACTIVITY_TAKE_PHOTO);
						break;
					case 1:
						Crop.pickImage(EditProfile.this);
						break;
					case 2:
						dialog.dismiss();
						break;
				}
				// Runs for every choice, so case 2 needs no extra handling.
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and camera results count only when RESULT_OK. Crop results are always forwarded,
		// because handleCrop tells success from error itself.
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK){
			beginCrop(data.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		} else if (requestCode == ACTIVITY_TAKE_PHOTO && resultCode == RESULT_OK) {
			beginCrop(outputFileUri);
		}
	}

	/**
	 * This is method used to crop profile photo
	 **/
	private void beginCrop(Uri source) {
		// The crop output always goes to the same "cropped" file in the app cache, replacing the
		// previous crop.
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
		Crop.of(source, outputUri).asSquare().start(this);
	}

	/**
	 * This is method used to handle profile cropping
	 **/
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(result));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				double y = bitmap.getHeight();
				double x = bitmap.getWidth();
				// Width is fixed at 512 and height keeps the aspect ratio. A 1080x1080 crop gives
				// 512 * (1080 / 1080) = 512, so the result is 512x512.
				double scaledwidth = 512, scaledheight = (int) (y * (512 / x));
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) scaledwidth,
						(int) scaledheight, true);
				// Quality 100 keeps the upload as close to the crop as JPEG allows. These bytes
				// are what gets Base64-encoded below.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] b = baos.toByteArray();
				// Both the round avatar and the header show the new bitmap at once, before
				// anything is uploaded.
				profile.setImageBitmap(bitmap);
				mImageView.setImageBitmap(bitmap);
				mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				base64 = Base64.encodeToString(b, Base64.DEFAULT);
				Logs.e("base64", base64);
			} catch (Exception e) {
				Logs.e("e","e",e);
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			// A cancelled crop is neither OK nor RESULT_ERROR, so it silently leaves base64 and
			// the views unchanged.
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This is method used to save profile bitmap to myFile
	 **/
	private File savebitmap(String bmp) {
		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		OutputStream outStream = null;

		// If a file with this name exists it is deleted first, then a PNG is written to the same
		// path. Failures are only logged, and the File is returned either way.
		File file = new File(extStorageDirectory, bmp + ".png");
		if (file.exists()) {
			file.delete();
			file = new File(extStorageDirectory, bmp + ".png");
			Logs.e("file exist", file + ",Bitmap= " + bmp);


		}
		try {

			Bitmap ExloadedImage = BitmapFactory.decodeFile(file.getName());
			outStream = new FileOutputStream(file);
			ExloadedImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();

		} catch (Exception e) {
			Logs.e("ae","e",e);
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					Logs.e("ae","e",e);
				}
			}
		}
		Logs.e("file", "" + file);

		return file;

	}

	/**
	 * Names a file from the current time, has savebitmap write it, then streams that file through
	 * a Base64 encoder in 8 KB chunks.
	 */
	public String base64(Bitmap bitmap) throws IOException {
		Date date = new Date();
		final int BUFFER_SIZE = 1024 * 8;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH:mm:ss");
		timeStamp = sdf.format(date);
		myFile = savebitmap(timeStamp);

		String st = "";
		InputStream inputStream = new FileInputStream(myFile.getAbsolutePath());
		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		Base64OutputStream output64 = new Base64OutputStream(output,
				Base64.DEFAULT);
		try {
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				output64.write(buffer, 0, bytesRead);

			}
		} catch (Exception e) {
			Logs.e("exc", "e", e);
		} finally {
			inputStream.close();
		}
		// Base64OutputStream writes its last partial group and padding only on close, so this must
		// come before output is read.
		output64.close();
		st = output.toString();

		return st;
	}

	/**
	 * This is method used to create new temporary profile to storage
	 **/
	private File getTempFile(Context context) {
		File imageIterator;
		File imagePath = new File(PathUtils.getImageProfileDir());
		if (!imagePath.exists())
			imagePath.mkdir();
		// A fixed name under the profile image directory. mkdir creates only the last directory
		// level.
		imageIterator = new File(imagePath, "profile" + ".jpg");
		return imageIterator;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Dismissing the non-cancelable dialog gives the screen back, so the user can press done
		// again.
		loading.dismiss();
		Logs.e("error", "error", error);
	}

	/**
	 * This is Volley Response listener used for getting response from webservice, The UI change
	 * will happen from here.
	 */
	@Override
	public void onResponse(Object response) {
		String str = (String) response;
		// The body is decrypted before parsing. The parsed JSON is only logged, so a parse failure
		// does not stop the steps below.
		str = CommonMethods.Decrypt(str);

		try {
			JSONObject js = new JSONObject(str);
			Logs.e("response", "" + js);
		} catch (JSONException e) {

		}

		Logs.e("aaaa", Webservices.pic_url + userInfoPreferences.GetUserName() + ".jpg");
		// Evicts the old picture from disk and memory caches so the next load of this URL fetches
		// the newly uploaded image.
		DiskCacheUtils.removeFromCache(Webservices.pic_url + userInfoPreferences.GetUserName() + ".jpg", ImageLoader.getInstance().getDiskCache());
		MemoryCacheUtils.removeFromCache(Webservices.pic_url + userInfoPreferences.GetUserName() + ".jpg", ImageLoader.getInstance().getMemoryCache());
		image.setScaleType(ImageView.ScaleType.FIT_XY);

		JSONObject js = new JSONObject();
		try {
			// Change record for UpdationThread, carrying case 2, the new name and the picture URL.
			js.put("case",2);
			js.put("name",Name.getText().toString());
			js.put("url",Webservices.pic_url+userInfoPreferences.GetUserName()+".jpg");
		} catch (Exception e) {
			Logs.e("e","e",e);
		}

		Logs.d("EditProfileRep", "::" + js.toString());
		UpdationThread thread = new UpdationThread();
		thread.execute(js.toString());

		//Saving the new profile name locally
		userInfoPreferences.SetName(Name.getText().toString());

		if(loading != null && loading.isShowing()) {
			loading.dismiss();
		}


        /* Here Go to Main Page */
		finish();
		// finish is called first, so Back from HomeActivity does not return here.
		startActivity(new Intent(EditProfile.this, HomeActivity.class));

	}

	@Override
	public void onClick(View v) {
		// show_profile is not set anywhere in this class, so it stays at its default of false.
		if(show_profile){
			Upload_Image();
		} else {
			Intent intent_show = new Intent(EditProfile.this, ShowProfilePic.class);
			intent_show.putExtra("image", userInfoPreferences.GetUserName() + ".jpg");
			intent_show.putExtra("name", "Profile Photo");
			startActivity(intent_show);
		}
	}
}
