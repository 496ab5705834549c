/*
 * Shows a list of users built from a JSON array passed as a string in the "alias" intent extra.
 * onCreate parses the string and starts AroundMEAsycTask. While a progress dialog shows, the
 * task's background step fills the alias field, dropping entries that match the current user's
 * alias id, repeated ids, and entries whose location privacy parses to 0. onPostExecute then
 * dismisses the dialog and calls SetListView, which hands alias to AliasUserAdapter on the
 * RecyclerView. The only other action is closing the screen.
 */
package alias.code;

import alias.code.Adapter.AliasUserAdapter;
import alias.code.model.around_users;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

import net.calbenor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.Logs;

public class SearchedAliasList extends AppCompatActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    AliasUserAdapter adapter;
    Toolbar toolbar;
    ArrayList<around_users> alias;
    UserInfoPreferences userInfoPreferences;
    FloatingActionButton map;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }

        userInfoPreferences = new UserInfoPreferences(SearchedAliasList.this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Search Results");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        map = (FloatingActionButton) findViewById(R.id.fab);
        map.setOnClickListener(this);
        try {
            // If the extra is not valid JSON, the exception is swallowed, the task never runs and
            // no adapter is ever set.
            JSONArray array = new JSONArray(getIntent().getStringExtra("alias"));
            new AroundMEAsycTask().execute(array);
        } catch (JSONException e) {
        }
    }

    /**
     * This is a linear, case-insensitive scan over alias. It is called from the background loop,
     * so alias must already have been created there; otherwise the for-each would throw.
     */
    boolean CheckAlreadyExit(String id) {
        boolean exit = false;
        for (around_users around_users : alias) {
            if (around_users.getAliasId().equalsIgnoreCase(id)) {
                exit = true;
                return exit;
            }
        }
        return exit;
    }


    class AroundMEAsycTask extends AsyncTask<JSONArray, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(SearchedAliasList.this, "", "Please wait few moment....");
        }

        @Override
        protected String doInBackground(JSONArray... params) {
            JSONArray array;
            try {
                JSONArray jsonArray_alias_search = params[0];
                array = jsonArray_alias_search;
                // The list is created fresh on each run, so both the duplicate check and the
                // adapter see only this run's results.
                alias = new ArrayList<around_users>();
                // Each element has its own try/catch, so one object with a missing key is logged
                // and skipped while the loop carries on. For example, elements with userid "7",
                // "7" and the current user's id yield a single entry.
                for (int count = 0; count < array.length(); count++) {
                    try {
                        JSONObject obj = array.getJSONObject(count);
                        // equalsIgnoreCase treats ids differing only in letter case as the same
                        // user, both here and in CheckAlreadyExit.
                        if (!obj.getString("userid").equalsIgnoreCase(userInfoPreferences.GetAliasID())) {
                            if (!CheckAlreadyExit(obj.getString("userid"))) {
                                int userPrivacy = CommonMethods.ParseJsonPrivacyLocation(obj, "location_setting");
                                if (userPrivacy != 0) {
                                    String url = obj.getString("profile_pic");
                                    // The bitmap is fetched here on the background thread, per
                                    // accepted entry, so the list is complete before the UI is
                                    // touched. The sex value is passed along with the URL.
                                    Bitmap imagebitmap = CommonMethods.getBitmapFromURL(SearchedAliasList.this, url, obj.getString("sex"));
                                    around_users around_users = new around_users(obj.getString("username"),
                                            CommonMethods.ConvertParsDouble(obj, "latitude"),
                                            CommonMethods.ConvertParsDouble(obj, "longitude"),
                                            obj.getString("profile_pic"),
                                            obj.getString("city"),
                                            obj.getString("status"),
                                            obj.getString("hashtag"),
                                            obj.getString("sex"),
                                            obj.getString("age"),
                                            obj.getString("datetime"),
                                            imagebitmap,
                                            obj.getString("userid"),
                                            obj.getString("userid"));
                                    alias.add(around_users);
                                }
                            }
                        }

                    } catch (Exception e) {
                        Logs.e("error_all", e.toString());
                    }
                }
            } catch (Exception e) {
                Logs.e("tag", "unable to add contact: ", e);
            }
            // The result is unused; onPostExecute reads the alias field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The dialog is dismissed before the adapter is set. If either step throws, the
                // error is only logged.
                progressDialog.dismiss();
                SetListView();
            } catch (Exception e) {
                Logs.e("error_all", e.toString());

            }
        }
    }

    /**
     * This must run after the task has filled alias, because the adapter receives the list as it
     * stands at that moment.
     */
    void SetListView() {
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AliasUserAdapter(this, alias);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar back arrow closes this screen, and the event is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
