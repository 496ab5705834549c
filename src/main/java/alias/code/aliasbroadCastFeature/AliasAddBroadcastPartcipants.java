/*
 * Lets the user tick contacts from a sorted list and save them as a broadcast list. onCreate loads
 * every contact from AliasDB, sorts it, and gives that same list to the adapter. The create menu
 * action later reads each contact's check status from that list. When at least two contacts are
 * ticked, createBroadcast turns them into JSON. It then either updates a list, when the launching
 * intent carries an "edit" extra, or saves a new list with an opening notice message and returns
 * to the home screen.
 */
package alias.code.aliasbroadCastFeature;

import alias.code.Adapter.AliasAddGroupParticipantAdapter;
import alias.code.AliasHomeActivity;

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

import net.calbenor.R;

import org.json.JSONArray;
import org.json.JSONObject;

import sql.AliasDB;

import util.AliasContactCompare;
import util.CommonMethods;
import util.Logs;

public class AliasAddBroadcastPartcipants extends AppCompatActivity {

	public static final String REQUEST_TAG = "MainVolleyActivity";
	RecyclerView rView;
	private AliasDB sql_obj;
	private ArrayList<Contacts> contacts;
	private LinearLayoutManager linearLayoutManager;
	AliasAddGroupParticipantAdapter adapter;
	Toolbar toolbar;
	ArrayList<Contacts> selectedcontacts = new ArrayList<Contacts>();
	String groupname;
	/**
	 * Replaced with a new 15-character random string on every createBroadcast call.
	 */
	String groupid = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alias_add_group_partcipants);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Status bar colouring exists only from API 21. setStatusBarColor takes effect only with
		// system bar backgrounds drawn and the translucent status flag cleared.
		if (Build.VERSION.SDK_INT >= 21) {

			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow()
					.clearFlags(
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(
					ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));

		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setTitle("Add Participants");

		toolbar.setTitleTextColor(Color.WHITE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// The list name comes from the "listname" extra and becomes both the JSON subject and part
		// of the opening message text.
		groupname = getIntent().getStringExtra("listname");
		rView = (RecyclerView) findViewById(R.id.recycler_view);

		linearLayoutManager = new LinearLayoutManager(this);
		rView.setHasFixedSize(true);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rView.setLayoutManager(linearLayoutManager);

		sql_obj = AliasDB.getInstance(this);
		// This list object is shared with the adapter, so the create action sees the check states
		// made through it.
		contacts = sql_obj.getAllCotacts();
		Collections.sort(contacts, new AliasContactCompare(getApplicationContext()));

		adapter = new AliasAddGroupParticipantAdapter(this, contacts);
		rView.setAdapter(adapter);

	}

	public void createBroadcast() {
		try {
			groupid = CommonMethods.randomString(15);
			SharedPreferences sharedPreferences = getSharedPreferences(
					"user_info", 0);
			// Builds the opening notice stored in the new list's chat. Its "msg_type" key makes
			// AliasBroadCastChatWindowAdapter draw it as a one-line action row rather than a
			// normal message.
			JSONObject json = new JSONObject();
			json.put("subject", groupname);
			json.put("admin", sharedPreferences.getString("username", ""));
			json.put("msg_type", "1");
			json.put("message", "You created broadcast list " + groupname);
			json.put("type", "TEXT");
			json.put("date", new Date().getTime());

			Gson gson = new Gson();
			// Gson writes the selected Contacts as a JSON array, and org.json then re-encodes it.
			// The result is stored under "members" as one string, not as a nested array.
			String selected = gson.toJson(selectedcontacts);
			selected = new JSONArray(selected).toString();
			Logs.e("selected", selected);

			json.put("members", selected);

			AliasDB sql_obj = AliasDB.getInstance(getApplicationContext());

			Date d = new Date();
			// Gives text such as " 05 March  03:07 PM": a leading space, a double space, and
			// 12-hour time with AM/PM.
			SimpleDateFormat date_format = new SimpleDateFormat(" dd MMMM  hh:mm a");
			String date = date_format.format(d);
			Logs.e("don", "e");

			// Only the presence of the "edit" extra matters; its value is not read.
			if (getIntent().hasExtra("edit"))
				
			 {
				// The update branch stores no opening message and returns to the calling screen.
				sql_obj.UpdateBroadcastlistname(groupid, selected,  date);
				finish();
			}
			else {
				

				// The row id returned for the new list is passed twice to SaveMessage, as the text
				// form of the id.
				long id = sql_obj.SaveBroadcastList(groupname, selected, date);

				sql_obj.SaveMessage("broadcastchats", id + "", id + "",
						json.toString(), true, "1", "1");

				Intent intent = new Intent(getApplicationContext(),
						AliasHomeActivity.class);
				// Together with CLEAR_TOP, this brings back an existing home activity and drops
				// the screens above it instead of stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
				finish();

			}

		} catch (Exception e) {
			// Any failure in JSON building or the database calls leaves the user on this screen
			// with a toast.
			Toast.makeText(getApplicationContext(),
					"Broadcast list not created. Please Try Again",
					Toast.LENGTH_LONG).show();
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

		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			finish();
			break;
		case R.id.create:

			// Rebuilt on every tap, so selections from an earlier attempt never accumulate.
			selectedcontacts = new ArrayList<Contacts>();

			for (int i = 0; i < contacts.size(); i++) {
				if (contacts.get(i).isCheckStatus()) {
					selectedcontacts.add(contacts.get(i));
				}
			}

			// For example, with one ticked contact the size is 1, so only the toast shows and
			// nothing is saved.
			if (selectedcontacts.size() < 2)
				Toast.makeText(getApplicationContext(),
						"At-least two participants to create broadcast",
						Toast.LENGTH_LONG).show();
			else
				createBroadcast();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

}
