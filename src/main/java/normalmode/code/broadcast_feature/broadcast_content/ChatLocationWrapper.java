/*
 * Builds one broadcast chat row for a shared location and returns its view. The sender or receiver
 * layout is chosen by isFrom_me, then the message JSON supplies the coordinates, the map image URL
 * and the date. The map image's click listener reads the lat and lon fields that parsing filled in
 * and opens a geo: URI. Sent rows get a status icon from msg_status, and received rows show the
 * title that CommonMethods.contactExists returns for the from value.
 */
package normalmode.code.broadcast_feature.broadcast_content;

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

import normalmode.code.broadcast_feature.BroadcastChatWindow;

import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;

/**
 * Class consists all chat map
 * 
 */
public class ChatLocationWrapper {

	View mRowView;
	TextView time, username;
	ImageView status, mapimage;
	private Chats chatItem;
	/**
	 * These are written during parsing in ChatLocationWrapper and read later by the map click
	 * listener, so they stay null until parsing reaches them.
	 */
	Float lat, lon;
	private BroadcastChatWindow broadcastChatWindow;

	/**
	 * Chat Location Wrapper is used for display the items in BroadcastChatWindow
	 * 
	 * @param chatItem
	 * @param chatWindow
	 * 
	 */
	public View ChatLocationWrapper(Chats chatItem,
			final BroadcastChatWindow chatWindow) {
		this.broadcastChatWindow = chatWindow;

		if (chatItem.isFrom_me()) {
			mRowView = chatWindow.getLayoutInflater().inflate(
					R.layout.sender_location_item, null);
			CommonMethods.SenderChatTextBG(mRowView, chatWindow);
		} else {
			mRowView = chatWindow.getLayoutInflater().inflate(
					R.layout.receiver_location_item, null);
			CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);
		}

		username = (TextView) mRowView.findViewById(R.id.username);
		mapimage = (ImageView) mRowView.findViewById(R.id.map);
		mapimage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Locale.ENGLISH keeps the decimal point a dot whatever the device locale is, so
				// lat 12.5 and lon 77.25 give "geo:12.5,77.25".
				String strUri = String.format(Locale.ENGLISH,
						"geo:%s,%s", lat,
						lon);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(strUri));
				// The activity is started from the application context, which is not an activity,
				// so the new-task flag is needed.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					chatWindow.getApplication().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// When no installed app handles geo URIs, the click is only logged.
					Logs.e("map", "no app handles geo uri", e);
				}
			}
		});
		time = (TextView) mRowView.findViewById(R.id.time);
		status = (ImageView) mRowView.findViewById(R.id.status);

		time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				BroadcastChatWindow.ChatTimeSize(chatWindow));

		try {
			JSONObject json = new JSONObject(chatItem.getMessage());
			Logs.e("json", json.toString());
			JSONObject item = json.getJSONObject("message");
			// lat and long arrive as strings inside the nested message object, and a value that
			// does not parse jumps to the outer catch, which skips the rest of the binding.
			lat = Float.parseFloat(item.getString("lat"));
			lon = Float.parseFloat(item.getString("long"));
			// Spaces are removed from the place_map URL before Picasso loads it.
			String map = item.getString("place_map").replace(" ", "");
			Logs.e("map", map);
			Picasso.with(chatWindow.getApplicationContext()).load(map)
					.into(mapimage);
			time.setText(chatItem.getTimeString(Long.parseLong(json
					.getString("date"))));
			if (chatItem.isFrom_me()) {
				Logs.e("chats", chatItem.getMsg_status() + ","
						+ chatItem.getChat_type());
				// Status values that are not listed leave whatever icon the layout already shows,
				// and "3" and "10" both map to the sent icon.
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

				case "10":
					status.setImageResource(R.drawable.sent);
					break;

				case "4":
					status.setImageResource(R.drawable.seen);
					break;
				}
			} else {

				username.setVisibility(View.VISIBLE);
				String title = CommonMethods.contactExists(
						json.getString("from"), chatWindow.getApplicationContext());
				username.setText(title);

			}

		} catch (Exception e) {
			// Any JSON or parse failure is only logged, and the row is returned with whatever had
			// been set before the failure.
			Logs.e("e", "e", e);
		}
		return mRowView;
	}

}
