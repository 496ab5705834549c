/*
 * Supplies the message rows of a chat window to a ListView, building each row with a wrapper class
 * chosen by the message's JSON "type", or a notice line when the JSON has msg_type. A
 * position-keyed set records which rows are selected for multi-select. Every data change,
 * including each selection toggle, goes through the overridden notifyDataSetChanged, which also
 * calls AliasChatWindow.HeaderFooterChatWindow. The message list is the caller's list, changed in
 * place by AddMessage and remove.
 */
package alias.code.Adapter;

import alias.code.activity.AliasChatWindow;
import alias.code.content.ChatAudioWrapper;
import alias.code.content.ChatContactWrapper;
import alias.code.content.ChatFileWrapper;
import alias.code.content.ChatImageWrapper;
import alias.code.content.ChatLocationWrapper;
import alias.code.content.ChatTextWrapper;
import alias.code.content.ChatVideoWrapper;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import model.Chats;

import net.calbenor.R;

import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class AliasChatWindowAdapter extends BaseAdapter {

    ArrayList<Chats> chats;
    AliasChatWindow chatWindow;
    /**
     * Holds only selected positions mapped to true; deselecting deletes the key, so size() equals
     * the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();


    public AliasChatWindowAdapter(AliasChatWindow chatWindow, ArrayList<Chats> chatsList) {
        this.chatWindow = chatWindow;
        this.chats = chatsList;
    }

    /**
     * Clears the selection by swapping in a new empty set; it does not redraw the list.
     */
    public void refresh() {
        mSelectedItemsIds = new SparseBooleanArray();

    }


    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {

        // Out-of-range positions give null, which makes getView return null as well.
        if (position < getCount() && position >= 0) {

            return chats.get(position);

        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        chatWindow.HeaderFooterChatWindow();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each known message kind builds a new view. An unmatched type or any exception returns
        // an empty view.
        View view = new View(parent.getContext());
        Chats l = (Chats) getItem(position);
        if (l == null)
            return null;
        try {

            JSONObject jObj = new JSONObject(l.getMessage());
            // Entries with msg_type become a single centred notice formatted by ActionChatFormat
            // and can be long-pressed.
            if (jObj.has("msg_type")) {
                view = chatWindow.getLayoutInflater().inflate(R.layout.chat_broadcast_msg_adapter, null);
                TextView tv_broadCast = (TextView) view.findViewById(R.id.broadcast_msg);
                CommonMethods.ActionChatFormat(chatWindow, jObj, tv_broadCast);
                view.setLongClickable(true);
            } else {
                Logs.e("type", l.getMessage());

                switch (jObj.getString("type")) {
                    case "TEXT":
                        view = new ChatTextWrapper().ChatTextWrapper(l, chatWindow);
                        break;
                    case "LOCATION":
                        view = new ChatLocationWrapper().ChatLocationWrapper(l, chatWindow);
                        break;
                    case "IMAGE":
                        view = new ChatImageWrapper().ChatImageWrapper(l, chatWindow, position);
                        break;
                    case "AUDIO":
                        // The presence of a "PTT" key, whatever its value, selects the true flag
                        // of ChatAudioWrapper.
                        if (jObj.has("PTT")) {
                            view = new ChatAudioWrapper(true).ChatAudioWrapper(l, chatWindow, position);
                        } else {
                            view = new ChatAudioWrapper(false).ChatAudioWrapper(l, chatWindow, position);
                        }
                        break;

                    case "VIDEO":
                        view = new ChatVideoWrapper().ChatVideoWrapper(l, chatWindow, position);
                        break;
                    case "FILE":
                        view = new ChatFileWrapper().ChatFileWrapper(l, chatWindow, position);
                        break;
                    case "CONTACT":
                        view=new ChatContactWrapper().ChatContactWrapper(l,chatWindow);
                        break;
                }
            }
        } catch (Exception e) {
            Logs.e("x", "x", e);
        }

        return view;
    }


    /**
     * Flips one row, e.g. toggling position 4 twice leaves it unselected.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void remove(Chats object) {
        chats.remove(object);
        notifyDataSetChanged();
    }

    public void AddMessage(Chats object) {
        chats.add(object);
        notifyDataSetChanged();
    }

    /**
     * Keys are positions at the time of selection; remove() and AddMessage() do not shift them.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live set, so a reference taken before refresh() keeps the old selection.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }


}
