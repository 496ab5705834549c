package net.calbenor;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import backup.ContactAsyncTask;

import com.android.volley.VolleyError;

import interfaces.IAsyncTask;

import preferences.UserInfoPreferences;

/**
 * This activity fetches the contacts in the background and then opens the home screen
 */
public class FetchContacts extends AppCompatActivity implements IAsyncTask {

	public static final String REQUEST_TAG = "MainVolleyActivity";
	private ImageView loading;
	public ProgressBar p;
	public String phone;
	UserInfoPreferences userInfoPreferences;

	/* Marshal Mallow Arguments */
	final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

	/**
	 * This is method used to create
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fetch_contacts);

		/* Remember the current screen */
		SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
		// commit writes synchronously, so the stored screen value is on disk before any fetch
		// starts.
		preferencesEditor.putInt("screen", 4);
		preferencesEditor.commit();

		/* For APIs Above Marsh Mallow */
		if (Build.VERSION.SDK_INT >= 23) {
			// Runtime permission requests exist only from API 23. Older devices grant
			// READ_CONTACTS at install, so the fetch starts at once.
			AskMarshMallowPermissions();
		} else {
			OnRefreshListener();
		}
	}

	/**
	 * This is method used to Ask Permission Request for Marshall
	 * It is Added in Request Tag : REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
	 **/
	@RequiresApi(api = Build.VERSION_CODES.M)
	protected void AskMarshMallowPermissions() {

		int storage = ActivityCompat.checkSelfPermission(FetchContacts.this, Manifest.permission.READ_CONTACTS);
		if (storage != PackageManager.PERMISSION_GRANTED) {
			/* We don't have permission so prompt the user */
			ActivityCompat.requestPermissions(FetchContacts.this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
		} else {
			OnRefreshListener();
		}

	}

	/**
	 * This is the callback method used
	 **/
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
				// An empty grantResults means the request was interrupted and counts as a denial.
				// On denial no fetch starts and only the toast is shown.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted, fetch the contacts
					OnRefreshListener();

				} else {
					// permission denied
					Toast.makeText(FetchContacts.this, "You need to allow read contacts permission.", Toast.LENGTH_SHORT).show();

				}
		}
	}

	/**
	 * This is method used to call async task to fetch contacts
	 **/
	public void OnRefreshListener() {

		loading = (ImageView) findViewById(R.id.loading);
		loading.setBackgroundResource(R.drawable.anim);
		// Posted so the animation starts after the view is attached; an AnimationDrawable started
		// directly in onCreate may not run.
		loading.post(new Runnable() {
			@Override
			public void run() {
				((AnimationDrawable) loading.getBackground()).start();
			}
		});

		ContactAsyncTask contactAsyncTask = new ContactAsyncTask(FetchContacts.this, this);
		// THREAD_POOL_EXECUTOR runs the fetch in parallel instead of queuing it behind other
		// AsyncTasks on the serial executor.
		contactAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * This is method used to from Asyntask post excute
	 **/
	@Override
	public void OnPostExecute(Object result) {
		AppHomeScreen();
	}

	@Override
	public void onProgressUpdate(int Progress) {

	}

	@Override
	public void OnPreExecute() {

	}

	/**
	 * This is method used to from Asyntask get error response
	 **/
	@Override
	public void OnPostErrorExecute(VolleyError error) {
		// The snackbar stays for 120000 ms (2 minutes). Retry reruns the fetch, and loading is
		// already set because OnRefreshListener always runs before the task.
		Snackbar.make(loading, "Contacts refresh fail!", 120000)
.setAction("Retry", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OnRefreshListener();
			}
		}).show();
	}

	/**
	 * This is method used to start app home screen and finish this screen
	 **/
	private void AppHomeScreen() {
		Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
		// NEW_TASK with CLEAR_TASK empties the back stack, so Back from home does not return to
		// this screen.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(homeIntent);
		finish();
	}
}
