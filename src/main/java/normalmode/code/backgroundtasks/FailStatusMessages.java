/*
 * Checks, seven seconds after it starts, whether a sent message is still at status "1" in DB, and
 * if so downgrades its status. A tableName of "chats", in any letter case, picks the one-to-one
 * check; any other value picks the group check. The delay is scheduled on the main looper, so the
 * delayed database work runs on the main thread, not on this task's background thread.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import model.Chats;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.Logs;

public class FailStatusMessages extends AsyncTask<String, String, String> {
    Context context;
    String Msg_ID = "", tableName = "";

    public FailStatusMessages(Context context, String Msg_ID, String tableName) {
        this.context = context;
        this.Msg_ID = Msg_ID;
        this.tableName = tableName;
    }

    @Override
    protected String doInBackground(String... args) {
        if (tableName.equalsIgnoreCase("chats"))
            FailStatusMessagesMethod();
        else
            FailStatusGroupMessagesMethod();

        return null;
    }

    private void FailStatusGroupMessagesMethod() {
        Handler handler = new Handler(Looper.getMainLooper());
        final Chats[] chats = new Chats[1];
        handler.postDelayed(new Runnable() {
            public void run() {
                // Actions to do after 7 seconds
                UserInfoPreferences infopref = new UserInfoPreferences(context);
                DB db = DB.getInstance(context);
                // MessageGroupInformation is applied with the current username before the row's
                // status is read.
                chats[0] = db.getUserMissingGroupMessages(Msg_ID);
                if (chats[0] != null) {
                    CommonMethods.MessageGroupInformation(chats[0], infopref.GetUserName());
                    Logs.d("chats", "::" + chats[0].getMsg_status());
                    if (chats[0] != null) {
                        if (chats[0].getMsg_status().equalsIgnoreCase("1")) {
                            // While the attempt count is at or below Constants.Number_Of_attempt,
                            // a pending group message becomes CHAT_FAIL; beyond that, it becomes
                            // CHAT_OFFLINE. The attempt count itself is written back unchanged.
                            if (chats[0].getAttempt() <= Constants.Number_Of_attempt) {
                                db.UpdateGroupMessage(Msg_ID, Constants.CHAT_FAIL, chats[0].getAttempt());
                            } else {
                                db.UpdateGroupMessage(Msg_ID, Constants.CHAT_OFFLINE, chats[0].getAttempt());
                            }
                        }
                    }
                }
            }
        }, 7000);
    }

    private void FailStatusMessagesMethod() {
        Handler handler = new Handler(Looper.getMainLooper());
        final Chats[] chats = new Chats[1];
        handler.postDelayed(new Runnable() {
            public void run() {
                // Actions to do after 7 seconds
                DB db = DB.getInstance(context);
                // A missing row, or any status other than "1", leaves the one-to-one message
                // unchanged. This path has no attempt limit.
                chats[0] = db.getUserMissingMessages(Msg_ID);
                if (chats[0] != null) {
                    if (chats[0].getMsg_status().equalsIgnoreCase("1")) {
                        db.UpdateMessage(Msg_ID, Constants.CHAT_FAIL, chats[0].getAttempt());
                    }
                }
            }
        }, 7000);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
