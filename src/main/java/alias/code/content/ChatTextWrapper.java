/*
 * Builds one chat-list row for a plain text message. It chooses the sender or receiver layout and
 * applies the chat window's text, emoji and time sizes, in pixels. It then fills the text and time
 * from the message JSON and, for the user's own messages, a delivery icon from the status code.
 * Link handling is applied to the text last, whether or not parsing succeeded.
 */
package alias.code.content;

import alias.code.activity.AliasChatWindow;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import model.Chats;

import net.calbenor.R;

import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class ChatTextWrapper {
    EmojiconTextView message;
    TextView time;
    View mRowView;
    private Chats chatItem;
    private Activity chatWindow;

    public ChatTextWrapper() {
    }

    public View ChatTextWrapper(final Chats chatItem, final Activity chatWindow) {
        this.chatWindow = chatWindow;
        // Stays null for received messages because only the sender layout is searched for it; the
        // status switch runs only for own messages, so it is not used while null.
        ImageView status = null;
        if (chatItem.isFrom_me()) {
            mRowView = chatWindow.getLayoutInflater()
                    .inflate(R.layout.alias_sender_chat_message_item, null);
            status = (ImageView) mRowView.findViewById(R.id.status);
            CommonMethods.SenderChatTextBGAlias(mRowView, chatWindow);
        } else {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_chat_message_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);

        }
        message = (EmojiconTextView) mRowView.findViewById(R.id.message);
        time = (TextView) mRowView.findViewById(R.id.time);
        Logs.d("TextSize", "::" + AliasChatWindow.ChatTextSize(chatWindow));
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasChatWindow.ChatTextSize(chatWindow));
        message.setEmojiconSize(AliasChatWindow.ChatEmojiTextSize(chatWindow));
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasChatWindow.ChatTimeSize(chatWindow));
        try {
            // Here the top-level "message" key holds the text itself, unlike location rows where
            // it is a nested object; "date" is parsed as a long and formatted by the Chats item.
            JSONObject object = new JSONObject(chatItem.getMessage());
            Logs.e("op", object.getString("message"));
            message.setText(object.getString("message"));


            time.setText(chatItem.getTimeString(Long.parseLong(object.getString("date"))));
            if (chatItem.isFrom_me()) {
                Logs.e("chats", chatItem.getMsg_status() + "," + chatItem.getChat_type());
                // "0" queued, "1" checkmark, "3" and "10" sent, "4" seen; other codes leave the
                // layout's icon.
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
                    case "4":
                        status.setImageResource(R.drawable.seen);
                        break;
                    case "10":
                        status.setImageResource(R.drawable.sent);
                        break;
                }
            }
        } catch (Exception e) {
            Logs.e("e", "e", e);
        }

        // Sits outside the try, so links are processed even when the JSON failed and the view
        // keeps its layout text.
        CommonMethods.SetLinkText(message);

        return mRowView;

    }

}
