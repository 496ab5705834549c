/*
 * Inflates participant rows from the group_participant_adapter layout but binds no data to them.
 * getItemCount returns a fixed ten, so the list shows ten rows that keep the layout's own content,
 * and each row's click listener has an empty body.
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

public class GroupParticipantAdapter extends RecyclerView.Adapter<GroupParticipantAdapter.CustomViewHolder> {
    Context c;
    public GroupParticipantAdapter(Context c) {
        this.c = c;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView status;
        protected ImageView profile;
        protected TextView name;
        protected TextView counter;
        protected TextView message;

        public CustomViewHolder(View view) {
            super(view);
            this.profile = (ImageView) view.findViewById(R.id.profile);
            this.name = (TextView) view.findViewById(R.id.name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_participant_adapter, null);
        CustomViewHolder storeViewHolder = new CustomViewHolder(layoutView);
        return storeViewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
    }



    @Override
    public int getItemCount() {
        // This count does not depend on any data, and the adapter holds no list.
        return 10;
    }
}
