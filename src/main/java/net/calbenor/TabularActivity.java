/*
 * Shows the shared media and documents of one chat as two swipeable tabs, with the chat's name in
 * the toolbar. The calling screen passes two intent extras: "className", which names the profile
 * screen that opened it and selects the contact or group data source and the normal (DB) or alias
 * (AliasDB) database, and "username", the key used for every lookup. onCreate sets the title from
 * that source and then builds the pager. The two public list getters repeat the same "className"
 * dispatch to return the rows for each tab.
 */
package net.calbenor;

import adapter.ViewPagerAdapter;

import alias.code.activity.AliasContactProfile;
import alias.code.activity.AliasGroupProfile;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import fragments.DocumentFragment;
import fragments.MediaFragment;

import java.util.ArrayList;

import model.Chats;

import normalmode.code.activity.ContactProfile;
import normalmode.code.activity.GroupProfile;

import sql.AliasDB;
import sql.DB;

import util.CommonMethods;

public class TabularActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabular_activity);
        // Keeps the soft keyboard hidden when the screen opens, because nothing on it takes typed
        // input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Status bar colouring needs API 21 or later. The translucent flag is cleared so the solid
        // black colour set next is actually drawn.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Title source by caller: contact screens use CommonMethods.contactExists or
        // contactExistsAlias on the username, and group screens read a group row. If "className"
        // matches none of the four names, the title is left as it is.
        if (getIntent().getStringExtra("className").equalsIgnoreCase(ContactProfile.class.getName())) {
            getSupportActionBar().setTitle(CommonMethods.contactExists(getIntent().getStringExtra("username"), getApplicationContext()));
        } else if (getIntent().getStringExtra("className").equalsIgnoreCase(AliasContactProfile.class.getName())) {
            getSupportActionBar().setTitle(CommonMethods.contactExistsAlias(getIntent().getStringExtra("username"), getApplicationContext()));
        } else if (getIntent().getStringExtra("className").equalsIgnoreCase(GroupProfile.class.getName())) {
            Cursor cursor = null;
            try {
                // The third column (index 2) of the first row becomes the title. If the cursor is
                // null or empty, no title is set.
                cursor = DB.getInstance(this).getGroupData(getIntent().getStringExtra("username"));
                if (cursor != null && cursor.moveToFirst()) {
                    getSupportActionBar().setTitle(cursor.getString(2));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } else if (getIntent().getStringExtra("className").equalsIgnoreCase(AliasGroupProfile.class.getName())) {
            Cursor cursor = null;
            try {
                cursor = AliasDB.getInstance(this).getGroupData(getIntent().getStringExtra("username"));
                if (cursor != null && cursor.moveToFirst()) {
                    getSupportActionBar().setTitle(cursor.getString(2));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }


        // Replaces the default up arrow with a custom drawable. Pressing it reaches
        // onOptionsItemSelected below.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_blue);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Add tabs items

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager, because TabLayout builds its tabs
        // from the adapter's page titles.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, in practice only the home/up arrow since no menu is inflated, closes
        // this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items of its own, so the toolbar shows only the up arrow.
        return super.onCreateOptionsMenu(menu);
    }

    private void setupViewPager(ViewPager viewPage) {
        // One Bundle is shared by both fragments. Each receives the same "username" argument to
        // query its own list.
        Bundle bundle = new Bundle();
        bundle.putString("username", getIntent().getStringExtra("username"));
        MediaFragment mediaFragment = new MediaFragment();
        mediaFragment.setArguments(bundle);
        DocumentFragment myDocumentFragment = new DocumentFragment();
        myDocumentFragment.setArguments(bundle);
        // The order of addFragment calls sets the tab order: MEDIA is tab 0 and DOCUMENTS is tab
        // 1.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(mediaFragment, "MEDIA");
        adapter.addFragment(myDocumentFragment, "DOCUMENTS");
        viewPage.setAdapter(adapter);
    }

    /**
     * Picks the media query from "className": contact or group rows, from DB or AliasDB. The
     * username argument, not the intent extra, is the lookup key.
     */
    public ArrayList<Chats> GetMediaArrayList(Context context, String Image_Username) {
        ArrayList<Chats> mediaArrayLists;
        if (getIntent().getStringExtra("className").equalsIgnoreCase(ContactProfile.class.getName())) {
            mediaArrayLists = DB.getInstance(context).getAllMedia(Image_Username);

        } else if (getIntent().getStringExtra("className").equalsIgnoreCase(GroupProfile.class.getName())) {
            mediaArrayLists = DB.getInstance(context).getAllGroupMedia(Image_Username);
        } else if (getIntent().getStringExtra("className").equalsIgnoreCase(AliasContactProfile.class.getName())) {
            mediaArrayLists = AliasDB.getInstance(context).getAllMedia(Image_Username);

        } else if (getIntent().getStringExtra("className").equalsIgnoreCase(AliasGroupProfile.class.getName())) {
            mediaArrayLists = AliasDB.getInstance(context).getAllGroupMedia(Image_Username);
        } else {
            // An unknown caller gets an empty list rather than null, so callers can iterate
            // without a null check.
            mediaArrayLists = new ArrayList<>();
        }
        return mediaArrayLists;
    }

    /**
     * Mirrors GetMediaArrayList with the documents queries. The local variable is named
     * mediaArrayLists here too, but it holds document rows.
     */
    public ArrayList<Chats> GetDocumentsArrayList(Context context, String Image_Username) {
        ArrayList<Chats> mediaArrayLists;
        if (getIntent().getStringExtra("className").equalsIgnoreCase(ContactProfile.class.getName())) {
            mediaArrayLists = DB.getInstance(context).getAllDocuments(Image_Username);

        } else if (getIntent().getStringExtra("className").equalsIgnoreCase(GroupProfile.class.getName())) {
            mediaArrayLists = DB.getInstance(context).getAllGroupDocuments(Image_Username);
        } else if (getIntent().getStringExtra("className").equalsIgnoreCase(AliasContactProfile.class.getName())) {
            mediaArrayLists = AliasDB.getInstance(context).getAllDocuments(Image_Username);

        } else if (getIntent().getStringExtra("className").equalsIgnoreCase(AliasGroupProfile.class.getName())) {
            mediaArrayLists = AliasDB.getInstance(context).getAllGroupDocuments(Image_Username);
        } else {
            mediaArrayLists = new ArrayList<>();
        }
        return mediaArrayLists;
    }
}
