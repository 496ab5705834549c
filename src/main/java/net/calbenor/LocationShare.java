package net.calbenor;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

import service.GPSTracker;

import util.Logs;

/**
 * Shows the user's current position on a map and returns it to the chat window that started it
 * (extra "className"), as the JSON string "DATA" {lat, long, place_map}.
 */
public class LocationShare extends AppCompatActivity implements OnMapReadyCallback {
    private LatLng position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_share);
        setTitle(R.string.chat_attach_location);
        position = CurrentPosition();
        TextView text = (TextView) findViewById(R.id.location_text);
        View send = findViewById(R.id.send_location);
        if (position == null) {
            text.setText(R.string.chat_location_unknown);
            send.setEnabled(false);
        } else {
            text.setText(position.latitude + ", " + position.longitude);
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String lat = String.valueOf(position.latitude);
                    String lng = String.valueOf(position.longitude);
                    JSONObject location = new JSONObject();
                    location.put("lat", lat);
                    location.put("long", lng);
                    location.put("place_map", getString(R.string.chat_static_map, lat, lng));
                    setResult(RESULT_OK, new Intent().putExtra("DATA", location.toString()));
                    finish();
                } catch (JSONException e) {
                    Logs.e("location", "e", e);
                }
            }
        });
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * The platform's last fix (GPS, then network), else the one GPSTracker keeps; null if none.
     */
    private LatLng CurrentPosition() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return new LatLng(location.getLatitude(), location.getLongitude());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Logs.e("location", "e", e);
            }
        }
        if (GPSTracker.latitude != 0 || GPSTracker.longitude != 0) {
            return new LatLng(GPSTracker.latitude, GPSTracker.longitude);
        }
        return null;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (position != null) {
            map.addMarker(new MarkerOptions().position(position));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
        }
    }
}
