package sql;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import model.Chats;
import org.json.JSONException;
import org.json.JSONObject;
import util.Logs;

/**
 * Reads and writes the app's SQLite tables for alerts, contacts, groups, panic, broadcast and the
 * per-thread chat tables. Every method gets its database from the helper, which reuses one open
 * instance, so methods close only their own cursors.
 */
public class DB extends SQLiteOpenHelper {

    public long UpdateAlert(int id, String user_id, String distance, String message, boolean distance_enabled, boolean location_enabled, boolean gps_enabled, boolean access_enabled, String created) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("username", user_id);
        contentValues.put("distance", distance);
        // The message argument is written to the city column.
        contentValues.put("city", message);
        contentValues.put("distance_enabled", distance_enabled);
        contentValues.put("gps_enabled", gps_enabled);
        contentValues.put("location_enabled", location_enabled);
        contentValues.put("access_enabled", access_enabled);
        // The created argument is stored in lat_lng, while the created column always gets the
        // current time in milliseconds, such as 1700000000000.
        contentValues.put("lat_lng", created);
        contentValues.put("created", System.currentTimeMillis());

        // Returns the number of alert rows changed, which is 0 when no row has this id.
        return db.update("alerts", contentValues, "id = ? ", new String[]{Integer.toString(id)});
    }

    /**
     * Sets the caller-named column to false, which SQLite stores as integer 0. The column name is
     * used as given and must exist in alerts, or the update fails.
     */
    public long UpdateAlert_Property(int id, String property) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(property, false);

        return db.update("alerts", contentValues, "id = ? ", new String[]{Integer.toString(id)});
    }


    /**
     * Returns true even when no groups row has this username. The other single-column setters
     * below do the same.
     */
    public boolean updateGroupStatus(String group_name, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        db.update("groups", contentValues, "username = ? ", new String[]{group_name});
        return true;
    }

    public boolean updateGroupIcon(String group_name, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("image_url", status);
        db.update("groups", contentValues, "username = ? ", new String[]{group_name});
        return true;
    }


    public boolean UpdateCustomNotifications(String group_name, String custom_status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("custom", custom_status);
        db.update("contacts", contentValues, "username = ? ", new String[]{group_name});
        return true;
    }

    public boolean UpdateCustomGroupNotifications(String group_name, String custom_status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("custom", custom_status);
        db.update("groups", contentValues, "username = ? ", new String[]{group_name});
        return true;
    }

    public boolean updateHidden(String group_name, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("hidden", status);
        db.update("contacts", contentValues, "username = ? ", new String[]{group_name});
        return true;
    }

    public boolean updateLocation(String group_name, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("location", status);
        db.update("contacts", contentValues, "username = ? ", new String[]{group_name});
        return true;
    }

    /**
     * The table name is used as given, and any table passed in must have username and can_tracked
     * columns.
     */
    public boolean UpdateCan_User(String table, String user_name, boolean can_track_user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("can_tracked", can_track_user);
        db.update(table, contentValues, "username = ? ", new String[]{user_name});
        return true;
    }

    /**
     * Same as UpdateCan_User, but it writes the can_ptt column.
     */
    public boolean UpdateCan_UserPTT(String table, String user_name, boolean can_track_user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("can_ptt", can_track_user);
        db.update(table, contentValues, "username = ? ", new String[]{user_name});
        return true;
    }


    public boolean Update_Is_Blocked(String table, String user_name, boolean status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("isblocked", status);
        db.update(table, contentValues, "username = ? ", new String[]{user_name});
        return true;
    }

    /**
     * Writes an integer flag into track_user for the matching username in the given table.
     */
    public boolean Update_Track_User(String table, String user_name, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("track_user", status);
        db.update(table, contentValues, "username = ? ", new String[]{user_name});
        return true;
    }

    public boolean Update_PTT_User(String table, String user_name, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ptt_user", status);
        db.update(table, contentValues, "username = ? ", new String[]{user_name});
        return true;
    }

    public boolean updateUnread(String table, String group_name, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("unread_count", status);
        // Logs the thread name and the new count, such as "alice,0", before every update.
        Logs.e("text", group_name + "," + status);
        db.update(table, contentValues, "username = ? ", new String[]{group_name});
        return true;
    }

    public boolean UpdateChatUnread(String group_name, String status, String value, String new_value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("msg_status", new_value);
        // Here group_name is the table name and status is the thread name. Only rows whose
        // msg_status equals value change, so ("chats", "bob", "unread", "read") marks bob's unread
        // rows as read and leaves the others alone.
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
        // Blocked is stored as the text "true", not as a boolean, so readers must compare it as a
        // string; UnBlock writes "false".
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

    /**
     * Returns the number of panic rows removed for this username, which is 0 when none match.
     */
    public Integer deletePanic(String query) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("panic",
                "username= ? ", new String[]{query});
    }

    public Integer deleteGroup(String group_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Chat rows are deleted first, and only the groups row count is returned, so a result of 0
        // can still follow removed chat rows.
        db.delete("groupchats",
                "threadname = ? ", new String[]{group_name});
        return db.delete("groups",
                "username= ? ", new String[]{group_name});
    }

    public Integer deleteBroadCast(String group_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Chat rows match on threadname, but the broadcast row matches on its id column with the
        // same string.
        db.delete("broadcastchats",
                "threadname = ? ", new String[]{group_name});
        return db.delete("broadcast",
                "id= ? ", new String[]{group_name});
    }

    /**
     * Returns every chats row for the thread, oldest date first, or an empty list when the thread
     * has none.
     */
    public ArrayList<Chats> getAllMessages(String threadname) {
        ArrayList<Chats> array_list = new ArrayList<Chats>();
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getReadableDatabase();
            res = db.rawQuery("select * from chats where threadname=? order by date asc", new String[]{threadname});
            // Both checks must pass: a cursor that does exist but is empty yields an empty list
            // without entering the loop.
            if (res != null)
                if (res.moveToFirst()) {
                    while (res.isAfterLast() == false) {
                        // Columns are read by position from "select *", so this depends on the
                        // chats table's physical column order: 0 to 5 feed the constructor and 9
                        // and 10 are the upload and download values. Adding or reordering columns
                        // shifts these indexes.
                        Chats chats = new Chats(res.getString(0),
                                res.getString(1), res.getString(2), res.getInt(3) > 0 ? true : false, res.getString(4), res.getString(5), SetNotificationValue(res.getString(1)));
                        chats.setUpload(res.getInt(9));
                        chats.setDownload(res.getInt(10));
                        array_list.add(chats);
                        res.moveToNext();
                    }
                }
        } finally {
            // Only the cursor is closed; the database stays open for the helper to reuse.
            if (res != null) res.close();
        }
        return array_list;
    }

    /**
     * Returns chats rows of type AUDIO, IMAGE or VIDEO whose message.LocalPath names a file that
     * still exists on disk. Rows with an empty path, a missing file, another type or unparsable
     * JSON are left out.
     */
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

                            // Column 2 holds the message as JSON with a "type" field and a nested
                            // "message" object carrying "LocalPath".
                            String data = res.getString(2);

                            JSONObject jsonObject = new JSONObject(data);
                            Logs.d("JSONObject", "::" + jsonObject.toString());
                            // If "message" or "LocalPath" is missing, getJSONObject or getString
                            // throws JSONException and the row is skipped.
                            String localPath = jsonObject.getJSONObject("message").getString("LocalPath");
                            if (!TextUtils.isEmpty(localPath)) {
                                File imgFile = new File(localPath);
                                if (imgFile.exists()) {
                                    // Type matching is exact and case-sensitive, so "image" falls
                                    // through with no match and the row is not added.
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
                        // The cursor advances outside the try block so a row whose JSON fails to
                        // parse is still skipped; moving this call inside the try would make such
                        // a row repeat forever.
                        res.moveToNext();
                    }
                }
        } finally {
            if (res != null) res.close();
        }
        return array_list;
    }


    /**
     * Same as getAllMedia, but keeps only rows of type FILE whose local file exists.
     */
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

    /**
     * Reads groupchats instead of chats. The last constructor argument is always 0 here, while
     * one-to-one chats compute it from column 1.
     */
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


    /**
     * Returns groupchats rows of type FILE whose local file exists, oldest first, with the last
     * constructor argument set to 0.
     */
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


    /**
     * This query has no ORDER BY, so unlike the chat and group queries the rows come back in
     * whatever order SQLite returns them.
     */
    public ArrayList<Chats> getAllBroadCastMedia(String threadname) {
        ArrayList<Chats> array_list = new ArrayList<Chats>();
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getReadableDatabase();
            // The broadcastchats columns are read at the same positions as chats, so its column
            // layout must stay in step with that table.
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
}
