/*
 * Builds the chat-bubble view for a shared contact card in the broadcast chat. It inflates a
 * sender or receiver layout, then reads the message JSON. The nested message object supplies Name,
 * and the top level supplies date and, for incoming items, from. Outgoing rows get a delivery
 * status icon, and incoming rows show the sender resolved to a contact name. All lookups share one
 * try block, so a missing key or bad date is logged and the row is returned with only the steps
 * done before it.
 */
package normalmode.code.broadcast_feature.broadcast_content;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import model.Chats;

import net.calbenor.R;

import normalmode.code.broadcast_feature.BroadcastChatWindow;

import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class ChatContactWrapper {
    TextView name;
    CircleImageView contact;
    View mRowView;
    private Chats chatItem;
    TextView time, username;
    ImageView status;
    private BroadcastChatWindow chatWindow;

    /**
     * Returns the filled row; a wrapper instance is meant to build one message row per call.
     */
    public View ChatContactWrapper(Chats chatItem, BroadcastChatWindow chatWindow) {
        this.chatWindow = chatWindow;
        if (chatItem.isFrom_me()) {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_contact_item, null);
            CommonMethods.SenderChatTextBG(mRowView, chatWindow);

        } else {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_contact_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);

        }
        try {

            time = mRowView.findViewById(R.id.time);
            username = mRowView.findViewById(R.id.username);
            contact = mRowView.findViewById(R.id.image);
            status = mRowView.findViewById(R.id.status);
            name = mRowView.findViewById(R.id.name);

            // A body that is not valid JSON throws here, before any text is set, so the row keeps
            // its layout defaults.
            JSONObject message = new JSONObject(chatItem.getMessage());
            Logs.e("json", message.toString());
            JSONObject contactJSON = message.getJSONObject("message");
            String contact_name = contactJSON.getString("Name");

            String image = contactJSON.optString("Image");

            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the chat text and time sizes are applied as
            // pixels.
            name.setTextSize(0, BroadcastChatWindow.ChatTextSize(chatWindow));
            time.setTextSize(0, BroadcastChatWindow.ChatTimeSize(chatWindow));
            name.setText(contact_name);
            time.setText(chatItem.getTimeString(Long.parseLong(message.getString("date"))));
            if (chatItem.isFrom_me()) {
                Logs.e("chats", chatItem.getMsg_status() + "," + chatItem.getChat_type());


                // Codes 3 and 10 share the sent icon and 1 uses checkmark. Any code not listed,
                // such as 5 or 6, leaves the layout's default status image.
                switch (chatItem.msg_status) {

                    /**
                     * Sent
                     */
                    case "1":
                        status.setImageResource(R.drawable.checkmark);
                        break;
                    /**
                     * Delivered
                     * Sent
                     */
                    case "3":
                    case "10":
                        status.setImageResource(R.drawable.sent);
                        break;
                    /**
                     * Seen
                     */
                    case "4":
                        status.setImageResource(R.drawable.seen);
                        break;
                    /**
                     * Queue
                     */
                    case "0":
                        status.setImageResource(R.drawable.message_queue);
                        break;
                }


            } else {
                username.setVisibility(View.VISIBLE);
                // The from value goes through CommonMethods.contactExists with the application
                // context, so the sender is shown by contact name.
                username.setText(CommonMethods.contactExists(message.getString("from"), chatWindow.getApplicationContext()));
            }

        } catch (Exception e) {
            Logs.e("x", "x", e);
        }

        return mRowView;

    }
}
