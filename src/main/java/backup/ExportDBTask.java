package backup;

import android.content.Context;
import android.os.AsyncTask;

import sql.AliasDB;
import sql.DB;
import sql.FlasherDB;

import util.Logs;

/**
 * Copies the normal, alias and flasher databases into the backup folder, which BackupTask
 * restores them from.
 */
public class ExportDBTask extends AsyncTask<String, String, String> {
    Context context;

    public ExportDBTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        DB.getInstance(context).exportDB();
        AliasDB.getInstance(context).exportDB();
        FlasherDB.getInstance(context).exportDB();
        Logs.d("ExportDBTask", "exported");
        return null;
    }
}
