/*
 * Collects a group name and an optional square group photo, then passes both to
 * AddGroupParticipate and closes. The photo path starts in Upload_Image's dialog. It then goes to
 * either the camera, which writes to a fixed temp file, or Crop.pickImage. From there
 * onActivityResult hands the image to beginCrop for a square crop into the cache directory.
 * handleCrop then shows the result and stores its URI string in image. The scroll view reports
 * back through onScrollChanged, which fades in the toolbar colour and shifts the header image for
 * a parallax effect.
 */
package net.calbenor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.soundcloud.android.crop.Crop;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;

import util.Logs;
import util.PathUtils;

public class CreateGroup extends BaseActivity implements
		ObservableScrollViewCallbacks {

	/**
	 * Scroll distance in pixels over which the toolbar goes from fully transparent to fully
	 * coloured.
	 */
	private int mParallaxImageHeight;
	private ImageView mImageView;
	private View mToolbarView;
	private ObservableScrollView mScrollView;
	EmojIconActions emojIcon;
	public ImageView emoji;
	EmojiconEditText groupname;
	View rootView;
	TextView submit;
	/**
	 * URI string of the last successful crop; it stays empty if no photo was chosen and is passed
	 * on as the "image" extra either way.
	 */
	String image="";
	/**
	 * Target file for the camera shot; the dialog sets it before the camera starts, and it is read
	 * back when ACTIVITY_TAKE_PHOTO returns.
	 */
	private Uri outputFileUri;
	/**
	 * Request code for the camera intent, kept apart from the Crop library's request codes in
	 * onActivityResult.
	 */
	private static final int ACTIVITY_TAKE_PHOTO = 1;
	private FloatingActionButton upload_button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
getSupportActionBar().setTitle("Create Group");
		groupname=(EmojiconEditText) findViewById(R.id.status);
		rootView=findViewById(R.id.root_view);
		emoji = (ImageView) findViewById(R.id.emoji);
		emojIcon = new EmojIconActions(this, rootView, groupname, emoji);
		emoji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				emojIcon.ShowEmojIcon();

			}
		});

		emojIcon.setUseSystemEmoji(false);
		emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
			@Override
			public void onKeyboardOpen() {
				Logs.e("Keyboard", "open");
			}

			@Override
			public void onKeyboardClose() {
				Logs.e("Keyboard", "close");
			}
		});
		mImageView = (ImageView) findViewById(R.id.image);
		mToolbarView = findViewById(R.id.toolbar);
		// Start with a fully transparent toolbar so the header image shows through until the user
		// scrolls.
		mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0,
				getResources().getColor(R.color.colorPrimary)));
		mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
		mScrollView.setScrollViewCallbacks(this);
		mParallaxImageHeight = getResources().getDimensionPixelSize(
				R.dimen.parallax_image_height);
		submit=(TextView) findViewById(R.id.next);
		upload_button = (FloatingActionButton) findViewById(R.id.fab);
		upload_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Upload_Image();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty name shows a toast and keeps the user here; any non-empty text, even
				// only spaces, moves on.
				if(groupname.getText().length()>0) {
					Intent i = new Intent(getApplicationContext(), AddGroupParticipate.class);
					i.putExtra("groupname", groupname.getText().toString());
					i.putExtra("image", image);
					startActivity(i);
					// Finishing here means going back from the participant screen does not return
					// to this one.
					finish();
				}

			else{
					Toast.makeText(getApplicationContext(),"Please Enter GroupName",Toast.LENGTH_LONG).show();
				}
			}
		});
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if(menuItem.getItemId()==android.R.id.home)
		finish();
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		int baseColor = getResources().getColor(R.color.colorPrimary);
		// Alpha grows linearly with the scroll; with a 300 px parallax height, scrollY 150 gives
		// 0.5 and scrollY 450 is capped at 1.
		float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
		mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha,
				baseColor));
		// Integer division moves the image half the scroll distance, so scrollY 151 shifts it by
		// 75 px.
		ViewHelper.setTranslationY(mImageView, scrollY / 2);
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reapplies toolbar colour and image offset for the restored scroll position, since no
		// scroll event fires for it.
		onScrollChanged(mScrollView.getCurrentScrollY(), false, false);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			beginCrop(data.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
		else if (requestCode == ACTIVITY_TAKE_PHOTO && resultCode == RESULT_OK) {
			beginCrop(outputFileUri);
		}
	}
	private String base64;
	private void beginCrop(Uri source) {
		// Each crop writes to the same "cropped" file in the cache directory, replacing the
		// previous one.
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
		Crop.of(source, outputUri).asSquare().start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			mImageView.setImageURI(Crop.getOutput(result));
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				// Reloads the cropped image as a bitmap to build a 512-pixel-wide PNG copy,
				// encoded as base64.
				Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(result));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				double y = originalBitmap.getHeight();
				double x = originalBitmap.getWidth();
				// x is a double, so 512 / x is not integer division; a 1000 by 800 crop gives 800
				// * 0.512 = 409.6, truncated to 409, keeping the aspect ratio.
				int height = (int) (y * (512 / x));
				Bitmap mScaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 512, height, true);
				mScaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] b = baos.toByteArray();
				base64 = Base64.encodeToString(b, Base64.DEFAULT);
				Logs.e("base64", base64);
				image=Crop.getOutput(result).toString();
			} catch (Exception e) {
				Logs.e("e","e",e);

			}

		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	public void Upload_Image(){
		final CharSequence[] items = { "Take Photo", "Choose from Gallery", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(CreateGroup.this);
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Cases follow the order of items: 0 is camera, 1 is gallery, 2 is cancel.
				switch (item) {
					case 0:
						outputFileUri=Uri.fromFile(getTempFile(getApplicationContext()));
						Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
						camera.putExtra(MediaStore.EXTRA_OUTPUT,outputFileUri);
						startActivityForResult(camera, ACTIVITY_TAKE_PHOTO);
						break;
					case 1:
						Crop.pickImage(CreateGroup.this);
						break;

					case 2:
						dialog.dismiss();
						break;
				}
				// Closes the dialog after any choice, including the two that start another
				// activity.
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private File getTempFile(Context context) {
		File imageDir = new File(PathUtils.getImageProfileDir());
		if (!imageDir.exists()) {
			// mkdir creates only the last directory level.
			imageDir.mkdir();
		}
		// The file name is fixed, so each new camera shot replaces the previous one.
		return new File(imageDir, "image.jpg");
	}
}
