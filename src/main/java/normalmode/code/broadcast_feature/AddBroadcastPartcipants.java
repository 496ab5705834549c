/*
 * Lets the user pick stored contacts and then either saves a new broadcast list or updates one.
 * onCreate loads all contacts from the local database, sorts them with ContactCompare and shows
 * them through AddGroupParticipantAdapter. When the create menu item is chosen, the checked
 * contacts are gathered into selectedcontacts, at least two are required, and createBroadcast
 * serializes them to JSON with the name from the "listname" extra. A new list also gets a first
 * notice message and returns to HomeActivity. With an "edit" extra, the list is updated instead
 * and the screen just closes.
 */
package normalmode.code.broadcast_feature;

import adapter.AddGroupParticipantAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import model.Contacts;

import net.calbenor.HomeActivity;
import net.calbenor.R;

import org.json.JSONArray;
import org.json.JSONObject;

import sql.DB;

import util.CommonMethods;
import util.ContactCompare;
import util.Logs;
import util.xmppservice;

public class AddBroadcastPartcipants extends AppCompatActivity {

    public static final String REQUEST_TAG = "MainVolleyActivity";
    AddGroupParticipantAdapter adapter;
    RecyclerView rView;
    private LinearLayoutManager linearLayoutManager;
    private DB sql_obj;

    Toolbar toolbar;

    /**
     * The adapter is given this same list, so the check state read back in onOptionsItemSelected
     * is taken from these Contacts objects.
     */
    private ArrayList<Contacts> contacts;
    String groupname;
    String groupid="";
    /**
     * This list is rebuilt on each create tap, and createBroadcast serializes whatever it holds at
     * that moment.
     */
    ArrayList<Contacts> selectedcontacts=new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_group_partcipants);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Participants");
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The name comes only from this extra and is used both as the stored list name and inside
        // the first notice text.
        groupname = getIntent().getStringExtra("listname");

        rView = (RecyclerView) findViewById(R.id.recycler_view);

        linearLayoutManager = new LinearLayoutManager(this);
        rView.setHasFixedSize(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rView.setLayoutManager(linearLayoutManager);
        sql_obj = DB.getInstance(this);

        contacts = sql_obj.getAllCotacts();
        Collections.sort(contacts, new ContactCompare(getApplicationContext()));
        adapter = new AddGroupParticipantAdapter(this, contacts);
        rView.setAdapter(adapter);


    }


    public void createBroadcast() {


        try {


            // A new random 15-character id is made on every call; in the shown code it reaches
            // only UpdateBroadcastlistname in the edit branch.
            groupid = CommonMethods.randomString(15);
            JSONObject jsonObject1;

            SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);

            jsonObject1 = new JSONObject();
            jsonObject1.put("subject", groupname);
            jsonObject1.put("admin", sharedPreferences.getString("username", ""));
            // msg_type "1" marks this as a notice: BroadCastChatWindowAdapter shows the "message"
            // text of such entries as a single text line rather than through a media wrapper.
            jsonObject1.put("msg_type", "1");
            jsonObject1.put("message","You created broadcast list "+groupname);
            jsonObject1.put("type", "TEXT");
            Date date = new Date();
            long unixTime = date.getTime();
            // The date is stored as epoch milliseconds from Date.getTime().
            jsonObject1.put("date",unixTime);
            Gson gson = new Gson();

            String myJson = gson.toJson(selectedcontacts);

            // The Gson output is parsed into a JSONArray and turned back into a string, so
            // "members" holds the array as a JSON string value, not as a nested array.
            JSONArray array = new JSONArray(myJson);
            String jsonStr = array .toString();
            Logs.e("selected",jsonStr);
            jsonObject1.put("members", jsonStr );


            DB sql_obj = DB.getInstance(getApplicationContext());


            Date d = new Date();
            // Display text only. hh is a 12-hour clock with an AM/PM marker, so 14:30 on 5 March
            // becomes " 05 March  02:30 PM", with a leading space and two spaces.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    " dd MMMM  hh:mm a");
            String date1 = dateFormat.format(d);
            Logs.e("don","e");

                // id stays 0 in the edit branch; only the new-list branch sets and uses it.
                long id = 0;
                if(getIntent().hasExtra("edit")) {

                    sql_obj.UpdateBroadcastlistname(groupid, jsonStr, date1);
                    finish();

                }

                else {
                    // The row id returned for the new list is turned into a string and passed as
                    // two of SaveMessage's arguments for the first message.
                    id = sql_obj.SaveBroadcastList(groupname, jsonStr, date1);

                    sql_obj.SaveMessage("broadcastchats", id + "", id + "", jsonObject1.toString(), true, "1", "1");


                    Intent in = new Intent(getApplicationContext(), HomeActivity.class);
                    // NEW_TASK together with CLEAR_TOP brings HomeActivity forward and closes the
                    // activities above it in its task.
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    xmppservice.refresh(getApplicationContext());
                    startActivity(in);
                    finish();
                }


        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"Broadcast list not created. Please Try Again",Toast.LENGTH_LONG).show();
            Logs.e("e", "e", e);
        }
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


                selectedcontacts=new ArrayList<>();
                for(int i=0;i<contacts.size();i++)
                {
                    if(contacts.get(i).isCheckStatus())
                        selectedcontacts.add(contacts.get(i));
                }

                // Fewer than two checked contacts, e.g. one, only shows a toast and nothing is
                // saved.
                if(selectedcontacts.size()<2)
                    Toast.makeText(getApplicationContext(),"At-least two participants to create broadcast",Toast.LENGTH_LONG).show();
                else
                {
                    createBroadcast();

                }


                // This break stops the create case from falling into the home case's finish().
                break;

            case android.R.id.home:
                // The up arrow closes the screen without saving; control then goes on to the super
                // call below.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
