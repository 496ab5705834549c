/*
 * Shows on a map the flashes that match search criteria passed in the launching intent: a keyword,
 * a category, a distance and a main category. When the map is ready, the camera centres on
 * GPSTracker's position at a zoom sized to a circle of the search radius. Each later zoom change
 * either fetches flashes inside the visible bounds from the web service or redraws the current
 * list. A background AsyncTask filters the fetched JSON into searchedFlashesList, which replaces
 * flashesDataArrayList on the main thread and is drawn as markers. Each marker's snippet holds its
 * index into flashesDataArrayList, which the info window adapter and the info-window click use to
 * find the record and open FlasherDetail.
 */
package flasher.code;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import net.calbenor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import service.GPSTracker;

import util.CommonMethods;
import util.Constants;
import util.CustomJSONArrayRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

public class ShowSearchedFlashes extends AppCompatActivity implements GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    /**
     * Request code for the single combined request for coarse and fine location permission.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Position from GPSTracker at first map setup; it is the centre of the search circle and of
     * the first camera move.
     */
    public LatLng Current;
    /**
     * Visible region used by the last fetch, or null before the first zoom change. A new region is
     * compared with it through CheckInOutBound to decide whether to fetch again.
     */
    LatLngBounds bounds;
    ArrayList<JSONObject> AroundUsers;
    Marker marker;
    /**
     * The three search keys come from the intent, with "" when absent. Latitude and Longitude are
     * strings that follow the camera target.
     */
    String DescriptionKey, CategoryKey, Latitude, Longitude;
    /**
     * Search radius. setUpMap multiplies it by 1000 for a circle radius in metres, so there it is
     * read as kilometres. It also bounds CommonMethods.distance in the category filter. A missing
     * extra gives 0.
     */
    int DistanceKey;
    Double lat, lng;
    Toolbar toolbar;
    /**
     * Marker bitmap size chosen from the zoom band in markallflashes.
     */
    int marker_height;
    int marker_width;
    /**
     * Last camera zoom seen, starting at 0. onCameraChange acts only when the zoom differs from
     * it, and the marker and info-window sizes are picked from it.
     */
    float zoom;
    /**
     * Tag attached to each flash request so Volley can cancel requests by tag.
     */
    String REQUEST_TAG = "Request";

    public JSONArray response;
    ArrayList<Marker> markers = new ArrayList<Marker>();
    /**
     * Records currently drawn. Marker snippets index into this list, so it must stay in step with
     * the markers on the map. onPostExecute replaces it whole and then redraws.
     */
    ArrayList<flashes_data> flashesDataArrayList = new ArrayList<flashes_data>();
    /**
     * Filled by AddFlasherMethod on the background thread. The task assigns a fresh list at the
     * start of each run.
     */
    private ArrayList<flashes_data> searchedFlashesList = new ArrayList<flashes_data>();
    /**
     * Set once in setUpMap; later calls keep the first map.
     */
    GoogleMap map;
    private AVLoadingIndicatorView avi;
    UserInfoPreferences userInfoPreferences;
    String mainCategory;
    /**
     * Ensures the camera is moved to the search circle only on the first setup.
     */
    private boolean fst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_results);

        // getExtras() must be non-null here or this throws; missing string keys fall back to "".
        DescriptionKey = getIntent().getExtras().getString("description", "");
        CategoryKey = getIntent().getExtras().getString("category", "");
        DistanceKey = getIntent().getIntExtra("distance", 0);
        mainCategory = getIntent().getExtras().getString("maincategory", "");

        // Starts the location service before GPSTracker's static coordinates are read here and in
        // setUpMap.
        CommonMethods.StartServiceMethod(ShowSearchedFlashes.this);
        lat = GPSTracker.latitude;
        lng = GPSTracker.longitude;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // setStatusBarColor exists only from Lollipop, and it takes effect only when the window
        // draws system bar backgrounds and the status bar is not translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkflasher));
        }
        userInfoPreferences = new UserInfoPreferences(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar()
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Search Flasher");

        AroundUsers = new ArrayList<JSONObject>();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Runs only when neither location permission is granted and no rationale is needed. Both
        // permissions are requested together under one request code.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // No explanation needed, we can request the permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
        // Getting reference to the SupportMapFragment
        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The map arrives later through onMapReady on the main thread. The layout must contain the
        // map fragment, or this dereference fails.
        fm.getMapAsync(this);

    }

    /**
     * Requests the flashes inside a latitude/longitude box and shows the spinner while waiting. On
     * a non-empty body, the text goes through CommonMethods.Decrypt, is parsed as a JSONArray and
     * is passed to AroundMEAsycTask for filtering and drawing. A parse failure or a network error
     * hides the spinner and calls ErrorNoAliasAroundMe.
     */
    public void get_allflashers(double min_lat, double max_lat, double min_lng, double max_lng) {
        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        // The city parameter is sent empty; the box edges are south, north, west and east from the
        // caller's bounds.
        String url = Webservices.Base_url + "nearbyFlashes.json?city=" + "" + "&lat1=" + min_lat + "&lat2=" + max_lat + "&lon1=" + min_lng + "&lon2=" + max_lng;
        // Only spaces are escaped; the other parameters are numbers.
        url = url.replace(" ", "%20");
        Logs.e("url", url);
        // Skips restarting the indicator when it is already on screen.
        if (!avi.isShown()) {
            avi.setVisibility(View.VISIBLE);
            avi.show();
        }
        CustomJSONArrayRequest jsonObjReq = new CustomJSONArrayRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String enc_response) {
                        if (!TextUtils.isEmpty(enc_response)) {
                            try {
                                // response keeps the last parsed array; the task receives the same
                                // array as its first argument.
                                response = new JSONArray(CommonMethods.Decrypt(enc_response));
                                //parse response
                                new AroundMEAsycTask().execute(response);
                            } catch (JSONException e) {
                                Logs.e("error_all", e.toString());
                                avi.hide();
                                ErrorNoAliasAroundMe();
                            }

                        } else {
                            ErrorNoAliasAroundMe();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.e("error_all", error.toString());
                avi.hide();
                ErrorNoAliasAroundMe();
            }
        });
        // One attempt (0 retries) with a timeout of 100000 ms, so a slow server is waited on for
        // up to 100 seconds with no retry.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(100000,
                0,
                1.0f));
        // Adding request to volley request queue
        requestQueue.add(jsonObjReq);
        jsonObjReq.setTag(REQUEST_TAG);

    }


    /**
     * Builds a flashes_data from one JSON object and appends it to searchedFlashesList. The
     * payment type is optional and defaults to "". Every other listed key is read with getString,
     * so a missing key throws JSONException and the per-item catch in the task skips that object.
     * status becomes true only for the text "true", ignoring case.
     */
    void AddFlasherMethod(JSONObject obj) throws JSONException {
        String playment_type = "";
        if (obj.has(Constants.PLAYMENTTYPE)) {
            playment_type = obj.getString(Constants.PLAYMENTTYPE);
        }

        searchedFlashesList.add(new flashes_data("",
                obj.getString("userid"),
                obj.getString("image"),
                obj.getString("title"),
                obj.getString("url"),
                obj.getString("description"),
                obj.getString("category"),
                obj.getString("duration"),
                obj.getString("lat"),
                obj.getString("lng"),
                obj.getString("city"),
                "",
                "",
                "",
                obj.getString("username"),
                obj.getString("profile_pic"),
                Boolean.valueOf(obj.getString("status")),
                obj.getString("image2"),
                obj.getString("image3"),
                obj.getString("image4"),
                obj.getString("phone_no"),
                obj.getString("timestamp"),
                playment_type));

    }


    /**
     * Picks a zoom that fits the circle: 16 at 500 m, one level less per doubling of the radius,
     * truncated and then raised by 0.5. With 5 km: scale 10, log2(10) ≈ 3.32, 16 − 3.32 = 12.68,
     * cast to 12, giving 12.5. A null circle gives 0.5. A radius of 0 makes the log negative
     * infinity, so the cast yields Integer.MAX_VALUE.
     */
    public float getZoomLevel(Circle circle) {
        int zoomLevel = 0;
        if (circle != null) {
            double scale = circle.getRadius() / 500;
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel + 0.5f;
    }

    /**
     * Case-sensitive substring test of the key within description. description must be non-null.
     */
    private boolean CompareTwoString(String description, String DescriptionKey) {
        boolean result = false;
        String source = description;
        String target = DescriptionKey;
        result = source.contains(target);
        return result;
    }

    /*
    This method render all the flashers on the MAP
     */
    private void markallflashes() throws JSONException {
        // Clearing removes every marker and circle, including the search circle from setUpMap,
        // before all records are redrawn.
        if (map != null) {
            map.clear();
        }

        int count = 0;
        for (flashes_data data : flashesDataArrayList) {

            // Bands: zoom 13 and above gives 100 px, 10 to below 13 gives 75, 7 to below 10 gives
            // 50, and anything lower gives 40. At zoom 11.2 the size is 75.
            if (zoom >= 13)// the bigger this number the bigger the size of press
            {
                marker_height = 100;
                marker_width = 100;

            } else if ((zoom >= 10) && (zoom < 13)) {
                marker_height = 75;
                marker_width = 75;

            } else if ((zoom >= 7) && (zoom < 10)) {
                marker_height = 50;
                marker_width = 50;
            } else {
                marker_height = 40;
                marker_width = 40;
            }

            // Asset name from the category: spaces become underscores and the result is
            // lower-cased, so "Home Services" becomes "home_services".
            String flash_cat_icon = data.getCategory().replace(" ", "_");
            flash_cat_icon = flash_cat_icon.toLowerCase();
            Bitmap flash_dp_image = CommonMethods.loadBitmapFromAssets(getApplicationContext(), flash_cat_icon);
            Bitmap flash_dp_image_payment_type = null;

            // The currency bitmap stays null when the record has no payment type; the marker
            // builders receive that null.
            if (!TextUtils.isEmpty(data.getPaymentType())) {
                String payment_type = data.getPaymentType().toLowerCase();
                flash_dp_image_payment_type = CommonMethods.loadBitmapFromAssetsCurrency(getApplicationContext(), payment_type);
            }

            Bitmap resized_flasher_icon_cat = Bitmap.createScaledBitmap(flash_dp_image, marker_width, marker_height, false);

            CommonMethods.changeImageColor(marker_width, marker_height, resized_flasher_icon_cat);

            {
                // A type "2" record whose flasher id matches the stored user flash ID is placed at
                // the device's current GPS position. Every other record uses its own stored
                // lat/lng.
                if (data.getType().equals("2")) {
                    if (data.getFlasherid().equalsIgnoreCase(userInfoPreferences.GetFlashID())) {
                        marker = map.addMarker(new MarkerOptions()
                                .snippet("" + count)
                                .position(new LatLng(GPSTracker.latitude, GPSTracker.longitude))
                                .title(data.getCategory())
                                .anchor(Constants.LeftAnchor, Constants.RightAnchor)
                        );

                    } else {
                        marker = map.addMarker(new MarkerOptions()
                                .snippet("" + count)
                                .position(new LatLng(CommonMethods.ConvertStringDouble(data.getLat()), CommonMethods.ConvertStringDouble(data.getLng())))
                                .title(data.getCategory())
                                .anchor(Constants.LeftAnchor, Constants.RightAnchor)
                        );

                    }
                } else {
                    marker = map.addMarker(new MarkerOptions()
                            .snippet("" + count)
                            .position(new LatLng(CommonMethods.ConvertStringDouble(data.getLat()), CommonMethods.ConvertStringDouble(data.getLng())))
                            .title(data.getCategory())
                            .anchor(Constants.LeftAnchor, Constants.RightAnchor)
                    );
                }


                // change marker size according to zoom
                if (zoom >= 13)// the bigger this number the bigger the size of press
                {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createFlasherMarker(getApplicationContext(), flash_dp_image, flash_dp_image_payment_type, data.getCategory())));

                } else if ((zoom >= 10) && (zoom < 13)) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createSmallFlasherMarker(getApplicationContext(), flash_dp_image, flash_dp_image_payment_type, data.getCategory())));

                } else
                {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createSmallSmallFlasherMarker(getApplicationContext(), flash_dp_image, flash_dp_image_payment_type, data.getCategory())));

                }

            }
            // Incremented for every record, so each snippet equals that record's index in
            // flashesDataArrayList.
            count++;


        }
        // A new adapter and new listeners are attached on every redraw.
        map.setInfoWindowAdapter(new MyInfoWindowAdapter());
        map.setOnInfoWindowClickListener(this);
        // Returning true consumes the click, so the map's default marker behaviour does not run.
        // The window anchor is shifted by zoom band and the info window is shown here instead.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // place the info window according to the current zoom
                if (zoom >= 13) {
                    marker.setInfoWindowAnchor(0.07f, 0.0f);
                } else if ((zoom >= 10) && (zoom < 13)) {
                    marker.setInfoWindowAnchor(0.05f, 0.0f);

                } else
                {
                    marker.setInfoWindowAnchor(0.04f, 0.0f);
                }
                marker.showInfoWindow();

                return true;
            }
        });

    }



    @Override
    public void onInfoWindowClick(Marker marker) {

        // The snippet set in markallflashes is parsed back to an index into the list that was
        // drawn.
        int postion = Integer.parseInt(marker.getSnippet());
        flashes_data data = flashesDataArrayList.get(postion);
        Intent intent = new Intent(ShowSearchedFlashes.this, FlasherDetail.class);
        // The whole record goes to FlasherDetail together with flag 0.
        intent.putExtra("data", data);
        intent.putExtra("flag", 0);
        startActivity(intent);
    }



    /**
     * Filters a fetched array off the main thread. doInBackground fills searchedFlashesList and
     * stores it in found, and onPostExecute publishes found to the map.
     */
    class AroundMEAsycTask extends AsyncTask<JSONArray, String, String> {
        private ArrayList<flashes_data> found;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner when the task is started without get_allflashers having shown it.
            if (!avi.isShown()) {
                avi.setVisibility(View.VISIBLE);
                avi.show();
            }
        }

        @Override
        protected String doInBackground(JSONArray... jsonAr) {
            try {

                // Only the first argument is read.
                JSONArray ar_response = jsonAr[0];

                // Replaced on every run, then handed to flashesDataArrayList on the main thread
                // when anything matched.
                searchedFlashesList = new ArrayList<flashes_data>();

                for (int i = 0; i < ar_response.length(); i++) {
                    try {
                        JSONObject obj = ar_response.getJSONObject(i);
                        Logs.d("FlasherResponse", "::" + obj + "::" + userInfoPreferences.GetFlashID());
                        double flasher_lat = CommonMethods.ConvertParsDouble(obj, "lat");
                        double flasher_long = CommonMethods.ConvertParsDouble(obj, "lng");
                        // Despite the local name, this holds the object's category, which is
                        // matched against CategoryKey below.
                        String cityname = obj.getString("category");
                        String description = obj.getString("description");
                        String title = obj.getString("title");
                        // Distance from the device's current GPS position, compared with
                        // DistanceKey below.
                        double distance = CommonMethods.distance(GPSTracker.latitude, GPSTracker.longitude, flasher_lat, flasher_long);
                        // Cryptocurrency filter, applied only for that main category. The text
                        // "null" counts as no payment type, and an object without a payment type
                        // is never added here. A payment type equal to CategoryKey, ignoring case,
                        // is added; so is any non-empty payment type when CategoryKey equals
                        // Constants.ALL.
                        if (!TextUtils.isEmpty(mainCategory) && mainCategory.equalsIgnoreCase("Cryptocurrency")) {
                            String playment_type="";
                            if (obj.has(Constants.PLAYMENTTYPE)) {
                                playment_type = obj.getString(Constants.PLAYMENTTYPE);
                                if (!TextUtils.isEmpty(playment_type)) {
                                    if (playment_type.equalsIgnoreCase("null")) {
                                        playment_type = "";
                                    }
                                }
                            }
                            boolean Show_marker = false;
                            if(!TextUtils.isEmpty(playment_type) && playment_type.equalsIgnoreCase(CategoryKey)) {
                                Show_marker = true;
                            }else if(TextUtils.isEmpty(playment_type)){
                                Show_marker = false;
                            } else {
                                if (CategoryKey.equalsIgnoreCase(Constants.ALL) || playment_type.equalsIgnoreCase(CategoryKey) ) {
                                    Show_marker = true;
                                } else {
                                    Show_marker = false;

                                }
                            }
                            Logs.d("MarkerDisplay",":C:"+CategoryKey+":P:"+playment_type+":S:"+Show_marker);
                            if (Show_marker) {
                                AddFlasherMethod(obj);
                            }
                        }

                        // Category filter, applied in every mode: the category must equal
                        // CategoryKey, ignoring case, and the distance must be within DistanceKey.
                        // An object that passes both this filter and the cryptocurrency filter is
                        // added twice.
                        if (cityname.equalsIgnoreCase(CategoryKey) && distance <= DistanceKey) {


                            if (TextUtils.isEmpty(DescriptionKey)) {
                                //if keyword is empty...so display all in search distance
                                AddFlasherMethod(obj);

                            } else {//if keyword is not empty
                                // A non-empty key must appear, with case, in the description or
                                // else in the title; each object is added at most once by this
                                // branch. With key "bike", description "Bike for sale" and title
                                // "bike repair", the description misses and the title matches.
                                if (CompareTwoString(description, DescriptionKey)) {
                                    AddFlasherMethod(obj);

                                }else if (CompareTwoString(title, DescriptionKey)) {
                                    AddFlasherMethod(obj);

                                }
                            }

                        }


                    } catch (Exception e) {
                        // A bad entry is logged and skipped, so the remaining entries are still
                        // processed.
                        Logs.e("error_all", e.toString());

                    }
                }

            } catch (Exception e) {
                Logs.e("tag", "unable to add contact: ", e);


            }
            // Set even when nothing matched, so onPostExecute can tell empty from a result.
            found = searchedFlashesList;
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            avi.hide();


            // An empty result leaves flashesDataArrayList and the markers on the map untouched.
            // Otherwise the list is replaced before the redraw so snippets match the new indexes.
            if (found != null && found.size() > 0) {
                flashesDataArrayList = found;
                try {
                    markallflashes();
                } catch (Exception e) {
                }
            } else
                ErrorNoAliasAroundMe();
        }

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        setUpMap(googleMap);

    }

    /**
     * Sets up the map the first time it is ready
     */
    private void setUpMap(GoogleMap googleMap) {

        // Only the first map instance is adopted, so a repeated callback does not reinstall the
        // circle or listener.
        if (map == null) {
            map = googleMap;
            map.setMyLocationEnabled(false);
            if (map != null) {
                Latitude = GPSTracker.latitude + "";
                Longitude = GPSTracker.longitude + "";
                // The GPS position is turned into strings and back; both fields keep the text for
                // later camera updates.
                Current = new LatLng(Double.parseDouble(Latitude), Double.parseDouble(Longitude));


                // Only the circle's radius is needed, to size the first zoom through getZoomLevel.
                Circle circle = map.addCircle(new CircleOptions()
                        .center(Current)
                        .radius(DistanceKey * 1000)
                        .strokeColor(Color.TRANSPARENT));
                circle.setVisible(true);

                if (fst) {
                    float zoomLevel = getZoomLevel(circle);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(Current, zoomLevel));
                    fst = false;
                }
                // Updates the target strings on every camera move but acts only when the zoom
                // changes, so panning at the same zoom fetches nothing. The first zoom change
                // stores the visible bounds and fetches. Later ones fetch and store the new bounds
                // only when CheckInOutBound returns true; otherwise they redraw the current list
                // so the marker sizes follow the new zoom.
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(final CameraPosition position) {
                        Latitude = position.target.latitude + "";
                        Longitude = position.target.longitude + "";
                        if (position.zoom != zoom) {

                            zoom = position.zoom;

                            boolean calculateInOutBound = true;

                            if (bounds == null) {
                                bounds = map.getProjection().getVisibleRegion().latLngBounds;
                            } else {
                                LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
                                calculateInOutBound = CommonMethods.CheckInOutBound(bounds, latLngBounds);
                                if (calculateInOutBound) {
                                    bounds = latLngBounds;
                                }
                            }
                            Logs.d("LatLngBounds", "::" + calculateInOutBound);
                            if (calculateInOutBound) {
                                // Passes the south, north, west and east edges of the stored
                                // bounds.
                                get_allflashers(bounds.southwest.latitude, bounds.northeast.latitude, bounds.southwest.longitude, bounds.northeast.longitude);
                            } else {
                                try {
                                    markallflashes();
                                } catch (Exception e) {
                                    Logs.e("error_all", "ex", e);
                                }
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Has an empty body, so calling it has no visible effect.
     */
    private void ErrorNoAliasAroundMe() {

    }

    /**
     * One inflated view is reused for every marker. Because getInfoWindow returns a non-null view,
     * the map draws it as the whole window and getInfoContents is not consulted.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View myContentsView;


        MyInfoWindowAdapter() {
            myContentsView = getLayoutInflater().inflate(R.layout.info_window, null);
        }


        @Override
        public View getInfoWindow(Marker marker) {
            // The title view gets the marker title, which is the category; the username view gets
            // the flash's title.
            TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.title));
            TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.username));
            ImageView cat_icon = (((ImageView) myContentsView.findViewById(R.id.cat_icon)));
            TextView description = ((TextView) myContentsView.findViewById(R.id.description));
            String cat_flash_icon = marker.getTitle().replace(" ", "_");
            Logs.e("cat_flash_icon", marker.getTitle());
            cat_flash_icon = cat_flash_icon.toLowerCase();
            try {

                // The snippet is the index written by markallflashes. If it fails to parse, the
                // reused view keeps the previous marker's text.
                int postionForFlashers = Integer.valueOf(marker.getSnippet());
                tvTitle.setText(marker.getTitle());
                tvSnippet.setText(flashesDataArrayList.get(postionForFlashers).getTitle());
                description.setText(flashesDataArrayList.get(postionForFlashers).getDescription());

                if (!TextUtils.isEmpty(flashesDataArrayList.get(postionForFlashers).paymentType)) {
                    String payment_type = flashesDataArrayList.get(postionForFlashers).paymentType.toLowerCase();

                    // A payment type shows its currency icon. Otherwise the icon is made
                    // INVISIBLE, which keeps its space in the layout.
                    cat_icon.setImageBitmap(CommonMethods.loadBitmapFromAssetsCurrency(getApplicationContext(), payment_type));
                    cat_icon.setVisibility(View.VISIBLE);
                } else {
                    cat_icon.setVisibility(View.INVISIBLE);

                }

            } catch (Exception e) {
                Logs.e("exception", "e", e);


            }
            return myContentsView;

        }

        @Override
        public View getInfoContents(Marker m) {

            return null;
        }


    }

    /**
     * Every menu item, including the toolbar's up arrow, closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Measures the diagonal from the south-west to the north-east corner in metres and reports
     * whether it is under the minimum. A diagonal of 800 m with a minimum of 1000 returns true.
     */
    private boolean areBoundsTooSmall(LatLngBounds bounds, int minDistanceInMeter) {
        float[] result = new float[1];
        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude, result);
        return result[0] < minDistanceInMeter;
    }

}
