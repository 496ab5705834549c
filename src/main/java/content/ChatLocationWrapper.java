/*
 * Builds the list-row view for a shared-location message. It reads lat, long and a map-image URL
 * from the message JSON and loads that image with Picasso. Tapping the image sends a geo: URI to
 * any app that can view it, and sender rows also show a delivery-status icon.
 */
package content;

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

import net.calbenor.ChatWindow;
import net.calbenor.R;

import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class ChatLocationWrapper {
    View mRowView;
    TextView time;
    ImageView status;
    private Activity chatWindow;
    private Chats chatItem;
    ImageView mapimage;
    /**
     * Boxed values set only by the parse below; the tap listener reads them when tapped, so they
     * stay null if parsing failed.
     */
    Float lat, lon;
    /**
     * An ordinary method with a return type, not a constructor: create the wrapper, then call this
     * to get the row.
     */
    public View ChatLocationWrapper(Chats item, final Activity chatWindow) {
        this.chatWindow =chatWindow;
        if (item.isFrom_me()) { // Sender location view
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_location_item, null);
            CommonMethods.SenderChatTextBG(mRowView, chatWindow);
            // Receiver location view
        } else {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_location_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);
        }

        mapimage = (ImageView)mRowView.findViewById(R.id.map);
        mapimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, lat 12.5 and lon 77.25 give "geo:12.5,77.25".
                String uri = String.format(Locale.ENGLISH, "geo:%s,%s", lat,lon);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                // The activity is started from the Application context, which Android only allows
                // with FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    chatWindow.getApplication().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logs.e("map", "no app handles geo uri", e);
                }

            }
        });
        time = (TextView) mRowView.findViewById(R.id.time);
        status = (ImageView) mRowView.findViewById(R.id.status);

        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatWindow.ChatTimeSize(chatWindow));

        try {
            JSONObject item1 =new JSONObject(item.getMessage());
            Logs.e("json", item1.toString());
            JSONObject message = item1.getJSONObject("message");
            lat = Float.parseFloat(message.getString("lat"));
            lon = Float.parseFloat(message.getString("long"));
            // Spaces are removed from place_map before it is loaded as a URL.
            String maplink = message.getString("place_map").replace(" ", "");
            Logs.e("map", maplink);
            Picasso.with(chatWindow.getApplicationContext()).load(maplink).into(mapimage);

            time.setText(item.getTimeString(Long.parseLong(item1.getString("date"))));

            if (item.isFrom_me()) {
                Logs.e("chats",item.getMsg_status()+","+item.getChat_type());
                // Only statuses "0", "1", "3", "10" and "4" change the icon; any other status
                // keeps the layout default.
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

        return mRowView;
    }

}
