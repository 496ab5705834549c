/*
 * Builds one group-chat row for a shared location. It inflates a sender or receiver layout, then
 * parses the item's JSON message into coordinates, a map image URL, a date and a sender. The
 * coordinates are kept in fields so that the map's click listener can later open them as a geo:
 * URI. All parsing sits in one try block, so a missing key or bad number stops filling there, and
 * the partly filled row is still returned.
 */
package normalmode.code.groupchat_content;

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

public class ChatLocationWrapper
{
    private Chats chatItem;
    private Activity chatWindow;
    View mRowView;
    ImageView mapimage;
    TextView username;
    ImageView status;
    TextView time;
    Float lat, lon;
    public View ChatLocationWrapper(Chats item, final Activity chatWindow)
    {
        this.chatWindow = chatWindow;
        this.chatItem = item;
        // Own messages get the sender layout and background; others get the receiver layout.
        if (item.isFrom_me())
        {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_location_item, null);
            CommonMethods.SenderChatTextBG(mRowView,chatWindow);
        }
        else
        {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_location_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView,chatWindow);
        }
        username = (TextView) mRowView.findViewById(R.id.username);
        mapimage = (ImageView) mRowView.findViewById(R.id.map);
        mapimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // lat and lon are read when the map is tapped, not at setup. For example, lat 12.5
                // and lon 77.25 give "geo:12.5,77.25".
                String uri = String.format(Locale.ENGLISH,"geo:%s,%s", lat, lon);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // The activity is started from the Application context, which is not an Activity,
                // so Android requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    chatWindow.getApplication().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // This is thrown when no installed app handles geo: URIs; the tap then only
                    // logs.
                    Logs.e("map", "no app handles geo uri", e);
                }
            }
        });
        time = (TextView) mRowView.findViewById(R.id.time);
        status = (ImageView) mRowView.findViewById(R.id.status);
        // The cast sits outside the try block, so the activity passed in must be a
        // GroupChatWindow.
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((GroupChatWindow) chatWindow).ChatTimeSize(chatWindow));
        JSONObject job;
        try {
            // Expects JSON like
            // {"message":{"lat":"12.5","long":"77.25","place_map":"..."},"date":"...","from":"..."},
            // where the coordinates are strings parsed with Float.parseFloat.
            job = new JSONObject(item.getMessage());
            Logs.e("json", job.toString());
            JSONObject message = job.getJSONObject("message");
            lat=Float.parseFloat(message.getString("lat"));
            lon=Float.parseFloat(message.getString("long"));
            // Spaces are stripped before Picasso loads the URL, so "map 1.png" loads as
            // "map1.png".
            String mapurl=message.getString("place_map").replace(" ", "");
            Logs.e("map",mapurl);
            Picasso.with(chatWindow.getApplicationContext()).load(mapurl).into(mapimage);
            time.setText(item.getTimeString(Long.parseLong(job.getString("date"))));
            if (item.isFrom_me())
            {
                Logs.e("chats",item.getMsg_status()+","+item.getChat_type());
                // Maps each status code to an icon: "0" queued, "1" checkmark, "3" and "10" sent,
                // "4" seen. Any other code leaves the status image unchanged.
                switch (item.msg_status)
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
            else
            {
                // Received rows show whatever CommonMethods.contactExists returns for the JSON's
                // from value.
                username.setVisibility(View.VISIBLE);
                username.setText(CommonMethods.contactExists(job.getString("from"), chatWindow.getApplicationContext()));
            }

        }
        catch (Exception e)
        {
            Logs.e("e", "e", e);
        }
        return mRowView;
    }
}
