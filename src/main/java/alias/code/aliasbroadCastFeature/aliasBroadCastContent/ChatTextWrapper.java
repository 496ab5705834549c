/*
 * Builds one chat row for a plain text message. It inflates a sender or receiver layout, applies
 * the matching background, and sets the message, time and emoji sizes from the chat window's
 * settings. The stored message is JSON whose "message", "from" and "date" fields fill the row.
 * Sent rows also get a delivery-status icon. Links in the text are made clickable last, even when
 * parsing fails.
 */
package alias.code.aliasbroadCastFeature.aliasBroadCastContent;

import alias.code.aliasbroadCastFeature.AliasBroadcastChatWindow;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.Random;

import model.Chats;

import net.calbenor.R;

import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class ChatTextWrapper {
    View mRowView;
    EmojiconTextView message;
    TextView time;
    TextView username;
    private AliasBroadcastChatWindow BroadcastChatWindow;
    private Chats chatItem;

    public View ChatTextWrapper(Chats chatItem, AliasBroadcastChatWindow BroadcastChatWindow) {
        this.BroadcastChatWindow = BroadcastChatWindow;
        // Only the sender layout's status view is looked up, so this stays null for received rows;
        // it is used only inside the sent-message branch below.
        ImageView status = null;
        if (chatItem.isFrom_me()) {
            mRowView = BroadcastChatWindow.getLayoutInflater().inflate(R.layout.alias_sender_chat_message_item, null);
            status = (ImageView) mRowView.findViewById(R.id.status);
            CommonMethods.SenderChatTextBGAlias(mRowView, BroadcastChatWindow);
        } else {
            mRowView = BroadcastChatWindow.getLayoutInflater().inflate(R.layout.receiver_chat_message_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView, BroadcastChatWindow);
        }
        message = (EmojiconTextView) mRowView.findViewById(R.id.message);
        time = (TextView) mRowView.findViewById(R.id.time);
        username = (TextView) mRowView.findViewById(R.id.username);

        // The sizes are given in raw pixels, so the window's size helpers must return pixel
        // values.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasBroadcastChatWindow.ChatTextSize(BroadcastChatWindow));
        message.setEmojiconSize(AliasBroadcastChatWindow.ChatEmojiTextSize(BroadcastChatWindow));
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasBroadcastChatWindow.ChatTimeSize(BroadcastChatWindow));
        // A parse error is logged and the row is returned with whatever was set before the
        // failure.
        try {
            JSONObject object = new JSONObject(chatItem.getMessage());
            Logs.e("op", object.getString("message"));
            message.setText(object.getString("message"));
            if ((!chatItem.isFrom_me())) {
                username.setVisibility(View.VISIBLE);
                username.setText(CommonMethods.contactExistsAlias(object.getString("from"), BroadcastChatWindow.getApplicationContext()));
            }
            Random rnd = new Random();
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            time.setText(chatItem.getTimeString(Long.parseLong(object.getString("date"))));

            if (chatItem.isFrom_me()) {
                Logs.e("chats", chatItem.getMsg_status() + "," + chatItem.getChat_type());
                // Maps the status code to an icon: "0" queued, "1" checkmark, "3" and "10" sent,
                // "4" seen; other codes keep the layout's default.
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
        // Runs outside the try block, so link detection is applied even if the JSON could not be
        // read.
        CommonMethods.SetLinkText(message);

        return mRowView;
    }
}
