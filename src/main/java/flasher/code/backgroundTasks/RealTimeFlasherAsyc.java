/*
 * A background task that posts the user's current flash listing to the "saveflash.json" web
 * service. doInBackground sends only when a category is stored. PutFlasher then builds a JSON body
 * from the "user_info" preferences, the user's phone details, the GPS position and the temporary
 * city. It queues the body as a single-attempt Volley POST on the shared request queue.
 * CompareDurationDate decides whether the stored duration is still in the future and is sent, or
 * has lapsed and is sent empty.
 */
package flasher.code.backgroundTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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

public class RealTimeFlasherAsyc extends AsyncTask {
    /**
     * Shared preferences file "user_info" opened with mode 0, the private mode. Every posted field
     * except location and city is read from here.
     */
    SharedPreferences user_data;
    /**
     * Pattern used to parse the stored "duration" value as day, month, year, hour and minute.
     */
    private String Use_DateFormat = "dd/MM/yyyy HH:mm";
    Context context;
    UserInfoPreferences userInfoPreferences;

    public RealTimeFlasherAsyc(Context context) {
        this.context = context;
        user_data = this.context.getSharedPreferences("user_info", 0);
        userInfoPreferences = new UserInfoPreferences(context);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // An empty or missing category means there is no listing, so nothing is sent.
        if(!TextUtils.isEmpty(user_data.getString("category", "")))
        PutFlasher();
        return null;
    }

    private void PutFlasher() {

        // The queue comes from a shared singleton, so this request runs on Volley's own threads
        // and not on the AsyncTask thread.
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        String url = Webservices.Base_url + "saveflash.json";
        Logs.d("Url", "::" + url);
        JSONObject myjsonobject = new JSONObject();
        try {

            // Preference keys that are missing are sent as empty strings.
            myjsonobject.put("image", user_data.getString("image", ""));
            myjsonobject.put("image2", user_data.getString("image2", ""));
            myjsonobject.put("image3", user_data.getString("image3", ""));
            myjsonobject.put("image4", user_data.getString("image4", ""));
            // The two values are joined with no separator: country code "1" and user name
            // "5550100" give "15550100".
            myjsonobject.put("phone_no", userInfoPreferences.getCountryCode() + userInfoPreferences.GetUserName());
            myjsonobject.put("title", user_data.getString("title", ""));
            myjsonobject.put("url", user_data.getString("url", ""));
            myjsonobject.put("description", user_data.getString("description", ""));
            myjsonobject.put("category", user_data.getString("category", ""));
            myjsonobject.put("username", user_data.getString("flash_username", ""));
            myjsonobject.put("profile_pic", "");
            myjsonobject.put("type", 2);
            // Latitude and longitude are read from GPSTracker's static fields, whatever values
            // they hold at this moment.
            myjsonobject.put("lat", GPSTracker.latitude);
            myjsonobject.put("lng", GPSTracker.longitude);
            myjsonobject.put("buddyid", user_data.getString("buddyid_flash", ""));
            // old_category is sent with the same value as category, and old_city with the same
            // value as city.
            myjsonobject.put("old_category", user_data.getString("category", ""));
            myjsonobject.put("old_city", Constants.CITY_TEMP);
            // A duration that has passed, is empty or cannot be parsed is sent as "". A future one
            // is sent as stored.
            if(CompareDurationDate())
            {
                myjsonobject.put("duration", "");
            }
            else
                {
                Logs.e("duration","duration:"+    user_data.getString("duration", ""));
                myjsonobject.put("duration", user_data.getString("duration", ""));
            }

            myjsonobject.put("city", Constants.CITY_TEMP);
            myjsonobject.put("userid", user_data.getString("flash_id", ""));
            // Status is sent as the text "true" or "false", not as a JSON boolean.
            if (user_data.getBoolean("flash_status", false))
                myjsonobject.put("status", "true");
            else
                myjsonobject.put("status", "false");

        } catch (JSONException e) {
            Logs.e("errooooorrrrrr", "e", e);
        }
        Logs.e("jsonobject", myjsonobject.toString());
        CustomJSONObjectRequest jsonObject = new CustomJSONObjectRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is decrypted with CommonMethods.Decrypt and then parsed, and parse
                // errors are ignored.
                String result = CommonMethods.Decrypt(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                Logs.e("errorrr", error.toString());

            }
        });
        // A max retry count of 0 with a backoff of 1 means one attempt, bounded by
        // Constants.SocketTimeout.
        jsonObject.setRetryPolicy(new DefaultRetryPolicy(Constants.SocketTimeout, 0, 1f));
        // The JSON body is placed straight into the request's body field, not passed through a
        // constructor.
        jsonObject.mRequestBody = myjsonobject.toString();
        rq.add(jsonObject);
        // Tagging with the class name lets pending requests of this task be cancelled as a group
        // through Volley's cancelAll.
        jsonObject.setTag(RealTimeFlasherAsyc.class.getName());
    }

    /**
     * Returns false only when a stored duration parses and falls after the current time. It
     * returns true in every other case, because value starts as true and a ParseException leaves
     * it unchanged.
     */
    private boolean CompareDurationDate()
    {
        boolean value = true;
        if(!TextUtils.isEmpty(user_data.getString("duration", "")))
        {
            // The formatter uses the device's default locale and time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat(Use_DateFormat);

            try {
                Date c_date = dateFormat.parse(user_data.getString("duration", ""));

                Date todays_date = new Date();
                // A positive result means the stored date is later than now, so the duration is
                // still running.
                int temp = c_date.compareTo(todays_date);
                if(temp > 0)
                    value = false;
                else
                    value = true;

            } catch (ParseException e) {}
        }
        else
            value=true;

        return value;
    }
}
