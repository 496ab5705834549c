package sql;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import model.Contacts;

import net.calbenor.SnapshotDetail;
import org.json.JSONException;
import org.json.JSONObject;

import util.CommonMethods;
import util.CustomVolleyRequestQueue;
import util.DateFormats;
import util.Logs;
import util.SettingsConstants;
import util.Webservices;

/**
 * SQLiteOpenHelper over the app's chat, contact, group, permission, alert and tracking tables.
 * Methods that return a Cursor leave closing it to the caller; the rest close their cursors in
 * finally blocks.
 */
public class DB extends SQLiteOpenHelper {
	private static DB instance;
	DateFormats dateFormats = new DateFormats();

	// Inserts a message only if no row with this id exists yet
	public long SaveMessage(String tname, String id ,String key, String message  ,Boolean myMessage , String msgStatus , String chatType ){

		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("threadname", key);
		values.put("message" , message);
		values.put("from_me" , myMessage);
		values.put("chat_type",chatType);
		values.put("msg_status",msgStatus);
		values.put("upload",-1);
		values.put("download",-1);
		try {
			JSONObject jsonObject = new JSONObject(message);
			// The date column is set only when the message is JSON with a "date" field; otherwise
			// the row is inserted without it.
			values.put("date",jsonObject.getString("date"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Inserting Row
		long rowInserted = 0;
        Cursor fields = null;
        try {
			 // The table name is concatenated into the SQL and only id is bound, so tname must be
			 // a fixed table name such as "chats" or "groupchats".
			 fields = database.rawQuery("select * from " + tname + " where id=?", new String[]{String.valueOf(id)});
			// A row with this id already exists, so nothing is written, no status or counter
			// update runs, and 0 is returned.
			if(fields == null || !fields.moveToFirst()) {
				rowInserted = database.insert(tname, null, values);
				Logs.d("SaveMessage",":Id:"+rowInserted+":Mid:"+id+":UN:"+key);
				UpdateStatusDelivery(tname,msgStatus,id,message,key);
				int messageType=-1;
				try {
					JSONObject jsonObject = new JSONObject(message);
					String type = jsonObject.getString("type");
					// An unknown type leaves messageType at -1, so neither counter below is
					// updated.
					switch (type) {
						case "TEXT":
							messageType = 0;
							break;
						case "CONTACT":
							messageType = 1;
							break;
						case "LOCATION":
							messageType = 2;
							break;
						case "AUDIO":
							messageType = 3;
							break;
						case "IMAGE":
							messageType = 4;
							break;
						case "VIDEO":
							messageType = 5;
							break;
						case "FILE":
							messageType = 6;
							break;
					}
					// TEXT and CONTACT count as messages; LOCATION, AUDIO, IMAGE, VIDEO and FILE
					// count as media.
					switch (messageType) {
						case 0: InsertMessageUpdate(myMessage);break;
						case 1:InsertMessageUpdate(myMessage);break;
						case 2: InsertMediaUpdate(myMessage);break;
						case 3: InsertMediaUpdate(myMessage);break;
						case 4:InsertMediaUpdate(myMessage);break;
						case 5:InsertMediaUpdate(myMessage);break;
						case 6: InsertMediaUpdate(myMessage);break;
					}
				} catch (JSONException e) {}
			}
		} finally {
			if(fields != null)
				fields.close();
		}
		// Returns 0 for a duplicate id, -1 if insert fails, otherwise the new row id.
		return rowInserted;
	}
	/**
	 * Returns the number of chats rows changed, 0 if the id is unknown.
	 */
	public long UpdateMessage(String id ,String chatMode , int count) {
		Logs.d("UpdateMessage",":CM:"+chatMode+":C:"+count);
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("chat_mode", chatMode);
		values.put("attempt", count);
		return database.update("chats", values, "id = ? ", new String[] { id });
	}
	/**
	 * Same as UpdateMessage but on the groupchats table.
	 */
	public long UpdateGroupMessage(String id ,String chatMode , int count) {
		Logs.d("UpdateMessage",":CM:"+chatMode+":C:"+count);
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("chat_mode", chatMode);
		values.put("attempt", count);
		return database.update("groupchats", values, "id = ? ", new String[] { id });
	}

	// Status inserting
	public long insertStatus(String sname) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("name", sname);
		long rowInserted = database.insert("status", null, values);
		// The status counter is updated whatever insert returned.
		InsertStatusUpdate(true);
		return rowInserted;

	}

	// Inserts a new contact, or only updates its verify flag if it already exists
	public boolean insertContact(String name, String phone, String email, String street, final int lastseen, final int profilepic, final int statuspic, final int readreceipt,final String countryCode, final String aliasId , final String aliasName , final String hashTag ,final int contactverify) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		JSONObject object  = new JSONObject();
		try {
			object.put(SettingsConstants.ENABLED,false);
			object.put(SettingsConstants.CHAT_TONE,"");
			object.put(SettingsConstants.CALL_TONE,"");
			object.put(SettingsConstants.ALERT_TONE,"");
			object.put(SettingsConstants.CHAT_VIBRATE,SettingsConstants.DEFAULT_VIBRATE);
			object.put(SettingsConstants.CALL_VIBRATE,SettingsConstants.DEFAULT_VIBRATE);
			object.put(SettingsConstants.ALERT_VIBRATE,SettingsConstants.DEFAULT_VIBRATE);
			object.put(SettingsConstants.CHAT_LIGHT,SettingsConstants.DEFAULT_LIGHT);
			object.put(SettingsConstants.ALERT_LIGHT,SettingsConstants.DEFAULT_LIGHT);
		} catch (JSONException e){}
		// Put before the branch so both the insert and the update write the verify flag.
		values.put("verify",contactverify);
		// getContact returns true when no row exists, so this branch is the insert. On the update
		// branch values holds only "verify", so an existing contact keeps every other column.
		if(getContact(name)) {
			values.put("username", name);
			values.put("status", phone);
			values.put("image_url", email);
			// New contacts start with lastseen 0, which getLastSeenValue turns into an empty
			// string.
			values.put("lastseen", 0);
			values.put("hashTag",hashTag);
			values.put("unread_count", 0);
			values.put("blocked", "false");
			values.put("track_user",false);
			values.put("can_tracked",false);
			values.put("ptt_user",false);
			values.put("can_ptt",false);
			values.put("hidden","false");
			values.put("isblocked",false);
			values.put("location","");
			values.put("notification",0);
			values.put("lastseenValue",lastseen);
			values.put("profilepicValue",profilepic);
			values.put("statuseenValue",statuspic);
			values.put("custom",object.toString());
			values.put("readreceiptValue",readreceipt);
			values.put("country_code",countryCode);
			values.put("aliasId",aliasId);
			values.put("aliasName",aliasName);
			database.insert("contacts", null, values);
			return true;
		} else {
			database.update("contacts", values, "username=? ", new String[]{name});
			return false;
		}
	}

	public void UpdateCustomNotification(int enabled , String username){
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("notification",enabled);
		database.update("contacts", values, "username=? ", new String[]{username});
	}
	// Group Inserting
	public long insertGroup(String name, String phone, String email, String street , int groupverify) {
		JSONObject object  = new JSONObject();
		try {
			object.put(SettingsConstants.ENABLED,false);
			object.put(SettingsConstants.CHAT_TONE,"");
			object.put(SettingsConstants.CHAT_VIBRATE,SettingsConstants.DEFAULT_VIBRATE);
			object.put(SettingsConstants.CHAT_LIGHT,SettingsConstants.DEFAULT_LIGHT);
		} catch (JSONException e){}

		long rowInserted = 0;
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("username", name);
		values.put("status", phone);
		values.put("image_url", email);
		// For groups the lastseen column holds the street argument; updateMembers writes to the
		// same column.
		values.put("lastseen", street);
		values.put("unread_count", 0);
		values.put("blocked", "false");
		values.put("notification",0);
		values.put("custom",object.toString());
		values.put("verify" , groupverify);

		Cursor fields = null;
		try {
			fields = getGroupData(name);

			// An existing group with this name is left unchanged and 0 is returned.
			if (fields == null || !fields.moveToFirst()) {
				rowInserted = database.insert("groups", null, values);
			}
		}
		finally {
			if (fields != null)
				fields.close();
		}

		return rowInserted;
	}

	//insert group permssions
	public long insertGroupPermission(String id, String name,boolean checkedornot) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("groupid", id);
		values.put("username", name);
		values.put("allowed", checkedornot);
		Logs.d("GroupPermssion",":S:"+checkedornot+":U:"+name+":G:"+id);
		// Inserting Row
		return db.insert("grouppermissons", null, values);
	}
	//Update group permissions
	public long UpdateGroupPermission(String id, String name ,boolean checkedornot){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("allowed", checkedornot);
		Logs.d("GroupPermssion",":S:"+checkedornot+":U:"+name+":G:"+id);
		return db.update("grouppermissons",values,"groupid = ? AND username=? ", new String[] { id, name });
	}

	// inserting Notifications
	public boolean insertNotification(String sender,
			String content) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sender", sender);
		values.put("name", content);
		database.insert("alerts", null, values);
		return true;
	}

	//return contact data from database
	public Cursor getData(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// The log shows the value inlined, but the query itself binds it as a parameter.
		Logs.e("query","select * from contacts where username='" + id + "'");
		Cursor res = db.rawQuery("select * from contacts where username=?",
				new String[]{String.valueOf(id)});
		return res;
	}
	//return true if contact is not preset with in database or else it return false
	public boolean getContact(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Logs.e("query","select * from contacts where username='" + id + "'");
		Cursor fields = null;
		try {
			fields = db.rawQuery("select * from contacts where username=?",
					new String[]{String.valueOf(id)});
			if (fields == null || !fields.moveToFirst()) {
				return true;
			}
		} finally {
			if (fields != null)
				fields.close();
		}
		return false;
	}
//	return specific contact details
	public Contacts getSingleData(String id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Contacts contacts = null;

		Cursor fields = null;
		try {
			fields = db.rawQuery("select * from contacts where username=?",
					new String[]{String.valueOf(id)});
			if (fields != null && fields.moveToFirst()) {
				// Columns are read by position, so adding or reordering columns in the contacts
				// table shifts every value passed here. Returns null when no row matches.
				contacts = new Contacts(fields.getString(1),
						fields.getString(2),
						fields.getString(3),
						fields.getString(4),
						fields.getString(6),fields.getInt(12),
						fields.getInt(14),fields.getInt(15),fields.getInt(16),fields.getInt(17),fields.getString(21),fields.getString(22),
						fields.getInt(23),fields.getString(24));
			}

		} finally {
			if (fields != null)
				fields.close();
		}
		return contacts;
	}

	//return last seen timestamp
	public long getLastSeenValueTimeStamp(String id) {
		SQLiteDatabase db = this.getReadableDatabase();

		long string = 0;

		Cursor fields = null;
		try {
			// Returns 0 when the contact has no row.
			fields = db.rawQuery("select lastseen from contacts where username=?", new String[]{String.valueOf(id)});
			if (fields != null && fields.moveToFirst()) {
				string = Long.parseLong(fields.getString(fields
						.getColumnIndex("lastseen")));
			}

		} finally {
			if (fields != null)
				fields.close();
		}
		return string;
	}

	//get last seen string details
	public String getLastSeenValue(String id) {
		SQLiteDatabase db = this.getReadableDatabase();

		String string = "";
		Cursor fields = null;
		try {
			// Contacts with hidden other than 'false' match no row and get an empty string.
			fields = db.rawQuery("select lastseen from contacts where username=? AND hidden='false'", new String[]{String.valueOf(id)});
			if (fields != null && fields.moveToFirst()) {
				long lastseen = Long.parseLong(fields.getString(fields.getColumnIndex("lastseen")));
				// A lastseen of 0 means no time is known and yields an empty string.
				if (lastseen != 0) {
					Date d = new Date();
					d.setTime(lastseen);
					Calendar givenDate = Calendar.getInstance();
					givenDate.setTime(d);
					Calendar yesterday = Calendar.getInstance();
					yesterday.add(Calendar.DAY_OF_YEAR, -1);
					Calendar today = Calendar.getInstance();
					SimpleDateFormat datefm;
					String datevalue;
					if (givenDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) {
						datefm = new SimpleDateFormat("MMM dd, yyyy");
					} else {
						datefm = new SimpleDateFormat("MMM dd");
					}
					SimpleDateFormat timefm = new SimpleDateFormat("hh:mm aa");
					String time = timefm.format(d);
					String date = datefm.format(d);
					if (givenDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && givenDate.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
						date = "yesterday";
					}
					// Checked after "yesterday", so a timestamp from today always reads "today",
					// e.g. "Last seen  today at 02:05 PM" (12-hour time, two spaces after "seen").
					if (givenDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) && givenDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
						date = "today";
					}
					datevalue = date;
					string = "Last seen " + " " + datevalue + " at "+ time;
				}
			}
		} finally {
			if (fields != null)
				fields.close();
		}
		return string;
	}

	public Cursor getGroupPermissons(String id , String un){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select * from grouppermissons where groupid=? and username=?", new String[]{String.valueOf(id), String.valueOf(un)});
		return res;
	}

	public Cursor getPanic(String id){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select * from panic where username=?", new String[]{String.valueOf(id)});
		return res;
	}

	//return alerts specific details
	public Cursor getAlertData(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select * from alerts where username=?", new String[]{String.valueOf(id)});
		return res;
	}

	public ArrayList<Contacts> getBlockedContact() {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Contacts> list = new ArrayList<Contacts>();
		Cursor fields = null;
		try {
			fields = db.rawQuery("select * from contacts where blocked= 'true'", null);

			if (fields != null && fields.moveToFirst()) {
				while (!fields.isAfterLast()) {
					// Uses the same positional column order as getSingleData.
					list.add(new Contacts(fields.getString(1), fields.getString(2),
							fields.getString(3),
							fields.getString(4),
							fields.getString(6),fields.getInt(12),
							fields.getInt(14),fields.getInt(15),fields.getInt(16),fields.getInt(17),fields.getString(21),fields.getString(22),
							fields.getInt(23),fields.getString(24)));
					fields.moveToNext();
				}
			}
		} finally {
			if (fields != null)
				fields.close();
		}
		return list;
	}

	public boolean IsBlockedUserName(String un){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor fields = null;
		try {
			fields = db.rawQuery("select * from contacts where blocked= 'true' AND username=?", new String[]{String.valueOf(un)});

			if (fields != null && fields.moveToFirst()) {
				return true;
			}
		} finally {
			if (fields != null)
				fields.close();
		}
		return  false;
	}

	//return allowed users of a group as a comma-separated string
	public String getAllowedUsers(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<String> list = new ArrayList<String>();
		String transferstring = "";
		Cursor fields = null;
		try {
			fields = db.rawQuery("select * from grouppermissons where groupid=?", new String[]{String.valueOf(id)});

			if (fields != null && fields.moveToFirst()) {
				while (!fields.isAfterLast()) {
					Logs.e("situation", fields.getString(3) + ","+ fields.getColumnIndex("allowed"));
					// Column 3 is "allowed", which stores true as 1, and column 2 is the username.
					// The result keeps a trailing comma, e.g. "alice,bob,", or is "" when nobody
					// is allowed.
					if (fields.getInt(3) > 0) {
						transferstring += fields.getString(2)+",";
					}
					fields.moveToNext();
				}
			}

		} finally {
			if (fields != null)
				fields.close();
		}
		return transferstring;
	}

	//return allowed users as list
	public ArrayList<String> getAllowedUsersList(String id) {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor fields = null;
		try {
			fields = db.rawQuery("select * from grouppermissons where groupid=?",
					new String[]{String.valueOf(id)});

			if (fields != null && fields.moveToFirst()) {
				while (!fields.isAfterLast()) {
					Logs.e("situation", fields.getString(3) + ","
							+ fields.getColumnIndex("allowed"));
					// Same filter as getAllowedUsers, but the names are returned as a list with no
					// separator.
					if (fields.getInt(3) > 0) {
						list.add(fields.getString(2));
					}
					fields.moveToNext();
				}
			}

		} finally {
			if (fields != null)
				fields.close();
		}
		return list;
	}

	public String SaveTrackigSnapshot(Context mContext){
		final SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Contacts> list = new ArrayList<Contacts>();
		Cursor fields = null;
		try {
			fields = db.rawQuery("select * from tracking",null);

			if (fields != null && fields.moveToFirst()) {
				while (!fields.isAfterLast()) {
					String stringdate = fields.getString(4);
					Logs.e("TrackingDate","stringdate="+stringdate+"::"+fields.getString(3));
					// Column 5 must be positive and column 4 (end date) non-empty for a row to be
					// handled; other rows are skipped.
					if (fields.getInt(5)>0 && !TextUtils.isEmpty(stringdate)) {
						long miliseconds = dateFormats.LocalDBDate(stringdate).getTime();
						Logs.e("miliseconds", "" + miliseconds + "," + System.currentTimeMillis());
						long startmiliseconds = dateFormats.LocalDBDate(fields.getString(3)).getTime();
						if (miliseconds > System.currentTimeMillis()) {
							UpdateTracking_Status(fields.getInt(0),0);
						}
						else {
							Logs.e("else","else");
							final String username = fields.getString(1);
							// The start time goes to the server as epoch milliseconds, e.g.
							// "1700000000000".
							String text = ""+startmiliseconds;
							final int trackAlert = fields.getInt(0);
							// Values are copied into finals here because the cursor is closed in
							// the finally block before the network response arrives.
							final String startDate = fields.getString(3);
							final String endDate = stringdate;
							final Context context = mContext;
							DrawPolyLine(context,username,text,trackAlert,startDate,endDate);
						}
					}
					fields.moveToNext();
				}
			}

		} finally {
			if (fields != null)
				fields.close();
		}
		// Always returns an empty string; the work is done by the requests queued above.
		return "";
	}

	public void DrawPolyLine(final Context context, final String address, final String timestamp , final int trackAlert , final String startDate , final String endDate){
		RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
		String mapUrl = Webservices.TrackUser+"?username="+address+"&time="+timestamp;
		// Only spaces are escaped; other characters in the username go into the URL as they are.
		mapUrl = mapUrl.replace(" ","%20");
		Logs.e("geoCodeUrl",mapUrl);
		StringRequest strReq = new StringRequest(Request.Method.GET,
				mapUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String Location = CommonMethods.Decrypt(response);
					// The tracking row is removed only after a response decrypts; on a request
					// error or a decrypt failure it stays and is sent again on the next scan.
					delete_tracking(trackAlert);
					long trackId = SaveTracking_Snapshot(address,startDate,endDate,Location,"","");
					// A notification is shown only when the snapshot row was stored with a
					// non-zero id.
					if(trackId!=0) {
						Intent intent = new Intent(context,SnapshotDetail.class);
						CommonMethods.TrackingSnapShotAdapter(intent,trackId,address,startDate,endDate,Location,"",false);
						displayNotification(context,CommonMethods.contactExists(address,context),intent);
					}
				} catch (Exception e) {
					Logs.e("ex","e",e);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logs.e("app","onErrorResponse: ");
			}
		});
		requestQueue.add(strReq);
	}

	public Cursor getTrackingData(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select * from tracking where username=?",
				new String[]{String.valueOf(id)});
		return res;
	}

	public Cursor getAllAlerts(){
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor res = db.rawQuery("select * from alerts",null);
		return res;
	}

	public Cursor getGroupData(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Logs.e("query","select * from groups where username='" + id + "'");
		Cursor res = db.rawQuery("select * from groups where username=?",
				new String[]{String.valueOf(id)});
		return res;
	}

	public Cursor getGroupData() {
		SQLiteDatabase db = this.getReadableDatabase();
		Logs.e("query","select * from groups");
		Cursor res = db.rawQuery("select * from groups", null);
		return res;
	}

	public Cursor getBroadcastData(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Logs.e("broadc","select * from broadcast where id='" + id + "'");
		Cursor res = db.rawQuery("select * from broadcast where id=?",
				new String[]{String.valueOf(id)});
		return res;
	}

	public Cursor getBroadcastData() {
		SQLiteDatabase db = this.getReadableDatabase();
		Logs.e("broadc","select * from broadcast");
		Cursor res = db.rawQuery("select * from broadcast", null);
		return res;
	}


	// Contacts count
	public int numberOfRows() {
		SQLiteDatabase db = this.getReadableDatabase();
		// The long count is cast to int.
		int numRows = (int) DatabaseUtils.queryNumEntries(db, "contacts");
		return numRows;
	}

	/**
	 * Returns true even when no contact matched the id.
	 */
	public boolean updatelastseen(String id, long value) {

		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("lastseen", value);
		database.update("contacts", values, "username = ? ",
				new String[] { id });
		return true;
	}

	public boolean updateMembers(String id, String value) {

		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("lastseen", value);
		database.update("groups", values, "username = ? ",
				new String[] { id });
		return true;
	}
}
