/*
 * A settings screen for location-based alerts. The user picks a category and subcategory from the
 * local category database, a distance on a seek bar, optional keywords, and a notification tone,
 * vibration and light. These are posted to the web service. On start, get_flash asks the server
 * for an entry saved under the user id. If one comes back, the form is filled and locked, `action`
 * becomes true, and the post button deletes that entry instead of posting. A timer copies the
 * GPSTracker coordinates into strings every ten seconds, and PutFlasher sends the latest copy. The
 * vibration and light dialogs report choices back through the two listener interfaces.
 */
package flasher.code;

import adapter.NotificationLightAdapter;
import adapter.NotificationVibrateAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gcm.GCMRegistrar;

import flasher.code.adapter.FlashSubcatAdapter;

import interfaces.INotificationLight;
import interfaces.INotificationVibrate;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;

import service.GPSTracker;

import sql.FlasherCategoryDB;

import util.CommonMethods;
import util.Constants;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.SettingsConstants;
import util.Webservices;

/**
 * Implements both listener interfaces so the dialog adapters, which receive `this`, can hand the
 * chosen index back to OnNotificationVibrate and OnNotificationLight.
 */
public class notify_me extends AppCompatActivity implements INotificationVibrate, INotificationLight
{
    SharedPreferences shared;
    SeekBar distance;
    Spinner Category;
    private Spinner Subcat;
    EditText keywords;
    Toolbar toolbar;
    String userid;
    TextView limit, chatvibrate, light, chatNotificationToneText;
    RelativeLayout vibration_layout, light_layout, tone_layout;
    Button post;
    int position = 0;
    String[] categories =
            {"Airport", "Automechanic", "Barber", "Bike", "Bus", "Busstop", "Car", "Cinema",
                    "Electronics", "Events", "Fashion", "Gas Station", "Gym", "Hobbies",
                    "Hospital", "Hotel", "Jobs", "Maid", "Mobile", "Night Club",
                    "Parking", "Police Station", "Pub", "Railway Station", "Real Estate",
                    "Repairs", "Restaurant", "School", "Services", "Shop", "Spa", "Sports", "Taxi", "Traffic Jam", "Train"};
    int[] categoriesimages =
            {R.drawable.airport, R.drawable.automechanic, R.drawable.barber, R.drawable.bike, R.drawable.bus,
                    R.drawable.busstop, R.drawable.car, R.drawable.cinema, R.drawable.electronics, R.drawable.events,
                    R.drawable.fashion, R.drawable.gasstation, R.drawable.gym, R.drawable.hobbies, R.drawable.hospital,
                    R.drawable.hotel, R.drawable.jobs, R.drawable.maid, R.drawable.mobile, R.drawable.nightclub,
                    R.drawable.parking, R.drawable.policestation, R.drawable.pub, R.drawable.railwaystation, R.drawable.realestate,
                    R.drawable.repairs, R.drawable.restaurant, R.drawable.school, R.drawable.services,
                    R.drawable.shop, R.drawable.spa, R.drawable.sports, R.drawable.taxi, R.drawable.trafficjam, R.drawable.train};
    /**
     * Latitude and Longitude are string copies of the static GPSTracker values. They are set in
     * onCreate, then overwritten by MyTimerTask on the timer thread, and read by PutFlasher.
     */
    private String Latitude;
    private String Longitude;
    /**
     * The system default notification sound, fixed in onCreate. PutFlasher sends it as "uri"
     * whatever tone the user picked.
     */
    private Uri notification_uri;
    /**
     * Category names from the database, in spinner order, so a spinner position indexes straight
     * into this list.
     */
    private ArrayList<String> data;
    private String city;
    FlasherCategoryAdapter adapter;

    String REQUEST_TAG = "Request";
    /**
     * Distance in km from the seek bar. At 0 the post button shows a toast instead of posting.
     */
    int progress = 0;
    private ImageView sd_image;

    private FlashSubcatAdapter subcategoryAdapter;
    /**
     * Backs the subcategory spinner. The category listener replaces it when `action` is false, and
     * get_flash points it at subcat_data.
     */
    private ArrayList<Subcats> subcat;
    /**
     * Filled only by get_flash. FindPosition reads it, so it must be loaded before FindPosition is
     * called.
     */
    private ArrayList<Subcats> subcat_data;
    private SharedPreferences.Editor editor;
    /**
     * Request code for the ringtone picker, checked again in onActivityResult.
     */
    final int REQUIRED_SINGLE_CHAT = 123;
    ProgressDialog progressDialog;
    NotificationsPreferences notificationsPreferences;
    /**
     * Holds tone, light, vibrate and uri. It is created once per onCreate, and each PutFlasher
     * call overwrites the same keys before serializing it.
     */
    JSONObject json;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_me);

        // setStatusBarColor exists only from Lollipop on. The translucent flag is cleared so the
        // colour shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // draw the status bar background and clear FLAG_TRANSLUCENT_STATUS:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkflasher));
        }

        notificationsPreferences = new NotificationsPreferences(this);
        json = new JSONObject();
        keywords = findViewById(R.id.keyword);
        // Keeps the soft keyboard closed when the screen opens, even though the keyword field
        // exists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Category = findViewById(R.id.category);
        // The same database instance serves the initial category load and the subcategory lookups
        // in the listener.
        final FlasherCategoryDB d_b = FlasherCategoryDB.getInstance(getApplicationContext());
        notification_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        tone_layout = findViewById(R.id.font_layout);
        chatNotificationToneText = findViewById(R.id.chatNotificationToneText);
        chatvibrate = findViewById(R.id.chatvibrate);
        light = findViewById(R.id.lights);
        vibration_layout = findViewById(R.id.vibrate_layout);
        light_layout = findViewById(R.id.notification_light_layout);
        // One shared non-cancelable dialog covers all three network calls. Only their response or
        // error handlers dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        tone_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateNotificationIntentAlarm();
            }
        });
        vibration_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate_Dialog();
            }
        });
        light_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Notification_Light_Dialog();
            }
        });
        Subcat = findViewById(R.id.sub_category);
        data = d_b.getAllCotacts();
        adapter = new FlasherCategoryAdapter(this, data, categoriesimages);
        Category.setAdapter(adapter);
        subcat = new ArrayList<Subcats>();
        // While `action` is true the screen shows a saved entry. In that case this listener does
        // nothing, so the selection that get_flash makes does not replace the subcategory adapter
        // it installed. `action` is set before that selection, so the skip applies when the
        // callback fires.
        Category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                if (!action) {
                    subcat = d_b.getSubcat(data.get(position));
                    subcategoryAdapter = new FlashSubcatAdapter(notify_me.this, subcat);
                    Subcat.setAdapter(subcategoryAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Subcat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // An empty subcategory list leaves `cat` at its previous value, initially "".
                // `cat` is what PutFlasher sends as "category".
                if (subcat != null && subcat.size() > 0) {
                    cat = subcat.get(position).getSubcat();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        limit = findViewById(R.id.text6);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        distance = findViewById(R.id.distance);
        post = findViewById(R.id.post);
        shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // The user id comes from the "user_info" preferences under "flash_id". It is "" if never
        // stored, and both server URLs and the post body use it.
        userid = shared.getString("flash_id", "");
        editor = shared.edit();
        Latitude = "" + service.GPSTracker.latitude;
        Longitude = "" + service.GPSTracker.longitude;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Notify Me");
        toolbar.setTitleTextColor(Color.WHITE);
        // get_flash runs before the timer starts. The task first runs after 100 ms, then every 10
        // 000 ms, until onDestroy cancels the timer.
        timer = new Timer();
        get_flash();

        timer.scheduleAtFixedRate(new MyTimerTask(), 100, 10000);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a saved entry shown, the button (relabelled "Cancel" by get_flash) removes
                // it. Otherwise posting needs a distance above 0 and a nonzero static longitude,
                // which is read directly rather than from the Longitude string.
                if (action) {
                    delete_flash();
                } else {
                    if (progress > 0) {
                        if (service.GPSTracker.longitude != 0) {
                            PutFlasher();
                        } else {
                            Toast.makeText(getApplication(), "Enable your location", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(notify_me.this, "Please select distance", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        limit.setText(progress + "Km");
        distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Stores the raw seek bar value. Moving it to 12, for example, shows "12 Km" and
                // later sends "12".
                progress = i;
                limit.setText(progress + " Km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Opens the system tone picker listing both ringtones and notification sounds. The choice
     * arrives in onActivityResult under REQUIRED_SINGLE_CHAT.
     */
    private void CreateNotificationIntentAlarm()
    {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // ringtones and notification sounds
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Chat Notification tone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        // Preselects the tone last picked here, or the system default notification
        // sound when none has been picked.
        if (chatToneUri != null)
        {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, chatToneUri);
        } else {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION));
        }
        startActivityForResult(intent, REQUIRED_SINGLE_CHAT);
    }

    /**
     * Preselects the row whose name matches the current label, ignoring case. A label "short"
     * gives index 2. An empty label or no match gives index 0, "Off".
     */
    private void Vibrate_Dialog()
    {
        // Stored in the shared `dialog` field so the adapter's callback can dismiss it from
        // OnNotificationVibrate.
        dialog = new Dialog(notify_me.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notifications_vibrate_dialog);
        ListView list = dialog.findViewById(R.id.list);

        String text = chatvibrate.getText().toString();
        int index = 0;
        if (!TextUtils.isEmpty(text))
        {
            for (int i = 0; i < vibrate_type.length; i++)
            {
                String name = vibrate_type[i];
                if (name.equalsIgnoreCase(text))
                {
                    index = i;
                    break;
                }
            }
        }
        list.setAdapter(new NotificationVibrateAdapter(this, 0, index, vibrate_type, this));
        TextView cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses the vibration dialog layout with its title changed. The light list is matched the
     * same way, so "red" preselects index 2 and no match gives 0, "None".
     */
    private void Notification_Light_Dialog()
    {
        dialog = new Dialog(notify_me.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notifications_vibrate_dialog);
        TextView text = dialog.findViewById(R.id.text);
        text.setText("Notification Light");
        ListView list = dialog.findViewById(R.id.list);
        String item = light.getText().toString();
        int index = 0;
        if (!TextUtils.isEmpty(item))
        {
            for (int i = 0; i < light_type.length; i++)
            {
                String name = light_type[i];
                if (name.equalsIgnoreCase(item))
                {
                    index = i;
                    break;
                }
            }
        }
        list.setAdapter(new NotificationLightAdapter(this, 0, index, light_type, this));
        TextView cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other request code, or a cancelled picker, is ignored. A null picked URI also leaves
        // the saved tone and label unchanged.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUIRED_SINGLE_CHAT))
        {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null)
            {
                chatToneUri = uri;
                // The URI string is persisted to preferences, and the label is refreshed from the
                // same string.
                notificationsPreferences.SetNotificationToneFlasherChat(uri.toString());
                SetNotificationTone(uri.toString());
            }
        }
    }

    /**
     * Shows the ringtone's title. If it equals the name SettingsConstants gives for the default
     * notification tone, it is wrapped as "Default ringtone(title)". An empty string shows the
     * default name the same way.
     */
    private void SetNotificationTone(String uris)
    {
        if (!TextUtils.isEmpty(uris))
        {
            Uri uri = Uri.parse(uris);
            Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
            String title = ringtone.getTitle(this);

            if (title.equalsIgnoreCase(SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_NOTIFICATION))) {
                chatNotificationToneText.setText("Default ringtone(" + title + ")");
            } else {
                chatNotificationToneText.setText(title);
            }
        } else {
            chatNotificationToneText.setText("Default ringtone(" + SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_NOTIFICATION) + ")");
        }
    }
    /**
     * Builds the POST body from the form and sends it. On success the screen closes and reopens
     * itself, so the new onCreate fetches the saved entry and shows it locked.
     */
    private void PutFlasher()
    {
        progressDialog.setTitle("Uploading...");
        if (progressDialog != null && !progressDialog.isShowing())
        {
            progressDialog.show();
        }
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String url = Webservices.Base_url + "subscribe_flash.json";

        JSONObject jsonobject = new JSONObject();
        try
        {
            // `cat` is the subcategory value, not the parent category name. get_flash maps it back
            // with getCatName.
            Logs.e("category", cat);
            jsonobject.put("category", cat);
            // Commas become spaces, so "pizza,pasta" is sent as "pizza pasta".
            String description = keywords.getText().toString().replace(",", " ");
            // The distance travels under the "url" key as a string, for example progress 5 becomes
            // "5".
            jsonobject.put("url", "" + progress);
            jsonobject.put("lat", Latitude);
            jsonobject.put("lng", Longitude);
            jsonobject.put("description", description);
            jsonobject.put("old_city", Constants.CITY_TEMP);
            jsonobject.put("gcm_id", GCMRegistrar.getRegistrationId(getApplicationContext()));
            jsonobject.put("city", Constants.CITY_TEMP);
            jsonobject.put("userid", userid);
            // Tone, light and vibrate are sent as the labels the user sees, not as preference
            // indexes.
            json.put("tone", chatNotificationToneText.getText().toString());
            json.put("light", light.getText().toString());
            json.put("vibrate",chatvibrate.getText().toString());
            json.put("uri", notification_uri.toString());
            Logs.e("json", "" + json);

            // The settings object is nested as a JSON string. get_flash later parses the same
            // three keys out of the "duration" field.
            jsonobject.put("timestamp", json.toString());

        } catch (JSONException e)
        {
            Logs.e("errooooorrrrrr", "e", e);
        }
        Logs.e("jsonobject", jsonobject.toString());
        CustomJSONObjectRequest request = new CustomJSONObjectRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // The dialog is dismissed before decrypting, so it closes even if decryption or
                // logging throws.
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                response = CommonMethods.Decrypt(response);
                Logs.e("put_flasher", response.toString());
                finish();
                Toast.makeText(getApplicationContext(), "Notification Set", Toast.LENGTH_LONG).show();
                // CLEAR_TOP on a fresh intent for this same screen makes it restart and run
                // get_flash against the updated server state.
                Intent intent = new Intent(notify_me.this, notify_me.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(notify_me.this, "Failed to update.Please Try Again", Toast.LENGTH_LONG).show();
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                Logs.e("errorrr", error.toString());
            }
        });

        // 60-second timeout and zero retries, so a slow server produces one error toast rather
        // than a repeated POST.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The body goes into the request's mRequestBody field rather than through the constructor.
        request.mRequestBody = jsonobject.toString();
        queue.add(request);
        request.setTag(REQUEST_TAG);
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling stops MyTimerTask from writing the coordinate fields after the screen is
        // gone.
        if (timer != null)
        {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private Dialog dialog;
    private Timer timer;
    private Uri chatToneUri;
    String cat = "";
    /**
     * Set to true only when get_flash finds a saved entry. It switches the post button to
     * delete_flash and makes the category listener skip.
     */
    boolean action = false;
    /**
     * The order matters: the index the user picks is stored by SetVibrateFlasherChat and used to
     * read the label back, so 2 means "Short".
     */
    String vibrate_type[] = new String[]{"Off", "Default", "Short", "Long"};
    /**
     * Same index scheme for lights, stored through SetNotificationLightFlasherChat, so 0 is "None"
     * and 6 is "Blue".
     */
    String light_type[] = new String[]{"None", "White", "Red", "Yellow", "Green", "Cyan", "Blue", "Purple"};

    @Override
    public void OnNotificationVibrate(int position, int check_p)
    {
        notificationsPreferences.SetVibrateFlasherChat(check_p);
        chatvibrate.setText(vibrate_type[check_p]);
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    @Override
    public void OnNotificationLight(int position, int check_p)
    {
        notificationsPreferences.SetNotificationLightFlasherChat(check_p);
        light.setText(light_type[check_p]);
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    /**
     * Runs on the timer's own thread and only copies the static coordinates into the strings, so
     * it never touches views.
     */
    class MyTimerTask extends TimerTask
    {
        @Override
        public void run() {
            Latitude = "" + service.GPSTracker.latitude;
            Longitude = "" + service.GPSTracker.longitude;
            Logs.e("lat-------", Latitude + "," + Longitude);
        }
    }

    /**
     * Removes the saved entry for this user and city with a GET. On success the screen restarts,
     * so get_flash finds nothing and leaves the form editable.
     */
    private void delete_flash() {
        progressDialog.setTitle("Remove...");
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String url = Webservices.Base_url + "deletesubscription.json?username=" + userid + "&city=" + Constants.CITY_TEMP;
        // Only spaces are encoded, so a city "New York" becomes "New%20York".
        url = url.replace(" ", "%20");
        Logs.e("flash_user_id", url);
        CustomJSONObjectRequest request = new CustomJSONObjectRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                response = CommonMethods.Decrypt(response);
                Logs.e("json", response.toString());
                finish();
                Toast.makeText(getApplicationContext(), "Notification Deleted", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(notify_me.this, notify_me.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(notify_me.this, "Failed to remove.Please Try Again", Toast.LENGTH_LONG).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Logs.e("err", "error", error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        request.setTag(REQUEST_TAG);
    }

    /**
     * Fetches any saved entry for the user id. A decrypted response whose "userid" is the text
     * "null" means none exists, and the form stays editable.
     */
    private void get_flash() {
        progressDialog.setTitle("Loading...");
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String url = Webservices.Base_url + "getsubscription.json?username=" + userid;
        Logs.e("flash_user_id", url);
        CustomJSONObjectRequest request = new CustomJSONObjectRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                response = CommonMethods.Decrypt(response);
                Logs.e("json", response.toString());
                // Any exception here is caught and logged, such as a missing key, bad JSON or a
                // non-numeric distance. Fields set before the failure keep their values.
                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.getString("userid").equals("null")) {
                        {
                            FlasherCategoryDB flasherCategoryDB = FlasherCategoryDB.getInstance(getApplicationContext());
                            // Must be set before setSelection so the category listener skips and
                            // does not replace the adapter built just below.
                            action = true;
                            // The stored "category" holds the subcategory value sent by
                            // PutFlasher. getCatName maps it to the parent name, and indexOf finds
                            // that name's spinner row.
                            Category.setSelection(data.indexOf(flasherCategoryDB.getCatName(json.getString("category"))));
                            // The subcategories are loaded here because the category listener
                            // skips them while `action` is true.
                            subcat_data = flasherCategoryDB.getSubcat(flasherCategoryDB.getCatName(json.getString("category")));
                            subcategoryAdapter = new FlashSubcatAdapter(notify_me.this, subcat_data);
                            subcat = subcat_data;
                            Subcat.setAdapter(subcategoryAdapter);
                            // Looks up the saved subcategory's row in the list just installed,
                            // falling back to row 0.
                            int position = FindPosition(json.getString("category"));
                            Logs.d("Position", "::" + position);
                            Subcat.setSelection(position);
                            // The distance comes back in "profile_pic". A value of "7.6" shows
                            // "7.6Km" and sets the seek bar to Math.round(7.6) = 8.
                            limit.setText(json.getString("profile_pic") + "Km");
                            keywords.setText(json.getString("description"));
                            distance.setProgress(Math.round(Float.parseFloat(json.getString("profile_pic"))));
                            post.setText("Cancel");

                            // "duration" carries the settings string that PutFlasher sent under
                            // "timestamp", with tone, vibrate and light as labels.
                            JSONObject jsonObject = new JSONObject(json.getString("duration"));
                            chatNotificationToneText.setText(jsonObject.getString("tone"));
                            chatvibrate.setText(jsonObject.getString("vibrate"));
                            light.setText(jsonObject.getString("light"));

                            // Every input and the three settings rows are disabled, so the saved
                            // entry can only be viewed. The post button, now "Cancel", stays
                            // active.
                            keywords.setEnabled(false);
                            distance.setEnabled(false);
                            chatNotificationToneText.setEnabled(false);
                            chatvibrate.setEnabled(false);
                            light.setEnabled(false);
                            Category.setEnabled(false);
                            Subcat.setEnabled(false);
                            light_layout.setEnabled(false);
                            vibration_layout.setEnabled(false);
                            tone_layout.setEnabled(false);
                        }
                    } else if (json.getString("userid").equals("null")) {
                        action = false;
                    }

                } catch (Exception e) {
                    Logs.e("a", "e", e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Logs.e("err", "error", error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        request.setTag(REQUEST_TAG);
    }

    /**
     * Linear search of subcat_data for an exact, case-sensitive match. For [Cafe, Bar, Pub], "Pub"
     * returns 2. A missing name also returns 0, the same as a match in the first row.
     */
    public int FindPosition(String price_from) {
        int pos = 0;
        for (int i = 0; i < subcat_data.size(); i++) {
            if (price_from.equals(subcat_data.get(i).getSubcat())) {
                pos = i;
                break;
            }
        }
        return pos;
    }
}
