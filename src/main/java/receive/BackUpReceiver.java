/*
 * Runs an ExportDBTask in the background for each broadcast received, without reading the intent.
 */
package receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import backup.ExportDBTask;

public class BackUpReceiver  extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // From API 11, execute() runs tasks one at a time, so the pool executor lets the
            // export run alongside other tasks.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                new ExportDBTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
                new ExportDBTask(context).execute();
        }

}
