/*
 * Shows a single-choice list of vibration options as radio buttons and reports the user's pick
 * through INotificationVibrate. SelectItem holds the checked index. A click stores the new index,
 * passes it to the callback together with the unchanged type, then calls notifyDataSetChanged so
 * every row recomputes whether it is checked.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import interfaces.INotificationVibrate;

import net.calbenor.R;

public class NotificationVibrateAdapter extends BaseAdapter {
    Context c;
    /**
     * type is only passed back to the listener, so one callback can serve several settings.
     */
    int SelectItem, type;
    INotificationVibrate iNotificationVibrate;
    String[] vibrate_type;


    public NotificationVibrateAdapter(Context context, int type, int selectItem, String[] vibrate, INotificationVibrate iNotificationVibrate) {
        c = context;
        SelectItem = selectItem;
        this.iNotificationVibrate = iNotificationVibrate;
        vibrate_type = vibrate;
        this.type = type;
    }

    @Override
    public int getCount() {
        return vibrate_type.length;
    }

    @Override
    public String getItem(int position) {
        return vibrate_type[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row and ignores convertView.
        View rowView = inflater.inflate(R.layout.vibrate_dialogadapter, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.button = (RadioButton) rowView.findViewById(R.id.radio);
        holder.button.setText(vibrate_type[position]);
        // The tag stores the row's position so the click handler can read it from the view.
        holder.button.setTag(position);

        // A selectItem outside 0..length-1 leaves every row unchecked until the user picks one.
        if (SelectItem == position) {
            holder.button.setChecked(true);
        } else {
            holder.button.setChecked(false);

        }
        holder.button.setTag(position);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the position from the tag rather than capturing it, and the result becomes
                // the new checked index.
                SelectItem = (int) v.getTag();
                iNotificationVibrate.OnNotificationVibrate(type, SelectItem);
                notifyDataSetChanged();
            }
        });
        return rowView;
    }


    static class ViewHolder {
        RadioButton button;

    }
}
