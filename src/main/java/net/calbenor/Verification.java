/*
 * Completes phone-number sign-up by checking a one-time code and then restoring the user's groups
 * before opening the profile screen. The expected code comes in as an intent extra and is matched
 * either against what the user types or against the digits of an incoming SMS. Both paths lead to
 * RegisterUser, which the registering flag limits to one request at a time. The server's reply
 * goes to BackupTask, and its result is then passed along a fixed chain: normal groups are fetched
 * into DB, then alias groups into AliasDB, then ProfileScreen starts the XMPP service and the
 * Profile activity. Each step moves on to the next even if it fails.
 */
package net.calbenor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backup.BackupTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gcm.GCMRegistrar;

import interfaces.IAsyncTask;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import model.Groups;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.AliasDB;
import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.VolleyErrorHelper;
import util.Webservices;
import util.xmppservice;

public class Verification extends AppCompatActivity implements Response.Listener, Response.ErrorListener, IAsyncTask {
    public static final String REQUEST_TAG = "MainVolleyActivity";
    private RequestQueue mQueue;
    /**
     * The system broadcast action for incoming SMS. It is registered in onResume and unregistered
     * in onPause, so codes are caught only while the screen is in front.
     */
    public final static String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    TextView Verify;
    String android_id, country_code;
    EditText otp_text;
    TextView phone_no;
    /**
     * The expected code. It stays 0 if the "otp" extra is absent.
     */
    int otp = 0;
    String enter_otp = "";
    SharedPreferences flash_details;
    SharedPreferences.Editor editor;
    String phone = "";
    ImageView loading;
    UserInfoPreferences userInfoPreferences;
    SharedPreferences user_data;
    ProgressDialog progressDialog;
    /**
     * Guards RegisterUser against a second request. It is set when a request starts and cleared
     * only by onErrorResponse.
     */
    boolean registering = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification);
        Verify = (TextView) findViewById(R.id.verify);
        otp = getIntent().getIntExtra("otp", 0);
        phone = getIntent().getStringExtra("phone_no");
        country_code = getIntent().getStringExtra("country_code");
        Logs.d("country_code", "::" + country_code);
        flash_details = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = flash_details.edit();
        editor.putString("user_phone", phone);
        editor.apply();
        // Strips everything up to and including the first space, e.g. "X 12345" becomes "12345".
        // With no space, indexOf gives -1, the substring is empty and the number is unchanged. The
        // full number with its prefix was already saved as user_phone above.
        phone = phone.replace(phone.substring(0, phone.indexOf(" ") + 1), "");
        Logs.e("Phone", phone);
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        android_id = android_id.toUpperCase();
        user_data = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        userInfoPreferences = new UserInfoPreferences(getApplicationContext());
        otp_text = (EditText) findViewById(R.id.otp);
        otp_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Logs.e("eneter", "enter");
                if (editable.length() > 0) {
                    try {
                        // A non-numeric or too-long entry throws NumberFormatException and is only
                        // logged. Leading zeros are ignored by the parse, so "04821" matches an
                        // otp of 4821.
                        if (Integer.parseInt(editable.toString()) == otp) {
                            RegisterUser();
                        }
                    } catch (NumberFormatException ex) {
                        Logs.d("ex", "ex", ex);
                    }

                }

            }
        });
        phone_no = (TextView) findViewById(R.id.phone_no);
        phone_no.setText(getIntent().getStringExtra("phone_no"));
        loading = (ImageView) findViewById(R.id.loading);
        loading.setBackgroundResource(R.drawable.anim);
        // The frame animation is started from a queued runnable rather than directly, so it begins
        // after the view is attached.
        loading.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable frameAnimation = (AnimationDrawable) loading.getBackground();
                frameAnimation.start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(SMS_RECEIVED);
        registerReceiver(receiver_SMS, intentfilter);
    }

    private static final String charset = "0123456789abcdefghijklmnopqrstuvwxyz";

    /**
     * Builds a string of len characters, each drawn uniformly from the 36 lowercase letters and
     * digits in charset by SecureRandom. len 0 yields "".
     */
    public static String getRandomPassword(int len) {
        SecureRandom rand = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            int randIndex = rand.nextInt(charset.length());
            sb.append(charset.charAt(randIndex));
        }
        return sb.toString();
    }


    // Auto-fills the OTP field and registers when an incoming SMS carries the expected code
    BroadcastReceiver receiver_SMS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SMS_RECEIVED)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Each entry in "pdus" is one raw PDU, and each is decoded into its own
                    // SmsMessage.
                    Object[] ob = (Object[]) bundle.get("pdus");
                    SmsMessage[] smsmessage = new SmsMessage[ob.length];
                    for (int i = 0; i < ob.length; i++) {
                        smsmessage[i] = SmsMessage.createFromPdu((byte[]) ob[i]);
                    }
                    for (SmsMessage message : smsmessage) {
                        String receivedmsg = message.getDisplayMessageBody();
                        String otp_num = "";
                        // Splits the body on runs of non-digits and keeps the last numeric part
                        // equal to otp. For "Code 4821 valid 10" with otp 4821, the parts are "",
                        // "4821" and "10". The empty part fails to parse and is skipped, and
                        // otp_num becomes "4821".
                        for (String part : receivedmsg.split("\\D+")) {
                            try {
                                if (Integer.parseInt(part) == otp) {
                                    otp_num = part;
                                }
                            } catch (NumberFormatException ex) {
                                // not the code
                            }
                        }
                        int receivedOtp;
                        try {
                            receivedOtp = Integer.parseInt(otp_num);
                        } catch (NumberFormatException ex) {
                            // No part matched, so otp_num is still "". It fails to parse and this
                            // message is skipped.
                            continue;
                        }
                        if (otp == receivedOtp) {
                            otp_text.setEnabled(true);
                            // Setting the text fires the TextWatcher. The empty value is ignored
                            // there, and the code value makes the watcher call RegisterUser first.
                            // The explicit call below then returns at once because registering is
                            // already true.
                            otp_text.setText("");
                            otp_text.setText(otp_num);
                            otp_text.setSelection(otp_text.getText().toString().length());
                            RegisterUser();
                        }
                    }
                }
            }
        }
    };

    private void RegisterUser() {
        if (registering) {
            return;
        }
        registering = true;
        Logs.e("click", "click");
        mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String url = Webservices.Registration_url;

        Logs.e("url", url);
        JSONObject jsonRequest = new JSONObject();

        try {
            // A fresh 10-character password is generated for every attempt and sent with the phone
            // number, the uppercased ANDROID_ID and the GCM registration id.
            String password = getRandomPassword(10);
            jsonRequest.put("username", phone);
            jsonRequest.put("password", password);
            jsonRequest.put("buddy_id", android_id);
            jsonRequest.put("token", GCMRegistrar.getRegistrationId(getApplicationContext()));
            jsonRequest.put("country_code",country_code.trim());
        } catch (JSONException e) {
            Logs.e("e", "excptn", e);
        }
        Logs.d("JSONRequest", "" + jsonRequest.toString());
        CustomJSONObjectRequest jsonObjectRequest;
        jsonObjectRequest = new CustomJSONObjectRequest(Request.Method.POST, url, this, this);
        jsonObjectRequest.mRequestBody = jsonRequest.toString();
        // 90-second timeout, no retries and a backoff multiplier of 1.0. A timeout ends in
        // onErrorResponse.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(90 * 1000, 0, 1.0f));
        mQueue.add(jsonObjectRequest);
        jsonObjectRequest.setTag(REQUEST_TAG);


    }

    @Override
    public void onErrorResponse(VolleyError e) {
        // Clearing the flag lets the user try again by editing the code field.
        registering = false;
        CommonMethods.showSnackBarMessage(phone_no, VolleyErrorHelper.getMessage(e,this));
    }

    @Override
    public void onResponse(Object obj) {
        String response = (String) obj;
        // The body is decrypted before use. The plain text is handed to BackupTask, which calls
        // back OnPreExecute and then OnPostExecute on this activity.
        response = CommonMethods.Decrypt(response);
        Logs.d("response", "::" + response);

        BackupTask backupTask = new BackupTask(this, this);
        backupTask.execute(response);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver_SMS);
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public void OnPreExecute() {
        if (!isFinishing()) {
            // The dialog is skipped if the activity is already finishing. Later steps show or
            // dismiss it only when it is non-null.
            progressDialog = ProgressDialog.show(Verification.this, "Update...", "Please wait a moment");
            progressDialog.show();
        }

    }

    @Override
    public void OnPostExecute(Object result) {
        // BackupTask's result flows unchanged through both group fetches and becomes the "type"
        // extra in ProfileScreen, where it is cast to String.
        GetNormalGroupBackUp(Verification.this, result);
    }

    @Override
    public void OnPostErrorExecute(VolleyError error) {

    }

    private void GetNormalGroupBackUp(final Context context, final Object type) {

        // Re-shows the dialog if something dismissed it, so it stays up through the whole group
        // restore.
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        RequestQueue GroupsRequestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        final String Str_Group_url = Webservices.Get_User_Groups_URL;

        Logs.e("GetUserURL", Str_Group_url);

        JSONObject JGroupObject = new JSONObject();
        org.jivesoftware.smack.packet.Message message = new Message();
        StringRequest jsonGroupObjectRequest = new StringRequest(Request.Method.POST, Str_Group_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String Str_Gp_Response = CommonMethods.Decrypt(response);
                Logs.d("AddGroupResponse", "::" + Str_Gp_Response);
                try {
                    ArrayList groupMembersArray;
                    ArrayList<String> contactArray;
                    DB dbObj = DB.getInstance(getApplicationContext());
                    JSONArray jsonArray = new JSONArray(Str_Gp_Response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Entries with no groupid or an empty groupid are skipped. groupmembers is
                        // a comma-separated list of usernames.
                        if (jsonObject.has("groupid") && !TextUtils.isEmpty(jsonObject.getString("groupid"))) {
                            String Str_GpId = jsonObject.getString("groupid");
                            String Str_GpName = jsonObject.getString("groupname");
                            String Str_GpMem = jsonObject.getString("groupmembers");
                            String Str_GpAdmin = jsonObject.getString("groupstatus");
                            String Str_GpImg = jsonObject.getString("groupimg");
                            String Str_MsgId = jsonObject.getString("msg_id");
                            String Str_CreateAt = jsonObject.getString("createat");
                            Groups groups = new Groups(Str_GpId, Str_GpName, Str_GpMem, Str_GpAdmin, Str_GpImg, Str_MsgId, Str_CreateAt);
                            contactArray = new ArrayList<>();
                            if (!TextUtils.isEmpty(Str_GpMem)) {
                                // "a,b" gives two members. A single name without commas is added
                                // as is, and an empty string gives no members.
                                if (Str_GpMem.contains(",")) {
                                    groupMembersArray = new ArrayList<>();
                                    String grp_num[] = Str_GpMem.split(",");
                                    System.out.println(grp_num.length);
                                    for (int j = 0; j < grp_num.length; j++) {
                                        groupMembersArray.add(grp_num[j]);
                                        contactArray.add((String) groupMembersArray.get(j));
                                    }

                                } else {
                                    contactArray.add(Str_GpMem);
                                }
                            }
                            JSONArray GroupMember_JsonArray = CreateGroupMemberJsonMessageFormat(groups, contactArray);
                            // Members are stored as the JSON array built by
                            // CreateGroupMemberJsonMessageFormat, marked with
                            // Constants.VERIFY_CONTACTS.
                            dbObj.insertGroup(Str_GpId, Str_GpName, Str_GpImg, GroupMember_JsonArray.toString(), Constants.VERIFY_CONTACTS);

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                GetAliasGroupBackUp(context, type);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request still moves on to the alias groups, so sign-up never stops
                // here.
                GetAliasGroupBackUp(context, type);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> jsonParams = new HashMap<String, String>();
                // Sent as a form field: the normal groups are looked up by the user name, and the
                // alias groups below by the alias id.
                jsonParams.put("username", userInfoPreferences.GetUserName());
                return jsonParams;
            }
        };
        jsonGroupObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1.0f));
        GroupsRequestQueue.add(jsonGroupObjectRequest);

    }

    private void GetAliasGroupBackUp(final Context context, final Object type) {

        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        RequestQueue AliasGroupsRequestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        final String Str_Alias_Group_url = Webservices.Get_User_Alias_Groups_URL;

        Logs.e("GetUserURL", Str_Alias_Group_url);

        JSONObject JGroupObject = new JSONObject();
        org.jivesoftware.smack.packet.Message message = new Message();
        StringRequest jsonAliasGroupObjectRequest = new StringRequest(Request.Method.POST, Str_Alias_Group_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String Str_Alias_Gp_Response = CommonMethods.Decrypt(response);
                Logs.d("AddAliasGroupResponse", "::" + Str_Alias_Gp_Response);
                try {
                    Logs.d("jsonArray", "::");
                    // An empty response is skipped without parsing. The alias members string is
                    // stored as received, unlike the normal groups.
                    if (!TextUtils.isEmpty(Str_Alias_Gp_Response)) {
                        AliasDB dbObj = AliasDB.getInstance(context);
                        JSONArray jsonArray = new JSONArray(Str_Alias_Gp_Response);
                        Logs.d("jsonArray", "::" + jsonArray);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.has("groupid") && !TextUtils.isEmpty(jsonObject.getString("groupid"))) {
                                String Str_Alias_GpId = jsonObject.getString("groupid");
                                String Str_Alias_GpName = jsonObject.getString("subject");
                                String Str_Alias_GpImg = "";
                                // image_url is optional and defaults to "". The group name comes
                                // from "subject".
                                if (jsonObject.has("image_url"))
                                    Str_Alias_GpImg = jsonObject.getString("image_url");
                                String Str_Alias_GpMem = jsonObject.getString("members");
                                dbObj.insertGroup(Str_Alias_GpId, Str_Alias_GpName, Str_Alias_GpImg, Str_Alias_GpMem, Constants.NON_VERIFY_CONTACTS);

                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                // Last network step: the dialog is closed and the chain ends in ProfileScreen
                // whether parsing succeeded or not.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ProfileScreen(type);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ProfileScreen(type);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> jsonParams = new HashMap<String, String>();
                jsonParams.put("username", userInfoPreferences.GetAliasID());
                return jsonParams;
            }
        };
        jsonAliasGroupObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1.0f));
        AliasGroupsRequestQueue.add(jsonAliasGroupObjectRequest);

    }

    private void ProfileScreen(Object type) {

        // Saves the device id and starts the XMPP service before leaving. CLEAR_TASK together with
        // NEW_TASK removes this screen and any earlier ones from the back stack.
        userInfoPreferences.SetDeviceID(android_id);
        startService(new Intent(Verification.this, xmppservice.class));
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(Verification.this, Profile.class);
        intent.putExtra("type", (String) type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Turns each member username into a member record with fixed default fields. The group image
     * and the group name are copied into each record's image_url and status.
     */
    public JSONArray CreateGroupMemberJsonMessageFormat(Groups groups, ArrayList<String> GroupMembers) throws JSONException {
        JSONArray JsonArray_GroupMember;
        String Str_GpMem;
        JSONObject JsonObject_Member;
        JsonArray_GroupMember = new JSONArray();
        for (int i = 0; i < GroupMembers.size(); i++) {
            Str_GpMem = GroupMembers.get(i);
            JsonObject_Member = new JSONObject();
            JsonObject_Member.put("CheckStatus", "true");
            JsonObject_Member.put("aliasId", "");
            JsonObject_Member.put("aliasName", "");
            JsonObject_Member.put("blocked", "false");
            JsonObject_Member.put("hashTag", "");
            JsonObject_Member.put("image_url", groups.getGroupimg());
            // groupstatus holds the comma-separated admin usernames. With groupstatus "a,c",
            // members a and c get isAdmin true and b gets false.
            if (Arrays.asList(groups.getGroupstatus().split(",")).contains(Str_GpMem)) {
                JsonObject_Member.put("isAdmin", true);
            } else {
                JsonObject_Member.put("isAdmin", false);
            }
            JsonObject_Member.put("lastSeenValue","0");
            JsonObject_Member.put("last_seen", "");
            JsonObject_Member.put("notifications", 0);
            JsonObject_Member.put("readreceiptValue", 1);
            JsonObject_Member.put("selected", false);
            JsonObject_Member.put("status", groups.getGroupname());
            // The name field holds CommonMethods.contactExists for the member, looked up with this
            // activity as the context.
            JsonObject_Member.put("name", CommonMethods.contactExists(Str_GpMem, Verification.this));
            JsonObject_Member.put("statusSeenValue", 0);
            JsonObject_Member.put("username", Str_GpMem);
            JsonObject_Member.put("verify", 0);
            JsonArray_GroupMember.put(JsonObject_Member);

        }
        return JsonArray_GroupMember;
    }

}
