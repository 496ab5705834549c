/*
 * Shows a fixed list of eight notification-light colour names as radio buttons, with the row at
 * index type checked. Tapping a button stores its row position in type and redraws the list, so
 * exactly that row is checked afterwards.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import net.calbenor.R;

public class ChatNotificationLightAdapter extends BaseAdapter {
	Context context;
    /**
     * Index of the checked colour, starting from the constructor argument. 0 is "None".
     */
    int type;

	String[] vibrate_type = {"None", "White", "Red", "Yellow", "Green", "Cyan", "Blue", "Purple"};


	public ChatNotificationLightAdapter(Context context, int type) {
		this.context = context;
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
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is never reused.
		convertView = inflater.inflate(R.layout.vibrate_dialogadapter, parent, false);
		ViewHolder vh = new ViewHolder();
		vh.button = (RadioButton) convertView.findViewById(R.id.radio);
		vh.button.setText(vibrate_type[position]);
		// Only the row whose position equals type is checked. A type outside 0–7 leaves every row
		// unchecked.
		vh.button.setChecked(position == type);






		vh.button.setTag(position);

		vh.button.setTag(position);

		// The click stores the selected colour index and redraws the list.
		vh.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
