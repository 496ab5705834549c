/*
 * Turns a group chat's messages into ListView rows for AliasGroupChatWindow. Each message body is
 * parsed as JSON. Bodies with a msg_type key become a one-line group action row, and the rest are
 * dispatched on their type to a content wrapper that builds the row. Multi-select state lives in a
 * static SparseBooleanArray shared by every instance and reset by both the constructor and
 * refresh. Every data or selection change goes through the overridden notifyDataSetChanged, which
 * also has the window update its header and footer.
 */
package alias.code.Adapter;

import alias.code.activity.AliasGroupChatWindow;
import alias.code.groupchat_content.ChatAudioWrapper;
import alias.code.groupchat_content.ChatContactWrapper;
import alias.code.groupchat_content.ChatFileWrapper;
import alias.code.groupchat_content.ChatImageWrapper;
import alias.code.groupchat_content.ChatLocationWrapper;
import alias.code.groupchat_content.ChatTextWrapper;
import alias.code.groupchat_content.ChatVideoWrapper;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import model.Chats;

import net.calbenor.R;

import org.json.JSONObject;

import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.Logs;

public class AliasGroupChatWindowAdapter extends BaseAdapter {
    AliasGroupChatWindow c;
    ArrayList<Chats> chats;
    private String admin;
    /**
     * Static, so a new adapter or a call to refresh discards any earlier selection; keys are row
     * positions, and only selected rows are stored.
     */
    private static SparseBooleanArray mSelectedItemsIds;
    UserInfoPreferences userInfoPreferences;


    public AliasGroupChatWindowAdapter(AliasGroupChatWindow c, ArrayList<Chats> chats) {
        this.c = c;
        this.chats = chats;
        mSelectedItemsIds = new SparseBooleanArray();
        userInfoPreferences = new UserInfoPreferences(c);


    }

    public static void refresh() {

        mSelectedItemsIds = new SparseBooleanArray();

    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range indexes give null instead of throwing, and getView then returns null.
        if (i < getCount() && i >= 0)
            return chats.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after the base notify on every change, including selection toggles.
        c.HeaderFooterChatWindow();
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {
        Chats chatItem = (Chats) getItem(i);
        if (chatItem == null)
            return null;
        try {
            final JSONObject jsonObject = new JSONObject(chatItem.getMessage());

            if (jsonObject.has("msg_type")) {
                // A new view is inflated for the row rather than reusing the view passed in.
                view = c.getLayoutInflater().inflate(R.layout.group_broadcast_msg_adapter, null);
                TextView message = (TextView) view.findViewById(R.id.broadcast_msg);
                CommonMethods.GroupActionChatFormatAlias(c, jsonObject, userInfoPreferences, message);
                view.setLongClickable(true);
            } else {
                Logs.e("type", chatItem.getMessageid());
                // Each known type first passes the message and the current user name to
                // MessageInformation, then lets the matching wrapper build the row. An unknown
                // type leaves view as the one passed in, which may be null.
                switch (jsonObject.getString("type")) {
                    case "TEXT":
                        String myJid = userInfoPreferences.GetUserName();
                        CommonMethods.MessageInformation(chatItem, myJid);
                        view = new ChatTextWrapper().ChatTextWrapper(chatItem, c);
                        break;
                    case "CONTACT":
                        String myJid1 = userInfoPreferences.GetUserName();
                        CommonMethods.MessageInformation(chatItem, myJid1);
                        view = new ChatContactWrapper().ChatContactWrapper(chatItem, c);
                        break;
                    case "LOCATION":
                        String myJid2 = userInfoPreferences.GetUserName();
                        CommonMethods.MessageInformation(chatItem, myJid2);
                        view = new ChatLocationWrapper().ChatLocationWrapper(chatItem, c);
                        break;
                    case "AUDIO":
                        String myJid3 = userInfoPreferences.GetUserName();
                        CommonMethods.MessageInformation(chatItem, myJid3);
                        // The presence of the PTT key, whatever its value, selects the voice form
                        // of the audio wrapper.
                        boolean audioIsVoice = jsonObject.has("PTT");
                        ChatAudioWrapper audioWrapper = (audioIsVoice) ? new ChatAudioWrapper(true) : new ChatAudioWrapper(false);
                        view = audioWrapper.ChatAudioWrapper(chatItem, c, i);
                        break;
                    case "IMAGE":
                        String myJid5 = userInfoPreferences.GetUserName();
                        CommonMethods.MessageInformation(chatItem, myJid5);
                        view = new ChatImageWrapper().ChatImageWrapper(chatItem, c, i);
                        break;
                    case "VIDEO":
                        String myJid6 = userInfoPreferences.GetUserName();
                        CommonMethods.MessageInformation(chatItem, myJid6);
                        view = new ChatVideoWrapper().ChatVideoWrapper(chatItem, c, i);
                        break;
                    case "FILE":
                        String myJid7 = userInfoPreferences.GetUserName();
                        CommonMethods.MessageInformation(chatItem, myJid7);
                        view = new ChatFileWrapper().ChatFileWrapper(chatItem, c, i);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a body that is not JSON or has no type key, yields an
            // empty group action row so the list still gets a view.
            Logs.e("S", "S", e);
            view = c.getLayoutInflater().inflate(R.layout.group_broadcast_msg_adapter, null);
            ((TextView) view.findViewById(R.id.broadcast_msg)).setText("");
        }
        return view;
    }

    public void toggleSelection(int position) {
        // A missing key reads as false, so toggling an unselected row selects it. Selecting 3 and
        // 5 gives a count of 2, and toggling 3 again leaves 1.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void remove(Chats object) {
        // Selection keys are positions and are not shifted when a row is removed.
        chats.remove(object);
        notifyDataSetChanged();
    }

    public void AddMessage(Chats object) {
        chats.add(object);
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // Unselected positions are deleted rather than stored as false, so the array's size equals
        // the selected count.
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
        // Returns the live static array, not a copy.
        return mSelectedItemsIds;
    }

}
