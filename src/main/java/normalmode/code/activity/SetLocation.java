package normalmode.code.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.calbenor.R;

import service.GPSTracker;

/**
 * Picks a place on the map for a flash: the pin follows the map's centre, which starts at the
 * current position. Done returns extras location (the typed name, or the coordinates), lat and
 * lng.
 */
public class SetLocation extends AppCompatActivity implements OnMapReadyCallback {

    EditText location;
    LatLng target = new LatLng(GPSTracker.latitude, GPSTracker.longitude);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Set Location");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        location = (EditText) findViewById(R.id.location);
        SupportMapFragment mapFragment = new SupportMapFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commitNow();
        mapFragment.getMapAsync(this);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String place = location.getText().toString().trim();
                if (TextUtils.isEmpty(place)) {
                    place = target.latitude + ", " + target.longitude;
                }
                Intent result = new Intent();
                result.putExtra("location", place);
                result.putExtra("lat", String.valueOf(target.latitude));
                result.putExtra("lng", String.valueOf(target.longitude));
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                target = position.target;
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions().position(target));
            }
        });
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
