package sql;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import model.GroupMembers;
import model.NotificationsSettingsItem;
import model.PermissionContacts;
import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;
import preferences.UserInfoPreferences;
import util.Constants;
import util.Logs;

/**
 * SQLite helper for the app's local store. Each method opens the writable database itself, and
 * every cursor it opens is closed in a finally block, even when parsing throws.
 */
public class DB extends SQLiteOpenHelper {

    UserInfoPreferences userInfoPreferences;

    /**
     * Sets verify to Constants.VERIFY_CONTACTS. from picks the table, contacts for Constants.CHATS
     * and groups for Constants.GROUPCHATS, compared ignoring case. Any other value changes nothing
     * and returns 0. A null from throws before the update.
     */
    public int UpdateVerifyContacts(String from, String user) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cvuser = new ContentValues();
        cvuser.put("verify", Constants.VERIFY_CONTACTS);
        int rowAffected = 0;
        if (from.equalsIgnoreCase(Constants.CHATS)) {
            rowAffected = db.update("contacts", cvuser, "username = ? ", new String[]{user});
        } else if (from.equalsIgnoreCase(Constants.GROUPCHATS)) {
            rowAffected = db.update("groups", cvuser, "username = ? ", new String[]{user});
        }


        return rowAffected;
    }

    /**
     * Writes the given verify value, and only in contacts. Returns the number of rows changed, 0
     * when the username is not stored.
     */
    public int UpdateVerifyContacts(int value, String user) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cvuser = new ContentValues();
        cvuser.put("verify", value);
        Logs.d("verify", "::" + value + "::" + user);
        int rowAffected = db.update("contacts", cvuser, "username = ? ", new String[]{user});
        return rowAffected;

    }


    /**
     * Builds a two-entry list without reading the database: the given user first, then the stored
     * own username. Every other field is empty and both flags are false.
     */
    public ArrayList<GroupMembers> GetGroupMember(String user) {
        ArrayList<GroupMembers> arrayList = new ArrayList<>();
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
        // memberArrayGroup is at least "[]", so Gson gets a valid array and returns a list even
        // when nothing was read.
        return new Gson().fromJson(memberArrayGroup.toString(), memberDataType);
    }

    /**
     * Builds the member list from column 4 of the first row from getGroupData, so that column must
     * hold a JSON array of member objects. A missing row gives an empty list. If element 2 of
     * [obj, obj, "x"] is not an object, the exception is swallowed and the two members copied
     * before it are kept.
     */
    private ArrayList<GroupMembers> GetGroupMember(SQLiteDatabase db, String group) {
        Cursor cursorjson = null;
        JSONArray memberArrayGroup = new JSONArray();
        try {
            cursorjson = getGroupData(group);
            if (cursorjson != null && cursorjson.moveToFirst()) {
                try {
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

    /**
     * Empties every listed table row by row, while the tables themselves remain. The deletes run
     * one after another outside a transaction, so a failure partway leaves the earlier tables
     * already emptied.
     */
    public void deleteAllAccount() {
        SQLiteDatabase db = this.getWritableDatabase();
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


    /**
     * Removes the contact row, the chat thread whose threadname equals the username, and that
     * user's panic rows. Group tables are left alone.
     */
    public void deleteContacts(String username) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("contacts", "username= ? ", new String[]{username});
        db.delete("chats", "threadname= ? ", new String[]{username});
        db.delete("panic", "username= ? ", new String[]{username});
    }

    /**
     * Upsert of one NotificationsPreferences row keyed by username. Boolean settings are stored as
     * 1 or 0 so the getter can read them back with getInt.
     */
    public void UpdateNotificationSettings(String Username, NotificationsPreferences notificationsPreferences) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("username", Username);
        values.put("notificationlight", notificationsPreferences.GetNotificationLightChat());
        values.put("fontsize", notificationsPreferences.GetFontSize());
        values.put("vibrategroup", notificationsPreferences.GetVibrateGroup());
        values.put("Encodewallpaper", notificationsPreferences.GetEncodeWallpaper());
        values.put("notificationlightgroup", notificationsPreferences.GetNotificationLightGroup());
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
        // This overwrites any stored location_settings on every save, including updates of an
        // existing row.
        values.put("location_settings", "1");  //default value is 1

        String query = "select * from NotificationsPreferences where username=?";
        Cursor cursor = null;
        try {
            // A separate select decides between update and insert. The two statements are not
            // atomic, so concurrent callers could both insert.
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

    /**
     * Upsert of the single user_info row. Values come from two sources: UserInfoPreferences, and
     * raw SharedPreferences keys that default to "" or false when absent. The parameter shadows
     * the userInfoPreferences field.
     */
    public void UpdateUserInfoSettings(UserInfoPreferences userInfoPreferences, SharedPreferences sharedPreferences) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("username", userInfoPreferences.GetUserName());
        values.put("alias_username", userInfoPreferences.GetAliasUsername());
        values.put("country_code", userInfoPreferences.getCountryCode());
        values.put("buddyid_flash", userInfoPreferences.GetFlashID());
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

        // A null or empty username writes nothing, because the row is keyed by it.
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

    /**
     * Reads the first row of user_info with no filter, or returns null when the table is empty.
     * Every named column must exist, since getColumnIndex gives -1 for an unknown name.
     */
    public UserInfo getUserInfoValue() {
        UserInfo userInfo = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "select * from user_info";

            cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                userInfo = new UserInfo();
                // This is the schema version of the open database, not a value stored in the row.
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

    /**
     * Returns null when no row exists for the username. The column names must match those written
     * by UpdateNotificationSettings.
     */
    public NotificationsSettingsItem getNotificationsPreferencesValue(String Username) {
        NotificationsSettingsItem notificationsPreferences = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "select * from NotificationsPreferences where username=?";
            // String.valueOf turns a null username into the text "null", which is then matched as
            // a literal.
            cursor = db.rawQuery(query, new String[]{String.valueOf(Username)});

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
     * Clears the admin flag of the member named in "added" for the group in "to". The username
     * match ignores case, and every other member is kept in its original order. obj must contain
     * "added" and "to", or getString throws before anything is written. A member object without
     * "username" also throws, and the cursor is still closed.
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
                    if (mem.getString("username").equalsIgnoreCase(username)) {
                        mem.put("isAdmin", false);
                    }

                    newMemberJsArray.put(mem);

                }
            } else {
                // With no stored group, the payload's "members" array is written unchanged, with
                // no isAdmin edit applied.
                newMemberJsArray = new JSONArray(obj.getString("members"));
            }
        } finally {
            if (cursorjson != null) {
                cursorjson.close();
            }
        }

        // The write happens after the cursor is closed, and only if every step above succeeded.
        db.updateMembers(obj.getString("to"), newMemberJsArray.toString());

    }

    /**
     * Mirror of DismissAsAdminUpdate that sets isAdmin to true. The same keys are required, and
     * the same fallback to the payload's "members" applies.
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
        // A contact is returned when either track_user or ptt_user is 2 or 3. The columns are
        // selected in the order the PermissionContacts constructor reads them: 0 track, 1 ptt, 2
        // username.
        String query = "select track_user, ptt_user, username from contacts where track_user=2 or  ptt_user=2 or track_user=3 or  ptt_user=3";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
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

    /**
     * True only when can_tracked is above 0. An unknown user, or a value of 0 or less, gives
     * false.
     */
    public boolean TrackPermission(String user) {
        boolean permission = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select can_tracked from contacts where username=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(user)});
            if (cursor != null && cursor.moveToFirst()) {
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
     * True only when can_ptt is above 0. An unknown user, or a value of 0 or less, gives false.
     */
    public boolean PTTPermission(String user) {
        boolean permission = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select can_ptt from contacts where username=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(user)});
            if (cursor != null && cursor.moveToFirst()) {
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
     * Returns column 2 of the first row from getGroupData, or "" when no row exists.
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
