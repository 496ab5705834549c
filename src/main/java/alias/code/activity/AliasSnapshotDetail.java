/*
 * Shows one snapshot on a map, with a toolbar that names the group or contact and shows the dates.
 * onCreate fills the toolbar from Intent extras and asks for the map asynchronously. onMapReady
 * hands the map to setUpMapIfNeeded, which draws only once. If a "trackingdata" extra is present,
 * its JSON array is drawn as a route. The first point gets a start marker, the last an end marker,
 * and points in between get time markers spaced by a time-gap check. Otherwise the "data" array is
 * drawn as per-user position markers, red or blue depending on a time comparison. In both modes
 * the camera then fits or zooms to the collected points.
 */
package alias.code.activity;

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

import java.util.Calendar;
import java.util.Date;

import model.Contacts;

import net.calbenor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.CommonMethods;
import util.Constants;
import util.DateFormats;
import util.Logs;

public class AliasSnapshotDetail extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Title and date views that live inside the toolbar layout.
     */
    TextView Title, TextStartDate,TextEndDate;
    private CameraUpdate center;
    private  com.google.android.gms.maps.model.Marker markers;
    /**
     * Set once by setUpMapIfNeeded and used as its guard, so the map is drawn a single time.
     */
    private com.google.android.gms.maps.GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goto__direction);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }

        Toolbar toolbar_setting = (Toolbar) findViewById(R.id.toolbar);
        toolbar_setting.setTitleTextColor(Color.WHITE);
        TextStartDate= (TextView) toolbar_setting.findViewById(R.id.TextStartDate);
        TextEndDate= (TextView) toolbar_setting.findViewById(R.id.TextEndDate);
        Title = (TextView) toolbar_setting.findViewById(R.id.Title);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.left);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryAlias)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // "type" defaults to true when absent. In that case UserName is looked up as a group, and
        // the title comes from column 2 of the cursor.
        if (getIntent().getBooleanExtra("type",true)) {
            Cursor res = AliasDB.getInstance(getApplicationContext()).getGroupData(getIntent().getStringExtra("UserName"));
            try {
                // On an empty cursor this move fails, but getCount is 0, so the fallback text is
                // used. The finally block closes the cursor either way.
                res.moveToFirst();
                if (res.getCount() > 0) {
                    Title.setText(res.getString(2));
                } else {
                    Title.setText("No Group Found.");
                }
            } finally {
                if (res != null) {
                    res.close();
                }
            }
        } else {
            // When "type" is false, UserName is looked up as a single contact and its alias
            // becomes the title.
            Contacts contact = AliasDB.getInstance(getApplicationContext()).getSingleData(getIntent().getStringExtra("UserName"));
            Title.setText(contact.getAliasName());
        }
        // The presence of "trackingdata" selects route mode, which shows both dates. Otherwise
        // only the start date is shown.
        if (getIntent().hasExtra("trackingdata")) {
            TextStartDate.setVisibility(View.VISIBLE);
            TextEndDate.setVisibility(View.VISIBLE);
            TextStartDate.setText(new DateFormats().LocalDBDateTimeDisplay(getIntent().getStringExtra("StartDate")));
            TextEndDate.setText(new DateFormats().LocalDBDateTimeDisplay(getIntent().getStringExtra("EndDate")));

        }
        else{
            TextStartDate.setVisibility(View.VISIBLE);
            TextEndDate.setVisibility(View.GONE);
            TextStartDate.setText(new DateFormats().LocalDBDateTimeDisplay(getIntent().getStringExtra("StartDate")));
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady; drawing cannot start before that.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        setUpMapIfNeeded(googleMap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The null check on map makes drawing happen only on the first call that supplies a map.
     */
    private void setUpMapIfNeeded(GoogleMap googleMap) {
        if (map == null) {
            map = googleMap;
            if (map != null) {
                AliasDB alias= AliasDB.getInstance(getApplicationContext());
                // The contact supplies the username for the start and end markers and the alias
                // for the GPS-off message.
                Contacts contact=alias.getSingleData(getIntent().getStringExtra("UserName"));
                com.google.android.gms.maps.model.PolylineOptions polylineOptions = new com.google.android.gms.maps.model.PolylineOptions()
                        .width(Constants.POLY_LINE_WIDTH).color(Color.BLUE).geodesic(true);
                // Collects every drawn point so the camera can be fitted to them afterwards.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                if(getIntent().hasExtra("trackingdata")) {
                    // Route data must be non-empty and pass CommonMethods.TrackingSnapShot.
                    // Otherwise no route is drawn and a GPS-off toast is shown.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("trackingdata"))
                            && CommonMethods.TrackingSnapShot(getIntent().getStringExtra("trackingdata"))) {
                            try {
                                JSONArray places = new JSONArray(getIntent().getStringExtra("trackingdata"));
                                com.google.android.gms.maps.model.PolylineOptions options =
                                        new com.google.android.gms.maps.model.PolylineOptions()
                                        .width(Constants.POLY_LINE_WIDTH)
                                                .color(Color.BLUE)
                                                .geodesic(true);
                                // Holds the time of the last labelled marker. Intermediate points
                                // are compared against it, not against the previous point.
                                long markerTime=0;
                                for (int i = 0; i < places.length(); i++) {
                                    final JSONObject json_data = places.getJSONObject(i);
                                    LatLng latLng = (new com.google.android.gms.maps.model.LatLng(Double.parseDouble(json_data.getString("latitude")), Double.parseDouble(json_data.getString("longitude"))));
                                    // A point with latitude or longitude exactly 0.0 is skipped
                                    // completely: no marker, no line segment and no bounds entry.
                                    // The index tests below still use i, so if point 0 is skipped,
                                    // no start marker is drawn and markerTime stays 0.
                                    if (latLng.latitude != 0.0 && latLng.longitude != 0.0) {
                                        // The start marker shows the time of the StartDate extra,
                                        // not the point's own datetime. The same start time then
                                        // seeds markerTime.
                                        if (i==0) {
                                            DateFormats inputFormat= new DateFormats();
                                            Date inputDate= inputFormat.LocalDBDate(getIntent().getStringExtra("StartDate"));
                                            String stateDateTime = new DateFormats().TimeDisplay(inputDate);
                                            map.addMarker((new com.google.android.gms.maps.model.MarkerOptions().position(latLng))
                                                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(CommonMethods.createRedMarkerStartDate(getApplicationContext(), contact.getUsername(),
                                                            stateDateTime))));
                                            markerTime=inputFormat.LocalDBDate(getIntent().getStringExtra("StartDate")).getTime();
                                        } else   if (i==(places.length() - 1)){
                                            DateFormats inputFormat= new DateFormats();
                                            Date inputDate= inputFormat.LocalDBDate(getIntent().getStringExtra("EndDate"));
                                            String endDateTime = new DateFormats().TimeDisplay(inputDate);
                                            map.addMarker((new com.google.android.gms.maps.model.MarkerOptions().position(latLng))
                                                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(CommonMethods.createBlueMarkerEndDate(getApplicationContext(), contact.getUsername(),
                                                            endDateTime))));

                                        } else {
                                            // An intermediate point uses its own "datetime"
                                            // millis. It gets a marker only when
                                            // TwoLocationTimeDifferenceLine(markerTime, time) is
                                            // true, and then it becomes the new reference. For
                                            // example, with points at t1, t2 and t3 where only t2
                                            // passes against the start time, t3 is measured from
                                            // t2.
                                            Long time = CommonMethods.ConvertParsLong(json_data,"datetime");
                                            Date inputDate= new Date();
                                            inputDate.setTime(time);
                                            String endDateTime = new DateFormats().TimeDisplay(inputDate);
                                            if (CommonMethods.TwoLocationTimeDifferenceLine(markerTime,time)) {
                                                map.addMarker((new com.google.android.gms.maps.model.MarkerOptions().position(latLng))
                                                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(CommonMethods.createMarkerTimeBetween(getApplicationContext(), endDateTime))));
                                                markerTime=time;
                                            }
                                        }
                                        // Every kept point joins the line and the bounds, whether
                                        // or not it got a marker.
                                        options.add(latLng);
                                        builder.include(latLng);
                                    }
                                }
                                map.addPolyline(options);
                                if (places.length() > 0) {
                                    LatLngBounds bounds = builder.build();
                                    Logs.d("bounds", "::" + bounds.getCenter());
                                    // If the bounds diagonal is under 100 m, the camera centres at
                                    // zoom 15. Otherwise the bounds are fitted to the screen size
                                    // with padding of 10% of the width. For example, a 1080 px
                                    // wide screen gives 108 px of padding.
                                    if (areBoundsTooSmall(bounds, 100)) {
                                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 15));
                                    } else {
                                        int width = getResources().getDisplayMetrics().widthPixels;
                                        int height = getResources().getDisplayMetrics().heightPixels;
                                        double padding = (width) * 0.10;
                                        com.google.android.gms.maps.CameraUpdate cu =
                                                CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) padding);
                                        map.animateCamera(cu);
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed tracking data leaves the map without a route
                                Logs.e("e", "e", e);
                                Toast.makeText(this, "Unable to show the tracking route", Toast.LENGTH_LONG).show();
                            }
                    } else {
                        // Shown when route data is empty or fails the TrackingSnapShot check.
                        Toast.makeText(this, contact.getAliasName() + " GPS is OFF, can't track", Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        // Non-route mode reads each entry's user_id, latitude and longitude, plus
                        // the "distance" field, which is used as epoch milliseconds.
                        JSONArray places = new JSONArray(getIntent().getStringExtra("data"));
                        Logs.d("ServerTime", "::" + places);
                        Marker[] markers = new Marker[places.length()];
                        for (int i = 0; i < places.length(); i++) {
                            final JSONObject json_data = places.getJSONObject(i);
                            Calendar c = java.util.Calendar.getInstance();
                            Long S = CommonMethods.ConvertParsLong(json_data, "distance");
                            // A zero or negative value leaves the calendar at the current time.
                            if (S > 0) {
                                c.setTimeInMillis(S);
                            }
                            Logs.d("ServerTime", "::" + c.getTime());
                            // Parses the StartDate extra to millis. If it is not positive, cTime
                            // also stays at the current time.
                            long d = new DateFormats().LocalDBDate(getIntent().getStringExtra("StartDate")).getTime();
                            Calendar cTime = java.util.Calendar.getInstance();
                            if (d > 0) {
                                cTime.setTimeInMillis(d);
                            }
                            Logs.d("ServerTime", "::" + cTime.getTime());
                            String name= null;
                            UserInfoPreferences preferences= new UserInfoPreferences(getApplicationContext());
                            // The signed-in user's own entry is labelled "You". Other entries get
                            // the name from contactExistsAlias.
                            if (json_data.getString("user_id").equalsIgnoreCase(preferences.GetUserName())) {
                                name="You";
                            } else {
                                name=CommonMethods.contactExistsAlias(json_data.getString("user_id"), getApplicationContext());
                            }
                            String endDateTime = new DateFormats().DisplayDateTime(c.getTime());
                            com.google.android.gms.maps.model.LatLng latlng1= new com.google.android.gms.maps.model.LatLng(json_data.getDouble("latitude"), json_data.getDouble("longitude"));
                            // TwoLocationTimeDifference picks a red marker with a date label, or a
                            // blue marker with just the name.
                            if (CommonMethods.TwoLocationTimeDifference(c.getTimeInMillis(), cTime.getTimeInMillis())) {
                                map.addMarker((new com.google.android.gms.maps.model.MarkerOptions().position(latlng1))
                                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(CommonMethods.createRedMarker(getApplicationContext(), name, endDateTime))));
                            } else {
                                map.addMarker((new com.google.android.gms.maps.model.MarkerOptions().position(latlng1))
                                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(CommonMethods.createBlueMarker(getApplicationContext(), name))));
                            }
                            Bitmap img= (CommonMethods.TwoLocationTimeDifference(c.getTimeInMillis(), cTime.getTimeInMillis()))
                                    ? CommonMethods.createRedMarker(getApplicationContext(), name, endDateTime):CommonMethods.createBlueMarker(getApplicationContext(), name);
                            // The anchor (0.5, 1) puts the bitmap's bottom centre on the position.
                            // Each marker's position goes into the bounds builder.
                            markers[i] = map.addMarker(new MarkerOptions().position
                                    (new com.google.android.gms.maps.model.LatLng(json_data.getDouble("latitude"), json_data.getDouble("longitude")))
                                    .icon(BitmapDescriptorFactory.fromBitmap(img)).anchor(0.5f, 1));
                            builder.include(markers[i].getPosition());
                        }
                        LatLngBounds bounds = builder.build();
                        // With one point, the bounds have zero size, so the distance check passes
                        // and the camera zooms to 15 on it. Two points are fitted to the screen
                        // with 10% padding. Other counts leave the camera unchanged.
                        if (places.length() == 1) {
                            if (areBoundsTooSmall(bounds, 100)) {
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 15));
                            } else {
                                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 130));
                            }
                        } else if(places.length()==2) {
                            int width = getResources().getDisplayMetrics().widthPixels;
                            int height = getResources().getDisplayMetrics().heightPixels;
                            double padding = (width) * 0.10;
                            com.google.android.gms.maps.CameraUpdate cu =
                                    CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) padding);
                            map.animateCamera(cu);
                        }
                    } catch (Exception e) {
                        Logs.e("e", "e", e);
                    }
                }
            }
        }
    }

    /**
     * Location.distanceBetween writes the south-west to north-east diagonal in metres into
     * result[0]. For example, a 60 m diagonal against 100 returns true.
     */
    private boolean areBoundsTooSmall(LatLngBounds bounds, int minDimensionInMeters) {
        float[] result = new float[1];
        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude, result);
        return result[0] < minDimensionInMeters;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home arrow, closes this screen.
        this.finish();
        return super.onOptionsItemSelected(item);
    }
}
