/*
 * Shows the details of one flash listing: title, category, link, description, up to four images in
 * a swipeable pager, the owner's profile picture and phone, a category icon and an optional
 * currency icon. onCreate picks the data source from the "flag" extra: 2 parses a JSON string
 * extra inline, 1 fetches the listing by user id through get_flash, and any other value reads a
 * serialized flashes_data extra; the last two both finish in SetFlasherValue. Whichever path runs
 * fills userid, user_name, title_name, phone and URL, which the chat, username and link click
 * handlers read later. The photo dialog, camera capture and crop helpers feed their results
 * through onActivityResult.
 */
package flasher.code;

import adapter.ImagePagerAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import model.Flash_Pics;

import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonMethods;
import util.Constants;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

public class FlasherDetail extends AppCompatActivity implements View.OnClickListener {
    TextView title, category, url, description, phone_no, username;
    TextView flasher_id;
    /**
     * Static so it outlives this instance; onDestroy clears it only when it still belongs to this
     * activity.
     */
    public static ViewPager pager;
    CircleIndicator indicator;
    LinearLayout url_layout;
    Bitmap currencyBitmap;
    ImagePagerAdapter adapter1;
    ImageView cat_icon,crptocurrency;
    /**
     * Pages for the pager, added in image, image2, image3, image4 order and skipping empty
     * entries, so the page count is 0 to 4.
     */
    ArrayList<Flash_Pics> images;
    CircleImageView img1;
    CircleImageView img2;
    CircleImageView img3;
    CircleImageView img4;
    CircleImageView profile;
    ImageView Chat_Layout;
    SharedPreferences user_data;
    ProgressDialog progressDialog;
    String URL;
    String pic1 = "", pic2 = "", pic3 = "", pic4 = "";
    /**
     * Request code for the camera intent, matched again in onActivityResult.
     */
    static final private int ACTIVITY_TAKE_PHOTO = 1;
    /**
     * Set only when "Take Photo" is chosen; onActivityResult crops this file only if it is
     * non-null.
     */
    private Uri outputFileUri;
    String REQUEST_TAG = "Request";
    /**
     * Filled by whichever population path runs; userid, user_name and title_name become the extras
     * of the chat intent in onClick.
     */
    String userid, latitude, longitude, title_name, user_name, offer_pic;
    int im = 0;
    /**
     * Stays null until a population path sets it, so a tap on the username before the flag 1 fetch
     * returns passes null to CommonMethods.ActionCall.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flasher_detail);

        // setStatusBarColor exists from API 21 and only takes effect with system bar backgrounds
        // drawn and the translucent status flag cleared.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkflasher));
        }

        user_data = getSharedPreferences("user_info", MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        url_layout = (LinearLayout) findViewById(R.id.url_layout);

        cat_icon = findViewById(R.id.cat_icon);
        crptocurrency = findViewById(R.id.crptocurrency);
        pager = (ViewPager) findViewById(R.id.news_image);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        images = new ArrayList<Flash_Pics>();
        phone_no = (TextView) findViewById(R.id.lastseen);
        username = (TextView) findViewById(R.id.username);
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.ActionCall(getActContext(),phone);
            }
        });
        img1 =  findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        img4 = findViewById(R.id.img4);
        profile =  findViewById(R.id.profile);
        Chat_Layout = (ImageView) findViewById(R.id.chat);
        Chat_Layout.setOnClickListener(this);
        user_data = getSharedPreferences("user_info", MODE_PRIVATE);
        title = (TextView) findViewById(R.id.title);
        category = (TextView) findViewById(R.id.category);
        url = (TextView) findViewById(R.id.url);
        description = (TextView) findViewById(R.id.description);
        flasher_id = (TextView) findViewById(R.id.flash_id);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // getExtras() must be non-null here; a missing "flag" reads as 0 and falls through to the
        // serialized-data branch.
        final int flag = getIntent().getExtras().getInt("flag", 0);
        Logs.e("ClassName", "::" + flag);
        if (flag == 2) {
            try {
                Logs.e("history_data", "::" + getIntent().getStringExtra("history_data"));
                // Kept in the js field; every getString below throws JSONException on a missing
                // key, which skips the rest of this block.
                js = new JSONObject(getIntent().getStringExtra("history_data"));
                latitude = js.getString("lat");
                longitude = js.getString("lng");
                userid = js.getString("userid");
                title_name = js.getString("title");
                user_name = js.getString("username");
                offer_pic = js.getString("image");
                Logs.e("history_data", "" + js);
                Logs.e("userid", js.getString("userid"));
                username.setText(js.getString("username") + " " + js.getString("phone_no"));
                phone = js.getString("phone_no");

                // Hides chat when the signed-in user's stored flash_id equals the listing's
                // userid, so users cannot chat with themselves; the check further down repeats
                // this and also restores visibility otherwise.
                if (user_data.getString("flash_id", "").equals(js.getString("userid"))) {
                    Chat_Layout.setVisibility(View.GONE);
                }

                // "image" is read with getString and is required, while image2 to image4 use
                // optString, which gives "" for a missing key so the slot is skipped. For example,
                // with only image and image3 set the pager gets 2 pages and img2 and img4 stay
                // unloaded.
                if (js.getString("image").length()>0){
                    images.add(new Flash_Pics(null, js.getString("image")));
                    Picasso.with(this).load(js.getString("image")).into(img1);
                }
                if (js.optString("image2").length()>0){
                    images.add(new Flash_Pics(null, js.optString("image2")));
                    Picasso.with(this).load(js.optString("image2")).into(img2);
                }
                if (js.optString("image3").length()>0){
                    images.add(new Flash_Pics(null, js.optString("image3")));
                    Picasso.with(this).load(js.optString("image3")).into(img3);
                }
                if (js.optString("image4").length()>0){
                    images.add(new Flash_Pics(null, js.optString("image4")));
                    Picasso.with(this).load(js.optString("image4")).into(img4);
                }


                // Profile picture path is the web service picture base plus the user id plus
                // ".jpg".
                CommonMethods.SetProfileImageFlasher(Webservices.pic_url + userid+".jpg",getActContext(),profile);
                adapter1 = new ImagePagerAdapter(this, images);
                pager.setAdapter(adapter1);
                indicator.setViewPager(pager);
                Logs.e("check chat icon", user_data.getString("flash_id", "") + js.getString("userid"));


                if (user_data.getString("flash_id", "").equals(js.getString("userid"))) {
                    Chat_Layout.setVisibility(View.GONE);
                } else {
                    Chat_Layout.setVisibility(View.VISIBLE);
                }

                // Asset name for the category icon: every space becomes an underscore, then the
                // name is lowercased, so "Home Services" becomes "home_services".
                String cat_name_ = js.getString("category").replace(" ", "_");
                Logs.e("cat_flash_icon", js.getString("category"));

                String cat_name = cat_name_.toLowerCase();

                Bitmap bmp = CommonMethods.loadBitmapFromAssets(getActContext(),cat_name);
                cat_icon.setImageBitmap(bmp);

                // The currency icon comes from the pushed flash's own "currency".
                final String paymentType = js.optString(Constants.PLAYMENTTYPE,"");
                if(!TextUtils.isEmpty(paymentType)){
                    String cryptoCurrency = paymentType.toLowerCase();
                    currencyBitmap = CommonMethods.loadBitmapFromAssetsCurrency(getActContext(),cryptoCurrency);
                    crptocurrency.setImageBitmap(currencyBitmap);
                    crptocurrency.setVisibility(View.VISIBLE);
                    crptocurrency.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            leftToolTipPopupWindow(crptocurrency,paymentType);
                        }
                    });
                }else {
                    crptocurrency.setVisibility(View.INVISIBLE);
                }

                title.setText(js.getString("title"));
                category.setText(js.getString("category"));
                url.setText(js.getString("url"));
                URL = js.getString("url");
                description.setText(js.getString("description"));

                Logs.e("check", "check");

                url_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logs.e("0", "0");
                        if (URL.length() > 0) {
                            if (!URL.startsWith("http://") && !URL.startsWith("https://"))
                                URL = "http://" + URL;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                            startActivity(browserIntent);
                        }
                    }
                });

            } catch (Exception e) {
                Logs.e("e", "e", e);
            }
        }else if(flag == 1){
            // The "username" extra carries the user id that get_flash puts into its query; the
            // display name comes from "user_name".
            userid = getIntent().getStringExtra("username");
            username.setText(getIntent().getStringExtra("user_name"));
            try {
                get_flash();
            } catch (AuthFailureError authFailureError) {
                authFailureError.printStackTrace();
            }
        } else {
            // The extra must hold a flashes_data, otherwise the cast throws.
            SetFlasherValue((flashes_data) getIntent().getSerializableExtra("data"));
        }
    }

    /**
     * Fills the fields and views from a flashes_data; called from onCreate for the serialized
     * extra and from get_flash's response. Calls length() on image to image4, so each must be
     * non-null (get_flash passes strings from getString).
     */
    private void SetFlasherValue(flashes_data flashes_data) {
        Logs.e("data",new Gson().toJson(flashes_data));
        latitude = flashes_data.lat+"";
        longitude = flashes_data.lng;
        userid = flashes_data.getUserid();
        username.setText(flashes_data.getUsername() + " " + flashes_data.getPhone_no());
        title_name = flashes_data.getTitle();
        user_name = flashes_data.username;
        phone = flashes_data.getPhone_no();
        offer_pic = flashes_data.getImage();

        // Sets chat visibility from the userid; the later check against getFlasherid can only hide
        // it further.
        if (user_data.getString("flash_id", "").equals(flashes_data.getUserid())) {
            Chat_Layout.setVisibility(View.GONE);
        }else {
            Chat_Layout.setVisibility(View.VISIBLE);
        }

        CommonMethods.SetProfileImageFlasher(Webservices.pic_url + userid + ".jpg", getActContext(), profile);
        flashes_data.getProfile_image();
        Logs.e("img", Webservices.pic_url + userid+".jpg");



        if (flashes_data.getImage().length() > 0){
            images.add(new Flash_Pics(null, flashes_data.getImage()));
            Picasso.with(this).load(flashes_data.getImage()).into(img1);
        }

        if (user_data.getString("flash_id", "").equals(flashes_data.getFlasherid())) {
            Chat_Layout.setVisibility(View.GONE);
        }

        if (flashes_data.getImage2().length() > 0){
            Picasso.with(this).load(flashes_data.getImage2()).into(img2);
            images.add(new Flash_Pics(null, flashes_data.getImage2()));
        }
        if (flashes_data.getImage3().length() > 0){
            Picasso.with(this).load(flashes_data.getImage3()).into(img3);
            images.add(new Flash_Pics(null, flashes_data.getImage3()));
        }
        if (flashes_data.getImage4().length() > 0){
            Picasso.with(this).load(flashes_data.getImage4()).into(img4);
            images.add(new Flash_Pics(null, flashes_data.getImage4()));
        }

        // The adapter is built only after the images list is complete, since pages are taken from
        // it here.
        adapter1 = new ImagePagerAdapter(this, images);
        pager.setAdapter(adapter1);
        indicator.setViewPager(pager);

        // Same asset naming as the JSON path: spaces to underscores, then lowercase.
        String cat_name_ = flashes_data.getCategory().replace(" ", "_");
        String cat_name = cat_name_.toLowerCase();


        Bitmap bmp = CommonMethods.loadBitmapFromAssets(getActContext(),cat_name);
        cat_icon.setImageBitmap(bmp);

        final String paymentType = flashes_data.getPaymentType();
        if(!TextUtils.isEmpty(paymentType)){
            String cryptoCurrency = paymentType.toLowerCase();
            currencyBitmap = CommonMethods.loadBitmapFromAssetsCurrency(getActContext(),cryptoCurrency);
            crptocurrency.setImageBitmap(currencyBitmap);
            crptocurrency.setVisibility(View.VISIBLE);
            crptocurrency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftToolTipPopupWindow(crptocurrency,paymentType);
                }
            });
        }else {
            crptocurrency.setVisibility(View.INVISIBLE);
        }


        title.setText(flashes_data.getTitle());
        category.setText(flashes_data.getCategory());
        url.setText(flashes_data.getUrl());
        description.setText(flashes_data.getDescription());
        URL = flashes_data.getUrl();

        url_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exceptions from parsing or starting the browser are caught and logged, so a link
                // with no handling app does not crash the screen.
                if (URL.length() > 0) {
                    try {
                        if (!URL.startsWith("http://") && !URL.startsWith("https://"))
                            URL = "http://" + URL;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        Logs.e("e", "e", e);
                    }
                }
            }
        });

    }
    /**
     * Parsed history_data, assigned only on the flag 2 path.
     */
    private JSONObject js;


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        // Comparing contexts stops an older instance being destroyed from nulling the pager of a
        // newer instance that reassigned the static field.
        if (pager != null && pager.getContext() == this) {
            pager = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Passes the listing owner's id under the "username" key, then finishes so Back from chat
        // skips this detail screen.
        if (v.getId() == R.id.chat) {
            Intent intent = new Intent(FlasherDetail.this, ChatActivity.class);
            intent.putExtra("username", userid);
            intent.putExtra("user_name", user_name);
            intent.putExtra("title", title_name);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns a fixed "image.jpg" inside a CalbeNor folder on external storage, so each capture
     * overwrites the last; mkdir creates only that one directory level.
     */
    private File getTempFile(Context context) {
        final File path1 = new File(Environment.getExternalStorageDirectory(), "CalbeNor");
        if (!path1.exists()) {
            path1.mkdir();
        }
        File file = new File(path1, "image.jpg");
        return file;
    }

    /**
     * Dialog item indices map to the switch cases: 0 camera into the temp file, 1 gallery pick via
     * Crop, 2 cancel; the dialog is dismissed after every choice.
     */
    public void Upload_Image() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(FlasherDetail.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        outputFileUri = Uri.fromFile(getTempFile(getActContext()));
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                        startActivityForResult(intent, ACTIVITY_TAKE_PHOTO);
                        break;
                    case 1:
                        Crop.pickImage(FlasherDetail.this);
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
        // A successful gallery pick is cropped. A crop result is ignored. A successful camera
        // capture crops the file at outputFileUri.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // A gallery pick returns the chosen image's Uri in the result intent's data.
            final Uri selectedUri = data.getData();
            beginCrop(selectedUri);
        } else if (requestCode == Crop.REQUEST_CROP) {
        } else if (requestCode == ACTIVITY_TAKE_PHOTO && resultCode == RESULT_OK && outputFileUri != null) {
            beginCrop(outputFileUri);
        }

    }

    /**
     * Square crop written to a fixed "cropped" file in the app cache, replacing any earlier one;
     * its REQUEST_CROP result is ignored in onActivityResult.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(FlasherDetail.this);
    }

    /**
     * Tooltip with fixed id 101 anchored above the view; it closes on a touch inside or outside or
     * after the 4000 ms passed with the close policy, showing after 200 ms and becoming
     * touch-active after 700 ms.
     */
    public void leftToolTipPopupWindow(View parentView, String textToolTip){

        Tooltip.make(this,
                new Tooltip.Builder(101)
                        .anchor(parentView, Tooltip.Gravity.TOP)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 4000)
                        .activateDelay(700)
                        .showDelay(200)
                        .text(textToolTip)
                        .withStyleId(R.style.ToolTipLayoutDefaultStyleValue)
                        .withArrow(true)
                        .withOverlay(true)
                        .build()
        ).show();

    }

    /**
     * Fetches the listing for userid by GET, shows a progress dialog that both the success and the
     * error listener dismiss, and hands a parsed result to SetFlasherValue.
     */
    private void get_flash() throws AuthFailureError {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetch Flasher");

        RequestQueue queue = CustomVolleyRequestQueue.getInstance(getActContext()).getRequestQueue();
        String url = Webservices.Base_url + "flashdetails.json?userid=" + userid;
        progressDialog.show();

        Logs.e("flash_user_id", url);

        CustomJSONObjectRequest request = new CustomJSONObjectRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {

                    // The response body is passed through CommonMethods.Decrypt before JSON
                    // parsing; a JSONException from parsing is only logged.
                    String data = CommonMethods.Decrypt(s);
                    JSONObject js_ = new JSONObject(data);
                    String paymentType =  "";
                    // Payment type is optional and stays "" when absent, which later hides the
                    // currency icon.
                    if(js_.has(Constants.PLAYMENTTYPE)){
                        paymentType = js_.getString(Constants.PLAYMENTTYPE);
                    }

                    // A missing, empty or literal "null" title means no listing exists: the
                    // activity finishes and a toast explains why.
                    if (!js_.has("title") || TextUtils.isEmpty(js_.getString("title")) || js_.getString("title").equals("null")) {
                        finish();
                        Toast.makeText(getActContext(), "Not set any flasher!", Toast.LENGTH_LONG).show();
                    } else {
                        // Every other key is required via getString; one missing key throws
                        // JSONException and leaves the screen empty. Status becomes true only for
                        // the text "true", ignoring case, through Boolean.parseBoolean.
                        flashes_data data1 = new flashes_data("",js_.getString("userid"), js_.getString("image"),
                                js_.getString("title"), js_.getString("url"),
                                js_.getString("description"),
                                js_.getString("category"), js_.getString("duration"),
                                js_.getString("lat"), js_.getString("lng"),
                                js_.getString("city"), "", "", "",
                                js_.getString("username"), js_.getString("profile_pic"),
                                Boolean.parseBoolean(js_.getString("status")), js_.getString("image2"), js_.getString("image3"), js_.getString("image4"),
                                js_.getString("phone_no"), js_.getString("timestamp"),paymentType);

                        SetFlasherValue(data1);
                    }
                } catch (JSONException e) {
                    Logs.e("e", "e", e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Logs.e("err", "error", volleyError);

            }
        });
        // 60000 ms timeout with 0 retries, so one slow or failed attempt goes straight to the
        // error listener; the 1.0 backoff multiplier never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(request);
        // The tag is set after queuing; it lets requests with this tag be cancelled from the
        // queue.
        request.setTag(REQUEST_TAG);
    }


    /**
     * Returns this activity as a Context, for helper calls made from inside anonymous listeners
     * where "this" is the listener.
     */
    public Context getActContext() {
        return this;
    }

}
