/*
 * Syncs the device address book with the server's user list. doInBackground gathers phone numbers
 * from the contacts provider into one comma-separated string and posts it as a Volley request.
 * Volley then calls onResponse with the reply, which is run through CommonMethods.Decrypt and
 * parsed as a JSON array of users. Each user that is neither the logged-in user nor already stored
 * is inserted into DB and added to the XMPP roster by an AddToRoaster task. A failed request
 * reaches onErrorResponse, which does nothing.
 */
package normalmode.code.backgroundtasks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.CustomJSONArrayRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;
import util.xmppservice;

public class RefreshContacts extends AsyncTask<String, String, String> implements
        Response.Listener, Response.ErrorListener {
    Context context;
    private RequestQueue mQueue;
    private SharedPreferences user_data;
    public static final String REQUEST_TAG = "MainVolleyActivity";


    public RefreshContacts(Context c) {
        this.context = c;
    }


    @Override
    protected String doInBackground(String... strings) {
        String j1 = get_contacts1(context);
        Logs.e("phone", j1);
        FetchContacts(j1);
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    /**
     * Collects every phone number of every contact whose has_phone_number is above 0 into a
     * comma-separated string. Only spaces are stripped, so characters such as "-" stay and count
     * toward the length. Numbers longer than 10 characters keep their last 10, so "+1 555 010
     * 2030" becomes "+15550102030" and then "5550102030". The result is "" when the cursor is null
     * or no contact has a number.
     */
    String get_contacts1(Context mContext) {
        ContentResolver cr = mContext.getContentResolver();
        Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        String retval = "";
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    String phoneNumber = "";
                    String Name = "";
                    String contactId = "";
                    if (c.getCount() > 0) {
                        do {
                            contactId = c.getString(c.getColumnIndex("_id"));
                            String hasPhoneNumber = c.getString(c.getColumnIndex("has_phone_number"));
                            // has_phone_number is read as a string and parsed, and a value of 0
                            // skips the phone query for that contact.
                            if (Integer.parseInt(hasPhoneNumber) > 0) {
                                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{contactId}, null);
                                while (phones.moveToNext()) {
                                    phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    Name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    String normalizedNumber = phoneNumber.replaceAll(" ", "");
                                    if (normalizedNumber.length() > 10) {
                                        normalizedNumber = normalizedNumber.substring(normalizedNumber.length() - 10);
                                    }
                                    retval = retval + normalizedNumber + ",";
                                    Logs.e("name", normalizedNumber);

                                }
                                // The per-contact phone cursor is closed after its own loop. The
                                // outer contacts cursor is closed separately in the finally block.
                                phones.close();
                            }
                        } while (c.moveToNext());
                    }
                    // drop the trailing comma
                    if (retval.length() > 0) {
                        retval = retval.substring(0, retval.length() - 1);
                    }
                    retval = retval.replaceAll(" ", "");
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return retval;
    }


    /**
     * Wraps the number list in a JSON object under the key "type" and posts it to
     * Webservices.FetchContacts through the shared request queue. This task serves as both the
     * response listener and the error listener.
     */
    private void FetchContacts(String Jsonarray) {
        mQueue = CustomVolleyRequestQueue.getInstance(context)
                .getRequestQueue();
        String url = Webservices.FetchContacts;


        Logs.e("contact_url", url);


        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("type", Jsonarray);
        } catch (JSONException e) {

        }


        CustomJSONArrayRequest strReq = new CustomJSONArrayRequest(
                Request.Method.POST, url, this, this);

        final Map<String, String> headers = new HashMap<String, String>();
        // The body is sent as the JSON string itself, for example
        // {"type":"5550102030,5550104040"}.
        strReq.mRequestBody = jsonBody.toString();
        // The retry policy uses a 60000 ms timeout and 0 retries, so a single timeout ends the
        // request with an error.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(strReq);
        strReq.setTag(REQUEST_TAG);
    }


    @Override
    public void onResponse(Object arg0) {
        // The reply must be a String because it is cast before decryption. If the decrypted text
        // does not parse as a JSON array, the failure is logged and nothing is stored.
        String ContactsResponse = util.CommonMethods.Decrypt((String) arg0);
        JSONArray ContactsArray = null;
        try {
            ContactsArray = new JSONArray(ContactsResponse);

            DB db = DB.getInstance(context);
            JSONObject String_Contacts_Response = null;
            user_data = context.getSharedPreferences("user_info",
                    Context.MODE_PRIVATE);

            for (int i = 0; i < ContactsArray.length(); i++) {
                try {
                    String_Contacts_Response = (JSONObject) ContactsArray.get(i);
                    // The logged-in user, read from the "username" key of the "user_info"
                    // preferences, is never inserted or added to the roster.
                    if (!String_Contacts_Response.getString("username").equals(user_data.getString("username", ""))) {
                        Cursor cursor = db
                                .getData(String_Contacts_Response.getString("username"));
                        try {
                            // only contacts not yet stored are inserted
                            if (cursor != null && cursor.getCount() == 0) {
                                // Both inserts store the same server fields. Only the last
                                // argument differs: VERIFY_CONTACTS when ContactsNumberExits
                                // returns true for the username, otherwise NON_VERIFY_CONTACTS.
                                if (CommonMethods.ContactsNumberExits(String_Contacts_Response.getString("username"), context)) {
                                    db.insertContact(String_Contacts_Response.getString("username"),
                                            String_Contacts_Response.getString("status"),
                                            String_Contacts_Response.getString("image_url"), "", CommonMethods.ConvertParseInteger(String_Contacts_Response, "lastseen"),
                                            CommonMethods.ConvertParseInteger(String_Contacts_Response, "profilepic"),
                                            CommonMethods.ConvertParseInteger(String_Contacts_Response, "statuseen"),
                                            CommonMethods.ConvertParseInteger(String_Contacts_Response, "read_receipt"),
                                            CommonMethods.ConvertParseString(String_Contacts_Response, "country_code"), "", "", "", Constants.VERIFY_CONTACTS);
                                } else {
                                    db.insertContact(String_Contacts_Response.getString("username"),
                                            String_Contacts_Response.getString("status"),
                                            String_Contacts_Response.getString("image_url"), "", CommonMethods.ConvertParseInteger(String_Contacts_Response, "lastseen"),
                                            CommonMethods.ConvertParseInteger(String_Contacts_Response, "profilepic"),
                                            CommonMethods.ConvertParseInteger(String_Contacts_Response, "statuseen"),
                                            CommonMethods.ConvertParseInteger(String_Contacts_Response, "read_receipt"),
                                            CommonMethods.ConvertParseString(String_Contacts_Response, "country_code"), "", "", "", Constants.NON_VERIFY_CONTACTS);
                                }


                                // A roster add starts only for a newly inserted user. execute()
                                // queues it on AsyncTask's serial executor, so the adds run one
                                // after another.
                                new AddToRoaster().execute(String_Contacts_Response.getString("username"));
                                new JSONObject().put("case", 3);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    // A per-user failure, such as a missing "status" or "image_url", is logged and
                    // the loop moves on to the next user.
                    Logs.e("e", "e", e);

                }
            }
        } catch (JSONException e) {
            Logs.e("contacts", "unable to parse contacts response", e);
        }
    }


    /**
     * Adds one user to the shared connection's roster, using username plus
     * Constants.XMPPServerDomain as both the jid and the display name. Setting manual subscription
     * mode first changes a static Roster default that applies across the whole process. Any
     * failure is logged and the task ends.
     */
    class AddToRoaster extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... numbers) {
            try {

                Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
                String ddd = numbers[0] + Constants.XMPPServerDomain;
                Logs.e("jid", ddd);
                xmppservice.connection.getRoster().createEntry(ddd, ddd, null);
            } catch (Exception e) {
                Logs.e("tag", "unable to add contact: ", e);
            }
            return null;
        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {


    }
}
