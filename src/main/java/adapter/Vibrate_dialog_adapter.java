/*
 * Shows four vibrate choices as radio buttons and checks the row whose index equals type. A tap
 * sets type to that row's index and redraws the list so only that button is checked; within the
 * code shown, the choice is held only in the type field.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import net.calbenor.R;

import preferences.NotificationsPreferences;

/**
 * Vibrate_dialog_adapter fills the list in the vibrate dialog.
 */
public class Vibrate_dialog_adapter extends BaseAdapter {

    /**
     * Order matters because type is matched against row position: 0 is "Off", 1 "Default", 2
     * "Short", 3 "Long".
     */
    String[] vibrate_type = {"Off", "Default", "Short", "Long"};
    Context c;
    int type;
    NotificationsPreferences userpref;

    public Vibrate_dialog_adapter(Context c, int type) {
        this.c = c;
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
        convertView = inflater.inflate(R.layout.vibrate_dialogadapter, parent, false);
        userpref=new NotificationsPreferences(c);
        ViewHolder holder = new ViewHolder();
        holder.button = (RadioButton) convertView.findViewById(R.id.radio);
        holder.button.setText(vibrate_type[position]);
        holder.button.setTag(position);
        // A type outside 0..3 leaves all four buttons unchecked.
        holder.button.setChecked(position == type);
        /**
         * Click listener for the radio button
         */
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured from this getView call, so tapping "Short" sets type to 2
                // and the redraw then checks only that row.
                type = position;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    static class ViewHolder {
        RadioButton button;

    }


}
