/*
 * A chat list adapter that draws each message as a sender or receiver bubble and keeps a set of
 * selected row positions. Messages are added or removed through AddMessage and remove, which
 * refresh the list. toggleSelection and selectView change the selection, which is keyed by
 * position and read back through getSelectedIds. getView parses each message body as JSON to get
 * the text and timestamp. The list-based methods rely on the constructor that takes the message
 * list, because the ChatItem constructor sets only the context and chatItem.
 */
package flasher.code.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;

import model.ChatItem;
import model.Chats;

import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class FlasherChatAdapter extends BaseAdapter
{
    Context c;
    ArrayList<Chats> chats;
    /**
     * Holds only positions that are selected, because selectView deletes a key instead of storing
     * false.
     */
    private SparseBooleanArray mSelectedItemsIds;

    /**
     * Missing keys read as false, so the first toggle on a position selects it.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * The object to remove is found with equals, and only the first match is removed.
     */
    public void remove(Chats object) {
        chats.remove(object);
        notifyDataSetChanged();
    }

    public void AddMessage(Chats object)
    {
        chats.add(object);
        notifyDataSetChanged();
    }

    public FlasherChatAdapter(Context context , ChatItem  chatItem)
    {
        c = context;
        this.chatItem = chatItem;
    }
ChatItem chatItem;



    /**
     * Drops every selection by replacing the array. No redraw is requested here.
     */
    public void refresh()
    {
        mSelectedItemsIds = new SparseBooleanArray();
    }
    public FlasherChatAdapter(Context context , ArrayList<Chats>  feed_items)
    {
        c = context;
        chats = feed_items;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    /**
     * Returns the live array, so a caller that changes it changes this adapter's selection.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }
    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when earlier messages are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated for each call, and the layout and background depend on whether
        // the message came from this user.
        LayoutInflater inflater= (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = null;

        if(chats.get(position).isFrom_me()) {
            v = inflater.inflate(R.layout.flasher_sender_chat_message_item, parent, false);
            CommonMethods.SenderChatTextBGFlasher(v, c);
        }
        else {
            v = inflater.inflate(R.layout.receiver_chat_message_item , parent, false);
            CommonMethods.ReceiverChatTextBG(v , c);
        }

        Chats flasherdata = chats.get(position);
        TextView tv_time = (TextView) v.findViewById(R.id.time);
        EmojiconTextView msg = (EmojiconTextView) v.findViewById(R.id.message);
        // The dimension resource is in pixels and is cut to an int for the emoji size.
        msg.setEmojiconSize((int) c.getResources().getDimension(R.dimen.chat_emoji_size_small));
        JSONObject json = null;
        try
        {
            // The message body is JSON holding "message" and "date", and "date" is read as a
            // string and parsed to a long. If the body isn't JSON the raw body is shown, and if
            // a key is missing the row shows whatever "message" holds.
            json = new JSONObject(flasherdata.getMessage());
            Logs.e("op",json.getString("message"));
            msg.setText(json.getString("message"));
            tv_time.setText(flasherdata.getTimeString(Long.parseLong(json.getString("date"))));
        }
        catch (JSONException e)
        {
            Logs.e("op", String.valueOf(e.getMessage()));
            msg.setText(json == null ? flasherdata.getMessage() : json.optString("message"));
        }
        return v;
    }
}
