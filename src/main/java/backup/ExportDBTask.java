package backup;

import android.content.Context;
import android.os.AsyncTask;

import alias.code.preferences.AliasNotificationsPreferences;

import preferences.NotificationsPreferences;
import preferences.UserInfoPreferences;

import sql.AliasDB;
import sql.DB;
import sql.FlasherDB;

import util.Constants;
import util.Logs;

/**
 * Copies the normal, alias and flasher databases into the backup folder, which BackupTask
 * restores them from. The user's preferences go into the databases first, as BackupTask reads
 * them back from there.
 */
public class ExportDBTask extends AsyncTask<String, String, String> {
    Context context;

    public ExportDBTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        UserInfoPreferences userInfoPreferences = new UserInfoPreferences(context);
        String username = userInfoPreferences.GetUserName();
        DB db = DB.getInstance(context);
        db.UpdateUserInfoSettings(userInfoPreferences, context.getSharedPreferences(Constants.USERINFO_SHAREDPREFERENCES, Context.MODE_PRIVATE));
        db.UpdateNotificationSettings(username, new NotificationsPreferences(context));
        AliasDB aliasDB = AliasDB.getInstance(context);
        aliasDB.UpdateNotificationSettings(username, new AliasNotificationsPreferences(context));
        db.exportDB();
        aliasDB.exportDB();
        FlasherDB.getInstance(context).exportDB();
        Logs.d("ExportDBTask", "exported");
        return null;
    }
}
