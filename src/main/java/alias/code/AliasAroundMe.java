/*
 * Shows other users near the device on a Google map and keeps them refreshed. When the map is
 * ready, setUpMap centres the camera and listens for zoom changes. A zoom change either posts the
 * visible bounds to the aroundme.json service through getAroundUsers or just redraws the current
 * markers. The decrypted reply is parsed off the UI thread by AroundMEAsycTask into user_list,
 * which markallusers draws and which the marker click and the list button read.
 * ErrorNoAliasAroundMe then arms a MyCount timer whose finish reloads the stored bounds, while
 * onPause, onResume, paused and refreshPending keep that timer from running when the activity is
 * hidden.
 */
package alias.code;

import alias.code.activity.AliasChatWindow;
import alias.code.model.around_users;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdate;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import model.Contacts;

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
import util.DateFormats;
import util.Logs;
import util.Webservices;

/**
 * MAin entre point for Around me activity.
 */
public class AliasAroundMe extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set in setUpMap once onMapReady delivers it; markallusers returns early while it is still
     * null.
     */
    GoogleMap map;
    /**
     * Last zoom seen by the camera listener, starting at 0; markallusers compares it with 15 to
     * choose between the full and the smaller marker style.
     */
    float zoom;
    /**
     * Google Volley
     */
    RequestQueue mQueue;
    String REQUEST_TAG = "Request";
    /**
     * Every marker added by markallusers is appended here.
     */
    ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Region last sent to the service; it is replaced only when CommonMethods.CheckInOutBound
     * accepts the new visible region, and MyCount.onFinish reads it for timed reloads.
     */
    LatLngBounds bounds;
    /**
     * True until the first marker pass has moved the camera to fit the users; setUpMap also reads
     * it for the initial centring.
     */
    private boolean fst = true;
    /**
     * paused is true between onPause and onResume; refreshPending records that a timer restart was
     * asked for while paused, so onResume can perform it.
     */
    private boolean paused;
    private boolean refreshPending;
    /**
     * Snapshot of GPSTracker's position taken in onCreate; markallusers measures distances from it
     * and shows "0.0" when either value is 0.
     */
    Double lat, lng;
    /**
     * Timer length in milliseconds, so a reload comes 60 seconds after the previous load finished
     * or failed.
     */
    int RefreshWaiting = 60000;
    UserInfoPreferences userInfoPreferences;
    /**
     * Holds the marker added last; markallusers uses it to extend the camera bounds.
     */
    Marker marker;
    private FloatingActionButton list;
    Toolbar toolbar;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private AVLoadingIndicatorView avi;
    MyCount myCount;
    /**
     * Last decrypted reply as a whole; the list button passes it unfiltered to SearchedAliasList,
     * so that screen also gets the entries this activity drops.
     */
    public JSONArray response;
    /**
     * Filtered users behind the current markers; each marker's snippet is an index into this list,
     * and the list is replaced as a whole in onPostExecute on the UI thread.
     */
    ArrayList<around_users> user_list;
    public LatLng Current;
    /**
     * String forms of the tracker position, overwritten with the camera target on every camera
     * change.
     */
    String Latitude, Longitude;
    ArrayList<JSONObject> AroundUsers;

    /**
     * On Create of the Activity
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         *Content View.
         */
        setContentView(R.layout.around_me);

        CommonMethods.StartServiceMethod(AliasAroundMe.this);

        // Created but not started; the first countdown only begins after the first load ends in
        // ErrorNoAliasAroundMe.
        myCount = new MyCount(RefreshWaiting, 1000);

        // Read once here, so marker distances are measured from where the tracker was when the
        // screen opened, not from later fixes.
        lat = GPSTracker.latitude;
        lng = GPSTracker.longitude;


        /**
         * Disabling the keyboard.
         */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        /**
         * Customizing the status bar color according to the the other status bar color.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Drawing the system bar background and clearing translucency are both needed for
            // setStatusBarColor to take effect.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }

        userInfoPreferences=new UserInfoPreferences(AliasAroundMe.this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        list = (FloatingActionButton) findViewById(R.id.fab);

        /**
         * Start the search list view.
         */
        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user_list is null before the first parsed reply and empty when every entry was
                // filtered out; both cases take the error path, which only hides the spinner and
                // re-arms the timer.
                if (user_list != null && user_list.size() > 0) {
                    Intent aliaslist = new Intent(AliasAroundMe.this, SearchedAliasList.class);
                    // response is set before user_list is assigned, so it is non-null whenever
                    // this branch runs.
                    aliaslist.putExtra("alias", response.toString());
                    startActivity(aliaslist);
                } else {

                    ErrorNoAliasAroundMe();

                }

            }
        });

        toolbar.setTitleTextColor(Color.WHITE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Around me");
        AroundUsers = new ArrayList<>();

        /*
         * Disable Keyboard
         */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        FragmentManager fm = getSupportFragmentManager();
        SupportMapFragment supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        // onMapReady arrives asynchronously and calls setUpMap, which installs the camera listener
        // that drives all loading.
        supportMapFragment.getMapAsync(this);
        // Permission is requested only when both fine and coarse location are denied and no
        // rationale is due; otherwise the screen continues with whatever position GPSTracker
        // already holds.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED

                &&
                ContextCompat.checkSelfPermission(AliasAroundMe.this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(AliasAroundMe.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    /**
     * Get around me users.
     *
     * @param BottomLatitude
     * @param TopLatitude
     * @param lognitude1
     * @param logitude2
     */
    private void getAroundUsers(double BottomLatitude, double TopLatitude, double lognitude1, double logitude2) {


        // The spinner stays up for the whole load; it is hidden in onPostExecute, in the error
        // listener or in ErrorNoAliasAroundMe.
        if (!avi.isShown()) {
            avi.setVisibility(View.VISIBLE);
            avi.show();
        }
        // Replacing the timer with an unstarted one means the old countdown cannot fire during
        // this request; a new one starts once a reply or an error reaches ErrorNoAliasAroundMe.
        if (myCount != null) {
            myCount.cancel();
            myCount = new MyCount(RefreshWaiting, 1000);
        }

        mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext())
                .getRequestQueue();
        String url = Webservices.Base_url + "aroundme.json";

        Logs.e("url", url);

        JSONObject params = new JSONObject();
        try {
            // The box goes out as lat1/lat2 for the south and north edges and lon1/lon2 for the
            // west and east edges, matching callers that pass bounds.southwest before
            // bounds.northeast.
            params.put("city", Constants.CITY_TEMP);
            params.put("lat1", BottomLatitude);
            params.put("lat2", TopLatitude);
            params.put("lon1", lognitude1);
            params.put("lon2", logitude2);

        } catch (JSONException e) {


        }
        // Make array request to webservice for search
        CustomJSONArrayRequest jsonObjReq = new CustomJSONArrayRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response_) {

                // An empty body is handled like a failure: no markers change and the timer is
                // re-armed.
                if (!TextUtils.isEmpty(response_)) {

                    try {

                        // The body is passed through CommonMethods.Decrypt before parsing; text
                        // that is not a JSON array after that raises JSONException and takes the
                        // error path.
                        response_ = CommonMethods.Decrypt(response_);

                        response = new JSONArray(response_);

                        Logs.d("Response", "::" + response);


                        /**
                         * Parse the around users in background.
                         */
                        new AroundMEAsycTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                    } catch (JSONException e) {
                        ErrorNoAliasAroundMe();

                    }

                } else {
                    ErrorNoAliasAroundMe();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog

                Logs.e("error_all", error.toString());
                avi.hide();

                ErrorNoAliasAroundMe();
            }
        });
        // A 60-second socket timeout with zero retries and a backoff multiplier of 1, so a slow
        // server fails once after about a minute instead of being sent again.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        jsonObjReq.setRetryPolicy(policy);
        // The JSON box is written directly as the request body of CustomJSONArrayRequest, whose
        // listener receives the raw string rather than a parsed array.
        jsonObjReq.mRequestBody = params.toString();

        mQueue.add(jsonObjReq);
        // The tag lets onPause drop this request through cancelAll(REQUEST_TAG); Volley delivers a
        // cancelled request to neither listener.
        jsonObjReq.setTag(REQUEST_TAG);

    }

    /**
     * Show error for the around users.
     */
    private void ErrorNoAliasAroundMe() {
        // Called after every load, successful ones too, so it is the one place that schedules the
        // next reload.
        if (avi != null) {
            avi.hide();
        }
        // Example: a load ends at time T while the screen is visible, so a fresh 60000 ms
        // countdown starts and onFinish reloads the bounds at about T+60 s; if paused, nothing
        // runs and onResume repeats this call.
        if (myCount != null) {
            myCount.cancel();
            myCount = new MyCount(RefreshWaiting, 1000);
            if (paused) {
                refreshPending = true;
            } else {
                myCount.start();
            }
        }
    }


    /**
     * Chech the already exit.
     *
     * @param AliasId
     * @param users the list being built
     * @return
     */
    boolean CheckAlreadyExit(String AliasId, ArrayList<around_users> users) {

        // Linear scan with a case-insensitive match, so "12a" and "12A" count as the same user;
        // doInBackground calls it once per entry, so the work grows with the square of the reply
        // size.
        boolean show = false;

        for (around_users userList : users) {

            if (userList.getAliasId().equalsIgnoreCase(AliasId)) {

                show = true;

                break;
            }

        }

        return show;
    }


    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Any request with REQUEST_TAG still queued or in flight is dropped, and its listeners are
        // not called.
        if (mQueue != null) {
            mQueue.cancelAll(REQUEST_TAG);
        }

        if (myCount != null) {
            myCount.cancel();
            // Replaced with an unstarted timer, so periodic reloads stay off until a new request
            // or, once resumed, ErrorNoAliasAroundMe starts one.
            myCount = new MyCount(RefreshWaiting, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // A load that ended while paused only set this flag; repeating ErrorNoAliasAroundMe now
        // starts the 60-second countdown that was skipped.
        if (refreshPending) {
            refreshPending = false;
            ErrorNoAliasAroundMe();
        }
    }

    /**
     * Mark all the users to google map.
     */
    private void markallusers() {


        // Callers can arrive before onMapReady, and without a map there is nothing to draw.
        if (map == null) {
            return;
        }
        if (map != null) {
            // Every marker is removed before redrawing, so each call rebuilds the whole set from
            // user_list at the current zoom.
            map.clear();
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();


        // The loop index i is stored as the marker snippet so a click can find the user again in
        // user_list.
        for (int i = 0; i < user_list.size(); i++) {

            String MyDistance = "0.0";

            if (lat != 0.0 && lng != 0.0) {
                MyDistance = "" + CommonMethods.distance(lat, lng, user_list.get(i).getLat(), user_list.get(i).getLng());
            }
            // Keeps one digit after the point: a distance of 3.14159 becomes "3.14159", the point
            // is at index 1, and substring(0, 3) yields "3.1".
            int sub = MyDistance.indexOf(".");
            MyDistance = MyDistance.substring(0, sub + 2);
            String messageTime = user_list.get(i).getDatetime();
            long MessageCurrentTime = 0;
            String TIme = "";
            // The own alias is checked again here although doInBackground already filters it, so
            // no marker and no bounds point is made for it.
            if (!user_list.get(i).getAliasId().equals(userInfoPreferences.GetAliasID())) {

                // datetime is read with getString, so a JSON null reaches here as the text "null";
                // both that and an empty value leave MessageCurrentTime at 0 and the label empty.
                if (!TextUtils.isEmpty(messageTime) && !messageTime.equalsIgnoreCase("null")) {
                    Calendar c = Calendar.getInstance();
                    // The value is taken as epoch milliseconds; a non-numeric value throws
                    // NumberFormatException, which ends the pass and is caught by the try blocks
                    // around both callers.
                    c.setTimeInMillis(Long.parseLong(messageTime));
                    MessageCurrentTime = c.getTime().getTime();
                    TIme = new DateFormats().DisplayDateTime(c.getTime());
                }

                long CurrentTime = new Date().getTime();

                // At zoom 15 or closer the full marker bitmaps are drawn, and further out the Zoom
                // variants from CommonMethods are used. Within each style, an unknown time or a
                // true TwoLocationTimeDifference gives the red bitmap and anything else the blue
                // one.
                if (zoom >= 15.0) {


                    if (MessageCurrentTime == 0) {
                        // No time known
                        marker = map.addMarker(new MarkerOptions()
                                .snippet(i + "")
                                .position(new LatLng(user_list.get(i).getLat(), user_list.get(i).getLng()))
                                .icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createAroundMarkerAliasRed(getApplicationContext(), user_list.get(i), MyDistance, TIme)))
                                .anchor(0.5f, 1));
                        markers.add(marker);
                    } else if (CommonMethods.TwoLocationTimeDifference(MessageCurrentTime, CurrentTime)) {
                        //RED
                        marker = map.addMarker(new MarkerOptions()
                                .snippet(i + "")
                                .position(new LatLng(user_list.get(i).getLat(), user_list.get(i).getLng()))
                                .icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createAroundMarkerAliasRed(getApplicationContext(), user_list.get(i), MyDistance, TIme)))
                                .anchor(0.5f, 1));
                        markers.add(marker);
                    } else {
                        //Blue
                        marker = map.addMarker(new MarkerOptions()
                                .snippet(i + "")
                                .position(new LatLng(user_list.get(i).getLat(), user_list.get(i).getLng()))
                                .icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createAroundMarkerAliasBlue(getApplicationContext(), user_list.get(i), MyDistance, TIme)))
                                .anchor(0.5f, 1));
                        markers.add(marker);
                    }
                } else {
                    /**
                     * Zoompoint
                     */
                    if (MessageCurrentTime == 0) {
                        // No time known
                        marker = map.addMarker(new MarkerOptions()
                                .snippet(i + "")
                                .position(new LatLng(user_list.get(i).getLat(), user_list.get(i).getLng()))
                                .icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createAroundMarkerAliasZoomRed(getApplicationContext(), user_list.get(i), MyDistance, TIme)))
                                .anchor(0.5f, 1));
                        markers.add(marker);
                    } else if (CommonMethods.TwoLocationTimeDifference(MessageCurrentTime, CurrentTime)) {
                        //RED
                        marker = map.addMarker(new MarkerOptions()
                                .snippet(i + "")
                                .position(new LatLng(user_list.get(i).getLat(), user_list.get(i).getLng()))
                                .icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createAroundMarkerAliasZoomRed(getApplicationContext(), user_list.get(i), MyDistance, TIme)))
                                .anchor(0.5f, 1));
                        markers.add(marker);
                    } else {
                        //Blue
                        marker = map.addMarker(new MarkerOptions()
                                .snippet(i + "")
                                .position(new LatLng(user_list.get(i).getLat(), user_list.get(i).getLng()))
                                .icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createAroundMarkerAliasZoomBlue(getApplicationContext(), user_list.get(i), MyDistance, TIme)))
                                .anchor(0.5f, 1));
                        markers.add(marker);
                    }
                }

                // Only other users' positions feed the bounds that the first camera fit uses.
                builder.include(marker.getPosition());
            }
        }

        // Only the first drawing moves the camera, so later reloads and zoom redraws leave the
        // user's view alone.
        if (fst == true) {
            fst = false;
            LatLngBounds bounds = builder.build();
            // Example: users all within a 40 m diagonal would make newLatLngBounds zoom in very
            // far, so the camera centres on them at Constants.MinZoomValue instead.
            boolean tooSmall = areBoundsTooSmall(bounds, 100); // 100 meters
            if (tooSmall) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), Constants.MinZoomValue));
            } else {
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // Fits all users into a screen-sized viewport with 10 percent of the width as
                // padding, e.g. 108 px on a 1080 px wide display.
                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (width * 0.10));
                map.animateCamera(cu);
            }
        }

    }

    /*******Function for checking that min distance between 2 points in LatLngBound
     * @param bounds
     * @param minDistanceInMeter
     * @return*********/
    private boolean areBoundsTooSmall(LatLngBounds bounds, int minDistanceInMeter) {
        float[] result = new float[1];
        // Writes the geodesic distance in metres between the south-west and north-east corners,
        // the box diagonal, into result[0].
        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude, result);
        return result[0] < minDistanceInMeter;
    }


    /**
     * Asycnk task.
     */
    class AroundMEAsycTask extends AsyncTask<JSONArray, String, String> {

        /**
         * Filled on the worker thread and published to user_list only in onPostExecute, so the UI
         * never reads a half-built list.
         */
        ArrayList<around_users> parsed = new ArrayList<>();


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Usually already visible from getAroundUsers; it is shown again only if it was
            // hidden.
            if (!avi.isShown()) {
                avi.setVisibility(View.VISIBLE);
                avi.show();
            }
        }

        @Override
        protected String doInBackground(JSONArray... params) {

            try {

                // onResponse passes exactly one array, the decrypted reply.
                JSONArray jsonArray = params[0];
                JSONObject Primary_user_obj;
                // Users are collected in parsed and handed to user_list on the UI thread, so a
                // userid repeated within one response is kept only once.
                parsed = new ArrayList<>();
                for (int k = 0; k < jsonArray.length(); k++) {

                    // A failing entry, for example one missing a key that is read, is logged and
                    // skipped while the rest of the array is still parsed.
                    try {
                        Primary_user_obj = jsonArray.getJSONObject(k);
                        Logs.d("AliasResponse", "::" + Primary_user_obj);

                        // An entry is kept only if its userid is not the signed-in alias, has not
                        // already been kept from this reply, and
                        // CommonMethods.ParseJsonPrivacyLocation gives a non-zero
                        // location_setting.
                        if (!Primary_user_obj.getString("userid").equalsIgnoreCase(userInfoPreferences.GetAliasID())&&!CheckAlreadyExit(Primary_user_obj.getString("userid"), parsed) && CommonMethods.ParseJsonPrivacyLocation(Primary_user_obj, "location_setting") != 0) {
                            String profile = Primary_user_obj.getString("profile_pic");
                           // Coordinates go through CommonMethods.ConvertParsDouble, while every
                           // other field is read with getString and stored as text.
                           around_users list = new around_users(Primary_user_obj.getString("username"),
                                    CommonMethods.ConvertParsDouble(Primary_user_obj, "latitude"),
                                    CommonMethods.ConvertParsDouble(Primary_user_obj, "longitude"),
                                    profile, "", Primary_user_obj.getString("status"), Primary_user_obj.getString("hashtag"), Primary_user_obj.getString("sex"),
                                    Primary_user_obj.getString("age"), Primary_user_obj.getString("datetime"), null, Primary_user_obj.getString("userid"),
                                    Primary_user_obj.getString("userid"));
                            parsed.add(list);
                        }
                    } catch (Exception e) {
                        Logs.e("error_all", e.toString());
                    }

                }

            } catch (Exception e) {

                // Only reached if something outside the per-entry try fails; parsed keeps whatever
                // was collected up to then.
                Logs.e("tag", "unable to add contact: ", e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // Runs on the UI thread, so the list button, marker clicks and markallusers all see
            // the new list from here on.
            user_list = parsed;

            if (avi != null) {
                avi.setVisibility(View.INVISIBLE);
                avi.hide();
            }

            if (user_list != null && user_list.size() > 0) {
                try {
                    // The timer is re-armed before drawing, so a failure in markallusers, which is
                    // swallowed below, does not stop periodic reloads.
                    ErrorNoAliasAroundMe();
                    markallusers();
                } catch (Exception e) {


                }
            } else {

                 ErrorNoAliasAroundMe();
            }


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item closes the screen; in practice that is the Up arrow enabled in onCreate.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * On Maps Ready.
     *
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        setUpMap(googleMap);
    }


    /**
     * show the Alias user postion of the google map.
     *
     * @param googleMap
     */
    private void setUpMap(GoogleMap googleMap) {

        // Only the first delivered map is used; a later onMapReady call with the map already set
        // changes nothing.
        if (map == null) {
            map = googleMap;

            // The device's own location layer stays off.
            map.setMyLocationEnabled(false);
            if (map != null) {


                Latitude = "" + GPSTracker.latitude;
                Longitude = "" + GPSTracker.longitude;

                // The doubles are turned into text and back; Current is the tracker position at
                // the moment the map becomes ready.
                Current = new LatLng(Double.parseDouble(Latitude), Double.parseDouble(Longitude));


                map.getProjection().getVisibleRegion().latLngBounds.getCenter();
                if (fst == true) {
                    // Initial view centres on the tracker position at Contacts.DefaultMapPosition
                    // zoom; fst stays set so the first load of users fits the camera.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(Current, Contacts.DefaultMapPosition));
                }
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        ClickToCallChatWindow(marker);
                        // Returning false lets the map also run its default marker behaviour,
                        // centring and showing the info window, after the chat screen is started.
                        return false;
                    }
                });
                // Only zoom changes act; a pan at the same zoom just updates Latitude and
                // Longitude. zoom starts at 0, so the first change to a real zoom level triggers
                // the first load.
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition arg0) {
                        Latitude = "" + arg0.target.latitude;
                        Longitude = "" + arg0.target.longitude;

                        if (arg0.zoom != zoom) {
                            zoom = arg0.zoom;
                            boolean checkBound = true;
                            // The first zoom change only stores the visible region, leaves
                            // checkBound true and loads that region.
                            if (bounds == null) {

                                bounds =
                                        map.getProjection()
                                                .getVisibleRegion().latLngBounds;
                            } else {

                                LatLngBounds latLngBounds = map.getProjection()
                                        .getVisibleRegion().latLngBounds;


                                // When CommonMethods.CheckInOutBound returns true, the new visible
                                // region replaces bounds and is fetched; when it returns false,
                                // bounds is kept and the existing users are only redrawn for the
                                // new zoom.
                                checkBound = CommonMethods.CheckInOutBound(bounds, latLngBounds);

                                if (checkBound == true) {

                                    bounds = latLngBounds;

                                }

                            }

                            Logs.d("LatLngBounds", "::" + checkBound);
                            if (checkBound == true) {

                                getAroundUsers(bounds.southwest.latitude, bounds.northeast.latitude, bounds.southwest.longitude, bounds.northeast.longitude);
                            } else {
                                try {
                                    markallusers();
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
     * Click on TO google marker and send to individual chat window.
     *
     * @param marker
     */
    private void ClickToCallChatWindow(Marker marker) {

        // Snippets are indices into the user_list that existed when the markers were drawn; this
        // guard ignores an index past the end of the current list.
        if (Integer.valueOf(marker.getSnippet()) >= user_list.size()) {
            return;
        }
        if (!user_list.get(Integer.valueOf(marker.getSnippet())).getAliasId().equals(userInfoPreferences.GetAliasID())) {
            String LongNUmber = user_list.get(Integer.valueOf(marker.getSnippet())).getAliasId();
            Intent chat = new Intent(AliasAroundMe.this, AliasChatWindow.class);
            // The first argument is the alias id up to its first "a", e.g. "123a45" gives "123";
            // the full id is passed separately.
            CommonMethods.SetAliasChatBundle(chat, LongNUmber.substring(0, LongNUmber.indexOf("a")),
                    user_list.get(Integer.valueOf(marker.getSnippet())).getStatus(),
                    user_list.get(Integer.valueOf(marker.getSnippet())).getProfile_pic(),
                    user_list.get(Integer.valueOf(marker.getSnippet())).getUsername(), LongNUmber,
                    user_list.get(Integer.valueOf(marker.getSnippet())).getHashtags(),Constants.NON_VERIFY_CONTACTS);
            startActivity(chat);


        }
    }

    /**
     * Timer that reloads the around users of the current bounds when it finishes.
     */
    public class MyCount extends CountDownTimer {
        /**
         * Built with RefreshWaiting and a 1000 ms interval; onTick does nothing, so only onFinish
         * matters.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // Reloads the last stored region; before the first zoom change bounds is null and the
            // finish does nothing. getAroundUsers replaces this timer, and the next countdown
            // starts when that load ends.
            if (bounds != null) {
                getAroundUsers(bounds.southwest.latitude, bounds.northeast.latitude, bounds.southwest.longitude, bounds.northeast.longitude);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }
}
