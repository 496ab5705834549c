/*
 * Builds the chat row for a location message in the group chat window. The method picks a sender
 * or receiver layout by isFrom_me, sets up a handler for taps on the map, then parses the message
 * JSON to fill the map image, the time and either a delivery icon or the sender name. The
 * coordinates are parsed into the lat and lon fields, which the tap handler reads later. Any parse
 * failure is logged, and the partly filled row is still returned.
 */
package alias.code.groupchat_content;

import alias.code.activity.AliasGroupChatWindow;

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

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

public class ChatLocationWrapper {


    private Chats chatItem;

    private AliasGroupChatWindow chatWindow;

    ImageView mapimage,status;

    TextView time, username;

    /**
     * Filled from the JSON "lat" and "long" strings during parsing; they stay null if parsing
     * stops before them.
     */
    Float lat,lon;
    /**
     * it creates a view of their suitable layout and returns it
     */
    View mRowView;

    public View ChatLocationWrapper(Chats chatItem, AliasGroupChatWindow chatWindow) {

        this.chatWindow = chatWindow;


        if (chatItem.isFrom_me()) {

            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.alias_sender_location_item, null);

            CommonMethods.SenderChatTextBGAlias(mRowView, chatWindow);

        } else {

            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_location_item, null);


            CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);


        }

        username = (TextView) mRowView.findViewById(R.id.username);



        mapimage = (ImageView) mRowView.findViewById(R.id.map);

        mapimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs at tap time, after the parsing below, so lat and lon hold the parsed
                // values; %s prints a Float with its plain toString, e.g. 12.5 and 77.25 give
                // geo:12.5,77.25.
                String uri = String.format(Locale.ENGLISH, "geo:%s,%s", lat, lon);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                // Needed because the intent is started from the application context rather than an
                // activity.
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


        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasGroupChatWindow.ChatTimeSize(chatWindow));



        try {
            JSONObject items = new JSONObject(chatItem.getMessage());

            Logs.e("json", items.toString());

            JSONObject Location = items.getJSONObject("message");

            lat=Float.parseFloat(Location.getString("lat"));

            lon=Float.parseFloat(Location.getString("long"));

            // All spaces are stripped from the map URL before loading, e.g. "a b.png" becomes
            // "ab.png".
            String mapurl= Location.getString("place_map").replace(" ", "");

            Picasso.with(chatWindow.getApplicationContext())
                    .load(mapurl).into(mapimage);





            // The "date" string must parse as a long; a non-numeric value throws and skips the
            // rest, leaving the status icon and sender name unset.
            time.setText(chatItem.getTimeString(Long.parseLong(items.getString("date"))));

            if (chatItem.isFrom_me()) {

                Logs.e("chats", chatItem.getMsg_status() + "," + chatItem.getChat_type());

                // Codes 3 and 10 share the sent icon; any code not listed keeps the layout's
                // default image.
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

            } else {

                username.setVisibility(View.VISIBLE);
                try {
                    username.setText(CommonMethods.contactExistsAlias(items.getString("from"), chatWindow));
                } catch (JSONException ignore) {
                }


            }


        } catch (Exception e) {
            Logs.e("e", "e", e);
        }

        return mRowView;

    }
}
