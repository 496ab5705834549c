/*
 * Lists tracking snapshots, each row showing the alias picture, alias name, and start and end
 * date-times formatted through DateFormats. A tap hands the row's Snapshots object to
 * IHistoryItem.OnClickListener, and a long press hands it to OnClickLongListener. Both read the
 * shared list at the adapter position current when the gesture happens.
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

public class AliasTrackingSnapshotAdapter extends RecyclerView.Adapter<AliasTrackingSnapshotAdapter.CustomViewHolder> {

    Context context;
    ArrayList<Snapshots> snapshots;
    IHistoryItem iHistoryItem;

    public AliasTrackingSnapshotAdapter(Context context, ArrayList<Snapshots> snapshots, IHistoryItem iHistoryItem) {
        this.context = context;
        // Kept by reference; the caller must send a notify call after changing it so rows and
        // lookups agree.
        this.snapshots = snapshots;
        this.iHistoryItem = iHistoryItem;

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the row root's XML layout_* attributes are ignored.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tracking_snapshot_adapter, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

        // Every field is set on each bind, so a recycled holder never keeps an earlier row's
        // image, name or dates.
        CommonMethods.SetProfileImageAlias(snapshots.get(i).getAliasImage(), context, customViewHolder.profile_pic);

        customViewHolder.name.setText(snapshots.get(i).getAliasName());
        customViewHolder.date.setText(new DateFormats().LocalDBDateTimeDisplay
                (snapshots.get(i).getDatetime()));

        // The end date goes through the same formatting as the start, using a second DateFormats
        // instance.
        customViewHolder.end_date.setText(new DateFormats().LocalDBDateTimeDisplay
                (snapshots.get(i).getEnd_date()));

    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView profile_pic;
        protected TextView name, date, end_date;

        public CustomViewHolder(View view) {
            super(view);
            this.profile_pic = (ImageView) view.findViewById(R.id.profile);
            this.name = (TextView) view.findViewById(R.id.username);
            this.date = (TextView) view.findViewById(R.id.date);
            // The end date view has id enddate in tracking_snapshot_adapter.
            this.end_date = (TextView) view.findViewById(R.id.enddate);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The index is taken at click time, so the object sent is whatever currently
                    // sits at that position in the list.
                    iHistoryItem.OnClickListener(snapshots.get(getAdapterPosition()));

                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    iHistoryItem.OnClickLongListener(snapshots.get(getAdapterPosition()));
                    // Returning true consumes the long press, so no tap callback follows the
                    // OnClickLongListener call.
                    return true;
                }
            });
        }
    }
}
