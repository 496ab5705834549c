/*
 * Fills a RecyclerView with a fixed settings menu in which each row shows the icon from Icons and
 * the label from Items at the same index; no click handling is attached here.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.calbenor.R;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.CustomViewHolder> {
    /**
     * Icons and Items are parallel arrays and getItemCount uses Icons.length, so both must keep
     * the same length or binding a row past the shorter one throws an index exception.
     */
    int Icons[]={R.drawable.ic_account,R.drawable.ic_chats_calls,R.drawable.ic_notification,R.drawable.ic_privacy};
    String Items[]={"Account","Chats and Calls","Notification","Privacy"};
    Context c;

    public SettingsAdapter(Context c) {
        this.c = c;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_frag_item,
                parent, false);
        CustomViewHolder rcv = new CustomViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
           holder.icon.setImageResource(Icons[position]);
            holder.name.setText(Items[position]);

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
            icon=(ImageView)view.findViewById(R.id.icon);
            name=(TextView)view.findViewById(R.id.text);
        }

    }

}
