/*
 * Fills a fixed three-row settings menu in which row i shows Items[i] beside Icons[i]. The row
 * count is taken from the icon array, so both arrays must keep the same length and order.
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

public class AliasListAdapter extends RecyclerView.Adapter<AliasListAdapter.CustomViewHolder> {

    Context context;
    /**
     * Label order must match Icons; if this array were shorter than Icons, binding the extra row
     * would throw ArrayIndexOutOfBoundsException.
     */
    String[] Items = {"Chats and Calls","Notifications","Privacy"};
    int[] Icons = {R.drawable.ic_chats_calls, R.drawable.ic_notification, R.drawable.ic_privacy};

    public AliasListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false keeps the XML layout params and leaves
        // attaching to the RecyclerView.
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
