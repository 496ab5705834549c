/*
 * A background task that broadcasts a refresh signal to every contact in the local roster over the
 * shared XMPP connection. It builds one chat message whose body is the JSON
 * {"flasherRefresh":true}. It then sends that message to every address returned by
 * DB.getAllRoaster in a single MultipleRecipientManager call.
 */
package flasher.code.backgroundTasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.MultipleRecipientManager;
import org.json.JSONException;
import org.json.JSONObject;

import sql.DB;

import util.Logs;
import util.xmppservice;

public class NewFlasherRefresh extends AsyncTask<String,String,String>
{
    Context c;
    public NewFlasherRefresh(Context c)
    {
        this.c = c;
    }
    @Override
    protected String doInBackground(String... params)
    {
        Message message = new Message();
        message.setType(Message.Type.chat);
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("flasherRefresh",true);
        }
        catch (JSONException e){}
        message.setBody(obj.toString());
        Logs.e("param",message.getBody());
        DB db = DB.getInstance(c);
        ArrayList<String> arrayList = db.getAllRoaster();
        Logs.e("app",arrayList.size()+","+arrayList);
        try
        {
            // Uses the static connection held by xmppservice. Any failure, including an empty
            // roster or a missing connection, is logged and not rethrown.
            MultipleRecipientManager.send(xmppservice.connection,message,arrayList, null, null);
        }
        catch (Exception e)
        {
            Logs.e("exception","e",e);

        }
        // This log runs whether or not the send succeeded, and the task always returns null.
        Logs.e("msg","sent ho gya hain");
        return null;
    }
}
