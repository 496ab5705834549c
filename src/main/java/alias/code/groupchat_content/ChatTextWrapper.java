/*
 * Builds the chat row for a plain text message. The method picks a sender or receiver layout and
 * sizes the message, time and emoji text from the chat window's settings. It then fills the text,
 * the time and either a delivery icon or the sender's name from the message JSON. Link formatting
 * is applied after the JSON step, whether or not that step failed.
 */
package alias.code.groupchat_content;

import alias.code.activity.AliasGroupChatWindow;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.Random;

import model.Chats;

import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class ChatTextWrapper {

    private Chats chatItem;

    private AliasGroupChatWindow chatWindow;

    EmojiconTextView message;

    TextView time, username;

    /**
     * it creates a view of their suitable layout and returns it
     */
    View mRowView;

    public View ChatTextWrapper(Chats chatItem, AliasGroupChatWindow chatWindow) {
        this.chatWindow = chatWindow;

        // Only the sender layout is searched for a status view, so it stays null for received
        // rows; the switch below runs only for sent rows.
        ImageView status = null;

        if (chatItem.isFrom_me()) {

            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.alias_sender_chat_message_item, null);

            status = (ImageView) mRowView.findViewById(R.id.status);

            CommonMethods.SenderChatTextBGAlias(mRowView, chatWindow);
        } else {

            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_chat_message_item, null);

            CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);


        }

        message = (EmojiconTextView) mRowView.findViewById(R.id.message);

        time = (TextView) mRowView.findViewById(R.id.time);

        username = (TextView) mRowView.findViewById(R.id.username);


        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasGroupChatWindow.ChatTextSize(chatWindow));

        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasGroupChatWindow.ChatTimeSize(chatWindow));

        message.setEmojiconSize(AliasGroupChatWindow.ChatEmojiTextSize(chatWindow));


        try {
            JSONObject items = new JSONObject(chatItem.getMessage());


            // The JSON "message" field is the shown text; if it is missing, the outer catch skips
            // the time and status as well.
            message.setText(items.getString("message"));

            if (!chatItem.isFrom_me()) {

                username.setVisibility(View.VISIBLE);

                try {

                    // A missing "from" is ignored here, so the name view stays visible but empty
                    // and the rest of the row is still filled.
                    username.setText(CommonMethods.contactExistsAlias(items.getString("from"), chatWindow));

                } catch (JSONException ignore) {
                }

            }

            Random rnd = new Random();
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));


            time.setText(chatItem.getTimeString(Long.parseLong(items.getString("date"))));

            if (chatItem.isFrom_me()) {

                Logs.e("chats", chatItem.getMsg_status() + "," + chatItem.getChat_type());

                // Codes 3 and 10 share the sent icon; codes not listed keep the layout's default
                // image.
                switch (chatItem.msg_status) {
                    case "3":
                        status.setImageResource(R.drawable.sent);
                        break;

                    case "0":
                        status.setImageResource(R.drawable.message_queue);
                        break;

                    case "1":
                        status.setImageResource(R.drawable.checkmark);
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
            Logs.e("e", "e", e);
        }

        // Outside the try, so links are still formatted when the JSON could not be read.
        CommonMethods.SetLinkText(message);

        return mRowView;
    }

}
