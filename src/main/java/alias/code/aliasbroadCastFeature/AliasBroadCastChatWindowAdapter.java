/*
 * Feeds a broadcast chat list, building each row from the message JSON stored in a Chats item.
 * Messages with a "msg_type" key are drawn as a single notice line. The others are dispatched on
 * their "type" to a wrapper class that builds the row; an unknown type or any parse error yields a
 * blank notice row. Selection state is kept by position, separate from the chat list. AddMessage
 * and remove change the list in place and redraw.
 */
package alias.code.aliasbroadCastFeature;

import alias.code.aliasbroadCastFeature.aliasBroadCastContent.ChatAudioWrapper;
import alias.code.aliasbroadCastFeature.aliasBroadCastContent.ChatContactWrapper;
import alias.code.aliasbroadCastFeature.aliasBroadCastContent.ChatFileWrapper;
import alias.code.aliasbroadCastFeature.aliasBroadCastContent.ChatImageWrapper;
import alias.code.aliasbroadCastFeature.aliasBroadCastContent.ChatLocationWrapper;
import alias.code.aliasbroadCastFeature.aliasBroadCastContent.ChatTextWrapper;
import alias.code.aliasbroadCastFeature.aliasBroadCastContent.ChatVideoWrapper;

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

public class AliasBroadCastChatWindowAdapter extends BaseAdapter {

	AliasBroadcastChatWindow activity;
	ArrayList<Chats> chats;
	/**
	 * Holds only selected positions with the value true, so its size equals the selection count.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	int prevDay = 0;
	
	String mJID;

	UserInfoPreferences userInfoPreferences;

	public AliasBroadCastChatWindowAdapter(AliasBroadcastChatWindow activity,
			ArrayList<Chats> chats) {
		super();
		mSelectedItemsIds = new SparseBooleanArray();
		this.activity = activity;
		this.chats = chats;
		userInfoPreferences = new UserInfoPreferences(activity);
	}

	/**
	 * Clears every selection by swapping in an empty map, without triggering a redraw.
	 */
	public void refresh(){
		mSelectedItemsIds = new SparseBooleanArray();
	}
	
	@Override
	public int getCount() {

		return chats.size();
	}

	@Override
	public Object getItem(int position) {

		return chats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is never reused; each call inflates or builds a fresh row.
		Chats chat = (Chats) getItem(position);

		try {
			JSONObject json = new JSONObject(chat.getMessage());

			// Notices such as the opening message saved by AliasAddBroadcastPartcipants carry
			// "msg_type".
			if (json.has("msg_type")) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.group_broadcast_msg_adapter, null);

				TextView broadcast_msg = (TextView) convertView
						.findViewById(R.id.broadcast_msg);

				CommonMethods.GroupActionChatFormatAlias(activity, json,
						userInfoPreferences, broadcast_msg);
			} else {

				Logs.e("type", chat.getMessageid());

				// getString throws when "type" is absent, which sends the row to the catch block
				// and yields a blank row.
				switch (json.getString("type")) {
				case "TEXT":
					// Each typed branch first passes the chat and the current user name to
					// MessageInformation, then hands the chat to its wrapper.
					CommonMethods.MessageInformation(chat, userInfoPreferences.GetUserName());
					convertView = new ChatTextWrapper().ChatTextWrapper(chat,
							activity);
					break;

				case "CONTACT":
					CommonMethods.MessageInformation(chat, userInfoPreferences.GetUserName());
					convertView = new ChatContactWrapper().ChatContactWrapper(chat,activity);
								break;

				case "LOCATION":
					CommonMethods.MessageInformation(chat, userInfoPreferences.GetUserName());
					convertView = new ChatLocationWrapper().ChatLocationWrapper(chat,activity);
					break;
				case "AUDIO":
					CommonMethods.MessageInformation(chat, userInfoPreferences.GetUserName());
					// The audio, image, video and file wrappers also receive the row position.
					convertView = new ChatAudioWrapper(false).ChatAudioWrapper(chat,activity,position);
					break;
				case "IMAGE":
					CommonMethods.MessageInformation(chat, userInfoPreferences.GetUserName());
					convertView =  new ChatImageWrapper().ChatImageWrapper(chat,activity,position);
					break;
				case "VIDEO":
					CommonMethods.MessageInformation(chat, userInfoPreferences.GetUserName());
					convertView =  new ChatVideoWrapper().ChatVideoWrapper(chat,activity,position);
					break;
				case "FILE":
					CommonMethods.MessageInformation(chat, userInfoPreferences.GetUserName());
					convertView =  new ChatFileWrapper().ChatFileWrapper(chat,activity,position);
					break;
				// For an unknown type, or a parse failure in the catch, an empty action row is
				// returned.
				default:
					convertView = emptyRow();
					break;
				}
			}

		} catch (Exception e) {
			Logs.e("S", "S", e);
			convertView = emptyRow();
		}

		return convertView;

	}

	/**
	 * An absent key reads as false, so the first toggle selects. For example, toggle(3) twice runs
	 * put(3, true) and then delete(3), bringing the count back to 0.
	 */
	public void toggleSelection(int position) {
		selectView(position, !mSelectedItemsIds.get(position));
	}

	/**
	 * Removes the first element equal to the given chat and redraws; the selection map is not
	 * changed.
	 */
	public void remove(Chats object) {
		chats.remove(object);
		notifyDataSetChanged();
	}

	public void AddMessage(Chats object) {
		chats.add(object);
		notifyDataSetChanged();
	}

	public void selectView(int position, boolean value) {
		// Deleting instead of storing false keeps the map size equal to the selection count.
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
	 * Returns the adapter's own map, so later toggles change what the caller holds.
	 */
	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

	/**
	 * Reuses the notice layout with empty text as a placeholder row.
	 */
	private View emptyRow() {
		View row = activity.getLayoutInflater().inflate(
				R.layout.group_broadcast_msg_adapter, null);
		((TextView) row.findViewById(R.id.broadcast_msg)).setText("");
		return row;
	}
}
