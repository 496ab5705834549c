/*
 * Runs one screen where the user creates or edits their single flash: category and subcategory
 * from FlasherCategoryDB, title, URL, description, up to four cropped photos, an optional end
 * date-time, an optional cryptocurrency payment type and one of three location modes.
 * onCreateOptionsMenu must run SetFlasherDetail after the edit menu item exists; it either leaves
 * the form open for a first post or fills it from the "user_info" preferences and locks it until
 * Edit is chosen. Photos go from the camera or gallery through the square cropper into handleCrop,
 * which fills a thumbnail slot, a Base64 string and the pager list. The Post button validates the
 * form and PutFlasher sends one JSON POST; on success the returned fields are written back to the
 * same preferences, the end-time alarm is set or cancelled, and Flasher is reopened. A timer
 * copies the GPS coordinates every ten seconds until onDestroy.
 */
package flasher.code;

import adapter.ImagePagerAdapter;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import flasher.code.adapter.FlashSubcatAdapter;
import flasher.code.backgroundTasks.NewFlasherRefresh;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import model.Flash_Pics;

import net.calbenor.R;

import normalmode.code.activity.SetLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import service.GPSTracker;

import sql.FlasherCategoryDB;

import util.CommonMethods;
import util.Constants;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.DateFormats;
import util.Logs;
import util.Webservices;

public class Flash_Me extends BaseActivity implements ObservableScrollViewCallbacks, com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    Spinner Subcat, Category;
    Spinner subcat;
    EditText title, URL, Phone, Description, location, days;
    ImageView image, imageView, gps;
    CircleImageView img1, img2, img3, img4;
    RadioGroup rg;
    private SharedPreferences user_data;
    TextView onoff;
    private View mToolbarView;
    private ImageView mImageView;
    private ObservableScrollView mScrollView;
    private int mParallaxImageHeight;
    String category, url;
    Button post;
    Menu menu;
    /**
     * Subcategory rows for the category picked in the Category spinner; replaced on every category
     * selection and read by position in the Subcat listener and FindPosition.
     */
    private ArrayList<Subcats> subcat_data;
    FlashSubcatAdapter subcategoryAdapter;
    RelativeLayout location_layout;
    /**
     * Coordinates used when type is "1" (dynamic location); they come from the SetLocation result,
     * the saved "latitude"/"longitude" preferences or the GPS seed in onCreate.
     */
    private String lat;
    private String lng;
    private String lat_lng;
    String Title;
    private ArrayList<String> data;
    FlasherCategoryAdapter adapter;
    CheckBox durationset,cryptocurrency;
    CheckBox update_location;
    FloatingActionButton fab;
    UserInfoPreferences userInfoPreferences;
    String[] sub_cat_Service = {
            "a", "b", "c"};
    String[] sub_cat_shop = {
            "p", "q", "r"};
    String[] sub_cat_on_road = {
            "x", "y", "z"};
    String[] cat = {
            "Services", "Shop", " On Road"};

    /**
     * array and arrayimages both hold 35 entries in the same order, so index i of one matches
     * index i of the other.
     */
    final String[] array = { "Airport", "Automechanic", "Barber", "Bike", "Bus", "Busstop",
            "Car", "Cinema", "Electronics", "Events", "Fashion", "Gas Station",
            "Gym", "Hobbies", "Hospital", "Hotel", "Jobs", "Maid", "Mobile", "Night Club",
            "Parking", "Police Station", "Pub", "Railway Station", "Real Estate", "Repairs",
            "Restaurant", "School", "Services", "Shop", "Spa", "Sports", "Taxi",
            "Traffic Jam", "Train",
};
    int[] arrayimages = {
            R.drawable.airport,  R.drawable.automechanic,
            R.drawable.barber,  R.drawable.bike,
            R.drawable.bus,  R.drawable.busstop,
            R.drawable.car,  R.drawable.cinema, R.drawable.electronics, R.drawable.events,
            R.drawable.fashion,  R.drawable.gasstation,
            R.drawable.gym,  R.drawable.hobbies,
            R.drawable.hospital,  R.drawable.hotel, R.drawable.jobs, R.drawable.maid,
            R.drawable.mobile,  R.drawable.nightclub,
            R.drawable.parking,  R.drawable.policestation,
            R.drawable.pub,  R.drawable.railwaystation, R.drawable.realestate, R.drawable.repairs,
            R.drawable.restaurant,  R.drawable.school,
            R.drawable.services,  R.drawable.shop,
            R.drawable.spa,  R.drawable.sports, R.drawable.taxi, R.drawable.trafficjam,
            R.drawable.train, };
    List<String> stringList = new ArrayList<>(Arrays.asList(array));
    String desc_str = "";
    String date = "";
    String time = "";
    String datetime = "";
    /**
     * Location mode sent to the server: "0" for the first radio button, "1" for the dynamic
     * location button, which also shows the location row, and "2" for any other button.
     */
    String type = "0";
    ArrayList<Flash_Pics> images;
    /**
     * Maps each of the four thumbnail slots to the Flash_Pics entry it put into images, so a new
     * crop for that slot replaces its own pager page instead of adding another one.
     */
    private Flash_Pics[] slotPics = new Flash_Pics[4];
    int SELECT_IMAGE = 1;
    String duration = "";
    String old_category;
    SharedPreferences.Editor editor;
    /**
     * Base64 data for slots 1 to 4; after a crop they hold JPEG bytes, after SetFlasherDetail they
     * hold the stored image strings, and PutFlasher sends them as image to image4.
     */
    String encoded = "";
    String pic2 = "";
    String pic3 = "";
    String pic4 = "";
    String phone;
    String description;
    SharedPreferences flash_details;
    String REQUEST_TAG = "Request";
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 112;
    String userid;
    SharedPreferences pref;
    Bitmap bitmap;
    private static final int ACTIVITY_TAKE_PHOTO = 1;
    private static final int ACTIVITY_PICK_IMAGE = 0;
    private Uri outputFileUri;
    /**
     * Slot (1 to 4) of the thumbnail last tapped; it is set before the picker opens and read when
     * the crop result comes back in handleCrop.
     */
    int im = 0;
    private GoogleApiClient client;
    /**
     * Format used for parsing and storing duration; for example, day 7, hour 9 and minute 5 of a
     * month are stored as "07/MM/yyyy 09:05".
     */
    private String Use_DateFormat = "dd/MM/yyyy HH:mm";
    GPSTracker tracker;
    Timer t;
    /**
     * GPS coordinates as text, refreshed by MyTimerTask on the timer thread and sent when type is
     * "0" or "2".
     */
    String Latitude, Longitude;
    private String CryptocurrencyValue="";
    /**
     * Static, so the value set by SetFlasherDetail stays for the whole process; true means no
     * stored title exists yet and the form is a first post.
     */
    static boolean first_time;
    static boolean edit_flag = true;
    public static ViewPager pager;
    ImagePagerAdapter adapter1;
    CircleIndicator indicator;
    Spinner CryptocurrencyType;
/**
 * Subcategories of the "Cryptocurrency" category, backing the CryptocurrencyType spinner and
 * FindCurrencyPosition.
 */
ArrayList<Subcats> currencyArray=new ArrayList<>();
    /**
     * Binds every view and listener, seeds the coordinates from GPSTracker and starts the
     * coordinate timer; the form is only filled later in onCreateOptionsMenu, once the edit menu
     * item exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_flash);
        userInfoPreferences= new UserInfoPreferences(getApplicationContext());
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDarkflasher));
        }
        // user_data and pref both open "user_info", so what editor commits after a post is what
        // user_data reads on the next visit.
        user_data = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        pager = (ViewPager) findViewById(R.id.news_image);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        images = new ArrayList<>();
        rg = (RadioGroup) findViewById(R.id.rg);
        // The first button matches the default type "0", and the location row starts hidden to
        // match it.
        rg.check(R.id.rg1);
        location_layout = (RelativeLayout) findViewById(R.id.location_layout);
        location_layout.setVisibility(View.GONE);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rg1) {
                    location_layout.setVisibility(View.GONE);
                    type = "0";
                } else if (checkedId == R.id.rg2) {
                    location_layout.setVisibility(View.VISIBLE);
                    type = "1";
                } else {
                    location_layout.setVisibility(View.GONE);
                    type = "2";
                }
            }
        });
        flash_details = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Spaces are stripped from the saved phone; the request body builds phone_no from
        // userInfoPreferences instead.
        phone = flash_details.getString("user_phone", "");
        phone = phone.replace(" ", "");
        Logs.e("user_phone", phone + " abc");
        pref = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userid = pref.getString("flash_id", "");
        editor = pref.edit();
        Subcat = (Spinner) findViewById(R.id.sub_category);
        CryptocurrencyType = (Spinner) findViewById(R.id.CryptocurrencyType);
        Category = (Spinner) findViewById(R.id.category);
        location = (EditText) findViewById(R.id.location);
        // The location text can't be typed; it is filled only from the SetLocation result or from
        // reverse geocoding.
        location.setEnabled(false);
        img1 = (CircleImageView) findViewById(R.id.img1);
        img2 = (CircleImageView) findViewById(R.id.img2);
        img3 = (CircleImageView) findViewById(R.id.img3);
        img4 = (CircleImageView) findViewById(R.id.img4);
        // Concatenating with "" turns the static doubles into decimal text, such as "0.0" before
        // any fix.
        Latitude = GPSTracker.latitude + "";
        Longitude = GPSTracker.longitude + "";
        lat = GPSTracker.latitude + "";
        lng = GPSTracker.longitude + "";
        title = (EditText) findViewById(R.id.title);
        URL = (EditText) findViewById(R.id.url);
        Phone = (EditText) findViewById(R.id.phone);
        Description = (EditText) findViewById(R.id.description);
        days = (EditText) findViewById(R.id.days);
        durationset = (CheckBox) findViewById(R.id.checkbox);
        cryptocurrency = (CheckBox) findViewById(R.id.cryptocurrency);
        post = (Button) findViewById(R.id.post);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Flash Me");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final FlasherCategoryDB categoryDb = FlasherCategoryDB.getInstance(getApplicationContext());
        // The main spinner omits the currency category, whose subcategories go to
        // CryptocurrencyType instead.
        data = categoryDb.getAllCategoryWithoutCurrency();
        adapter = new FlasherCategoryAdapter(this, data, arrayimages);
        Category.setAdapter(adapter);
        Category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                Logs.e("category", "selection");
                // Each category change rebuilds the subcategory list, and FindPosition then
                // searches this new list for the saved subcategory, falling back to index 0.
                subcat_data = categoryDb.getSubcat(data.get(position));
                subcategoryAdapter = new FlashSubcatAdapter(Flash_Me.this, subcat_data);
                final int subPos=FindPosition(user_data.getString("category", ""));
                Logs.d("Category",":2:"+subPos);
                // setSelection is posted to the spinner's queue so it runs after this listener
                // returns, when setAdapter below has already put the new list in place.
                Subcat.post(new Runnable() {
                    @Override
                    public void run() {
                        Subcat.setSelection(subPos, true);
                    }
                });
                Subcat.setAdapter(subcategoryAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Subcat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // category holds the subcategory name, and this is the value sent as "category"
                // and compared with the stored one.
                category = subcat_data.get(position).getSubcat();
                desc_str = subcat_data.get(position).getKeyword();
                Description.setHint(desc_str);
                // On a first post the keyword is always the description; when editing, the saved
                // description is kept only if the saved subcategory equals this one (ignoring
                // case) and the saved text is not empty, otherwise the keyword is used.
                if (first_time) {
                    Description.setText(desc_str);
                } else {
                    if (!TextUtils.isEmpty(user_data.getString("category", ""))) {
                        if (user_data.getString("category", "").equalsIgnoreCase(category)) {
                            if (!TextUtils.isEmpty(user_data.getString("description", "")))
                                Description.setText(user_data.getString("description", ""));
                            else
                                Description.setText(desc_str);
                        } else {
                            Description.setText(desc_str);
                        }
                    } else
                        Description.setText(desc_str);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The chosen currency's subcategory name goes to CryptocurrencyValue; PutFlasher sends it
        // only while the checkbox is ticked.
        currencyArray=categoryDb.getSubcat("Cryptocurrency");
        FlashSubcatAdapter currencyAdapter = new FlashSubcatAdapter(this, currencyArray);
        CryptocurrencyType.setAdapter(currencyAdapter);
        CryptocurrencyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CryptocurrencyValue= currencyArray.get(position).getSubcat();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        cryptocurrency.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The currency spinner is enabled only while the cryptocurrency box is ticked.
                if(isChecked)
                    CryptocurrencyType.setEnabled(true);
                else
                    CryptocurrencyType.setEnabled(false);
            }
        });
        mImageView = (ImageView) findViewById(R.id.image);
        mToolbarView = findViewById(R.id.toolbar);
        gps = (ImageView) findViewById(R.id.gps);
        gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is started with request code 2, and onActivityResult reads location,
                // lat and lng from the reply under that code.
                Intent gps_intent = new Intent(getApplicationContext(), SetLocation.class);
                gps_intent.putExtra("className", Flash_Me.class.getName());
                startActivityForResult(gps_intent, 2);
            }
        });
        // The toolbar starts fully transparent; onScrollChanged raises its alpha as the page
        // scrolls.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.colorPrimaryflasher)));
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
        // First run after 100 ms, then every 10000 ms; onDestroy cancels the timer.
        t = new Timer();
        //Set the schedule function and rate
        t.scheduleAtFixedRate(new MyTimerTask(),
                100,
                //Set how long before to start calling the TimerTask (in milliseconds)
                10000);
        //Set the amount of time between each execution (in milliseconds)
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each thumbnail records its slot in im before opening the photo source dialog.
                im = 1;
                Upload_Image();
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                im = 2;
                Upload_Image();
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                im = 3;
                Upload_Image();
            }
        });
        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                im = 4;
                Upload_Image();
            }
        });
        // The date picker opens only while the duration box is ticked, and only on ACTION_DOWN, so
        // a tap doesn't open it twice; returning true consumes every touch, so the field never
        // takes typed input.
        days.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (durationset.isChecked()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        final Calendar c = Calendar.getInstance();
                        // Opens at today's date; the chosen date goes to onDateSet, which then
                        // opens the time picker.
                        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(Flash_Me.this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                        dpd.show(getFragmentManager(), "SelectDate");
                    }
                }
                return true;
            }
        });
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is shown: empty title or
                // description, dynamic mode with no location, duration ticked with no date, a date
                // that CompareDurationDate rejects, then a GPS longitude of exactly 0.0, which is
                // treated as no fix.
                Title = title.getText().toString();
                url = URL.getText().toString();
                description = Description.getText().toString();
                boolean f = false;
                if (Title.length() <= 0)
                    f = true;
                if (description.length() <= 0)
                    f = true;
                if (f)
                    Toast.makeText(Flash_Me.this, "Please fill all the details.", Toast.LENGTH_SHORT).show();
                else if (type.equals("1") && TextUtils.isEmpty(location.getText().toString()))
                    Toast.makeText(getApplication(), "Enter dynamic location.", Toast.LENGTH_SHORT).show();
                else if (durationset.isChecked() && TextUtils.isEmpty(days.getText().toString()))
                    Toast.makeText(getApplication(), "Please fill all the details.", Toast.LENGTH_SHORT).show();
                else if (durationset.isChecked() && CompareDurationDate())
                    Toast.makeText(getApplication(),"Select valid date.", Toast.LENGTH_SHORT).show();
                else if (GPSTracker.longitude == 0.0)
                    Toast.makeText(getApplication(), "Enable your location", Toast.LENGTH_SHORT).show();
                else {
                    PutFlasher();
                }
            }
        });
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }
    /**
     * Returns true when the end time can't be used: duration is empty, can't be parsed with
     * Use_DateFormat, or is not later than now. Only a parsed time after the current moment gives
     * false and lets the post go on.
     */
    private boolean CompareDurationDate() {
        if(!TextUtils.isEmpty(duration))
        {
            SimpleDateFormat inputFormattime1 = new SimpleDateFormat(Use_DateFormat);

            try {
                if(inputFormattime1.parse(duration).compareTo(new Date())>0)
                    return false;
                else
                    return true;
            } catch (ParseException e) {
                return true;
            }
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the toolbar alpha for the restored scroll position, because no scroll event
        // fires on restore.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int i, boolean b, boolean b1) {
        int baseColor = getResources().getColor(R.color.colorPrimaryflasher);
        // Alpha is the scroll offset as a fraction of the parallax image height, capped at 1; with
        // a 300 px image, a scroll of 150 gives 0.5 and a scroll of 600 gives 1.
        float alpha = Math.min(1, (float) i / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
    }

    public static Bitmap decodeBase64(String input) {
        // Flag 0 is Base64.DEFAULT; BitmapFactory returns null when the decoded bytes are not an
        // image.
        byte[] decodedByte = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Shows a blocking progress dialog, builds the JSON body from the form and saved preferences
     * and posts it once; the response listener persists the reply and leaves the screen, while the
     * error listener only informs the user.
     */
    private void PutFlasher() {
        final ProgressDialog progress=new ProgressDialog (this);
        progress.setCancelable(false);
        progress.setTitle("Uploading...");
        progress.setMessage("Please wait a moment");
        progress.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if(!progress.isShowing())
            progress.show();
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String serviceUrl = Webservices.Base_url + "saveflash.json";
        JSONObject jsonObject = new JSONObject();
        try {
            // Empty slot strings are sent as they are.
            jsonObject.put("image", encoded);
            jsonObject.put("image2", pic2);
            jsonObject.put("image3", pic3);
            jsonObject.put("image4", pic4);
            // phone_no is the stored country code placed directly before the stored user name.
            jsonObject.put("phone_no", userInfoPreferences.getCountryCode()+userInfoPreferences.GetUserName());
            jsonObject.put("title", Title);
            jsonObject.put("url", url);
            jsonObject.put("description", description);
            jsonObject.put("category", category);
            Logs.e("user_name",pref.getString("flash_username", ""));
            jsonObject.put("username", pref.getString("flash_username", ""));
            jsonObject.put("profile_pic", "");
            jsonObject.put("type", type);
            // Modes "0" and "2" send the timer-refreshed GPS text, mode "1" sends the picked or
            // stored dynamic coordinates.
            if (type.equals("0") || type.equals("2")) {
                jsonObject.put("lat", Latitude);
                jsonObject.put("lng", Longitude);
            } else {
                jsonObject.put("lat", lat);
                jsonObject.put("lng", lng);
            }
            jsonObject.put("buddyid", pref.getString("buddyid_flash", ""));
            // old_category is empty on a first post; when editing it is the subcategory saved by
            // the previous successful post.
            if (first_time) {
                jsonObject.put("old_category", "");
                jsonObject.put("old_city", Constants.CITY_TEMP);
            } else {
                jsonObject.put("old_category", user_data.getString("category", ""));
                 jsonObject.put("old_city", Constants.CITY_TEMP);
            }
            Logs.e("durationset", "duration:" + duration);
            if (durationset.isChecked()) {
                Logs.e("duration", "duration:" + duration);
                jsonObject.put("duration", duration);
            } else {
                Logs.e("duration", "duration:" + duration);
                jsonObject.put("duration", "");
            }
           
            // If the listener never fired, the value is read from the spinner's current position,
            // so a ticked box always sends a currency name when the list is not empty.
            if(cryptocurrency.isChecked())
            {
                if(TextUtils.isEmpty(CryptocurrencyValue))
                    CryptocurrencyValue= currencyArray.get(CryptocurrencyType.getSelectedItemPosition()).getSubcat();
                jsonObject.put(Constants.PLAYMENTTYPE, CryptocurrencyValue);
            }
            else
            {
                jsonObject.put(Constants.PLAYMENTTYPE, "");
            }
            jsonObject.put("city", Constants.CITY_TEMP);
            jsonObject.put("userid", userid);
            jsonObject.put("status", "true");
            Logs.e("Param", "::" + jsonObject.toString());
        } catch (JSONException e) {
            Logs.e("errooooorrrrrr","e",e);
        }
        CustomJSONObjectRequest jsonObjectRequest = new CustomJSONObjectRequest(Request.Method.POST, serviceUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progress != null && progress.isShowing())
                            progress.dismiss();
                        // The body is decrypted with CommonMethods.Decrypt before parsing; if it
                        // doesn't parse as JSON, data stays null, the user gets a failure toast
                        // and nothing is saved.
                        String res= CommonMethods.Decrypt(response);
                        JSONObject data = null;
                        try {
                            data = new JSONObject(res);
                        } catch (JSONException ignored) {
                        }
                        if (data == null) {
                            Toast.makeText(Flash_Me.this, "Failed to update.Please Try Again", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Logs.e("put_flasher",data.toString());
                        // getString throws if a key is missing, which jumps to the catch before
                        // commit, so the writes queued here are not committed; the flow still goes
                        // on to the alarm and navigation below.
                        try {
                            editor.putString("category", data.getString("category"));
                            editor.putString("title", data.getString("title"));
                            editor.putString("url", data.getString("url"));
                            editor.putString("description", data.getString("description"));
                            editor.putString("image", data.getString("image"));
                            editor.putString("image2", data.getString("image2"));
                            editor.putString("image3", data.getString("image3"));
                            editor.putString("image4", data.getString("image4"));
                            editor.putString("duration", data.getString("duration"));
                            editor.putString("type", type);
                            if (data.has(Constants.PLAYMENTTYPE)) {
                                userInfoPreferences.SetPaymentType(data.getString(Constants.PLAYMENTTYPE));
                            }
                            // The location text is kept only for dynamic mode so that a later edit
                            // can show it again.
                            if (type.equals("1")) {
                                editor.putString("location", location.getText().toString());
                            } else {
                                editor.putString("location", "");
                            }
                            if (type.equals("0") || type.equals("2")) {
                                userInfoPreferences.SetLatitude(Latitude);
                                userInfoPreferences.SetLongitude(Longitude);
                            } else {
                                userInfoPreferences.SetLatitude(lat);
                                userInfoPreferences.SetLongitude(lng);
                            }
                            editor.putBoolean("flash_status", true);
                            editor.commit();
                        } catch (JSONException e) {
                            Logs.e("e","e",e);
                        }
                        // The alarm fires at the parsed end time and then repeats every 604800000
                        // ms (1000*60*60*24*7, one week), a product that still fits in an int.
                        if(durationset.isChecked() && !TextUtils.isEmpty(duration))
                        {
                        SimpleDateFormat  inputFormat1 = new SimpleDateFormat(Use_DateFormat);
                        try {
                            Date date = inputFormat1.parse(duration);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            Intent intent = new Intent(getBaseContext(), FlasherAlarmReceiver.class);
                            // Request code 1 and the same receiver intent are used in the cancel
                            // branch, so that cancel matches the alarm set here.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 1, intent, 0);
                            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            long interval = 1000 * 60 * 60 * 24 * 7;
                            long rtcTime = cal.getTimeInMillis();
                            manager.setRepeating(AlarmManager.RTC_WAKEUP, rtcTime, interval, pendingIntent);
                        } catch (ParseException ignored) {
                        }
                        } else {
                            ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(getBaseContext(), 1, new Intent(getBaseContext(), FlasherAlarmReceiver.class), 0));
                        }
                        // After the refresh task starts, this screen closes and Flasher is opened
                        // with CLEAR_TOP and no transition animation.
                        new NewFlasherRefresh(Flash_Me.this).execute();
                        finish();
                        Intent i1 = new Intent(Flash_Me.this, Flasher.class);
                        i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overridePendingTransition(0, 0);
                        startActivity(i1);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress != null && progress.isShowing())
                    progress.dismiss();
                Toast.makeText(Flash_Me.this, "Failed to update.Please Try Again", Toast.LENGTH_LONG).show();
                Logs.e("errorrr", error.toString());
            }
        });
        // Allows 60000 ms per attempt and 0 retries, so the post is tried exactly once.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0,
                1f);
        jsonObjectRequest.setRetryPolicy(policy);
        // The body is placed directly on the request's mRequestBody field rather than passed to
        // the constructor.
        jsonObjectRequest.mRequestBody = jsonObject.toString();
        rq.add(jsonObjectRequest);
        jsonObjectRequest.setTag(REQUEST_TAG);
    }

    /**
     * Needs item, so it runs from onCreateOptionsMenu. With no stored title it only hides Edit and
     * marks a first post; otherwise it locks every input, loads the stored images, texts, end
     * time, payment type and location mode, and preselects the spinners.
     */
    private void SetFlasherDetail() {
        if (TextUtils.isEmpty(user_data.getString("title", ""))) {
            item.setVisible(false);
            first_time = true;
        } else {
            edit_flag = false;
            item.setVisible(true);
            Logs.e("edit_flag", edit_flag + " abc");
            first_time = false;
            if (!first_time) {
                // The form is read-only until Edit in onOptionsItemSelected enables these controls
                // again.
                Category.setEnabled(false);
                Subcat.setEnabled(false);
                title.setEnabled(false);
                URL.setEnabled(false);
                Phone.setEnabled(false);
                Description.setEnabled(false);
                days.setEnabled(false);
                durationset.setClickable(false);
                CryptocurrencyType.setEnabled(false);
                cryptocurrency.setEnabled(false);
                img1.setClickable(false);
                img2.setClickable(false);
                img3.setClickable(false);
                img4.setClickable(false);
                rg.setClickable(false);
                for(int i=0;i<rg.getChildCount();i++)
                {
                    ((RadioButton) rg.getChildAt(i)).setEnabled(false);
                }
                post.setEnabled(false);
            }
            if (!TextUtils.isEmpty(user_data.getString("image", ""))) {
                // Picasso skips its memory cache so a replaced image at the same URL is fetched
                // again, and shows the profile drawable on error.
                Picasso.with(this).load(user_data.getString("image", "")).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.profile).into(img1);
                encoded = user_data.getString("image", "");
                // The same object goes into images and slotPics so that putSlotPic can later find
                // and replace this page.
                images.add(slotPics[0] = new Flash_Pics(null, user_data.getString("image", "")));
            }
            if (!TextUtils.isEmpty(user_data.getString("image2", ""))) {
                Picasso.with(this).load(user_data.getString("image2", "")).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.profile).into(img2);
                pic2 = user_data.getString("image2", "");
                images.add(slotPics[1] = new Flash_Pics(null, user_data.getString("image2", "")));
            }
            if (!TextUtils.isEmpty(user_data.getString("image3", ""))) {
                Picasso.with(this).load(user_data.getString("image3", "")).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.profile).into(img3);
                pic3 = user_data.getString("image3", "");
                images.add(slotPics[2] = new Flash_Pics(null, user_data.getString("image3", "")));
            }
            if (!TextUtils.isEmpty(user_data.getString("image4", ""))) {
                Picasso.with(this).load(user_data.getString("image4", "")).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.profile).into(img4);
                pic4 = user_data.getString("image4", "");
                images.add(slotPics[3] = new Flash_Pics(null, user_data.getString("image4", "")));
            }
            Description.setText(user_data.getString("description", ""));
            URL.setText(user_data.getString("url", ""));
            title.setText(user_data.getString("title", ""));
            old_category = user_data.getString("category", "");
            Phone.setText(userInfoPreferences.getCountryCode()+userInfoPreferences.GetUserName());
            // A stored end time is parsed and written back in Use_DateFormat, and the field shows
            // the DateFormats display form; a parse failure leaves the box as it was.
            if (user_data.getString("duration", "").length() > 0) {
                SimpleDateFormat inputFormat = new SimpleDateFormat(Use_DateFormat);
                Date date = null;
                try {
                    date = inputFormat.parse(user_data.getString("duration", ""));
                    durationset.setChecked(true);
                    duration =  inputFormat.format(date);
                    days.setText(new DateFormats().DisplayDateTime(date));
                } catch (ParseException ignored) {
                }
            } else {
                durationset.setChecked(false);
            }
            // A non-empty stored payment type ticks the cryptocurrency box and becomes the value
            // to resend.
            if(!TextUtils.isEmpty(userInfoPreferences.GetPaymentType()))
            {
                cryptocurrency.setChecked(true);
                CryptocurrencyValue=userInfoPreferences.GetPaymentType();
            }
            else
            {
                CryptocurrencyValue="";
                cryptocurrency.setChecked(false);
            }
            // Checking a radio button triggers the group listener, which sets type and the
            // location row visibility again to match.
            type = user_data.getString("type", "0");
            if (type.equals("0")) {
                ((RadioButton) rg.getChildAt(0)).setChecked(true);
            } else if (type.equals("1")) {
                ((RadioButton) rg.getChildAt(1)).setChecked(true);
                location.setText(userInfoPreferences.GetLocation());
            } else {
                ((RadioButton) rg.getChildAt(2)).setChecked(true);
            }
            if (type.equals("1")) {
                lat = user_data.getString("latitude", "0");
                lng = user_data.getString("longitude", "0");
            }
            Logs.d("Category",":0:"+user_data.getString("category", ""));
            final FlasherCategoryDB categoryDb = FlasherCategoryDB.getInstance(this);
            // The stored subcategory is mapped to its category name to find the main spinner's
            // position.
            int pos=data.indexOf(categoryDb.getCatName(user_data.getString("category", "")));
            Category.setSelection(pos);
            Logs.d("Category",":1:"+pos);
            subcat_data = categoryDb.getSubcat(categoryDb.getCatName(user_data.getString("category", "")));
            subcategoryAdapter = new FlashSubcatAdapter(this, subcat_data);
            CryptocurrencyType.setSelection(FindCurrencyPosition(userInfoPreferences.GetPaymentType()));
        }
        // The pager is rebuilt from images, which is empty on a first post and holds the stored
        // images otherwise.
        adapter1 = new ImagePagerAdapter(Flash_Me.this, images);
        pager.setAdapter(adapter1);
        indicator.setViewPager(pager);
        // A dynamic location is reverse-geocoded only when no address is cached yet.
        if(type.equals("1") && TextUtils.isEmpty(userInfoPreferences.GetLocation()))
            GetLocation(lat,lng);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Linear search for the first subcategory equal to k; returns 0 when none matches or the list
     * is empty. k must not be null.
     */
    public int FindPosition(String k)
    {
        int pos=0;
        for(int i=0;i<subcat_data.size();i++)
        {
            if(k.equals(subcat_data.get(i).getSubcat()))
            {
                pos=i;
                break;
            }
        }
        return pos;
    }
    /**
     * Same search over currencyArray, returning 0 when no currency matches.
     */
    public int FindCurrencyPosition(String k)
    {
        int pos=0;
        for(int i=0;i<currencyArray.size();i++)
        {
            if(k.equals(currencyArray.get(i).getSubcat()))
            {
                pos=i;
                break;
            }
        }
        return pos;
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the coordinate timer so it doesn't keep running after the activity is gone.
        if (t != null)
            t.cancel();
        super.onDestroy();
    }

    /**
     * Wraps the bitmap in a new Flash_Pics; if the slot already has a page in images it is
     * replaced at the same index, keeping the pager order, otherwise the new page is appended. For
     * example, after slots 1 and 3 are filled, images holds two pages and a new crop for slot 3
     * replaces page index 1.
     */
    private void putSlotPic(int slot, Bitmap pic) {
        Flash_Pics p = new Flash_Pics(pic, "");
        int idx = slotPics[slot] == null ? -1 : images.indexOf(slotPics[slot]);
        if (idx >= 0)
            images.set(idx, p);
        else
            images.add(p);
        slotPics[slot] = p;
    }
    /**
     * The Edit menu item, set in onCreateOptionsMenu before SetFlasherDetail shows or hides it.
     */
    MenuItem item;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Edit enables the inputs that SetFlasherDetail disabled; the currency spinner's
            // enabled state still follows the cryptocurrency checkbox listener.
            case R.id.edit:
                Category.setEnabled(true);
                Subcat.setEnabled(true);
                title.setEnabled(true);
                URL.setEnabled(true);
                Phone.setEnabled(true);
                Description.setEnabled(true);
                days.setEnabled(true);
                durationset.setClickable(true);
               cryptocurrency.setEnabled(true);
                img1.setClickable(true);
                img2.setClickable(true);
                img3.setClickable(true);
                img4.setClickable(true);
                rg.setClickable(true);
                for(int i=0;i<rg.getChildCount();i++)
                {
                    ((RadioButton) rg.getChildAt(i)).setEnabled(true);
                }
                post.setEnabled(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so it is moved up by one; day 7 of month index 2
        // becomes "7/3/" followed by the year. The time picker is opened next, and onTimeSet
        // completes the value.
        monthOfYear++;
        date = dayOfMonth + "/" + monthOfYear + "/" + year;
        final Calendar c = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(Flash_Me.this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Hours and minutes are padded to two digits, so hour 9 and minute 5 give "09:05".
        if (hourOfDay < 10) {
            time = "0";
        } else {
            time = "";
        }
        time += hourOfDay + ":";
        if (minute < 10) {
            time += "0" + minute;
        } else {
            time += minute + "";
        }
        SimpleDateFormat inputFormat1 = new SimpleDateFormat(Use_DateFormat);
        try {
            // The unpadded day and month still parse with "dd/MM", and formatting again stores the
            // padded form, so "7/3/<year> 09:05" is saved as "07/03/<year> 09:05". A parse failure
            // leaves duration and the field unchanged.
            datetime = date + " " + time;
            Logs.d("dateTime","::"+datetime);
            Date date1 = inputFormat1.parse(datetime);
            days.setText(new DateFormats().DisplayDateTime(date1));
            duration=inputFormat1.format(date1);
        } catch (ParseException ignored) {
        }
    }

    /**
     * The camera writes to a fixed image.jpg in a "CalbeNor" folder on external storage, so each
     * capture overwrites the one before.
     */
    private File getTempFile(Context context) {
        final File path = new File(Environment.getExternalStorageDirectory(), "CalbeNor");
        if (!path.exists()) {
            path.mkdir();
        }
        return new File(path, "image.jpg");
    }

    public void Upload_Image() {
        // Option 0 starts the camera with an output file, option 1 opens the cropper's gallery
        // picker and option 2 only closes the dialog; every choice closes the dialog afterward.
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(Flash_Me.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // The target URI is kept in a field because the camera result is handled
                        // through outputFileUri, not through the returned intent.
                        outputFileUri = Uri.fromFile(getTempFile(getApplicationContext()));
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(takePictureIntent, ACTIVITY_TAKE_PHOTO);
                        break;
                    case 1:
                        Crop.pickImage(Flash_Me.this);
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 2 is the SetLocation reply; it fills the location text and the dynamic coordinates.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Logs.e("lctn", data.getStringExtra("location"));
                location.setText(data.getStringExtra("location"));
                lat = data.getStringExtra("lat");
                lng = data.getStringExtra("lng");
            }
        }

        // Gallery picks and camera shots both go to the cropper; the crop result is passed to
        // handleCrop for any result code, so errors are reported there.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == ACTIVITY_TAKE_PHOTO && resultCode == RESULT_OK) {
            beginCrop(outputFileUri);
        }

    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same "cropped" file in the cache directory, and asSquare keeps
        // the crop square.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(result));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // w holds the height and h the width; the output is 512 px wide with height 512 *
                // height / width, so a 1024 by 768 image becomes 512 by 384 and a square crop
                // becomes 512 by 512. The JPEG is compressed at quality 100.
                double w = bitmap.getHeight();
                double h = bitmap.getWidth();
                int width = 512;
                double aspect = width / h;
                int height = (int) (aspect * w);
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
                resized.compress(Bitmap.CompressFormat.JPEG, 100, out);
                byte[] bytes = out.toByteArray();
                // im is set by the tapped thumbnail (1 to 4) and selects which of encoded, pic2,
                // pic3 or pic4 receives the image. A successful crop replaces that slot's page in
                // images, or appends one if the slot was empty.
                // The pager and indicator are rebuilt so the dots match the list.
                if (im == 1) {
                    putSlotPic(0, resized);
                    try {
                        adapter1 = new ImagePagerAdapter(Flash_Me.this, images);
                        pager.setAdapter(adapter1);
                        indicator.setViewPager(pager);
                        encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                        Logs.e("base64",encoded + "");
                        img1.setImageBitmap(resized);
                    } catch (Exception ignored) {
                    }
                } else if (im == 2) {
                    putSlotPic(1, resized);
                    try {
                        adapter1 = new ImagePagerAdapter(Flash_Me.this, images);
                        pager.setAdapter(adapter1);
                        indicator.setViewPager(pager);
                        pic2 = Base64.encodeToString(bytes, Base64.DEFAULT);
                        Logs.e("base64",pic2 + "");
                        img2.setImageBitmap(resized);
                    } catch (Exception ignored) {
                    }
                } else if (im == 3) {
                    putSlotPic(2, resized);
                    try {
                        Logs.e("imagessize",images.size() + "");
                        adapter1 = new ImagePagerAdapter(Flash_Me.this, images);
                        pager.setAdapter(adapter1);
                        indicator.setViewPager(pager);
                        pic3 = Base64.encodeToString(bytes, Base64.DEFAULT);
                        Logs.e("base64",pic3 + "");
                        img3.setImageBitmap(resized);
                    } catch (Exception ignored) {
                    }
                } else if (im == 4) {
                   putSlotPic(3, resized);
                    try {
                        Logs.e("imagessize",images.size() + "");
                        adapter1 = new ImagePagerAdapter(Flash_Me.this, images);
                        pager.setAdapter(adapter1);
                        indicator.setViewPager(pager);
                        pic4 = Base64.encodeToString(bytes, Base64.DEFAULT);
                        Logs.e("base64",pic4 + "");
                        img4.setImageBitmap(resized);
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception e) {
                Logs.e("e","e",e);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.main, menu);
        // item must be set before SetFlasherDetail, which shows or hides it.
        item = menu.findItem(R.id.edit);
        SetFlasherDetail();
        return true;
    }

    /**
     * Runs on the Timer's own thread and only copies the static GPSTracker values into Latitude
     * and Longitude as text.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Latitude = GPSTracker.latitude + "";
            Longitude = GPSTracker.longitude + "";
        }
    }
    /**
     * Reverse-geocodes through the geocoding service at Constants.GeocodeDomain (by default the
     * backend's WebServerDomain), shows the first result's
     * formatted_address and caches it via SetLocation. Empty results or an unparseable reply fall
     * into the catch, which only dismisses the dialog.
     */
    public void GetLocation(String lattt,String lnggg) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.show();
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        // Coordinates are joined as "lat,lng" in the query, and sensor=true is added.
        String url = "http://" + (Constants.GeocodeDomain != null ? Constants.GeocodeDomain : Constants.WebServerDomain) + "/maps/api/geocode/json?latlng=" + lattt + ","
                + lnggg + "&sensor=true";
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pd.dismiss();
                            Logs.e("polyline", response);
                            JSONObject jsonData = new JSONObject(response);
                            JSONArray jsonArray = jsonData.getJSONArray("results");
                            // An empty results array throws here, so the address stays unchanged
                            // and nothing is cached.
                            JSONObject object = jsonArray.getJSONObject(0);
                            final String formattedAddress = object.getString("formatted_address");
                            location.setText(new JSONObject(response).getJSONArray("results").getJSONObject(0).getString("formatted_address"));
                            userInfoPreferences.SetLocation(location.getText().toString());
                        } catch (Exception e) {
                            pd.dismiss();
                            Logs.e("e","e",e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Logs.e("app", "onErrorResponse: ");
            }
        });
        // The progress dialog is dismissed in every branch of both listeners.
        rq.add(strReq);
    }

    /**
     * Required by ObservableScrollViewCallbacks; only the scroll position in onScrollChanged is
     * used.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }
}
