/*
 * Pushes the current alias profile, location and notification settings to the server's
 * updatealias.json endpoint. doInBackground only builds the request body and enqueues it on the
 * app's Volley queue; Volley performs the POST on its own threads and calls the listeners on the
 * main thread. The reply is decrypted with CommonMethods.Decrypt before parsing, and both parse
 * and network failures are only logged.
 */
package alias.code.background;

import alias.code.preferences.AliasNotificationsPreferences;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import service.GPSTracker;

import util.CommonMethods;
import util.Constants;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

/**
 * Uses the raw AsyncTask type; arguments passed to execute are ignored and the result is always
 * null.
 */
public class RealTimeAliasAsyc extends AsyncTask {

    Context context;
    UserInfoPreferences userInfoPreferences;

    public RealTimeAliasAsyc(Context context) {
        this.context = context;
        userInfoPreferences = new UserInfoPreferences(context);
    }

    @Override
    protected Object doInBackground(Object[] params) {

        PutAlias();

        return null;
    }


    private void PutAlias() {
        RequestQueue mRequestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        String url = Webservices.Base_url + "updatealias.json";
        Logs.d("Url", "::" + url);
        JSONObject request = new JSONObject();

        try {
            // Both city and old_city come from Constants.CITY_TEMP, and the coordinates are the
            // static GPSTracker fields as they stand when this runs.
            request.put("city", Constants.CITY_TEMP);
            request.put("longitude", GPSTracker.longitude);
            request.put("latitude", GPSTracker.latitude);
            request.put("profile_pic", userInfoPreferences.GetAliasBase64());

            request.put("userid", userInfoPreferences.GetAliasID());
            request.put("hashtag", userInfoPreferences.GetAliasHashTag());
            request.put("age", userInfoPreferences.GetAliasAge());
            request.put("sex", userInfoPreferences.GetAliasSex());
            request.put("username", userInfoPreferences.GetAliasUsername());

            request.put("status", userInfoPreferences.GetAliasStatus());

            // buddyid and the old_ fields repeat the current alias ID, age and sex, so the server
            // receives identical old and new values.
            request.put("buddyid", userInfoPreferences.GetAliasID());
            request.put("old_age", userInfoPreferences.GetAliasAge());
            request.put("old_city", Constants.CITY_TEMP);
            request.put("old_sex", userInfoPreferences.GetAliasSex());

            request.put("tokenvalue", GCMRegistrar.getRegistrationId(context));

            if (new AliasNotificationsPreferences(context).GetLocationSettings())
                request.put("location_setting", "1");// 1 means location setting enabled
            else
                request.put("location_setting", "0");// 0 means location setting disabled


            // Discovery is always reported as enabled.
            request.put("discovery_setting", "1");
        } catch (JSONException e) {
            Logs.e("errooooorrrrrr", "e", e);
        }


        CustomJSONObjectRequest jsObjRequest = new CustomJSONObjectRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The response body is encrypted text, so it is decrypted first and then
                        // parsed as a JSON object.
                        String jsonDecrypted = CommonMethods.Decrypt(response);


                        try {
                            JSONObject jsonObject = new JSONObject(jsonDecrypted);

                        } catch (JSONException e) {
                            Logs.e("errorrr", "updatealias response could not be parsed", e);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                Logs.e("errorrr", error.toString());
            }
        });

        int socketTimeout = Constants.SocketTimeout;
        // Zero retries: a single attempt that fails after Constants.SocketTimeout milliseconds and
        // is reported to onErrorResponse.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        jsObjRequest.mRequestBody = request.toString();
        mRequestQueue.add(jsObjRequest);
        // Tagging with the class name lets callers cancel pending updates with
        // RequestQueue.cancelAll and the same tag.
        jsObjRequest.setTag(RealTimeAliasAsyc.class.getName());

    }

}
