package sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import model.Chats;
import model.Notifications;
import model.RecentChats;
import org.json.JSONException;
import org.json.JSONObject;
import util.Constants;

/**
 * Read helpers over chats, groupchats, broadcastchats, alerts and status. Rows are read by column
 * position from select *, so changing a table's column order breaks every reader here. Each method
 * closes its cursor in a finally block.
 */
public class DB extends SQLiteOpenHelper {

    /**
     * Overwritten by every JSON parse in getRecentChats. No other method reads it.
     */
    private JSONObject json;

    /**
     * Group messages sent from this device with msg_status '0', oldest first. Group rows get the
     * fixed value "1" and a notification count of 0 instead of column 5 and the count lookup.
     */
    public ArrayList<Chats> getGroupUnreadMessages() {

        ArrayList<Chats> chats = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        String queryStr = "select * from groupchats where msg_status='0' and from_me='1' order by date asc";
        Cursor c = null;

        try {
            c = sqLiteDatabase.rawQuery(queryStr, null);
            if (c != null && c.moveToFirst()) {

                while (!c.isAfterLast()) {
                    // Any positive value in column 3 counts as favourite.
                    boolean isFav = (c.getInt(3) > 0);
                    Chats chat = new Chats(c.getString(0), c.getString(1), c.getString(
                            2), isFav, c.getString(4), "1",0);
                    // Columns 9 and 10 supply the upload and download values.
                    chat.setUpload(c.getInt(9));
                    chat.setDownload(c.getInt(10));
                    chats.add(chat);
                    c.moveToNext();

                }
            }
        } finally {
            // Closing here also runs when a column read throws partway through the loop.
            if (c != null) {
                c.close();
            }
        }
        return chats;
    }

    /**
     * Received messages in one group thread with msg_status '10', oldest first.
     */
    public ArrayList<Chats> getGroupStatusPendingRead(String threadName) {

        ArrayList<Chats> chats = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String queryStr = "select * from groupchats where msg_status='10' and threadname=? and from_me='0' order by date asc";
        Cursor c = null;

        try {
            // A null threadName is bound as the text "null", so it matches only a thread stored
            // under that text.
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

    /**
     * Received group messages in every thread with msg_status '1', oldest first.
     */
    public ArrayList<Chats> getGroupStatusDelivery() {

        ArrayList<Chats> chats = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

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

    /**
     * Direct messages sent from this device with msg_status '0', oldest first. Each row runs one
     * more query through SetNotificationValue, keyed by column 1.
     */
    public ArrayList<Chats> getUserUnsentMessages() {

        ArrayList<Chats> userUnsentMessages = new ArrayList<>();
        SQLiteDatabase sqdb = this.getReadableDatabase();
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
        // There is no order by here, so the rows come back in whatever order SQLite returns.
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

    /**
     * Sent direct messages with msg_status '1' whose chat_mode equals CHAT_FAIL. The constant is
     * joined into the SQL text rather than bound. Columns 6 and 7 feed the longer constructor.
     */
    public ArrayList<Chats> getUserMissingMessages() {

        ArrayList<Chats> userMissedMessages = new ArrayList<>();

        SQLiteDatabase sqdb = this.getReadableDatabase();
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

    /**
     * Returns null when no row has this id. Only the first matching row is read.
     */
    public Chats getUserMissingMessages(String id) {

        SQLiteDatabase sqdb = this.getReadableDatabase();
        Chats chat = null;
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

    /**
     * Group counterpart of the lookup above. It also returns null when no row matches.
     */
    public Chats getUserMissingGroupMessages(String id) {

        SQLiteDatabase sqdb = this.getReadableDatabase();
        Chats chat = null;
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

    /**
     * Unlike the direct version, this does not filter on msg_status, so every sent group message
     * in CHAT_FAIL mode is returned.
     */
    public ArrayList<Chats> getUserMissingGroupMessages() {

        ArrayList<Chats> userMissedMessages = new ArrayList<>();

        SQLiteDatabase sqdb = this.getReadableDatabase();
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

    /**
     * Returns column 12 of the first row from getData, or 0 when the cursor is null or empty.
     */
    public int SetNotificationValue(String id) {
        int count = 0;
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

    /**
     * Column 1 of each status row, highest id first.
     */
    public ArrayList<String> getStatus() {

        ArrayList<String> status = new ArrayList<>();
        SQLiteDatabase sqdb = this.getReadableDatabase();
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
     * Builds the list in three passes: direct threads, then groups, then broadcasts. Entries are
     * appended in that order and never sorted across kinds. Only the direct pass follows a date
     * order from its own query.
     */
    public ArrayList<RecentChats> getRecentChats() {

        ArrayList<RecentChats> recentChats = new ArrayList<>();
        SQLiteDatabase sqdb = this.getReadableDatabase();
        // With select * and group by, SQLite takes the bare columns for each thread from a row it
        // picks, not necessarily the newest. Order by date then sorts those picked rows oldest
        // first.
        String queryStr = "select *from chats group by threadname order by date asc";

        Cursor c = null;

        try {
            c = (sqdb).rawQuery(queryStr, null);
            if (c != null && c.moveToFirst()) {

                // Keeps the previous row's date when a row's JSON cannot be read
                String date = "";
                while (!c.isAfterLast()) {

                    String id = c.getString(1);
                    try {
                        // Column 2 holds JSON text whose "date" value is later passed to
                        // Long.parseLong. A row whose JSON fails to parse reuses the date of the
                        // previous row in this loop.
                        json = new JSONObject(c.getString(2));
                        date = json.getString("date");
                    } catch (JSONException ignored) {

                    }

                    Cursor neighboursData = getData(id);
                    neighboursData.moveToFirst();

                    try {

                        if (neighboursData != null && neighboursData.moveToFirst()) {

                            int type = neighboursData.getInt(5);
                            // A thread is listed only when its contact row has the text "false" in
                            // column 9. Any other value skips the thread entirely, with no
                            // placeholder.
                            if (neighboursData.getString(9).equals("false")) {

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

                            // With no contact row for this thread, the entry uses empty names and
                            // NON_VERIFY_CONTACTS, and gets -1 for upload and download.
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
                    // Grouping by a single bound threadname yields at most one row for this group.
                    String queryStr1 = "select *from groupchats where threadname=? group by threadname order by date asc";

                    Cursor rawQuery = sqdb.rawQuery(queryStr1, new String[]{String.valueOf(id)});
                    try {
                        if (rawQuery != null && rawQuery.moveToFirst()) {

                            // Unlike the direct pass, a JSON failure here drops this group from
                            // the list, because the catch covers both branches.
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
                            // A group with no messages still appears, with an empty preview, date
                            // 0 and -1 for upload and download.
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

                    // The broadcast id comes from column 0 and its name from column 1, whereas the
                    // group cursor keeps the id in column 1.
                    String id = broadCastChatData.getString(0);

                    // Rows here are ordered by id descending, unlike the date order used in the
                    // other passes.
                    String queryStr1 = "select * from broadcastchats where threadname=? group by threadname order by id desc ";

                    Cursor broadcastRows = sqdb.rawQuery(queryStr1, new String[]{String.valueOf(id)});
                    try {
                        if (broadcastRows != null && broadcastRows.moveToFirst()) {

                            // A JSON failure here drops this broadcast from the list.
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

                            // A broadcast with no messages still appears in the same way, with an
                            // empty preview and date 0.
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

}
