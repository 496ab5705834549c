/*
 * Shows one contact's profile: name, phone, status, picture, a strip of shared media, a mute
 * switch and links to notification settings and a tabular view. onCreate loads the contact row
 * named by the "username" extra and fills the views, and ProfileImageAndStatus applies the row's
 * privacy flags to the status and the picture. While the screen is resumed, a receiver on the
 * "xmpp" action applies live status, picture and privacy updates; onResume registers it and
 * onPause unregisters it, so the two calls must stay paired. The scroll callbacks fade in the
 * toolbar colour and move the header image at half the scroll speed.
 */
package normalmode.code.activity;

import adapter.MediaHorizontalAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;

import model.Chats;

import net.calbenor.BaseActivity;
import net.calbenor.CustomNotificationSettings;
import net.calbenor.R;
import net.calbenor.TabularActivity;

import sql.DB;

import util.CommonMethods;
import util.Logs;
import util.Webservices;

public class ContactProfile extends BaseActivity implements ObservableScrollViewCallbacks, View.OnClickListener{
    String username;
    private View mImageView;
    private View mToolbarView;
    private ObservableScrollView mScrollView;
    /**
     * Recomputed on every scroll from the image height, with a floor of 1 so the alpha division
     * never divides by zero before layout.
     */
    private int mParallaxImageHeight;
    TextView custom;
    SwitchCompat muteswitch;
    TextView phone;
    ImageView image;
    EmojiconTextView status;
    /**
     * True when the row's column 15 flag is set; clicking the image then shows a toast instead of
     * opening ShowProfilePic.
     */
    boolean profile;
    RecyclerView recycler_view;
    CardView cardViewMedia;
    LinearLayout llTabular;

    /**
     * Dispatches on the broadcast extras: a "status" or "url" key goes to a Receive task, and
     * "privacySettings" goes to PrivacySettings. Bundles without these keys are ignored, and
     * exceptions are logged rather than thrown.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    //run on ui thread is used to update ui
                    public void run() {
                        try {
                            if (bundle.containsKey("status") || bundle.containsKey("url")) {
                                new ContactProfile.Receive(bundle).execute();
                            } else if (bundle.containsKey("privacySettings")) {
                                PrivacySettings(bundle);
                            }

                        } catch (Exception e) {
                            Logs.e("ui", "e", e);
                        }
                    }
                });
            }
        }
    };

    /**
     * Acts only when the broadcast's "user" equals this contact's username, ignoring case, and
     * compares the whole string without stripping an "@" part. It then rereads the contact row and
     * reapplies the flags for privacyType 1 or 2; 0 and other values change nothing.
     */
    private void PrivacySettings(Bundle bundle) {
        DB db= DB.getInstance(this);
        if (getIntent().getStringExtra("username").equalsIgnoreCase(bundle.getString("user"))) {

            Cursor data = db.getData(getIntent().getExtras().getString("username"));
            try {
                if (data != null) {
                    if (data.moveToFirst()) {

                        if (bundle.getInt("privacyType") != 0) {
                            if (bundle.getInt("privacyType") == 1) {
                                ProfileImageAndStatus(data);

                            } else if (bundle.getInt("privacyType") == 2) {

                                ProfileImageAndStatus(data);

                            }
                        }

                    }
                }
            } finally {
                if (data != null) {
                    data.close();
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here balances the registration in onResume, so updates are not received
        // while the screen is paused.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonMethods.RegisterReceiver(this, receiver, new IntentFilter("xmpp"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_profile);
        // On Lollipop and newer, the status bar is drawn in colorPrimaryDark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Colored status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        username = getIntent().getStringExtra("username");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mImageView = findViewById(R.id.image);
        cardViewMedia=(CardView)findViewById(R.id.cardViewMedia);
        recycler_view=(RecyclerView)findViewById(R.id.recycler_view) ;
        llTabular=(LinearLayout)findViewById(R.id.llTabular);
        custom = (TextView) findViewById(R.id.text);
        muteswitch = (SwitchCompat) findViewById(R.id.muteswitch);
        /** MEDIA in List*/
        final DB db= DB.getInstance(getActContext());
        // When the contact has no media, the card is hidden; otherwise it shows the count and a
        // horizontal list.
        ArrayList<Chats> chatses=db.getAllMedia(username);
        if(chatses.size()>0) {
            cardViewMedia.setVisibility(View.VISIBLE);
            TextView TotalView=(TextView)findViewById(R.id.TotalView);
            TotalView.setText(String.valueOf(chatses.size()));
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
            recycler_view.setHasFixedSize(true);
            recycler_view.setLayoutManager(linearLayoutManager);
            MediaHorizontalAdapter adapter=new MediaHorizontalAdapter(this,chatses);
            recycler_view.setAdapter(adapter);
        }else{
            cardViewMedia.setVisibility(View.GONE);
        }
        // The switch stores 1 for muted-on and 0 for off. It is attached before the initial
        // setChecked below, so loading a stored nonzero value fires it once and writes 1 back.
        muteswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    db.UpdateCustomNotification(1, username);

                } else {
                    db.UpdateCustomNotification(0, username);
                }
            }
        });

        custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is read again at click time, so the notification data passed from column
                // 13 reflects the latest saved settings.
                Cursor Contact_data = DB.getInstance(getActContext()).getData(username);
                try {
                    if (Contact_data != null) {
                        if (Contact_data.moveToFirst()) {

                            Intent i = new Intent(getActContext(), CustomNotificationSettings.class);
                            i.putExtra("notification_data", Contact_data.getString(13));
                            i.putExtra("username", username);
                            startActivity(i);


                        }
                    }
                } finally {
                    if (Contact_data != null) {
                        Contact_data.close();
                    }
                }
            }
        });


        mToolbarView = findViewById(R.id.toolbar);
        setSupportActionBar((Toolbar) mToolbarView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar starts fully transparent (alpha 0); onScrollChanged raises the alpha as the
        // page scrolls.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.colorPrimary)));
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
         mScrollView.setScrollViewCallbacks(this);
        // The title is whatever contactExists returns for this username.
        getSupportActionBar().setTitle(CommonMethods.contactExists(username, this));
        mImageView.setOnClickListener(this);

        phone =(TextView)findViewById(R.id.phone);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.ActionCall(getActContext(),phone.getText().toString());

            }
        });

        image=(ImageView)findViewById(R.id.image);
        status=(EmojiconTextView) findViewById(R.id.status);
        status.setEmojiconSize((int) getResources().getDimension(R.dimen.chat_emoji_size_small));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            status.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        Cursor Contact_data = db.getData(username);
        try {
            if (Contact_data != null) {
                if (Contact_data.moveToFirst()) {

                    // Column 12 is the mute flag: 0 leaves the switch off, and any other value
                    // turns it on.
                    if (Contact_data.getInt(12) == 0) {
                        muteswitch.setChecked(false);
                    } else {
                        muteswitch.setChecked(true);
                    }
                    // Column 20 is placed before the username with a space, for example "+1" and
                    // "5551234" become "+1 5551234".
                    phone.setText(Contact_data.getString(20)+" "+username);

                    ProfileImageAndStatus(Contact_data);

                }
            }
        } finally {
            if (Contact_data != null) {
                Contact_data.close();
            }
        }
        llTabular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactProfile.this, TabularActivity.class);
                intent.putExtra("username",username);
                intent.putExtra("className",ContactProfile.class.getName());
                startActivity(intent);

            }
        });
    }

    /**
     * Expects a cursor already moved to a row. Column 16 equal to 0 shows the status from column
     * 2, and any other value blanks it. Column 15 equal to 0 loads "<username>.jpg" from pic_url;
     * otherwise the bare pic_url is loaded and profile is set true.
     */
    private void ProfileImageAndStatus(Cursor data) {
        if (data.getInt(16) == 0) {
            status.setText(data.getString(2));
        } else {
            status.setText("");
        }
        if (data.getInt(15) == 0) {
            CommonMethods.SetProfileImage(Webservices.pic_url+username+".jpg",getActContext(),image);
            profile = false;
        } else {
            CommonMethods.SetProfileImage(Webservices.pic_url,getActContext(),image);
            profile = true;
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the toolbar alpha and image offset for the restored scroll position, so they
        // are correct before the user scrolls again.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        final int baseColor = getResources().getColor(R.color.colorPrimary);
        mParallaxImageHeight = Math.max(1, mImageView.getHeight());
        // For example, with a 300 px image and scrollY 150, alpha is 0.5 and the image shifts by
        // 75 px; at scrollY 300 or more, alpha stays at 1.
        final float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, including the up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        if (profile) {
            Toast.makeText(ContactProfile.this, "No Profile Pic", Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(ContactProfile.this, ShowProfilePic.class);
            i.putExtra("image", username + ".jpg");
            i.putExtra("name", CommonMethods.contactExists(username,  ContactProfile.this));
            startActivity(i);
        }
    }

    public Context getActContext() {
        return this;
    }


    /**
     * Applies one live update. doInBackground does nothing, so all work runs in onPostExecute on
     * the UI thread. The "user" extra is expected to hold an "@" sign, and only the part before it
     * is compared with this contact, for example "5551234@host" becomes "5551234".
     */
    class Receive extends AsyncTask<Void, Void, Void> {
        Bundle bundle;

        Receive(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (bundle.containsKey("status")) {
                String number = bundle.getString("user");
                String num = number.substring(0, number.indexOf("@"));
                String status = bundle.getString("status");
                if (num.equalsIgnoreCase(username)) {
                    ContactProfile.this.status.setText(status);
                }
            } else if (bundle.containsKey("url")) {

                String number = bundle.getString("user");

                number = number.substring(0, number.indexOf("@"));

                if (number.equalsIgnoreCase(username)) {

                    // The picture is reloaded from the same per-user URL so the newly announced
                    // image is fetched.
                    CommonMethods.SetProfileImage(Webservices.pic_url+username+".jpg",getActContext(),image);

                }


            }
        }
    }

}
