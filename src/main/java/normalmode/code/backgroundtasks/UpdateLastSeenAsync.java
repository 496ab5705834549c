/*
 * Posts the signed-in user's name and the current local date-time to the URL held in
 * Webservices.UPDATE_LAST_SEEN_DATETIME_URL from a background task. The constructor gets the user
 * preferences and the Volley request queue. doInBackground only builds the POST request and adds
 * it to that queue, so the network call runs on Volley's threads and this task can finish before
 * any reply arrives. The reply is decrypted and parsed, but nothing in the shown code acts on it.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.CustomVolleyRequestQueue;
import util.DateFormats;
import util.Logs;
import util.Webservices;

public class UpdateLastSeenAsync extends AsyncTask<Void,Void,Void> {
    UserInfoPreferences userInfoPreferences;
    private RequestQueue mQueue;
    public static final String REQUEST_TAG = "MainVolleyActivity";

    public UpdateLastSeenAsync(Context context) {
        userInfoPreferences = new UserInfoPreferences(context);
        // The queue comes from CustomVolleyRequestQueue.getInstance rather than being created
        // here.
        mQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
    }


    @Override
    protected Void doInBackground(Void... params) {
        UpdateLastSeenDateTime();

        return null;
    }

    private void UpdateLastSeenDateTime() {
        String url =  Webservices.UPDATE_LAST_SEEN_DATETIME_URL;
        Logs.e("UpdateLastSeenURL", url);
        JSONObject jsonObject = new JSONObject();
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body goes through CommonMethods.Decrypt before parsing; text that does not
                // parse as a JSON object ends in the JSONException catch below and is only
                // printed.
                String res = CommonMethods.Decrypt(response);
                Logs.d("responseUpdateLastSeen", "::" + res);
                JSONObject jo = null;
                try {
                    jo = new JSONObject(res);

                    if (jo.has("status")) {
                        int status = CommonMethods.ConvertParseInteger(jo, "status");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // getParams runs when Volley builds the request body, not when the request object
                // is created, so the username and timestamp are read at send time.
                params.put("username", userInfoPreferences.GetUserName());
                Long tsLong1 = System.currentTimeMillis();
                Date date1 = new Date();
                date1.setTime(tsLong1);
                params.put("lastseendatetime", new DateFormats().LocalDBDate(date1));
                return params;
            }

        };
        // The request has a 60000 ms timeout and 0 retries, so a slow or failed request is tried
        // once and not resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);



    }
}
