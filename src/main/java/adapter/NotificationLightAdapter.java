/*
 * Shows a single-choice list of options as radio buttons and reports the user's pick through
 * INotificationLight. SelectItem holds the checked index. A click stores the new index, passes it
 * to the callback together with the unchanged type, then redraws every row so that only the new
 * index stays checked.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import interfaces.INotificationLight;

import net.calbenor.R;

public class NotificationLightAdapter extends BaseAdapter {
    Context c;
    /**
     * type is never read here except to be passed back in the callback, so the listener can tell
     * which setting the choice belongs to.
     */
    int SelectItem, type;
    INotificationLight iNotificationLight;
    String[] light_type;


    public NotificationLightAdapter(Context context, int type, int selectItem, String[] vibrate, INotificationLight iNotificationVibrate) {
        c = context;
        SelectItem = selectItem;
        iNotificationLight = iNotificationVibrate;
        light_type = vibrate;
        this.type = type;
    }

    @Override
    public int getCount() {
        return light_type.length;
    }

    @Override
    public String getItem(int position) {
        return light_type[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so no row state carries
        // over between positions.
        View rowView = inflater.inflate(R.layout.vibrate_dialogadapter, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.button = (RadioButton) rowView.findViewById(R.id.radio);
        holder.button.setText(light_type[position]);
        // The tag carries the row's position to the click handler.
        holder.button.setTag(position);

        if (SelectItem == position) {
            holder.button.setChecked(true);
        } else {
            holder.button.setChecked(false);

        }
        holder.button.setTag(position);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SelectItem = (int) v.getTag();
                iNotificationLight.OnNotificationLight(type, SelectItem);
                // Redrawing is what unchecks the previously selected row, since each row's checked
                // state comes only from comparing SelectItem with its position.
                notifyDataSetChanged();
            }
        });
        return rowView;
    }


    static class ViewHolder {
        RadioButton button;

    }
}
