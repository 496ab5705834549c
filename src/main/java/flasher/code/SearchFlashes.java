/*
 * A search form screen that lets the user pick a category and subcategory, type a keyword and
 * choose a distance. Category names come from FlasherCategoryDB, and picking one reloads the
 * subcategory spinner from the same database. The two spinner listeners write the fields maincat
 * and cat, which the search launch later reads. The post button needs a distance above zero and a
 * nonzero GPS longitude before it starts ShowSearchedFlashes with the chosen values as extras. A
 * Timer copies the GPSTracker coordinates into string fields every second until the activity is
 * destroyed.
 */
package flasher.code;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;

import flasher.code.adapter.FlashSubcatAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.calbenor.R;

import service.GPSTracker;

import sql.FlasherCategoryDB;

import util.Constants;
import util.CustomVolleyRequestQueue;

public class SearchFlashes extends AppCompatActivity {

    SeekBar distance;

    private RequestQueue mQueue;
    Button post ;
    String REQUEST_TAG = "Request";
    FlasherCategoryAdapter adapter;

    private FlashSubcatAdapter subcategoryAdapter;
    private ArrayList<Subcats> subcat;
    /**
     * These drawables are handed to FlasherCategoryAdapter together with the category names from
     * the database.
     */
    int[] categoriesimages = {R.drawable.airport, R.drawable.automechanic,R.drawable.barber, R.drawable.bike, R.drawable.bus, R.drawable.busstop, R.drawable.car,
            R.drawable.cinema, R.drawable.electronics, R.drawable.events, R.drawable.fashion, R.drawable.gasstation, R.drawable.gym, R.drawable.hobbies,
            R.drawable.hospital, R.drawable.hotel, R.drawable.jobs, R.drawable.maid, R.drawable.mobile, R.drawable.nightclub, R.drawable.parking, R.drawable.policestation,
            R.drawable.pub, R.drawable.railwaystation, R.drawable.realestate, R.drawable.repairs, R.drawable.restaurant, R.drawable.school, R.drawable.services, R.drawable.shop,
            R.drawable.spa, R.drawable.sports, R.drawable.taxi, R.drawable.trafficjam, R.drawable.train};
    LinearLayout root;
    /**
     * The seek bar value in km. It stays 0 until the bar is moved, and searching is refused while
     * it is 0.
     */
    int progress = 0;
    String userid;
    Toolbar toolbar;
    Spinner Category;
    EditText keyword;
    private Spinner Subcat;
    private SharedPreferences shared;
    /**
     * Holds text copies of the GPSTracker coordinates. They are set in onCreate and refreshed by
     * MyTimerTask.
     */
    private String Latitude = null;
    private String Longitude = null;

    private Snackbar snackbar;
    private Timer timer;
    TextView limit;
    /**
     * Both stay empty until a spinner reports a selection, and are then sent unchanged as intent
     * extras.
     */
    String maincat = "";
    String cat= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.search);
        root = findViewById(R.id.root);
        // Status bar colouring is only applied on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDarkflasher));
        }

        // Keeps the soft keyboard closed when the screen opens, even though the keyword field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Category = (Spinner) findViewById(R.id.category);
        final FlasherCategoryDB d_b = FlasherCategoryDB.getInstance(getApplicationContext());
        Subcat = (Spinner) findViewById(R.id.sub_category);
        // data must be assigned before the listener below runs, because the listener reads it by
        // the selected position.
        data = d_b.getAllCotacts();
        adapter = new FlasherCategoryAdapter(this,data, categoriesimages);
        Category.setAdapter(adapter);
        keyword = findViewById(R.id.keyword);


        mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();

        Category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String title = data.get(position);


                // subcat is replaced on each category change. The Subcat listener indexes this
                // same list, so the adapter must be rebuilt from it, as done below.
                subcat = d_b.getSubcat(title);

                if(title.equalsIgnoreCase(Constants.CRYPTOCURRENCY)){
                    // For the cryptocurrency category, an ALL entry with an empty second value is
                    // appended after the database rows.
                    subcat.add(new Subcats(Constants.ALL,""));
                }

                subcategoryAdapter = new

                        FlashSubcatAdapter(SearchFlashes.this,subcat);
                Subcat.setAdapter(subcategoryAdapter);
                maincat = data.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Subcat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs after the new adapter is set, so i indexes the freshly loaded subcat list.
                cat = subcat.get(i).getSubcat();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }


        });
        limit = findViewById(R.id.text6);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        distance = findViewById(R.id.distance);
        post = findViewById(R.id.post);
shared = getSharedPreferences("user", Context.MODE_PRIVATE);
// The user id from the "user" preferences, or an empty string if none is stored.
userid = shared.getString("id", "");
// The concatenation turns the static GPSTracker values into strings before the first timer tick.
Latitude = ""+GPSTracker.latitude;
Longitude = ""+GPSTracker.longitude;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search");
        toolbar.setTitleTextColor(Color.WHITE);
        // The first run comes after 100 ms, then one every 1000 ms on the Timer's own background
        // thread.
        timer = new Timer();
        //Set the schedule function and rate
        timer.scheduleAtFixedRate(new MyTimerTask(), 100,1000);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The distance is checked first. A longitude of exactly 0 is taken to mean that
                // location is not available yet.
                if(progress>0) {
                    if(GPSTracker.longitude!=0) {
                        SearchFlashes();
                    } else {
                        Toast.makeText(getApplication(), "Enable your location", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SearchFlashes.this, "Please select distance", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Shows "0 kms" at start. Afterwards the label changes only when the user releases the
        // bar.
        limit.setText(progress + " kms");
        distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // progress follows every move of the bar, while the label waits for
                // onStopTrackingTouch.
                progress = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                limit.setText(progress + " kms");
            }
        });
    }
    private ArrayList<String> data;



    /**
     * Gathers the current form state. distance is sent as an int, and cat and maincat may be empty
     * if no spinner selection has been made.
     */
    public void SearchFlashes(){

        String enterdescription = keyword.getText().toString();

        Intent i = new Intent(getApplicationContext(), ShowSearchedFlashes.class);
        i.putExtra("category",cat);
        i.putExtra("maincategory",maincat);
        i.putExtra("description",enterdescription);
        i.putExtra("distance",progress);

        startActivity(i);
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread, so it does not keep rewriting fields after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Pressing the toolbar up arrow closes this screen, and the item is still passed
                // to super.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the Timer thread, not the UI thread, and only overwrites the two coordinate strings.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Latitude = ""+GPSTracker.latitude;
            Longitude = ""+GPSTracker.longitude;
        }
    }
}
