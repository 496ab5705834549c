/*
 * Builds one broadcast chat row for a text message and returns its view. The sender or receiver
 * layout is chosen by isFrom_me, and text, time and emoji sizes come from BroadcastChatWindow
 * helpers. The message JSON holds the text, the date and, for received rows, the from value, which
 * is resolved to a displayed title. Sent rows also get a status icon from msg_status.
 */
package normalmode.code.broadcast_feature.broadcast_content;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.Random;

import model.Chats;

import net.calbenor.R;

import normalmode.code.broadcast_feature.BroadcastChatWindow;

import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

/**
 * Class consists all chat text
 * 
 */
public class ChatTextWrapper {

	View mRowView;
    EmojiconTextView message;
    TextView time, username;
	private Chats chatItem;
	private BroadcastChatWindow broadcastChatWindow;

	/**
	 * Chat Text Wrapper is used for display the items in BroadcastChatWindow
	 * 
	 * @param chatItem
	 * @param chatWindow
	 * 
	 */
	public View ChatTextWrapper(Chats chatItem,
			final BroadcastChatWindow chatWindow) {
		this.broadcastChatWindow = chatWindow;
		// status is looked up only in the sender layout, and the switch below runs only for sent
		// rows, so it is only used where it was assigned.
		ImageView status = null;
		if (chatItem.isFrom_me()) {
			mRowView = chatWindow.getLayoutInflater().inflate(
					R.layout.sender_chat_message_item, null);
			status = (ImageView) mRowView.findViewById(R.id.status);
			CommonMethods.SenderChatTextBG(mRowView, chatWindow);
		} else {
			mRowView = chatWindow.getLayoutInflater().inflate(
					R.layout.receiver_chat_message_item, null);
			CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);
		}
		
		message = (EmojiconTextView) mRowView.findViewById(R.id.message);
		time = (TextView) mRowView.findViewById(R.id.time);
		username = (TextView) mRowView.findViewById(R.id.username);

		// Sizes are applied in raw pixels, so the helpers must return pixel values.
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				BroadcastChatWindow.ChatTextSize(chatWindow));
		time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				BroadcastChatWindow.ChatTimeSize(chatWindow));
		message.setEmojiconSize(BroadcastChatWindow.ChatEmojiTextSize(chatWindow));
				
		try {
			JSONObject json = new JSONObject(chatItem.getMessage());
			Logs.e("op", json.getString("message"));
			// Here the message key holds plain text, while location rows keep a nested object
			// under the same key.
			message.setText(json.getString("message"));
			if (!chatItem.isFrom_me()) {
				username.setVisibility(View.VISIBLE);

				String title = CommonMethods.contactExists(
						json.getString("from"), chatWindow.getApplicationContext());

				username.setText(title);
			}
			Random rnd = new Random();
			Color.argb(255, rnd.nextInt(256), rnd.nextInt(256),
					rnd.nextInt(256));
			time.setText(chatItem.getTimeString(Long.parseLong(json
					.getString("date"))));
			if (chatItem.isFrom_me()) {
				Logs.e("chats", chatItem.getMsg_status() + ","
						+ chatItem.getChat_type());

				// Unlisted status values keep the layout's default icon, and "3" and "10" both
				// show the sent icon.
				switch (chatItem.msg_status) {
				case "0":
					status.setImageResource(R.drawable.message_queue);
					break;

				case "1":
					status.setImageResource(R.drawable.checkmark);
					break;

				case "3":
					status.setImageResource(R.drawable.sent);
					break;

				case "10":
					status.setImageResource(R.drawable.sent);
					break;

				case "4":
					status.setImageResource(R.drawable.seen);
					break;
				}

			}

		} catch (Exception e) {
			// A parse failure is only logged, so the row may keep empty text or time.
			Logs.e("e", "e", e);
		}
		// This runs after the try block, so link formatting is still applied when JSON parsing
		// fails.
		CommonMethods.SetLinkText(message);
		return mRowView;
	}
}
