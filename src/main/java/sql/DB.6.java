package sql;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import java.util.ArrayList;
import java.util.Date;

import model.Calls;
import model.Contacts;
import model.RecentChats;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;

import util.CommonMethods;
import util.Constants;
import util.DateFormats;
import util.Logs;

/**
 * Helper around the app's local SQLite tables for chats, contacts, groups and calls. Rows are read
 * by column position from "select *", so reordering or inserting columns in any of these tables
 * silently shifts every getInt/getString index below.
 */
public class DB extends SQLiteOpenHelper {

    private JSONObject json;
    DateFormats dateFormats = new DateFormats();
    Context context;

    /**
     * Builds the recent-chat list: one entry per one-to-one thread whose contact is marked hidden,
     * then one entry per group. Entries for threads that have no contact row are included too.
     */
    public ArrayList<RecentChats> getHiddenRecentChats() {
        ArrayList<RecentChats> recentChatList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            // With GROUP BY threadname, SQLite picks which row of each thread supplies the other
            // columns; the ORDER BY sorts the grouped rows, not the messages inside a thread.
            res = db.rawQuery("select * from chats group by threadname order by date asc", null);
            if (res != null && res.moveToFirst()) {
                // Keeps the last parsed date when a message's JSON cannot be read
                String date = "";
                while (!res.isAfterLast()) {
                    String userName = res.getString(1);
                    Cursor data = null;
                    try {
                        // Each parse overwrites the shared json field, so concurrent calls on one
                        // DB instance touch the same object.
                        json = new JSONObject(res.getString(2));
                        date = json.getString("date");
                    } catch (JSONException ignored) {

                    }
                    try {
                        data = getData(userName);
                        if (data != null && data.moveToFirst()) {
                            int unreadCount = data.getInt(5);
                            Logs.e("user", "" + unreadCount);
                            // Only the exact text "true" in column 9 qualifies; null, empty or any
                            // other value skips the thread.
                            if (!TextUtils.isEmpty(data.getString(9)) && data.getString(9).equals("true")) {
                                // Long.parseLong needs date to hold digits. When this row's JSON
                                // failed to parse, date still holds the previous thread's value.
                                RecentChats recentChats = new RecentChats(userName, data.getString(3), data.getString(2), res.getString(2), Long.parseLong(date), unreadCount, 0, false, res.getString(4), data.getInt(12), data.getInt(14), data.getInt(15), data.getInt(16), "", "", data.getInt(23), data.getString(24), (res.getInt(3)) > 0);
                                recentChats.setUpload(res.getInt(9));
                                recentChats.setDownload(res.getInt(10));
                                recentChatList.add(recentChats);

                            }
                        } else {
                            // A thread with no contact row is still listed, with blank names, zero
                            // unread and upload/download set to -1 to mark no transfer data.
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
                    // One extra query per group. res is reused here because the one-to-one cursor
                    // was already closed above.
                    res = db.rawQuery("select *from groupchats where threadname=? group by threadname order by date asc", new String[]{threadName});
                    try {
                        if (res != null && res.moveToFirst()) {
                            // A JSONException in this block drops the whole group from the list.
                            // One-to-one chats instead fall back to the last good date.
                            json = new JSONObject(res.getString(2));
                            String date = json.getString("date");
                            RecentChats recentChats = new RecentChats(threadName, groupData.getString(3), groupData.getString(2), res.getString(2), Long.parseLong(date), unreadCount, 1, false, res.getString(4), groupData.getInt(7), 0, 0, 0, "", "", groupData.getInt(9), "", (res.getInt(3)) > 0);
                            recentChats.setUpload(res.getInt(9));
                            recentChats.setDownload(res.getInt(10));
                            recentChatList.add(recentChats);
                        } else {

                            // A group with no messages is still listed, with an empty last
                            // message, date 0 and upload/download -1.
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

    /**
     * Returns the number of rows removed, 0 when no message has this thread name. Group and
     * broadcast threads live in other tables.
     */
    public Integer deleteChat(String threadName) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("chats", "threadname= ? ", new String[]{threadName});
    }

    /**
     * Empties all three message tables. Contacts, groups and calls are left untouched.
     */
    public void deleteAllChats() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("chats", null, null);
        db.delete("groupchats", null, null);
        db.delete("broadcastchats", null, null);
    }

    /**
     * Zeroes every counter and stamps lastChangeDate with the current local date. This is an
     * update, not an insert, so if no row has username "ABC" nothing changes.
     */
    public void deleteAllDataUsage() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("messageSendCount", 0);
        contentValues.put("messageReceivedCount", 0);
        contentValues.put("mediaSendCount", 0);
        contentValues.put("mediaReceivedCount", 0);
        contentValues.put("statusSendCount", 0);
        contentValues.put("statusReceivedCount", 0);
        contentValues.put("outgoingUpdatesCount", 0);
        contentValues.put("incomingUpdatesCount", 0);
        contentValues.put("lastChangeDate", dateFormats.LocalDBDate(new Date()));
        // Rewrites the key column with the same value it is matched on, so the row stays findable
        // by the same where-clause.
        contentValues.put("username", "ABC");
        db.update("dataUsage", contentValues, "username = ? ", new String[]{ "ABC"});
    }

    public Integer deleteGroupChat(String threadName) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("groupchats", "threadname= ? ", new String[]{threadName});
    }

    public Integer deleteBroadcastChat(String threadName) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("broadcastchats", "threadname= ? ", new String[]{threadName});
    }

    public Integer deleteGroupMessages(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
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
     * Returns true when no group message has this id, so true means the message is new.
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

    /**
     * Any type other than "contacts" is looked up as a group. Column 5 holds the current unread
     * count.
     */
    public void Update_Unread_Count(String type, String thread) {
        Cursor res = null;
        if (type.equals("contacts")) {
            res = getData(thread);
        } else {
            res = getGroupData(thread);
        }
        try {
            // When the thread has no row, nothing is incremented. The read and the write are
            // separate statements, not one transaction.
            if (res != null && res.moveToFirst()) {
                int count = res.getInt(5);
                updateUnread(type, thread, count + 1);
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
    }

    /**
     * True as soon as any contact has a positive value in column 7. An empty table gives false.
     */
    public boolean isLocationAllowed() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from contacts", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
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

    /**
     * Same rule as isLocationAllowed, applied to column 3 of the group permission table.
     */
    public boolean isGroupLocationAllowed() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from grouppermissons", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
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
                    // Names are trimmed before being returned. A null name in column 1 would throw
                    // here.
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

    /**
     * Matches the group by its username column and overwrites its notification flag with status.
     */
    public void UpdateCustomGroupNotification(int status, String group_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("notification", status);
        db.update("groups", contentValues, "username=? ", new String[]{group_name});
    }

    /**
     * Newest first by id. Calls whose contact is hidden or absent from contacts are left out,
     * because getSingleDataCalls returns null for them.
     */
    public ArrayList<Calls> getAllCalls() {
        ArrayList<Calls> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from calls order by id desc", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    String username = res.getString(1);
                    Contacts contacts = getSingleDataCalls(username);
                    if (contacts != null) {
                        Calls calls = new Calls(res.getInt(0), res.getString(1), res.getInt(2), res.getInt(3), res.getString(4), res.getString(5), res.getInt(6), contacts);
                        // Each entry carries a one-element list holding only itself.
                        // getAllHiddenCalls does not set this list.
                        ArrayList<Calls> arrayList = new ArrayList<>();
                        arrayList.add(calls);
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
        db.delete("calls", "userName = ? ", new String[]{usernameValue});
    }

    public void deleteAllCalls() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("calls", null, null);
    }

    /**
     * Mirror of getAllCalls that keeps only calls with hidden contacts. It runs one contact query
     * per call row.
     */
    public ArrayList<Calls> getAllHiddenCalls() {
        ArrayList<Calls> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from calls order by id desc", null);
            if (res != null && res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    String username = res.getString(1);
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

    /**
     * Returns null when the user is unknown or hidden. The hidden column is stored as the text
     * 'true' or 'false'.
     */
    public Contacts getSingleDataCalls(String username) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = null;
        try {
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

    /**
     * Returns true when no call with this user and start time is stored, so true means the call is
     * new.
     */
    public boolean getCalls(String username, String starttime) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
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

    /**
     * Non-hidden contacts, further filtered by CommonMethods.ContactsNumberExits using the context
     * field.
     */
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

    /**
     * Like getAllCotacts, but includes hidden contacts as well.
     */
    public ArrayList<Contacts> getAllContactList() {

        ArrayList<Contacts> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {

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

    /**
     * Non-hidden contacts without the ContactsNumberExits filter.
     */
    public ArrayList<Contacts> getAllConstacts() {
        ArrayList<Contacts> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = null;
        try {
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

    /**
     * Non-hidden contacts that are also not blocked. Both flags are compared as text.
     */
    public ArrayList<Contacts> getAllContactsUNBlock() {
        ArrayList<Contacts> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = null;
        try {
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

    /**
     * True only when the user exists and is hidden. An unknown user gives false.
     */
    public boolean HiddenStatus(String userName) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = null;
        try {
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

    /**
     * Shows the "tracking completed" notification. It always uses id 1, so each call replaces the
     * previous one rather than stacking.
     */
    public void displayNotification(Context context, String header, Intent i) {
        NotificationCompat.Builder notification = CommonMethods.CreateNotificationBuilder(context);
        // FLAG_ONE_SHOT lets the PendingIntent fire once. Request code 0 means equivalent intents
        // share one PendingIntent.
        notification.setContentText("Tracking completed for " + header).setContentIntent(PendingIntent
                .getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT))
                .setDefaults(Notification.DEFAULT_ALL);
        Uri ringtone = CommonMethods.DynamicAlertDefaultValue(context);
        NotificationsPreferences notificationsPreferences = new NotificationsPreferences(context);
        if (notificationsPreferences.GetMessageToneState()) {
            notification.setSound(ringtone);
        } else
            notification.setSound(null);
        // This call replaces the DEFAULT_ALL set above, dropping the default sound. Sound
        // therefore comes only from setSound, and is silent when the message tone preference is
        // off.
        notification.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        CommonMethods.NotificationChannelService(context);

        notificationManager.notify(1, notification.build());
    }

}
