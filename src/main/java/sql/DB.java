package sql;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import model.Snapshots;
import org.json.JSONObject;
import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.Constants;
import util.DateFormats;
import util.Logs;
import util.PathUtils;

/**
 * Single SQLite helper for the app's database file. Table creation lives in onCreate, and column
 * additions for existing files live in onUpgrade.
 */
public class DB extends SQLiteOpenHelper {


	/**
	 * Chats table name
	 */
	public static final String CHATS_TABLE_NAME = "chats";
	
	/**
	 * Group chats table name
	 */
	public static final String GROUP_CHATS_TABLE_NAME = "groupchats";
	
	/**
	 * Broadcast chats table name
	 */
	public static final String BROADCAST_CHATS_TABLE_NAME = "broadcastchats";

	/**
	 * Contacts table name
	 */
	public static final String CONTACTS_TABLE_NAME = "contacts";

	/**
	 * Groups table name
	 */
	public static final String GROUPS_TABLE_NAME = "groups";

	/**
	 * User info table name
	 */
	public static final String USER_INO_TABLE_NAME = "user_info";

	private JSONObject json;
	DateFormats dateFormats = new DateFormats();
	private String TAG = DB.class.getName();

	/**
	 * Used by both onCreate and onUpgrade. Because of "if not exists", executing it again on an
	 * existing database changes nothing.
	 */
	private String NotificationsPreferencesQuery = "create table if not exists NotificationsPreferences (id integer primary key, username text,notificationlight integer,fontsize text,\n" +
			"vibrategroup integer,Encodewallpaper text,notificationlightgroup integer,reducedatausage integer,panictonestate integer,whenroaming text,enterkey integer,\n" +
			"notificationtonecall text,notificationtonegroup text,wallpaper text,googlemapstate integer,messagetonestate integer,whenconnectedwifi text,notificationtonechat text,\n" +
			"vibratecall integer,vibratechat integer,whenusingmobiledata text,location_settings integer)";

	/**
	 * The table name here must match USER_INO_TABLE_NAME, which onUpgrade uses to add the
	 * hide_chat_password columns.
	 */
	private String UserInfoPreferencesQuery = "create table if not exists user_info (id integer primary key,username text,alias_username text,country_code text,buddyid_flash text,image text,url text,flasherUpdate integer,alias_age integer,alias_profile_pic text,duration text,category text,alias_sex text,status text,login text,alias_hashtag text,ast integer,type integer,alias_status text,buddy_id text,image2 text,password text,readrecipts integer,flash_status integer,profilepicValue integer,statuseenValue integer,name text,fst integer,image3 text,image_url text,title text,flash_username text,description text,location text,alias_id text,latitude text,lastseenValue integer,flash_id text,image4 text,alias_old_age integer,paymentType text,hide_chat_password text,alias_hide_chat_password text)";


	Context context;
	private static DB instance;
	/**
	 * Database name
	 */
	public static final String DATABASE_NAME = "calbenor.db";

	/**
	 * Lazily creates one shared helper. Only the Context from the first call is kept, and later
	 * arguments are ignored.
	 */
	public static synchronized DB getInstance(Context mContext) {
		if (instance == null) {
			instance = new DB(mContext);
		}
		return instance;
	}

	/**
	 * A constructor which is used to create, open and retrieve a Database name.
	 * 
	 * @param cntx
	 *            Context context
	 */
	public DB(Context cntx) {
		// SQLiteOpenHelper compares this version with the one stored in the file. A higher value
		// triggers onUpgrade. A lower value makes the default onDowngrade throw. A value below 1
		// is rejected by the constructor.
		super(cntx, DATABASE_NAME, null, CommonMethods.getVersion(cntx));
           userInfoPreferences =new UserInfoPreferences(cntx);
		context=cntx;


	}
	UserInfoPreferences userInfoPreferences;
	/**
	 * This method is to create the tables. It is called when the database
	 * is created for the first time.
	 * 
	 * @param db
	 *            SQLiteDatabase db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is new. Any column added here must also get a guarded
		// ALTER in onUpgrade, or existing installs never receive it.
		String query = "create table if not exists " + CONTACTS_TABLE_NAME
				+ " (id integer primary key, username text,status text,image_url text,lastseen text,unread_count integer,blocked text,"
				+ "track_user boolean,can_tracked boolean,hidden text,isblocked boolean,location text,notification integer,custom text,"
				+ "lastseenValue integer,profilepicValue  integer,statuseenValue integer,readreceiptValue integer,ptt_user boolean,"
				+ "can_ptt boolean,country_code Text,aliasId Text,aliasName Text,verify integer,hashTag Text)";
		db.execSQL(query);

		query = "create table if not exists panic (id integer primary key, username text)";
		db.execSQL(query);

		query = "create table if not exists " + GROUPS_TABLE_NAME
				+ " (id integer primary key, username text,status text,image_url text,lastseen text,unread_count integer,blocked text,notification integer,custom text,verify integer)";
		db.execSQL(query);

		query = "create table if not exists grouppermissons (id integer primary key, groupid text,username text, allowed boolean)";
		db.execSQL(query);

		query = "create table if not exists broadcast (id integer primary key, username text,members text,created text)";
		db.execSQL(query);

		// In this table, upload defaults to 0, while chats and groupchats default to -1. A fresh
		// broadcast row therefore reads 0.
		query = "create table if not exists "
				+ BROADCAST_CHATS_TABLE_NAME
				+ " (id text primary key, threadname text,message text,from_me  boolean,msg_status text,chat_type text,chat_mode text DEFAULT '"
				+ Constants.CHAT_ONLINE
				+ "',"
				+ "attempt integer DEFAULT 0,date text,upload integer DEFAULT 0,download integer DEFAULT -1)";
		db.execSQL(query);

		query = "create table if not exists alerts (id integer primary key, username text,distance text,city text,distance_enabled  boolean,location_enabled boolean,gps_enabled boolean,access_enabled boolean,lat_lng text,created long)";
		db.execSQL(query);

		query = "create table if not exists snapshots (id integer primary key, username text,data text,datetime text,type boolean,aliasName text,aliasImage Text)";
		db.execSQL(query);
		
		query = "create table if not exists alert_not (id integer primary key, username text,data text,datetime text,aliasName text,aliasImage Text,latitude Text,longitude Text,distance Text)";
		db.execSQL(query);

		query = "create table if not exists tracking (id integer primary key, username text,time text,start_time text,end_time text,time_enabled boolean,"
				+ "snapshot_enabled boolean,data text,snapshot text,status int)";
		db.execSQL(query);
		
		query = "create table if not exists tracking_snapshot (id integer primary key, username text,start_time text,end_time text,data text,aliasName text,aliasImage Text)";
		db.execSQL(query);

		// The id is text and not auto-assigned, so callers must supply it. Inserting an id that
		// already exists fails on the primary key.
		query = "create table if not exists "
				+ CHATS_TABLE_NAME
				+ " (id text primary key, threadname text,message text,from_me  boolean,"
				+ "msg_status text,chat_type text,chat_mode text DEFAULT '"
				+ Constants.CHAT_ONLINE
				+ "',attempt integer DEFAULT 0,date text,upload integer DEFAULT -1,download integer DEFAULT -1)";
		db.execSQL(query);

		query = "create table if not exists "
				+ GROUP_CHATS_TABLE_NAME
				+ " (id text primary key, threadname text,message text,from_me  boolean,msg_status text,chat_type text,chat_mode text DEFAULT '"
				+ Constants.CHAT_ONLINE
				+ "',attempt integer DEFAULT 0,date text,upload integer DEFAULT -1,download integer DEFAULT -1)";
		db.execSQL(query);

		query = "create table if not exists status (id integer primary key,name text)";
		db.execSQL(query);

		query = "create table if not exists calls (id integer primary key, userName text,callType integer,callStatus integer,startDateTime text,endDateTime text,receiveStatus integer)";
		db.execSQL(query);

		query = "create table if not exists dataUsage (id integer primary key, messageSendCount integer DEFAULT 0,messageReceivedCount integer DEFAULT 0,mediaSendCount integer DEFAULT 0,mediaReceivedCount integer DEFAULT 0,statusSendCount integer DEFAULT 0,statusReceivedCount integer DEFAULT 0,outgoingUpdatesCount integer DEFAULT 0,incomingUpdatesCount integer DEFAULT 0,lastChangeDate text,username Text)";
		db.execSQL(query);


		query = "create table if not exists locations (id integer primary key,userName Text,latitude text,longitude text,datetime text,alias_id text,displaydatetime text,status integer DEFAULT 0)";
		db.execSQL(query);


		// Query for userinfo Preferences management

		db.execSQL(UserInfoPreferencesQuery);
		db.execSQL(NotificationsPreferencesQuery);
	}

	/**
	 * The onUpgrade() method is called on upgradation.
	 * 
	 * @param db
	 *            SQLiteDatabase db
	 * @param oldVersion
	 *            int oldVersion
	 * @param newVersion
	 *            int newVersion
	 */

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Add columns missing from older schemas
		if (!CommonMethods.checkColumnExist(db, CONTACTS_TABLE_NAME, "verify")) {
			// Each ALTER runs only when its column is absent, because SQLite rejects ADD COLUMN
			// for a name that already exists. This keeps the block safe to run from any
			// oldVersion. Existing rows receive the DEFAULT.
			String query = "ALTER TABLE " + CONTACTS_TABLE_NAME
					+ " ADD COLUMN verify integer DEFAULT "
					+ Constants.NON_VERIFY_CONTACTS + ";";
			db.execSQL(query);
		}

		if (!CommonMethods.checkColumnExist(db, GROUPS_TABLE_NAME, "verify")) {
			String query = "ALTER TABLE " + GROUPS_TABLE_NAME
					+ " ADD COLUMN verify integer DEFAULT "
					+ Constants.NON_VERIFY_CONTACTS + ";";
			db.execSQL(query);
		}

		if (!CommonMethods.checkColumnExist(db, CHATS_TABLE_NAME, "chat_mode")) {
			String query = "ALTER TABLE " + CHATS_TABLE_NAME
					+ " ADD COLUMN chat_mode text DEFAULT '"
					+ Constants.CHAT_ONLINE + "' ;";
			db.execSQL(query);
		}

		if (!CommonMethods.checkColumnExist(db, CHATS_TABLE_NAME, "attempt")) {
			String query = "ALTER TABLE " + CHATS_TABLE_NAME
					+ " ADD COLUMN attempt integer DEFAULT 0";
			db.execSQL(query);
		}

		if (!CommonMethods.checkColumnExist(db, CHATS_TABLE_NAME, "date")) {
			String query = "ALTER TABLE " + CHATS_TABLE_NAME
					+ " ADD COLUMN date text";
			db.execSQL(query);
		}

		if (!CommonMethods
				.checkColumnExist(db, CHATS_TABLE_NAME, "upload")) {
			String query = "ALTER TABLE " + CHATS_TABLE_NAME
					+ " ADD COLUMN upload integer DEFAULT -1";
			db.execSQL(query);
		}

		if (!CommonMethods
				.checkColumnExist(db, CHATS_TABLE_NAME, "download")) {
			String query = "ALTER TABLE " + CHATS_TABLE_NAME
					+ " ADD COLUMN download integer DEFAULT -1";
			db.execSQL(query);
		}

		if (!CommonMethods.checkColumnExist(db, GROUP_CHATS_TABLE_NAME,
				"chat_mode")) {
			String query = "ALTER TABLE " + GROUP_CHATS_TABLE_NAME
					+ " ADD COLUMN chat_mode text DEFAULT '"
					+ Constants.CHAT_ONLINE + "' ;";
			db.execSQL(query);
		}

		if (!CommonMethods.checkColumnExist(db, GROUP_CHATS_TABLE_NAME,
				"attempt")) {
			String query = "ALTER TABLE " + GROUP_CHATS_TABLE_NAME
					+ " ADD COLUMN attempt integer DEFAULT 0";
			db.execSQL(query);
		}

		if (!CommonMethods.checkColumnExist(db, GROUP_CHATS_TABLE_NAME,
				"date")) {
			String query = "ALTER TABLE " + GROUP_CHATS_TABLE_NAME
					+ " ADD COLUMN date text";
			db.execSQL(query);
		}

		if (!CommonMethods.checkColumnExist(db, GROUP_CHATS_TABLE_NAME,
				"upload")) {
			String query = "ALTER TABLE " + GROUP_CHATS_TABLE_NAME
					+ " ADD COLUMN upload integer DEFAULT -1";
			db.execSQL(query);
		}

		if (!CommonMethods.checkColumnExist(db, GROUP_CHATS_TABLE_NAME,
				"download")) {
			String query = "ALTER TABLE " + GROUP_CHATS_TABLE_NAME
					+ " ADD COLUMN download integer DEFAULT -1";
			db.execSQL(query);
		}

		if (!CommonMethods.checkColumnExist(db, BROADCAST_CHATS_TABLE_NAME,
				"chat_mode")) {
			String query = "ALTER TABLE " + BROADCAST_CHATS_TABLE_NAME
					+ " ADD COLUMN chat_mode text DEFAULT '"
					+ Constants.CHAT_ONLINE + "' ;";
			db.execSQL(query);
		}
		if (!CommonMethods.checkColumnExist(db, BROADCAST_CHATS_TABLE_NAME,
				"attempt")) {
			String query = "ALTER TABLE " + BROADCAST_CHATS_TABLE_NAME
					+ " ADD COLUMN attempt integer DEFAULT 0";
			db.execSQL(query);
		}
		if (!CommonMethods.checkColumnExist(db, BROADCAST_CHATS_TABLE_NAME,
				"date")) {
			String query = "ALTER TABLE " + BROADCAST_CHATS_TABLE_NAME
					+ " ADD COLUMN date text";
			db.execSQL(query);
		}
		if (!CommonMethods.checkColumnExist(db, BROADCAST_CHATS_TABLE_NAME,
				"upload")) {
			String query = "ALTER TABLE " + BROADCAST_CHATS_TABLE_NAME
					+ " ADD COLUMN upload integer DEFAULT -1";
			db.execSQL(query);
		}

		if (!CommonMethods.checkColumnExist(db, BROADCAST_CHATS_TABLE_NAME,
				"download")) {
			String query = "ALTER TABLE " + BROADCAST_CHATS_TABLE_NAME
					+ " ADD COLUMN download integer DEFAULT -1";
			db.execSQL(query);
		}

		if (!CommonMethods.checkColumnExist(db, CONTACTS_TABLE_NAME,
				"hashTag")) {
			String query = "ALTER TABLE " + CONTACTS_TABLE_NAME
					+ " ADD COLUMN hashTag Text;";
			db.execSQL(query);
		}
// hide chat
		if (!CommonMethods.checkColumnExist(db, USER_INO_TABLE_NAME,
				"hide_chat_password")) {
			String query = "ALTER TABLE " + USER_INO_TABLE_NAME
					+ " ADD COLUMN hide_chat_password Text;";
			db.execSQL(query);
		}
		if (!CommonMethods.checkColumnExist(db, USER_INO_TABLE_NAME,
				"alias_hide_chat_password")) {
			String query = "ALTER TABLE " + USER_INO_TABLE_NAME
					+ " ADD COLUMN alias_hide_chat_password Text;";
			db.execSQL(query);
		}






		/**
		 * Create tables for managing user info and notification preferences.
		 */
		db.execSQL(UserInfoPreferencesQuery);
		// Both statements use "if not exists", so running them on every upgrade does nothing when
		// the tables are already present.
		db.execSQL(NotificationsPreferencesQuery);

		// Reset preference flags depending on the old version

		if (oldVersion < 32) {
			// Because this is else-if, at most one flag is cleared. Upgrading from version 20
			// clears only the flasher-update flag, and from 40 clears only AST. From 65 or later,
			// neither flag is touched.
			new UserInfoPreferences(context).SetFlasherUpdate(false);

		} else if (oldVersion < 65) {
			new UserInfoPreferences(context).SetAST(false);
		}

	}



	/**
	 * Method to exportDB() copies the database from the data directory to
	 * the backup directory.
	 */
	public void exportDB() {
		// Opening the database first makes sure the file exists and has passed onCreate or
		// onUpgrade before it is copied.
		this.getWritableDatabase();
		File sd = new File(PathUtils.getDataBaseDir());

		if (!sd.exists()) {
			sd.mkdirs();
		}

		File data = Environment.getDataDirectory();

		// The path is built by plain string joining, so DATABASEPATH must end with a separator for
		// the name to land inside that folder.
		String currentDBPath = Constants.DATABASEPATH + DATABASE_NAME;

		File currentDB = new File(data, currentDBPath);
		File backupDB = new File(sd, DATABASE_NAME);

		FileChannel src;
		FileChannel dst;
		try {
			// The live file is opened first, so a missing database fails before the existing
			// backup is truncated. Any IOException is swallowed below, and the caller gets no
			// signal either way.
			src = new FileInputStream(currentDB).getChannel();
			dst = new FileOutputStream(backupDB).getChannel();
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();
		} catch (IOException e) {

		}
	}

	/**
	 * Method to importDB() copies the database from the backup directory to
	 * the data directory.
	 */
	public void importDB() {
		// Opens or creates the database and runs any upgrade before the file is overwritten from
		// the backup.
		this.getWritableDatabase();
		File sd = new File(PathUtils.getDataBaseDir());

		if (!sd.exists()) {
			sd.mkdirs();
		}

		File data = Environment.getDataDirectory();

		String currentDBPath = Constants.DATABASEPATH + DATABASE_NAME;

		File currentDB = new File(data, currentDBPath);

		File backupDB = new File(sd, DATABASE_NAME);

		FileChannel src;
		FileChannel dst;
		try {
			// The backup is opened before the live file. A missing backup throws
			// FileNotFoundException before FileOutputStream has truncated the live database, so
			// the live file is left as it was.
			src = new FileInputStream(backupDB).getChannel();
			dst = new FileOutputStream(currentDB).getChannel();
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();

		} catch (IOException e) {
		}
	}

	/**
	 * Method to SaveCalls() used for saving the Call Record record into SQLite
	 * Database [calls] table. insert() is a method of SQLiteDatabase which is
	 * used to insert values into the database.
	 *
     */
	public long SaveCalls(String userName, int type, int isMissed,
			String date, String endDateTime, int receiveStatus) {

		SQLiteDatabase db = this.getWritableDatabase();

		long id = 0;

		ContentValues contentValues = new ContentValues();
		// The table declares userName. SQLite column names are case-insensitive, so "username"
		// writes to that column.
		contentValues.put("username", userName);
		contentValues.put("callType", type);
		contentValues.put("callStatus", isMissed);
		contentValues.put("startDateTime", date);
		contentValues.put("endDateTime", endDateTime);
		contentValues.put("receiveStatus", receiveStatus);

		// The insert happens only when getCalls(userName, date) returns true. Otherwise nothing is
		// written, no call update is recorded, and 0 is returned.
		if (getCalls(userName, date)) {
			id = db.insert("calls", null, contentValues);
			// A callStatus of 0 records the update with true; any other value records it with
			// false.
			if (isMissed == 0)
				InsertCallUpdate(true);
			else
				InsertCallUpdate(false);
		}

		return id;
	}

	/**
	 * Method to SaveAlert() used for saving the alert record into SQLite
	 * Database [alerts] table. insert() is a method of SQLiteDatabase which is
	 * used to insert values into the database.
	 * 
	 * @param username
	 * @param distance
	 * @param city
	 * @param distance_enabled
	 * @param location_enabled
	 * @param gps_enabled
	 * @param access_enabled
	 * @param lat_Lng
	 * @return
	 */
	public long SaveAlert(String username, String distance, String city,
			boolean distance_enabled, boolean location_enabled,
			boolean gps_enabled, boolean access_enabled, String lat_Lng) {

		SQLiteDatabase db = this.getWritableDatabase();

		long id = 0;

		ContentValues contentValues = new ContentValues();
		contentValues.put("username", username);
		contentValues.put("distance", distance);
		contentValues.put("city", city);
		// ContentValues booleans are bound as 1 or 0, so these columns read back as integers.
		contentValues.put("distance_enabled", distance_enabled);
		contentValues.put("gps_enabled", gps_enabled);
		contentValues.put("location_enabled", location_enabled);
		contentValues.put("access_enabled", access_enabled);
		contentValues.put("lat_lng", lat_Lng);

		// Wall-clock epoch milliseconds. For example, 1.7e12 is stored as a whole number in the
		// created column.
		long created = System.currentTimeMillis();
		contentValues.put("created", created);
		id = db.insert("alerts", null, contentValues);

		return id;
	}

	/**
	 * Method to SaveSnapshot() used for saving the SnapShots Record into SQLite
	 * Database [snapshots] table. insert() is a method of SQLiteDatabase which
	 * is used to insert values into the database.
	 * 
	 * @param username
	 * @param data
	 * @param datetime
	 * @param type
	 * @param aliasName
	 * @param aliasImage
	 * @return
	 */
	public long SaveSnapshot(String username, String data, String datetime,
			boolean type, String aliasName, String aliasImage) {

		SQLiteDatabase db = this.getWritableDatabase();

		long id = 0;

		ContentValues contentValues = new ContentValues();
		contentValues.put("username", username);
		contentValues.put("data", data);
		contentValues.put("datetime", datetime);
		contentValues.put("type", type);
		contentValues.put("aliasName", aliasName);
		contentValues.put("aliasImage", aliasImage);
		id = db.insert("snapshots", null, contentValues);
		return id;
	}

	/**
	 * Method to SaveBroadcastList() used for saving the Broadcast group record
	 * into SQLite Database [broadcast] table. insert() is a method of
	 * SQLiteDatabase which is used to insert values into the database.
	 * 
	 * @param username
	 * @param members
	 * @param created
	 * @return
	 */
	public long SaveBroadcastList(String username, String members,
			String created) {

		SQLiteDatabase db = this.getWritableDatabase();

		long id = 0;

		ContentValues contentValues = new ContentValues();
		contentValues.put("username", username);
		contentValues.put("members", members);
		contentValues.put("created", created);
		id = db.insert("broadcast", null, contentValues);

		return id;
	}

	public long SavePanic(String username) {
		Logs.e("username", username);
		SQLiteDatabase db = this.getWritableDatabase();

		long id = 0;

		ContentValues contentValues = new ContentValues();
		contentValues.put("username", username);

		id = db.insert("panic", null, contentValues);
		Logs.e("id", id + "");
		return id;
	}

	public long SaveAlert_Notifications(String username, String data, String datetime,
						 String aliasName, String aliasImage,
						 String latitude, String longitude, String distance) {

		SQLiteDatabase db = this.getWritableDatabase();

		long id = 0;

		ContentValues contentValues = new ContentValues();
		contentValues.put("username", username);
		contentValues.put("data", data);
		contentValues.put("datetime", datetime);
		contentValues.put("aliasName", aliasName);
		contentValues.put("aliasImage", aliasImage);
		contentValues.put("latitude", latitude);
		contentValues.put("longitude", longitude);
		contentValues.put("distance", distance);

		id = db.insert("alert_not", null, contentValues);

		return id;
	}
	
	public Snapshots LastAlertValue(String username) {

		// Returns the newest matching row, judged by highest id. Rows whose distance is NULL never
		// match, because "distance != ?" is not true for NULL in SQL.
		String query = "SELECT * FROM alert_not Where "  + "username=? and distance!=? ORDER BY id DESC LIMIT 1";
        Logs.e("Query", "Normal-"+query);
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = null;
		try {
			// String.valueOf turns a null username into the text "null", which then matches only
			// rows stored with that literal name.
			cursor = db.rawQuery(query, new String[] { String.valueOf(username),
					String.valueOf(Constants.DYNAMIC_DISTANCE) });

			if (cursor != null && cursor.moveToFirst()) {
				// SELECT * returns columns in table-definition order, so the indexes 0 to 8 are
				// id, username, data, datetime, aliasName, aliasImage, latitude, longitude and
				// distance. Reordering the alert_not columns in onCreate breaks this mapping.
				// alert_not has no type column, so false is passed for it.
				return new Snapshots(cursor.getInt(0),
										cursor.getString(1),
										cursor.getString(2),
										cursor.getString(3),
										false,
										cursor.getString(4),
										cursor.getString(5),
										cursor.getString(6),
										cursor.getString(7),
										cursor.getString(8));
			}

		}

		finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return null;
	}
	
        public long UpdateAlertNot(String index, String distance) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("distance", distance);
		// Returns the number of rows changed, which is 0 when no row has that id.
		return db.update("alert_not", contentValues, "id = ? ",
				new String[] { index });

	}
	
	/**
	 * Method to SaveTracking() used for saving the Tracking Record record into
	 * SQLite Database [tracking] table. insert() is a method of SQLiteDatabase
	 * which is used to insert values into the database.
	 * 
	 * @param username
	 * @param time
	 * @param start_time
	 * @param end_time
	 * @param time_enabled
	 * @param snapshot_enabled
	 * @param data
	 * @return
	 */
	public long SaveTracking(String username, String time, String start_time,
			String end_time, boolean time_enabled, boolean snapshot_enabled,
			String data) {

		SQLiteDatabase db = this.getWritableDatabase();

		long id = 0;

		ContentValues contentValues = new ContentValues();
		contentValues.put("username", username);
		contentValues.put("time", time);
		contentValues.put("start_time", start_time);
		contentValues.put("end_time", end_time);
		contentValues.put("time_enabled", time_enabled);
		contentValues.put("snapshot_enabled", snapshot_enabled);
		contentValues.put("data", data);
		// Starts with an empty string instead of NULL, so a read of snapshot before
		// UpdateTracking_Snapshot sees "".
		contentValues.put("snapshot", "");

		// New tracking entries start with status 0
		contentValues.put("status", 0);

		id = db.insert("tracking", null, contentValues);

		return id;

	}
	

	public long SaveTracking_Snapshot(String username, String start_time,
			String end_time, String data, String aliasName, String aliasImage) {


		SQLiteDatabase db = this.getWritableDatabase();

		long id = 0;

		ContentValues contentValues = new ContentValues();
		contentValues.put("username", username);
		contentValues.put("start_time", start_time);
		contentValues.put("end_time", end_time);
		contentValues.put("data", data);
		contentValues.put("aliasName", aliasName);
		contentValues.put("aliasImage", aliasImage);
		Cursor cursor = null;
		try {
			// Finding an existing row for the same username, start_time and end_time leaves id at
			// 0, so a return of 0 means nothing was inserted.
			cursor = db.rawQuery("select * from tracking_snapshot where username=?"
					+ " AND start_time=?"
					+ " AND end_time=?", new String[] { String.valueOf(username),
					String.valueOf(start_time), String.valueOf(end_time) });
			// Insert only if no snapshot exists for this user and time range
			if (cursor != null && cursor.moveToFirst()) {

			} else {
				id = db.insert("tracking_snapshot", null, contentValues);
			}
		}

		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Returns 0 when a duplicate was found, -1 when insert failed, and otherwise the new row
		// id.
		return id;

	}
	
	public long UpdateTrackHistory(String index, String history) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("data", history);
		// This updates tracking_snapshot, not tracking. index is the row id as text.
		return db.update("tracking_snapshot", contentValues, "id = ? ",
				new String[] { index });

	}

	/**
	 * Method to UpdateBroadcastlistname() used for update broadcastgroup name
	 * into SQLite Database [broadcast] table. update() is a method of
	 * SQLiteDatabase which is used to update values in the database.
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public long UpdateBroadcastlistname(String name, String value) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		// name is matched against the id column, and value becomes the list's username column.
		contentValues.put("username", value);
		return db.update("broadcast", contentValues, "id = ? ",
				new String[] { name });

	}

	/**
	 * Method to UpdateBroadcastlist used for update broadcast group members
	 * into SQLite Database [broadcast] table. Update() is a method of
	 * SQLiteDatabase which is used to update values in the database.
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public long UpdateBroadcastlist(String name, String value) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("members", value);
		return db.update("broadcast", contentValues, "id = ? ",
				new String[] { name });

	}
	
	/**
	 * The second argument is written to members and the third to username, whatever their
	 * parameter names suggest. The row is matched by id.
	 */
	public long UpdateBroadcastlistname(String name, String username,
			String members) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("members", username);
		contentValues.put("username", members);
		return db.update("broadcast", contentValues, "id = ? ",
				new String[] { name });

	}


	/**
	 * Method to UpdateTracking() used for update the time enable in start time
	 * into SQLite Database [tracking] table. Update() is a method of
	 * SQLiteDatabase which is used to update values into the database.
     */
	public long UpdateTracking(int index, String username, String time,
			String start_time, String end_time, boolean time_enabled,
			boolean snapshot_enabled, String data) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("username", username);
		contentValues.put("time", time);
		contentValues.put("start_time", start_time);
		contentValues.put("end_time", end_time);
		contentValues.put("time_enabled", time_enabled);
		contentValues.put("snapshot_enabled", snapshot_enabled);
		contentValues.put("data", data);
		// Every edit resets status to 0, the same value a new row gets. The snapshot column is
		// left as it was.
		contentValues.put("status", 0);

		return db.update("tracking", contentValues, "id = ? ",
				new String[] { Integer.toString(index) });

	}
	/**
 	 * Method to UpdateTracking_Snapshot() used for update the snaphot into
	 * SQLite Database [tracking] table. Update() is a method of SQLiteDatabase
	 * which is used to update values into the database.
	 */
	public long UpdateTracking_Snapshot(int index, String snapshot) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		Logs.e("uid", index+","+snapshot);
		contentValues.put("snapshot", snapshot);
		return db.update("tracking", contentValues, "id = ? ",
				new String[] {Integer.toString(index) });

	}

	public void delete_tracking(int index) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		// The row is kept; only time_enabled is set to false, so readers must filter on that flag.
		contentValues.put("time_enabled", false);
		db.update("tracking", contentValues, "id = ? "
				, new String[] { Integer.toString(index) });
	}

	/**
	 * Method to UpdateTracking_Status() used for update the status into
	 * SQLite Database [tracking] table. Update() is a method of SQLiteDatabase
	 * which is used to update values into the database.
     */
	public long UpdateTracking_Status(int index, int status) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", status);
		return db.update("tracking", contentValues, "id = ? ",
				new String[] { Integer.toString(index) });
	}



}
