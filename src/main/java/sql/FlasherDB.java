/*
 * Stores contacts, chat messages and status strings in one SQLite database through a process-wide
 * helper, and copies the raw database file to and from a backup directory. onCreate builds the
 * contacts, chats and status tables, and most other methods each open the database themselves and
 * run one query, update or delete with placeholder arguments. Contacts are keyed by the phone
 * number held in the username column, and chats are grouped by threadname. getRecentChats links
 * the two by reading each thread's latest row and looking the thread up through getData.
 */
package sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import model.Chats;
import model.Contacts;
import model.Notifications;

import org.json.JSONObject;

import util.CommonMethods;
import util.Constants;
import util.Logs;
import util.PathUtils;

/**
 * The schema version comes from CommonMethods.getVersion, but onUpgrade only logs, so raising the
 * version leaves the tables of an installed database as they were; onCreate runs only when the
 * file is first made.
 */
public class FlasherDB extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "flasher.calbenor.db";
    public static final String CONTACTS_TABLE_NAME = "contacts";
    /**
     * Holds the helper that getInstance hands out; the public constructor can still make separate
     * helpers outside it.
     */
    private static FlasherDB instance = null;
    /**
     * Written once per row inside getRecentChats and read straight after, so it carries no state
     * between calls.
     */
    private JSONObject json;

    public FlasherDB(Context context) {
        super(context, DATABASE_NAME, null, CommonMethods.getVersion(context));
    }

    /**
     * Synchronized so two threads can't both see null and build two helpers; the context from the
     * first call is the one kept, and later contexts are ignored.
     */
    public static synchronized FlasherDB getInstance(Context context) {
        // Only create the instance once
        if (instance == null) {
            instance = new FlasherDB(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // username holds the phone number and status holds the display name, as insertContact
        // writes them; hidden and blocked are the text strings 'true' or 'false', so queries must
        // compare them as strings.
        db.execSQL("create table if not exists contacts "
                + "(id integer primary key, username text,status text,image_url text,lastseen text,hidden text default 'false',blocked text default 'false')");


        // id is a text primary key, so inserting a repeated message id fails; from_me is stored as
        // 0 or 1 and read back with getInt.
        db.execSQL("create table if not exists chats "
                + "(id text primary key, threadname text,message text,from_me  boolean,msg_status text,chat_type text,unread_count integer, time long)");

        db.execSQL("create table if not exists status "
                + "(id integer primary key,name text)");

    }

    /**
     * Overwrites any earlier backup with a byte copy of the live database file; an IOException is
     * swallowed, so the caller cannot tell whether the copy happened.
     */
    public void exportDB() {
        // Make sure the database file exists before copying it.
        this.getWritableDatabase();
        File sd = new File(PathUtils.getDataBaseDir());
        if (!sd.exists())
            sd.mkdirs();

        File data = Environment.getDataDirectory();

        String currentDBPath = Constants.DATABASEPATH + DATABASE_NAME;
        String backupDBPath = DATABASE_NAME;
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);

        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(currentDB).getChannel();
            dst = new FileOutputStream(backupDB).getChannel();
            // Copies src.size() bytes from position 0; the FileOutputStream already truncated the
            // backup, so no stale tail from a larger earlier copy remains.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        } catch (IOException e) {
        } finally {
            // These closes cover the exception path; on success the channels are already closed,
            // and closing a closed FileChannel has no effect.
            DB.closeQuietly(src);
            DB.closeQuietly(dst);
        }
    }

    /**
     * Opening and then closing the helper makes sure the database file exists and that no
     * connection is held while the file is replaced; the next getWritableDatabase opens the copied
     * file.
     */
    public void importDB() {

        this.getWritableDatabase();
        this.close();

        File sd = new File(PathUtils.getDataBaseDir());
        if (!sd.exists())
            sd.mkdirs();

        File data = Environment.getDataDirectory();
        String currentDBPath = Constants.DATABASEPATH + DATABASE_NAME;
        String backupDBPath = DATABASE_NAME;
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);

        FileChannel src = null;
        FileChannel dst = null;
        try {
            // With no backup present this throws FileNotFoundException before dst is opened, so
            // the live database is left untouched.
            src = new FileInputStream(backupDB).getChannel();
            // Opening this stream truncates the live database file before any bytes are copied
            // into it.
            dst = new FileOutputStream(currentDB).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        } catch (IOException e) {

        } finally {
            DB.closeQuietly(src);
            DB.closeQuietly(dst);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logs.d("DBVersion", "NM" + DATABASE_NAME + ":OV:" + oldVersion + ":NV:" + newVersion);

    }

    public void deleteAllSnapshots() {
        // Gets the database in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete All
        db.delete("chats", null, null);
    }

    public void deleteSnapshots(String threadname) {
        // Gets the database in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Define 'where' part of query.
        String selection = "threadname= ? ";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {threadname};
        // Issue SQL statement.
        db.delete("chats", selection, selectionArgs);
    }

    /**
     * group_id is used as the table name; of the tables made here only chats has these columns.
     * unread_count is left null. insert returns the new row id, or -1 on failure such as a
     * repeated id.
     */
    public long SaveMessage(String group_id, String id, String threadname, String chatText, Boolean fromMe, String status, String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("threadname", threadname);
        contentValues.put("message", chatText);
        contentValues.put("from_me", fromMe);
        contentValues.put("chat_type", type);
        contentValues.put("msg_status", status);
        contentValues.put("time", System.currentTimeMillis());

        return db.insert(group_id, null, contentValues);
    }

    /**
     * Inserts or updates one contact: the number goes in username and the name in status.
     * image_url is written only when url is non-empty, so an update with an empty url keeps the
     * stored image. The result is true whatever happened.
     */
    public boolean insertContact(String mobilenumber, String username, String url) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("username", mobilenumber);
        contentValues.put("status", username);

        if (!TextUtils.isEmpty(url))
            contentValues.put("image_url", url);

        Cursor data = null;
        try {
            data = getData(mobilenumber);
            // Update the contact if it already exists, else insert it
            if (data != null && data.moveToFirst()) {
                String selection = "username = ? ";
                String[] selectionArgs = {mobilenumber};
                db.update("contacts", contentValues, selection, selectionArgs);

            } else
                db.insert("contacts", null, contentValues);
        } finally {
            if (data != null)
                data.close();
        }
        return true;

    }

    /**
     * Returns the stored name from the status column, or the number unchanged when no contact
     * matches; if the match has a null name, null is returned.
     */
    public String getContactName(String mobile) {

        Cursor data = null;
        try {
            data = getData(mobile);
            //retrieve username from contacts table
            if (data != null && data.moveToFirst()) {
                mobile = data.getString(data.getColumnIndex("status"));
            }
        } finally {
            if (data != null)
                data.close();
        }
        return mobile;
    }

    /**
     * The caller owns the returned cursor and must close it; the query binds id as an argument,
     * and the concatenated string only goes to the log.
     */
    public Cursor getData(String id) {

        SQLiteDatabase db = this.getReadableDatabase();
        Logs.e("query", "select * from contacts where username='" + id + "'");
        Cursor res = db.rawQuery("select * from contacts where username=?", new String[]{String.valueOf(id)});
        return res;
    }

    /**
     * Writes status into the lastseen column of the matching contact; returns true even when no
     * row matched.
     */
    public boolean updateMembers(String id, String status) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("lastseen", status);
        String selection = "username = ? ";
        String[] selectionArgs = {id};
        db.update("contacts", values, selection, selectionArgs);

        return true;
    }

    /**
     * id is matched against threadname, so every message row of that thread in table groupId gets
     * the same unread_count.
     */
    public boolean updateUnread(String groupId, String id, int unreadCount) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("unread_count", unreadCount);
        String selection = "threadname = ? ";
        String[] selectionArgs = {id};
        db.update(groupId, values, selection, selectionArgs);
        return true;
    }

    /**
     * Sets msg_status to 4 on every message of the thread; msg_status has text affinity, so SQLite
     * stores the integer as the text '4'.
     */
    public boolean updateUnread(String groupId, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msg_status", 4);
        String selection = "threadname = ? ";
        String[] selectionArgs = {id};
        db.update(groupId, values, selection, selectionArgs);
        return true;
    }

    /**
     * Updates the one message whose id matches and logs how many rows changed; the result is true
     * even when that count is 0.
     */
    public boolean updateMessageStatus(String groupId, String status, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msg_status", status);
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        int count = db.update(groupId, values, selection, selectionArgs);
        Logs.e("app", "" + count);
        return true;
    }

    /**
     * Stores the string "true", which getAllCotacts passes on from column 6.
     */
    public boolean BlockContact(String ph) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("blocked", "true");
        String selection = "username = ? ";
        String[] selectionArgs = {ph};
        db.update("contacts", values, selection, selectionArgs);
        return true;
    }

    /**
     * Same filter as deleteSnapshots, but returns the number of deleted rows.
     */
    public Integer deleteChat(String threadname) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = "threadname= ? ";
        String[] selectionArgs = {threadname};
        return db.delete("chats", selection, selectionArgs);
    }

    public boolean UnBlock(String ph) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("blocked", "false");
        String selection = "username = ? ";
        String[] selectionArgs = {ph};
        db.update("contacts", values, selection, selectionArgs);
        return true;
    }

    /**
     * Reads columns by position in the onCreate order (id, threadname, message, from_me,
     * msg_status, chat_type); with no ORDER BY the row order is SQLite's own.
     */
    public ArrayList<Chats> getAllMessages(String thredname) {
        ArrayList<Chats> array_list = new ArrayList<Chats>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from chats where threadname=?", new String[]{String.valueOf(thredname)});
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    Chats md = new Chats(res.getString(0), res.getString(1), res.getString(2), res.getInt(3) > 0 ? true : false,
                            res.getString(4), res.getString(5));
                    array_list.add(md);
                    res.moveToNext();
                }
            }
        } finally {
            if (res != null)
                res.close();
        }
        return array_list;
    }

    /**
     * Reads the alerts table by position: an int id, then two strings.
     */
    public ArrayList<Notifications> getNotifications() {
        ArrayList<Notifications> array_list = new ArrayList<Notifications>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from alerts", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    Notifications md = new Notifications(res.getInt(0), res.getString(1), res.getString(2));
                    array_list.add(md);
                    res.moveToNext();
                }
            }
        } finally {
            if (res != null)
                res.close();
        }
        return array_list;
    }

    /**
     * Returns only column 1 (name) of each status row.
     */
    public ArrayList<String> getStatus() {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from status", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    array_list.add(res.getString(1));
                    res.moveToNext();
                }
            }
        } finally {
            if (res != null)
                res.close();
        }
        return array_list;
    }

    /**
     * GROUP BY threadname without an aggregate gives one row per thread, with bare columns taken
     * from some row of that group; the groups are then ordered by id as text. A thread is skipped
     * when its message is not JSON with a "date" key or no contact matches its threadname.
     */
    public ArrayList<flasher.code.Notifications> getRecentChats() {
        ArrayList<flasher.code.Notifications> array_list = new ArrayList<flasher.code.Notifications>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from chats group by threadname order by id desc", null);
            if (res != null && res.moveToFirst()) {

                while (!res.isAfterLast()) {
                    String threadname = res.getString(1);
                    try {
                        json = new JSONObject(res.getString(2));
                        String time = json.getString("date");

                        Cursor Contact_res = getData(threadname);
                        try {
                            if (Contact_res != null && Contact_res.moveToFirst()) {
                                // Contact columns 2 and 3 are the name (status) and image_url; the
                                // fixed 2 and the empty string are passed the same for every
                                // thread.
                                flasher.code.Notifications md = new flasher.code.Notifications(res.getInt(0),
                                        Contact_res.getString(2), Contact_res.getString(3), "", time, 2, threadname);
                                array_list.add(md);
                            }
                        } finally {
                            // Closed in its own finally so the contact cursor is released even
                            // when building the entry throws.
                            if (Contact_res != null)
                                Contact_res.close();
                        }

                    } catch (Exception e) {
                        Logs.e("ex", "Ex", e);
                    }
                    // Kept outside the try so a row that fails to parse still advances the cursor
                    // instead of looping forever.
                    res.moveToNext();
                }
            }
        } finally {
            if (res != null)
                res.close();
        }
        Logs.e("array", "" + array_list.size());
        return array_list;
    }

    /**
     * Deletes a single message by its id, where deleteChat removes a whole thread; returns the
     * number of rows deleted.
     */
    public Integer deleteMessages(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Define 'where' part of query.
        String selection = "id= ? ";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {id};
        // Issue SQL statement.
        return db.delete("chats", selection, selectionArgs);
    }

    /**
     * Lists contacts whose hidden column is the string 'false'; columns 1–4 and 6 (blocked) are
     * passed on, column 5 (hidden) is skipped, and the remaining arguments are fixed defaults.
     */
    public ArrayList<Contacts> getAllCotacts() {
        ArrayList<Contacts> array_list = new ArrayList<Contacts>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from contacts where hidden='false'", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    array_list.add(new Contacts(res.getString(1), res.getString(2), res.getString(3),
                            res.getString(4), res.getString(6), 0, 0, 0, 0, 0, "", "", Constants.NON_VERIFY_CONTACTS, ""));
                    res.moveToNext();
                }
            }
        } finally {
            if (res != null)
                res.close();
        }
        return array_list;
    }

    /**
     * Empties all three tables made in onCreate but keeps their schema, so later inserts work
     * without recreating them.
     */
    public void deleteAllAccount() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("contacts", null, null);
        db.delete("chats", null, null);
        db.delete("status", null, null);
    }
}
