/*
 * Feeds a group chat screen's ListView with one view per message, choosing a row builder from the
 * JSON in each message, and tracks which rows are selected. A message with a "msg_type" key is a
 * group action notice and is drawn into a broadcast text layout. Other messages go by "type" to a
 * wrapper class for text, contact, location, audio, image, video or file. Selection is kept in a
 * static SparseBooleanArray shared by every instance, and both the constructor and refresh()
 * replace it. Each data change goes through the overridden notifyDataSetChanged, which also has
 * the owning GroupChatWindow update its header and footer.
 */
package adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import model.Chats;

import net.calbenor.GroupChatWindow;
import net.calbenor.R;

import normalmode.code.groupchat_content.ChatAudioWrapper;
import normalmode.code.groupchat_content.ChatContactWrapper;
import normalmode.code.groupchat_content.ChatFileWrapper;
import normalmode.code.groupchat_content.ChatImageWrapper;
import normalmode.code.groupchat_content.ChatLocationWrapper;
import normalmode.code.groupchat_content.ChatTextWrapper;
import normalmode.code.groupchat_content.ChatVideoWrapper;

import org.json.JSONObject;

import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.Logs;

public class GroupChatWindowAdapter extends BaseAdapter {

    /**
     * Static, so creating any adapter or calling refresh() clears the selection for all instances.
     * Keys are list positions, and only true values are stored, so size() equals the number of
     * selected rows.
     */
    private static SparseBooleanArray mSelectedItemsIds;
    UserInfoPreferences userInfoPreferences;
    GroupChatWindow c;
    private String admin;
    ArrayList<Chats> chats;

    public GroupChatWindowAdapter(GroupChatWindow c, ArrayList<Chats> chats) {
        mSelectedItemsIds = new SparseBooleanArray();
        this.c = c;
        this.chats = chats;
        userInfoPreferences = new UserInfoPreferences(c);
    }

    public static void refresh() {
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    /**
     * Out-of-range positions, including negative ones, return null instead of throwing; getView
     * then returns a null view for them.
     */
    @Override
    public Object getItem(int position) {
        if (position < getCount() && position >= 0)
            return chats.get(position);
        else
            return null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        c.HeaderFooterChatWindow();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        Chats current = (Chats) getItem(position);
        // Unknown message types fall back to an empty broadcast row
        View cellLayout = null;

        if (current == null) {
            return null;
        } else {

            try {
                JSONObject json = new JSONObject(current.getMessage());
                // A "msg_type" key takes precedence over "type", and such notice rows are made
                // long-clickable.
                if (json.has("msg_type")) {
                    cellLayout = c.getLayoutInflater().inflate(R.layout.group_broadcast_msg_adapter, null);
                    TextView textView = (TextView) cellLayout.findViewById(R.id.broadcast_msg);
                    Logs.e("aaa", json.getString("msg_type"));
                    CommonMethods.GroupActionChatFormat(c, json, userInfoPreferences, textView);
                    cellLayout.setLongClickable(true);

                } else {
                    Logs.e("type", current.getMessageid());
                    switch (json.getString("type")) {
                        case "TEXT":
                            // Each typed branch calls MessageInformation with the current user
                            // name before it builds the row.
                            CommonMethods.MessageInformation(current, userInfoPreferences.GetUserName());
                            cellLayout = new ChatTextWrapper().ChatTextWrapper(current, c);
                            break;
                        case "CONTACT":
                            CommonMethods.MessageInformation(current, userInfoPreferences.GetUserName());
                            cellLayout = new ChatContactWrapper().ChatContactWrapper(current, c);
                            break;
                        case "LOCATION":
                            CommonMethods.MessageInformation(current, userInfoPreferences.GetUserName());
                            cellLayout = new ChatLocationWrapper().ChatLocationWrapper(current, c);
                            break;
                        case "AUDIO":
                            CommonMethods.MessageInformation(current, userInfoPreferences.GetUserName());
                            // The presence of a "PTT" key, not its value, selects the push-to-talk
                            // form of the audio row.
                            if (json.has("PTT")) {
                                // Only the audio, image, video and file wrappers receive the list
                                // position.
                                cellLayout = new ChatAudioWrapper(true).ChatAudioWrapper(current, c, position);
                            } else {
                                cellLayout = new ChatAudioWrapper(false).ChatAudioWrapper(current, c, position);
                            }

                            break;
                        case "IMAGE":
                            CommonMethods.MessageInformation(current, userInfoPreferences.GetUserName());
                            cellLayout = new ChatImageWrapper().ChatImageWrapper(current, c, position);
                            break;
                        case "VIDEO":
                            CommonMethods.MessageInformation(current, userInfoPreferences.GetUserName());
                            cellLayout = new ChatVideoWrapper().ChatVideoWrapper(current, c, position);
                            break;
                        case "FILE":
                            CommonMethods.MessageInformation(current, userInfoPreferences.GetUserName());
                            cellLayout = new ChatFileWrapper().ChatFileWrapper(current, c, position);
                            break;

                    }
                }
            } catch (Exception ex) {
                // After any failure the view returned is whatever cellLayout held then: an
                // empty broadcast row, or the broadcast layout if it had already been inflated.
                Logs.e("S", "S", ex);
            }
            // This covers an unmatched type and any failure that came before a layout was
            // inflated, so every in-range position gets a view.
            if (cellLayout == null) {
                cellLayout = c.getLayoutInflater().inflate(R.layout.group_broadcast_msg_adapter, null);
                ((TextView) cellLayout.findViewById(R.id.broadcast_msg)).setText("");
            }
            return cellLayout;
        }
    }

    /**
     * Flips the current state; get returns false for an absent key, so an unselected position
     * becomes selected.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void remove(Chats object) {
        chats.remove(object);
        // Both list edits refresh through the overridden notifyDataSetChanged, so the window's
        // header and footer update follows each one.
        notifyDataSetChanged();
    }

    public void AddMessage(Chats object) {

        chats.add(object);
        notifyDataSetChanged();

    }

    public void selectView(int position, boolean value) {

        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            // Deselecting deletes the key instead of storing false, which keeps getSelectedCount
            // equal to the number of selected rows.
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live static array, so later selection changes are visible through the
        // reference the caller holds.
        return mSelectedItemsIds;
    }

}
