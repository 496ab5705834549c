/*
 * Builds the list-row view for a text message. It inflates the sender or receiver layout and sizes
 * the message, emoji and time text from ChatWindow settings. It then fills the text and time from
 * the message JSON, sets a delivery-status icon on sender rows, and finally turns links in the
 * text into clickable ones.
 */
package content;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import model.Chats;

import net.calbenor.ChatWindow;
import net.calbenor.R;

import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class ChatTextWrapper {
    View mRowView;
    EmojiconTextView message;
    TextView time;
    private Activity chatWindow;
    private Chats chatItem;

    /**
     * An ordinary method, not a constructor: callers create the wrapper, then call it to get the
     * row view.
     */
    public View ChatTextWrapper(Chats item, final Activity chatWindow) {
        this.chatWindow =chatWindow;

        // Only the sender layout is searched for a status view, so status stays null on receiver
        // rows; it is read only inside the isFrom_me branch below.
        ImageView status =null;
        if (item.isFrom_me()) { // Sender Text view
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_chat_message_item, null);
            status = (ImageView) mRowView.findViewById(R.id.status);
            CommonMethods.SenderChatTextBG(mRowView, chatWindow);
            // Receiver Text View
        } else {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_chat_message_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);
        }
        message = (EmojiconTextView) mRowView.findViewById(R.id.message);
        time = (TextView) mRowView.findViewById(R.id.time);
        Logs.d("TextSize", "::"+ChatWindow.ChatTextSize(chatWindow));
        // Sizes are in raw pixels (COMPLEX_UNIT_PX), so ChatTextSize and ChatTimeSize must return
        // pixel values.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatWindow.ChatTextSize(chatWindow));
        message.setEmojiconSize(ChatWindow.ChatEmojiTextSize(chatWindow));
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatWindow.ChatTimeSize(chatWindow));

        // If parsing fails the message text stays empty, but SetLinkText below still runs because
        // it sits outside the try.
        try {
            JSONObject item1 =new JSONObject(item.getMessage());
            Logs.e("op",item1.getString("message"));
            message.setText(item1.getString("message"));
            time.setText(item.getTimeString(Long.parseLong(item1.getString("date"))));

            if (item.isFrom_me()) {
                Logs.e("chats",item.getMsg_status()+","+item.getChat_type());
                // Statuses "0", "1", "3", "10" and "4" map to the queue, checkmark, sent, sent and
                // seen icons; other values keep the layout default.
                switch (item.msg_status) {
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
            Logs.e("e","e",e);
        }
        CommonMethods.SetLinkText(message);
        return mRowView;
    }

}
