package alias.code;

import adapter.ViewPagerAdapter;

import alias.code.activity.AliasCallHistory;
import alias.code.activity.AliasShowTrackings;
import alias.code.aliasbroadCastFeature.AliasNewBroadcast;
import alias.code.fragment.AliasCallsFragment;
import alias.code.fragment.AliasHomeFragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import net.calbenor.R;

import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.Logs;

/**
 * Home of alias mode: the recent alias chats (AliasHomeFragment, with the arc menu for around me,
 * list, shake and keyword) and the alias calls (AliasCallsFragment), with a search box that
 * filters the open tab. The arc menu's around-me and keyword buttons ask for GPS through
 * CommonMethods.DirectOpenGPSMethod; the answer comes back to onActivityResult here.
 */
public class AliasHomeActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final int AROUND_ME_REQUEST_LOCATION = 1998;
    public static final int KEYWORD_REQUEST_LOCATION = 1997;
    public GoogleApiClient mGoogleApiClient;
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    MaterialSearchView searchView;
    UserInfoPreferences userInfoPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alias_home);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }
        userInfoPreferences = new UserInfoPreferences(this);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryAlias));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // The title is the alias name, so the user sees which identity is in use.
        String aliasName = userInfoPreferences.GetAliasUsername();
        getSupportActionBar().setTitle(TextUtils.isEmpty(aliasName) ? getResources().getString(R.string.alias_mode) : aliasName);

        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AliasHomeFragment(), getResources().getString(R.string.chat_title));
        adapter.addFragment(new AliasCallsFragment(), getResources().getString(R.string.calls_title));
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryAlias));
        tabLayout.setupWithViewPager(viewPager);

        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing the alias hide-chat password exactly shows the hidden alias chats or
                // calls (filter type 1); anything else filters by the lowercased text.
                int hidden = 0;
                String password = userInfoPreferences.GetAliasHideChatPassword();
                if (!TextUtils.isEmpty(password) && newText.equals(password)) {
                    hidden = 1;
                }
                Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                if (fragment instanceof AliasHomeFragment) {
                    if (AliasHomeFragment.adapter != null) {
                        AliasHomeFragment.adapter.filter(hidden, newText.toLowerCase());
                    }
                } else if (fragment instanceof AliasCallsFragment) {
                    AliasCallsFragment callsFragment = (AliasCallsFragment) fragment;
                    if (callsFragment.callAdapter != null) {
                        callsFragment.callAdapter.filter(hidden, newText.toLowerCase());
                    }
                }
                return false;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                tabLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSearchViewClosed() {
                tabLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        CloseOnSearchOpen();
    }

    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes the search box if it is open; the chat list calls this before opening a chat.
     */
    public void CloseOnSearchOpen() {
        if (searchView != null && searchView.isSearchOpen()) {
            searchView.closeSearch();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alias_home, menu);
        searchView.setMenuItem(menu.findItem(R.id.action_search));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_alias_profile:
                CommonMethods.AliasEditProfileMethod(this);
                break;
            case R.id.new_broadcast:
                startActivity(new Intent(this, AliasNewBroadcast.class));
                break;
            case R.id.trackings:
                startActivity(new Intent(this, AliasShowTrackings.class));
                break;
            case R.id.call_history:
                startActivity(new Intent(this, AliasCallHistory.class));
                break;
            case R.id.settings:
                startActivity(new Intent(this, AliasSettings.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Result of the GPS dialog opened from the arc menu: AROUND_ME_REQUEST_LOCATION opens the
     * around-me map and KEYWORD_REQUEST_LOCATION the keyword search. A refused dialog only shows
     * the "enable location" message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.d("onActivityResult()", requestCode + "::" + resultCode);
        if (requestCode == AROUND_ME_REQUEST_LOCATION || requestCode == KEYWORD_REQUEST_LOCATION) {
            if (resultCode == RESULT_OK) {
                if (requestCode == AROUND_ME_REQUEST_LOCATION) {
                    startActivity(new Intent(this, AliasAroundMe.class));
                } else {
                    startActivity(new Intent(this, SearchAlias.class));
                }
            } else if (resultCode == RESULT_CANCELED) {
                CommonMethods.showSnackBarMessage(toolbar, getResources().getString(R.string.need_enable_location));
            }
        }
    }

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
