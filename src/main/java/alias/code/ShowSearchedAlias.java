/*
 * Shows on a Google map the aliases that a server reports inside the visible map region and that
 * pass the search filters read from the launching Intent. onCreate reads those filters and the
 * device position and asks for the map. onMapReady sets a first camera from a circle sized by the
 * search distance, and each zoom change then either posts the visible bounds to the server or
 * redraws the current list. The decrypted response is filtered on an AsyncTask into a new list
 * that replaces user_list on the main thread, and markallusers draws one marker per entry, with
 * the marker's snippet holding its index into that list.
 */
package alias.code;

import alias.code.activity.AliasChatWindow;
import alias.code.model.around_users;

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
import android.view.WindowManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdate;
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
import java.util.Date;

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

public class ShowSearchedAlias extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Filters from the Intent. A missing int extra defaults to 0, so then only age 0 and a
     * distance of 0 pass the filter in doInBackground.
     */
    int minage, maxage, distance;
    String hashtagAlias, sexSelected;
    String REQUEST_TAG = "Request";
    /**
     * Region last sent to the server. It stays null until the first zoom change, and is replaced
     * only when CommonMethods.CheckInOutBound accepts a new visible region.
     */
    LatLngBounds bounds;
    public JSONArray response;
    public LatLng Current;
    String Latitude, Longitude;
    /**
     * Last camera zoom seen by the camera listener, 0 until the first change. markallusers reads
     * it to choose between the two marker icon sizes.
     */
    float zoom;
    /**
     * Device position copied from GPSTracker once in onCreate. It is used only for the distance
     * text drawn on markers; the filter reads GPSTracker directly.
     */
    Double lat, lng;
    UserInfoPreferences userInfoPreferences;
    Toolbar toolbar;
    private FloatingActionButton list;
    GoogleMap map;
    ArrayList<Marker> markers = new ArrayList<>();
    Marker marker;
    /**
     * Users kept by the filters. A marker's snippet is an index into this list, so it must only be
     * replaced together with a redraw or a map.clear.
     */
    ArrayList<around_users> user_list;
    /**
     * Raw JSON of the same users, in the same order, which the list button sends on.
     */
    ArrayList<JSONObject> AroundUsers;
    /**
     * Set until the first camera placement. setUpMap clears it the first time it gets a map, and
     * markallusers only fits the camera to the markers while it is still set.
     */
    private boolean fst = true;
    private AVLoadingIndicatorView avi;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.around_me);
        hashtagAlias = getIntent().getStringExtra("hashtagAlias");
        minage = getIntent().getIntExtra("minage", 0);
        maxage = getIntent().getIntExtra("maxage", 0);
        distance = getIntent().getIntExtra("distance", 0);
        sexSelected = getIntent().getStringExtra("sexSelected");
        // The position is read right after this call from the static GPSTracker fields, so those
        // are whatever values GPSTracker holds at this moment.
        CommonMethods.StartServiceMethod(ShowSearchedAlias.this);
        lat = GPSTracker.latitude;
        lng = GPSTracker.longitude;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }
        userInfoPreferences = new UserInfoPreferences(ShowSearchedAlias.this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        list = (FloatingActionButton) findViewById(R.id.fab);
        // The list button starts hidden; its click handler below still checks for a null or empty
        // user_list, since that list is null until the first response arrives.
        list.setVisibility(View.GONE);
        list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list screen gets the users the filters kept, those the map shows.
                if (user_list != null) {
                    if (user_list.size() > 0) {
                        Intent SearchedAliasList = new Intent(ShowSearchedAlias.this, SearchedAliasList.class);
                        SearchedAliasList.putExtra("alias", new JSONArray(AroundUsers).toString());
                        ShowSearchedAlias.this.startActivity(SearchedAliasList);
                    } else {
                        ErrorNoAliasAroundMe();
                    }
                } else {
                    ErrorNoAliasAroundMe();
                }
            }
        });
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Search Alias");
        AroundUsers = new ArrayList<JSONObject>();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Permission is requested only when both fine and coarse location are denied; holding
        // either one skips the request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // No rationale is shown; the permissions are not requested in this case.
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, and all server fetching starts from there.
        mapFragment.getMapAsync(this);
    }

    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    private void getAroundUsers(double lat1, double lat2, double lon1, double lon2) {
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(this.getApplicationContext()).getRequestQueue();

        // The body is JSON with the city and the four edges of the region. The reply is an
        // encrypted string holding a JSON array.
        String url = Webservices.Base_url + "aroundme.json";
        Logs.e("url", url);
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("city", Constants.CITY_TEMP);
            jsonParam.put("lat1", lat1);/*southern latitude of the visible region*/
            jsonParam.put("lat2", lat2);/*northern latitude of the visible region*/
            jsonParam.put("lon1", lon1);/*western longitude of the visible region*/
            jsonParam.put("lon2", lon2);/*eastern longitude of the visible region*/
        } catch (JSONException e) {
        }
        String req_url = url;
        CustomJSONArrayRequest jsonObjReq = new CustomJSONArrayRequest(Request.Method.POST,
                req_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The body is decrypted before parsing. If it fails to parse as JSON it is
                        // logged and reported, and the current list and markers stay as they are.
                        if (!TextUtils.isEmpty(response)) {

                            try {
                                ShowSearchedAlias.this.response = new JSONArray(CommonMethods.Decrypt(response));
                                new AroundMEAsycTask().execute(ShowSearchedAlias.this.response);
                            } catch (JSONException e) {
                                Logs.e("error_all", e.toString());
                                ErrorNoAliasAroundMe();
                            }

                        } else {
                            ErrorNoAliasAroundMe();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logs.e("error_all", error.toString());
                        avi.hide();
                        ErrorNoAliasAroundMe();
                    }
                });
        // Timeout of 100000 ms with 0 retries, so a slow or failed request goes straight to the
        // error listener.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(100000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The body is set on the request object before it is queued, because the queue may send it
        // at any time after add.
        jsonObjReq.mRequestBody = jsonParam.toString();
        queue.add(jsonObjReq);
        jsonObjReq.setTag(REQUEST_TAG);
    }

    /**
     * Case-insensitive match on alias id against the entries already added to the list in the
     * current pass. It keeps duplicate userids in one response from making two markers.
     */
    boolean CheckAlreadyExit(String aliasId) {
        return CheckAlreadyExit(aliasId, user_list);
    }

    /**
     * Linear scan, so filtering n entries costs up to n squared comparisons. It returns false for
     * an empty list.
     */
    private boolean CheckAlreadyExit(String aliasId, ArrayList<around_users> list) {
        boolean result = false;
        for (around_users userinfo : list) {
            if (userinfo.getAliasId().equalsIgnoreCase(aliasId)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Picks a zoom that fits the circle: zoom 16 fits about 500 m, and each doubling of the radius
     * drops one level. For a radius of 10000 m the scale is 20, log2 of 20 is about 4.32, 16 minus
     * 4.32 is 11.68, which truncates to 11 and becomes 11.5. A null circle gives 0.5. A zero
     * radius makes the log negative infinity, so the int cast saturates at Integer.MAX_VALUE.
     */
    public float getZoomLevel(Circle circle) {
        int zoomLevel = 0;
        if (circle != null) {
            double radius = circle.getRadius();
            double scale = radius / 500;
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel + .5f;
    }

    /**
     * Redraws every marker from user_list. It returns at once if the map is not ready, since the
     * map is only assigned in setUpMap.
     */
    private void markallusers() {
        if (map == null) {
            return;
        }
        if (map != null) {
            // Clearing removes the previous markers from the map, so no old snippet index can
            // point into a replaced list.
            map.clear();
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Counts every entry, including the skipped own alias, so a snippet always equals the
        // entry's index in user_list.
        int pos = 0;
        for (around_users profileObj : user_list) {
            String distance = "0.0";
            // With no device position (0,0), the label reads "0.0".
            if (lat != 0 && lng != 0) {
                distance = (CommonMethods.distance(lat, lng, profileObj.getLat(), profileObj.getLng()) + "");
            }
            // Keeps one decimal by cutting one character after the point. For example 12.3456
            // gives "12.3", and 0.0 stays "0.0".
            distance = distance.substring(0, distance.indexOf(".") + 2);
            String datetime = profileObj.getDatetime();
            if (!profileObj.getAliasId().equals(userInfoPreferences.GetAliasID())) {
                // The marker time defaults to now. A non-empty datetime that is not the text
                // "null" is parsed as epoch milliseconds, and a non-numeric value throws out of
                // this method.
                long timestamp = new Date().getTime();
                if (!TextUtils.isEmpty(datetime) && !datetime.equalsIgnoreCase("null")) {
                    timestamp = Long.valueOf(datetime);
                }
                long currentTimestamp = new Date().getTime();
                Date date = new Date(timestamp);
                // At zoom 15 or more the full-size icons are used, and below 15 the "Zoom"
                // variants. CommonMethods.TwoLocationTimeDifference on the marker time against now
                // picks the red or the blue icon.
                if (zoom >= 15) {

                    if (CommonMethods.TwoLocationTimeDifference(timestamp, currentTimestamp)) {
                        marker = map.addMarker(new MarkerOptions()
                                .snippet("" + pos)
                                .position(
                                        new LatLng(profileObj.getLat(), profileObj.getLng()))
                                .icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createAroundMarkerAliasRed(getApplicationContext(), profileObj, distance, new DateFormats().DisplayDateTime(date)))).anchor(0.5f, 1));
                        markers.add(marker);
                    } else {
                        marker = map.addMarker(new MarkerOptions()
                                .snippet("" + pos)
                                .position(
                                        new LatLng(profileObj.getLat(), profileObj.getLng()))
                                .icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createAroundMarkerAliasBlue(getApplicationContext(), profileObj, distance, new DateFormats().DisplayDateTime(date)))).anchor(0.5f, 1));
                        markers.add(marker);
                    }
                } else {
                    if (CommonMethods.TwoLocationTimeDifference(timestamp, currentTimestamp)) {
                        marker = map.addMarker(new MarkerOptions()
                                .snippet("" + pos)
                                .position(
                                        new LatLng(profileObj.getLat(), profileObj.getLng()))
                                .icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createAroundMarkerAliasZoomRed(getApplicationContext(), profileObj, distance, new DateFormats().DisplayDateTime(date)))).anchor(0.5f, 1));
                        markers.add(marker);
                    } else {

                        marker = map.addMarker(new MarkerOptions()
                                .snippet("" + pos)
                                .position(
                                        new LatLng(profileObj.getLat(), profileObj.getLng()))
                                .icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createAroundMarkerAliasZoomBlue(getApplicationContext(), profileObj, distance, new DateFormats().DisplayDateTime(date)))).anchor(0.5f, 1));
                        markers.add(marker);
                    }
                }
                // Only drawn markers enter the bounds, so the user's own entry does not affect
                // camera fitting.
                builder.include(marker.getPosition());
            }
            pos = pos + 1;
        }
        if (fst) {
            fst = false;
            LatLngBounds bounds = builder.build();
            // When the markers' diagonal is under 100 m, newLatLngBounds would zoom in too far, so
            // the camera centers on them at Constants.MinZoomValue instead.
            if (areBoundsTooSmall(bounds, 100)) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), Constants.MinZoomValue));
            } else {
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // For example, on a 1080-pixel-wide screen the padding is 108 pixels.
                int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen

                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                map.animateCamera(cu);
            }
        }
    }

    /**
     * Measures the southwest-to-northeast diagonal in meters with Location.distanceBetween, which
     * writes the distance into result[0].
     */
    private boolean areBoundsTooSmall(LatLngBounds bounds, int minDistanceInMeter) {

        float[] result = new float[1];
        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude,
                bounds.northeast.longitude, result);
        return result[0] < minDistanceInMeter;
    }


    @Override
    public void onMapReady(GoogleMap map) {
        setUpMap(map);

    }

    private void setUpMap(GoogleMap googleMap) {
        // Only the first map is taken and its listeners registered once; a later call with map
        // already set does nothing.
        if (map == null) {
            map = googleMap;
            map.setMyLocationEnabled(false);
            if (map != null) {
                Latitude = "" + GPSTracker.latitude;
                Longitude = "" + GPSTracker.longitude;
                // The GPSTracker values go through a string and back to double. Because Latitude
                // and Longitude are later overwritten by camera changes, this is the only point
                // where they hold the device position.
                Current = new LatLng(Double.parseDouble(Latitude), Double.parseDouble(Longitude));
                // The circle has a transparent stroke and no fill set; it exists to size the first
                // zoom. The radius is the distance times 1000, so distance 5 gives 5000 m, which
                // gives zoom 12.5.
                Circle alphashape = map.addCircle(new CircleOptions()
                        .center(Current)
                        .radius(distance * 1000)
                        .strokeColor(Color.TRANSPARENT));
                alphashape.setVisible(true);
                if (fst) {
                    float zoom = getZoomLevel(alphashape);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(Current, zoom));
                    fst = false;
                }
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker arg0) {
                        ClickToCallChatWindow(arg0);
                        // Returning false lets the map also run its default marker tap behavior.
                        return false;
                    }
                });
                // This listener is the only place fetches start. It acts only when the zoom
                // changes, so a pan at the same zoom neither fetches nor redraws.
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {
                        Latitude = "" + position.target.latitude;
                        Longitude = "" + position.target.longitude;
                        if (position.zoom != zoom) {
                            zoom = position.zoom;
                            boolean IsInOutBound = true;
                            // The first zoom change always fetches for the visible region. Later
                            // ones fetch only when CheckInOutBound accepts the new region;
                            // otherwise the current list is redrawn with the icons for the new
                            // zoom.
                            if (bounds == null) {
                                bounds = map.getProjection().getVisibleRegion().latLngBounds;
                            } else {
                                LatLngBounds NewBound = map.getProjection().getVisibleRegion().latLngBounds;
                                IsInOutBound = CommonMethods.CheckInOutBound(bounds, NewBound);
                                if (IsInOutBound) {
                                    bounds = NewBound;
                                }
                            }
                            Logs.d("LatLngBounds", "::" + IsInOutBound);
                            if (IsInOutBound) {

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

    private void ErrorNoAliasAroundMe() {
    }

    // Opens a chat with the alias behind the tapped marker, unless it is the user's own.
    private void ClickToCallChatWindow(Marker arg0) {
        if (!user_list.get(Integer.valueOf(arg0.getSnippet())).getAliasId().equals(userInfoPreferences.GetAliasID())) {
            Logs.e("profile", user_list.get(Integer.valueOf(arg0.getSnippet())).getProfile_pic());
            String aliasid = user_list.get(Integer.valueOf(arg0.getSnippet())).getAliasId();
            Intent mainIntent = new Intent(ShowSearchedAlias.this, AliasChatWindow.class);
            // The first argument is the alias id up to its first "a", for example "42a7" gives
            // "42". An id without "a" makes indexOf return -1, and substring then throws.
            CommonMethods.SetAliasChatBundle(mainIntent, aliasid.substring(0, aliasid.indexOf("a")), user_list.get(Integer.valueOf(arg0.getSnippet())).getStatus(), user_list.get(Integer.valueOf(arg0.getSnippet())).getProfile_pic(), user_list.get(Integer.valueOf(arg0.getSnippet())).getUsername(), aliasid, user_list.get(Integer.valueOf(arg0.getSnippet())).getHashtags(), Constants.NON_VERIFY_CONTACTS);
            startActivity(mainIntent);
            finish();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a new user list off the main thread from the server array, then swaps it into
     * user_list and draws the markers on the main thread.
     */
    class AroundMEAsycTask extends AsyncTask<JSONArray, String, String> {
        /**
         * Built in doInBackground and read in onPostExecute; AsyncTask orders these two steps, so
         * no lock is needed.
         */
        ArrayList<around_users> found_users;
        ArrayList<JSONObject> found_json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing the indicator only when it is hidden avoids restarting it when a new task
            // starts before the last one ends.
            if (!avi.isShown()) {
                avi.setVisibility(View.VISIBLE);
                avi.show();
            }
        }

        @Override
        protected String doInBackground(JSONArray... f_url) {
            try {
                JSONArray result = f_url[0];
                // The new list is built here and replaces user_list on the main thread, not cleared.
                // Markers from the previous pass keep indexes into the old list until then.
                found_users = new ArrayList<>();
                found_json = new ArrayList<>();
                around_users around_users = null;
                for (int i = 0; i < result.length(); i++) {
                    try {
                        JSONObject jsonObject = result.getJSONObject(i);
                        Logs.d("AliasResponse", "::" + jsonObject);
                        String userid = jsonObject.getString("userid");
                        if (!userid.equalsIgnoreCase(userInfoPreferences.GetAliasID())) {
                            if (!CheckAlreadyExit(userid, found_users)) {
                                int location_setting = CommonMethods.ParseJsonPrivacyLocation(jsonObject, "location_setting");
                                if (location_setting == 0) {
                                } else {

                                    double lat = CommonMethods.ConvertParsDouble(jsonObject, "latitude");
                                    double lng = CommonMethods.ConvertParsDouble(jsonObject, "longitude");
                                    int age = CommonMethods.ConvertParseInteger(jsonObject, "age");
                                    String profile_pic = jsonObject.getString("profile_pic");
                                    String hashtags = jsonObject.getString("hashtag");
                                    String sex = jsonObject.getString("sex");
                                    double distance = CommonMethods.distance(GPSTracker.latitude, GPSTracker.longitude, lat, lng);
                                    Logs.d("AliasUser", ":A:(" + age + "- " + minage + "," + maxage + "):S:(" + sex + "- " + sexSelected + "):D:(" + distance + "- " + ShowSearchedAlias.this.distance + "):H:(" + hashtags + "-" + hashtagAlias);
                                    // If sexSelected is null this throws for every entry, and each
                                    // is caught below, so nothing is kept.
                                    if (sexSelected.equalsIgnoreCase(sex)) {
                                        if (age >= minage && age <= maxage) {
                                            if (distance <= ShowSearchedAlias.this.distance) {
                                                if (CompareTwoString(hashtags, hashtagAlias)) {
                                                    // The profile picture is fetched right here on the
                                                    // background thread for each kept user, so a
                                                    // response's filtering time grows with the number of
                                                    // matches.
                                                    Bitmap Image = CommonMethods.getBitmapFromURL(ShowSearchedAlias.this, profile_pic, sex);
                                                    // The userid is passed for both of the last two
                                                    // fields.
                                                    around_users = new around_users(jsonObject.getString("username"), lat, lng, profile_pic, "", jsonObject.getString("status"), hashtags, sex, age + "", jsonObject.getString("datetime"), Image, jsonObject.getString("userid"), jsonObject.getString("userid"));
                                                    //add result to list
                                                    found_users.add(around_users);
                                                    found_json.add(jsonObject);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logs.e("error_all", e.toString());
                    }
                }
            } catch (Exception e) {
                Logs.e("tag", "unable to add contact: ", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            avi.hide();
            // Both lists are swapped together, so user_list and AroundUsers keep matching indexes
            // for the markers and the list button.
            user_list = found_users;
            AroundUsers = found_json;
            // An empty result clears the markers from the previous pass, so no marker keeps an
            // index into the old list.
            if (user_list != null) {
                if (user_list.size() > 0) {
                    try {
                        markallusers();
                    } catch (Exception e) {
                        Logs.e("error_all", e.toString());
                    }
                } else {
                    if (map != null) {
                        map.clear();
                    }
                    ErrorNoAliasAroundMe();
                }
            } else {
                ErrorNoAliasAroundMe();
            }
        }
    }

    // Hashtags are not compared; every alias matches.
    private boolean CompareTwoString(String string, String hashtagAlias) {
        boolean likeorto = true;
        return likeorto;
    }
}
