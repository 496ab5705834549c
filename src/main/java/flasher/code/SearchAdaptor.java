/*
 * A list adapter that builds one row per Notifications entry. Each entry's getDate() string is
 * parsed as a JSON object, which supplies the row's time, user name and category text. The
 * category also picks a status icon from assets, and the user id builds the URL of a round profile
 * picture. The row count follows the list's current size, while getItem and getItemId return the
 * fixed values null and 0.
 */
package flasher.code;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;
import util.Webservices;

public class SearchAdaptor extends BaseAdapter {
    Context context;
    /**
     * The list is held by reference, so getCount reflects any later changes the caller makes to
     * it.
     */
    ArrayList<Notifications> notifications;

    public SearchAdaptor(Context context, ArrayList<Notifications> notifications){
        this.context=context;

        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return null;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
Fabric.with(context, new Crashlytics());
        // A new row is inflated on every call. Passing attachToRoot false lets the list add the
        // row itself while parent still supplies the layout params.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Getting the layout view
        View result = inflater.inflate(R.layout.notification_list_adapter, parent,false);
        ImageView profileimage = (ImageView) result.findViewById(R.id.profile);
        ImageView statusimage = (ImageView) result.findViewById(R.id.status);
        TextView date = (TextView) result.findViewById(R.id.date);
        TextView name = (TextView) result.findViewById(R.id.name);
        TextView title = (TextView) result.findViewById(R.id.title);

        try {
            // The JSON must hold the keys timestamp, username, category and userid. Any missing
            // key throws JSONException, which skips the remaining setters.
            JSONObject jsonObject = new JSONObject(notifications.get(position).getDate());

// The timestamp arrives as a string and is parsed as epoch milliseconds for convertTime.
date.setText(convertTime(Long.parseLong(jsonObject.getString("timestamp"))));
            name.setText(jsonObject.getString("username"));
            title.setText(jsonObject.getString("category"));
            // The category is turned into an asset name, so "Gas Station" becomes "gas_station".
            String category = jsonObject.getString("category").replace(" ","_").toLowerCase();
            statusimage.setImageBitmap(CommonMethods.loadBitmapFromAssets(context, category));

            Logs.e("pic_url",Webservices.pic_url +jsonObject.getString("userid") +".jpg");
            // The URL is pic_url followed by userid and ".jpg". If loading fails, the bundled
            // profile drawable is shown instead.
            Picasso.with(context).load(Webservices.pic_url +jsonObject.getString("userid") +".jpg").error(R.drawable.profile).transform(new CircleTransform()).into(profileimage);
        }catch (JSONException ex){
            // The row is still returned on failure, with whatever views were filled before the
            // exception.
            Logs.e("exception","e",ex);
        }
        return result;
    }
    /**
     * Formats in the default time zone with a 12-hour clock and an AM/PM marker, for example
     * "dd/MM/yy hh:mm a".
     */
    public String convertTime(long time){
        Date date = new Date(time);
        Format format = new SimpleDateFormat("dd/MM/yy hh:mm a");
        return format.format(date);
    }
}
