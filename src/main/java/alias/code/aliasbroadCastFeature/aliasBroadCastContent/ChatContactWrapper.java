/*
 * Builds a chat row for a shared-contact message in the broadcast chat window.
 * ChatContactWrapper(...) inflates the sender or receiver contact layout, then parses the message
 * JSON to fill the contact's Name and the time from date. Sender rows get a status icon and
 * receiver rows show who sent the message. All lookups and parsing sit in one try, so any failure
 * is logged and the row is returned with whatever was filled by then.
 */
package alias.code.aliasbroadCastFeature.aliasBroadCastContent;

import alias.code.aliasbroadCastFeature.AliasBroadcastChatWindow;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import model.Chats;

import net.calbenor.R;

import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class ChatContactWrapper {

    CircleImageView contact;
    TextView name;
    ImageView status;
    View mRowView;
    private AliasBroadcastChatWindow BroadcastChatWindow;
    TextView time;
    TextView username;

    /**
     * A method named like the class, not a constructor. Each call inflates and returns a new row
     * and stores the window in a field.
     */
    public View ChatContactWrapper(Chats chatItem, AliasBroadcastChatWindow context) {

        this.BroadcastChatWindow = context;


        if (chatItem.isFrom_me()) {
            mRowView = context.getLayoutInflater().inflate(R.layout.alias_sender_contact_item, null);
            CommonMethods.SenderChatTextBGAlias(mRowView,context);
        } else {
            mRowView = context.getLayoutInflater().inflate(R.layout.receiver_contact_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView,context);
        }

        try {
            time = ((TextView) mRowView.findViewById(R.id.time));
            float tt = AliasBroadcastChatWindow.ChatTimeSize(context);
            // The chat window supplies the time size in pixels, so COMPLEX_UNIT_PX applies it
            // without rescaling.
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX,tt);
            username = (TextView) mRowView.findViewById(R.id.username);
            contact = (CircleImageView) mRowView.findViewById(R.id.image);
            status = (ImageView) mRowView.findViewById(R.id.status);
            name = (TextView) mRowView.findViewById(R.id.name);

            // A message that is not JSON, or that lacks message, Name or date, throws into the
            // catch below and leaves name or time as inflated.
            JSONObject item = new JSONObject(chatItem.getMessage());
            Logs.e("json", item.toString());
            JSONObject jobject = item.getJSONObject("message");

            final String contactName = jobject.getString("Name");
            jobject.optString("Image");

            name.setText(contactName);

            // date must parse as a long; otherwise NumberFormatException ends the fill here,
            // before the status icon or username is set.
            time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));

            if (chatItem.isFrom_me()) {

                Logs.e("chats",chatItem.getMsg_status() + "," + chatItem.getChat_type());

                // This mapping differs from the audio row: "1" shows a checkmark and "3" the seen
                // icon. Any other value, including "5" and "6", leaves the icon as inflated.
                switch (chatItem.msg_status) {
                    case "0":
                        status.setImageResource(R.drawable.message_queue);
                        break;
                    case "1":
                        status.setImageResource(R.drawable.checkmark);
                        break;
                    case "3":
                        status.setImageResource(R.drawable.seen);
                        break;
                    case "10":
                        status.setImageResource(R.drawable.sent);
                        break;
                    case "4":
                        status.setImageResource(R.drawable.seen);
                        break;
                }

            } else {

                username.setVisibility(View.VISIBLE);

                // The sender id in "from" is resolved through CommonMethods.contactExistsAlias
                // with the application context. A missing field jumps to the catch, leaving the
                // username visible but unfilled.
                username.setText(CommonMethods.contactExistsAlias(item.getString("from"),context.getApplicationContext()));

            }

        } catch (Exception e) {
            Logs.e("x", "x", e);
        }

        return mRowView;
    }


}
