/*
 * Keeps the app's local SQLite store for one-to-one, group and broadcast chats, contacts, groups,
 * calls, alerts, tracking routes, snapshots, data-usage counters and saved user and notification
 * settings, as a SQLiteOpenHelper whose onCreate builds the tables and onUpgrade adds missing
 * columns. Most methods open the helper's database, run one query or write, and turn rows into
 * model objects by fixed column positions, so those positions follow the column order in onCreate.
 * Writers chain into each other: SaveMessage stores a row, rebuilds its per-member delivery info
 * through UpdateStatusDelivery and bumps a counter in the single dataUsage row, and SaveCalls and
 * insertStatus bump counters the same way. SaveTrackigSnapshot walks finished tracking entries,
 * and DrawPolyLine fetches each route over Volley, stores it as a tracking snapshot and posts a
 * notification. Methods returning a Cursor leave closing it to the caller; the others close their
 * cursors in finally blocks.
 */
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
import android.content.Intent;
import android.database.DatabaseUtils;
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
import net.calbenor.AlarmReceiver;
import alias.code.activity.AliasSnapshotDetail;
import org.json.JSONException;
import util.CustomVolleyRequestQueue;
import util.SettingsConstants;
import util.Webservices;
import model.Chats;
import org.json.JSONArray;
import model.Notifications;
import model.RecentChats;
import android.app.Notification;
import android.app.PendingIntent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import model.Calls;
import preferences.NotificationsPreferences;
import model.DataUsage;
import model.GroupMembers;
import android.content.SharedPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.List;
import model.NotificationsSettingsItem;
import model.PermissionContacts;
import model.UserInfo;



/**
 * One shared instance comes from getInstance; the protected constructor lets a subclass keep the
 * same tables under another file name, and DrawPolyLine tells the two apart with an instanceof
 * AliasDB test so alias tracking results are stored and shown differently.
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

	/**
	 * Scratch object for the message JSON parsed in getRecentChats and getHiddenRecentChats; each
	 * row overwrites it, and no other method reads it.
	 */
	private JSONObject json;
	/**
	 * Parses and formats the text dates kept in tracking rows and in dataUsage.lastChangeDate
	 * through LocalDBDate.
	 */
	DateFormats dateFormats = new DateFormats();
	private String TAG = DB.class.getName();

	/**
	 * Run by both onCreate and onUpgrade; the create table if not exists clause makes a second run
	 * leave an existing table and its rows as they are. The columns match what
	 * UpdateNotificationSettings writes and getNotificationsPreferencesValue reads, both by column
	 * name.
	 */
	private String NotificationsPreferencesQuery = "create table if not exists NotificationsPreferences (id integer primary key, username text,notificationlight integer,fontsize text,\n" +
			"vibrategroup integer,Encodewallpaper text,notificationlightgroup integer,reducedatausage integer,panictonestate integer,whenroaming text,enterkey integer,\n" +
			"notificationtonecall text,notificationtonegroup text,wallpaper text,googlemapstate integer,messagetonestate integer,whenconnectedwifi text,notificationtonechat text,\n" +
			"vibratecall integer,vibratechat integer,whenusingmobiledata text,location_settings integer)";

	/**
	 * Also run by both onCreate and onUpgrade, and in onUpgrade before the ALTER checks, so
	 * user_info exists when its two password columns are tested. UpdateUserInfoSettings and
	 * getUserInfoValue address these columns by name, so their order here does not matter to them.
	 */
	private String UserInfoPreferencesQuery = "create table if not exists user_info (id integer primary key,username text,alias_username text,country_code text,buddyid_flash text,image text,url text,flasherUpdate integer,alias_age integer,alias_profile_pic text,duration text,category text,alias_sex text,status text,login text,alias_hashtag text,ast integer,type integer,alias_status text,buddy_id text,image2 text,password text,readrecipts integer,flash_status integer,profilepicValue integer,statuseenValue integer,name text,fst integer,image3 text,image_url text,title text,flash_username text,description text,location text,alias_id text,latitude text,lastseenValue integer,flash_id text,image4 text,alias_old_age integer,paymentType text,hide_chat_password text,alias_hide_chat_password text)";


	/**
	 * Kept for onUpgrade, which builds a UserInfoPreferences from it, and for the contact-number
	 * check in getAllCotacts and getAllContactList.
	 */
	Context context;
	/**
	 * Built lazily by getInstance; a DB made through the public constructor is a separate helper
	 * over the same file, with its own connection.
	 */
	private static DB instance;
	/**
	 * Database name
	 */
	public static final String DATABASE_NAME = "calbenor.db";

	/**
	 * Synchronized so two threads calling at the same moment still end up with one instance. The
	 * Context of the first call is kept for the life of the instance; the arguments of later calls
	 * are ignored.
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
		// Delegates with DATABASE_NAME, so instances built this way open the same file as the one
		// getInstance returns.
		this(cntx, DATABASE_NAME);
	}

	/**
	 * Opens the same tables in another database file (AliasDB keeps the alias identity's).
	 */
	protected DB(Context cntx, String name) {
		// The schema version comes from CommonMethods.getVersion; SQLiteOpenHelper compares it
		// with the version stored in the file on the first getReadableDatabase or
		// getWritableDatabase call and only then runs onCreate or onUpgrade, so no table work
		// happens in the constructor.
		super(cntx, name, null, CommonMethods.getVersion(cntx));
           userInfoPreferences =new UserInfoPreferences(cntx);
		context=cntx;


	}
	/**
	 * Source of the current user's name in UpdateStatusDelivery and GetGroupMember; it is set in
	 * the constructor before any method can read it.
	 */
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
		// Column order matters because readers use fixed indexes: 1 username, 2 status, 3
		// image_url, 4 lastseen, 5 unread_count, 6 blocked, 7 track_user, 9 hidden, 12
		// notification, 14 to 17 the privacy values, 21 aliasId, 22 aliasName, 23 verify and 24
		// hashTag. blocked and hidden are text holding "true" or "false", and the queries compare
		// them as strings.
		String query = "create table if not exists " + CONTACTS_TABLE_NAME
				+ " (id integer primary key, username text,status text,image_url text,lastseen text,unread_count integer,blocked text,"
				+ "track_user boolean,can_tracked boolean,hidden text,isblocked boolean,location text,notification integer,custom text,"
				+ "lastseenValue integer,profilepicValue  integer,statuseenValue integer,readreceiptValue integer,ptt_user boolean,"
				+ "can_ptt boolean,country_code Text,aliasId Text,aliasName Text,verify integer,hashTag Text)";
		db.execSQL(query);

		// Holds usernames for the panic list; getAllPanic and getPanic read it, while deletePanic
		// and deleteContacts clear entries.
		query = "create table if not exists panic (id integer primary key, username text)";
		db.execSQL(query);

		// Same leading layout as contacts up to unread_count at 5, then 6 blocked, 7 notification,
		// 8 custom and 9 verify. The lastseen column at index 4 holds the member list as a JSON
		// array: insertGroup fills it from its fourth argument, updateMembers rewrites it, and
		// CheckMemberShipExit, GetGroupMember and the admin updates parse it.
		query = "create table if not exists " + GROUPS_TABLE_NAME
				+ " (id integer primary key, username text,status text,image_url text,lastseen text,unread_count integer,blocked text,notification integer,custom text,verify integer)";
		db.execSQL(query);

		// Index 1 is groupid, 2 username and 3 allowed; getAllowedUsers, getAllowedUsersList and
		// isGroupLocationAllowed treat any allowed value above 0 as granted.
		query = "create table if not exists grouppermissons (id integer primary key, groupid text,username text, allowed boolean)";
		db.execSQL(query);

		// The integer id is also the threadname of the list's rows in broadcastchats, as
		// deleteBroadCast and getRecentChats use it; members at index 2 is a JSON array that
		// GetBroadcastMember hands to Gson.
		query = "create table if not exists broadcast (id integer primary key, username text,members text,created text)";
		db.execSQL(query);

		// Here upload defaults to 0 while chats and groupchats default to -1; SaveMessage writes
		// -1 explicitly, so the default only shows for rows inserted by other means.
		query = "create table if not exists "
				+ BROADCAST_CHATS_TABLE_NAME
				+ " (id text primary key, threadname text,message text,from_me  boolean,msg_status text,chat_type text,chat_mode text DEFAULT '"
				+ Constants.CHAT_ONLINE
				+ "',"
				+ "attempt integer DEFAULT 0,date text,upload integer DEFAULT 0,download integer DEFAULT -1)";
		db.execSQL(query);

		// Index order is 1 username, 2 distance, 3 city, 4 to 7 the enabled flags, 8 lat_lng and 9
		// created in epoch milliseconds; getNotifications reads only the first three columns.
		query = "create table if not exists alerts (id integer primary key, username text,distance text,city text,distance_enabled  boolean,location_enabled boolean,gps_enabled boolean,access_enabled boolean,lat_lng text,created long)";
		db.execSQL(query);

		// Index 4, type, is a boolean stored as 1 or 0, which getAllSnapshots turns back into a
		// boolean by testing above 0.
		query = "create table if not exists snapshots (id integer primary key, username text,data text,datetime text,type boolean,aliasName text,aliasImage Text)";
		db.execSQL(query);
		
		// LastAlertValue reads all nine columns by position, 4 and 5 as alias name and image and 6
		// to 8 as latitude, longitude and distance.
		query = "create table if not exists alert_not (id integer primary key, username text,data text,datetime text,aliasName text,aliasImage Text,latitude Text,longitude Text,distance Text)";
		db.execSQL(query);

		// SaveTrackigSnapshot reads index 3 start_time, 4 end_time and 5 time_enabled; status at 9
		// is reset to 0 by SaveTracking and UpdateTracking and changed by UpdateTracking_Status.
		query = "create table if not exists tracking (id integer primary key, username text,time text,start_time text,end_time text,time_enabled boolean,"
				+ "snapshot_enabled boolean,data text,snapshot text,status int)";
		db.execSQL(query);
		
		// The table itself has no uniqueness constraint; rows are kept unique per username,
		// start_time and end_time only by the check in SaveTracking_Snapshot.
		query = "create table if not exists tracking_snapshot (id integer primary key, username text,start_time text,end_time text,data text,aliasName text,aliasImage Text)";
		db.execSQL(query);

		// Message ids are text primary keys supplied by the caller. Readers depend on this order:
		// 0 id, 1 threadname, 2 message JSON, 3 from_me, 4 msg_status, 5 chat_type, 6 chat_mode, 7
		// attempt, 8 date, 9 upload and 10 download.
		query = "create table if not exists "
				+ CHATS_TABLE_NAME
				+ " (id text primary key, threadname text,message text,from_me  boolean,"
				+ "msg_status text,chat_type text,chat_mode text DEFAULT '"
				+ Constants.CHAT_ONLINE
				+ "',attempt integer DEFAULT 0,date text,upload integer DEFAULT -1,download integer DEFAULT -1)";
		db.execSQL(query);

		// Same layout as chats, so the group message readers use the same column indexes.
		query = "create table if not exists "
				+ GROUP_CHATS_TABLE_NAME
				+ " (id text primary key, threadname text,message text,from_me  boolean,msg_status text,chat_type text,chat_mode text DEFAULT '"
				+ Constants.CHAT_ONLINE
				+ "',attempt integer DEFAULT 0,date text,upload integer DEFAULT -1,download integer DEFAULT -1)";
		db.execSQL(query);

		// getStatus lists the names newest first by id.
		query = "create table if not exists status (id integer primary key,name text)";
		db.execSQL(query);

		// getCalls looks up userName and startDateTime together, which is what keeps SaveCalls
		// from storing the same call twice.
		query = "create table if not exists calls (id integer primary key, userName text,callType integer,callStatus integer,startDateTime text,endDateTime text,receiveStatus integer)";
		db.execSQL(query);

		// Meant to hold one row, keyed by the username literal ABC that insertDataUsage writes and
		// every counter update matches; getDataUsages reads columns 1 to 9 by position.
		query = "create table if not exists dataUsage (id integer primary key, messageSendCount integer DEFAULT 0,messageReceivedCount integer DEFAULT 0,mediaSendCount integer DEFAULT 0,mediaReceivedCount integer DEFAULT 0,statusSendCount integer DEFAULT 0,statusReceivedCount integer DEFAULT 0,outgoingUpdatesCount integer DEFAULT 0,incomingUpdatesCount integer DEFAULT 0,lastChangeDate text,username Text)";
		db.execSQL(query);


		// Among the methods here, only deleteAllAccount touches this table after creation.
		query = "create table if not exists locations (id integer primary key,userName Text,latitude text,longitude text,datetime text,alias_id text,displaydatetime text,status integer DEFAULT 0)";
		db.execSQL(query);


		// Query for userinfo Preferences management

		db.execSQL(UserInfoPreferencesQuery);
		// Both preference tables are created last and again in onUpgrade, which is why their
		// statements live in the fields above rather than inline.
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
			// Every ALTER here is guarded by CommonMethods.checkColumnExist, so running onUpgrade
			// on a file that already has the column adds nothing and does not fail on a duplicate
			// column name.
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

		// The chat_mode default is quoted as text, so rows that existed before the upgrade read
		// back Constants.CHAT_ONLINE.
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
			// Rows that existed before the upgrade take -1 for upload, the same value SaveMessage
			// writes for new rows, so none of them is picked by getSingleUploadMessages.
			String query = "ALTER TABLE " + CHATS_TABLE_NAME
					+ " ADD COLUMN upload integer DEFAULT -1";
			db.execSQL(query);
		}

		if (!CommonMethods
				.checkColumnExist(db, CHATS_TABLE_NAME, "download")) {
			// Same for download: old rows get -1 and are not picked by getSingleDownloadMessages,
			// which looks for 0.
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
		db.execSQL(UserInfoPreferencesQuery);
		// The create statement just above has to run first: on a file that never had user_info,
		// the column check would otherwise look at a table that is not there. A table made by that
		// statement already has both password columns, so these two checks then add nothing.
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
		// Run again after the column checks; the if not exists clause turns both statements into
		// no-ops when the tables are there.
		db.execSQL(NotificationsPreferencesQuery);

		// Reset preference flags depending on the old version

		if (oldVersion < 32) {
			// The branches exclude each other: an old version below 32 resets only the flasher
			// update flag, 32 to 64 resets only AST, and 65 or above resets neither. Upgrading
			// from version 40, for example, clears AST and keeps the flasher flag as it was.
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
		// Opening the writable database first makes SQLiteOpenHelper create or upgrade the file,
		// so there is a current file to copy.
		this.getWritableDatabase();
		// The backup directory comes from PathUtils and is created if absent; if mkdirs fails, the
		// copy below throws into the ignored IOException.
		File sd = new File(PathUtils.getDataBaseDir());

		if (!sd.exists()) {
			sd.mkdirs();
		}

		File data = Environment.getDataDirectory();

		// The live file is found by joining Environment.getDataDirectory, Constants.DATABASEPATH
		// and getDatabaseName, so a helper built with another name copies its own file under that
		// name.
		String currentDBPath = Constants.DATABASEPATH + getDatabaseName();

		File currentDB = new File(data, currentDBPath);
		File backupDB = new File(sd, getDatabaseName());

		FileChannel src = null;
		FileChannel dst = null;
		try {
			src = new FileInputStream(currentDB).getChannel();
			dst = new FileOutputStream(backupDB).getChannel();
			// transferFrom copies src.size() bytes starting at position 0 of the source; opening
			// the FileOutputStream truncates any older backup first. Any IOException is swallowed,
			// so the caller gets no sign of a failed copy.
			dst.transferFrom(src, 0, src.size());
			// Closing here and again in finally through closeQuietly does no harm, because closing
			// an already closed FileChannel has no effect.
			src.close();
			dst.close();
		} catch (IOException e) {

		} finally {
			closeQuietly(src);
			closeQuietly(dst);
		}
	}

	/**
	 * Method to importDB() copies the database from the backup directory to
	 * the data directory.
	 */
	public void importDB() {
		// Opens or creates the database and runs any upgrade, then closes it, so that no open
		// connection sees the file overwritten from the backup.
		this.getWritableDatabase();
		this.close();
		// Paths mirror exportDB with source and destination swapped, so the backup must carry the
		// same file name as the live database.
		File sd = new File(PathUtils.getDataBaseDir());

		if (!sd.exists()) {
			sd.mkdirs();
		}

		File data = Environment.getDataDirectory();

		String currentDBPath = Constants.DATABASEPATH + getDatabaseName();

		File currentDB = new File(data, currentDBPath);

		File backupDB = new File(sd, getDatabaseName());

		FileChannel src = null;
		FileChannel dst = null;
		try {
			// The backup stream is opened before the live file's stream; if no backup exists,
			// FileNotFoundException is thrown first and the live file is never opened for writing,
			// so it stays as it was.
			src = new FileInputStream(backupDB).getChannel();
			dst = new FileOutputStream(currentDB).getChannel();
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();

		} catch (IOException e) {
		} finally {
			closeQuietly(src);
			closeQuietly(dst);
		}
	}

	/**
	 * Accepts null so the finally blocks can call it whether or not the channel was ever opened;
	 * errors on close are dropped.
	 */
	static void closeQuietly(FileChannel channel) {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException ignored) {
			}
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

		// Returns the new row id, or 0 when the same call is already stored.
		SQLiteDatabase db = this.getWritableDatabase();

		long id = 0;

		ContentValues contentValues = new ContentValues();
		// The key is username while the column is userName; SQLite matches column names without
		// regard to case, so this fills userName.
		contentValues.put("username", userName);
		contentValues.put("callType", type);
		contentValues.put("callStatus", isMissed);
		contentValues.put("startDateTime", date);
		contentValues.put("endDateTime", endDateTime);
		contentValues.put("receiveStatus", receiveStatus);

		// getCalls returns true when no row has this userName and startDateTime, so a repeated
		// call is neither stored nor counted in dataUsage.
		if (getCalls(userName, date)) {
			id = db.insert("calls", null, contentValues);
			// A callStatus of 0 bumps outgoingUpdatesCount through InsertCallUpdate(true); any
			// other value bumps incomingUpdatesCount.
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
		contentValues.put("distance_enabled", distance_enabled);
		contentValues.put("gps_enabled", gps_enabled);
		contentValues.put("location_enabled", location_enabled);
		contentValues.put("access_enabled", access_enabled);
		contentValues.put("lat_lng", lat_Lng);

		// created is stored as epoch milliseconds; UpdateAlert resets it the same way on every
		// edit.
		long created = System.currentTimeMillis();
		contentValues.put("created", created);
		// insert returns the new row id, or -1 on failure, and it goes straight back to the
		// caller.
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
		// Each call appends a row; there is no check for an earlier snapshot with the same data,
		// and getAllSnapshots lists them newest first.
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
		// The returned row id becomes the broadcast id that the list's messages use as their
		// threadname.
		id = db.insert("broadcast", null, contentValues);

		return id;
	}

	/**
	 * Inserts without checking for an existing row, so the same username can appear more than
	 * once; getAllPanic then lists it more than once and deletePanic removes all copies.
	 */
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

	/**
	 * Appends one row to alert_not; LastAlertValue later reads the newest row per user and
	 * UpdateAlertNot rewrites its distance.
	 */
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

		// Ordering by id descending with LIMIT 1 gives the latest row for the user whose distance
		// differs from Constants.DYNAMIC_DISTANCE; rows holding that value are passed over.
		String query = "SELECT * FROM alert_not Where "  + "username=? and distance!=? ORDER BY id DESC LIMIT 1";
        Logs.e("Query", "Normal-"+query);
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, new String[] { String.valueOf(username),
					String.valueOf(Constants.DYNAMIC_DISTANCE) });

			if (cursor != null && cursor.moveToFirst()) {
				// Maps the nine alert_not columns by position; type is fixed to false because this
				// table has no type column. Returns null when no row matches.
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
		// index is the alert_not row id as text; the result is the number of rows changed, 0 when
		// the id is unknown.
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
		// snapshot starts empty and is filled later by UpdateTracking_Snapshot.
		contentValues.put("snapshot", "");

		// New tracking entries start with status 0
		contentValues.put("status", 0);

		id = db.insert("tracking", null, contentValues);

		return id;

	}
	

	/**
	 * Returns the new row id, or 0 when a snapshot for the same username, start_time and end_time
	 * already exists; DrawPolyLine relies on that 0 to skip the notification for a repeat.
	 */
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
		return id;

	}
	
	public long UpdateTrackHistory(String index, String history) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("data", history);
		// Replaces the stored route data of one tracking_snapshot row, chosen by its id passed as
		// text.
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
		contentValues.put("username", value);
		// name is the broadcast row id and value the new list name; the count of updated rows is
		// returned, 0 for an unknown id.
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
		// value replaces the members JSON that GetBroadcastMember later parses; if it is not a
		// JSON array, that method falls back to an empty member list and no delivery info is built
		// for the list's messages.
		return db.update("broadcast", contentValues, "id = ? ",
				new String[] { name });

	}
	
	public long UpdateBroadcastlistname(String name, String username,
			String members) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("members", username);
		contentValues.put("username", members);
		// Writes the members and username columns of one broadcast row in a single update, matched
		// by id.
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
		// status goes back to 0 on every edit, while the snapshot column keeps whatever it held.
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
		// index is the tracking row id; only the snapshot column changes.
		return db.update("tracking", contentValues, "id = ? ",
				new String[] {Integer.toString(index) });

	}

	/**
	 * No row is removed here: time_enabled is set to false, which makes SaveTrackigSnapshot skip
	 * the entry from then on while getTrackingData still returns it.
	 */
	public void delete_tracking(int index) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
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
		// Returns how many tracking rows changed, 0 when the id is unknown.
		return db.update("tracking", contentValues, "id = ? ",
				new String[] { Integer.toString(index) });
	}





	// Inserts a message only if no row with this id exists yet
	public long SaveMessage(String tname, String id ,String key, String message  ,Boolean myMessage , String msgStatus , String chatType ){

		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// id is the caller's message id and becomes the text primary key of the table named by
		// tname.
		values.put("id", id);
		values.put("threadname", key);
		values.put("message" , message);
		values.put("from_me" , myMessage);
		values.put("chat_type",chatType);
		values.put("msg_status",msgStatus);
		values.put("upload",-1);
		values.put("download",-1);
		// date is copied out of the message JSON so the date ordering of the readers works; when
		// the message is not JSON or has no date key, the column stays null.
		try {
			JSONObject jsonObject = new JSONObject(message);
			values.put("date",jsonObject.getString("date"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Inserting Row
		long rowInserted = 0;
        Cursor fields = null;
        try {
			 // The lookup by id makes a repeated save of the same message a no-op that returns 0
			 // rather than a primary key failure.
			 fields = database.rawQuery("select * from " + tname + " where id=?", new String[]{String.valueOf(id)});
			if(fields == null || !fields.moveToFirst()) {
				rowInserted = database.insert(tname, null, values);
				Logs.d("SaveMessage",":Id:"+rowInserted+":Mid:"+id+":UN:"+key);
				// Right after the insert, UpdateStatusDelivery rereads the row, rebuilds its
				// per-member info and stores msgStatus; tname doubles as its chatType, so that
				// step only runs when tname matches Constants.CHATS, GROUPCHATS or BROADCASTCHATS.
				UpdateStatusDelivery(tname,msgStatus,id,message,key);
				// -1 stands for a type not in the list below and bumps no counter.
				int messageType=-1;
				try {
					JSONObject jsonObject = new JSONObject(message);
					String type = jsonObject.getString("type");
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
					// TEXT and CONTACT count as messages, while LOCATION, AUDIO, IMAGE, VIDEO and
					// FILE count as media; myMessage picks the sent or the received counter. A
					// JSON error here leaves the saved row in place and only skips the counting.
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
		// The row id from insert, 0 for a message already stored, or -1 if insert failed.
		return rowInserted;
	}
	/**
	 * Marks a one-to-one message with a chat_mode and an attempt count; getUserMissingMessages
	 * later selects own rows whose chat_mode is Constants.CHAT_FAIL.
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
	 * Same as UpdateMessage on groupchats, feeding getUserMissingGroupMessages; the log tag is
	 * shared with UpdateMessage.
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
		// Each call appends a status name and bumps statusSendCount in dataUsage through
		// InsertStatusUpdate.
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("name", sname);
		long rowInserted = database.insert("status", null, values);
		InsertStatusUpdate(true);
		return rowInserted;

	}

	// Inserts a new contact, or only updates its verify flag if it already exists
	public boolean insertContact(String name, String phone, String email, String street, final int lastseen, final int profilepic, final int statuspic, final int readreceipt,final String countryCode, final String aliasId , final String aliasName , final String hashTag ,final int contactverify) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Default per-contact notification settings, stored as JSON in custom only for new rows;
		// an existing contact keeps its own custom settings.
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
		// verify is the one value written in both branches, so calling again for a known contact
		// only refreshes its verification flag.
		values.put("verify",contactverify);
		// getContact returns true when the username is absent, so this branch inserts a fresh row.
		if(getContact(name)) {
			values.put("username", name);
			values.put("status", phone);
			values.put("image_url", email);
			// New contacts start unblocked, visible, untracked and with no unread messages; the
			// phone and email arguments land in status and image_url, and street is not stored.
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
			// Returns false to tell the caller the contact already existed.
			database.update("contacts", values, "username=? ", new String[]{name});
			return false;
		}
	}

	public void UpdateCustomNotification(int enabled , String username){
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Writes the notification column that SetNotificationValue later reads as the chat's
		// notification value.
		values.put("notification",enabled);
		database.update("contacts", values, "username=? ", new String[]{username});
	}
	// Group Inserting
	public long insertGroup(String name, String phone, String email, String street , int groupverify) {
		// Group defaults carry only the chat keys of the contact defaults, without call or alert
		// entries.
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
		// The fourth argument becomes the member list JSON in lastseen, the column the group
		// member readers parse.
		values.put("lastseen", street);
		values.put("unread_count", 0);
		values.put("blocked", "false");
		values.put("notification",0);
		values.put("custom",object.toString());
		values.put("verify" , groupverify);

		Cursor fields = null;
		try {
			fields = getGroupData(name);

			// Inserts only when no group with this username exists, so the result is 0 for a
			// duplicate and the existing row is left unchanged.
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
		// There is no uniqueness check, so repeating the call adds another row for the same group
		// and user; UpdateGroupPermission then changes all of them.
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
		// Matches on both group id and username and returns how many rows changed, 0 when the pair
		// was never inserted.
		return db.update("grouppermissons",values,"groupid = ? AND username=? ", new String[] { id, name });
	}

	// inserting Notifications
	public boolean insertNotification(String sender,
			String content) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sender", sender);
		values.put("name", content);
		return database.insert("alerts", null, values) != -1;
	}

	//return contact data from database
	public Cursor getData(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Logs.e("query","select * from contacts where username='" + id + "'");
		// Returns an open cursor over the contact row; the caller must close it, as
		// SetNotificationValue and the recent chat builders do.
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
			// The cursor is closed in finally even on the early return.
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
				// Builds Contacts from fixed indexes: username, status, image_url, lastseen,
				// blocked, notification, the four privacy values, aliasId, aliasName, verify and
				// hashTag. Returns null if no row matches.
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
			fields = db.rawQuery("select lastseen from contacts where username=?", new String[]{String.valueOf(id)});
			if (fields != null && fields.moveToFirst()) {
				// lastseen is text and is parsed as a long, giving the epoch milliseconds that
				// updatelastseen writes; the result is 0 when the contact is missing.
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
			// Only contacts not marked hidden give a value; hidden, missing and zero timestamps
			// all return the empty string.
			fields = db.rawQuery("select lastseen from contacts where username=? AND hidden='false'", new String[]{String.valueOf(id)});
			if (fields != null && fields.moveToFirst()) {
				long lastseen = Long.parseLong(fields.getString(fields.getColumnIndex("lastseen")));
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
					// The year appears only when the timestamp falls in another calendar year than
					// now; the formats use the device's default locale and time zone, since none
					// is given.
					if (givenDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
						datefm = new SimpleDateFormat("MMM dd");
					} else {
						datefm = new SimpleDateFormat("MMM dd, yyyy");
					}
					SimpleDateFormat timefm = new SimpleDateFormat("hh:mm aa");
					String time = timefm.format(d);
					String date = datefm.format(d);
					// The day labels replace the date part; the today test runs last, so it wins
					// if both tests match.
					if (givenDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && givenDate.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
						date = "yesterday";
					}
					if (givenDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) && givenDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
						date = "today";
					}
					datevalue = date;
					// A timestamp from earlier today at 9:05 in the morning yields "Last seen
					// today at 09:05 AM", with two spaces after seen from the concatenation.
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
		// Open cursor for one group and user pair; closing it is left to the caller.
		Cursor res = db.rawQuery("select * from grouppermissons where groupid=? and username=?", new String[]{String.valueOf(id), String.valueOf(un)});
		return res;
	}

	public Cursor getPanic(String id){
		SQLiteDatabase db = this.getReadableDatabase();
		// Open cursor over the panic rows for one username; the caller closes it.
		Cursor res = db.rawQuery("select * from panic where username=?", new String[]{String.valueOf(id)});
		return res;
	}

	//return alerts specific details
	public Cursor getAlertData(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Open cursor over every alert of one username; the caller closes it.
		Cursor res = db.rawQuery("select * from alerts where username=?", new String[]{String.valueOf(id)});
		return res;
	}

	public ArrayList<Contacts> getBlockedContact() {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Contacts> list = new ArrayList<Contacts>();
		Cursor fields = null;
		try {
			// blocked is matched as the text 'true', the form BlockContact writes.
			fields = db.rawQuery("select * from contacts where blocked= 'true'", null);

			if (fields != null && fields.moveToFirst()) {
				while (!fields.isAfterLast()) {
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
			// true as soon as one row for the username is blocked; false when the contact is
			// unknown.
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
					// allowed is stored as 1 or 0, so a value above 0 means granted; names are
					// appended with a trailing comma, giving "a,b," for two allowed users and ""
					// for none.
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
					// Same filter as getAllowedUsers, but the names come back as a list without
					// separators.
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

	/**
	 * Walks every tracking row and handles those with time_enabled set and an end_time. An end
	 * still in the future only resets status to 0; a past end starts DrawPolyLine, which fetches
	 * the route asynchronously, so the returned empty string says nothing about the outcome.
	 */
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
					// Index 5 is time_enabled and 4 end_time; rows disabled by delete_tracking
					// after a fetch fail this test, which keeps a finished entry from being
					// fetched again.
					if (fields.getInt(5)>0 && !TextUtils.isEmpty(stringdate)) {
						// Both times are parsed by DateFormats.LocalDBDate into epoch
						// milliseconds; the start value is what is sent to the server, as text.
						long miliseconds = dateFormats.LocalDBDate(stringdate).getTime();
						Logs.e("miliseconds", "" + miliseconds + "," + System.currentTimeMillis());
						long startmiliseconds = dateFormats.LocalDBDate(fields.getString(3)).getTime();
						if (miliseconds > System.currentTimeMillis()) {
							UpdateTracking_Status(fields.getInt(0),0);
						}
						else {
							Logs.e("else","else");
							final String username = fields.getString(1);
							String text = ""+startmiliseconds;
							final int trackAlert = fields.getInt(0);
							final String startDate = fields.getString(3);
							final String endDate = stringdate;
							final Context context = mContext;
							// The request is only queued here and the cursor closes long before
							// the response arrives, so every value the callback needs is copied
							// into final locals first.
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
		return "";
	}

	public void DrawPolyLine(final Context context, final String address, final String timestamp , final int trackAlert , final String startDate , final String endDate){
		RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
		// The request is a GET to Webservices.TrackUser with the username and start time as query
		// parameters, with spaces rewritten as %20 on the next line.
		String mapUrl = Webservices.TrackUser+"?username="+address+"&time="+timestamp;
		mapUrl = mapUrl.replace(" ","%20");
		Logs.e("geoCodeUrl",mapUrl);
		StringRequest strReq = new StringRequest(Request.Method.GET,
				mapUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The response body is decrypted by CommonMethods.Decrypt into the route text
					// that is stored as the snapshot data.
					String Location = CommonMethods.Decrypt(response);
					// Disabling the tracking row before saving means a failure further on still
					// stops SaveTrackigSnapshot from requesting this entry again.
					delete_tracking(trackAlert);
					// An alias tracking keeps the contact's alias name and image, as AlarmReceiver
					// does for an alias snapshot, and is told and shown as alias.
					boolean alias = DB.this instanceof AliasDB;
					Contacts contact = alias ? getSingleData(address) : null;
					String aliasName = contact != null ? contact.getAliasName() : "";
					long trackId = alias ? SaveTracking_Snapshot(address,startDate,endDate,Location,aliasName,contact != null ? contact.getImage_url() : "")
							: SaveTracking_Snapshot(address,startDate,endDate,Location,"","");
					// trackId is 0 when SaveTracking_Snapshot found the same user and time range
					// already stored, so no second notification is shown.
					if(trackId!=0) {
						Intent intent = new Intent(context,alias ? AliasSnapshotDetail.class : SnapshotDetail.class);
						// The intent carries the new snapshot id, the user, the time range and the
						// route for the detail screen the notification opens.
						CommonMethods.TrackingSnapShotAdapter(intent,trackId,address,startDate,endDate,Location,"",false);
						if (alias) {
							new AlarmReceiver().displayNotificationAlias(context,aliasName,intent);
						} else {
							displayNotification(context,CommonMethods.contactExists(address,context),intent);
						}
					}
				} catch (Exception e) {
					// An exception thrown by Decrypt leaves the tracking row enabled, so the next
					// SaveTrackigSnapshot pass requests it again; one thrown later is logged after
					// the row was already disabled.
					Logs.e("ex","e",e);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged; the row stays enabled and is requested again on
				// the next SaveTrackigSnapshot pass.
				Logs.e("app","onErrorResponse: ");
			}
		});
		// The request joins the shared queue from CustomVolleyRequestQueue, which runs it and
		// calls back later.
		requestQueue.add(strReq);
	}

	public Cursor getTrackingData(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Includes rows disabled by delete_tracking; the caller closes the cursor.
		Cursor res = db.rawQuery("select * from tracking where username=?",
				new String[]{String.valueOf(id)});
		return res;
	}

	public Cursor getAllAlerts(){
		final SQLiteDatabase db = this.getReadableDatabase();
		// Open cursor over the whole alerts table; the caller closes it.
		final Cursor res = db.rawQuery("select * from alerts",null);
		return res;
	}

	public Cursor getGroupData(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Logs.e("query","select * from groups where username='" + id + "'");
		// Open cursor for one group by username; several methods here read its column 4 member
		// JSON and close the cursor themselves.
		Cursor res = db.rawQuery("select * from groups where username=?",
				new String[]{String.valueOf(id)});
		return res;
	}

	public Cursor getGroupData() {
		SQLiteDatabase db = this.getReadableDatabase();
		Logs.e("query","select * from groups");
		// All groups, used by the recent chat builders; the caller closes the cursor.
		Cursor res = db.rawQuery("select * from groups", null);
		return res;
	}

	public Cursor getBroadcastData(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Logs.e("broadc","select * from broadcast where id='" + id + "'");
		// Looks up a list by its integer id passed as text; the caller closes the cursor.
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
		// Counts every contact, hidden and blocked ones included; the long from queryNumEntries is
		// narrowed to int.
		int numRows = (int) DatabaseUtils.queryNumEntries(db, "contacts");
		return numRows;
	}

	public boolean updatelastseen(String id, long value) {

		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Returns true whatever update reports, so a missing contact is not signalled; the other
		// boolean updaters below behave the same way.
		values.put("lastseen", value);
		database.update("contacts", values, "username = ? ",
				new String[] { id });
		return true;
	}

	public boolean updateMembers(String id, String value) {

		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Writes the member list JSON into the groups lastseen column, where CheckMemberShipExit
		// and GetGroupMember read it.
		values.put("lastseen", value);
		database.update("groups", values, "username = ? ",
				new String[] { id });
		return true;
	}


    public long UpdateAlert(int id, String user_id, String distance, String message, boolean distance_enabled, boolean location_enabled, boolean gps_enabled, boolean access_enabled, String created) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("username", user_id);
        contentValues.put("distance", distance);
        contentValues.put("city", message);
        contentValues.put("distance_enabled", distance_enabled);
        contentValues.put("gps_enabled", gps_enabled);
        contentValues.put("location_enabled", location_enabled);
        contentValues.put("access_enabled", access_enabled);
        // The created argument fills lat_lng, the column SaveAlert fills from lat_Lng, and created
        // itself is reset to the current time; message goes into city.
        contentValues.put("lat_lng", created);
        contentValues.put("created", System.currentTimeMillis());

        return db.update("alerts", contentValues, "id = ? ", new String[]{Integer.toString(id)});
    }

    public long UpdateAlert_Property(int id, String property) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // property names an alerts column, which is set to false, stored as 0.
        contentValues.put(property, false);

        return db.update("alerts", contentValues, "id = ? ", new String[]{Integer.toString(id)});
    }


    public boolean updateGroupStatus(String group_name, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Writes the groups status column, which GetGroupName returns and the recent chat builders
        // pass on.
        contentValues.put("status", status);
        db.update("groups", contentValues, "username = ? ", new String[]{group_name});
        return true;
    }

    public boolean updateGroupIcon(String group_name, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Group images live in image_url, index 3, which the recent chat builders pass on.
        contentValues.put("image_url", status);
        db.update("groups", contentValues, "username = ? ", new String[]{group_name});
        return true;
    }


    public boolean UpdateCustomNotifications(String group_name, String custom_status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Replaces the whole custom JSON of a contact, the object insertContact seeds with default
        // tones, vibration and lights.
        contentValues.put("custom", custom_status);
        db.update("contacts", contentValues, "username = ? ", new String[]{group_name});
        return true;
    }

    public boolean UpdateCustomGroupNotifications(String group_name, String custom_status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Same whole-object replacement for a group's custom JSON, which insertGroup seeds with
        // chat defaults only.
        contentValues.put("custom", custom_status);
        db.update("groups", contentValues, "username = ? ", new String[]{group_name});
        return true;
    }

    public boolean updateHidden(String group_name, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // hidden must be the text "true" or "false": readers compare it as a string, so any other
        // value drops the contact from both the visible and the hidden lists.
        contentValues.put("hidden", status);
        db.update("contacts", contentValues, "username = ? ", new String[]{group_name});
        return true;
    }

    public boolean updateLocation(String group_name, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // location is a free text column of contacts, separate from the track_user flag that
        // isLocationAllowed reads.
        contentValues.put("location", status);
        db.update("contacts", contentValues, "username = ? ", new String[]{group_name});
        return true;
    }

    public boolean UpdateCan_User(String table, String user_name, boolean can_track_user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // table names the table to update; in the schema here only contacts has a can_tracked
        // column, which TrackPermission reads.
        contentValues.put("can_tracked", can_track_user);
        db.update(table, contentValues, "username = ? ", new String[]{user_name});
        return true;
    }

    public boolean UpdateCan_UserPTT(String table, String user_name, boolean can_track_user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Writes can_ptt, which PTTPermission reads, in the table named by the first argument.
        contentValues.put("can_ptt", can_track_user);
        db.update(table, contentValues, "username = ? ", new String[]{user_name});
        return true;
    }


    public boolean Update_Is_Blocked(String table, String user_name, boolean status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // isblocked is a separate boolean column from the text blocked flag that BlockContact and
        // UnBlock set.
        contentValues.put("isblocked", status);
        db.update(table, contentValues, "username = ? ", new String[]{user_name});
        return true;
    }

    public boolean Update_Track_User(String table, String user_name, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // track_user takes an int here; GetPermissionTrackPTT selects values 2 and 3, and
        // isLocationAllowed any value above 0.
        contentValues.put("track_user", status);
        db.update(table, contentValues, "username = ? ", new String[]{user_name});
        return true;
    }

    public boolean Update_PTT_User(String table, String user_name, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // ptt_user takes an int; GetPermissionTrackPTT selects contacts where it is 2 or 3.
        contentValues.put("ptt_user", status);
        db.update(table, contentValues, "username = ? ", new String[]{user_name});
        return true;
    }

    public boolean updateUnread(String table, String group_name, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Sets an absolute count rather than adding; Update_Unread_Count reads the old value and
        // passes count + 1.
        contentValues.put("unread_count", status);
        Logs.e("text", group_name + "," + status);
        db.update(table, contentValues, "username = ? ", new String[]{group_name});
        return true;
    }

    public boolean UpdateChatUnread(String group_name, String status, String value, String new_value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The arguments are, in order, the table, the thread, the msg_status to match and the new
        // msg_status; every matching row of that thread changes.
        contentValues.put("msg_status", new_value);
        db.update(group_name, contentValues, "threadname = ? AND msg_status= ?", new String[]{status, value});
        return true;
    }

    public boolean updateStatus(String username, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        db.update("contacts", contentValues, "username = ? ", new String[]{username});
        return true;
    }

    public boolean BlockContact(String username) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // blocked is stored as text, matching the 'true' and 'false' comparisons in the queries.
        contentValues.put("blocked", "true");
        db.update("contacts", contentValues, "username = ? ", new String[]{username});
        return true;
    }

    public boolean UnBlock(String username) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("blocked", "false");
        db.update("contacts", contentValues, "username = ? ", new String[]{username});
        return true;
    }

    public Integer deletePanic(String query) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every panic row for the username and returns how many were removed.
        return db.delete("panic",
                "username= ? ", new String[]{query});
    }

    public Integer deleteGroup(String group_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The group's messages are deleted first and the group row second; only the second count
        // is returned.
        db.delete("groupchats",
                "threadname = ? ", new String[]{group_name});
        return db.delete("groups",
                "username= ? ", new String[]{group_name});
    }

    public Integer deleteBroadCast(String group_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Broadcast messages use the broadcast id as threadname, so one id clears both the
        // messages and the list.
        db.delete("broadcastchats",
                "threadname = ? ", new String[]{group_name});
        return db.delete("broadcast",
                "id= ? ", new String[]{group_name});
    }

    public ArrayList<Chats> getAllMessages(String threadname) {
        ArrayList<Chats> array_list = new ArrayList<Chats>();
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getReadableDatabase();
            // Ordered by the date text copied from each message's JSON in SaveMessage, so rows
            // without a date sort first.
            res = db.rawQuery("select * from chats where threadname=? order by date asc", new String[]{threadname});
            if (res != null)
                if (res.moveToFirst()) {
                    while (res.isAfterLast() == false) {
                        Chats chats = new Chats(res.getString(0),
                                res.getString(1), res.getString(2), res.getInt(3) > 0 ? true : false, res.getString(4), res.getString(5), SetNotificationValue(res.getString(1)));
                        // Columns 9 and 10 are upload and download.
                        chats.setUpload(res.getInt(9));
                        chats.setDownload(res.getInt(10));
                        array_list.add(chats);
                        res.moveToNext();
                    }
                }
        } finally {
            if (res != null) res.close();
        }
        return array_list;
    }

    public ArrayList<Chats> getAllMedia(String threadname) {
        ArrayList<Chats> array_list = new ArrayList<Chats>();
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getReadableDatabase();
            res = db.rawQuery("select * from chats where threadname=? order by date asc", new String[]{threadname});
            if (res != null)
                if (res.moveToFirst()) {
                    while (res.isAfterLast() == false) {
                        try {

                            String data = res.getString(2);

                            JSONObject jsonObject = new JSONObject(data);
                            Logs.d("JSONObject", "::" + jsonObject.toString());
                            // A message qualifies only if its JSON has message.LocalPath naming a
                            // file that still exists; a missing key or bad JSON throws
                            // JSONException and the row is skipped.
                            String localPath = jsonObject.getJSONObject("message").getString("LocalPath");
                            if (!TextUtils.isEmpty(localPath)) {
                                File imgFile = new File(localPath);
                                if (imgFile.exists()) {
                                    // Only AUDIO, IMAGE and VIDEO are kept; other types fall
                                    // through the switch without being added.
                                    switch (jsonObject.getString("type")) {

                                        case "AUDIO": {

                                            Chats chats = new Chats(res.getString(0),
                                                    res.getString(1), res.getString(2), res.getInt(3) > 0 ? true : false, res.getString(4), res.getString(5), SetNotificationValue(res.getString(1)));
                                            chats.setUpload(res.getInt(9));
                                            chats.setDownload(res.getInt(10));
                                            array_list.add(chats);
                                        }

                                        break;

                                        case "IMAGE": {
                                            Chats chats = new Chats(res.getString(0),
                                                    res.getString(1), res.getString(2), res.getInt(3) > 0 ? true : false, res.getString(4), res.getString(5), SetNotificationValue(res.getString(1)));
                                            chats.setUpload(res.getInt(9));
                                            chats.setDownload(res.getInt(10));
                                            array_list.add(chats);

                                        }
                                        break;
                                        case "VIDEO": {

                                            Chats chats = new Chats(res.getString(0),
                                                    res.getString(1), res.getString(2), res.getInt(3) > 0 ? true : false, res.getString(4), res.getString(5), SetNotificationValue(res.getString(1)));
                                            chats.setUpload(res.getInt(9));
                                            chats.setDownload(res.getInt(10));
                                            array_list.add(chats);

                                        }
                                        break;
                                    }

                                }
                            }

                        } catch (JSONException e) {

                        }
                        // moveToNext sits outside the inner try, so a skipped row still advances
                        // the cursor and the loop ends.
                        res.moveToNext();
                    }
                }
        } finally {
            if (res != null) res.close();
        }
        return array_list;
    }


    public ArrayList<Chats> getAllDocuments(String threadname) {

        ArrayList<Chats> array_list = new ArrayList<Chats>();
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getReadableDatabase();
            res = db.rawQuery("select * from chats where threadname=? order by date asc", new String[]{threadname});
            if (res != null)
                if (res.moveToFirst()) {
                    while (res.isAfterLast() == false) {
                        try {

                            String data = res.getString(2);

                            JSONObject jsonObject = new JSONObject(data);
                            Logs.d("JSONObject", "::" + jsonObject.toString());
                            String localPath = jsonObject.getJSONObject("message").getString("LocalPath");
                            if (!TextUtils.isEmpty(localPath)) {
                                File imgFile = new File(localPath);
                                if (imgFile.exists()) {
                                    // Same checks as getAllMedia, but only FILE messages are kept.
                                    switch (jsonObject.getString("type")) {

                                        case "FILE": {
                                            Chats chats = new Chats(res.getString(0),
                                                    res.getString(1), res.getString(2), res.getInt(3) > 0 ? true : false, res.getString(4), res.getString(5), SetNotificationValue(res.getString(1)));
                                            chats.setUpload(res.getInt(9));
                                            chats.setDownload(res.getInt(10));
                                            array_list.add(chats);
                                        }
                                        break;

                                    }

                                }
                            }

                        } catch (JSONException e) {

                        }
                        res.moveToNext();
                    }
                }
        } finally {
            if (res != null) res.close();
        }
        return array_list;
    }

    public ArrayList<Chats> getAllGroupMedia(String threadname) {
        ArrayList<Chats> array_list = new ArrayList<Chats>();
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getReadableDatabase();
            res = db.rawQuery("select * from groupchats where " +
                    "threadname=? order by date asc", new String[]{threadname});
            if (res != null)
                if (res.moveToFirst()) {
                    while (res.isAfterLast() == false) {
                        try {

                            String data = res.getString(2);

                            JSONObject jsonObject = new JSONObject(data);
                            Logs.d("JSONObject", ":1:" + jsonObject.toString());
                            String localPath = jsonObject.getJSONObject("message").getString("LocalPath");
                            if (!TextUtils.isEmpty(localPath)) {
                                File imgFile = new File(localPath);
                                if (imgFile.exists()) {
                                    switch (jsonObject.getString("type")) {

                                        case "AUDIO": {
                                            Chats chats = new Chats(res.getString(0),
                                                    res.getString(1), res.getString(2), res.getInt(3) > 0 ? true : false, res.getString(4), res.getString(5), 0);
                                            chats.setUpload(res.getInt(9));
                                            chats.setDownload(res.getInt(10));
                                            array_list.add(chats);
                                        }

                                        break;

                                        case "IMAGE": {
                                            Chats chats = new Chats(res.getString(0),
                                                    res.getString(1), res.getString(2), res.getInt(3) > 0 ? true : false, res.getString(4), res.getString(5), 0);
                                            chats.setUpload(res.getInt(9));
                                            chats.setDownload(res.getInt(10));
                                            array_list.add(chats);
                                        }
                                        break;
                                        case "VIDEO": {
                                            Chats chats = new Chats(res.getString(0),
                                                    res.getString(1), res.getString(2), res.getInt(3) > 0 ? true : false, res.getString(4), res.getString(5), 0);
                                            chats.setUpload(res.getInt(9));
                                            chats.setDownload(res.getInt(10));
                                            array_list.add(chats);
                                        }
                                        break;
                                    }

                                }
                            }

                        } catch (JSONException e) {

                        }
                        res.moveToNext();
                    }
                }
        } finally {
            if (res != null) res.close();
        }
        return array_list;
    }


    public ArrayList<Chats> getAllGroupDocuments(String threadname) {

        ArrayList<Chats> array_list = new ArrayList<Chats>();
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getReadableDatabase();
            res = db.rawQuery("select * from groupchats where " +
                    "threadname=? order by date asc", new String[]{threadname});
            if (res != null)
                if (res.moveToFirst()) {
                    while (res.isAfterLast() == false) {
                        try {
                            String data = res.getString(2);

                            JSONObject jsonObject = new JSONObject(data);
                            Logs.d("JSONObject", ":1:" + jsonObject.toString());
                            String localPath = jsonObject.getJSONObject("message").getString("LocalPath");
                            if (!TextUtils.isEmpty(localPath)) {
                                File imgFile = new File(localPath);
                                if (imgFile.exists()) {
                                    switch (jsonObject.getString("type")) {

                                        case "FILE": {
                                            // Same FILE filter as getAllDocuments, reading
                                            // groupchats and passing 0 as the notification value.
                                            Chats chats = new Chats(res.getString(0),
                                                    res.getString(1), res.getString(2), res.getInt(3) > 0 ? true : false, res.getString(4), res.getString(5), 0);
                                            chats.setUpload(res.getInt(9));
                                            chats.setDownload(res.getInt(10));
                                            array_list.add(chats);
                                        }
                                        break;

                                    }

                                }
                            }

                        } catch (JSONException e) {

                        }
                        res.moveToNext();
                    }
                }
        } finally {
            if (res != null) res.close();
        }
        return array_list;
    }


    public ArrayList<Chats> getAllBroadCastMedia(String threadname) {
        ArrayList<Chats> array_list = new ArrayList<Chats>();
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getReadableDatabase();
            // No date order here, so rows come back in SQLite's own order.
            res = db.rawQuery("select * from broadcastchats where " +
                    "threadname=?", new String[]{threadname});
            if (res != null)
                if (res.moveToFirst()) {
                    while (res.isAfterLast() == false) {
                        try {

                            String data = res.getString(2);

                            JSONObject jsonObject = new JSONObject(data);
                            Logs.d("JSONObject", ":1:" + jsonObject.toString());
                            String localPath = jsonObject.getJSONObject("message").getString("LocalPath");
                            if (!TextUtils.isEmpty(localPath)) {
                                File imgFile = new File(localPath);
                                if (imgFile.exists()) {
                                    switch (jsonObject.getString("type")) {

                                        case "AUDIO": {
                                            Chats chats = new Chats(res.getString(0),
                                                    res.getString(1), res.getString(2), res.getInt(3) > 0 ? true : false, res.getString(4), res.getString(5), 0);

                                            chats.setUpload(res.getInt(9));
                                            chats.setDownload(res.getInt(10));
                                            array_list.add(chats);
                                        }
                                        break;

                                        case "IMAGE": {
                                            Chats chats = new Chats(res.getString(0),
                                                    res.getString(1), res.getString(2), res.getInt(3) > 0 ? true : false, res.getString(4), res.getString(5), 0);
                                            chats.setUpload(res.getInt(9));
                                            chats.setDownload(res.getInt(10));
                                            array_list.add(chats);
                                        }
                                        break;
                                        case "VIDEO": {
                                            Chats chats = new Chats(res.getString(0),
                                                    res.getString(1), res.getString(2), res.getInt(3) > 0 ? true : false, res.getString(4), res.getString(5), 0);
                                            chats.setUpload(res.getInt(9));
                                            chats.setDownload(res.getInt(10));
                                            array_list.add(chats);
                                        }
                                        break;
                                    }

                                }
                            }

                        } catch (JSONException e) {

                        }
                        res.moveToNext();
                    }
                }
        } finally {
            if (res != null) res.close();
        }
        return array_list;
    }


public ArrayList<String> getAllRoaster() {
        ArrayList<String> roasters = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // 1. Query contacts where hidden is false
            cursor = db.rawQuery("select * from contacts where hidden='false'", null);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // 2. Append the "@localhost" suffix to the username
                    roasters.add(cursor.getString(1) + "@localhost");
                    cursor.moveToNext();
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return roasters;
    }

    public ArrayList<String> getAllPanic (){
        ArrayList<String> panic= new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.rawQuery("select * from panic", null);
            if (cursor != null && cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    // Builds the same username@localhost form as getAllRoaster, one entry per
                    // panic row, duplicates included.
                    panic.add(cursor.getString(1) + "@localhost");
                    cursor.moveToNext(); }
            }
        }
        finally {
             if(cursor!=null) {
                 cursor.close();
             }
        }
        return panic;
    }

    //Delete ALl Snaps
    public void deleteAllSnapshots() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Passing null as the where clause removes every snapshot row.
        db.delete("snapshots", null, null);
    }
    //Delete Single Snaps
    public void deleteSnapshots(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("snapshots", "id = ? ", new String[]{Integer.toString(id)});
    }
    //Get Snaps
    public ArrayList<Snapshots> getAllSnapshots() {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Snapshots> snap = new ArrayList<>();
        try {
            cursor = db.rawQuery("select * from snapshots order by id desc", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Newest first by id; index 4, type, becomes a boolean by testing above 0.
                    Snapshots snapshots = new Snapshots(cursor.getInt(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), (cursor.getInt(4) > 0),
                            cursor.getString(5), cursor.getString(6));
                    snap.add(snapshots);
                    cursor.moveToNext(); }
            }
        } finally {
                if(cursor!=null) {
                    cursor.close();
                }
            }
        return snap;
    }
    //Delete ALl Tracking Snaps
    public void deleteAllTrackingSnapShot() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("tracking_snapshot", null, null);
    }
    //Delete Single Tracking Snaps
    public void deleteTrackingSnapShot(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes one tracking snapshot by row id, the id that DrawPolyLine put into the
        // notification intent.
        db.delete("tracking_snapshot", "id = ? ", new String[]{Integer.toString(id)});
    }
    //Get Tracks Snaps
    public ArrayList<Snapshots> getAllTrackingSnapshots() {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Snapshots> snap = new ArrayList<>();
        try {
            cursor = db.rawQuery("select * from tracking_snapshot order by id desc", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Uses the Snapshots constructor that takes start and end time strings; the
                    // seven columns are read in table order.
                    Snapshots snapshots = new Snapshots(cursor.getInt(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4),
                            cursor.getString(5), cursor.getString(6));
                    snap.add(snapshots);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return snap;
    }
    //Delete ALl Alert_Notifications
    public void deleteAllAlertNotifications() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("alert_not", null, null);
    }
    //Delete Single Alert_Notifications
    public void deleteAlertNotifications(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("alert_not", "id = ? ", new String[]{Integer.toString(id)});
    }
    //Get Alerts_Notifications
    public ArrayList<Snapshots> getAll_Alert_Notifications() {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Snapshots> notification = new ArrayList<>();
        try {
            cursor = db.rawQuery("select * from alert_not order by id desc", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Only the first six columns are read; latitude, longitude and distance stay
                    // out of these objects, while LastAlertValue does read them.
                    Snapshots snapshots = new Snapshots(cursor.getInt(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), false, cursor.getString(4),
                            cursor.getString(5));
                    notification.add(snapshots);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notification;
    }
    //Group Query For Group Chats of a thread
    public ArrayList<Chats> getAllGroupMessages(String contact) {
        ArrayList<Chats> info = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.rawQuery("select * from groupchats where threadname=? order by date asc", new String[]{String.valueOf(contact)});
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Chat type comes from the row, and the notification value is 0 for groups.
                    Chats ack = new Chats(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                            cursor.getString(4), cursor.getString(5), 0);
                    ack.setUpload(cursor.getInt(9));
                    ack.setDownload(cursor.getInt(10));
                    info.add(ack);
                    cursor.moveToNext(); }
            }
        } finally {
                if(cursor!=null) {cursor.close();}}
        return info;
    }

    //Broadcast Query For Broadcast Chats of a thread
    public ArrayList<Chats> getAllBroadcastMessages(String contact) {
        ArrayList<Chats> info = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Broadcast messages of one list, in SQLite's own order since no date ordering is
            // given.
            cursor = db.rawQuery("select * from broadcastchats where threadname=?", new String[]{String.valueOf(contact)});
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Chats ack = new Chats(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                            cursor.getString(4), cursor.getString(5), 0);
                    ack.setUpload(cursor.getInt(9));
                    ack.setDownload(cursor.getInt(10));
                    info.add(ack);
                    cursor.moveToNext(); }
            }
        } finally {
            if(cursor!=null) {cursor.close();}}
        return info;
    }


    // Single Chat Query by message id
    public Chats getSingleMessages(String id) {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.rawQuery("select * from chats where id=? order by date asc", new String[]{String.valueOf(id)});

            if (cursor != null && cursor.moveToFirst()) {
                // The sixth argument is the literal "0", not the row's chat_type.
                ack = new Chats(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                        cursor.getString(4), "0", SetNotificationValue(cursor.getString(1)));
                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10)); }
        } finally {
            if(cursor!=null) {cursor.close();}}
        return ack;
    }
    //Single Chat Upload Query: first own message not yet uploaded
    public Chats getSingleUploadMessages() {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Picks the oldest own row with upload 0; SaveMessage writes -1, so a row is only
            // found after UpdateChatUploadStatus has set upload to 0.
            cursor = db.rawQuery("select * from chats where upload='0' AND from_me='1' order by date asc", null);

            if (cursor != null && cursor.moveToFirst()) {
                ack = new Chats(cursor.getString(0),
                cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                cursor.getString(4), "0", SetNotificationValue(cursor.getString(1)));
                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10));
            }
        }
        finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return ack; }
    //Single Chat Download Query: first received message not yet downloaded
    public Chats getSingleDownloadMessages() {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Mirror of the upload query for received rows with download 0, a value only
            // UpdateChatDownloadStatus writes here.
            cursor = db.rawQuery("select * from chats where download='0' AND from_me='0' order by date asc", null);

            if (cursor != null && cursor.moveToFirst()) {
                ack = new Chats(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                        cursor.getString(4), "0", SetNotificationValue(cursor.getString(1)));
                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10)); }
        } finally {
            if(cursor!=null) {cursor.close();}}
        return ack; }
    // Single Broadcast Chat Query by message id
    public Chats getSingleBroadcastMessages(String id) {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Looks up one broadcast message by id; null when absent.
            cursor = db.rawQuery("select * from broadcastchats where id=?", new String[]{String.valueOf(id)});

            if (cursor != null && cursor.moveToFirst()) {
                ack = new Chats(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                        cursor.getString(4), "0", SetNotificationValue(cursor.getString(1)));

                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10)); }
        } finally {
            if(cursor!=null) {cursor.close();}}
        return ack;
    }
    //Single Broadcast Upload Query: first own message not yet uploaded
    public Chats getSingleBroadcastUploadMessages() {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // broadcastchats defaults upload to 0, so a broadcast row inserted without an explicit
        // upload value would match here at once.
        try { cursor = db.rawQuery("select * from broadcastchats where upload='0' AND from_me='1' order by date asc",null);
            if (cursor != null && cursor.moveToFirst()) {
                ack = new Chats(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                        cursor.getString(4), "0", SetNotificationValue(cursor.getString(1)));
                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10));
            }
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return ack;
    }
    //Single Group Upload Query: first own message not yet uploaded
    public Chats getSingleGroupUploadMessages() {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try { cursor = db.rawQuery("select * from groupchats where upload='0' AND from_me='1' order by date asc",null);
            if (cursor != null && cursor.moveToFirst()) {
                // Group rows are returned with chat type "1" and notification value 0.
                ack = new Chats(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                        cursor.getString(4), "1", 0);
                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10));
            } }
        finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return ack;
    }
    //Single Group Download Query: first received message not yet downloaded
    public Chats getSingleGroupDownloadMessages() {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try { cursor = db.rawQuery("select * from groupchats where download='0' AND from_me='0' order by date asc",null);
            if (cursor != null && cursor.moveToFirst()) {
                // Mirror of the group upload query for received group rows with download 0.
                ack = new Chats(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                        cursor.getString(4), "1", 0);
                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10));
            }
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return ack; }
    // Single Group Chat Query by message id
    public Chats getSingleGroupMessages(String id) {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.rawQuery("select * from groupchats where id=? order by date asc", new String[]{String.valueOf(id)});
            if (cursor != null && cursor.moveToFirst()) {
                // One group message by id, with chat type "1" and notification value 0; null when
                // absent.
                ack = new Chats(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                        cursor.getString(4), "1", 0);
                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10)); }
        }finally {
            if(cursor!=null) {cursor.close();}}
        return ack;
    }
    ////Get ALL Message For Notifications
    public ArrayList<Chats> getNotificationUnReadMessages() {
    Cursor cursor = null;
    ArrayList<Chats> info = new ArrayList<>();
    SQLiteDatabase db = this.getReadableDatabase();
        try {
            // 1. Get usernames from the contacts table
            cursor = db.rawQuery("select username from contacts where hidden='false' and unread_count!='0'", null);
            // 2. Loop
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Cursor subCursor = null;
                    try {
                        // Unread incoming chat rows of this contact
                        String sql = "select * from chats"
                                + " where msg_status!='4' and "
                                + "from_me='0' and "
                                + "threadname=? order by date asc";

                        // Each contact's thread gets its own sub-cursor, so only two cursors are
                        // open at a time.
                        subCursor = db.rawQuery(sql, new String[]{String.valueOf(cursor.getString(0))});

                        if (subCursor != null && subCursor.moveToFirst()) {
                            while (!subCursor.isAfterLast()) {

                                // SKIP LOGIC: If this is a type 10 message, don't show it in the notification list
                                if(subCursor.getString(4).equalsIgnoreCase("10")) {
                                    // The cursor must move before continue; otherwise the while
                                    // loop would test the same row forever.
                                    subCursor.moveToNext();
                                    continue;
                                }

                                // One-to-one entries carry chat type "0" and the contact's
                                // notification value; group entries below carry "1" and 0.
                                Chats ack = new Chats(subCursor.getString(0),
                                        subCursor.getString(1), subCursor.getString(2),
                                        (subCursor.getInt(3) > 0), subCursor.getString(4),
                                        "0", SetNotificationValue(subCursor.getString(1)));

                                ack.setUpload(subCursor.getInt(9));
                                ack.setDownload(subCursor.getInt(10));
                                info.add(ack);
                                subCursor.moveToNext();
                            }
                        }
                    } finally {
                        // Close the sub-cursor BEFORE moving to the next contact
                        if (subCursor != null) {
                            subCursor.close();
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        // Group Logic follows
        Cursor cursor1 = null;
        try {
            // Groups are not filtered by hidden, as the groups table has no such column.
            cursor1 = db.rawQuery("select username from groups where unread_count!='0'", null);
            if (cursor1 != null && cursor1.moveToFirst()) {
                while (!cursor1.isAfterLast()) {
                    Cursor subCursor1 = null;
                    try {
                        String sql1 = "select * from groupchats"
                                + " where msg_status!='4' and "
                                + "from_me='0' and "
                                + "threadname=? order by date asc";
                        subCursor1 = db.rawQuery(sql1, new String[]{String.valueOf(cursor1.getString(0))});
                        if (subCursor1 != null && subCursor1.moveToFirst()) {
                            while (!subCursor1.isAfterLast()) {
                                // SKIP LOGIC for Group Text
                                // This prevents text response from appearing in the notification tab
                                if(subCursor1.getString(4).equalsIgnoreCase("10")) {
                                    subCursor1.moveToNext();
                                    continue;
                                }

                                Chats ack1 = new Chats(subCursor1.getString(0),
                                        subCursor1.getString(1), subCursor1.getString(2),
                                        (subCursor1.getInt(3) > 0), subCursor1.getString(4),
                                        "1", 0);

                                ack1.setUpload(subCursor1.getInt(9));
                                ack1.setDownload(subCursor1.getInt(10));
                                info.add(ack1);
                                subCursor1.moveToNext();
                            }
                        }
                    } finally {
                        if (subCursor1 != null) {
                            subCursor1.close();
                        }
                    }
                    cursor1.moveToNext();
                }
            }
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        // One list: all contact messages first, then all group messages, each thread in date
        // order.
        return info;
    }
  // Checks whether the user is listed in the group's member data
  public boolean CheckMemberShipExit(String myName, String name) {
      boolean status = false;
      Cursor cursor = null;
      try {
          cursor = getGroupData(name);
          if (cursor != null && cursor.moveToFirst()) {
              try {
                  // Column 4 of groups holds the member JSON array; names compare without regard
                  // to case, and a malformed array or a missing group leaves the result false.
                  JSONArray member = new JSONArray(cursor.getString(4));
                  for (int i = 0; i < member.length(); i++) {
                      if (member.getJSONObject(i).getString("username").equalsIgnoreCase(myName)) {
                          status = true;
                          break;
                      }
                  }
                  Logs.e("Status", "::" + status);
              } catch (JSONException e) {
                  //do nothing
              }}
      } finally {
          if(cursor!=null) {
              cursor.close();
          }
      }
      return status;
  }
    public ArrayList<Chats> getUserStatusPendingRead(String contact) {
        ArrayList<Chats> info = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Received rows of one thread whose msg_status is '10', oldest first.
            cursor = db.rawQuery("select * from chats where msg_status='10' and threadname=? and from_me='0' order by date asc", new String[]{String.valueOf(contact)});
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Chats ack = new Chats(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                            cursor.getString(4), cursor.getString(5), SetNotificationValue(cursor.getString(1)));
                    ack.setUpload(cursor.getInt(9));
                    ack.setDownload(cursor.getInt(10));
                    info.add(ack);
                    cursor.moveToNext(); }
            }
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return info;
    }


    public ArrayList<Chats> getUserStatusDelivery() {
        ArrayList<Chats> info = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Received one-to-one rows still at msg_status '1', across all threads, oldest first.
            cursor = db.rawQuery("select * from chats where msg_status='" + "1" + "' and from_me='0' " + "order by date asc", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Chats ack = new Chats(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                            cursor.getString(4), cursor.getString(5), SetNotificationValue(cursor.getString(1)));
                    ack.setUpload(cursor.getInt(9));
                    ack.setDownload(cursor.getInt(10));
                    info.add(ack);
                    cursor.moveToNext(); }
            }
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return info;
    }
    // Own group messages still at status 1
    public ArrayList<Chats> getGroupFailMessages() {
        ArrayList<Chats> info = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Selects own group rows at msg_status '1' across all groups, oldest first.
            cursor = db.rawQuery("select * from groupchats where msg_status='" + "1" + "' and from_me='1' " + "order by date asc", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Chats ack = new Chats(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                            cursor.getString(4), "1", 0);
                    ack.setUpload(cursor.getInt(9));
                    ack.setDownload(cursor.getInt(10));
                    info.add(ack);
                    cursor.moveToNext();}
            }
        } finally {
                if(cursor!=null) {cursor.close();}}
        return info;
    }



    public ArrayList<Chats> getGroupUnreadMessages() {

        ArrayList<Chats> chats = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        // Selects own group rows still at msg_status '0', oldest first.
        String queryStr = "select * from groupchats where msg_status='0' and from_me='1' order by date asc";
        Cursor c = null;

        try {
            c = sqLiteDatabase.rawQuery(queryStr, null);
            if (c != null && c.moveToFirst()) {

                while (!c.isAfterLast()) {
                    boolean isFav = (c.getInt(3) > 0);
                    Chats chat = new Chats(c.getString(0), c.getString(1), c.getString(
                            2), isFav, c.getString(4), "1",0);
                    chat.setUpload(c.getInt(9));
                    chat.setDownload(c.getInt(10));
                    chats.add(chat);
                    c.moveToNext();

                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return chats;
    }

    public ArrayList<Chats> getGroupStatusPendingRead(String threadName) {

        ArrayList<Chats> chats = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Received group rows of one thread at msg_status '10', oldest first.
        String queryStr = "select * from groupchats where msg_status='10' and threadname=? and from_me='0' order by date asc";
        Cursor c = null;

        try {
            c = sqLiteDatabase.rawQuery(queryStr, new String[]{String.valueOf(threadName)});
            if (c != null && c.moveToFirst()) {

                while (!c.isAfterLast()) {
                    boolean isFav = (c.getInt(3) > 0);
                    Chats chat = new Chats(c.getString(0), c.getString(1), c.getString(
                            2), isFav, c.getString(4), "1",0);
                    chat.setUpload(c.getInt(9));
                    chat.setDownload(c.getInt(10));
                    chats.add(chat);
                    c.moveToNext();

                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return chats;
    }

    public ArrayList<Chats> getGroupStatusDelivery() {

        ArrayList<Chats> chats = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        // Received group rows still at msg_status '1', across all groups.
        String queryStr = "select * from groupchats where msg_status='1' and from_me='0' order by date asc";

        Cursor c = null;

        try {
            c = sqLiteDatabase.rawQuery(queryStr, null);
            if (c != null && c.moveToFirst()) {

                while (!c.isAfterLast()) {
                    boolean isFav = (c.getInt(3) > 0);
                    Chats chat = new Chats(c.getString(0), c.getString(1), c.getString(
                            2), isFav, c.getString(4), "1", 0);
                    chat.setUpload(c.getInt(9));
                    chat.setDownload(c.getInt(10));
                    chats.add(chat);
                    c.moveToNext();

                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return chats;
    }

    public ArrayList<Chats> getUserUnsentMessages() {

        ArrayList<Chats> userUnsentMessages = new ArrayList<>();
        SQLiteDatabase sqdb = this.getReadableDatabase();
        // Own one-to-one rows at msg_status '0', oldest first.
        String query = "select * from chats where msg_status='0' and from_me='1' order by date asc";
        Cursor c = null;

        try {
            c = sqdb.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    boolean isFav = (c.getInt(3) > 0);
                    Chats chat = new Chats(c.getString(0), c.getString(1), c.getString(
                            2), isFav, c.getString(4), c.getString(5),
                            SetNotificationValue(c.getString(1)));
                    chat.setUpload(c.getInt(9));
                    chat.setDownload(c.getInt(10));
                    userUnsentMessages.add(chat);
                    c.moveToNext();

                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return userUnsentMessages;
    }

    public ArrayList<Chats> getBroadCastUnsentMessages() {

        ArrayList<Chats> broadCastUnsentMessages = new ArrayList<>();
        SQLiteDatabase sqdb = this.getReadableDatabase();
        // Own broadcast rows at msg_status '0', in SQLite's own order.
        String query = "select * from broadcastchats where msg_status='0' and from_me='1'";
        Cursor c = null;

        try {
            c = sqdb.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {

                    boolean isFav = (c.getInt(3) > 0);
                    Chats chat = new Chats(c.getString(0), c.getString(1), c.getString(2), isFav, c.getString(
                            4), c.getString(5), SetNotificationValue(c.getString(1)));
                    chat.setUpload(c.getInt(9));
                    chat.setDownload(c.getInt(10));
                    broadCastUnsentMessages.add(chat);
                    c.moveToNext();

                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return broadCastUnsentMessages;
    }

    public ArrayList<Chats> getUserMissingMessages() {

        ArrayList<Chats> userMissedMessages = new ArrayList<>();

        SQLiteDatabase sqdb = this.getReadableDatabase();
        // Own rows at msg_status '1' that UpdateMessage has marked with Constants.CHAT_FAIL; this
        // Chats constructor also carries chat_mode and attempt from columns 6 and 7.
        String query = "select * from chats where msg_status='1' and from_me='1' AND chat_mode='" + Constants
                .CHAT_FAIL + "' " + "order by date asc";
        Cursor c = null;

        try {
            c = sqdb.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {

                    boolean isFav = (c.getInt(3) > 0);
                    Chats chat = new Chats(c.getString(0), c.getString(1), c.getString(2), isFav, c.getString(
                            4), c.getString(5), SetNotificationValue(c.getString(1)), c.getString(6), c.getInt(7));
                    chat.setUpload(c.getInt(9));
                    chat.setDownload(c.getInt(10));
                    userMissedMessages.add(chat);
                    c.moveToNext();

                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return userMissedMessages;
    }

    public Chats getUserMissingMessages(String id) {

        SQLiteDatabase sqdb = this.getReadableDatabase();
        Chats chat = null;
        // Looks up one row by id whatever its status or mode; null when absent.
        String query = "select * from chats where id=? order by date asc";
        Cursor c = null;

        try {
            c = sqdb.rawQuery(query, new String[]{String.valueOf(id)});
            if (c != null && c.moveToFirst()) {

                boolean isFav = (c.getInt(3) > 0);
                chat = new Chats(c.getString(0), c.getString(1), c.getString(2), isFav, c.getString(
                        4), c.getString(5), SetNotificationValue(c.getString(1)), c.getString(6), c.getInt(7));
                chat.setUpload(c.getInt(9));
                chat.setDownload(c.getInt(10));

            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return chat;
    }

    public Chats getUserMissingGroupMessages(String id) {

        SQLiteDatabase sqdb = this.getReadableDatabase();
        Chats chat = null;
        // One group row by id with chat_mode and attempt; null when absent.
        String query = "select * from groupchats where id=? order by date asc";
        Cursor c = null;

        try {
            c = sqdb.rawQuery(query, new String[]{String.valueOf(id)});
            if (c != null && c.moveToFirst()) {

                boolean isFav = (c.getInt(3) > 0);
                chat = new Chats(c.getString(0), c.getString(1), c.getString(2), isFav, c.getString(
                        4), "1", 0, c.getString(6), c.getInt(7));
                chat.setUpload(c.getInt(9));
                chat.setDownload(c.getInt(10));

            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return chat;
    }

    public ArrayList<Chats> getUserMissingGroupMessages() {

        ArrayList<Chats> userMissedMessages = new ArrayList<>();

        SQLiteDatabase sqdb = this.getReadableDatabase();
        // Unlike the one-to-one version, this does not filter on msg_status, only on own rows in
        // the fail mode.
        String query = "select * from groupchats where from_me='1' AND chat_mode='" + Constants.CHAT_FAIL
                + "' order by date asc";

        Cursor c = null;

        try {
            c = sqdb.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {

                    boolean isFav = (c.getInt(3) > 0);
                    Chats chat = new Chats(c.getString(0), c.getString(1), c.getString(2), isFav, c.getString(
                            4), "1", 0, c.getString(6), c.getInt(7));
                    chat.setUpload(c.getInt(9));
                    chat.setDownload(c.getInt(10));
                    userMissedMessages.add(chat);
                    c.moveToNext();

                }
            }

        } finally {
            if (c != null) {
                c.close();
            }

        }
        return userMissedMessages;
    }

    public int SetNotificationValue(String id) {
        int count = 0;
        // Reads column 12, notification, of the contact whose username equals the thread name; a
        // thread without a contact row gives 0.
        Cursor c = getData(id);
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    count = c.getInt(12);
                }

            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    public ArrayList<Notifications> getNotifications() {

        ArrayList<Notifications> notifications = new ArrayList<>();
        SQLiteDatabase sqdb = this.getReadableDatabase();
        String query = "select * from alerts";
        Cursor c = null;

        try {
            c = sqdb.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {

                    // Only id, username and distance of each alerts row reach the Notifications
                    // object.
                    notifications.add(new Notifications(c.getInt(0), c.getString(1), c.getString(
                            2)));
                    c.moveToNext();

                }
            }


        } finally {
            if (c != null) {
                c.close();
            }
        }

        return notifications;

    }

    public ArrayList<String> getStatus() {

        ArrayList<String> status = new ArrayList<>();
        SQLiteDatabase sqdb = this.getReadableDatabase();
        // Newest first, since ids grow with each insertStatus.
        String query = "select * from status order by id desc";
        Cursor c = null;

        try {
            c = sqdb.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {

                    status.add(c.getString(1));
                    c.moveToNext();

                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return status;

    }

    /**
     * Builds the chat list in three passes, appended in this order: one row per one-to-one thread
     * joined with its contact, one entry per group, and one per broadcast list. Threads of hidden
     * contacts are dropped, threads without a contact row get a placeholder, and groups and lists
     * with no messages still appear with an empty message and date 0.
     */
    public ArrayList<RecentChats> getRecentChats() {

        ArrayList<RecentChats> recentChats = new ArrayList<>();
        SQLiteDatabase sqdb = this.getReadableDatabase();
        // Grouping by threadname gives one chats row per thread, and the threads are then ordered
        // by that row's date.
        String queryStr = "select *from chats group by threadname order by date asc";

        Cursor c = null;

        try {
            c = (sqdb).rawQuery(queryStr, null);
            if (c != null && c.moveToFirst()) {

                // Keeps the previous row's date when a row's JSON cannot be read
                String date = "0";
                while (!c.isAfterLast()) {

                    String id = c.getString(1);
                    try {
                        json = new JSONObject(c.getString(2));
                        date = json.getString("date");
                    } catch (JSONException ignored) {

                    }

                    // The contact row supplies image, status, unread count at index 5,
                    // notification, privacy values, verify and hashTag.
                    Cursor neighboursData = getData(id);
                    neighboursData.moveToFirst();

                    try {

                        if (neighboursData != null && neighboursData.moveToFirst()) {

                            int type = neighboursData.getInt(5);
                            // Index 9 is hidden; only "false" is listed, so a contact holding any
                            // other text is dropped as well.
                            if (neighboursData.getString(9).equals("false")) {

                                // The seventh argument is 0 here, 1 for groups and 2 for
                                // broadcasts; the sixth carries the unread count for contacts and
                                // groups.
                                RecentChats chat =
                                        new RecentChats(id, neighboursData.getString(3), neighboursData.getString(2), c
                                                .getString(2), Long.parseLong(date), type, 0, false, c.getString(
                                                4), neighboursData.getInt(12), neighboursData.getInt(14), neighboursData
                                                .getInt(15), neighboursData.getInt(16), "", "", neighboursData.getInt(23),
                                                neighboursData.getString(24), c.getInt(3)>0);
                                chat.setUpload(c.getInt(9));
                                chat.setDownload(c.getInt(10));
                                recentChats.add(chat);

                            }

                        } else {

                            // Placeholder for a thread with no contact row: empty image and
                            // status, unread 0, NON_VERIFY_CONTACTS, and upload and download -1.
                            RecentChats chat = new RecentChats(id, "", "", c.getString(2), Long.parseLong(date), 0, 0, false, c
                                    .getString(4), 0, 0, 0, 0, "", "", Constants.NON_VERIFY_CONTACTS, "",c.getInt(3)>0);

                            chat.setUpload(-1);
                            chat.setDownload(-1);
                            recentChats.add(chat);
                        }

                    } finally {
                        if (neighboursData != null) {
                            neighboursData.close();
                        }
                    }

                    c.moveToNext();

                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        //Group Chat
        Cursor groupChatData = null;

        try {

            groupChatData = getGroupData();

            if (groupChatData != null && groupChatData.moveToFirst()) {

                while (!groupChatData.isAfterLast()) {

                    String id = groupChatData.getString(1);
                    int type = groupChatData.getInt(5);
                    // One groupchats row per group, fetched with the group's username as thread.
                    String queryStr1 = "select *from groupchats where threadname=? group by threadname order by date asc";

                    Cursor rawQuery = sqdb.rawQuery(queryStr1, new String[]{String.valueOf(id)});
                    try {
                        if (rawQuery != null && rawQuery.moveToFirst()) {

                            // A group row whose message JSON lacks a date throws here, and the
                            // catch below leaves that group out of the list.
                            json = new JSONObject(rawQuery.getString(2));
                            String date = json.getString("date");


                            RecentChats chat =
                                    new RecentChats(id, groupChatData.getString(3), groupChatData.getString(2),
                                            rawQuery.getString(2), Long.parseLong(date), type, 1,false,
                                            rawQuery.getString(4), groupChatData.getInt(7), 0, 0, 0, "", "",
                                        groupChatData.getInt(9), "", rawQuery.getInt(3)>0);
                            chat.setUpload(rawQuery.getInt(9));
                            chat.setDownload(rawQuery.getInt(10));
                            recentChats.add(chat);

                        }
                        else {
                            RecentChats chat =
                                    new RecentChats(id, groupChatData.getString(3), groupChatData.getString(2),
                                            "", 0L, type, 1, false, "", groupChatData.getInt(7), 0, 0, 0, "", "",
                                            groupChatData.getInt(9), "", false);
                            chat.setUpload(-1);
                            chat.setDownload(-1);
                            recentChats.add(chat);

                        }
                    } catch (JSONException ignored) {
                        // Do nothing
                    } finally {
                        if (rawQuery != null) {
                            rawQuery.close();
                        }
                    }
                    groupChatData.moveToNext();

                }
            }

        } finally {
            if (groupChatData != null) {
                groupChatData.close();
            }
        }

        //Broadcast

        Cursor broadCastChatData = null;

        try {

            broadCastChatData = getBroadcastData();

            if (broadCastChatData != null && broadCastChatData.moveToFirst()) {

                while (!broadCastChatData.isAfterLast()) {

                    String id = broadCastChatData.getString(0);

                    // Ordered by id rather than date; with GROUP BY the query yields one row for
                    // the list.
                    String queryStr1 = "select * from broadcastchats where threadname=? group by threadname order by id desc ";

                    Cursor broadcastRows = sqdb.rawQuery(queryStr1, new String[]{String.valueOf(id)});
                    try {
                        if (broadcastRows != null && broadcastRows.moveToFirst()) {

                            json = new JSONObject(broadcastRows.getString(2));
                            String date = json.getString("date");


                            RecentChats chat =
                                    new RecentChats(id, "", broadCastChatData.getString(1), broadcastRows.getString(2), Long.parseLong(
                                            date), 2, 2,false, broadcastRows.getString(4), 0, 0, 0, 0, "", "",Constants.NON_VERIFY_CONTACTS
                                            , "",false);
                            chat.setUpload(broadcastRows.getInt(9));
                            chat.setDownload(broadcastRows.getInt(10));
                            recentChats.add(chat);

                        } else {

                            RecentChats chat = new RecentChats(id, "", broadCastChatData.getString(1), "", 0L, 2, 2, false, ""
                                    , 0, 0, 0, 0, "", "",Constants.NON_VERIFY_CONTACTS
                                    , "",false);
                            chat.setUpload(-1);
                            chat.setDownload(-1);
                            recentChats.add(chat);
                        }
                    } catch (JSONException ignored) {
                        // Do nothing
                    } finally {
                        if (broadcastRows != null) {
                            broadcastRows.close();
                        }
                    }
                    broadCastChatData.moveToNext();

                }
            }

        } finally {
            if (broadCastChatData != null) {
                broadCastChatData.close();
            }
        }

        return recentChats;
    }




    /**
     * Counterpart of getRecentChats for hidden chats: one-to-one threads are kept only when the
     * contact's hidden text is "true", threads with no contact row are added as placeholders, and
     * every group is added too; broadcast lists are not included.
     */
    public ArrayList<RecentChats> getHiddenRecentChats() {
        ArrayList<RecentChats> recentChatList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from chats group by threadname order by date asc", null);
            if (res != null && res.moveToFirst()) {
                // Keeps the last parsed date when a message's JSON cannot be read
                String date = "0";
                while (!res.isAfterLast()) {
                    String userName = res.getString(1);
                    Cursor data = null;
                    try {
                        json = new JSONObject(res.getString(2));
                        date = json.getString("date");
                    } catch (JSONException ignored) {

                    }
                    try {
                        data = getData(userName);
                        if (data != null && data.moveToFirst()) {
                            // Index 5, unread_count, goes in the same place getRecentChats uses
                            // for it.
                            int unreadCount = data.getInt(5);
                            Logs.e("user", "" + unreadCount);
                            if (!TextUtils.isEmpty(data.getString(9)) && data.getString(9).equals("true")) {
                                RecentChats recentChats = new RecentChats(userName, data.getString(3), data.getString(2), res.getString(2), Long.parseLong(date), unreadCount, 0, false, res.getString(4), data.getInt(12), data.getInt(14), data.getInt(15), data.getInt(16), "", "", data.getInt(23), data.getString(24), (res.getInt(3)) > 0);
                                recentChats.setUpload(res.getInt(9));
                                recentChats.setDownload(res.getInt(10));
                                recentChatList.add(recentChats);

                            }
                        } else {
                            RecentChats recentChats = new RecentChats(userName, "", "", res.getString(2), Long.parseLong(date), 0, 1, false, res.getString(4), 0, 0, 0, 0, "", "", Constants.NON_VERIFY_CONTACTS, "", false);
                            recentChats.setUpload(-1);
                            recentChats.setDownload(-1);
                            recentChatList.add(recentChats);

                        }
                    } finally {
                        if (data != null) {
                            data.close();
                        }
                    }
                    res.moveToNext();
                }
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
        // Add the group chats.
        Cursor groupData = null;
        try {
            groupData = getGroupData();

            if (groupData != null && groupData.moveToFirst()) {

                while (!groupData.isAfterLast()) {
                    String threadName = groupData.getString(1);
                    int unreadCount = groupData.getInt(5);
                    // res is reused for the per-group query after the first loop closed it; each
                    // one is closed in the inner finally.
                    res = db.rawQuery("select *from groupchats where threadname=? group by threadname order by date asc", new String[]{threadName});
                    try {
                        if (res != null && res.moveToFirst()) {
                            json = new JSONObject(res.getString(2));
                            String date = json.getString("date");
                            RecentChats recentChats = new RecentChats(threadName, groupData.getString(3), groupData.getString(2), res.getString(2), Long.parseLong(date), unreadCount, 1, false, res.getString(4), groupData.getInt(7), 0, 0, 0, "", "", groupData.getInt(9), "", (res.getInt(3)) > 0);
                            recentChats.setUpload(res.getInt(9));
                            recentChats.setDownload(res.getInt(10));
                            recentChatList.add(recentChats);
                        } else {

                            RecentChats recentChats = new RecentChats(threadName, groupData.getString(3), groupData.getString(2), "", 0L, unreadCount, 1, false, "", groupData.getInt(7), 0, 0, 0, "", "", groupData.getInt(9), "", false);
                            recentChats.setUpload(-1);
                            recentChats.setDownload(-1);
                            recentChatList.add(recentChats);
                        }
                    } catch (JSONException e) {

                    } finally {
                        if (res != null) {
                            res.close();
                        }
                    }
                    groupData.moveToNext();

                }

            }

        } finally {
            if (groupData != null) {
                groupData.close();
            }
        }
        return recentChatList;
    }

    public Integer deleteChat(String threadName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes all one-to-one messages of a thread and returns how many rows went.
        return db.delete("chats", "threadname= ? ", new String[]{threadName});
    }

    public void deleteAllChats() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears messages of all three kinds but leaves contacts, groups and broadcast lists.
        db.delete("chats", null, null);
        db.delete("groupchats", null, null);
        db.delete("broadcastchats", null, null);
    }

    public void deleteAllDataUsage() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Zeroes every counter in the row keyed ABC and stamps lastChangeDate with LocalDBDate of
        // now; if insertDataUsage never created that row, nothing changes.
        contentValues.put("messageSendCount", 0);
        contentValues.put("messageReceivedCount", 0);
        contentValues.put("mediaSendCount", 0);
        contentValues.put("mediaReceivedCount", 0);
        contentValues.put("statusSendCount", 0);
        contentValues.put("statusReceivedCount", 0);
        contentValues.put("outgoingUpdatesCount", 0);
        contentValues.put("incomingUpdatesCount", 0);
        contentValues.put("lastChangeDate", dateFormats.LocalDBDate(new Date()));
        // username is rewritten with the same key, so the row still matches later counter updates.
        contentValues.put("username", "ABC");
        db.update("dataUsage", contentValues, "username = ? ", new String[]{ "ABC"});
    }

    public Integer deleteGroupChat(String threadName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes all messages of one group thread, keeping the group row.
        return db.delete("groupchats", "threadname= ? ", new String[]{threadName});
    }

    public Integer deleteBroadcastChat(String threadName) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("broadcastchats", "threadname= ? ", new String[]{threadName});
    }

    public Integer deleteGroupMessages(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes one group message by id and returns the number removed.
        return db.delete("groupchats", "id= ? ", new String[]{id});
    }

    public Integer deleteMessages(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("chats", "id= ? ", new String[]{id});
    }

    public Integer deleteBroadcastMessages(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("broadcastchats", "id= ? ", new String[]{id});
    }

    /**
     * Returns true when no groupchats row has this id and false when one exists.
     */
    public boolean CheckGroupMessageExit(String messageid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from groupchats where id=?", new String[]{messageid});
            if (res != null && res.moveToFirst()) {
                return false;
            } else {
                return true;
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
    }

    public void Update_Unread_Count(String type, String thread) {
        Cursor res = null;
        // type "contacts" reads the contact row and anything else the group row; type is then the
        // table name updateUnread writes.
        if (type.equals("contacts")) {
            res = getData(thread);
        } else {
            res = getGroupData(thread);
        }
        try {
            if (res != null && res.moveToFirst()) {
                int count = res.getInt(5);
                // Column 5 is unread_count in both tables, so a count of 2 becomes 3; nothing
                // happens when the row is missing.
                updateUnread(type, thread, count + 1);
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
    }

    public boolean isLocationAllowed() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from contacts", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    // Index 7 of contacts is track_user; the first contact with a value above 0
                    // ends the scan with true.
                    int locationStatus = res.getInt(7);
                    if (locationStatus > 0) {
                        return true;
                    }
                    res.moveToNext();

                }
            }

        } finally {
            if (res != null) {
                res.close();
            }
        }
        return false;
    }

    public boolean isGroupLocationAllowed() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from grouppermissons", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    // Index 3 is allowed; true as soon as any permission row in any group is
                    // granted.
                    int locationStatus = res.getInt(3);
                    if (locationStatus > 0) {
                        return true;
                    }
                    res.moveToNext();

                }
            }

        } finally {
            if (res != null) {
                res.close();
            }
        }
        return false;
    }

    public ArrayList<String> getAllGroups() {
        ArrayList<String> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from groups", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    // Group usernames with surrounding whitespace trimmed.
                    array_list.add(res.getString(1).trim());
                    res.moveToNext();
                }
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return array_list;
    }

    public void UpdateCustomGroupNotification(int status, String group_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Writes the groups notification column at index 7, which the recent chat builders pass
        // on.
        contentValues.put("notification", status);
        db.update("groups", contentValues, "username=? ", new String[]{group_name});
    }

    public ArrayList<Calls> getAllCalls() {
        ArrayList<Calls> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from calls order by id desc", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    String username = res.getString(1);
                    // Each call is joined to its contact only if the contact is visible, so calls
                    // with hidden or unknown users are left out.
                    Contacts contacts = getSingleDataCalls(username);
                    if (contacts != null) {
                        Calls calls = new Calls(res.getInt(0), res.getString(1), res.getInt(2), res.getInt(3), res.getString(4), res.getString(5), res.getInt(6), contacts);
                        ArrayList<Calls> arrayList = new ArrayList<>();
                        arrayList.add(calls);
                        // Each Calls holds a one-element list containing itself.
                        calls.setCalls(arrayList);
                        array_list.add(calls);
                    }
                    res.moveToNext();
                }
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return array_list;

    }

    public void deletecalls(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("calls", "id = ? ", new String[]{Integer.toString(id)});
    }

    public void deleteAllCalls(String usernameValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the whole call history of one user.
        db.delete("calls", "userName = ? ", new String[]{usernameValue});
    }

    public void deleteAllCalls() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("calls", null, null);
    }

    public ArrayList<Calls> getAllHiddenCalls() {
        ArrayList<Calls> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from calls order by id desc", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    String username = res.getString(1);
                    // Keeps only calls whose user is a hidden contact; these objects get no
                    // setCalls list.
                    Contacts contacts = getSingleDataHiddenCalls(username);
                    if (contacts != null) {
                        Calls calls = new Calls(res.getInt(0), res.getString(1), res.getInt(2), res.getInt(3), res.getString(4), res.getString(5), res.getInt(6), contacts);
                        array_list.add(calls);
                    }
                    res.moveToNext();
                }
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return array_list;
    }

    public Contacts getSingleDataCalls(String username) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = null;
        try {
            // Same mapping as getSingleData, but null for hidden contacts.
            res = db.rawQuery("select * from contacts where username=? AND hidden='false'", new String[]{username});
            if (res != null && res.moveToFirst()) {
                Contacts contacts = new Contacts(res.getString(1), res.getString(2), res.getString(3), res.getString(4), res.getString(6), res.getInt(12), res.getInt(14), res.getInt(15), res.getInt(16), res.getInt(17), res.getString(21), res.getString(22), res.getInt(23), res.getString(24));
                return contacts;
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return null;
    }

    public Contacts getSingleDataHiddenCalls(String username) {
        SQLiteDatabase db = this.getReadableDatabase();


        Cursor res = null;
        Logs.e("query", "select * from contacts where username='" + username + "' AND hidden='true'");
        try {
            res = db.rawQuery("select * from contacts where username=? AND hidden='true'", new String[]{username});
            if (res != null && res.moveToFirst()) {
                Contacts contacts = new Contacts(res.getString(1), res.getString(2), res.getString(3), res.getString(4), res.getString(6), res.getInt(12), res.getInt(14), res.getInt(15), res.getInt(16), res.getInt(17), res.getString(21), res.getString(22), res.getInt(23), res.getString(24));
                return contacts;
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return null;
    }

    public boolean getCalls(String username, String starttime) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            // Returns true when the pair is absent, the condition SaveCalls needs before
            // inserting.
            res = db.rawQuery("select * from calls where userName=? AND startDateTime=?", new String[]{username, starttime});
            if (res != null && res.moveToFirst()) {
                return false;
            } else {
                return true;
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
    }

    public ArrayList<Contacts> getAllCotacts() {
        ArrayList<Contacts> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from contacts where hidden='false'", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    Contacts contacts = new Contacts(res.getString(1), res.getString(2), res.getString(3), res.getString(4), res.getString(6), res.getInt(12), res.getInt(14), res.getInt(15), res.getInt(16), res.getInt(17), res.getString(21), res.getString(22), res.getInt(23), res.getString(24));
                    Logs.d("Contacts", "::" + contacts.getVerify() + "::" + contacts.getUsername());
                    // Keeps only contacts that CommonMethods.ContactsNumberExits reports for this
                    // username and context.
                    if (CommonMethods.ContactsNumberExits(contacts.getUsername(), context))
                        array_list.add(contacts);
                    res.moveToNext();
                }
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return array_list;
    }

    public ArrayList<Contacts> getAllContactList() {

        ArrayList<Contacts> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {

            // Like getAllCotacts but without the hidden filter.
            res = db.rawQuery("select * from contacts", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    Contacts contacts = new Contacts(res.getString(1), res.getString(2), res.getString(3), res.getString(4), res.getString(6), res.getInt(12), res.getInt(14), res.getInt(15), res.getInt(16), res.getInt(17), res.getString(21), res.getString(22), res.getInt(23), res.getString(24));
                    Logs.d("Contacts", "::" + contacts.getVerify() + "::" + contacts.getUsername());
                    if (CommonMethods.ContactsNumberExits(contacts.getUsername(), context))
                        array_list.add(contacts);
                    res.moveToNext();
                }
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }

        return array_list;
    }

    public ArrayList<Contacts> getAllConstacts() {
        ArrayList<Contacts> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = null;
        try {
            // Visible contacts with no number check.
            res = db.rawQuery("select * from contacts where hidden='false'", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    Contacts contacts = new Contacts(res.getString(1), res.getString(2), res.getString(3), res.getString(4), res.getString(6), res.getInt(12), res.getInt(14), res.getInt(15), res.getInt(16), res.getInt(17), res.getString(21), res.getString(22), res.getInt(23), res.getString(24));
                    Logs.d("Contacts", "::" + contacts.getVerify() + "::" + contacts.getUsername());
                    array_list.add(contacts);
                    res.moveToNext();
                }
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }

        return array_list;
    }

    public ArrayList<Contacts> getAllContactsUNBlock() {
        ArrayList<Contacts> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = null;
        try {
            // Visible contacts whose text blocked flag is 'false'.
            res = db.rawQuery("select * from contacts where hidden='false' AND blocked='false'", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    Contacts contacts = new Contacts(res.getString(1), res.getString(2), res.getString(3), res.getString(4), res.getString(6), res.getInt(12), res.getInt(14), res.getInt(15), res.getInt(16), res.getInt(17), res.getString(21), res.getString(22), res.getInt(23), res.getString(24));
                    array_list.add(contacts);
                    res.moveToNext();
                }
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }

        return array_list;
    }

    public boolean HiddenStatus(String userName) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = null;
        try {
            // true when the contact exists and is hidden; only the row's existence counts, not the
            // selected column.
            res = db.rawQuery("select lastseen from contacts where username=? AND hidden='true'", new String[]{userName});
            if (res != null && res.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
    }

    public ArrayList<Contacts> getHiddenContacts() {
        ArrayList<Contacts> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = null;
        try {
            // Contacts whose hidden text is 'true', with the getSingleData mapping.
            res = db.rawQuery("select * from contacts where hidden='true'", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    Contacts contacts = new Contacts(res.getString(1), res.getString(2), res.getString(3), res.getString(4), res.getString(6), res.getInt(12), res.getInt(14), res.getInt(15), res.getInt(16), res.getInt(17), res.getString(21), res.getString(22), res.getInt(23), res.getString(24));
                    array_list.add(contacts);
                    res.moveToNext();
                }
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return array_list;
    }

    public void displayNotification(Context context, String header, Intent i) {
        // The builder comes from CommonMethods.CreateNotificationBuilder; FLAG_ONE_SHOT makes the
        // PendingIntent usable a single time.
        NotificationCompat.Builder notification = CommonMethods.CreateNotificationBuilder(context);
        notification.setContentText("Tracking completed for " + header).setContentIntent(PendingIntent
                .getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT))
                .setDefaults(Notification.DEFAULT_ALL);
        Uri ringtone = CommonMethods.DynamicAlertDefaultValue(context);
        NotificationsPreferences notificationsPreferences = new NotificationsPreferences(context);
        // Sound follows the message tone setting: the alert tone from DynamicAlertDefaultValue
        // when it is on, silence otherwise.
        if (notificationsPreferences.GetMessageToneState()) {
            notification.setSound(ringtone);
        } else
            notification.setSound(null);
        // setDefaults replaces the DEFAULT_ALL set above, so the default sound flag is dropped and
        // only lights and vibration stay default; the sound set just before decides what plays.
        notification.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The notification channel is set up through CommonMethods before notify is called.
        CommonMethods.NotificationChannelService(context);

        // A fixed id of 1 means a new tracking notification replaces one still shown from an
        // earlier call.
        notificationManager.notify(1, notification.build());
    }




    public void insertDataUsage(DataUsage dataUsage) {

        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();


        values.put("messageSendCount", dataUsage.getMessageSendCount());

        values.put("messageReceivedCount", dataUsage.getMessageReceivedCount());

        values.put("mediaSendCount", dataUsage.getMediaSendCount());


        values.put("mediaReceivedCount", dataUsage.getMediaReceivedCount());

        values.put("statusSendCount", dataUsage.getStatusSendCount());

        values.put("statusReceivedCount", dataUsage.getStatusReceivedCount());

        values.put("outgoingUpdatesCount", dataUsage.getOutgoingUpdatesCount());

        values.put("incomingUpdatesCount", dataUsage.getIncomingUpdatesCount());

        values.put("lastChangeDate", "");

        // username is the fixed key ABC that every counter update matches.
        values.put("username", "ABC");


        Cursor cursor = null;

        try {
            String selectQuery = "select * from dataUsage order by id desc";
            cursor = db.rawQuery(selectQuery, null);
            // Only insert the usage row when the table is still empty
            if (cursor == null || !cursor.moveToFirst()) {
                // Later calls leave an existing row and its counters untouched, so this only seeds
                // the first values.
                db.insert("dataUsage", null, values);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }


    }


    public DataUsage getDataUsages() {

        DataUsage dataUsage = null;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "select * from dataUsage  order by id desc";
        Logs.e("query", query);


        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {

                // Reads the newest row; columns 1 to 8 are the counters in table order and 9
                // lastChangeDate. Returns null on an empty table, and each Insert...Update method
                // then does nothing.
                dataUsage = new DataUsage(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7),
                        cursor.getInt(8), cursor.getString(9));

            }


        } finally {
            if (cursor != null)
                cursor.close();
        }

        return dataUsage;

    }


    public void UpdateContactsPrivacyValue(String contactNumber, String key, int value) {

        SQLiteDatabase db = this.getWritableDatabase();

        String whereClause = "username = ? ";
        String[] whereArgs = new String[]{contactNumber};

        ContentValues contentValues = new ContentValues();
        // key must name a contacts column, such as the lastseenValue or profilepicValue columns
        // that getSingleData reads.
        contentValues.put(key, value);

        db.update("contacts", contentValues, whereClause, whereArgs);

    }


    /**
     * Rebuilds the MESSAGEINFO list inside a stored message, which holds per-member seen and
     * delivery times, writes it back with the given status, and returns a status derived from how
     * many members have seen or received it. SaveMessage calls it right after each insert.
     */
    public String UpdateStatusDelivery(String chatType, String status, String id, String messageInfo, String sender) {

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "";
        // finalStatus starts as the given status and is what comes back when the row is missing,
        // chatType matches none of the three constants, or JSON fails.
        String finalStatus = status;
        Cursor cursor = null;
        try {
            // chatType picks the select here and is also the table name in the update below, so it
            // has to work both as one of the three constants and as a table name.
            if (chatType.equalsIgnoreCase(Constants.CHATS)) {

                query = "select * from chats where id =?";

                cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
            } else if (chatType.equalsIgnoreCase(Constants.GROUPCHATS)) {

                query = "select * from groupchats where id =?";

                cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
            } else if (chatType.equalsIgnoreCase(Constants.BROADCASTCHATS)) {

                query = "select * from broadcastchats where id =?";

                cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
            }

            if (cursor != null && cursor.moveToFirst()) {

                String threadName = cursor.getString(cursor.getColumnIndex("threadname"));

                JSONObject json;

                // messageInfo, when given, is the base JSON in place of the stored message;
                // otherwise the stored message is parsed.
                if (!TextUtils.isEmpty(messageInfo)) {
                    json = new JSONObject(messageInfo);
                } else {

                    String message = cursor.getString(cursor.getColumnIndex("message"));

                    json = new JSONObject(message);
                }

                ArrayList<GroupMembers> groupMembers = new ArrayList<>();

                // Members come from the two people of a one-to-one chat, the group's member JSON,
                // or the list's members JSON.
                if (chatType.equalsIgnoreCase(Constants.CHATS)) {
                    groupMembers = GetGroupMember(sender);
                } else if (chatType.equalsIgnoreCase(Constants.GROUPCHATS)) {
                    groupMembers = GetGroupMember(db, threadName);
                } else if (chatType.equalsIgnoreCase(Constants.BROADCASTCHATS)) {
                    groupMembers = GetBroadcastMember(db, threadName);
                }

                // Rebuild the per-member seen/delivery info of the message
                JSONArray jsonArrayResponse = new JSONArray();
                if (json.has(Constants.MESSAGEINFO)) {
                    JSONArray jsonArray = new JSONArray(json.getString(Constants.MESSAGEINFO));
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Only the entry keyed by sender is rebuilt; entries of other members
                            // are copied unchanged.
                            if (jsonObject.has(sender)) {

                                JSONObject jsonArray1 = new JSONObject();
                                {
                                    JSONObject rJson = jsonObject.getJSONObject(sender);
                                    // When the sender is the current user, both times are set to
                                    // now.
                                    if (sender.equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                                        jsonArray1.put(Constants.SEENDATETIME, new Date().getTime());
                                        jsonArray1.put(Constants.DELIVERYDATETIME, new Date().getTime());
                                    } else {
                                        // Status "4" stamps the seen time and keeps any old
                                        // delivery time; "3" stamps delivery and keeps any old
                                        // seen time; any other status blanks both.
                                        if (status.equalsIgnoreCase("4")) {
                                            jsonArray1.put(Constants.SEENDATETIME, new Date().getTime());
                                            if (rJson.has(Constants.DELIVERYDATETIME)) {
                                                jsonArray1.put(Constants.DELIVERYDATETIME, rJson.getString(Constants.DELIVERYDATETIME));
                                            } else {
                                                jsonArray1.put(Constants.DELIVERYDATETIME, "");
                                            }
                                        } else if (status.equalsIgnoreCase("3")) {
                                            jsonArray1.put(Constants.DELIVERYDATETIME, new Date().getTime());
                                            if (rJson.has(Constants.SEENDATETIME)) {
                                                jsonArray1.put(Constants.SEENDATETIME, rJson.getString(Constants.SEENDATETIME));
                                            } else {
                                                jsonArray1.put(Constants.SEENDATETIME, "");
                                            }
                                        } else {
                                            jsonArray1.put(Constants.SEENDATETIME, "");
                                            jsonArray1.put(Constants.DELIVERYDATETIME, "");
                                        }
                                    }
                                }
                                jsonArrayResponse.put(new JSONObject().put(sender, jsonArray1));
                            } else {
                                jsonArrayResponse.put(jsonObject);
                            }
                        }
                    } else {
                        // An empty MESSAGEINFO array is rebuilt from the member list, the same way
                        // as a missing one.
                        for (GroupMembers member : groupMembers) {
                            JSONObject memberJson = new JSONObject();
                            {
                                JSONObject rJson = new JSONObject();
                                // The current user counts as seen and delivered at once; only the
                                // sender gets the status-dependent time, and every other member
                                // starts blank.
                                if (member.getUsername().equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                                    rJson.put(Constants.SEENDATETIME, new Date().getTime());
                                    rJson.put(Constants.DELIVERYDATETIME, new Date().getTime());
                                } else {
                                    if (member.getUsername().equalsIgnoreCase(sender)) {
                                        if (status.equalsIgnoreCase("4")) {
                                            rJson.put(Constants.SEENDATETIME, new Date().getTime());
                                            rJson.put(Constants.DELIVERYDATETIME, "");
                                        } else if (status.equalsIgnoreCase("3")) {
                                            rJson.put(Constants.SEENDATETIME, "");
                                            rJson.put(Constants.DELIVERYDATETIME, new Date().getTime());
                                        } else {
                                            rJson.put(Constants.SEENDATETIME, "");
                                            rJson.put(Constants.DELIVERYDATETIME, "");
                                        }
                                    } else {
                                        rJson.put(Constants.SEENDATETIME, "");
                                        rJson.put(Constants.DELIVERYDATETIME, "");
                                    }
                                }
                                memberJson.put(member.getUsername(), rJson);
                                jsonArrayResponse.put(memberJson);
                            }
                        }
                    }
                } else {
                    // Same rules as the empty-array branch, for a message that had no MESSAGEINFO
                    // key.
                    for (GroupMembers member : groupMembers) {
                        JSONObject jsonArray = new JSONObject();
                        {
                            JSONObject rJson = new JSONObject();
                            if (member.getUsername().equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                                rJson.put(Constants.SEENDATETIME, new Date().getTime());
                                rJson.put(Constants.DELIVERYDATETIME, new Date().getTime());
                            } else {
                                if (member.getUsername().equalsIgnoreCase(sender)) {
                                    if (status.equalsIgnoreCase("4")) {
                                        rJson.put(Constants.SEENDATETIME, new Date().getTime());
                                        rJson.put(Constants.DELIVERYDATETIME, "");
                                    } else if (status.equalsIgnoreCase("3")) {
                                        rJson.put(Constants.SEENDATETIME, "");
                                        rJson.put(Constants.DELIVERYDATETIME, new Date().getTime());
                                    } else {
                                        rJson.put(Constants.SEENDATETIME, "");
                                        rJson.put(Constants.DELIVERYDATETIME, "");
                                    }
                                } else {
                                    rJson.put(Constants.SEENDATETIME, "");
                                    rJson.put(Constants.DELIVERYDATETIME, "");
                                }
                            }
                            jsonArray.put(member.getUsername(), rJson);
                            jsonArrayResponse.put(jsonArray);
                        }
                    }
                }

                json.put(Constants.MESSAGEINFO, jsonArrayResponse);
                {
                    String result = json.toString();

                    ContentValues contentValues = new ContentValues();
                    {
                        contentValues.put("msg_status", status);
                        contentValues.put("message", result);
                        // The stored msg_status is the given status, not the one computed below;
                        // callers that want the computed value use the return.
                        db.update(chatType, contentValues, "id=? ", new String[]{id});
                        // This test always passes, as the key was put just above; the array is
                        // read again from the JSON for counting.
                        if (json.has(Constants.MESSAGEINFO)) {
                            JSONArray totalArray = new JSONArray(json.getString(Constants.MESSAGEINFO));
                            int read = 0;
                            int unRead = 0;
                            // Count members that have seen and that have received the message
                            if (totalArray.length() > 0) {
                                for (int i = 0; i < totalArray.length(); i++) {
                                    JSONObject jsonObject = totalArray.getJSONObject(i);
                                    // Each entry holds one key, the member's username, read as its
                                    // first key.
                                    String key = String.valueOf(jsonObject.keys().next());
                                    boolean isCurrentUser = key.equalsIgnoreCase(userInfoPreferences.GetUserName());
                                    if (isCurrentUser) {
                                        read++;
                                        unRead++;
                                    } else {
                                        if (jsonObject.has(key)) {
                                            JSONObject jsonObject1 = jsonObject.getJSONObject(key);
                                            if (jsonObject1.has(Constants.SEENDATETIME)) {
                                                // Only a value that CommonMethods.ConvertParsLong
                                                // reads as above 0 counts as seen here, and likewise
                                                // as delivered below.
                                                if (CommonMethods.ConvertParsLong(jsonObject1, Constants.SEENDATETIME) > 0) {
                                                    read++;
                                                }
                                            }
                                            if (jsonObject1.has(Constants.DELIVERYDATETIME)) {
                                                if (CommonMethods.ConvertParsLong(jsonObject1, Constants.DELIVERYDATETIME) > 0) {
                                                    unRead++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            Logs.d("UpdateStatus", ":R:" + read + ":S:" + status + ":T:" + totalArray.length() + ":D:" + unRead);
                            // All members seen gives "4", else all delivered gives "3", else group
                            // chats fall back to "1" unless the status was "5". Example: members
                            // me, A and B, sender A, status "3", no prior info: me counts in both
                            // tallies and A adds a delivery, so read is 1 and delivered 2 of 3,
                            // and a group returns "1".
                            if (read == totalArray.length()) {
                                finalStatus = "4";
                            } else if (unRead == totalArray.length()) {
                                finalStatus = "3";
                            } else if (chatType.equalsIgnoreCase(Constants.GROUPCHATS)) {
                                if (!status.equalsIgnoreCase("5")) {
                                    finalStatus = "1";
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            // A JSON error after the update has run leaves the new row in place but returns the
            // incoming status.
            Logs.d("ex", "ex", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return finalStatus;
    }

    /**
     * Sets upload on one row of the table named by chatType, and only if that row exists; chatType
     * again picks the select and names the updated table.
     */
    public void UpdateChatUploadStatus(String chatType, int status, String id) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = null;
        try {
            if (chatType.equalsIgnoreCase(Constants.CHATS)) {

                String query = "select * from chats where id =?";

                cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
            } else if (chatType.equalsIgnoreCase(Constants.GROUPCHATS)) {

                String query = "select * from groupchats where id =?";

                cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
            } else if (chatType.equalsIgnoreCase(Constants.BROADCASTCHATS)) {

                String query = "select * from broadcastchats where id =?";

                cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
            }

            if (cursor != null && cursor.moveToFirst()) {

                ContentValues contentValues = new ContentValues();

                contentValues.put("upload", status);

                db.update(chatType, contentValues, "id=? ", new String[]{id});
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Same as UpdateChatUploadStatus for the download column.
     */
    public void UpdateChatDownloadStatus(String chatType, int status, String id) {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = null;
        try {
            if (chatType.equalsIgnoreCase(Constants.CHATS)) {

                String query = "select * from chats where id =?";

                cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
            } else if (chatType.equalsIgnoreCase(Constants.GROUPCHATS)) {

                String query = "select * from groupchats where id =?";

                cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
            } else if (chatType.equalsIgnoreCase(Constants.BROADCASTCHATS)) {

                String query = "select * from broadcastchats where id =?";

                cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
            }

            if (cursor != null && cursor.moveToFirst()) {

                ContentValues contentValues = new ContentValues();

                contentValues.put("download", status);

                db.update(chatType, contentValues, "id=? ", new String[]{id});
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Each counter is read through getDataUsages and written back as that value plus one in a
     * second statement; with no dataUsage row nothing is counted.
     */
    public void InsertMessageUpdate(boolean sendOrReceived) {

        SQLiteDatabase db = this.getReadableDatabase();

        DataUsage dataUsage = getDataUsages();

        if (dataUsage != null) {

            if (sendOrReceived) {
                // true counts a sent message and false a received one.
                db.execSQL("UPDATE dataUsage SET messageSendCount = " + (dataUsage.getMessageSendCount() + 1) + " where username=?", new String[]{"ABC"});
            } else {
                db.execSQL("UPDATE dataUsage SET messageReceivedCount =" + (dataUsage.getMessageReceivedCount() + 1) + " where username=?", new String[]{"ABC"});
            }
        }

    }

    public void InsertMediaUpdate(boolean sendOrReceived) {

        SQLiteDatabase db = this.getReadableDatabase();

        DataUsage dataUsage = getDataUsages();

        if (dataUsage != null) {

            if (sendOrReceived) {
                // true adds to mediaSendCount and false to mediaReceivedCount, in the row keyed
                // ABC.
                db.execSQL("UPDATE dataUsage SET 'mediaSendCount' =" + (dataUsage.getMediaSendCount() + 1) + " where username=?", new String[]{"ABC"});
            } else {
                db.execSQL("UPDATE dataUsage SET 'mediaReceivedCount' = " + (dataUsage.getMediaReceivedCount() + 1) + " where username=?", new String[]{"ABC"});
            }
        }

    }

    /**
     * From this class only the sent branch is reached, through insertStatus.
     */
    public void InsertStatusUpdate(boolean sendOrReceived) {

        SQLiteDatabase db = this.getReadableDatabase();

        DataUsage dataUsage = getDataUsages();

        if (dataUsage != null) {

            if (sendOrReceived) {
                db.execSQL("UPDATE dataUsage SET statusSendCount =" + (dataUsage.getStatusSendCount() + 1) + " where username=?", new String[]{"ABC"});
            } else {
                db.execSQL("UPDATE dataUsage SET statusReceivedCount = " + (dataUsage.getStatusReceivedCount() + 1) + " where username=?", new String[]{"ABC"});
            }
        }

    }

    public void InsertCallUpdate(boolean sendOrReceived) {

        SQLiteDatabase db = this.getReadableDatabase();

        DataUsage dataUsage = getDataUsages();

        if (dataUsage != null) {


            // true adds to outgoingUpdatesCount and false to incomingUpdatesCount; both branches
            // log under the same tag.
            if (sendOrReceived) {
                int count = dataUsage.getOutgoingUpdatesCount() + 1;
                Logs.d("OutgoingUpdates", "::" + count);
                db.execSQL("UPDATE dataUsage SET outgoingUpdatesCount = " + count + " where username=?", new String[]{"ABC"});
            } else {
                int count = dataUsage.getIncomingUpdatesCount() + 1;
                Logs.d("OutgoingUpdates", "::" + count);
                db.execSQL("UPDATE dataUsage SET incomingUpdatesCount = " + count + " where username=?", new String[]{"ABC"});
            }
        }

    }





    public int UpdateVerifyContacts(String from, String user) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cvuser = new ContentValues();
        cvuser.put("verify", Constants.VERIFY_CONTACTS);
        int rowAffected = 0;
        // from picks contacts for Constants.CHATS or groups for Constants.GROUPCHATS; any other
        // value changes nothing and returns 0.
        if (from.equalsIgnoreCase(Constants.CHATS)) {
            rowAffected = db.update("contacts", cvuser, "username = ? ", new String[]{user});
        } else if (from.equalsIgnoreCase(Constants.GROUPCHATS)) {
            rowAffected = db.update("groups", cvuser, "username = ? ", new String[]{user});
        }


        return rowAffected;
    }

    public int UpdateVerifyContacts(int value, String user) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cvuser = new ContentValues();
        cvuser.put("verify", value);
        Logs.d("verify", "::" + value + "::" + user);
        // Sets any verify value on a contact only, returning the rows changed.
        int rowAffected = db.update("contacts", cvuser, "username = ? ", new String[]{user});
        return rowAffected;

    }


    public ArrayList<GroupMembers> GetGroupMember(String user) {
        ArrayList<GroupMembers> arrayList = new ArrayList<>();
        // A one-to-one chat is modelled as a two-member group, the other user and the current
        // user, so UpdateStatusDelivery can treat every chat kind alike; a chat with A gives the
        // list A, then the current user.
        arrayList.add(new GroupMembers(user, "", "", "", "", false, false, ""));
        arrayList.add(new GroupMembers(userInfoPreferences.GetUserName(), "", "", "", "", false, false, ""));
        return arrayList;
    }

    // For broadcast
    private ArrayList<GroupMembers> GetBroadcastMember(SQLiteDatabase db, String broadcastName) {
        JSONArray memberArrayGroup = new JSONArray();
        Cursor cursorjson = null;
        try {
            cursorjson = getBroadcastData(broadcastName);
            if (cursorjson != null && cursorjson.moveToFirst()) {
                try {
                    // Column 2 of broadcast is members; bad JSON leaves the empty array.
                    memberArrayGroup = new JSONArray(cursorjson.getString(2));
                } catch (JSONException e) {

                }
            }
        } finally {
            if (cursorjson != null) {
                cursorjson.close();
            }
        }

        Logs.d("BroadGroup", "::" + memberArrayGroup);

        Type memberDataType = new TypeToken<List<GroupMembers>>() {
        }.getType();
        // Gson maps each member object onto GroupMembers, and an empty array gives an empty list.
        return new Gson().fromJson(memberArrayGroup.toString(), memberDataType);
    }

    private ArrayList<GroupMembers> GetGroupMember(SQLiteDatabase db, String group) {
        Cursor cursorjson = null;
        JSONArray memberArrayGroup = new JSONArray();
        try {
            cursorjson = getGroupData(group);
            if (cursorjson != null && cursorjson.moveToFirst()) {
                try {
                    // Elements are copied one by one into a fresh array; if one is not an object,
                    // the ones copied before it are kept.
                    JSONArray temp = new JSONArray(cursorjson.getString(4));
                    for (int i = 0; i < temp.length(); i++) {
                        memberArrayGroup.put(temp.getJSONObject(i));
                    }
                    Logs.e("Js", "::" + memberArrayGroup);
                } catch (JSONException e) {
                }
            }

        } finally {
            if (cursorjson != null) {
                cursorjson.close();
            }
        }

        Type memberDataType = new TypeToken<List<GroupMembers>>() {
        }.getType();
        return new Gson().fromJson(memberArrayGroup.toString(), memberDataType);
    }

    public void deleteAllAccount() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties every table onCreate makes, user settings included, but keeps the tables;
        // afterwards dataUsage has no row, so counters stay unchanged until insertDataUsage runs
        // again.
        db.delete("contacts", null, null);
        db.delete("panic", null, null);
        db.delete("groups", null, null);
        db.delete("grouppermissons", null, null);
        db.delete("broadcast", null, null);
        db.delete("broadcastchats", null, null);
        db.delete("alerts", null, null);
        db.delete("snapshots", null, null);
        db.delete("alert_not", null, null);
        db.delete("tracking", null, null);
        db.delete("tracking_snapshot", null, null);
        db.delete("chats", null, null);
        db.delete("groupchats", null, null);
        db.delete("status", null, null);
        db.delete("calls", null, null);
        db.delete("dataUsage", null, null);
        db.delete("locations", null, null);
        db.delete("NotificationsPreferences", null, null);
        db.delete("user_info", null, null);

    }


    public void deleteContacts(String username) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the contact with its one-to-one messages and panic entries; calls, groups and
        // alerts naming the user stay.
        db.delete("contacts", "username= ? ", new String[]{username});
        db.delete("chats", "threadname= ? ", new String[]{username});
        db.delete("panic", "username= ? ", new String[]{username});
    }

    public void UpdateNotificationSettings(String Username, NotificationsPreferences notificationsPreferences) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("username", Username);
        values.put("notificationlight", notificationsPreferences.GetNotificationLightChat());
        values.put("fontsize", notificationsPreferences.GetFontSize());
        values.put("vibrategroup", notificationsPreferences.GetVibrateGroup());
        values.put("Encodewallpaper", notificationsPreferences.GetEncodeWallpaper());
        values.put("notificationlightgroup", notificationsPreferences.GetNotificationLightGroup());
        // Boolean settings are stored as 1 or 0.
        int reduce = 0;
        if (notificationsPreferences.GetReduceDataUsage()) {
            reduce = 1;
        }
        values.put("reducedatausage", reduce);
        int panic = 0;
        if (notificationsPreferences.GetPanicToneState()) {
            panic = 1;
        }
        values.put("panictonestate", panic);
        values.put("whenroaming", notificationsPreferences.GetWhenRoaming());
        int enterkey = 0;
        if (notificationsPreferences.GetEnterKeyState()) {
            enterkey = 1;
        }
        values.put("enterkey", enterkey);
        values.put("notificationtonecall", notificationsPreferences.GetNotificationToneCall());
        values.put("notificationtonegroup", notificationsPreferences.GetNotificationToneGroup());
        values.put("wallpaper", notificationsPreferences.GetWallpaper());

        int locationmapState = 0;
        if (notificationsPreferences.GetGoogleMapState()) {
            locationmapState = 1;
        }

        values.put("googlemapstate", locationmapState);


        int messagestate = 0;
        if (notificationsPreferences.GetMessageToneState()) {
            messagestate = 1;
        }
        values.put("messagetonestate", messagestate);

        values.put("whenconnectedwifi", notificationsPreferences.GetWhenConnectedwifi());
        values.put("notificationtonechat", notificationsPreferences.GetNotificationToneChat());
        values.put("vibratecall", notificationsPreferences.GetVibrateCall());
        values.put("vibratechat", notificationsPreferences.GetVibrateChat());
        values.put("whenusingmobiledata", notificationsPreferences.GetWhenUsingmobiledata());
        values.put("location_settings", "1");  //default value is 1

        // Upsert by username: an existing row is updated, otherwise one is inserted, so each user
        // keeps one row.
        String query = "select * from NotificationsPreferences where username=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(Username)});
            if (cursor != null && cursor.moveToFirst()) {
                db.update("NotificationsPreferences", values, "username=? ", new String[]{Username});
            } else {
                db.insert("NotificationsPreferences", null, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public void UpdateUserInfoSettings(UserInfoPreferences userInfoPreferences, SharedPreferences sharedPreferences) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("username", userInfoPreferences.GetUserName());
        values.put("alias_username", userInfoPreferences.GetAliasUsername());
        values.put("country_code", userInfoPreferences.getCountryCode());
        values.put("buddyid_flash", userInfoPreferences.GetFlashID());
        // Some values come from the passed SharedPreferences with empty or false defaults rather
        // than from UserInfoPreferences.
        values.put("image", sharedPreferences.getString("image", ""));
        values.put("url", sharedPreferences.getString("url", ""));
        int flasherUpdate = 0;
        if (userInfoPreferences.GetFlasherUpdate()) {
            flasherUpdate = 1;
        }
        values.put("flasherUpdate", flasherUpdate);
        values.put("alias_age", userInfoPreferences.GetAliasAge());
        values.put("alias_profile_pic", userInfoPreferences.GetAliasProfilePic());
        values.put("duration", sharedPreferences.getString("duration", ""));
        values.put("category", sharedPreferences.getString("category", ""));
        values.put("alias_sex", userInfoPreferences.GetAliasSex());
        values.put("status", userInfoPreferences.GetStatus());
        values.put("login", userInfoPreferences.GetLogin() ? 1 : 0);
        values.put("alias_hashtag", userInfoPreferences.GetAliasHashTag());
        values.put("ast", userInfoPreferences.GetAST() ? 1 : 0);
        values.put("type", userInfoPreferences.GetType());
        values.put("alias_status", userInfoPreferences.GetAliasStatus());
        values.put("buddy_id", userInfoPreferences.GetBuddyID());
        values.put("image2", sharedPreferences.getString("image2", ""));
        values.put("password", userInfoPreferences.GetPassword());
        values.put("readrecipts", userInfoPreferences.GetReadReceipts());
        values.put("flash_status", sharedPreferences.getBoolean("flash_status", false) ? 1 : 0);
        values.put("profilepicValue", userInfoPreferences.GetProfilePicValue());
        values.put("statuseenValue", userInfoPreferences.GetStatusSeenValue());
        values.put("name", userInfoPreferences.GetName());
        values.put("fst", userInfoPreferences.GetFST() ? 1 : 0);
        values.put("image3", sharedPreferences.getString("image3", ""));
        values.put("image_url", userInfoPreferences.GetImageURL());
        values.put("title", sharedPreferences.getString("title", ""));
        values.put("flash_username", userInfoPreferences.GetBuddyFlashUsername());
        values.put("description", sharedPreferences.getString("description", ""));
        values.put("location", userInfoPreferences.GetLocation());
        values.put("alias_id", userInfoPreferences.GetAliasID());
        values.put("lastseenValue", userInfoPreferences.GetLastSeenValue());
        values.put("flash_id", userInfoPreferences.GetFlashID());
        values.put("image4", sharedPreferences.getString("image4", ""));
        values.put("alias_old_age", userInfoPreferences.GetAliasOldAge());
        values.put("paymentType", userInfoPreferences.GetPaymentType());
        values.put("hide_chat_password", userInfoPreferences.GetHideChatPassword());
        values.put("alias_hide_chat_password", userInfoPreferences.GetAliasHideChatPassword());

        // Nothing is written without a username, since the row is matched by it.
        if (!TextUtils.isEmpty(userInfoPreferences.GetUserName())) {
            Cursor cursor = null;
            try {
                String query = "select * from user_info where username=?";
                cursor = db.rawQuery(query, new String[]{userInfoPreferences.GetUserName()});
                if (cursor != null && cursor.moveToFirst()) {
                    db.update("user_info", values, "username=?", new String[]{userInfoPreferences.GetUserName()});
                } else {
                    db.insert("user_info", null, values);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public UserInfo getUserInfoValue() {
        UserInfo userInfo = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "select * from user_info";

            // Reads the first user_info row with no filter; columns are found by name, so their
            // order does not matter. Returns null when the table is empty.
            cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                userInfo = new UserInfo();
                // version is the schema version of the open database file.
                userInfo.setVersion(db.getVersion());
                userInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                userInfo.setAlias_username(cursor.getString(cursor.getColumnIndex("alias_username")));
                userInfo.setCountry_code(cursor.getString(cursor.getColumnIndex("country_code")));
                userInfo.setBuddyid_flash(cursor.getString(cursor.getColumnIndex("buddyid_flash")));
                userInfo.setImage(cursor.getString(cursor.getColumnIndex("image")));
                userInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                userInfo.setFlash_username(cursor.getString(cursor.getColumnIndex("flasherUpdate")));
                userInfo.setAlias_age(cursor.getInt(cursor.getColumnIndex("alias_age")));
                userInfo.setAlias_profile_pic(cursor.getString(cursor.getColumnIndex("alias_profile_pic")));
                userInfo.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                userInfo.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                userInfo.setAlias_sex(cursor.getString(cursor.getColumnIndex("alias_sex")));
                userInfo.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                userInfo.setLogin(cursor.getInt(cursor.getColumnIndex("login")));
                userInfo.setAlias_hashtag(cursor.getString(cursor.getColumnIndex("alias_hashtag")));
                userInfo.setAst(cursor.getInt(cursor.getColumnIndex("ast")));
                userInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
                userInfo.setAlias_status(cursor.getString(cursor.getColumnIndex("alias_status")));
                userInfo.setBuddy_id(cursor.getString(cursor.getColumnIndex("buddy_id")));
                userInfo.setImage2(cursor.getString(cursor.getColumnIndex("image2")));
                userInfo.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                userInfo.setReadrecipts(cursor.getInt(cursor.getColumnIndex("readrecipts")));
                userInfo.setFlash_status(cursor.getInt(cursor.getColumnIndex("flash_status")));
                userInfo.setProfilepicValue(cursor.getString(cursor.getColumnIndex("profilepicValue")));
                userInfo.setStatuseenValue(cursor.getString(cursor.getColumnIndex("statuseenValue")));
                userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                userInfo.setFst(cursor.getInt(cursor.getColumnIndex("fst")));
                userInfo.setImage3(cursor.getString(cursor.getColumnIndex("image3")));
                userInfo.setImage_url(cursor.getString(cursor.getColumnIndex("image_url")));
                userInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                userInfo.setFlash_username(cursor.getString(cursor.getColumnIndex("flash_username")));
                userInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                userInfo.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                userInfo.setAlias_id(cursor.getString(cursor.getColumnIndex("alias_id")));
                userInfo.setLastseenValue(cursor.getString(cursor.getColumnIndex("lastseenValue")));
                userInfo.setFlash_id(cursor.getString(cursor.getColumnIndex("flash_id")));
                userInfo.setImage4(cursor.getString(cursor.getColumnIndex("image4")));
                userInfo.setAlias_old_age(cursor.getInt(cursor.getColumnIndex("alias_old_age")));
                userInfo.setPaymentType(cursor.getString(cursor.getColumnIndex("paymentType")));
                userInfo.setHide_chat_password(cursor.getString(cursor.getColumnIndex("hide_chat_password")));
                userInfo.setAlias_hide_chat_password(cursor.getString(cursor.getColumnIndex("alias_hide_chat_password")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return userInfo;
    }

    public NotificationsSettingsItem getNotificationsPreferencesValue(String Username) {
        NotificationsSettingsItem notificationsPreferences = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "select * from NotificationsPreferences where username=?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(Username)});

            // null when the user has no stored row; otherwise each column is copied by name.
            if (cursor != null && cursor.moveToFirst()) {

                notificationsPreferences = new NotificationsSettingsItem();
                notificationsPreferences.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                notificationsPreferences.setNotificationlight(cursor.getInt(cursor.getColumnIndex("notificationlight")));
                notificationsPreferences.setFontsize(cursor.getString(cursor.getColumnIndex("fontsize")));
                notificationsPreferences.setVibrategroup(cursor.getInt(cursor.getColumnIndex("vibrategroup")));
                notificationsPreferences.setEncodewallpaper(cursor.getString(cursor.getColumnIndex("Encodewallpaper")));
                notificationsPreferences.setNotificationlightgroup(cursor.getInt(cursor.getColumnIndex("notificationlightgroup")));
                notificationsPreferences.setReducedatausage(cursor.getInt(cursor.getColumnIndex("reducedatausage")));
                notificationsPreferences.setPanictonestate(cursor.getInt(cursor.getColumnIndex("panictonestate")));
                notificationsPreferences.setWhenroaming(cursor.getString(cursor.getColumnIndex("whenroaming")));
                notificationsPreferences.setEnterkey(cursor.getInt(cursor.getColumnIndex("enterkey")));
                notificationsPreferences.setNotificationtonecall(cursor.getString(cursor.getColumnIndex("notificationtonecall")));
                notificationsPreferences.setNotificationtonegroup(cursor.getString(cursor.getColumnIndex("notificationtonegroup")));
                notificationsPreferences.setWallpaper(cursor.getString(cursor.getColumnIndex("wallpaper")));
                notificationsPreferences.setGooglemapstate(cursor.getInt(cursor.getColumnIndex("googlemapstate")));
                notificationsPreferences.setMessagetonestate(cursor.getInt(cursor.getColumnIndex("messagetonestate")));
                notificationsPreferences.setWhenconnectedwifi(cursor.getString(cursor.getColumnIndex("whenconnectedwifi")));
                notificationsPreferences.setNotificationtonechat(cursor.getString(cursor.getColumnIndex("notificationtonechat")));
                notificationsPreferences.setVibratecall(cursor.getInt(cursor.getColumnIndex("vibratecall")));
                notificationsPreferences.setVibratechat(cursor.getInt(cursor.getColumnIndex("vibratechat")));
                notificationsPreferences.setWhenusingmobiledata(cursor.getString(cursor.getColumnIndex("whenusingmobiledata")));
                notificationsPreferences.setLocation_settings(cursor.getInt(cursor.getColumnIndex("location_settings")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return notificationsPreferences;
    }

    /**
     * obj supplies the group in "to", the member in "added" and a fallback member list in
     * "members"; the group row is read through the db argument, not this instance.
     */
    public void DismissAsAdminUpdate(DB db, JSONObject obj) throws JSONException {
        String username = obj.getString("added");
        JSONArray newMemberJsArray = new JSONArray();
        Cursor cursorjson = null;
        try {
            cursorjson = db.getGroupData(obj.getString("to"));
            if (cursorjson != null && cursorjson.moveToFirst()) {
                JSONArray memberArrayGroup = new JSONArray(cursorjson.getString(4));
                for (int i = 0; i < memberArrayGroup.length(); i++) {
                    JSONObject mem = memberArrayGroup.getJSONObject(i);
                    // The match ignores case, and every member is copied back, changed or not.
                    if (mem.getString("username").equalsIgnoreCase(username)) {
                        mem.put("isAdmin", false);
                    }

                    newMemberJsArray.put(mem);

                }
            } else {
                // With no stored group, the member list from obj is used as it is.
                newMemberJsArray = new JSONArray(obj.getString("members"));
            }
        } finally {
            if (cursorjson != null) {
                cursorjson.close();
            }
        }

        // The whole rewritten array replaces the group's member JSON through updateMembers.
        db.updateMembers(obj.getString("to"), newMemberJsArray.toString());

    }

    /**
     * Same flow as DismissAsAdminUpdate, setting isAdmin to true instead of false.
     */
    public void MakeAsAdminUpdate(DB db, JSONObject obj) throws JSONException {

        String username = obj.getString("added");

        Cursor cursorjson = null;
        JSONArray newMemberJsArray = new JSONArray();
        try {
            cursorjson = db.getGroupData(obj.getString("to"));
            if (cursorjson != null && cursorjson.moveToFirst()) {
                JSONArray memberArrayGroup = new JSONArray(cursorjson.getString(4));
                for (int i = 0; i < memberArrayGroup.length(); i++) {
                    JSONObject mem = memberArrayGroup.getJSONObject(i);
                    if (mem.getString("username").equalsIgnoreCase(username)) {
                        mem.put("isAdmin", true);
                    }

                    newMemberJsArray.put(mem);

                }
            } else {
                newMemberJsArray = new JSONArray(obj.getString("members"));
            }
        } finally {
            if (cursorjson != null) {
                cursorjson.close();
            }
        }
        db.updateMembers(obj.getString("to"), newMemberJsArray.toString());
    }

    public ArrayList<PermissionContacts> GetPermissionTrackPTT() {
        ArrayList<PermissionContacts> PermissionContactsState = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Selects contacts whose track_user or ptt_user is 2 or 3, values Update_Track_User and
        // Update_PTT_User write as ints.
        String query = "select track_user, ptt_user, username from contacts where track_user=2 or  ptt_user=2 or track_user=3 or  ptt_user=3";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The do-while is entered only after moveToFirst succeeded, so each row is read
                // exactly once.
                do {
                    PermissionContacts permissionContacts = new PermissionContacts(
                            cursor.getInt(0),
                            cursor.getInt(1),
                            cursor.getString(2));
                    PermissionContactsState.add(permissionContacts);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return PermissionContactsState;
    }

    public boolean TrackPermission(String user) {
        boolean permission = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select can_tracked from contacts where username=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(user)});
            if (cursor != null && cursor.moveToFirst()) {
                // can_tracked is stored as 1 or 0; a missing contact gives false.
                if (cursor.getInt(0) > 0) {
                    permission = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return permission;
    }

    public boolean PTTPermission(String user) {
        boolean permission = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select can_ptt from contacts where username=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(user)});
            if (cursor != null && cursor.moveToFirst()) {
                // can_ptt is stored as 1 or 0; a missing contact gives false.
                if (cursor.getInt(0) > 0) {
                    permission = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return permission;
    }

    /**
     * Returns column 2 of the group row, the status column that insertGroup fills from its second
     * argument; "" when the group is absent.
     */
    public String GetGroupName(String username) {
        String name = "";
        getWritableDatabase();
        Cursor cursor = getGroupData(username);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(2);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return name;
    }
}
