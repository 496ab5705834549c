/*
 * Shows a map of nearby flashes for the visible region, draws each one as a marker sized by zoom,
 * and lets the user filter them by category or, for the cryptocurrency category, by payment type.
 * A zoom change in the camera listener starts get_allflashers. Its response refills all_flashes
 * and data and then calls markallflashes, which rebuilds gmarkers. Each marker's snippet is the
 * flash userid, and getFlasherItem uses it to find the matching flashes_data for filtering, info
 * windows and the detail screen. A broadcast receiver redraws the markers when a live position
 * update moves a flash, and a timer started in onResume passes the ids of type "2" flashes to
 * DynamicFlasher_Update every three seconds. The drawer switch posts the user's flash status to
 * the server, and a banner cycles through ad images fetched in onCreate.
 */
package flasher.code;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import flasher.code.adapter.FlashSubcatAdapter;
import flasher.code.backgroundTasks.NewFlasherRefresh;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import model.Contacts;

import net.calbenor.R;

import normalmode.code.backgroundtasks.DynamicFlasher_Update;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import service.GPSTracker;

import sql.FlasherCategoryDB;

import util.CommonMethods;
import util.Constants;
import util.CustomJSONArrayRequest;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;
import util.xmppservice;

public class Flasher extends AppCompatActivity implements TouchableWrapper.UpdateMapAfterUserInterection, GoogleMap.OnInfoWindowClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    /**
     * Tag set on every Volley request this activity queues: status changes, flash fetches and ads.
     */
    String REQUEST_TAG = "Request";
    /**
     * Set once in setUpMapIfNeeded from GPSTracker's coordinates and used as the first camera
     * target.
     */
    public LatLng Current;
    private SharedPreferences user_data;
    private String userid;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    GoogleMap map;
    LatLng latlng;
    SwitchCompat actionView;
    /**
     * Raw JSON of the flashes from the latest response that fell inside the visible region.
     * markallflashes draws from this list, and the broadcast receiver edits its lat and lng values
     * in place.
     */
    ArrayList<JSONObject> all_flashes;
    Double lat;
    Double lng;
    GoogleApiClient mGoogleApiClient;
    UserInfoPreferences userInfoPreferences;
    /**
     * Written only by the listener installed in onUpdateMapAfterUserInterection, together with
     * runned, lat and lng.
     */
    long now;
    boolean runned;

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Guards the initial camera move so that it happens only on the first map setup.
     */
    Boolean fst = true;
    Geocoder gcd;
    /**
     * Last zoom level seen by the camera listener. It stays 0 until the first change, which gives
     * the smallest marker size of 40 pixels.
     */
    float zoom;
    Marker marker;
    /**
     * Together with MainCategory, this holds the active filter. An empty category means no filter.
     * A MainCategory equal to Constants.CRYPTOCURRENCY switches matching from the flash's category
     * to its payment type.
     */
    private String category = "";
    private String MainCategory = "";
    private Timer timer;
    /**
     * flashes_data for the drawn flashes. It is replaced in each get_allflashers response, filled
     * by markallflashes and searched by getFlasherItem.
     */
    ArrayList<flashes_data> data;
    Toolbar toolbar;
    Set<String> cities;
    ImageView add_image;
    public static final int ALIAS_REQUEST_LOCATION = 199;
    private AVLoadingIndicatorView avi;
    private ArrayList<String> ads;
    int request_count;
    Bitmap flasherBitmap;
    Bitmap currencyBitmap;
    private FlasherCategoryAdapter adapter;
    /**
     * Markers currently on the map. Each snippet is a flash userid, which links the marker back to
     * its entry in data.
     */
    ArrayList<Marker> gmarkers = new ArrayList<>();
    private ArrayList<String> data_cat;
    FloatingActionButton fab;
    private FlashSubcatAdapter subcategoryAdapter;
    private ArrayList<Subcats> subcat_data;
    String Latitude;
    String Longitude;
    String present_city = "";
    /**
     * Region last used for fetching. It is null until the first zoom change, so OnRefreshListener
     * does nothing before then.
     */
    LatLngBounds bounds;
    private MyTimerTask myTimerTask;
    /**
     * Keeps the listener installed in setUpMapIfNeeded, so that onUpdateMapAfterUserInterection
     * can still run it after replacing the map's listener.
     */
    private GoogleMap.OnCameraChangeListener cameraChangeListener;
    /**
     * Kept so that onDestroy can remove the ad rotation runnable that get_allAds posts.
     */
    private Handler adsHandler;
    /**
     * Drawable ids handed to FlasherCategoryAdapter along with the category names read from
     * FlasherCategoryDB.
     */
    int[] arrayimages = {

            R.drawable.airport, R.drawable.automechanic, R.drawable.barber, R.drawable.bike,
            R.drawable.bus, R.drawable.busstop, R.drawable.car, R.drawable.cinema, R.drawable.electronics, R.drawable.events,
            R.drawable.fashion, R.drawable.gasstation, R.drawable.gym, R.drawable.hobbies, R.drawable.hospital, R.drawable.hotel,
            R.drawable.jobs, R.drawable.maid, R.drawable.mobile, R.drawable.nightclub, R.drawable.parking, R.drawable.policestation,
            R.drawable.pub, R.drawable.railwaystation, R.drawable.realestate, R.drawable.repairs, R.drawable.restaurant,
            R.drawable.school, R.drawable.services, R.drawable.shop, R.drawable.spa, R.drawable.sports, R.drawable.taxi,
            R.drawable.trafficjam, R.drawable.train
    };
    /**
     * Written on the UI thread by markallflashes and read by MyTimerTask on the Timer thread. A
     * volatile field plus replacement of the whole list means the timer sees a finished list,
     * never one that is still being filled.
     */
    private volatile ArrayList<String> dynamic_flashes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flasher_home);
        userInfoPreferences = new UserInfoPreferences(getApplicationContext());
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        ads = new ArrayList<>();
        add_image = (ImageView) findViewById(R.id.addimage);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The fab toggles filtering. A true tag means a filter is applied, so a click clears it;
        // otherwise the click opens the filter dialog.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tag is null until the dialog first applies a filter, so the null check sends
                // the first click to the dialog.
                if (fab.getTag() != null && (boolean) fab.getTag()) {
                    category = "";
                    MainCategory = "";
                    for (int i = 0; i < gmarkers.size(); i++) {
                        // Shows every marker right away; the refresh below then refetches and
                        // redraws with the cleared category.
                        gmarkers.get(i).setVisible(true);
                    }
                    fab.setTag(false);
                    // A primary-dark tint with a white filter icon marks the unfiltered state. The
                    // dialog's okay handler sets the opposite look, white with a red icon.
                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDarkflasher)));
                    fab.setImageResource(R.drawable.filter_white);
                    OnRefreshListener();
                } else {
                    DisplayFilterDialog();

                }
            }
        });

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The status bar colour calls exist only from API 21, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(Flasher.this, R.color.colorPrimaryDarkflasher));
        }
        // The location client is connected here and disconnected in onDestroy. It is also passed
        // to DirectOpenGPSMethod from the options menu.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
        // Starts the service only when xmppservice reports no connection, so an existing
        // connection is not restarted.
        if (!xmppservice.IsConnected()) {
            CommonMethods.StartServiceMethod(Flasher.this);
        }
        gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
         /*
        Open Toolbar*/
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cities = new HashSet<>();
        // The "user_info" preferences supply the flash id, buddy id, saved category and
        // flash_status used across this activity.
        user_data = getSharedPreferences("user_info", 0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Flasher");
        userid = user_data.getString("flash_id", "");
        toolbar.setTitleTextColor(android.graphics.Color.WHITE);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
      /*
        Close Toolbar*/

        /*
            Open Map*/
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady receives the map once it is available and hands it to setUpMapIfNeeded.
        mapFragment.getMapAsync(this);
        /*
        Close Map*/
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Each drawer entry closes the drawer first. The screens it opens get "LatLong" as the
        // latitude and longitude strings joined by one space, taken from the last camera target.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawer.closeDrawer(GravityCompat.START);
                switch (item.getItemId()) {
                    case R.id.notify:
                        Intent intent4 = new Intent(Flasher.this, notify_me.class).putExtra("LatLong", Latitude + " " + Longitude);
                        startActivity(intent4);
                        break;
                    case R.id.demo:
                        CommonMethods.WatchYoutubeVideo(Flasher.this, Constants.FLASHER_VIDEO_DEMO);
                        break;
                    case R.id.flash:
                        Intent intent2 = new Intent(Flasher.this, Flash_Me.class).putExtra("LatLong", Latitude + " " + Longitude);
                        startActivity(intent2);
                        break;
                    case R.id.search:
                        Intent intent3 = new Intent(Flasher.this, SearchFlashes.class).putExtra("LatLong", Latitude + " " + Longitude);
                        startActivity(intent3);
                        break;
                    case R.id.history:
                        Intent intent5 = new Intent(Flasher.this, History.class).putExtra("LatLong", Latitude + " " + Longitude);
                        startActivity(intent5);
                        break;
                }
                return true;
            }
        });
        navigationView.setItemIconTintList(null);
        final Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.findItem(R.id.flash);
        // The flash status switch is the action view of the flash menu item. setFlasherSwitch
        // shows or hides it on each resume.
        actionView = (SwitchCompat) menuItem.getActionView();
        get_allAds();
        // The initial state is set before the listener is attached, so restoring the stored value
        // does not send a status request.
        actionView.setChecked(user_data.getBoolean("flash_status", false));
        actionView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                drawer.closeDrawer(GravityCompat.START);
                // The checked state is passed as "true" or "false", and Change_Flash_Status parses
                // it back with Boolean.parseBoolean.
                Change_Flash_Status(b + "");
                Logs.e("is", b + "");
            }
        });
        View view = navigationView.inflateHeaderView(R.layout.flasher_header_layout);
        ImageView button = (ImageView) view.findViewById(R.id.edit_profile);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView name = (TextView) view.findViewById(R.id.textView);
        name.setText(user_data.getString("buddy_id", ""));
        CircleImageView profile = (CircleImageView) view.findViewById(R.id.profile);
        try {
            // Both header images load the same URL, built from Webservices.pic_url, the flash id
            // and ".jpg".
            CommonMethods.SetProfileImageFlasher(Webservices.pic_url + userInfoPreferences.GetFlashID() + ".jpg", getApplicationContext(), profile);
            CommonMethods.SetProfileImageFlasher(Webservices.pic_url + userInfoPreferences.GetFlashID() + ".jpg", getApplicationContext(), image);
            // onResume cancels this timer and creates a new one before it schedules anything.
            timer = new Timer();
            myTimerTask = new MyTimerTask();
        } catch (Exception e) {
            Logs.e("e", "e", e);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EditFlasherProfile.class);
                startActivity(intent);
            }
        });
        all_flashes = new ArrayList<>();
        // Listens for "flasher" broadcasts; the receiver is unregistered in onDestroy.
        CommonMethods.RegisterReceiver(this, receiver, new IntentFilter("flasher"));
    }

    /**
     * The dialog offers a main-category spinner and a subcategory spinner. Selections write
     * MainCategory and category as soon as they are made. Okay applies them by toggling the
     * visibility of the existing markers, with no new fetch.
     */
    private void DisplayFilterDialog() {
        final Dialog dialog = new Dialog(Flasher.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup);
        TextView okay = (TextView) dialog.findViewById(R.id.textView2);
        TextView clear = (TextView) dialog.findViewById(R.id.textView3);
        // Only okay is offered; clearing the filter is done through the fab instead.
        clear.setVisibility(View.INVISIBLE);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gmarkers != null) {
                    for (int i = 0; i < gmarkers.size(); i++) {

                        // The snippet holds the userid. A marker with no matching flashes_data
                        // keeps its current visibility.
                        flashes_data flashItem = getFlasherItem(gmarkers.get(i).getSnippet());
                        if (flashItem != null) {
                            String category = flashItem.getCategory();
                            // An exact, case-sensitive match of the flash's category against the
                            // chosen subcategory shows the marker, whatever the main category is.
                            if (category.equals(Flasher.this.category)) {
                                gmarkers.get(i).setVisible(true);
                            } else {
                                // Under the cryptocurrency main category, visibility follows the
                                // payment type. An empty payment type hides the marker, ALL shows
                                // any non-empty type, and otherwise the types must match ignoring
                                // case, so a choice of "abc" shows a flash paid in "ABC".
                                if(!TextUtils.isEmpty(Flasher.this.MainCategory) && Flasher.this.MainCategory.equalsIgnoreCase(Constants.CRYPTOCURRENCY)){
                                    String paymentType = flashItem.getPaymentType();
                                    if (TextUtils.isEmpty(paymentType)) {
                                        gmarkers.get(i).setVisible(false);
                                    }else{
                                        if (Flasher.this.category.equalsIgnoreCase(Constants.ALL)) {
                                            gmarkers.get(i).setVisible(true);
                                        } else {
                                            if (Flasher.this.category.equalsIgnoreCase(paymentType)) {
                                                gmarkers.get(i).setVisible(true);
                                            } else {
                                                gmarkers.get(i).setVisible(false);
                                            }
                                        }
                                    }
                                }else {
                                    // Outside the cryptocurrency category, a category mismatch
                                    // always hides the marker.
                                    gmarkers.get(i).setVisible(false);
                                }

                            }
                        }

                    }
                    // The white tint, red icon and true tag record that a filter is active, so the
                    // next fab click clears it.
                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
                    fab.setImageResource(R.drawable.filter_red);
                    fab.setTag(true);
                }
                dialog.dismiss();
            }
        });
        final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
        final Spinner subcategory = (Spinner) dialog.findViewById(R.id.spinner2);
        final FlasherCategoryDB categoryDb = FlasherCategoryDB.getInstance(getApplicationContext());
        // The spinner position i indexes the same data_cat list that the adapter shows.
        data_cat = categoryDb.getAllCotacts();
        adapter = new FlasherCategoryAdapter(Flasher.this, data_cat, arrayimages);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                MainCategory = data_cat.get(i);
                subcat_data = categoryDb.getSubcat(MainCategory);
                // Cryptocurrency subcategories get an extra ALL entry, so every payment type can
                // be shown at once.
                if (MainCategory.equalsIgnoreCase(Constants.CRYPTOCURRENCY)) {
                    subcat_data.add(new Subcats(Constants.ALL, ""));
                }
                subcategoryAdapter = new FlashSubcatAdapter(Flasher.this, subcat_data);
                subcategory.setAdapter(subcategoryAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        subcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This takes effect in the next markallflashes or fetch even when the dialog is
                // closed without pressing okay, because both read this field directly.
                category = subcat_data.get(position).getSubcat();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dialog.show();

    }

    /**
     * Searches data in order for a userid that matches markerId ignoring case and returns null
     * when none does. A payment type stored as the literal text "null" is rewritten to "" on the
     * stored object, so later checks treat it as empty.
     */
    private flashes_data getFlasherItem(String markerId) {
        for (flashes_data flashesData : data) {
            if (markerId.equalsIgnoreCase(flashesData.getUserid())) {
                if(!TextUtils.isEmpty(flashesData.getPaymentType()) && flashesData.getPaymentType().equalsIgnoreCase("null")){
                    flashesData.setPaymentType("");
                }
                return flashesData;
            }
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the dynamic flash updates while the activity is paused. A cancelled Timer cannot
        // be scheduled again, which is why onResume builds a new one.
        timer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the RegisterReceiver call in onCreate.
        unregisterReceiver(receiver);
        mGoogleApiClient.disconnect();
        if (adsHandler != null) {
            // A null token removes every pending runnable, which ends the 30-second ad rotation
            // loop.
            adsHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Refetches the last fetched bounds on the UI thread, so the broadcast receiver and network
     * callbacks can both call it. It does nothing while bounds is still null.
     */
    private void OnRefreshListener() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bounds != null) {
                    get_allflashers(bounds.southwest.latitude, bounds.northeast.latitude, bounds.southwest.longitude, bounds.northeast.longitude);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        // The first update runs three seconds after resuming, then one runs every three seconds
        // until onPause.
        timer.schedule(myTimerTask, 3000, 3000);

        // Switch visibility is worked out again from the saved category each time the activity
        // resumes.
        setFlasherSwitch();
    }

    /**
     * Each broadcast is handled on the UI thread, because the switch and the map markers may only
     * be changed there. The "ClassName" extra picks one of three cases.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A broadcast from FlasherAlarmReceiver first syncs the switch with
                            // the stored flash_status and then refetches.
                            if (!TextUtils.isEmpty(bundle.getString("ClassName")) && bundle.getString("ClassName").equalsIgnoreCase(FlasherAlarmReceiver.class.getName())) {

                                actionView.setChecked(user_data.getBoolean("flash_status", false));
                                OnRefreshListener();
                            } else if (!TextUtils.isEmpty(bundle.getString("ClassName")) && bundle.getString("ClassName").equalsIgnoreCase(Flasher.class.getName())) {
                                OnRefreshListener();
                            } else {

                                // Any other broadcast carries JSON in "msg" with username,
                                // latitude and longitude.
                                JSONObject json = new JSONObject(bundle.getString("msg"));
                                // Position updates from the user's own flash id are ignored here.
                                if (!json.getString("username").equals(user_data.getString("flash_id", ""))) {
                                    int value = -1;
                                    if (all_flashes != null) {
                                        for (int i = 0; i < all_flashes.size(); i++) {
                                            JSONObject chaneldata = all_flashes.get(i);

                                            // The match is by prefix: the first flash whose userid
                                            // starts with the sender's username is the one
                                            // checked.
                                            if (chaneldata.getString("userid").startsWith(json.getString("username"))) {

                                                Double Oldlatitude = Double.valueOf(chaneldata.getString("lat"));
                                                Double Oldlongitude = Double.valueOf(chaneldata.getString("lng"));

                                                Location pickupLocation = new Location("");
                                                pickupLocation.setLatitude(Oldlatitude);
                                                pickupLocation.setLongitude(Oldlongitude);


                                                Double Newlatitude = Double.valueOf(json.getString("latitude"));
                                                Double Newlongitude = Double.valueOf(json.getString("longitude"));


                                                Location dropLocation = new Location("");
                                                dropLocation.setLatitude(Newlatitude);
                                                dropLocation.setLongitude(Newlongitude);


                                                // Location.distanceTo gives metres. A move of 1
                                                // metre or less, for example 0.4, leaves the entry
                                                // unchanged.
                                                double distanceInMeters = pickupLocation.distanceTo(dropLocation);
                                                Logs.d("distance", "::" + distanceInMeters);
                                                if (distanceInMeters > 1) {
                                                    // Coordinates are stored back as strings, like the
                                                    // server data; markallflashes reads them with
                                                    // getDouble, which also accepts numeric strings.
                                                    chaneldata.put("lat", String.valueOf(Newlatitude));
                                                    chaneldata.put("lng", String.valueOf(Newlongitude));
                                                    all_flashes.set(i, chaneldata);
                                                    value = i;
                                                    break;

                                                } else {
                                                    value = -i;
                                                    break;
                                                }

                                            }
                                        }
                                    }
                                    // Redraws every marker from all_flashes, so the moved flash
                                    // appears at its new position.
                                    if (value > -1) {

                                        markallflashes();
                                    }


                                }

                            }

                        } catch (Exception e) {
                            Logs.e("ui", "e", e);
                        }
                    }
                });

            }
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        setUpMapIfNeeded(googleMap);
    }

    /**
     * The switch is shown only when a category is saved, because Change_Flash_Status sends that
     * category to the server.
     */
    private void setFlasherSwitch() {
        String cat = user_data.getString("category", "");
        if (!TextUtils.isEmpty(cat)) {
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdateMapAfterUserInterection(long time) {
        now = time;
        if (map != null) {
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition arg0) {
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChange(arg0);
                    }
                    zoom = map.getCameraPosition().zoom;
                    lat = arg0.target.latitude;
                    lng = arg0.target.longitude;
                    runned = true;
                }
            });
        }
    }

    /**
     * Removes every marker and redraws all_flashes for the current filter and zoom. Along the way
     * it adds flashes_data for flashes that are not yet in data and collects the ids of type "2"
     * flashes. Its three branches are: no category, the cryptocurrency main category matched by
     * payment type, and an exact category match.
     */
    private void markallflashes() throws JSONException {
        if (all_flashes != null) {
            Logs.e("all_size", all_flashes.size() + "");
            /*
            Remove Old Markers*/
            for (int i = 0; i < gmarkers.size(); i++)
                gmarkers.get(i).remove();
            gmarkers.clear();

            ArrayList<String> dynamic_flashes = new ArrayList<>();
            try {
                // Pixel size by zoom: 13 and above gives 100, 10 to under 13 gives 75, 7 to under
                // 10 gives 50, and anything lower gives 40. For example, zoom 11.5 gives 75x75.
                if (zoom >= 13) {
                    marker_height = 100;
                    marker_width = 100;
                } else if (zoom >= 10 && zoom < 13) {
                    marker_height = 75;
                    marker_width = 75;
                } else if (zoom >= 7 && zoom < 10) {
                    marker_height = 50;
                    marker_width = 50;
                } else {
                    marker_height = 40;
                    marker_width = 40;
                }
                Logs.e("ZoomValue", ":Z:" + zoom + ":C:" + category + ":S:" + all_flashes.size());
                for (int i = 0; i < all_flashes.size(); i++) {
                    JSONObject chaneldata = all_flashes.get(i);

                    // With no category selected, every flash in all_flashes is drawn.
                    if (category.equals("")) {
                        flashes_data flashesData = getFlasherItem(chaneldata.getString("userid"));
                        if (flashesData == null) {
                            // The payment type is optional in the response and becomes "" when the
                            // key is absent.
                            String paymentType = (chaneldata.has(Constants.PLAYMENTTYPE)) ? chaneldata.getString(Constants.PLAYMENTTYPE) : "";
                            data.add(new flashes_data("", chaneldata.getString("userid"), chaneldata.getString("image"), chaneldata.getString("title"), chaneldata.getString("url"), chaneldata.getString("description"), chaneldata.getString("category"), chaneldata.getString("duration"), chaneldata.getString("lat"), chaneldata.getString("lng"), chaneldata.getString("city"), "", "", "", chaneldata.getString("username"), chaneldata.getString("profile_pic"), Boolean.parseBoolean(chaneldata.getString("status")), chaneldata.getString("image2"), chaneldata.getString("image3"), chaneldata.getString("image4"), chaneldata.getString("phone_no"), chaneldata.getString("timestamp"), paymentType));
                        }
                        if (chaneldata.getString("type").equals("2")) {
                            // The id sent for dynamic updates is the first ten characters of the
                            // userid plus "@localhost". A userid shorter than ten characters
                            // throws, and the catch below then ends the whole loop.
                            dynamic_flashes.add(chaneldata.getString("userid").substring(0, 10) + "@localhost");
                        }


                        // The asset name is the category in lower case with spaces turned into
                        // underscores, so "Gas Station" becomes "gas_station".
                        String cat = chaneldata.getString("category").replace(" ", "_").toLowerCase();
                        flasherBitmap = CommonMethods.loadBitmapFromAssets(getApplicationContext(), cat);
                        currencyBitmap = null;
                        if (chaneldata.has(Constants.PLAYMENTTYPE) && !TextUtils.isEmpty(chaneldata.getString(Constants.PLAYMENTTYPE))) {
                            String paytypeIcon = chaneldata.getString(Constants.PLAYMENTTYPE).toLowerCase();
                            currencyBitmap = CommonMethods.loadBitmapFromAssetsCurrency(getApplicationContext(), paytypeIcon);

                        }
                        Bitmap bm = Bitmap.createScaledBitmap(flasherBitmap, marker_width, marker_height, false);
                        CommonMethods.changeImageColor(marker_width, marker_height, bm);
                        // The user's own type "2" flash is placed at GPSTracker's current
                        // coordinates rather than at its stored lat and lng.
                        if (chaneldata.getString("type").equals("2") && chaneldata.getString("userid").equalsIgnoreCase(userInfoPreferences.GetFlashID())) {
                            marker = map.addMarker(new MarkerOptions()
                                    .snippet(chaneldata.getString("userid"))
                                    .position(new LatLng(GPSTracker.latitude, GPSTracker.longitude)).title(chaneldata.getString("category")).anchor(Constants.LeftAnchor, Constants.RightAnchor));
                        } else {
                            marker = map.addMarker(new MarkerOptions()
                                    .snippet(chaneldata.getString("userid"))
                                    .position(new LatLng(chaneldata.getDouble("lat"), chaneldata.getDouble("lng"))).title(chaneldata.getString("category")).anchor(Constants.LeftAnchor, Constants.RightAnchor));
                        }
                        // Only three icon builders exist, so zoom levels from 7 to under 10 and
                        // those below 7 get the same smallest icon, even though their pixel sizes
                        // differ.
                        if (zoom >= 13) {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createFlasherMarker(getApplicationContext(), flasherBitmap, currencyBitmap, chaneldata.getString("category"))));

                        } else if (zoom >= 10 && zoom < 13) {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createSmallFlasherMarker(getApplicationContext(), flasherBitmap, currencyBitmap, chaneldata.getString("category"))));
                        } else {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createSmallSmallFlasherMarker(getApplicationContext(), flasherBitmap, currencyBitmap, chaneldata.getString("category"))));
                        }
                        gmarkers.add(marker);
                    }
                    else if(!TextUtils.isEmpty(MainCategory) && MainCategory.equalsIgnoreCase(Constants.CRYPTOCURRENCY)){

                        // A payment type stored as the literal text "null" counts as empty, which
                        // keeps that flash hidden below.
                        String paymentType = "";
                        if(chaneldata.has(Constants.PLAYMENTTYPE)) {
                            paymentType = chaneldata.getString(Constants.PLAYMENTTYPE);
                            if(!TextUtils.isEmpty(paymentType) && paymentType.equalsIgnoreCase("null")){
                                paymentType = "";
                            }
                        }
                        flashes_data flashesData = getFlasherItem(chaneldata.getString("userid"));
                        if (flashesData == null) {
                            data.add(new flashes_data("", chaneldata.getString("userid"), chaneldata.getString("image"), chaneldata.getString("title"), chaneldata.getString("url"), chaneldata.getString("description"), chaneldata.getString("category"), chaneldata.getString("duration"), chaneldata.getString("lat"), chaneldata.getString("lng"), chaneldata.getString("city"), "", "", "", chaneldata.getString("username"), chaneldata.getString("profile_pic"), Boolean.parseBoolean(chaneldata.getString("status")), chaneldata.getString("image2"), chaneldata.getString("image3"), chaneldata.getString("image4"), chaneldata.getString("phone_no"), chaneldata.getString("timestamp"),paymentType));
                        }
                        if (chaneldata.getString("type").equals("2")) {
                            dynamic_flashes.add(chaneldata.getString("userid").substring(0, 10) + "@localhost");
                        }

                        // The display rule matches the filter dialog: a non-empty payment type is
                        // required, and then ALL accepts any type while any other choice must
                        // equal the payment type ignoring case.
                        boolean display_marker = false;
                        if(!TextUtils.isEmpty(paymentType)) {

                            if (category.equalsIgnoreCase(Constants.ALL)) {
                                display_marker = true;
                            } else {
                                if (paymentType.equalsIgnoreCase(category)) {
                                    display_marker = true;
                                }
                            }
                        }
                        if(display_marker) {
                            String cat = chaneldata.getString("category").replace(" ", "_").toLowerCase();
                            flasherBitmap = CommonMethods.loadBitmapFromAssets(getApplicationContext(), cat);
                            currencyBitmap = null;
                            if (chaneldata.has(Constants.PLAYMENTTYPE) && !TextUtils.isEmpty(chaneldata.getString(Constants.PLAYMENTTYPE))) {
                                String paytypeIcon = chaneldata.getString(Constants.PLAYMENTTYPE).replace(" ", "_").toLowerCase();
                                currencyBitmap = CommonMethods.loadBitmapFromAssetsCurrency(getApplicationContext(), paytypeIcon);

                            }
                            Bitmap bm = Bitmap.createScaledBitmap(flasherBitmap, marker_width, marker_height, false);
                            CommonMethods.changeImageColor(marker_width, marker_height, bm);
                            if (chaneldata.getString("type").equals("2") && chaneldata.getString("userid").equalsIgnoreCase(userInfoPreferences.GetFlashID())) {
                                marker = map.addMarker(new MarkerOptions()
                                        .snippet(chaneldata.getString("userid"))
                                        .position(new LatLng(GPSTracker.latitude, GPSTracker.longitude)).title(chaneldata.getString("category")).anchor(Constants.LeftAnchor, Constants.RightAnchor));
                            } else {
                                marker = map.addMarker(new MarkerOptions()
                                        .snippet(chaneldata.getString("userid"))
                                        .position(new LatLng(chaneldata.getDouble("lat"), chaneldata.getDouble("lng"))).title(chaneldata.getString("category")).anchor(Constants.LeftAnchor, Constants.RightAnchor));
                            }
                            if (zoom >= 13) {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createFlasherMarker(getApplicationContext(), flasherBitmap, currencyBitmap, chaneldata.getString("category"))));

                            } else if (zoom >= 10 && zoom < 13) {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createSmallFlasherMarker(getApplicationContext(), flasherBitmap, currencyBitmap, chaneldata.getString("category"))));
                            } else {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createSmallSmallFlasherMarker(getApplicationContext(), flasherBitmap, currencyBitmap, chaneldata.getString("category"))));
                            }
                            gmarkers.add(marker);
                        }
                    }
                    else {
                        // The category comparison is exact and case-sensitive.
                        if (chaneldata.getString("category").equals(category)) {
                            flashes_data flashesData = getFlasherItem(chaneldata.getString("userid"));
                            if (flashesData == null) {
                                String paymentType = (chaneldata.has(Constants.PLAYMENTTYPE)) ? chaneldata.getString(Constants.PLAYMENTTYPE) : "";
                                data.add(new flashes_data("", chaneldata.getString("userid"), chaneldata.getString("image"), chaneldata.getString("title"), chaneldata.getString("url"), chaneldata.getString("description"), chaneldata.getString("category"), chaneldata.getString("duration"), chaneldata.getString("lat"), chaneldata.getString("lng"), chaneldata.getString("city"), "", "", "", chaneldata.getString("username"), chaneldata.getString("profile_pic"), Boolean.parseBoolean(chaneldata.getString("status")), chaneldata.getString("image2"), chaneldata.getString("image3"), chaneldata.getString("image4"), chaneldata.getString("phone_no"), chaneldata.getString("timestamp"), paymentType));
                            }
                            if (chaneldata.getString("type").equals("2")) {
                                dynamic_flashes.add(chaneldata.getString("userid").substring(0, 10) + "@localhost");
                            }
                            String cat = chaneldata.getString("category").replace(" ", "_").toLowerCase();
                            flasherBitmap = CommonMethods.loadBitmapFromAssets(getApplicationContext(), cat);
                            currencyBitmap = null;
                            if (chaneldata.has(Constants.PLAYMENTTYPE) && !TextUtils.isEmpty(chaneldata.getString(Constants.PLAYMENTTYPE))) {
                                String paytypeIcon = chaneldata.getString(Constants.PLAYMENTTYPE).replace(" ", "_").toLowerCase();
                                currencyBitmap = CommonMethods.loadBitmapFromAssetsCurrency(getApplicationContext(), paytypeIcon);

                            }
                            Bitmap bm = Bitmap.createScaledBitmap(flasherBitmap, marker_width, marker_height, false);
                            CommonMethods.changeImageColor(marker_width, marker_height, bm);
                            if (chaneldata.getString("type").equals("2") && chaneldata.getString("userid").equalsIgnoreCase(userInfoPreferences.GetFlashID())) {
                                marker = map.addMarker(new MarkerOptions()
                                        .snippet(chaneldata.getString("userid"))
                                        .position(new LatLng(GPSTracker.latitude, GPSTracker.longitude)).title(chaneldata.getString("category")).anchor(Constants.LeftAnchor, Constants.RightAnchor));
                            } else {
                                marker = map.addMarker(new MarkerOptions()
                                        .snippet(chaneldata.getString("userid"))
                                        .position(new LatLng(chaneldata.getDouble("lat"), chaneldata.getDouble("lng"))).title(chaneldata.getString("category")).anchor(Constants.LeftAnchor, Constants.RightAnchor));
                            }
                            if (zoom >= 13) {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createFlasherMarker(getApplicationContext(), flasherBitmap, currencyBitmap, chaneldata.getString("category"))));

                            } else if (zoom >= 10 && zoom < 13) {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createSmallFlasherMarker(getApplicationContext(), flasherBitmap, currencyBitmap, chaneldata.getString("category"))));
                            } else {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createSmallSmallFlasherMarker(getApplicationContext(), flasherBitmap, currencyBitmap, chaneldata.getString("category"))));
                            }
                            gmarkers.add(marker);

                        }
                    }
                }

            } catch (Exception e) {
                // Any failure ends the loop. Markers already drawn stay on the map, and
                // dynamic_flashes receives only the ids collected so far.
                Logs.e("s", "e", e);
            }
            // Publishing the list in a single assignment lets MyTimerTask switch to the new set in
            // one step.
            this.dynamic_flashes = dynamic_flashes;
        }
        // The info window adapter and the click listeners are attached again after every redraw,
        // on the same map.
        map.setInfoWindowAdapter(new MyInfoWindowAdapter());
        map.setOnInfoWindowClickListener(this);

        // Returning true from onMarkerClick stops the map's default click handling. That is why
        // the info window is shown by hand once the anchor is set.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Info window anchor depends on the marker size for the current zoom
                if (zoom >= 13) {
                    marker.setInfoWindowAnchor((float) 0.07, 0);
                } else if (zoom >= 10 && zoom < 13) {
                    marker.setInfoWindowAnchor((float) 0.05, 0);
                } else {
                    marker.setInfoWindowAnchor((float) 0.04, 0);
                }
                marker.showInfoWindow();
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_flash, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.normal:
                CommonMethods.NormalHomeMethods(Flasher.this);
                break;
            case R.id.alias:
                CommonMethods.DirectOpenGPSMethod(this, mGoogleApiClient, ALIAS_REQUEST_LOCATION);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private int marker_height;
    private int marker_width;

    /**
     * Runs its setup only on the first call, while map is still null; later calls are ignored.
     */
    private void setUpMapIfNeeded(GoogleMap googleMap) {
        if (map == null) {
            map = googleMap;
            map.setMyLocationEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            if (map != null) {
                // The camera-target strings start from GPSTracker's position and are replaced by
                // the camera listener as the map moves.
                Latitude = "" + GPSTracker.latitude;
                Longitude = "" + GPSTracker.longitude;

                Current = new LatLng(Double.parseDouble(Latitude), Double.parseDouble(Longitude));
                latlng = map.getProjection().getVisibleRegion().latLngBounds.getCenter();

                if (fst) {

                    // Moves the camera to Current at zoom Contacts.DefaultMapPosition. fst makes
                    // sure this happens only once.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(Current, Contacts.DefaultMapPosition));
                    fst = false;
                }
                // The listener is also kept in cameraChangeListener, so that
                // onUpdateMapAfterUserInterection can chain it.
                map.setOnCameraChangeListener(cameraChangeListener = new GoogleMap.OnCameraChangeListener() {


                    @Override
                    public void onCameraChange(CameraPosition position) {
                        Latitude = "" + position.target.latitude;
                        Longitude = "" + position.target.longitude;
                        // A pan without a zoom change only updates Latitude and Longitude and
                        // triggers no fetch.
                        if (position.zoom != zoom) {
                            zoom = position.zoom;
                            boolean inBound = true;
                            // On the first zoom change, the current view becomes bounds and
                            // inBound stays true, so a fetch follows.
                            if (bounds == null) {
                                bounds = map.getProjection().getVisibleRegion().latLngBounds;
                            } else {

                                LatLngBounds latLngBounds1 = map.getProjection().getVisibleRegion().latLngBounds;
                                // The CheckInOutBound result decides the next step. True replaces
                                // bounds and fetches from the server. False keeps the old bounds
                                // and only redraws the cached list at the new zoom.
                                inBound = CommonMethods.CheckInOutBound(bounds, latLngBounds1);
                                if (inBound) {
                                    bounds = latLngBounds1;

                                }
                            }
                            Logs.d("LatLngBounds", "::" + inBound);
                            if (inBound) {
                                get_allflashers(bounds.southwest.latitude, bounds.northeast.latitude, bounds.southwest.longitude, bounds.northeast.longitude);
                            } else {
                                try {
                                    markallflashes();
                                } catch (Exception e) {
                                    Logs.e("error_all", e.toString());
                                }
                            }

                        }


                    }
                });
            }
        }
    }

    /**
     * Runs on the Timer thread. On each tick with a non-empty list, it starts a new
     * DynamicFlasher_Update with the current ids and the JSON {"case":7}.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if(dynamic_flashes!=null && dynamic_flashes.size()>0) {
                DynamicFlasher_Update dynamicFlasher_update = new DynamicFlasher_Update(getApplicationContext(), dynamic_flashes);
                JSONObject object = new JSONObject();
                try {
                    object.put("case", 7);
                    dynamicFlasher_update.execute(object.toString());
                } catch (JSONException e) {
                }
            }
        }
    }
    /**
     * status should be "true" or "false"; Boolean.parseBoolean turns any other value into false.
     * The GET request sends that status, Constants.CITY_TEMP as both old and new city, the saved
     * category and the flash id, with spaces encoded as %20.
     */
    public void Change_Flash_Status(final String status) {
        avi.setVisibility(View.VISIBLE);
        avi.show();
        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        final String flash_id = user_data.getString("flash_id", "");
        String url = Webservices.Base_url + "off_flash.json?status=" + Boolean.parseBoolean(status) + "&old_city=" + Constants.CITY_TEMP + "&category=" + user_data.getString("category", "") + "&city=" + Constants.CITY_TEMP + "&userid=" + flash_id;
        url = url.replace(" ", "%20");
        Logs.e("url", url);
        JSONObject object = new JSONObject();

        CustomJSONObjectRequest jsonObjReq = new CustomJSONObjectRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                avi.hide();
                String un = CommonMethods.Decrypt(response);
                Logs.e("response", un + "");
                try {
                    JSONObject obj = new JSONObject(un);

                    // A "category" value of "1" means the change succeeded. Only then is
                    // flash_status stored and NewFlasherRefresh started. Any other value leaves
                    // the stored status as it was, but the map refresh below still runs.
                    if (obj.getString("category").equals("1")) {
                        new NewFlasherRefresh(Flasher.this).execute();
                        SharedPreferences.Editor editor = user_data.edit();
                        editor.putBoolean("flash_status", Boolean.parseBoolean(status));
                        actionView.setChecked(Boolean.parseBoolean(status));
                        editor.commit();
                    }
                    OnRefreshListener();
                } catch (Exception e) {
                    Logs.e("error_all", e.toString());
                    Toast.makeText(Flasher.this, "Fail to change, Please try again", Toast.LENGTH_SHORT).show();
                    // When the response cannot be decrypted or parsed, the switch goes back to the
                    // stored status and a toast asks the user to retry.
                    actionView.setChecked(user_data.getBoolean("flash_status", false));
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                avi.hide();
                Logs.e("error_all", error.toString());
                actionView.setChecked(user_data.getBoolean("flash_status", false));
            }
        });
        // Allows one attempt with a 60-second timeout and no retries.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjReq);
        jsonObjReq.setTag(REQUEST_TAG);

    }

    /**
     * lat1 and lat2 are the south and north edges, lon1 and lon2 the west and east edges, and the
     * city parameter is sent empty.
     */
    public void get_allflashers(double lat1, double lat2, double lon1, double lon2) {
        Logs.e("enter", "enter");
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String url = Webservices.Base_url + "nearbyFlashes.json?city=&lat1=" + lat1 + "&lat2=" + lat2 + "&lon1=" + lon1 + "&lon2=" + lon2;
        url = url.replace(" ", "%20");
        Logs.e("url", url);
        avi.setVisibility(View.VISIBLE);
        avi.show();
        CustomJSONArrayRequest objectRequest = new CustomJSONArrayRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                avi.hide();
                // The filter below uses the region visible when the response arrives, not the
                // bounds requested, so flashes scrolled out of view in the meantime are dropped.
                LatLngBounds VisibleRegion = map.getProjection().getVisibleRegion().latLngBounds;
                latlng = VisibleRegion.getCenter();
                JSONArray array = null;
                try {
                    String un = CommonMethods.Decrypt(response);
                    array = new JSONArray(un);
                } catch (JSONException e) {
                    Logs.e("error_all", e.toString());
                    // A decrypt or parse failure returns early and leaves the current markers and
                    // lists untouched.
                    return;
                }
                Logs.e("response", array + "");
               /*
                Remove Old Markers*/
                for (int i = 0; i < gmarkers.size(); i++)
                    gmarkers.get(i).remove();
                // Fresh lists for each response, so data and all_flashes describe only this
                // result.
                all_flashes = new ArrayList<JSONObject>();
                data = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    try {
                            // The first two branches keep every flash in view; payment-type
                            // filtering for cryptocurrency happens later in markallflashes. The
                            // third branch keeps only flashes whose category matches exactly.
                            if (category.equals("")) {
                                Double Newlatitude = Double.parseDouble(array.getJSONObject(i).getString("lat"));
                                Double Newlongitude = Double.parseDouble(array.getJSONObject(i).getString("lng"));

                                if (VisibleRegion.contains(new LatLng(Newlatitude, Newlongitude))) {
                                    all_flashes.add(array.getJSONObject(i));
                                }

                            } else if (! TextUtils.isEmpty(MainCategory) && MainCategory.equalsIgnoreCase(Constants.CRYPTOCURRENCY)) {
                                Double Newlatitude = Double.parseDouble(array.getJSONObject(i).getString("lat"));
                                Double Newlongitude = Double.parseDouble(array.getJSONObject(i).getString("lng"));
                                if (VisibleRegion.contains(new LatLng(Newlatitude, Newlongitude))) {
                                    all_flashes.add(array.getJSONObject(i));
                                }
                            } else if (category.equals(array.getJSONObject(i).getString("category"))) {


                                Double Newlatitude = Double.parseDouble(array.getJSONObject(i).getString("lat"));
                                Double Newlongitude = Double.parseDouble(array.getJSONObject(i).getString("lng"));

                                if (VisibleRegion.contains(new LatLng(Newlatitude, Newlongitude))) {
                                    all_flashes.add(array.getJSONObject(i));
                                }

                            }
                    } catch (JSONException e) {
                        // A malformed item is skipped, and the remaining items are still
                        // processed.
                        Logs.e("error_all", e.toString());
                    }
                }
                try {
                    markallflashes();
                } catch (Exception e) {
                    Logs.e("error_all", e.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                avi.hide();
                Logs.e("error_all", error.toString());
            }
        });

        // Allows one attempt with a 100-second timeout and no retries.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(objectRequest);
        objectRequest.setTag(REQUEST_TAG);
    }

    
    
    /**
     * Fetches ad image URLs for GPSTracker's position once, from onCreate, and starts a loop that
     * shows them one after another in add_image.
     */
    public void get_allAds() {
        Logs.e("enter", "enter");
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String url = Webservices.Base_url + "ads.json?city=&lat=" + GPSTracker.latitude + "&lon=" + GPSTracker.longitude;
        url = url.replace(" ", "%20");
        Logs.e("ads_url", url);
        CustomJSONArrayRequest objectRequest1 = new CustomJSONArrayRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Counts ad responses received; nothing in this class reads the count.
                request_count++;
                try {
                    String un = CommonMethods.Decrypt(response);
                    JSONArray array = new JSONArray(un);
                    Logs.e("response", "::" + array);
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            ads.add(array.getJSONObject(i).getString("image"));

                        } catch (JSONException e) {
                            Logs.e("error_all", e.toString());
                        }
                    }
                    // The rotation starts two seconds after the response and then advances every
                    // 30 seconds. The index wraps, so with three ads the order is 0, 1, 2, 0 and
                    // so on.
                    if (ads != null && ads.size() > 0) {
                        final Handler handler = new Handler();
                        // Stored so that onDestroy can remove the runnable that keeps posting
                        // itself.
                        adsHandler = handler;
                        handler.postDelayed(new Runnable() {
                            int i = 0;

                            @Override
                            public void run() {
                                GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(add_image);
                                // Any URL containing "gif" anywhere is loaded as an animated GIF.
                                if (ads.get(i).contains("gif")) {
                                    Glide.with(getApplicationContext()).load(ads.get(i)).asGif().into(add_image);
                                } else {
                                    Glide.with(getApplicationContext()).load(ads.get(i)).into(add_image);
                                }
                                i++;
                                if (i > ads.size() - 1) {
                                    i = 0;
                                }
                                handler.postDelayed(this, 30000);  //for interval...
                            }
                        }, 2000); //for initial delay..

                    }
                } catch (final JSONException e) {
                    Logs.d("JSONException", "ex", e);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.e("error_all", error.toString());
            }
        });

        objectRequest1.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(objectRequest1);
        objectRequest1.setTag(REQUEST_TAG);

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        // Finds the flash behind the tapped window by the marker snippet and passes it to
        // FlasherDetail as "data", with "flag" set to 0.
        flashes_data flashItem = getFlasherItem(marker.getSnippet());
        Intent classicurlintent = new Intent(Flasher.this, FlasherDetail.class);
        classicurlintent.putExtra("data", flashItem);
        classicurlintent.putExtra("flag", 0);
        startActivity(classicurlintent);
    }

    /**
     * One view is inflated once and reused for every marker. Because getInfoWindow returns it, the
     * map draws it as the whole window and never needs getInfoContents.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView;

        MyInfoWindowAdapter() {
            myContentsView = getLayoutInflater().inflate(
                    R.layout.info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {

            TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.title));
            TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.username));
            ImageView categoryIcon = (ImageView) myContentsView.findViewById(R.id.cat_icon);
            TextView des = (TextView) myContentsView.findViewById(R.id.description);
            // The marker title is the flash category; cat_icon is its lower-case, underscore form.
            String category = marker.getTitle().replace(" ", "_");
            Logs.e("cat_flash_icon", marker.getTitle());
            String cat_icon = category.toLowerCase();
            try {
                // Any exception, such as a snippet with no matching flash, is logged, and the
                // shared view is still returned.
                flashes_data infoWindowData = getFlasherItem(marker.getSnippet());
                tvTitle.setText(marker.getTitle());
                tvSnippet.setText(infoWindowData.getTitle());
                des.setText(infoWindowData.getDescription());
                // The currency icon is shown only when the flash has a payment type. INVISIBLE
                // keeps its space in the layout.
                if (!TextUtils.isEmpty(infoWindowData.paymentType)) {
                    String paytypeIcon = infoWindowData.paymentType.toLowerCase();
                    // This also overwrites the shared currencyBitmap field, which markallflashes
                    // sets again for each marker it draws.
                    currencyBitmap = CommonMethods.loadBitmapFromAssetsCurrency(getApplicationContext(), paytypeIcon);
                    categoryIcon.setImageBitmap(currencyBitmap);
                    categoryIcon.setVisibility(View.VISIBLE);
                }else{
                    categoryIcon.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                Logs.e("exception", "e", e);
            }
            return myContentsView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                return;
            }
        }

    }

    /**
     * Handles the result of the GPS prompt opened with ALIAS_REQUEST_LOCATION. OK opens the alias
     * home, a cancel shows a snackbar asking for location, and other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case ALIAS_REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        CommonMethods.AliasHomeMethods(Flasher.this);
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        CommonMethods.showSnackBarMessage(toolbar, getResources().getString(R.string.need_enable_location));
                        break;
                    }
                }
                break;
        }

    }
}
