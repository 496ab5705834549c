/*
 * Shows a sorted list of the user's stored contacts who are not yet members of a group or
 * broadcast list, and adds the one the user taps. onCreate loads every stored contact, reads the
 * member JSON from either the group row or the broadcast row depending on the "className" extra,
 * and RemoveExisting copies into newcontacts only contacts whose username is absent from those
 * members. The adapter reports a tap as a position into newcontacts through OnClickListener. For a
 * group, AddedMemberAPI posts the new member to a web service and records it locally on success.
 * For a broadcast, the contact is appended to the stored member JSON directly and the screen
 * closes.
 */
package alias.code.activity;

import alias.code.Adapter.AliasAddMoreAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.CommonMethods;
import util.ContactCompare;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

public class AliasAddMoreMembersToGroup extends AppCompatActivity implements IAddMoreMembers {
    RecyclerView rView;//  recycler  view  for  recycler  layout
    View view;  //  instance  of  view
    /**
     * Taken from the "username" intent extra and used as the key for both the group lookup and the
     * broadcast lookup.
     */
    String  GroupID;    //group  id
    private String groupname;
    private String me;
    UserInfoPreferences userInfoPreferences;
    /**
     * Instance of android.support.v7.widget.LinearLayoutManager
     */
    LinearLayoutManager linearLayoutManager;
    /**
     * Adapter listing the contacts that can be added
     */
    AliasAddMoreAdapter contactAdapter;
    private MultiUserChat mMultiUserChat;
    JSONObject json;
    JSONArray members;
    /**
     * contacts holds every stored contact; newcontacts holds the filtered, sorted subset that the
     * adapter shows, so adapter positions index newcontacts.
     */
    ArrayList<Contacts> contacts,newcontacts;
    /**
     * Members already in the group or broadcast, parsed from the stored JSON; stays empty when
     * that array is empty, so no contact is filtered out.
     */
    ArrayList<GSONContacts> existingcontacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_activity_new_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Select Contact");

        newcontacts = new ArrayList<>();

        userInfoPreferences = new UserInfoPreferences(getApplicationContext());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryAlias));
        }
        rView = findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rView.setLayoutManager(linearLayoutManager);
        GroupID=getIntent().getStringExtra("username");
        AliasDB db=AliasDB.getInstance(getApplicationContext());
        contacts=db.getAllCotacts();
        // The intent must carry a "className" extra, or calling equalsIgnoreCase on the null
        // result throws; only AliasGroupProfile selects the group path, and any other caller
        // selects the broadcast path.
        if(getIntent().getExtras().getString("className").equalsIgnoreCase(AliasGroupProfile.class.getName()))
        {
            // For a group row, the member JSON array is read from column 4.
            Cursor cursor=db.getGroupData(GroupID);
            try{
            if(cursor!=null)
                if(cursor.moveToFirst()){
                    try {
                        // Reset before filtering, because RemoveExisting only appends and never
                        // clears the list.
                        newcontacts =new ArrayList<>();

                        JSONArray members=new JSONArray(cursor.getString(4));
                        existingcontacts = new ArrayList<>();
                        // Gson is built with GSONTypeAdapter registered for GSONInt fields;
                        // parsing is skipped for an empty array.
                        if(members.length()>0) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.registerTypeAdapter(GSONInt.class, new GSONTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            Type listType = new TypeToken<List<GSONContacts>>() {
                            }.getType();
                            existingcontacts = gson.fromJson(members.toString(), listType);
                        }
                        // Must run after existingcontacts is assigned and before sorting. For
                        // example, with 10 contacts and 3 matching members, 7 remain and the
                        // subtitle reads "7 Contacts".
                        RemoveExisting();
                        // Sorting happens before the adapter is built, so the positions later
                        // passed to OnClickListener refer to this sorted order.
                        Collections.sort(newcontacts, new ContactCompare(this));
                        getSupportActionBar().setSubtitle(newcontacts.size()+ " Contacts");

                        contactAdapter=new AliasAddMoreAdapter(this,newcontacts,this);
                        rView.setAdapter(contactAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }}finally {
                // The finally block closes the cursor even when the JSON is malformed; in that
                // case no adapter is set and the list stays empty.
                if(cursor!=null)
                    cursor.close();
            }
        }
        else
        {
            // For a broadcast row, the member JSON array is read from column 2 rather than column
            // 4.
            Cursor cursor=db.getBroadcastData(GroupID);
            try{
            if(cursor!=null)
                if(cursor.moveToFirst()){
                    try {

                        newcontacts =new ArrayList<>();
                        existingcontacts= new ArrayList<>();
                        JSONArray members= new JSONArray(cursor.getString(2));
                        if(members.length()>0) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.registerTypeAdapter(GSONInt.class, new GSONTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            Type listType = new TypeToken<List<GSONContacts>>() {
                            }.getType();
                            existingcontacts = gson.fromJson(members.toString(), listType);
                        }
                        RemoveExisting();
                        Collections.sort(newcontacts, new ContactCompare(this));
                        getSupportActionBar().setSubtitle(newcontacts.size()+ " Contacts");

                        contactAdapter=new AliasAddMoreAdapter(this,newcontacts,this);
                        rView.setAdapter(contactAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }}finally {
                if(cursor!=null)
                    cursor.close();
            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Compares each contact's username against every existing member with equals, giving contacts
     * × members comparisons. For example, contacts a, b, c with member b appends a and c.
     * Duplicates in contacts are kept as duplicates.
     */
    public void RemoveExisting(){
        for(int i=0;i<contacts.size();i++){
            boolean exist=false;
            for(int j=0;j<existingcontacts.size();j++)
            {
                if(contacts.get(i).getUsername().equals(existingcontacts.get(j).getUsername()))
                    exist=true;
            }
            if(!exist){
                newcontacts.add(contacts.get(i));
            }
        }
    }

    /**
     * Every menu item, including the home/up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnClickListener(int position) {
        if(getIntent().getExtras().getString("className").equalsIgnoreCase(AliasGroupProfile.class.getName()))
        {
            AddedMemberAPI(this,GroupID,newcontacts.get(position));
        }
        else
        {
            // The broadcast row is read again at tap time. The tapped contact is serialized with a
            // plain Gson, appended to the member array, and the whole array is written back. If no
            // row is found, nothing is stored and the screen stays open.
            AliasDB db=AliasDB.getInstance(getApplicationContext());
            Cursor cursor=db.getBroadcastData(GroupID);
            try{
                if(cursor!=null)
                    if(cursor.moveToFirst()){
                        try {
                            JSONArray members=new JSONArray(cursor.getString(2));
                            Gson gson=new Gson();
                            JSONObject contact=new JSONObject(gson.toJson(newcontacts.get(position)));
                            members.put(contact);
                            db.UpdateBroadcastlist(GroupID,members.toString());
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }}finally {
                if(cursor!=null)
                    cursor.close();
            }
        }
    }

    private void AddedMemberAPI(final Context context, final String groupid , final Contacts contact) {

        // The dialog cannot be cancelled, so the user waits until one of the two listeners
        // dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Adding...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String create_group_url = Webservices.Add_Alias_Group_Members_URL;
        Logs.e("create_group_url", create_group_url);
        JSONObject jsoN = new JSONObject();
        // A new Smack Message is created only to obtain a packet id. The same id is sent as msg_id
        // and also passed to AddedGroupMemberAlias, so the server request and the local record
        // share it.
        Message message=new Message();
        final String message_id=message.getPacketID();
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, create_group_url ,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // The response body is decrypted before it is parsed as JSON.
                                String decryptedResponse = CommonMethods.Decrypt(response);
                                Logs.d("Addresponse", "::" + decryptedResponse);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                try {
                                    JSONObject object = new JSONObject(decryptedResponse);
                                    // Success requires both a "groupid" key and a non-zero
                                    // "status". Any other reply shows a toast and keeps the screen
                                    // open. A JSON parse failure is only printed, after the dialog
                                    // has already been dismissed.
                                    if(object.has("groupid")&&CommonMethods.ConvertParseInteger(object,"status") != 0)
                                    {
                                        CommonMethods.AddedGroupMemberAlias(context,groupid,message_id,contact);
                                        finish();
                                    }
                                    else
                                    {
                                        Toast.makeText(context,"Failed to add new member.Please Try Again",Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(context,"Failed to add new member.Please Try Again",Toast.LENGTH_LONG).show();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<>();
                        map.put("groupid",groupid);
                        map.put("username", contact.getAliasId());
                        map.put("owner",userInfoPreferences.GetAliasID());
                        map.put("msg_id",message_id);
                        return map;
                    }
                };
        // A single attempt with a 60000 ms timeout. With zero retries, the 1.0 backoff multiplier
        // never applies.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
        60000,
        0,
                1.0f));
        requestQueue.add(stringRequest);

    }
}
