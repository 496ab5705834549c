/*
 * Builds the rows of the chat window list from Chats entries whose message text is JSON. getView
 * parses each message. Entries with "msg_type" become a system-message line, and the rest go to
 * the wrapper class chosen by their "type" field. Multi-select state is a SparseBooleanArray keyed
 * by row position. toggleSelection and selectView update it and then redraw. notifyDataSetChanged
 * is overridden so that every redraw, including those from remove and selectView, also calls
 * chatWindow.HeaderFooterChatWindow. chats is the caller's list reference, so remove changes it
 * for the caller too.
 */
package adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import content.ChatAudioWrapper;
import content.ChatContactWrapper;
import content.ChatFileWrapper;
import content.ChatImageWrapper;
import content.ChatLocationWrapper;
import content.ChatTextWrapper;
import content.ChatVideoWrapper;

import java.util.ArrayList;

import model.Chats;

import net.calbenor.ChatWindow;
import net.calbenor.R;

import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class ChatWindowAdapter extends BaseAdapter {
    ChatWindow chatWindow;
    ArrayList<Chats> chats;
    /**
     * Only selected positions are stored, because deselecting deletes the key. Its size is
     * therefore the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public ChatWindowAdapter(ChatWindow chatWindow, ArrayList<Chats> chats) {
        mSelectedItemsIds = new SparseBooleanArray();
        this.chatWindow = chatWindow;
        this.chats = chats;
    }


    public void refresh() {

        // Replacing the array clears every selection without redrawing. An array returned earlier
        // by getSelectedIds keeps its old contents.
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {

        // Out-of-range positions give null, and getView then returns null for that row.
        if (position < getCount() && position >= 0) {
            return chats.get(position);
        } else {
            return null;
        }

    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        chatWindow.HeaderFooterChatWindow();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // An empty view is returned when no type matches or an exception is thrown. Otherwise a
        // new view is built on every call.
        View myView = new View(parent.getContext());
        Chats c = (Chats) getItem(position);
        if (c == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(c.getMessage());

            if (jsonObject.has("msg_type")) {
                // Create a new view
                myView = chatWindow.getLayoutInflater().inflate(R.layout.chat_broadcast_msg_adapter, null);
                TextView text = (TextView) myView.findViewById(R.id.broadcast_msg);
                // Action messages are formatted by ActionChatFormat into a plain broadcast-style
                // line that still allows long presses.
                CommonMethods.ActionChatFormat(chatWindow, jsonObject, text);
                myView.setLongClickable(true);

            } else {

                Logs.e("type", c.getMessage());


                switch (jsonObject.getString("type")) {

                    case "TEXT":
                        // Create a new view
                        myView = new ChatTextWrapper().ChatTextWrapper(c, chatWindow);

                        break;
                    case "IMAGE":
                        // Create a new view
                        myView = new ChatImageWrapper().ChatImageWrapper(c, chatWindow, position);


                        break;
                    case "VIDEO":
                        // Create a new view
                        myView = new ChatVideoWrapper().ChatVideoWrapper(c, chatWindow, position);


                        break;
                    case "AUDIO":
                        // Create a new view
                        if (jsonObject.has("PTT")) {
                            myView = new ChatAudioWrapper(true).ChatAudioWrapper(c, chatWindow, position);
                        } else {
                            myView = new ChatAudioWrapper(false).ChatAudioWrapper(c, chatWindow, position);
                        }


                        break;
                    case "LOCATION":
                        // Create a new view
                        myView = new ChatLocationWrapper().ChatLocationWrapper(c, chatWindow);

                        break;

                    case "CONTACT":
                        // Create a new view
                        myView = new ChatContactWrapper().ChatContactWrapper(c, chatWindow);


                        break;
                    case "FILE":
                        // Create a new view
                        myView = new ChatFileWrapper().ChatFileWrapper(c, chatWindow, position);

                        break;
                }

            }


        } catch (Exception e) {
            // Any failure is logged, and the row falls back to an empty view.
            Logs.e("x", "x", e);
        }


        return myView;


    }


    public void toggleSelection(int position) {
        // Flips one position. For example, toggling position 3 twice leaves it unselected.
        selectView(position, !mSelectedItemsIds.get(position));
    }


    /**
     * Remove a multi-choice list item from the data set
     *
     * @param object to remove from the data set
     */
    public void remove(Chats object) {
        // List.remove(Object) drops only the first entry equal to object.
        chats.remove(object);
        notifyDataSetChanged();
    }


    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }


    /**
     * Returns the live array itself, which stays current until refresh replaces it.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }
}
