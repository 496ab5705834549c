/*
 * Syncs the device's contacts with the users the server knows. doInBackground reads the phone's
 * numbers and posts them with Volley. The reply arrives later in a listener, so doInBackground and
 * onPostExecute finish before the result is known. Completion reaches iAsyncTask only from
 * UpdateContactList or the error listener. UpdateContactList decrypts the reply and stores each
 * returned user except the current one, adding each to the roster and the phone book. It then
 * deletes stored contacts the reply did not include. Progress calls reach the callback with a
 * fixed value of 0.
 */
package backup;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import interfaces.IAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.Contacts;

import normalmode.code.backgroundtasks.UpdationThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.CustomJSONArrayRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

public class ContactAsyncTask extends AsyncTask {
    Context context;
    IAsyncTask iAsyncTask;
    UserInfoPreferences userInfoPreferences;

    public ContactAsyncTask(Context context, IAsyncTask iAsyncTask) {
        this.context = context;
        this.iAsyncTask = iAsyncTask;
        userInfoPreferences = new UserInfoPreferences(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        iAsyncTask.OnPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The value passed to publishProgress is ignored; onProgressUpdate always forwards 0.
        publishProgress(0);
        final String phoneResponse = CommonMethods.GetContactListPhoneNo(context);
        Logs.d("PhoneResponse","::"+phoneResponse);
        publishProgress(0);
        FetchContacts(context, phoneResponse);
        return null;
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        // values are discarded, so the callback cannot tell how far the sync has gone.
        iAsyncTask.onProgressUpdate(0);
    }

    private void FetchContacts(final Context context, final String phoneResponse) {
        RequestQueue mRequestQueue;
        CustomJSONArrayRequest sr;
        // Left empty; the payload travels in the request body instead.
        Map<String, String> params = new HashMap<String, String>();
        mRequestQueue = CustomVolleyRequestQueue.getInstance(context)
                .getRequestQueue();
        final JSONObject obj = new JSONObject();
        try {
            // The phone-number list is sent under the key "type".
            obj.put("type", phoneResponse);
        } catch (JSONException e) {
        }
        Logs.d("PhoneResponse","::"+Webservices.FetchContacts +":,:"+ phoneResponse);
        publishProgress(0);
        sr = new CustomJSONArrayRequest(Request.Method.POST, Webservices.FetchContacts
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                UpdateContactList(json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                iAsyncTask.OnPostErrorExecute(error);
            }
        });
        sr.mRequestBody = obj.toString();
        sr.setParams(params);
        // 60-second timeout, zero retries and backoff multiplier 1.0, so a slow or failed request
        // is tried only once.
        sr.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1.0f));
        mRequestQueue.add(sr);
        sr.setTag("MainVolleyActivity");
    }

    @Override
    protected void onPostExecute(Object o) {
        // Nothing is reported here; results come from the Volley listeners, which run after this
        // method.
        super.onPostExecute(o);
    }

    private void UpdateContactList(String json) {
        try {
            // The reply is decrypted first; an empty result is reported as false, and stored
            // contacts are left untouched.
            json = CommonMethods.Decrypt(json);
            Logs.d("PhoneResponse","::"+json);
            if (TextUtils.isEmpty(json)) {
                iAsyncTask.OnPostExecute(false);
            } else {
                JSONArray jsonarray = new JSONArray(json);
                // An empty array also reports false and skips the deletion pass.
                if (jsonarray.length() > 0) {
                    DB dbHelper = DB.getInstance(context);
                    UserInfoPreferences userInfoPreferences = new UserInfoPreferences(
                            context);
                    ArrayList<String> al_usernames = new ArrayList<String>();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        publishProgress(i);
                        try {
                            JSONObject jsonObj = (JSONObject) jsonarray.get(i);
                            // The signed-in user's own entry is skipped, so it never becomes a
                            // contact.
                            if (jsonObj.getString("username").equals(
                                    userInfoPreferences.GetUserName())) {
                                continue;
                            }
                            final String username = jsonObj.getString("username");
                            final String countryCode = CommonMethods
                                    .ConvertParseString(jsonObj,
                                            "country_code");

                            // The username is recorded before the insert, so a contact whose
                            // insert or roster step throws is still kept by the deletion pass
                            // below.
                            al_usernames.add(username);
                            dbHelper.insertContact(
                                    username,
                                    jsonObj.getString("status"),
                                    jsonObj.getString("image_url"),
                                    "",
                                    CommonMethods
                                            .ConvertParseInteger(
                                                    jsonObj,
                                                    "lastseen"),
                                    CommonMethods
                                            .ConvertParseInteger(
                                                    jsonObj,
                                                    "profilepic"),
                                    CommonMethods
                                            .ConvertParseInteger(
                                                    jsonObj,
                                                    "statuseen"),
                                    CommonMethods
                                            .ConvertParseIntegerDefaultOne(
                                                    jsonObj,
                                                    "read_receipt"),
                                    countryCode, "", "", "",
                                    Constants.VERIFY_CONTACTS);
                            // Each contact gets its own roster task on the shared thread pool;
                            // these run concurrently and are not awaited.
                            new AddToRoasterAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObj.getString("username"));
                            CommonMethods.PerformWriteContactsToPhoneBookInternal(context, username, countryCode);
                        } catch (Exception e) {
                        }
                    }
                    // Skipped when the reply held only the current user. For example, a one-item
                    // reply naming the user leaves al_usernames empty, deletes nothing and still
                    // reports true.
                    if (al_usernames.size() > 0) {
                        JSONObject object = new JSONObject();
                        object.put("case", 3);
                        new UpdationThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, object.toString());
                        ArrayList<Contacts> arrayList = dbHelper.getAllContactList();
                        // The progress count continues on from the insert loop: with 5 inserted
                        // users and 3 stored contacts, it publishes 5, 6 and 7.
                        int count = al_usernames.size();
                        for (Contacts contacts : arrayList) {

                            publishProgress(count);
                            // Stored contacts missing from the reply are deleted; contains is an
                            // exact, case-sensitive String match.
                            if (!al_usernames.contains(contacts.getUsername())) {
                                dbHelper.deleteContacts(contacts.getUsername());
                            }
                            count++;
                        }

                    }
                    iAsyncTask.OnPostExecute(true);
                } else {
                    iAsyncTask.OnPostExecute(false);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON in the decrypted reply is logged and reported as false.
            Logs.e(e);
            iAsyncTask.OnPostExecute(false);
        }

    }

}
