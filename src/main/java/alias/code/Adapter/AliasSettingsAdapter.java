/*
 * Fills a fixed three-row settings menu, pairing the label and icon at the same index in each row.
 * The item count comes from Icons alone, so Items must be at least as long and in matching order.
 */
package alias.code.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.calbenor.R;

public class AliasSettingsAdapter extends RecyclerView.Adapter<AliasSettingsAdapter.CustomViewHolder> {

    Context context;
    /**
     * Items[i] is shown with Icons[i]; reordering one array without the other mislabels rows.
     */
    String[] Items = {"Chats and Calls", "Notification", "Privacy"};
    int[] Icons = {R.drawable.ic_chats_calls, R.drawable.ic_notification, R.drawable.ic_privacy};

    public AliasSettingsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is given with attachToRoot false, so the row's XML layout params apply while
        // the RecyclerView does the attaching.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.settings_frag_item, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        customViewHolder.icon.setImageResource(Icons[i]);
        customViewHolder.name.setText(Items[i]);
    }

    @Override
    public int getItemCount() {
        return Icons.length;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView icon;
        protected TextView name;

        public CustomViewHolder(View view) {
            super(view);

            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.name = (TextView) view.findViewById(R.id.text);

        }
    }
}
