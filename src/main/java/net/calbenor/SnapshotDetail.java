/*
 * Shows a map with either one user's tracked path over a time span or a set of location snapshots,
 * plus a toolbar title and date labels taken from the launching intent. onCreate sets the title
 * from a group lookup or a contact name depending on the boolean extra "type", shows one or two
 * dates depending on whether "trackingdata" is present, then requests the map asynchronously. When
 * the map is ready, setUpMapIfNeeded stores it and draws either the polyline history through
 * DisplayTrackingHistory or markers for each entry of the "data" extra. Both paths collect the
 * drawn points into bounds and then move the camera to show them.
 */
package net.calbenor;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.DateFormats;
import util.Logs;

public class SnapshotDetail  extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set once by setUpMapIfNeeded; while null, no drawing has happened yet.
     */
    private GoogleMap map;
    AVLoadingIndicatorView avi;
    TextView TextStartDate,TextEndDate,Title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goto__direction);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbar);
        toolbar1.setTitleTextColor(Color.WHITE);
        TextStartDate= (TextView) toolbar1.findViewById(R.id.TextStartDate);
        TextEndDate= (TextView) toolbar1.findViewById(R.id.TextEndDate);
        Title= (TextView) toolbar1.findViewById(R.id.Title);
        avi= (AVLoadingIndicatorView) findViewById(R.id.avi);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.left);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The "type" extra defaults to true, so an intent without it takes the group branch.
        if (getIntent().getBooleanExtra("type",true)){
            // Column index 2 of the first row is shown as the group title; the cursor is closed in
            // finally whatever happens in between.
            Cursor Groupdata=DB.getInstance(getApplicationContext()).getGroupData(getIntent().getStringExtra("UserName"));
            try {

                if(Groupdata != null){
                    // An empty cursor shows "No Group Found."; a null cursor leaves the title as
                    // the layout set it.
                    if (Groupdata.moveToFirst()){
                        if (Groupdata.getCount()>0){
                            Title.setText(Groupdata.getString(2));
                        }else {
                            Title.setText("No Group Found.");
                        }
                    }else {
                        Title.setText("No Group Found.");
                    }
                }

            }finally {
                if(Groupdata != null){
                    Groupdata.close();
                    Groupdata =null;
                }
            }
        }else {
            // For a single user, the title is whatever contactExists returns for the username.
            Title.setText(CommonMethods.contactExists(getIntent().getStringExtra("UserName"),getApplicationContext()));
        }
        // Tracking shows both start and end dates; a snapshot shows only the start date and hides
        // the end label.
        if (getIntent().hasExtra("trackingdata")){
            TextStartDate.setVisibility(View.VISIBLE);
            TextEndDate.setVisibility(View.VISIBLE);
            TextStartDate.setText(new DateFormats().LocalDBDateTimeDisplay(getIntent().getStringExtra("StartDate")));
            TextEndDate.setText(new DateFormats().LocalDBDateTimeDisplay(getIntent().getStringExtra("EndDate")));
        }else{
            TextStartDate.setVisibility(View.VISIBLE);
            TextEndDate.setVisibility(View.GONE);
            TextStartDate.setText(new DateFormats().LocalDBDateTimeDisplay(getIntent().getStringExtra("StartDate")));
        }

        // Get a handle to the fragment and register the callback.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Drawing waits for onMapReady, which the library calls once the map is available.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onMapReady(GoogleMap map) {
        setUpMapIfNeeded(map);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stores the map on first call and draws either the tracking history or the
     * snapshot markers, then moves the camera to show them.
     */
    private void setUpMapIfNeeded(GoogleMap gMap) {
        // Do a null check to confirm that we have not already instantiated the map.
        if (map == null) {
            map = gMap;
            // Check if we were successful in obtaining the map.
            if (map != null) {
                if (getIntent().hasExtra("trackingdata")){
                    // History is drawn only when the text is non-empty and TrackingSnapShot
                    // accepts it; otherwise a long toast names the user and reports GPS as off.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("trackingdata")) && CommonMethods.TrackingSnapShot(getIntent().getStringExtra("trackingdata"))){
                        DisplayTrackingHistory(getIntent().getStringExtra("trackingdata"),getIntent().getStringExtra("StartDate"),getIntent().getStringExtra("EndDate"));
                    }else{
                        Toast.makeText(SnapshotDetail.this, CommonMethods.contactExists(getIntent().getStringExtra("UserName"),getApplicationContext())+" GPS is OFF, can't track", Toast.LENGTH_LONG).show();
                    }
                }else{
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    try {
                        // Each entry is an object with user_id, latitude, longitude and a
                        // millisecond timestamp read from the key "distance"; a parse error jumps
                        // to the catch below, keeping markers already added and skipping the
                        // camera move.
                        JSONArray listdata=new JSONArray(getIntent().getStringExtra("data"));
                        Logs.d("ServerTime", "::" + listdata);
                        Marker[] data = new Marker[listdata.length()];
                        for (int i=0; i< listdata.length(); i++){
                            JSONObject  jsonObject= listdata.getJSONObject(i);
                            Long timestamp=CommonMethods.ConvertParsLong(jsonObject,"distance");
                            Calendar android_time = Calendar.getInstance();
                            // A non-positive timestamp leaves the calendar at the current time.
                            if (timestamp>0){
                                android_time.setTimeInMillis(timestamp);
                            }
                            Logs.d("ServerTime", "::" + android_time.getTime());

                            // The intent's StartDate is the reference time for every entry and is
                            // parsed again on each pass; a non-positive value leaves the reference
                            // at the current time.
                            long userTime=new DateFormats().LocalDBDate(getIntent().getStringExtra("StartDate")).getTime();
                            Calendar LastLocationTime = Calendar.getInstance();
                            if (userTime>0){
                                LastLocationTime.setTimeInMillis(userTime);
                            }
                            Logs.d("ServerTime", "::" + LastLocationTime.getTime());
                            String senderName;
                            UserInfoPreferences userInfoPreferences=new UserInfoPreferences(getApplicationContext());
                            // The current user's own entry, matched ignoring case, is labelled
                            // "You"; others get their contact name.
                            if (jsonObject.getString("user_id").equalsIgnoreCase(userInfoPreferences.GetUserName())){
                                senderName="You";
                            }else{
                                senderName=CommonMethods.contactExists(jsonObject.getString("user_id"),getApplicationContext());
                            }
                            String LocationTime=new DateFormats().DisplayDateTime(android_time.getTime());
                            final LatLng LATLNG =
                                    new LatLng(
                                            jsonObject.getDouble("latitude"),
                                            jsonObject.getDouble("longitude"));
                            // TwoLocationTimeDifference on the entry time and the reference time
                            // decides between a red marker carrying the formatted time and a blue
                            // marker with only the name.
                            if (CommonMethods.TwoLocationTimeDifference(android_time.getTimeInMillis(),LastLocationTime.getTimeInMillis())){
                                map.addMarker(new MarkerOptions()
                                        .position(LATLNG).icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createRedMarker(getApplicationContext(),senderName,LocationTime))));
                            }else{
                                map.addMarker(new MarkerOptions()
                                        .position(LATLNG).icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createBlueMarker(getApplicationContext(),senderName))));
                            }

                            Bitmap mIcon=null;
                            if (CommonMethods.TwoLocationTimeDifference(android_time.getTimeInMillis(),LastLocationTime.getTimeInMillis())){
                                mIcon=CommonMethods.createRedMarker(getApplicationContext(),senderName,LocationTime);
                            }else{
                                mIcon=CommonMethods.createBlueMarker(getApplicationContext(),senderName);
                            }
                            // This marker, anchored at its bottom centre and chosen by the same
                            // red/blue rule, is the one kept in data and fed to the bounds
                            // builder.
                            data[i]=map.addMarker(new MarkerOptions()
                                    .position(new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude")))
                                    .icon(BitmapDescriptorFactory.fromBitmap(mIcon)).anchor(0.5f, 1)
                            );

                            builder.include(data[i].getPosition());
                        }
                        // With an empty array build() throws IllegalStateException, which the
                        // outer catch logs, so the camera does not move.
                        LatLngBounds bounds = builder.build();
                        // A single point gives zero-size bounds, so areBoundsTooSmall (0 < 100
                        // metres) holds and the camera zooms to level 15 on that point.
                        if (listdata.length()==1){
                            if(areBoundsTooSmall(bounds, 100)){
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 15));
                            }
                            else {
                                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 130));
                            }
                        }else if (listdata.length()>=2){
                            // For two or more points the bounds are fitted to the full screen size
                            // with padding of 10% of the width, e.g. a 1080-pixel-wide screen
                            // gives 108 pixels.
                            int width = getResources().getDisplayMetrics().widthPixels;
                            int height = getResources().getDisplayMetrics().heightPixels;
                            int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen

                            // Any exception from building or running the camera update is only
                            // logged, leaving the markers in place.
                            try {
                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                                map.animateCamera(cu);
                            } catch (Exception e) {
                                Logs.e("e","e",e);
                            }
                        }
                    } catch (Exception e) {
                        Logs.e("e","e",e);

                    }
                }
            }
        }
    }

    /**
     * Draws the tracked path as one blue geodesic polyline through the non-zero points, with a red
     * start marker on the first entry, a blue end marker on the last and time markers between them
     * spaced by TwoLocationTimeDifferenceLine, then frames the path.
     */
    private void DisplayTrackingHistory(String trackingdata, String startDate, String endDate) {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            JSONArray liveLocationdata = new JSONArray(trackingdata);
            // Time of the last labelled point; entry 0 sets it from StartDate so the first middle
            // label is measured from the start time.
            Long lastAddedLocationTime = 0l;
            PolylineOptions LineOptions = new PolylineOptions()
                    .width(Constants.POLY_LINE_WIDTH)
                    .color(Color.BLUE)
                    .geodesic(true);
            for (int i = 0; i < liveLocationdata.length(); i++) {
                JSONObject jsonObject = liveLocationdata.getJSONObject(i);
                // Coordinates arrive as strings and are parsed to doubles.
                LatLng latLng = new LatLng(
                        Double.parseDouble(jsonObject.getString("latitude")),
                        Double.parseDouble(jsonObject.getString("longitude")));
                // A point with zero latitude or longitude gets no marker, line segment or bounds
                // entry; if entry 0 is skipped, no start marker is drawn and lastAddedLocationTime
                // stays 0.
                if (latLng.latitude != 0.0 && latLng.longitude != 0.0) {
                    // The start marker shows the StartDate time, not the point's own datetime.
                    if (i == 0) {
                        Date d = new DateFormats().LocalDBDate(startDate);
                        String date = new DateFormats().TimeDisplay(d);
                        map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createRedMarkerStartDate(getApplicationContext(), CommonMethods.contactExists(getIntent().getStringExtra("UserName"), getApplicationContext()), date))));
                        lastAddedLocationTime = new DateFormats().LocalDBDate(getIntent().getStringExtra("StartDate")).getTime();
                    } else if (i == liveLocationdata.length() - 1) {
                        Date d = new DateFormats().LocalDBDate(endDate);
                        String date = new DateFormats().TimeDisplay(d);
                        map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createBlueMarkerEndDate(getApplicationContext(), CommonMethods.contactExists(getIntent().getStringExtra("UserName"), getApplicationContext()), date))));
                    } else {
                        // Middle points use their own millisecond datetime; a marker is added only
                        // when TwoLocationTimeDifferenceLine accepts the gap from the last
                        // labelled time, which then moves forward, so labels are thinned along the
                        // path.
                        Long locationTime = CommonMethods.ConvertParsLong(jsonObject, "datetime");
                        Date date2 = new Date();
                        date2.setTime(locationTime);
                        String date = new DateFormats().TimeDisplay(date2);
                        if (CommonMethods.TwoLocationTimeDifferenceLine(lastAddedLocationTime, locationTime)) {
                            map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createMarkerTimeBetween(getApplicationContext(), date))));
                            lastAddedLocationTime = locationTime;
                        }
                    }
                    // Every kept point joins the line and the bounds, whether or not it got a
                    // marker.
                    LineOptions.add(latLng);
                    builder.include(latLng);
                }
            }
            map.addPolyline(LineOptions);
            // A path under 100 metres across zooms to level 15 on its centre; a wider one is
            // fitted to the screen with padding of 10% of the width.
            if (liveLocationdata.length() > 0) {
                LatLngBounds bounds = builder.build();
                Logs.d("bounds", "::" + bounds.getCenter());
                if (areBoundsTooSmall(bounds, 100)) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 15));
                } else {
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels;
                    int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen

                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                    map.animateCamera(cu);
                }
            }
        } catch (JSONException e) {
            // Malformed tracking data leaves the map as drawn so far.
        }
    }
    /**
     * Measures the diagonal from the south-west to the north-east corner in metres; e.g. a
     * latitude span of 0.0005 degrees is about 55 metres and counts as too small against 100.
     */
    private boolean areBoundsTooSmall(LatLngBounds bounds, int minDistanceInMeter) {
        float[] result = new float[1];
        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude, result);
        return result[0] < minDistanceInMeter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }


}
