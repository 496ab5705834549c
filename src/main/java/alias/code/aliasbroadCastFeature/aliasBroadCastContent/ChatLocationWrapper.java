/*
 * Builds one chat row that shows a shared location as a map picture. The row layout and its
 * background depend on whether the message was sent by this user or received. The stored message
 * is JSON: the coordinates, map image URL and time come from its nested "message" object and
 * top-level fields. A tap on the map opens any app that handles a geo URI. The row is returned
 * even if parsing fails part way, so some of its fields may stay empty.
 */
package alias.code.aliasbroadCastFeature.aliasBroadCastContent;

import alias.code.aliasbroadCastFeature.AliasBroadcastChatWindow;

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

import net.calbenor.R;

import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class ChatLocationWrapper {
    View mRowView;
    TextView username;
    TextView time;
    ImageView mapimage, status;
    /**
     * Parsed from the message JSON below and read only when the map is tapped, so the click
     * handler always sees the values from the last parse.
     */
    Float lat, lon;
    private AliasBroadcastChatWindow BroadcastChatWindow;
    private Chats chatItem;

    /**
     * This is a method that returns a View, not a constructor, so callers create an instance and
     * then call it to get the row.
     */
    public View ChatLocationWrapper(Chats chatItem, AliasBroadcastChatWindow BroadcastChatWindow) {
        this.BroadcastChatWindow = BroadcastChatWindow;
        if (chatItem.isFrom_me()) {
            mRowView = BroadcastChatWindow.getLayoutInflater().inflate(R.layout.alias_sender_location_item, null);
            CommonMethods.SenderChatTextBGAlias(mRowView, BroadcastChatWindow);
        } else {
            mRowView = BroadcastChatWindow.getLayoutInflater().inflate(R.layout.receiver_location_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView, BroadcastChatWindow);
        }

        username = (TextView) mRowView.findViewById(R.id.username);
        mapimage = (ImageView) mRowView.findViewById(R.id.map);
        mapimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locale.ENGLISH keeps a dot as the decimal mark, so lat 12.5 and lon 77.25 give
                // "geo:12.5,77.25" rather than a comma-separated form that would break the URI.
                String uri = String.format(Locale.ENGLISH, "geo:%s,%s", lat, lon);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // The activity is started from the application context, which is not an Activity,
                // so the new-task flag is needed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    BroadcastChatWindow.getApplication().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logs.e("map", "no app handles geo uri", e);
                }
            }
        });
        time = (TextView) mRowView.findViewById(R.id.time);
        status = (ImageView) mRowView.findViewById(R.id.status);

        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasBroadcastChatWindow.ChatTimeSize(BroadcastChatWindow));

        // Any error from here on is logged and the partly filled row is still returned.
        try {
            JSONObject object = new JSONObject(chatItem.getMessage());

            Logs.e("json", object.toString());
            JSONObject message = object.getJSONObject("message");
            lat = Float.parseFloat(message.getString("lat"));
            lon = Float.parseFloat(message.getString("long"));
            // Spaces are removed from the map URL before Picasso loads it.
            String place_map = message.getString("place_map").replace(" ", "");
            Logs.e("map", place_map);

            Picasso.with(BroadcastChatWindow.getApplicationContext()).load(place_map).into(mapimage);
            time.setText(chatItem.getTimeString(Long.parseLong(object.getString("date"))));

            if (chatItem.isFrom_me()) {
                Logs.e("chats", chatItem.getMsg_status() + "," + chatItem.getChat_type());
                // For sent messages the status code picks the tick icon: "0" queued, "1"
                // checkmark, "3" and "10" sent, "4" seen; any other code leaves the layout's
                // default icon.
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
            } else {
                // Only received rows show the sender, resolved through the contact lookup from the
                // "from" field.
                username.setVisibility(View.VISIBLE);
                username.setText(CommonMethods.contactExistsAlias(object.getString("from"), BroadcastChatWindow.getApplicationContext()));
            }

        } catch (Exception e) {
            Logs.e("e", "e", e);

        }
        return mRowView;

    }
}
