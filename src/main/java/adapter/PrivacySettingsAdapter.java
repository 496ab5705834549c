/*
 * Shows a list of privacy choices as radio buttons, one per string in the array, with the row
 * whose index equals the stored selection checked. A tap stores the tapped index as the new
 * selection, passes the list's type code and that index to the IPrivacySettings callback, and
 * redraws the list so only that button is checked.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import interfaces.IPrivacySettings;

import net.calbenor.R;

public class PrivacySettingsAdapter extends BaseAdapter {

    String[] privacy_type;
    Context c;
    /**
     * SelectItem is the index of the checked row, and a value outside 0..length-1 leaves every
     * button unchecked. type is passed back unchanged with each choice so one callback can tell
     * lists apart.
     */
    int SelectItem,type;
    IPrivacySettings iPrivacySettings;

    public PrivacySettingsAdapter(Context c, int type, int SelectItem, String[] privacy_type, IPrivacySettings iPrivacySettings) {
        this.c = c;
        this.SelectItem = SelectItem;
        this.iPrivacySettings = iPrivacySettings;
        this.privacy_type = privacy_type;
        this.type=type;
    }

    @Override
    public int getCount() {
        return privacy_type.length;
    }

    @Override
    public Object getItem(int position) {
        return privacy_type[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so the checked state always comes from SelectItem
        // and never from a reused view.
        convertView = inflater.inflate(R.layout.vibrate_dialogadapter, parent, false);
        ChatNotificationLightAdapter.ViewHolder holder = new ChatNotificationLightAdapter.ViewHolder();
        holder.button = (RadioButton) convertView.findViewById(R.id.radio);
        holder.button.setText(privacy_type[position]);
        holder.button.setTag(position);

        if (SelectItem == position) {
            holder.button.setChecked(true);

        } else {
            holder.button.setChecked(false);

        }
        holder.button.setTag(position);
        /**
         * Click listener for the radio button: stores the selection and reports it
         */
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the row index set above; tapping the third row sets SelectItem to
                // 2 before the callback fires.
                SelectItem = (int) v.getTag();
                iPrivacySettings.OnPrivacySettings(type,SelectItem);
                notifyDataSetChanged();
            }
        });


        return convertView;
    }

    static class ViewHolder {
        RadioButton button;

    }


}
