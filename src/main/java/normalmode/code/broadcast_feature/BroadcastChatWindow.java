package normalmode.code.broadcast_feature;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.BaseAdapter;

import net.calbenor.BaseChatWindow;
import net.calbenor.R;

import normalmode.code.backgroundtasks.ResendBroadCast;

import org.json.JSONArray;
import org.json.JSONException;

import util.Logs;

/**
 * Chat of the broadcast list in the extra "username" (the list's row id). Each message is kept
 * once here and sent by BroadCastMessages to every member as a one-to-one chat; the members'
 * ticks come back under the list message's id ("msgType").
 */
public class BroadcastChatWindow extends BaseChatWindow {

    @Override
    protected int Kind() {
        return 2;
    }

    @Override
    protected BaseAdapter CreateAdapter() {
        return new BroadCastChatWindowAdapter(this, chats);
    }

    @Override
    protected void SendPending() {
        new ResendBroadCast(getApplicationContext()).execute();
    }

    /**
     * List name (column 1) and the number of members (column 2, a JSON array).
     */
    @Override
    protected void ShowHeader() {
        profile_image.setImageResource(R.drawable.broadcast_green);
        Cursor cursor = db.getBroadcastData(chatId);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                name.setText(cursor.getString(1));
                lastseen.setText(getString(R.string.chat_recipients, new JSONArray(cursor.getString(2)).length()));
            }
        } catch (JSONException e) {
            Logs.e("broadcast", "e", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void OnXmpp(Bundle b) {
        if (b.containsKey("msgType")) {
            UpdateRow(b.getString("msgType"), b.getString("msgStatus"), b.getString("message"), null, null);
        }
    }
}
