/*
 * Shows snapshot history rows with alias picture, alias name and formatted date-time. A tap passes
 * the row's Snapshots object to IHistoryItem.OnClickListener, and a long press passes it to
 * OnClickLongListener. Both look the object up in the shared list by the adapter position at
 * gesture time, so the list must not change without a matching notify call.
 */
package alias.code.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import interfaces.IHistoryItem;

import java.util.ArrayList;

import model.Snapshots;

import net.calbenor.R;

import util.CommonMethods;
import util.DateFormats;

public class AliasSnapshotAdapter extends RecyclerView.Adapter<AliasSnapshotAdapter.CustomViewHolder> {

    Context context;
    /**
     * Held by reference, not copied; getItemCount and both listeners read this same list.
     */
    ArrayList<Snapshots> snapshots;
    IHistoryItem iHistoryItem;

    public AliasSnapshotAdapter(Context context, ArrayList<Snapshots> snapshots, IHistoryItem iHistoryItem) {
        this.context = context;
        this.snapshots = snapshots;
        this.iHistoryItem = iHistoryItem;

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // A null parent means the row root's layout_* XML attributes are not applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.snapshot_adapter, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;


    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        if (!snapshots.get(i).isType()) {
            customViewHolder.name.setText(snapshots.get(i).getAliasName());
        } else {
            customViewHolder.name.setText(snapshots.get(i).getAliasName());
        }
        // A fresh DateFormats is built per bind to turn the stored date-time into display text.
        customViewHolder.date.setText(new DateFormats().LocalDBDateTimeDisplay
                (snapshots.get(i).getDatetime()));

        // profile_pic is a plain ImageView here; the helper takes the alias image value, the
        // adapter's context and the target view.
        CommonMethods.SetProfileImageAlias(snapshots.get(i).getAliasImage(), context, customViewHolder.profile_pic);


    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView profile_pic;
        protected TextView name, date;

        public CustomViewHolder(View view) {
            super(view);
            this.profile_pic = (ImageView) view.findViewById(R.id.profile);
            this.name = (TextView) view.findViewById(R.id.username);
            this.date = (TextView) view.findViewById(R.id.date);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is fetched at tap time, so the object passed follows any moves
                    // made after the row was bound.
                    iHistoryItem.OnClickListener(snapshots.get(getAdapterPosition()));

                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    iHistoryItem.OnClickLongListener(snapshots.get(getAdapterPosition()));
                    // Consuming the long press keeps the normal tap handler from firing as well,
                    // so OnClickListener is not reached.
                    return true;
                }
            });
        }
    }
}
