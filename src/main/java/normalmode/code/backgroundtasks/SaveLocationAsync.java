/*
 * Uploads one location record to the save-location web service and stores the server's answer in
 * the user preferences. doInBackground only builds the JSON request and adds it to the shared
 * Volley queue. The network call and the callback to onResponse or onErrorResponse happen later
 * through Volley, with this object serving as both listeners. The id passed in is sent with the
 * record, and an id of 0 makes the returned id be saved as the user's location id.
 */
package normalmode.code.backgroundtasks;

import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import model.Locations;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

public class SaveLocationAsync extends AsyncTask<Void, Void, Void> implements Response.Listener, Response.ErrorListener {

    /**
     * Tag attached to the request so it can be found in the queue by tag.
     */
    public static final String REQUEST_TAG = "MainVolleyActivity";

    private RequestQueue mQueue;


    Locations locations;
    String id;
    UserInfoPreferences userInfoPreferences;

    public SaveLocationAsync(UserInfoPreferences userInfoPreferences, String id, Locations locations) {

        this.locations = locations;
        this.id = id;
        this.userInfoPreferences = userInfoPreferences;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        UpdateLocation();
        return null;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logs.e("error", "" + error);
    }

    @Override
    public void onResponse(Object response) {
        // The response arrives as a String and is decrypted before it is parsed as JSON.
        String data = CommonMethods.Decrypt((String) response);
        try {
            Logs.e("SaveResponse", "::" + data);
            JSONObject jo = new JSONObject(data);
            // Latitude and longitude are saved as text only when present, e.g. 12.5 is stored as
            // "12.5".
            if (jo.has("latitude"))
                userInfoPreferences.SetLatitude(CommonMethods.ConvertParsDouble(jo, "latitude") + "");

            if (jo.has("longitude"))
                userInfoPreferences.SetLongitude(CommonMethods.ConvertParsDouble(jo, "longitude") + "");

            // Only a record sent with id 0 takes the id the server returns; an existing id is
            // kept.
            if (id.equalsIgnoreCase("0") && jo.has("id"))
                userInfoPreferences.SetLocationID(CommonMethods.ConvertParseString(jo, "id") + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
  * Function will upload the location to webservice
  * */
    private void UpdateLocation() {

        // The queue comes from the shared CustomVolleyRequestQueue built on the location's
        // context.
        mQueue = CustomVolleyRequestQueue.getInstance(locations.getContext()).getRequestQueue();

        String url = Webservices.SaveLocation;
        Logs.e("UpdateLocationURL", url);

        JSONObject js = new JSONObject();
        try {
            js.put("user_id", locations.getUserName());
            js.put("latitude", locations.getLatitude());
            js.put("longitude", locations.getLongitude());
            js.put("alias_id", locations.getAlias_id());
            js.put("datetime", locations.getDatetime());
            // The same id also decides in onResponse whether the returned id is saved.
            js.put("id", id);
            Logs.e("js", "" + js);
        } catch (Exception e) {
            // A failure here is logged, and the fields put so far are still sent.
            Logs.e("app", "e", e);
        }

        CustomJSONObjectRequest jsObjRequest = new CustomJSONObjectRequest(Request.Method.POST,
                url, this, this);
        HashMap<String, String> params = new HashMap();
        jsObjRequest.mRequestBody = js.toString();

        // A 60000 ms timeout with 0 retries, so a slow or failed upload is reported once through
        // onErrorResponse and not repeated.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(jsObjRequest);
        jsObjRequest.setTag(REQUEST_TAG);
    }


}
