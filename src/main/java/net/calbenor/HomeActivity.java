/*
 * Runs the app's main screen: a three-page ViewPager with chat, calls and contacts fragments, tied
 * to a TabLayout, plus a floating button whose icon and action follow the current page, a search
 * view that filters the current page's list, and a navigation drawer that opens other screens.
 * onCreate builds the views and listeners, starts the AlertMe service and schedules a daily backup
 * alarm. Each onResume/onPause pair connects and disconnects the location client and registers and
 * unregisters the "xmpp" broadcast receiver, and onResume also starts the Linphone service and
 * attaches its listener. The receiver and a long press on the logo both recolour the action bar
 * for panic mode. The unreadCount array holds the badge number shown on each tab.
 */
package net.calbenor;

import adapter.ViewPagerAdapter;

import alias.code.AliasHomeActivity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import de.hdodenhof.circleimageview.CircleImageView;

import flasher.code.Flasher;

import fragments.CallsFragment;
import fragments.ChatFragment;
import fragments.ContactFragment;

import interfaces.IAPPermission;
import interfaces.ITimeCount;

import java.util.ArrayList;
import java.util.Collections;

import model.Contacts;

import normalmode.code.activity.History;
import normalmode.code.activity.NewChat;
import normalmode.code.activity.ShowAlerts;
import normalmode.code.activity.ShowSnapshots;
import normalmode.code.activity.ShowTrackings;
import normalmode.code.backgroundtasks.PanicMode;
import normalmode.code.broadcast_feature.NewBroadcast;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCore;

import preferences.UserInfoPreferences;

import receive.BackUpReceiver;

import service.AlertMe;
import service.PanicService;

import sql.DB;
import sql.FlasherCategoryDB;

import util.CommonMethods;
import util.Constants;
import util.ContactCompare;
import util.Logs;
import util.TimeCount;
import util.Webservices;
import util.xmppservice;

/**
 * Besides drawer selection, it takes permission-refresh calls through OnRefreshListener, Google
 * API connection callbacks (all left empty) and ITimeCount ticks for the missed-call badge timer.
 */
public class HomeActivity extends MainPermissionActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        IAPPermission, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ITimeCount {
    /**
     * Request code for the system "insert contact" screen started by the fab on page 2;
     * onActivityResult matches it to trigger a contact refresh.
     */
    private final int REQUEST_CONTACTS = 145;
    /**
     * Starts false on each new instance and is flipped only by the logo long press; this class
     * writes the stored panic value but does not read it back.
     */
    boolean panic_mode;
    /**
     * Request codes passed to DirectOpenGPSMethod; their distinct values let onActivityResult send
     * each result to the alias path or the flasher path.
     */
    public static final int ALIAS_REQUEST_LOCATION = 199;
    public static final int FLASHER_REQUEST_LOCATION = 1999;
    /**
     * Connected in onCreate and onResume, disconnected in onPause, and passed to
     * DirectOpenGPSMethod from the options menu.
     */
    public GoogleApiClient mGoogleApiClient;
    ImageView profile_bgnd;
    FrameLayout FrameLayout;
    CircleImageView profile_image;
    FloatingActionButton fab;
    FloatingActionButton fabSmall;
    Toolbar toolbar;
    ImageView logo;
    /**
     * Replaced by a new timer each time CheckTabCount runs with a nonzero missed-call count.
     */
    TimeCount timeCount;
    MaterialSearchView searchView;
    /**
     * Holds the fragments in the order chat, calls, contacts, so positions 0, 1 and 2 mean the
     * same pages in the fab switch, SetDrawableOnFAB and unreadCount.
     */
    ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity to receive OnRefreshListener calls; onDestroy removes it again.
        APPListener.getInstance().SetIAAPermissionListener(HomeActivity.this);
        setContentView(R.layout.activity_home);
        // Only LocationServices is added, and the connection callbacks below are empty, so the
        // client is used only by handing it to DirectOpenGPSMethod.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // setStatusBarColor exists from API 21; the colour shows only after
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the translucent-status flag is cleared.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        // Stores screen = 5 in the private "share" preferences; commit writes synchronously before
        // onCreate continues.
        SharedPreferences settings = getSharedPreferences("share", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("screen", 5);
        editor.commit();

        // Initializing ViewPager
        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 is more than the two neighbouring pages, so all three fragments stay in
        // memory while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        // Must run before setupWithViewPager so the tabs take their titles from the adapter.
        setupViewPager();
        // Initializing Tab Layout
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Creates one tab per adapter page; setupTabIcons then swaps each for the custom
        // title-and-badge view.
        tabLayout.setupWithViewPager(viewPager);
        // Any exception while building the custom tab views is dropped, and the default tabs stay.
        try {
            setupTabIcons();

        } catch (Exception ignore) {
        }
        //Action button

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fabSmall = (FloatingActionButton) findViewById(R.id.fabSmall);

        // The fab acts on the current page: 0 opens a new chat, 1 opens the contacts screen, 2
        // opens the system editor to add a contact.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewPager.getCurrentItem();
                switch (position) {
                    case 0:
                        Intent i = new Intent(getApplicationContext(), NewChat.class);
                        startActivity(i);
                        break;
                    case 1:
                        Intent intent = new Intent(getApplicationContext(), ContactsActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        Intent contact = new Intent(Intent.ACTION_INSERT);
                        contact.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        // Build.VERSION.SDK is the API level as a string. The
                        // finishActivityOnSaveCompleted extra asks the contacts app to return here
                        // after saving, and it is added only above API 14.
                        int currentapiVersion = Integer.valueOf(Build.VERSION.SDK);
                        if (currentapiVersion > 14) {
                            contact.putExtra("finishActivityOnSaveCompleted", true);
                        }
                        // The result comes back in onActivityResult under REQUEST_CONTACTS.
                        startActivityForResult(contact, REQUEST_CONTACTS);
                        break;
                }
            }
        });
        fabSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fabSmall is visible only on page 2 (see SetDrawableOnFAB), and there it asks the
                // ContactFragment to refresh.
                android.support.v4.app.Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
                if (fragment instanceof ContactFragment) {
                    ((ContactFragment) fragment).OnRefreshListener();
                }
            }
        });
        // This listener moves the tab indicator as the pages swipe. The second listener updates
        // the fab, so page swipes and tab taps both end in SetDrawableOnFAB.
        viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SetDrawableOnFAB(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                SetDrawableOnFAB(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Shows the missed-call badge on tab 1 at start-up and moves to the calls page when the
        // count is above zero.
        CallTabIcons(getApplicationContext());
        // Search
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The filter flag is 1 only when the typed text equals the stored hide-chat
                // password exactly; if no password is stored, the flag stays 0. Example: stored
                // "abc", typed "abc" gives filter(1, "abc"); typed "ab" gives filter(0, "ab"). The
                // same rule is applied on every page.
                Logs.e("oo", newText);
                android.support.v4.app.Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
                if (fragment instanceof ChatFragment) {
                    int chat_password = 0;
                    if (!TextUtils.isEmpty(userInfoPreferences.GetHideChatPassword()) && newText.equals(userInfoPreferences.GetHideChatPassword())) {
                        chat_password = 1;
                    }
                    ChatFragment chatFragment = (ChatFragment) fragment;
                    // The fragment's adapter may not exist yet when typing starts, so the filter
                    // call is skipped until it does.
                    if (chatFragment.contactAdapter != null) {
                        chatFragment.contactAdapter.filter(chat_password, newText.toLowerCase());
                    }
                } else if (fragment instanceof CallsFragment) {
                    int chat_password = 0;
                    if (!TextUtils.isEmpty(userInfoPreferences.GetHideChatPassword()) && newText.equals(userInfoPreferences.GetHideChatPassword())) {
                        chat_password = 1;
                    }
                    CallsFragment callsFragment = (CallsFragment) fragment;
                    if (callsFragment.callAdapter != null) {
                        callsFragment.callAdapter.filter(chat_password, newText.toLowerCase());
                    }
                }
                // This is a separate if and not part of the else chain, but the fragment types
                // differ, so at most one of the three branches runs for each keystroke.
                if (fragment instanceof ContactFragment) {
                    int hide_password = 0;
                    if (!TextUtils.isEmpty(userInfoPreferences.GetHideChatPassword()) && newText.equals(userInfoPreferences.GetHideChatPassword())) {
                        hide_password = 1;
                    }
                    ContactFragment contactFragment = (ContactFragment) fragment;
                    contactFragment.contactAdapter.filter(hide_password, newText.toLowerCase());
                }
                // Returning false leaves the search view's own handling of the text in place.
                return false;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // The tabs are hidden while search is open and shown again when it closes; onPause
                // and the back key close search, and closing it brings the tabs back.
                tabLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSearchViewClosed() {
                tabLayout.setVisibility(View.VISIBLE);
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        logo = (ImageView) findViewById(R.id.logo);
        // If PanicService is running, a long press stops it and clears the bar colour. Otherwise
        // panic mode toggles only when at least one panic entry is stored and XMPP is connected;
        // with no entries a toast is shown, and with no connection nothing happens.
        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (CommonMethods.isMyServiceRunning(HomeActivity.this, PanicService.class)) {
                    Intent stopIntent = new Intent(HomeActivity.this, PanicService.class);
                    stopIntent.setAction("net.calbenor.service.PanicService.action.stopforeground");
                    startService(stopIntent);
                    getSupportActionBar().setBackgroundDrawable(null);

                } else {

                    int size = DB.getInstance(HomeActivity.this).getAllPanic().size();
                    if (size > 0) {
                        if (xmppservice.IsConnected()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("username", userInfoPreferences.GetUserName());
                                // Example: with panic_mode false, the JSON carries panic true and
                                // case 6, the stored value becomes true, the flag flips to true
                                // and the bar turns red. The next long press sends panic false and
                                // clears the bar.
                                jsonObject.put("panic", !panic_mode);
                                jsonObject.put("case", 6);
                                new PanicMode(getApplicationContext()).execute(jsonObject.toString());
                                userInfoPreferences.SetPaincMode(!panic_mode);
                                // The flip happens only after a successful put and execute; if the
                                // JSON step throws, the flag keeps its old value and the bar below
                                // follows that old value.
                                panic_mode = panic_mode ? false : true;
                            } catch (JSONException e) {
                                // shouldn't happen
                            }

                            if (panic_mode) {
                                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.RED));
                            } else {
                                getSupportActionBar().setBackgroundDrawable(null);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No panic mode set.", Toast.LENGTH_LONG).show();
                        getSupportActionBar().setBackgroundDrawable(null);
                    }

                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // The toolbar shows no title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        FrameLayout = (FrameLayout) findViewById(R.id.FrameLayout);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon, and syncState matches the
        // icon to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Removing default tint
        navigationView.setItemIconTintList(null);
        // inflateHeaderView adds the header to the drawer and returns it; the name, the two
        // profile images and the edit button are found inside it.
        View header = navigationView.inflateHeaderView(R.layout.header_layout);
        // NavigationView holds a single item listener, so this one replaces the activity set just
        // above. The activity's own onNavigationItemSelected then only runs if called directly.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.broadcast:
                        Intent broadcast = new Intent(HomeActivity.this, NewBroadcast.class);
                        startActivity(broadcast);
                        break;
                    case R.id.demo:
                        CommonMethods.WatchYoutubeVideo(HomeActivity.this, Constants.NORMAL_VIDEO_DEMO);
                        break;
                    case R.id.new_group:
                        Intent i = new Intent(getApplicationContext(), CreateGroup.class);
                        startActivity(i);
                        break;
                    case R.id.status:
                        Intent statusIntent = new Intent(HomeActivity.this, StatusActivity.class);
                        startActivity(statusIntent);
                        break;
                    case R.id.settings:
                        Intent s = new Intent(HomeActivity.this, Settings.class);
                        startActivity(s);
                        // The database export runs right after the Settings screen is started.
                        CommonMethods.ExportDB(HomeActivity.this);
                        break;
                    case R.id.help:
                        Intent help = new Intent(HomeActivity.this, HelpActivity.class);
                        startActivity(help);
                        break;

                    case R.id.history:
                        Intent history = new Intent(HomeActivity.this, History.class);
                        startActivity(history);
                        break;
                }
                // The drawer closes after any item, even one that no case matches; returning true
                // shows the item as selected.
                drawer.closeDrawers();
                return true;
            }
        });
        RelativeLayout relativeLayout = (RelativeLayout) header.findViewById(R.id.background);
        TextView userName = (TextView) header.findViewById(R.id.textView);
        profile_bgnd = (ImageView) header.findViewById(R.id.profile_bgnd);
        // Started on every onCreate; startService on a service that is already running only
        // delivers another start command to it.
        startService(new Intent(getApplicationContext(), AlertMe.class));
        // The databases are exported once a day; an alarm already set is kept.
        Intent backup = new Intent(getApplicationContext(), BackUpReceiver.class);
        // The check and the alarm use the same request code 0 and the same intent, so
        // FLAG_NO_CREATE finds the alarm's PendingIntent if it exists. The first run is one day
        // from now, and the inexact repeat lets the system batch it with other alarms.
        if (PendingIntent.getBroadcast(this, 0, backup, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null) {
            ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 0, backup, PendingIntent.FLAG_IMMUTABLE));
        }
        profile_image = (CircleImageView) header.findViewById(R.id.profile);
        userName.setText(userInfoPreferences.GetName());

        // The edit icon in the drawer header opens EditProfile.
        ImageView editImage = (ImageView) header.findViewById(R.id.edit_profile);
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logs.e("click", "click");
                Intent intent = new Intent(HomeActivity.this, EditProfile.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Called when a page is selected and when a tab is selected. Setting the current page without
     * animation is harmless when the pager is already on that page. Page 1 also starts the badge
     * timer. A position outside 0–2 only moves the pager.
     */
    private void SetDrawableOnFAB(int position) {

        viewPager.setCurrentItem(position, false);
        switch (position) {
            case 0:
                fab.setImageResource(R.mipmap.fab_chat);
                fabSmall.setVisibility(View.GONE);

                break;
            case 1:
                fab.setImageResource(R.mipmap.fab_calls);
                fabSmall.setVisibility(View.GONE);
                CheckTabCount();
                break;
            case 2:
                fab.setImageResource(R.mipmap.fab_contacts);
                fabSmall.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns every stored contact sorted by ContactCompare. When the argument is null it falls
     * back to the application context, and it returns an empty list only if both are null. The
     * first empty list is replaced by the database result.
     */
    public ArrayList<Contacts> StoreContactsFragment(Context activity) {
        if (activity != null) {

            DB db = DB.getInstance(activity);
            ArrayList<Contacts> contacts = new ArrayList<>();
            contacts = db.getAllCotacts();
            Collections.sort(contacts, new ContactCompare(activity));
            return contacts;
        } else {
            if (getApplicationContext() != null) {
                Context context = getApplicationContext();
                DB db = DB.getInstance(context);
                ArrayList<Contacts> contacts = new ArrayList<>();
                contacts = db.getAllCotacts();
                Collections.sort(contacts, new ContactCompare(context));
                return contacts;
            } else {
                return new ArrayList<>();
            }
        }

    }

    /**
     * Builds the flasher category database when it is missing, or when the stored flasher-update
     * flag is false, and then reads its rows once. Any failure is logged, and nothing is thrown to
     * the caller.
     */
    private void CreateDataBase() {
        FlasherCategoryDB flasherCategoryDB = FlasherCategoryDB.getInstance(getApplicationContext());
        try {
            boolean checkDataBase = flasherCategoryDB.checkDataBase();
            Logs.e("check", checkDataBase + "," + userInfoPreferences.GetFlasherUpdate());
            if (!checkDataBase) {
                flasherCategoryDB.createDataBase();
            } else if (!userInfoPreferences.GetFlasherUpdate()) {
                flasherCategoryDB.createDataBase();
            }
            flasherCategoryDB.getAllCotacts();


        } catch (Exception e) {
            Logs.e("e", "ex", e);
        }


    }

    /**
     * Only closes the drawer toward its start edge and reports the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        return true;
    }

    /**
     * The receiver registered in onResume is unregistered here, so registration follows each
     * visible period of the screen. Closing search also makes the tabs visible again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        unregisterReceiver(receiver);
        CloseOnSearchOpen();
    }

    /**
     * While search is open, back only closes search; the next back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes search only if it is open, so calling it with search already closed does nothing.
     */
    public void CloseOnSearchOpen() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        }
    }

    /**
     * The flash and alias items go through DirectOpenGPSMethod with their own request codes, and
     * the outcome comes back in onActivityResult. Other items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.flash:
                CommonMethods.DirectOpenGPSMethod(this, mGoogleApiClient, FLASHER_REQUEST_LOCATION);
                break;
            case R.id.alias:
                CommonMethods.DirectOpenGPSMethod(this, mGoogleApiClient, ALIAS_REQUEST_LOCATION);
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * searchView is bound to the action_search menu item so that the item opens it; searchView is
     * already set up in onCreate, which runs before the menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * true builds the flasher database and runs onCreatePhoneRegisterBackground, with failures of
     * the latter ignored; false closes the screen.
     */
    @Override
    public void OnRefreshListener(boolean depends) {
        if (depends) {
            CreateDataBase();
            try {
                onCreatePhoneRegisterBackground();
            } catch (Exception e) {

            }
        } else {
            finish();
        }
    }


    /**
     * Extras are read on the broadcast thread, and the UI changes are posted to the main thread. A
     * privacySettings key takes priority over a panic key. A panic value of true turns the bar
     * red, and false sets a fixed colour. Errors are logged and dropped.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (bundle.containsKey("privacySettings"))
                                PrivacySettings(bundle);
                            else if (bundle.containsKey("panic")) {
                                if (bundle.getBoolean("panic", false)) {
                                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.RED));
                                } else
                                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1D6AA4")));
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
     * Acts only when the launch intent's "username" extra equals the broadcast's "user", ignoring
     * case, and then passes the bundle to the fragment of the current page only.
     */
    private void PrivacySettings(Bundle bundle) {
        if (getIntent().getStringExtra("username").equalsIgnoreCase(bundle.getString("user"))) {
            android.support.v4.app.Fragment fragment = adapter.getItem(viewPager.getCurrentItem());

            if (fragment instanceof ChatFragment) {
                ChatFragment chatFragment = (ChatFragment) fragment;
                chatFragment.OnPrivacySettings(bundle);
            } else if (fragment instanceof CallsFragment) {
                CallsFragment callsFragment = (CallsFragment) fragment;
                callsFragment.OnPrivacySettings(bundle);
            }
            if (fragment instanceof ContactFragment) {
                ContactFragment contactFragment = (ContactFragment) fragment;
                contactFragment.OnPrivacySettings(bundle);
            }

        }
    }

    /**
     * Without a stored user name the screen opens Splash, clearing the activities above it, and
     * finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserInfoPreferences preferences = new UserInfoPreferences(this);
        if (TextUtils.isEmpty(preferences.GetUserName())) {
            Intent i = new Intent(this, Splash.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        // Listens for the "xmpp" action; onPause unregisters this receiver.
        IntentFilter intentFilter = new IntentFilter("xmpp");
        CommonMethods.RegisterReceiver(this, receiver, intentFilter);
        LinPhoneService();
    }

    /**
     * Example: with 3 missed calls, opening the calls page starts a 4-second timer ticking every
     * second. When it ends, OnFinish stores 0 and the tab badge is hidden.
     */
    void CheckTabCount() {
        if (userInfoPreferences.GetOnCallCount() > 0) {
            timeCount = new TimeCount(4 * 1000, 1000);
            timeCount.setiTimeCount(this);
            timeCount.start();
        }
    }

    /**
     * Ticks are not used; only the end of the timer matters.
     */
    @Override
    public void OnTickListener(long millisUntilFinished) {

    }

    /**
     * Resets the stored missed-call count to 0 and redraws the calls tab badge, but only while an
     * application context exists.
     */
    @Override
    public void OnFinish() {
        if (getApplicationContext() != null) {
            UserInfoPreferences preferences = new UserInfoPreferences(getApplicationContext());
            preferences.SetOnCallCount(0);
            CallTabIcons(getApplicationContext());
        }
    }

    /**
     * Starts Linphone if it is not ready, then starts the app's own services. The header avatar
     * and background load from pic_url + user name + ".jpg"; for user "u1" that is pic_url +
     * "u1.jpg". Failures in the try block are ignored, and GetIntentParameterAction sits outside
     * it so it still runs.
     */
    void LinPhoneService() {
        if (!LinphoneService.isReady()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        }
        CommonMethods.StartServiceMethod(getApplicationContext());
        try {
            CommonMethods.SetProfileImage(Webservices.pic_url + userInfoPreferences.GetUserName() + ".jpg", getApplicationContext(), profile_image);
            CommonMethods.SetProfileImage(Webservices.pic_url + userInfoPreferences.GetUserName() + ".jpg", getApplicationContext(), profile_bgnd);
            LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                // Any earlier registration is removed first, so the listener is held only once.
                // It is removed again in onDestroy.
                lc.removeListener(mListener);
                lc.addListener(mListener);
            }
            getExternalActivity();

        } catch (Exception ignore) {
        }
        GetIntentParameterAction();
    }

    // Remove the listeners that still reference this activity.
    @Override
    protected void onDestroy() {
        // Exceptions during teardown are dropped so that one failing removal does not stop the
        // others.
        super.onDestroy();
        try {
            APPListener.getInstance().RemoveIAAPermissionRefreshListener(this);
            LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                lc.removeListener(mListener);
            }
        } catch (Exception ignore) {

        }

    }

    //Get Intent parameter
    void getExtraDataCalls() {
        // Opens the screen named by the CLASS_NAME extra, compared case-insensitively with the
        // full class names. Chat and group entries first load the contact or group by the
        // "username" extra; the group uses cursor columns 1, 3 and 9. Alias and flasher go through
        // CommonMethods helpers.
        if (getIntent().getExtras() != null) {
            final String classname = getIntent().getExtras().getString(Constants.CLASS_NAME);
            DB db = new DB(this);
            if (classname.equalsIgnoreCase(ChatWindow.class.getName())) {
                Contacts contacts = db.getSingleData(getIntent().getExtras().getString("username"));
                Intent intent = new Intent(this, ChatWindow.class);
                CommonMethods.SetNormalChatBundle(intent, contacts.getUsername(), contacts.getStatus(), contacts.getImage_url(), contacts.getHashTag(), contacts.getVerify());
                startActivity(intent);
            } else if (classname.equalsIgnoreCase(GroupChatWindow.class.getName())) {
                Intent intent = new Intent(this, GroupChatWindow.class);
                Cursor group_datum = db.getGroupData(getIntent().getExtras().getString("username"));
                CommonMethods.SetNormalChatBundle(intent, group_datum.getString(1), "", group_datum.getString(3), "", group_datum.getInt(9));
                group_datum.close();
                startActivity(intent);
            } else if (classname.equalsIgnoreCase(ShowTrackings.class.getName())) {
                Intent intent = new Intent(this, ShowTrackings.class);
                startActivity(intent);
            } else if (classname.equalsIgnoreCase(ShowAlerts.class.getName())) {
                Intent intent = new Intent(this, ShowAlerts.class);
                startActivity(intent);
            } else if (classname.equalsIgnoreCase(ShowSnapshots.class.getName())) {
                Intent intent = new Intent(this, ShowSnapshots.class);
                startActivity(intent);
            } else if (classname.equalsIgnoreCase(AliasHomeActivity.class.getName())) {
                CommonMethods.get_alias(this);
            } else if (classname.equalsIgnoreCase(Flasher.class.getName())) {
                CommonMethods.get_flash(this);
            }
        }
    }

    /**
     * For the two location codes, RESULT_OK continues into the alias or flasher home flow and
     * RESULT_CANCELED shows a snackbar asking to enable location. Any other result code does
     * nothing. A saved new contact triggers the contact refresh listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.d("onActivityResult()", Integer.toString(resultCode));
        switch (requestCode) {
            case ALIAS_REQUEST_LOCATION:
                if (resultCode == RESULT_OK) {
                    CommonMethods.AliasHomeMethods(this);
                } else if (resultCode == RESULT_CANCELED) {
                    CommonMethods.showSnackBarMessage(toolbar, getResources().getString(R.string.need_enable_location));
                }
                break;
            case FLASHER_REQUEST_LOCATION:
                if (resultCode == RESULT_OK) {
                    CommonMethods.FlasherHomeMethods(this);
                } else if (resultCode == RESULT_CANCELED) {
                    CommonMethods.showSnackBarMessage(toolbar, getResources().getString(R.string.need_enable_location));
                }
                break;
            case REQUEST_CONTACTS:
                if (resultCode == RESULT_OK) {
                    APPListener.getInstance().SetIContactRefreshListener();
                }
                break;
        }
    }


    /**
     * Inflates one custom tab view with the adapter's title for that page and a count badge that
     * is shown only when unreadCount for the page is above 0.
     */
    private View prepareTabView(int pos) {
        View view = getLayoutInflater().inflate(R.layout.custom_tab, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
        tv_title.setText(adapter.getPageTitle(pos));
        if (unreadCount[pos] > 0) {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText("" + unreadCount[pos]);
        } else
            tv_count.setVisibility(View.GONE);
        return view;
    }

    //Adding the fragments to the pager
    private void setupViewPager() {
        // The order of addFragment fixes the page positions 0, 1 and 2 that the rest of the class
        // switches on.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        ChatFragment chatFragment = new ChatFragment();
        CallsFragment callsFragment = new CallsFragment();
        ContactFragment contactFragment = new ContactFragment();
        adapter.addFragment(chatFragment, getResources().getString(R.string.chat_title));
        adapter.addFragment(callsFragment, getResources().getString(R.string.calls_title));
        adapter.addFragment(contactFragment, getResources().getString(R.string.contact_title));
        viewPager.setAdapter(adapter);
    }

    /**
     * Needs the tabs created by setupWithViewPager; it makes one custom view per adapter page.
     */
    public void setupTabIcons() {
        for (int i = 0; i < adapter.getCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(prepareTabView(i));
        }

    }

    /**
     * Holds one badge count per page, indexed by position; within this class only index 1, the
     * calls tab, is ever updated.
     */
    int[] unreadCount = {0, 0, 0};

    /**
     * Stores the count and updates the badge on the custom view made by setupTabIcons, so it must
     * run after that method.
     */
    private void updateTabIcons(int pos, int count) {
        unreadCount[pos] = count;
        TextView tv_count = (TextView) tabLayout.getTabAt(pos).getCustomView().findViewById(R.id.tv_count);
        if (unreadCount[pos] > 0) {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText("" + unreadCount[pos]);
        } else
            tv_count.setVisibility(View.GONE);
    }

    //To Show Unread Call Count
    public void CallTabIcons(Context context) {
        // Example: with a stored count of 2, tab 1 shows "2" and the pager scrolls to calls.
        // onPageSelected then calls SetDrawableOnFAB(1), which starts the 4-second reset timer.
        updateTabIcons(1, userInfoPreferences.GetOnCallCount());
        if (userInfoPreferences.GetOnCallCount() > 0) {
            viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * The location client needs no action on connect, suspension or failure; these bodies are left
     * empty.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

}
