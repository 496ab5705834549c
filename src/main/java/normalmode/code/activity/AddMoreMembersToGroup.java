/*
 * Shows the stored contacts who are not yet members of a group or broadcast list, and adds the one
 * the user taps. onCreate reads the current members as a JSON array from the local DB row and
 * parses them into GSONContacts with Gson. RemoveExisting then filters the full contact list into
 * newcontacts, which is sorted and handed to AddMoreAdapter. The adapter calls back into
 * OnClickListener with a position in newcontacts. The intent extra "className" picks the mode:
 * when it matches GroupProfile the member is added through a server request, otherwise the
 * broadcast list row is updated directly in the DB.
 */
package normalmode.code.activity;

import adapter.AddMoreAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import interfaces.IAddMoreMembers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Contacts;
import model.GSONContacts;
import model.GSONInt;
import model.GSONTypeAdapter;

import net.calbenor.R;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.ContactCompare;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

public class AddMoreMembersToGroup  extends AppCompatActivity implements IAddMoreMembers
{
    RecyclerView rView;
    JSONObject json;
    View view;
    AddMoreAdapter contactAdapter;
    LinearLayoutManager linearLayoutManager;
    String GroupID;
    UserInfoPreferences userInfoPreferences;
    /**
     * contacts holds every stored contact, existingcontacts the current members, and newcontacts
     * the difference the adapter shows; adapter positions index into newcontacts, so it must not
     * be reordered after the adapter is set.
     */
    ArrayList<Contacts> contacts;
    ArrayList<GSONContacts> existingcontacts;
    ArrayList<Contacts> newcontacts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat);

        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Select Contact");
        newcontacts=new ArrayList<>();

        userInfoPreferences=new UserInfoPreferences(getApplicationContext());
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.
                    getColor(this, R.color.colorPrimaryDark));
        }

        rView=(RecyclerView)findViewById(R.id.recycler_view);
        linearLayoutManager=new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rView.setLayoutManager(linearLayoutManager);
        // The extra named "username" carries the group or broadcast ID here; it keys both the DB
        // lookups and the server call.
        GroupID=getIntent().getStringExtra("username");
        DB db = DB.getInstance(getApplicationContext());

        // The full contact list is loaded before either branch because RemoveExisting reads it.
        contacts=db.getAllCotacts();
        // getExtras() and the "className" string must be present; the comparison ignores case and
        // uses the fully qualified GroupProfile class name.
        if(getIntent().getExtras().getString("className").equalsIgnoreCase(GroupProfile.class.getName())) {
            Cursor cursor = db.getGroupData(GroupID);
            try{
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        try {

                            newcontacts = new ArrayList<>();
                            existingcontacts = new ArrayList<>();

                            // Column index 4 of the group row is parsed as the member JSON array;
                            // a malformed value falls into the JSONException catch, and no adapter
                            // is attached.
                            JSONArray member_array = new JSONArray(cursor.getString(4));
                            Logs.d("js","::"+member_array.toString());
                            // For an empty array Gson is skipped and existingcontacts stays empty,
                            // so every contact is offered.
                            if (member_array.length() > 0) {
                                GsonBuilder builder = new GsonBuilder();

                                // The registered GSONTypeAdapter handles GSONInt fields inside
                                // each GSONContacts while the list is parsed.
                                builder.registerTypeAdapter(GSONInt.class, new GSONTypeAdapter());
                                Gson gson = builder.create();
                                Type listType = new TypeToken<List<GSONContacts>>() {
                                }.getType();
                                existingcontacts = gson.fromJson(member_array.toString(), listType);
                            }
                            // RemoveExisting only appends to newcontacts, which was reset just
                            // above, so results from an earlier pass are not doubled.
                            RemoveExisting();
                            Collections.sort(newcontacts,new ContactCompare(this));
                            // The subtitle counts the filtered list, e.g. 50 stored contacts with
                            // 3 already members gives "47 Contacts".
                            getSupportActionBar().setSubtitle(newcontacts.size() + " Contacts");
                            contactAdapter = new AddMoreAdapter(getApplicationContext(), newcontacts,this);
                            rView.setAdapter(contactAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }else {

            // Broadcast lists are read from column index 2 instead of 4; the rest of this branch
            // mirrors the group branch.
            Cursor broadcastData = db.getBroadcastData(GroupID);
            try {
                 if (broadcastData != null) {
                if (broadcastData.moveToFirst()) {
                    try {
                        newcontacts=new ArrayList<>();
                        existingcontacts = new ArrayList<>();
                        JSONArray contacts = new JSONArray(broadcastData.getString(2));
                        if (contacts.length() > 0) {
                            GsonBuilder builder = new GsonBuilder();
                            builder.registerTypeAdapter(GSONInt.class, new GSONTypeAdapter());
                            Gson gson = builder.create();
                            Type listType = new TypeToken<List<GSONContacts>>() {
                            }.getType();
                            existingcontacts = gson.fromJson(contacts.toString(), listType);
                        }
                        RemoveExisting();
                        Collections.sort(newcontacts,new ContactCompare(this));
                        getSupportActionBar().setSubtitle(newcontacts.size() + " Contacts");
                        contactAdapter = new AddMoreAdapter(getApplicationContext(), newcontacts,this);
                        rView.setAdapter(contactAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            } finally {
                if (broadcastData != null) {
                    broadcastData.close();
                }
            }

    }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Remove Existing Contacts
     */
    public void RemoveExisting(){


        // Each stored contact is compared with every current member by username and kept only if
        // none match; e.g. contacts a, b, c with member b yield a, c in their original order. Both
        // lists must be non-null, and a contact listed twice in contacts is kept twice.
        for(int i=0;i<contacts.size();i++){
            Boolean Exist=false;
            for(int j=0;j<existingcontacts.size();j++){

                if(contacts.get(i).getUsername().equals(existingcontacts.get(j).getUsername())){
                    Exist=true;
                }
            }
            if(Exist==false){
                newcontacts.add(contacts.get(i));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnClickListener(int position) {
        DB db;
        Cursor cursor;
        JSONArray mem_array;
        // The same "className" test as in onCreate picks the mode, so the position refers to the
        // list built for that mode.
        if(getIntent().getExtras().getString("className").equalsIgnoreCase(GroupProfile.class.getName())){
            // In group mode nothing is written locally here; AddedMemberAPI does that only after
            // the server accepts.
            AddedMemberAPI(this, GroupID, newcontacts.get(position));
        }else{
            db = DB.getInstance(getApplicationContext());
            cursor = db.getBroadcastData(GroupID);
            try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            try {
                                // The member array is reread from the DB at click time instead of
                                // reusing the one from onCreate, and the tapped contact is
                                // serialised with a plain Gson, converted to a JSONObject and
                                // appended.
                                mem_array = new JSONArray(cursor.getString(2));
                                Gson tempGson = new Gson();

                                String Jsonstring = tempGson.toJson(newcontacts.get(position));
                                JSONObject contactObj = new JSONObject(Jsonstring);
                                mem_array.put(contactObj);
                                // The whole array is written back as a string; the screen closes
                                // only after this update, and a JSON failure leaves it open.
                                db.UpdateBroadcastlist(GroupID, mem_array.toString());

                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Add Contact to group through the server, then locally
     */
    private void AddedMemberAPI(final Context context,final String groupID,final Contacts contactObject) {
            // The user cannot cancel the dialog, so it stays until one of the two listeners
            // dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Adding...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if(!progressDialog.isShowing()){

           progressDialog.show();
        }

            final RequestQueue mRequestQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            String request_url = Webservices.Add_Group_Members_URL;
            Logs.e("create_group_url", request_url);

            final JSONObject request = new JSONObject();

        // One packet ID is taken up front and used both as the msg_id request parameter and in the
        // local AddedGroupMember call, so the server and local records share one message ID.
        final String messageId = new Message().getPacketID();
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, request_url, new Response.Listener<String>(){
                @Override
                public void onResponse(String response) {
                    Logs.d("Addresponse", "::" + response);
                    // The raw body is passed through CommonMethods.Decrypt before being parsed as
                    // JSON.
                    response= CommonMethods.Decrypt(response);
                    Logs.d("Addresponse", "::" + response);
                 if(progressDialog!=null&&progressDialog.isShowing()) {
                     progressDialog.dismiss();
                 }
                    try {
                        JSONObject json = new JSONObject(response);

                        // Success needs a "status" key whose integer value is non-zero; a missing
                        // key or 0 shows the failure toast and keeps the screen open.
                        if (json.has("status") && CommonMethods.ConvertParseInteger(json,"status")!=0) {
                            CommonMethods.AddedGroupMember(context,groupID,messageId,contactObject);
                            finish();
                        } else {
                            Toast.makeText(context, "Failed to add new member.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON closes the dialog and shows the failure message.
                        e.printStackTrace();
                        Toast.makeText(context, "Failed to add new member.Please Try Again", Toast.LENGTH_LONG).show();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                 if(progressDialog!=null&&progressDialog.isShowing()) {
                     progressDialog.dismiss();
                 }
                    Toast.makeText(context, "Failed to add new member.Please Try Again", Toast.LENGTH_LONG).show();
                }

            }){
                @Override
                protected Map<String, String> getParams() {

                    // Volley sends these as form parameters of the POST; owner comes from
                    // UserInfoPreferences.GetUserName().
                    Map<String, String> params = new HashMap<>();
                    params.put("groupid", groupID);
                    params.put("username", contactObject.getUsername());
                    params.put("owner", userInfoPreferences.GetUserName());
                    params.put("msg_id", messageId);
                    return params;
                }
            };
            // A 60,000 ms timeout with 0 retries means the request is sent once, and a timeout
            // reaches onErrorResponse after a minute.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            mRequestQueue.add(stringRequest);

        }


}
