/*
 * Lists a fixed set of light colour names, one row each, writing the name into the row's R.id.text
 * view; it holds no selection and reports no clicks.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.calbenor.R;

public class Notification_light_adapter extends BaseAdapter {
    Context c;

    public Notification_light_adapter(Context c) {
        this.c = c;
    }

    /**
     * The order sets each row's position: 0 is "None", and the colours follow in the order listed,
     * up to 7.
     */
    String[] Notification_Light = {"None", "White", "Red", "Yellow", "Cyan", "Green", "Blue", "Purple"};


    @Override
    public int getCount() {
        return Notification_Light.length;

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.vibrate_dialogadapter, parent, false);
        TextView name = (TextView) rowView.findViewById(R.id.text);
        name.setText(Notification_Light[position]);
        return rowView;
    }
}
