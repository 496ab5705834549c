/*
 * Schedules a check 8 seconds later on the main thread to see whether a just-sent message is still
 * at status "1". If it is, the message is marked failed; in the group table it is marked offline
 * instead once its attempt count passes Constants.Number_Of_attempt. A tableName of "chats", in
 * any letter case, selects the one-to-one path, and any other value selects the group path.
 * doInBackground only posts the Runnable, so the database read and update run later on the main
 * looper.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import model.Chats;

import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.CommonMethods;
import util.Constants;
import util.Logs;

public class AliasFailStatusMessages extends AsyncTask<String, String, String> {
    Context context;
    String Msg_ID;
    String tableName;

    public AliasFailStatusMessages(Context context, String Msg_ID, String tableName) {
        this.context = context;
        this.Msg_ID = Msg_ID;
        this.tableName = tableName;
    }

    @Override
    protected String doInBackground(String... params) {
        // For example, "groupchats" from AliasOfflineGroupMessages is not "chats", so it takes the
        // group path.
        if (tableName.equalsIgnoreCase("chats")) {
            AliasFailStatusMessagesMethod();
        } else {
            AliasFailStatusGroupMessagesMethod();
        }
        return null;
    }

    private void AliasFailStatusGroupMessagesMethod() {
        // The Handler uses the main looper, so the delayed check still runs after this task's
        // background work has ended.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserInfoPreferences userInfoPreferences = new UserInfoPreferences(context);
                AliasDB db = AliasDB.getInstance(context);
                Chats chats = db.getUserMissingGroupMessages(Msg_ID);
                if (chats != null) {
                    // Called on every group record that is found, before its status is checked.
                    CommonMethods.MessageGroupInformation(chats, userInfoPreferences.GetUserName());
                    Logs.d("Aliaschats", "::" + chats.getMsg_status());
                    if (chats != null && chats.getMsg_status().equalsIgnoreCase("1")) {
                        // The limit is inclusive: an attempt count equal to Number_Of_attempt
                        // still becomes CHAT_FAIL, and only a higher count becomes CHAT_OFFLINE.
                        // The count is passed on unchanged.
                        if (chats.getAttempt() <= Constants.Number_Of_attempt) {
                            db.UpdateGroupMessage(Msg_ID, Constants.CHAT_FAIL, chats.getAttempt());
                        } else {
                            db.UpdateGroupMessage(Msg_ID, Constants.CHAT_OFFLINE, chats.getAttempt());
                        }
                    }
                }
            }
        }, 8000);
    }

    private void AliasFailStatusMessagesMethod() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AliasDB db = AliasDB.getInstance(context);
                Chats chatText = db.getUserMissingMessages(Msg_ID);
                // The one-to-one path has no attempt limit, so a message still at "1" always
                // becomes CHAT_FAIL.
                if (chatText != null && chatText.getMsg_status().equalsIgnoreCase("1")) {
                    db.UpdateMessage(Msg_ID, Constants.CHAT_FAIL, chatText.getAttempt());
                }
            }
        }, 8000);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
