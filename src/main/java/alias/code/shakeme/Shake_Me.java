/*
 * Detects a phone shake from the accelerometer and, on the first qualifying shake, opens
 * Search_People. Sensor updates are registered in onResume and removed in onPause, so detection
 * runs only while the screen is in the foreground. The action flag allows one launch per resume:
 * it is cleared when a shake fires and set back to true only in onResume, so shakes while the
 * search runs or during the same visit are ignored.
 */
package alias.code.shakeme;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import net.calbenor.R;

import util.Logs;

public class Shake_Me extends AppCompatActivity implements SensorListener {
    /**
     * Compared against the scaled speed computed in onSensorChanged, not a physical unit.
     */
    private static final int SHAKE_THRESHOLD = 800;
    private SensorManager sensorMgr;
    /**
     * Starts at 0, so the first sample's interval is the whole epoch time and its speed comes out
     * near zero, which keeps the first reading from firing.
     */
    private long lastUpdate;
    Toolbar toolbar;
    private float last_x,last_y,last_z;
    ImageView Shake;
    private static int TIME_OUT = 5000;
    SharedPreferences shared;
    private float x, y, z;
    boolean action=true;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_me);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        shared = getSharedPreferences("alias_profile", 0);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Shake me");
        Shake = (ImageView) findViewById(R.id.shake);
        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);

    }

    @SuppressWarnings("deprecation")
    public void onResume() {
        super.onResume();
        // Re-arms detection every time the screen comes back, for example after returning from the
        // search or result screens.
        action = true;

        // Uses the deprecated SensorListener API with integer sensor ids; SENSOR_DELAY_GAME gives
        // a fairly fast sampling rate.
        sensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER,
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    protected void onPause() {
        // Unregistering here stops accelerometer callbacks, and their battery use, while the
        // screen is hidden.
        sensorMgr.unregisterListener(this);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any toolbar item, including the up arrow, closes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(int sensor, float[] values) {
        if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();
            // Only readings more than 100 ms apart are evaluated; faster samples are dropped
            // without updating the stored values.
            if ((curTime - lastUpdate) > 100) {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;

                x = values[SensorManager.DATA_X];
                y = values[SensorManager.DATA_Y];
                z = values[SensorManager.DATA_Z];

                // The change in the summed x, y and z readings is divided by the elapsed
                // milliseconds and scaled by 10000. For example a sum change of 10 over 110 ms
                // gives 10 / 110 * 10000, about 909, which is above 800 and triggers a search.
                float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

                if (speed > SHAKE_THRESHOLD && action) {
                    // Cleared before posting the launch so later samples in the same motion cannot
                    // start a second Search_People.
                    action = false;

                    Logs.d("sensor","shake detected w/ speed: " + speed);

                    runOnUiThread(new Runnable() {
                        public void run() {

                            Intent i = new Intent(Shake_Me.this, Search_People.class);
                            startActivity(i);

                           action = false;

                        }
                    });
                }
                // The latest values are stored whether or not a shake fired, so the next
                // comparison measures change from this sample.
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }


    }

    public void onAccelerationChanged(float x, float y, float z) {

    }


}
