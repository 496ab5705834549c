/*
 * Builds one group-chat row for a plain text message. It inflates a sender or receiver layout and
 * sizes the text, emoji and time from the window's settings. It then reads the message text, date
 * and sender from the item's JSON. Parsing sits in a try block that logs and stops at the first
 * failure, and link styling is applied to the message view afterwards in either case.
 */
package normalmode.code.groupchat_content;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.Random;

import model.Chats;

import net.calbenor.GroupChatWindow;
import net.calbenor.R;

import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class ChatTextWrapper
{
    View mRowView;
    EmojiconTextView message;
    TextView time, username;
    private Chats chatItem;
    private Activity chatWindow;

    public View ChatTextWrapper(Chats item, Activity context)
    {
        chatItem = item;
        chatWindow = context;
        // Only the sender layout has its status view looked up, so status stays null for received
        // rows. The status switch below runs only for own messages.
        ImageView status = null;
        if (chatItem.isFrom_me())
        {
            mRowView = context.getLayoutInflater().inflate(R.layout.sender_chat_message_item, null);
            status = (ImageView) mRowView.findViewById(R.id.status);
            CommonMethods.SenderChatTextBG(mRowView, context);
        } else
        {
            mRowView = context.getLayoutInflater().inflate(R.layout.receiver_chat_message_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView,context);
        }
        message = (EmojiconTextView) mRowView.findViewById(R.id.message);
        time = (TextView) mRowView.findViewById(R.id.time);
        username = (TextView) mRowView.findViewById(R.id.username);
        // Each size is applied only when the activity is a GroupChatWindow; other activities keep
        // the layout's own sizes.
        if(chatWindow instanceof GroupChatWindow)
            message.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((GroupChatWindow) chatWindow).ChatTextSize(chatWindow));
        if(chatWindow instanceof GroupChatWindow)
            message.setEmojiconSize(((GroupChatWindow) chatWindow).ChatEmojiTextSize(chatWindow));
        if(chatWindow instanceof GroupChatWindow)
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((GroupChatWindow) chatWindow).ChatTimeSize(chatWindow));
        JSONObject job;
        try
        {
            // Here "message" holds the text as a plain string, e.g.
            // {"message":"hi","date":"...","from":"..."}.
            job = new JSONObject(item.getMessage());
            Logs.e("op",job.getString("message"));
            message.setText(job.getString("message"));
            if (!chatItem.isFrom_me())
            {
                username.setVisibility(View.VISIBLE);
                username.setText(CommonMethods.contactExists(job.getString("from"), context.getApplicationContext()));
            }
            Random rnd = new Random();
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            time.setText(chatItem.getTimeString(Long.parseLong(job.getString("date"))));

            if (chatItem.isFrom_me())
            {
                Logs.e("chats", item.getMsg_status() + "," + item.getChat_type());
                // Uses the same icons as the location row: "0" queued, "1" checkmark, "3" and "10"
                // sent, "4" seen. Any other code leaves the status image unchanged.
                switch (item.getMsg_status())
                {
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

        } catch (Exception e)
        {
            Logs.e("e", "e", e);
        }

        // This runs after the try block, so link handling is applied even when parsing failed and
        // the message text was never set.
        CommonMethods.SetLinkText(message);
        return mRowView;
    }
}
