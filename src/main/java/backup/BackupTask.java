/*
 * Restores a signed-in user's session from a JSON login response on a background thread.
 * doInBackground parses params[0], calls importDB on the main database and copies response fields
 * into the user-info SharedPreferences. When the stored user matches the response username, it
 * also copies saved profile fields and restores notification settings from the main and alias
 * databases; otherwise it removes every account from the database. The callback gets OnPreExecute
 * before the work and OnPostExecute with the response "type" afterwards. That type is read from
 * the obj field, which doInBackground sets.
 */
package backup;

import alias.code.preferences.AliasNotificationsPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import interfaces.IAsyncTask;

import model.NotificationsSettingsItem;
import model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;

import sql.AliasDB;
import sql.DB;
import sql.FlasherDB;

import util.CommonMethods;
import util.Constants;
import util.Logs;

public class BackupTask extends AsyncTask<String, String, String> {
    Context context;
    /**
     * Set in doInBackground and read in onPostExecute; stays null when params[0] is not valid
     * JSON.
     */
    JSONObject obj;
    IAsyncTask iAsyncTask;

    /**
     * iAsyncTask must be non-null, because onPreExecute and onPostExecute call it without a check.
     */
    public BackupTask(Context context, IAsyncTask iAsyncTask) {
        this.context = context;
        this.iAsyncTask = iAsyncTask;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        iAsyncTask.OnPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // params[0] must be a JSON object string. If "username" or "password" is missing,
            // getString throws before commit, so none of the edits below are saved.
            obj = new JSONObject(params[0]);
            // Log a copy without the password
            JSONObject logged = new JSONObject(params[0]);
            logged.remove("password");
            Logs.e("response", "" + logged);
            DB db = DB.getInstance(context);
            db.importDB();
            // May be null; the branch below checks for that before comparing usernames.
            UserInfo userInfoValue = db.getUserInfoValue();
            SharedPreferences.Editor editor = context.getSharedPreferences(Constants.USERINFO_SHAREDPREFERENCES, 0)
                    .edit();
            editor.putString("username", obj.getString("username"));
            editor.putString("password", obj.getString("password"));
            editor.putString("status",
                    CommonMethods.ConvertParseString(obj, "status"));
            editor.putString("name",
                    CommonMethods.ConvertParseString(obj, "name"));
            editor.putString("buddy_id",
                    CommonMethods.ConvertParseString(obj, "buddy_id"));
            editor.putString("flash_id",
                    CommonMethods.ConvertParseString(obj, "flash_id"));
            editor.putString("alias_id",
                    CommonMethods.ConvertParseString(obj, "alias_id"));
            editor.putString("image_url",
                    CommonMethods.ConvertParseString(obj, "image_url"));
            editor.putString("buddyid_flash",
                    CommonMethods.ConvertParseString(obj, "buddyid_flash"));
            // Set from "name" for now; the matching-user branch overwrites it with the stored
            // flash username.
            editor.putString("flash_username",
                    CommonMethods.ConvertParseString(obj, "name"));

            // Written in both branches, because each branch commits the editor.
            editor.putBoolean("login", true);
            editor.putString("type",
                    CommonMethods.ConvertParseString(obj, "type"));
            editor.putInt("lastseenValue",
                    CommonMethods.ConvertParseInteger(obj, "lastseen"));
            editor.putInt("profilepicValue",
                    CommonMethods.ConvertParseInteger(obj, "profilepic"));
            editor.putInt("statuseenValue",
                    CommonMethods.ConvertParseInteger(obj, "statuseen"));
            editor.putInt("readrecipts",
                    CommonMethods
                            .ConvertParseIntegerDefaultOne(obj, "read_receipt"));
            editor.putString("country_code",
                    CommonMethods.ConvertParseString(obj, "country_code"));
            editor.putString("groupinfo",
                    CommonMethods.ConvertParseString(obj, "groupinfo"));
            editor.putString("privacyinfo",
                    CommonMethods.ConvertParseString(obj, "privacyinfo"));


            // The comparison ignores case, so a stored "Alice" matches a response "alice" and the
            // saved profile is kept.
            if (userInfoValue != null && userInfoValue.getUsername().equalsIgnoreCase(obj.getString("username"))) {
                editor.putString("alias_username",userInfoValue.getAlias_username());
                editor.putString("image",userInfoValue.getImage());
                editor.putString("url",userInfoValue.getUrl());
                // Stored ints become booleans: only 1 maps to true, and 0 or any other value maps
                // to false.
                editor.putBoolean("flasherUpdate",userInfoValue.getFlasherUpdate() == 1);
                editor.putInt("alias_age",userInfoValue.getAlias_age());
                editor.putString("alias_profile_pic",userInfoValue.getAlias_profile_pic());
                editor.putString("duration",userInfoValue.getDuration());
                editor.putString("category",userInfoValue.getCategory());
                editor.putString("alias_sex",userInfoValue.getAlias_sex());
                editor.putString("alias_hashtag",userInfoValue.getAlias_hashtag());
                // These flags are reset to false rather than copied from the stored user; "fst"
                // below is reset the same way.
                editor.putBoolean("ast",false);
                editor.putString("alias_status",userInfoValue.getAlias_status());
                editor.putString("image2",userInfoValue.getImage2());
                editor.putBoolean("flash_status",userInfoValue.getFlash_status() == 1);
                editor.putBoolean("fst",false);
                editor.putString("image3",userInfoValue.getImage3());
                editor.putString("title",userInfoValue.getTitle());
                editor.putString("flash_username",userInfoValue.getFlash_username());
                editor.putString("description",userInfoValue.getDescription());
                editor.putString("location",userInfoValue.getLocation());
                editor.putString("image4",userInfoValue.getImage4());
                editor.putInt("alias_old_age",userInfoValue.getAlias_old_age());
                editor.putString("paymentType",userInfoValue.getPaymentType());
                editor.putString("hide_chat_password",userInfoValue.getHide_chat_password());
                editor.putString("alias_hide_chat_password",userInfoValue.getHide_chat_password());

                // commit writes synchronously, which is acceptable on this background thread. It
                // must run in each branch, because uncommitted edits are discarded.
                editor.commit();

                // Notification settings are looked up under the stored username in the main
                // database.
                SetNotificationPreferences(db.getNotificationsPreferencesValue(userInfoValue.getUsername()));

                AliasDB aliasDB = AliasDB.getInstance(context);
                // importDB runs on the alias database before its notification settings are read
                // from it.
                aliasDB.importDB();

                SetAliasNotificationPreferences(aliasDB.getNotificationsPreferencesValue(userInfoValue.getUsername()));
                FlasherDB flasherDB = FlasherDB.getInstance(context);
                // The flasher database is imported here, but nothing is read from it in this
                // method.
                flasherDB.importDB();

            }
           else {
               // A different user signed in: the new response fields are kept in preferences, and
               // the accounts held in the database are deleted.
               editor.commit();
               db.deleteAllAccount();
           }
        } catch (JSONException e) {
            // The error is only logged; the method still returns null, so onPostExecute runs and
            // notifies the callback.
            Logs.e("execption", "e", e);
        }
        return null;
    }


    /**
     * Copies each field of info into NotificationsPreferences. Int flags become booleans by
     * comparing with 1, and every other value is passed through unchanged. info must be non-null.
     */
    public void SetNotificationPreferences(NotificationsSettingsItem info) {
        NotificationsPreferences notificationPreferences = new NotificationsPreferences(context);
        notificationPreferences.SetNotificationLightChat(info.getNotificationlight());
        notificationPreferences.SetFontSize(info.getFontsize());
        notificationPreferences.SetVibrateGroup(info.getVibrategroup());
        notificationPreferences.SetEncodeWallpaper(info.getEncodewallpaper());
        notificationPreferences.SetNotificationLightGroup(info.getNotificationlightgroup());
        notificationPreferences.SetReduceDataUsage(info.getReducedatausage() == 1);
        notificationPreferences.SetPanicToneState(info.getPanictonestate() == 1);
        notificationPreferences.SetWhenRoaming(info.getWhenroaming());

        notificationPreferences.SetEnterKeyState(info.getEnterkey() == 1);
        notificationPreferences.SetNotificationToneCall(info.getNotificationtonecall());
        notificationPreferences.SetNotificationToneGroup(info.getNotificationtonegroup());
        notificationPreferences.SetWallpaper(info.getWallpaper());
        notificationPreferences.SetGoogleMapState(info.getGooglemapstate() == 1);
        notificationPreferences.SetMessageToneState(info.getMessagetonestate() == 1);
        notificationPreferences.SetWhenConnectedwifi(info.getWhenconnectedwifi());
        notificationPreferences.SetNotificationToneChat(info.getNotificationtonechat());

        notificationPreferences.SetVibrateCall(info.getVibratecall());
        notificationPreferences.SetVibrateChat(info.getVibratechat());
        notificationPreferences.SetVibrateGroup(info.getVibrategroup());
        notificationPreferences.SetWhenUsingmobiledata(info.getWhenusingmobiledata());
    }

    /**
     * Same mapping as SetNotificationPreferences but into the alias preferences, plus the location
     * setting, which the main copy does not set.
     */
    public void SetAliasNotificationPreferences(NotificationsSettingsItem info) {
        AliasNotificationsPreferences notificationPreferences = new AliasNotificationsPreferences(context);
        notificationPreferences.SetNotificationLightChat(info.getNotificationlight());
        notificationPreferences.SetFontSize(info.getFontsize());
        notificationPreferences.SetVibrateGroup(info.getVibrategroup());
        notificationPreferences.SetEncodeWallpaper(info.getEncodewallpaper());
        notificationPreferences.SetNotificationLightGroup(info.getNotificationlightgroup());
        notificationPreferences.SetReduceDataUsage(info.getReducedatausage() == 1);
        notificationPreferences.SetPanicToneState(info.getPanictonestate() == 1);
        notificationPreferences.SetWhenRoaming(info.getWhenroaming());

        notificationPreferences.SetEnterKeyState(info.getEnterkey() == 1);
        notificationPreferences.SetNotificationToneCall(info.getNotificationtonecall());
        notificationPreferences.SetNotificationToneGroup(info.getNotificationtonegroup());
        notificationPreferences.SetWallpaper(info.getWallpaper());
        notificationPreferences.SetGoogleMapState(info.getGooglemapstate()==1);
        notificationPreferences.SetMessageToneState(info.getMessagetonestate()==1);
        notificationPreferences.SetWhenConnectedwifi(info.getWhenconnectedwifi());
        notificationPreferences.SetNotificationToneChat(info.getNotificationtonechat());

        notificationPreferences.SetVibrateCall(info.getVibratecall());
        notificationPreferences.SetVibrateChat(info.getVibratechat());
        notificationPreferences.SetVibrateGroup(info.getVibrategroup());
        notificationPreferences.SetWhenUsingmobiledata(info.getWhenusingmobiledata());
        notificationPreferences.SetLocationSettings(info.getLocation_settings() == 1);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Defaults to an empty string, so the callback gets "" when obj is null or has no "type".
        String type="";
        try {
            // obj is null when params[0] could not be parsed in doInBackground.
            if (obj != null) {
                type=obj.getString("type");
            }
        } catch (JSONException e) {
        }
        iAsyncTask.OnPostExecute(type);

    }
}
