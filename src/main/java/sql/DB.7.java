package sql;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import java.util.ArrayList;
import java.util.Date;
import model.DataUsage;
import model.GroupMembers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.Constants;
import util.Logs;

/**
 * SQLite helper for chat message rows, contact privacy values and the single data usage counter
 * row.
 */
public class DB extends SQLiteOpenHelper {

    /**
     * Supplies the current user's name; UpdateStatusDelivery reads it without a null check.
     */
    UserInfoPreferences userInfoPreferences;

    /**
     * Inserts the usage row only when the table is empty, so repeated calls never add a second
     * row. The row is keyed by the fixed username "ABC", which the Insert*Update methods match on.
     */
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

        values.put("username", "ABC");


        Cursor cursor = null;

        try {
            String selectQuery = "select * from dataUsage order by id desc";
            cursor = db.rawQuery(selectQuery, null);
            // Only insert the usage row when the table is still empty
            if (cursor == null || !cursor.moveToFirst()) {
                db.insert("dataUsage", null, values);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }


    }


    /**
     * Returns the row with the highest id, or null when the table is empty.
     */
    public DataUsage getDataUsages() {

        DataUsage dataUsage = null;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "select * from dataUsage  order by id desc";
        Logs.e("query", query);


        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {

                // Columns are read by position: index 0 is skipped, indexes 1 to 8 are the eight
                // counters in insert order, and 9 is lastChangeDate. Reordering the table's
                // columns changes what lands in each field.
                dataUsage = new DataUsage(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7),
                        cursor.getInt(8), cursor.getString(9));

            }


        } finally {
            if (cursor != null)
                cursor.close();
        }

        return dataUsage;

    }


    /**
     * key is used as a column name and is not bound, so it must name a column of contacts. Rows
     * are matched by username equal to contactNumber.
     */
    public void UpdateContactsPrivacyValue(String contactNumber, String key, int value) {

        SQLiteDatabase db = this.getWritableDatabase();

        String whereClause = "username = ? ";
        String[] whereArgs = new String[]{contactNumber};

        ContentValues contentValues = new ContentValues();
        contentValues.put(key, value);

        db.update("contacts", contentValues, whereClause, whereArgs);

    }


    /**
     * Rewrites the per-member seen/delivery times in a message's JSON, saves it with the given
     * status, and returns the status implied by all members. Status "4" stamps the seen time and
     * "3" the delivery time. If chatType matches no table, or the row or JSON is missing, the
     * input status is returned and nothing is written. userInfoPreferences must be set before this
     * is called.
     */
    public String UpdateStatusDelivery(String chatType, String status, String id, String messageInfo, String sender) {

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "";
        String finalStatus = status;
        Cursor cursor = null;
        try {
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

                // A non-empty messageInfo argument takes the place of the message JSON stored in
                // the row.
                if (!TextUtils.isEmpty(messageInfo)) {
                    json = new JSONObject(messageInfo);
                } else {

                    String message = cursor.getString(cursor.getColumnIndex("message"));

                    json = new JSONObject(message);
                }

                ArrayList<GroupMembers> groupMembers = new ArrayList<>();

                if (chatType.equalsIgnoreCase(Constants.CHATS)) {
                    // One-to-one chats get their member list from the sender rather than from the
                    // thread name.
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
                            // Only the sender's entry is rebuilt. Entries for other members are
                            // copied unchanged.
                            if (jsonObject.has(sender)) {

                                JSONObject jsonArray1 = new JSONObject();
                                {
                                    JSONObject rJson = jsonObject.getJSONObject(sender);
                                    if (sender.equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                                        jsonArray1.put(Constants.SEENDATETIME, new Date().getTime());
                                        jsonArray1.put(Constants.DELIVERYDATETIME, new Date().getTime());
                                    } else {
                                        // A seen update keeps any earlier delivery time, and a
                                        // delivery update keeps any earlier seen time. Missing
                                        // values become empty strings.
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
                                // The sender's entry is replaced by a new object holding only the
                                // two time fields.
                                jsonArrayResponse.put(new JSONObject().put(sender, jsonArray1));
                            } else {
                                jsonArrayResponse.put(jsonObject);
                            }
                        }
                    } else {
                        // An empty stored array is rebuilt from the member list, in the same way
                        // as when the key is absent.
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
                } else {
                    // With no stored info, one entry is created per member. Only the current user
                    // and the sender get a time; the rest get empty strings.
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
                        // chatType is used directly as the table name here, so it must equal one
                        // of the three table names queried above, not just match them ignoring
                        // case. The row is written before the counts below, so a JSONException
                        // while counting leaves the row updated but returns the input status.
                        db.update(chatType, contentValues, "id=? ", new String[]{id});
                        if (json.has(Constants.MESSAGEINFO)) {
                            JSONArray totalArray = new JSONArray(json.getString(Constants.MESSAGEINFO));
                            int read = 0;
                            int unRead = 0;
                            // Count members that have seen and that have received the message
                            if (totalArray.length() > 0) {
                                for (int i = 0; i < totalArray.length(); i++) {
                                    JSONObject jsonObject = totalArray.getJSONObject(i);
                                    // Each entry is an object with a single member name as its
                                    // key, so only the first key is read.
                                    String key = String.valueOf(jsonObject.keys().next());
                                    boolean isCurrentUser = key.equalsIgnoreCase(userInfoPreferences.GetUserName());
                                    // The current user's entry counts as both seen and delivered
                                    // whatever its stored times are.
                                    if (isCurrentUser) {
                                        read++;
                                        unRead++;
                                    } else {
                                        if (jsonObject.has(key)) {
                                            JSONObject jsonObject1 = jsonObject.getJSONObject(key);
                                            if (jsonObject1.has(Constants.SEENDATETIME)) {
                                                // Only a positive parsed time counts.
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
                            // Every entry must count as seen to return "4", else every entry as
                            // delivered to return "3". For example, with 3 entries (current user,
                            // one seen, one delivered only), read=2 and unRead=3, so the result is
                            // "3". Group chats that reach neither fall back to "1" unless the
                            // input status was "5". Other chat types keep the input status.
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
            Logs.d("ex", "ex", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return finalStatus;
    }

    /**
     * Writes the upload value only if a row with this id exists in the table for chatType. An
     * unmatched chatType leaves the cursor null, so nothing happens.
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
     * Same check-then-update as UpdateChatUploadStatus, for the download column.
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
     * Adds one to the send or receive message count, reading the current value from the newest
     * usage row. Does nothing when no usage row exists. The new count is written into the SQL
     * text; only the username is bound.
     */
    public void InsertMessageUpdate(boolean sendOrReceived) {

        SQLiteDatabase db = this.getReadableDatabase();

        DataUsage dataUsage = getDataUsages();

        if (dataUsage != null) {

            if (sendOrReceived) {
                db.execSQL("UPDATE dataUsage SET messageSendCount = " + (dataUsage.getMessageSendCount() + 1) + " where username=?", new String[]{"ABC"});
            } else {
                db.execSQL("UPDATE dataUsage SET messageReceivedCount =" + (dataUsage.getMessageReceivedCount() + 1) + " where username=?", new String[]{"ABC"});
            }
        }

    }

    /**
     * Same read-then-increment pattern as InsertMessageUpdate, for the media counters.
     */
    public void InsertMediaUpdate(boolean sendOrReceived) {

        SQLiteDatabase db = this.getReadableDatabase();

        DataUsage dataUsage = getDataUsages();

        if (dataUsage != null) {

            if (sendOrReceived) {
                db.execSQL("UPDATE dataUsage SET 'mediaSendCount' =" + (dataUsage.getMediaSendCount() + 1) + " where username=?", new String[]{"ABC"});
            } else {
                db.execSQL("UPDATE dataUsage SET 'mediaReceivedCount' = " + (dataUsage.getMediaReceivedCount() + 1) + " where username=?", new String[]{"ABC"});
            }
        }

    }

    /**
     * Same read-then-increment pattern as InsertMessageUpdate, for the status counters.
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

    /**
     * true increments outgoingUpdatesCount and false increments incomingUpdatesCount. Both
     * branches log under the same tag.
     */
    public void InsertCallUpdate(boolean sendOrReceived) {

        SQLiteDatabase db = this.getReadableDatabase();

        DataUsage dataUsage = getDataUsages();

        if (dataUsage != null) {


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


}
