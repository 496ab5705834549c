/*
 * Shows an alias contact's profile: media thumbnails, hashtags, status, profile picture, phone
 * label and a per-contact notification toggle, all read from the contact's AliasDB row. onCreate
 * builds the views and fills them once. ProfileImageAndStatus is shared by onCreate, the broadcast
 * receiver and PrivacySettings to redraw picture, status and tags from a cursor. The receiver is
 * registered for "xmppAlias" broadcasts in onResume and unregistered in onPause, so live updates
 * arrive only while the screen is in front. The toolbar fades in and the header image shifts as
 * the scroll view moves.
 */
package alias.code.activity;

import adapter.MediaHorizontalAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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

import java.util.ArrayList;

import model.Chats;

import net.calbenor.BaseActivity;
import net.calbenor.R;
import net.calbenor.TabularActivity;

import sql.AliasDB;

import util.CommonMethods;
import util.Logs;
import util.Webservices;

public class AliasContactProfile extends BaseActivity implements ObservableScrollViewCallbacks, View.OnClickListener {
    CardView card_view;
    ImageView image;
    TextView status, text_inter;
    String username;
    TextView phone, custom;
    LinearLayout llTabular;
    RecyclerView recycler_view;
    SwitchCompat muteswitch;
    /**
     * True when the row marks the picture as hidden and the placeholder URL is shown; onClick then
     * shows a toast instead of opening the full image.
     */
    boolean profile;
    CardView cardViewMedia;
    private int mParallaxImageHeight;
    private View mImageView;
    private View mToolbarView;
    private ObservableScrollView mScrollView;


    /**
     * Dispatches on the first matching key in the broadcast extras: "privacySettings", then "url",
     * then "profile". Work runs inside runOnUiThread because it touches views, and any exception
     * is logged rather than rethrown.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bundle.containsKey("privacySettings")) {
                                PrivacySettings(bundle);
                            } else if (bundle.containsKey("url")) {
                                String user = bundle.getString("user");
                                // Takes the part of the sender id before "@" to compare with the
                                // contact's username; a sender with no "@" throws here and ends in
                                // the catch below.
                                String openfireid = user.substring(0, user.indexOf("@"));
                                if (openfireid.equalsIgnoreCase(username)) {
                                    CommonMethods.SetProfileImageAlias(bundle.getString("url"), getActContext(), image);
                                }

                            } else if (bundle.containsKey("url")) {
                                String user = bundle.getString("user");
                                String openfireid = user.substring(0, user.indexOf("@"));
                                if (openfireid.equalsIgnoreCase(username)) {
                                    CommonMethods.SetProfileImage(bundle.getString("url"), getActContext(), image);
                                    getSupportActionBar().setTitle(bundle.getString("name"));
                                    status.setText(bundle.getString("status"));
                                }
                            } else if (bundle.containsKey("profile")) {
                                AliasDB db = AliasDB.getInstance(AliasContactProfile.this);
                                Cursor c = db.getData(username);
                                try {
                                    if (c != null) {
                                        if (c.moveToFirst()) {
                                            // Column 12 drives the mute switch: 0 unchecks it and
                                            // any other value checks it.
                                            int b = c.getInt(12);
                                            if (b == 0) {
                                                muteswitch.setChecked(false);
                                            } else {
                                                muteswitch.setChecked(true);
                                            }
                                            // The label is column 20, a space, then the username;
                                            // the phone click handler passes this whole string to
                                            // ActionCall.
                                            phone.setText(c.getString(20) + " " + username);
                                            ProfileImageAndStatus(c);
                                        }
                                    }
                                } finally {
                                    if (c != null) {
                                        c.close();
                                    }
                                }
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
     * Refreshes picture and status only when the broadcast's "user" equals this screen's
     * "username" extra, ignoring case. Only privacyType 1 and 2 redraw from the row; 0, 3 and any
     * other value change nothing.
     */
    private void PrivacySettings(Bundle bundle) {
        AliasDB db = AliasDB.getInstance(AliasContactProfile.this);
        Cursor cursor;
        String xmppSenderJid = getIntent().getStringExtra("username");
        if (xmppSenderJid.equalsIgnoreCase(bundle.getString("user"))) {
            Bundle extras = getIntent().getExtras();
            String username = extras.getString("username");
            cursor = db.getData(username);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (bundle.getInt("privacyType") == 0) {
                            // do nothing
                        } else if (bundle.getInt("privacyType") == 1) {
                            ProfileImageAndStatus(cursor);
                        } else if (bundle.getInt("privacyType") == 2) {
                            ProfileImageAndStatus(cursor);
                        } else if (bundle.getInt("privacyType") == 3) {
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }


        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; without it the receiver would outlive the
        // visible activity and be registered twice on the next resume.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonMethods.RegisterReceiver(this, receiver, new IntentFilter("xmppAlias"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_contact_profile);
        // Status-bar colouring uses calls available only from Lollipop, so older devices keep the
        // theme default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // draw the status bar background and clear FLAG_TRANSLUCENT_STATUS
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int colors = ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias);
            window.setStatusBarColor(colors);
        }
        username = getIntent().getStringExtra("username");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mImageView = findViewById(R.id.image);
        cardViewMedia = (CardView) findViewById(R.id.cardViewMedia);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        llTabular = (LinearLayout) findViewById(R.id.llTabular);
        custom = (TextView) findViewById(R.id.text);
        muteswitch = (SwitchCompat) findViewById(R.id.muteswitch);
        card_view = (CardView) findViewById(R.id.card_view);

        final AliasDB db = AliasDB.getInstance(getActContext());
        // When the contact has no media the whole media card is hidden; otherwise the count label
        // shows the list size and a horizontal list shows the items.
        ArrayList<Chats> Medias = db.getAllMedia(username);
        if (Medias.size() > 0) {
            cardViewMedia.setVisibility(View.VISIBLE);
            TextView TotalView = (TextView) findViewById(R.id.TotalView);
            TotalView.setText(String.valueOf(Medias.size()));
            LinearLayoutManager layoutManager = new LinearLayoutManager(AliasContactProfile.this, LinearLayoutManager.HORIZONTAL, false);
            recycler_view.setHasFixedSize(true);
            recycler_view.setLayoutManager(layoutManager);
            MediaHorizontalAdapter adapter = new MediaHorizontalAdapter(AliasContactProfile.this, Medias);
            recycler_view.setAdapter(adapter);
        } else {
            cardViewMedia.setVisibility(View.GONE);
        }


        muteswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked== true) {
                    db.UpdateCustomNotification(1, username);
                } else {
                    db.UpdateCustomNotification(0, username);
                }
            }
        });


        custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AliasDB db = AliasDB.getInstance(getActContext());
                Cursor c = db.getData(username);
                try {
                    if (c != null) {
                        if (c.moveToFirst()) {
                            Intent intent = new Intent(getActContext(), AliasCustomNotificationSettings.class);
                            // Passes column 13 of the row as the existing notification settings to
                            // the editor screen.
                            intent.putExtra("notification_data", c.getString(13));
                            intent.putExtra("username", username);
                            startActivity(intent);
                        }
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }


            }
        });

        // The toolbar is set as the action bar again so mToolbarView and the action bar are the
        // same view that the scroll callback recolours.
        mToolbarView = findViewById(R.id.toolbar);
        setSupportActionBar((Toolbar) mToolbarView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Alpha 0 makes the toolbar start fully transparent over the header image until scrolling
        // raises it.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.colorPrimary)));
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);
        // The title is whatever contactExistsAlias returns for this username.
        getSupportActionBar().setTitle(CommonMethods.contactExistsAlias(username, this));
        mImageView.setOnClickListener(this);

        phone = (TextView) findViewById(R.id.phone);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonMethods.ActionCall(getActContext(), phone.getText().toString());
            }
        });
        image = (ImageView) findViewById(R.id.image);
        status = (TextView) findViewById(R.id.status);
        text_inter = (TextView) findViewById(R.id.text_inter);
        // Initial fill of the views from the contact row; this must follow the findViewById calls
        // above, since ProfileImageAndStatus writes to image, status and text_inter.
        Cursor c = db.getData(username);
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    int b = c.getInt(12);
                    if (b == 0) {
                        muteswitch.setChecked(false);
                    } else {
                        muteswitch.setChecked(true);
                    }
                    phone.setText(c.getString(20) + " " + username);
                    ProfileImageAndStatus(c);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }


        llTabular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AliasContactProfile.this, TabularActivity.class);
                intent.putExtra("username", username);
                intent.putExtra("className", AliasContactProfile.class.getName());
                startActivity(intent);
            }
        });

    }


    /**
     * Builds the hashtag line from column 24, then sets status visibility and the profile picture,
     * also updating the profile flag that onClick reads.
     */
    private void ProfileImageAndStatus(Cursor c) {
        StringBuffer sbStr = new StringBuffer();
        String strTag = c.getString(24);
        // Comma lists are trimmed and blank entries dropped, so "a, ,b" becomes "a, b"; a value
        // without a comma is shown as stored, and an empty one shows "No Set HashTag".
        if (!TextUtils.isEmpty(strTag) && strTag.contains(",")) {
            String[] strTags = strTag.split(",");
            int length = strTags.length;
            for (int i = 0; i < length; i++) {
                String tagText = strTags[i].trim();
                if (!TextUtils.isEmpty(tagText)) {
                    if (!TextUtils.isEmpty(sbStr.toString())) {
                        sbStr.append(", " + tagText);
                    } else {
                        sbStr.append(tagText);
                    }
                }
            }
        } else if (!TextUtils.isEmpty(strTag)) {
            sbStr.append(strTag);
        } else {
            sbStr.append("No Set HashTag");
        }

        text_inter.setText(sbStr.toString());

        if (TextUtils.isEmpty(c.getString(3))) {
            String pic_url = Webservices.pic_url;
        }

        // Column 16 equal to 0 allows the status from column 2 to show, and the card is still
        // hidden when that text is empty; any other value hides the card and clears the text.
        if (c.getInt(16) == 0) {
            if (!TextUtils.isEmpty(c.getString(2))) {
                card_view.setVisibility(View.VISIBLE);
                status.setText(c.getString(2));
            } else {
                card_view.setVisibility(View.GONE);
            }
        } else {
            card_view.setVisibility(View.GONE);
            status.setText("");
        }

        // Column 15 equal to 0 loads the contact's own picture URL from column 3; otherwise the
        // generic pic_url is shown and profile becomes true.
        if (c.getInt(15) == 0) {
            CommonMethods.SetProfileImageAlias(c.getString(3), getActContext(), image);
            profile = false;
        } else {
            CommonMethods.SetProfileImageAlias(Webservices.pic_url, getActContext(), image);
            profile = true;
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies toolbar alpha and image offset for the restored scroll position, since no
        // scroll event follows a restore.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    /**
     * Alpha is scroll over image height, capped at 1: with an image 400 px tall, scrollY 100 gives
     * 0.25 and scrollY 600 gives 1. The image moves at half the scroll speed using integer
     * division, so 101 gives 50; a height of 0 before layout keeps alpha at 0.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.colorPrimary);
        mParallaxImageHeight = mImageView.getHeight();
        float alpha = mParallaxImageHeight > 0 ? Math.min(1, (float) scrollY / mParallaxImageHeight) : 0;
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Every menu item, including the up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles taps on the header image only; with a visible picture it re-reads column 3 so the
     * viewer gets the current URL and the contact's display name.
     */
    @Override
    public void onClick(View view) {
        if (profile) {
            Toast.makeText(this, "No Profile Pic", Toast.LENGTH_SHORT).show();
        } else {
            AliasDB db = AliasDB.getInstance(getActContext());
            Cursor c = db.getData(username);
            try {
                if (c != null) {
                    if (c.moveToFirst()) {
                        Intent intent = new Intent(this, AliasShowProfilePic.class);
                        intent.putExtra("image", c.getString(3));
                        intent.putExtra("name", CommonMethods.contactExistsAlias(username, this));
                        startActivity(intent);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    public Context getActContext() {
        return this;
    }
}
