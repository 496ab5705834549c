/*
 * Supplies the rows of a broadcast chat list from a list of Chats whose message field holds JSON.
 * getView parses each message. Entries with a "msg_type" key are notices drawn as one line of
 * text. Other entries are dispatched on their "type" field to one wrapper class per media kind,
 * and that wrapper builds the row. The adapter also keeps a set of selected positions and lets its
 * owner add or remove chats, with each change redrawing the list.
 */
package normalmode.code.broadcast_feature;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import model.Chats;

import net.calbenor.R;

import normalmode.code.broadcast_feature.broadcast_content.ChatAudioWrapper;
import normalmode.code.broadcast_feature.broadcast_content.ChatContactWrapper;
import normalmode.code.broadcast_feature.broadcast_content.ChatFileWrapper;
import normalmode.code.broadcast_feature.broadcast_content.ChatImageWrapper;
import normalmode.code.broadcast_feature.broadcast_content.ChatLocationWrapper;
import normalmode.code.broadcast_feature.broadcast_content.ChatTextWrapper;
import normalmode.code.broadcast_feature.broadcast_content.ChatVideoWrapper;

import org.json.JSONObject;

import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.Logs;

public class BroadCastChatWindowAdapter extends BaseAdapter {
    BroadcastChatWindow chatWindow;

    /**
     * The caller's list is kept, not copied, so AddMessage and remove change the same list that
     * BroadcastChatWindow passed in.
     */
    ArrayList<Chats> chats;
    int prevDay = 0;
    /**
     * Keys are row positions. Only true values are stored, so size() equals the number of selected
     * rows.
     */
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
    String mScreenName, mJID;


    UserInfoPreferences userInfoPreferences;
    /**
     * Overwritten by each notice of code "2", "3" or "4" as it is drawn, so it holds the sender of
     * the notice rendered most recently.
     */
    private String admin;

    public BroadCastChatWindowAdapter(BroadcastChatWindow chatWindow, ArrayList<Chats> chats) {
        this.chatWindow = chatWindow;
        this.chats = chats;
        userInfoPreferences = new UserInfoPreferences(chatWindow);

    }

    /**
     * Drops every selection without calling notifyDataSetChanged, so rows already on screen keep
     * their look until the next redraw.
     */
    public void refresh() {
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int i) {
        return chats.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows are told apart by position alone, as in the selection
        // array.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Chats chatItem = (Chats) getItem(i);

        try {


            //parsing message based on their type and displaying them in chat window
            JSONObject jsonObject = new JSONObject(chatItem.getMessage());
            if (jsonObject.has("msg_type")) {
                // Notice rows are inflated fresh on each call instead of reusing the passed-in
                // view.
                view = chatWindow.getLayoutInflater().inflate(R.layout.group_broadcast_msg_adapter, null);
                TextView textView = (TextView) view.findViewById(R.id.broadcast_msg);
                Logs.e("aaa", jsonObject.getString("msg_type"));
                // Code "1" shows the stored text as it is. "2" shows the sender and the added
                // member. "3" shows the sender and the new subject. "4" shows the sender only.
                // Each name goes through CommonMethods.contactExists first. Any other code leaves
                // the text view as inflated.
                switch (jsonObject.getString("msg_type")) {
                    case "1":
                        textView.setText(jsonObject.getString("message"));
                        break;

                    case "2":
                        admin = jsonObject.getString("from");
                        textView.setText(CommonMethods.contactExists(admin, chatWindow) + " Added " + CommonMethods.contactExists(jsonObject.getString("added"), chatWindow));
                        break;
                    case "3":
                        admin = jsonObject.getString("from");
                        Logs.e("App", CommonMethods.contactExists(admin, chatWindow) + " Added " + CommonMethods.contactExists(jsonObject.getString("added"), chatWindow));
                        textView.setText(CommonMethods.contactExists(admin, chatWindow) + " Changed GroupName to " + CommonMethods.contactExists(jsonObject.getString("subject"), chatWindow));
                        break;
                    case "4":
                        admin = jsonObject.getString("from");
                        textView.setText(CommonMethods.contactExists(admin, chatWindow) + " Changed GroupIcon ");
                        break;

                }

            } else {
                Logs.e("type", chatItem.getMessageid());

                // If "type" matches none of the cases, view stays as it was passed in, which is
                // either a recycled row or null.
                switch (jsonObject.getString("type")) {
                    case "TEXT":

                        // Every media case calls CommonMethods.MessageInformation with the current
                        // user's name before the wrapper builds the row.
                        CommonMethods.MessageInformation(chatItem, userInfoPreferences.GetUserName());
                        ChatTextWrapper chatTextWrapper = new ChatTextWrapper();
                        view = chatTextWrapper.ChatTextWrapper(chatItem, chatWindow);
                        break;
                    case "FILE":
                        CommonMethods.MessageInformation(chatItem, userInfoPreferences.GetUserName());
                        ChatFileWrapper chatFileWrapper = new ChatFileWrapper();
                        // The file, audio, image and video wrappers also receive the position i;
                        // the text, contact and location wrappers do not.
                        view = chatFileWrapper.ChatFileWrapper(chatItem, chatWindow, i);
                        break;
                    case "CONTACT":
                        CommonMethods.MessageInformation(chatItem, userInfoPreferences.GetUserName());
                        ChatContactWrapper chatContactWrapper = new ChatContactWrapper();
                        view = chatContactWrapper.ChatContactWrapper(chatItem, chatWindow);
                        break;
                    case "AUDIO":
                        CommonMethods.MessageInformation(chatItem, userInfoPreferences.GetUserName());
                        // The audio wrapper is the only one built with a constructor argument,
                        // here false.
                        ChatAudioWrapper chatAudioWrapper = new ChatAudioWrapper(false);
                        view = chatAudioWrapper.ChatAudioWrapper(chatItem, chatWindow, i);
                        break;
                    case "IMAGE":
                        CommonMethods.MessageInformation(chatItem, userInfoPreferences.GetUserName());
                        ChatImageWrapper chatImageWrapper = new ChatImageWrapper();
                        view = chatImageWrapper.ChatImageWrapper(chatItem, chatWindow, i);
                        break;
                    case "VIDEO":
                        CommonMethods.MessageInformation(chatItem, userInfoPreferences.GetUserName());
                        ChatVideoWrapper chatVideoWrapper = new ChatVideoWrapper();
                        view = chatVideoWrapper.ChatVideoWrapper(chatItem, chatWindow, i);
                        break;
                    case "LOCATION":
                        CommonMethods.MessageInformation(chatItem, userInfoPreferences.GetUserName());
                        ChatLocationWrapper chatLocationWrapper = new ChatLocationWrapper();
                        view = chatLocationWrapper.ChatLocationWrapper(chatItem, chatWindow);
                        break;

                }

            }

        } catch (Exception e) {
            Logs.e("S", "S", e);
            view = chatWindow.getLayoutInflater().inflate(R.layout.group_broadcast_msg_adapter, null);
        }
        return view;
    }


    public void toggleSelection(int position) {
        // Flips one position: an unselected row becomes selected, and a selected one has its key
        // deleted.
        selectView(position, !mSelectedItemsIds.get(position));
    }


    public void remove(Chats chatItem) {
        chats.remove(chatItem);
        notifyDataSetChanged();
    }

    public void AddMessage(Chats chatItem) {
        chats.add(chatItem);
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // false deletes the key instead of storing false, which keeps getSelectedCount equal to
        // the number of selected rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live array. A later refresh() swaps in a new array, so a caller holding this
        // reference will not see that reset.
        return mSelectedItemsIds;
    }


}
