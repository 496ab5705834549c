/*
 * Builds one chat-list row for a shared location. It picks the sender or receiver layout by who
 * sent the message and styles its background. It then fills in a map picture, a time and, for the
 * user's own messages, a delivery icon from the message's JSON. Tapping the map opens a geo URI
 * built from the coordinates that the parse stores in the lat and lon fields.
 */
package alias.code.content;

import alias.code.activity.AliasChatWindow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Locale;

import model.Chats;

import net.calbenor.GroupChatWindow;
import net.calbenor.R;

import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class ChatLocationWrapper {

    /**
     * Set only by the JSON parse below; the map click listener reads them when tapped, not when it
     * is attached.
     */
    Float lat, lon;
    View mRowView;
    ImageView status, mapimage;
    TextView time;
    private Chats chatItem;
    private Activity chatWindow;

    public ChatLocationWrapper() {
    }

    /**
     * An ordinary method returning the row view, not a constructor; the object itself comes from
     * the empty constructor above.
     */
    public View ChatLocationWrapper(final Chats chatItem, final Activity chatWindow) {
        this.chatWindow = chatWindow;
        if (chatItem.isFrom_me()) {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.alias_sender_location_item, null);
            CommonMethods.SenderChatTextBGAlias(mRowView, chatWindow);
        } else {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_location_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);
        }
        mapimage = (ImageView) mRowView.findViewById(R.id.map);
        mapimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With lat 12.5 and lon -3.25 this yields "geo:12.5,-3.25".
                String strUri = String.format(Locale.ENGLISH, "geo:%s,%s", lat, lon);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));

                // The intent is started from the application context rather than the activity,
                // which Android only allows with NEW_TASK; if no app handles it, the failure is
                // only logged.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    chatWindow.getApplication().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logs.e("map", "no app handles geo uri", e);
                }
            }
        });
        time = (TextView) mRowView.findViewById(R.id.time);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, GroupChatWindow.ChatTimeSize(chatWindow));
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasChatWindow.ChatTimeSize(chatWindow));
        status = (ImageView) mRowView.findViewById(R.id.status);

        try {
            JSONObject object = new JSONObject(chatItem.getMessage());
            Logs.e("json", object.toString());
            JSONObject msg = object.getJSONObject("message");

            // Coordinates arrive as strings inside the nested "message" object; a missing key or
            // non-numeric value throws and skips every later step.
            lat = Float.parseFloat(msg.getString("lat"));
            lon = Float.parseFloat(msg.getString("long"));
            String mapurl = msg.getString("place_map").replace(" ", "");
            Logs.e("map", mapurl);
            Picasso.with(chatWindow.getApplicationContext()).load(mapurl).into(mapimage);
            time.setText(chatItem.getTimeString(Long.parseLong(object.getString("date"))));
            if (chatItem.isFrom_me()) {
                Logs.e("chats", chatItem.getMsg_status() + "," + chatItem.getChat_type());
                // "3" and "10" both show the sent icon; any code not listed keeps the icon the
                // layout declares.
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
        return mRowView;

    }

}
