/*
 * Runs a single shake match: on opening it vibrates for one second, shows a looping animation,
 * sends the user's alias profile to the shakeme.json service and waits for one matched person.
 * onCreate builds the profile JSON first and only then calls shake_me, which wraps it in the
 * request body; the response is decrypted and either opens ShowSearchedPeople with the match or,
 * when the server reports no user, swaps to the stopped layout and offers a retry. The processing
 * and stopped layouts toggle in opposite directions in every path.
 */
package alias.code.shakeme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.Constants;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

public class Search_People extends AppCompatActivity {
    String REQUEST_TAG = "Request";
    Toolbar toolbar;
    ImageView loading;
    LinearLayout llProcessing, llStopProcessing;
    private Snackbar snackbar;
    UserInfoPreferences userInfoPreferences;
    JSONObject jsonObject;
    private LinearLayout root;

    /**
     * Starts in the processing layout; the response or error handler is what switches to the
     * stopped layout.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_people);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrator.vibrate needs the VIBRATE permission in the manifest; the one-second pulse
        // confirms the shake was registered.
        v.vibrate(1000);

        root = (LinearLayout) findViewById(R.id.layout);
        toolbar = findViewById(R.id.toolbar);
        llStopProcessing = findViewById(R.id.llStopProcessing);
        llProcessing = findViewById(R.id.llProcessing);
        llProcessing.setVisibility(View.VISIBLE);
        llStopProcessing.setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        userInfoPreferences = new UserInfoPreferences(this);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Shake me");

        loading = findViewById(R.id.loading);
        loading.setBackgroundResource(R.drawable.alias_anim);

        // Posting defers starting the frame animation until the view is attached and laid out,
        // since an AnimationDrawable started earlier may not run.
        loading.post(new Runnable() {

            @Override
            public void run() {
                AnimationDrawable b = (AnimationDrawable) loading.getBackground();
                b.start();
            }
        });
        // This profile object must be filled before shake_me runs, because shake_me serializes it
        // into the request body.
        jsonObject = new JSONObject();
        try {
            jsonObject.put("username", userInfoPreferences.GetAliasID());
            jsonObject.put("status", userInfoPreferences.GetAliasStatus());
            jsonObject.put("profile_pic", userInfoPreferences.GetAliasProfilePic());
            jsonObject.put("aliasName", userInfoPreferences.GetAliasUsername());
            jsonObject.put("hashTag", userInfoPreferences.GetAliasHashTag());
            jsonObject.put("age", userInfoPreferences.GetAliasAge());
            jsonObject.put("sex", userInfoPreferences.GetAliasSex());
        } catch (JSONException e) {
            Logs.e("err", "e", e);
        }


        shake_me();
    }


    private void shake_me() {
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(this
                .getApplicationContext())
                .getRequestQueue();

        String url = Webservices.Base_url + "shakeme.json";
        Logs.e("shake_url", url);

        JSONObject js = new JSONObject();
        try {
            // The profile is sent as a JSON string nested inside the outer object, not as a nested
            // object, so the server must parse the "data" value a second time.
            js.put("data", jsonObject.toString());
            js.put("date", "1");
            js.put("userid", userInfoPreferences.GetAliasID());
            Logs.e("JS", "" + js);


        } catch (JSONException e) {
            Logs.e("e", "e", e);
        }

        CustomJSONObjectRequest sr = new CustomJSONObjectRequest(Request.Method.POST, url, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                String encodedresponse;
                // The server reply is encrypted; CommonMethods.Decrypt turns it into the JSON text
                // parsed below.
                encodedresponse = CommonMethods.Decrypt(response);


                try {
                    JSONObject rslt = new JSONObject(encodedresponse);
                    Logs.e("response", "" + rslt);

                    // The server signals no match with the literal string "null" in userid, not a
                    // JSON null, so the check compares strings.
                    if (!rslt.getString("userid").equals("null")) {
                        final String username, profile_pic, status, aliasName, hashtag, JsonData, age, sex, aliasId;


                        // As in the request, the match's profile arrives as a JSON string in
                        // "data" and is parsed again here.
                        JsonData = rslt.getString("data");
                        try {
                            JSONObject data = new JSONObject(JsonData);

                            username = data.getString("username");
                            profile_pic = data.getString("profile_pic");
                            status = data.getString("status");
                            aliasName = data.getString("aliasName");
                            hashtag = data.getString("hashTag");
                            age = data.getString("age");
                            sex = data.getString("sex");
                            //alias ids
                            aliasId = username.substring(0, username.indexOf("a"));

                            Intent i = new Intent(Search_People.this, ShowSearchedPeople.class);
                            CommonMethods.SetAliasChatBundle(i, aliasId, status, profile_pic, aliasName, username, hashtag, age, sex, Constants.NON_VERIFY_CONTACTS);
                            startActivity(i);
                            // Finishing here means back from the result screen does not return to
                            // this search screen.
                            finish();
                        } catch (Exception e) {
                            Logs.e("excptn", "excptn", e);
                        }
                    } else {

                        // The one-second delay keeps the searching animation visible briefly
                        // before the no-match message replaces it.
                        root.postDelayed(new Runnable() {
                            public void run() {
                                llStopProcessing.setVisibility(View.VISIBLE);
                                llProcessing.setVisibility(View.GONE);

                                // The snackbar lasts 120000 ms (two minutes); its Retry action
                                // only closes this screen, returning to whatever launched it.
                                snackbar = Snackbar
                                        .make(root, "No User Found", 120000)
                                        .setAction("Retry", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                finish();

                                            }
                                        });

                                snackbar.show();
                            }
                        }, 1000);
                    }


                } catch (Exception e) {
                    Logs.e("error", e.toString());
                }
            }
        }, new Response.ErrorListener() {

            // A network failure is logged, the processing layout is hidden and a message is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                String err = error.toString();
                Logs.e("error_all", err);
                llStopProcessing.setVisibility(View.VISIBLE);
                llProcessing.setVisibility(View.GONE);
                Snackbar.make(root, "Connection failed", Snackbar.LENGTH_LONG).show();
            }
        });


        // The body must be assigned before the request is queued, since Volley may send it as soon
        // as it is added.
        sr.mRequestBody = js.toString();
        // A 60000 ms timeout with zero retries means the request is sent once and the error
        // listener fires after at most a minute without a reply.
        sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(sr);
        sr.setTag(REQUEST_TAG);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        finish();

        super.onBackPressed();
    }
}
