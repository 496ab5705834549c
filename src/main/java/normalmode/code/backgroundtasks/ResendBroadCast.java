/*
 * Replays pending broadcast messages from two stores in one background pass, first the regular
 * database and then the alias database. For each stored row it builds a Smack message that keeps
 * the stored message id and body. It then hands that message, with the row's username, to a
 * separate broadcast task on the shared thread pool, so the actual delivery happens in those child
 * tasks. GetAliasBroadCastMember reads a broadcast's member list from the alias store, stored as a
 * JSON array of objects with a username field.
 */
package normalmode.code.backgroundtasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;

import model.Chats;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sql.AliasDB;
import sql.DB;

import util.Logs;

public class ResendBroadCast extends AsyncTask<String, String, String> {
    Context c;
    private Chat chat;

    public ResendBroadCast(Context c) {
        this.c = c;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Regular broadcasts are queued before alias ones; both loops only start child tasks, so
        // this returns before any message is delivered.
        ResendBroadCastMethod(c);
        ResendAliasBroadCastMethod(c);
        return null;
    }

    //Resend Broadcast messages
    private void ResendBroadCastMethod(Context c) {
        final DB db = DB.getInstance(c);

        ArrayList<Chats> unsent_messages = db.getBroadCastUnsentMessages();
        Logs.e("unsent", unsent_messages.size() + "", true);
        for (int i = 0; i < unsent_messages.size(); i++) {
            Message message = new Message();
            // The resent packet keeps the stored message id rather than a newly generated one.
            message.setPacketID(unsent_messages.get(i).getMessageid());
            message.setBody(unsent_messages.get(i).getMessage());

            BroadCastMessages bcast = new BroadCastMessages(c, message, unsent_messages.get(i).getUsername());
            // Each row gets its own task on the thread pool, so sends for different rows can run
            // in parallel and finish in any order.
            bcast.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //Resend alias Broadcast messages
    private void ResendAliasBroadCastMethod(Context c) {
        final AliasDB db = AliasDB.getInstance(c);

        ArrayList<Chats> unsent_messages = db.getBroadCastUnsentMessages();
        Logs.e("unsent", unsent_messages.size() + "", true);
        for (int i = 0; i < unsent_messages.size(); i++) {
            Message message = new Message();
            message.setPacketID(unsent_messages.get(i).getMessageid());
            message.setBody(unsent_messages.get(i).getMessage());

            AliasBroadCastMessages bcast = new AliasBroadCastMessages(c, message, unsent_messages.get(i).getUsername());
            bcast.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private ArrayList<String> GetAliasBroadCastMember(AliasDB aliasDB, String name) {
        ArrayList<String> members_array = new ArrayList<>();

        Cursor cursor = aliasDB.getBroadcastData(name);

        try {

            if (cursor != null && cursor.moveToFirst()) {
                // Column index 2 of the broadcast row holds the member list as JSON text, for
                // example [{"username":"a"},{"username":"b"}] gives [a, b].
                String members = cursor.getString(2);
                try {
                    JSONArray jArray = new JSONArray(members);
                    for (int j = 0; j < jArray.length(); j++) {
                        try {
                            JSONObject jobdata = jArray.getJSONObject(j);
                            JSONObject jobdata_new = jobdata;
                            members_array.add(jobdata_new.getString("username"));
                        } catch (Exception e) {
                            Logs.e(":", "r", e);
                        }
                    }

                } catch (JSONException e) {

                }
            }

        } finally {
            // Runs even when parsing throws, so the cursor is closed on every path.
            if (cursor != null)
                cursor.close();
        }

        return members_array;
    }

}
