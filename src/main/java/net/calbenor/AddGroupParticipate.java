package net.calbenor;

import adapter.AddGroupParticipantAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import model.Contacts;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.ContactCompare;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;
import util.xmppservice;

/**
 * New group, step 2: the members are picked from the contacts, the group (name and the picture
 * from CreateGroup, if any) is registered with the backend, then the group chat room is made and
 * every member is invited with the "created" action message (msg_type 1) that xmppservice stores.
 */
public class AddGroupParticipate extends AppCompatActivity {

    RecyclerView rView;
    AddGroupParticipantAdapter adapter;
    ArrayList<Contacts> contacts;
    ArrayList<Contacts> selectedcontacts = new ArrayList<>();
    String groupname;
    UserInfoPreferences userInfoPreferences;
    ProgressDialog progressDialog;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_group_partcipants);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Add Participants");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        groupname = getIntent().getStringExtra("groupname");
        getSupportActionBar().setSubtitle(groupname);
        userInfoPreferences = new UserInfoPreferences(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait a moment");

        rView = (RecyclerView) findViewById(R.id.recycler_view);
        rView.setLayoutManager(new LinearLayoutManager(this));
        contacts = DB.getInstance(this).getAllCotacts();
        Collections.sort(contacts, new ContactCompare(getApplicationContext()));
        // The adapter keeps each contact's check state in the Contacts item itself.
        adapter = new AddGroupParticipantAdapter(this, contacts);
        rView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_group, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.create:
                selectedcontacts = new ArrayList<>();
                for (Contacts contact : contacts) {
                    if (contact.isCheckStatus())
                        selectedcontacts.add(contact);
                }
                if (selectedcontacts.size() < 1) {
                    Toast.makeText(getApplicationContext(), "At-least one participant to create group", Toast.LENGTH_LONG).show();
                } else if (!xmppservice.IsConnected()) {
                    CommonMethods.showSnackBarMessage(toolbar, getResources().getString(R.string.no_internet));
                } else {
                    progressDialog.show();
                    String image = getIntent().getStringExtra("image");
                    if (TextUtils.isEmpty(image)) {
                        CreateGroupAPI("");
                    } else {
                        UploadGroupPic(Uri.parse(image));
                    }
                }
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uploads the cropped picture as ChangeGroupPic does; the group keeps the part of the reply's
     * image_url from the last "/" on, which grouppic_url is prefixed to.
     */
    void UploadGroupPic(Uri image) {
        JSONObject json = new JSONObject();
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), image);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            json.put("name", "jpg");
            json.put("username", "UserUploads");
            json.put("image_url", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            json.put("password", CommonMethods.randomString(10));
        } catch (Exception e) {
            Logs.e("e", "e", e);
            CreateGroupAPI("");
            return;
        }
        RequestQueue mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        CustomJSONObjectRequest request = new CustomJSONObjectRequest(Request.Method.POST, Webservices.file_upload_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String url = new JSONObject(CommonMethods.Decrypt(response)).getString("image_url");
                            CreateGroupAPI(url.substring(url.lastIndexOf("/")));
                        } catch (Exception e) {
                            Failed();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Failed();
            }
        });
        request.mRequestBody = json.toString();
        request.setRetryPolicy(new DefaultRetryPolicy(160000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * Registers the group with the backend: id, name, members (comma-separated, the owner
     * included), owner (the admin), picture path and the id of the "created" message.
     */
    void CreateGroupAPI(final String groupimg) {
        // Room names are lower-cased by the chat server, so the id is kept lower-case.
        final String groupid = CommonMethods.randomString(15).toLowerCase();
        final String messageId = new Message().getPacketID();
        final StringBuilder members = new StringBuilder(userInfoPreferences.GetUserName());
        for (Contacts contact : selectedcontacts) {
            members.append(",").append(contact.getUsername());
        }
        RequestQueue mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, Webservices.Create_Group_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = CommonMethods.Decrypt(response);
                Logs.d("CreateGroupResponse", "::" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status") && CommonMethods.ConvertParseInteger(json, "status") != 0) {
                        new CreateGroupAsync(getApplicationContext(), groupid, groupimg, messageId).execute();
                        return;
                    }
                } catch (Exception e) {
                    Logs.e("e", "e", e);
                }
                Failed();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Failed();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("groupid", groupid);
                params.put("groupname", groupname);
                params.put("groupmembers", members.toString());
                params.put("owner", userInfoPreferences.GetUserName());
                params.put("groupimg", groupimg);
                params.put("msg_id", messageId);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    void Failed() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(getApplicationContext(), "Group not created. Please Try Again", Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the group and its "created" message, makes the room (kept when empty) and invites
     * the members with that message as the reason, which their xmppservice stores.
     */
    class CreateGroupAsync extends AsyncTask<String, Object, Boolean> {
        Context context;
        String groupid, groupimg, messageId;

        CreateGroupAsync(Context context, String groupid, String groupimg, String messageId) {
            this.context = context;
            this.groupid = groupid;
            this.groupimg = groupimg;
            this.messageId = messageId;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                String owner = userInfoPreferences.GetUserName();
                ArrayList<Contacts> members = new ArrayList<>();
                members.add(new Contacts(owner, userInfoPreferences.GetStatus(), groupimg, "", "false", 0, 0, 0, 0, 1, "", "", Constants.VERIFY_CONTACTS, "", true));
                StringBuilder added = new StringBuilder();
                for (Contacts contact : selectedcontacts) {
                    members.add(contact);
                    added.append(added.length() > 0 ? "," : "").append(contact.getUsername());
                }
                String membersJson = new Gson().toJson(members);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg_id", messageId);
                jsonObject.put("msg_type", "1");
                jsonObject.put("message", "Admin created group " + groupname);
                jsonObject.put("type", "TEXT");
                jsonObject.put("groupid", groupid);
                jsonObject.put("to", groupid);
                jsonObject.put("from", owner);
                jsonObject.put("subject", groupname);
                jsonObject.put("image_url", groupimg);
                jsonObject.put("members", membersJson);
                jsonObject.put("added", added.toString());
                jsonObject.put("date", System.currentTimeMillis());

                DB db = DB.getInstance(context);
                db.insertGroup(groupid, groupname, groupimg, membersJson, Constants.VERIFY_CONTACTS);
                db.SaveMessage(Constants.GROUPCHATS, messageId, groupid, jsonObject.toString(), true, "1", "0");

                MultiUserChat muc = new MultiUserChat(xmppservice.connection, groupid + "@conference.localhost");
                // Joining a new room creates it; Smack 3.2.1's create() reads one status code of
                // the reply and misses "201" when the server sends it with "110".
                muc.join(owner + "@localhost");
                Form form = muc.getConfigurationForm().createAnswerForm();
                try {
                    form.setAnswer("muc#roomconfig_persistentroom", true);
                } catch (IllegalArgumentException e) {
                    Logs.e("e", "e", e);
                }
                muc.sendConfigurationForm(form);
                for (Contacts contact : selectedcontacts) {
                    muc.invite(contact.getUsername() + "@localhost", jsonObject.toString());
                }
                // Adds the new room to the rooms xmppservice sends to.
                xmppservice.refresh(context);
                return true;
            } catch (Exception e) {
                Logs.e("e", "e", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
                Intent in = new Intent(getApplicationContext(), HomeActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Group not created. Please Try Again", Toast.LENGTH_LONG).show();
            }
        }
    }
}
