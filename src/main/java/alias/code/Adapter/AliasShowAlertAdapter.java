/*
 * Lists alert snapshots, each row showing the alias picture, alias name, the snapshot's data text
 * and its formatted date-time. A tap and a long press both look up the Snapshots object at the
 * current adapter position in the shared list and hand it to the same
 * IHistoryItem.OnClickListener.
 */
package alias.code.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import interfaces.IHistoryItem;

import java.util.ArrayList;

import model.Snapshots;

import net.calbenor.R;

import util.CommonMethods;
import util.DateFormats;

public class AliasShowAlertAdapter extends RecyclerView.Adapter<AliasShowAlertAdapter.CustomViewHolder> {

    Context context;
    ArrayList<Snapshots> alerts;
    IHistoryItem iHistoryItem;

    /**
     * The list is kept by reference; after the caller changes it, a notify call is needed so item
     * count and tap lookups stay in step.
     */
    public AliasShowAlertAdapter(Context context, ArrayList<Snapshots> alerts, IHistoryItem iHistoryItem) {
        this.context = context;
        this.alerts = alerts;
        this.iHistoryItem = iHistoryItem;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the row root's layout_* attributes from XML are dropped.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.alert_list_adapter, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        customViewHolder.name.setText(alerts.get(i).getAliasName());
        customViewHolder.data.setText(alerts.get(i).getData());
        // A new DateFormats instance is created on each bind to format the snapshot's date-time.
        customViewHolder.date.setText(new DateFormats().LocalDBDateTimeDisplay
                (alerts.get(i).getDatetime()));
        CommonMethods.SetProfileImageAlias(alerts.get(i).getAliasImage(), context, customViewHolder.profile_pic);
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profile_pic;
        TextView name, data, date;

        public CustomViewHolder(View view) {
            super(view);
            this.profile_pic = (CircleImageView) view.findViewById(R.id.profile);
            this.name = (TextView) view.findViewById(R.id.name);
            this.date = (TextView) view.findViewById(R.id.date);
            // The data text goes into the view with id dist.
            this.data = (TextView) view.findViewById(R.id.dist);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The index is read when the tap happens, so the object sent is whatever
                    // currently sits at that position in the shared list.
                    iHistoryItem.OnClickListener(alerts.get(getAdapterPosition()));
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press sends the same object to the same callback as a tap, so the
                    // receiver cannot tell the two gestures apart.
                    iHistoryItem.OnClickListener(alerts.get(getAdapterPosition()));


                    // Returning true consumes the long press, so the tap listener does not also
                    // run when the finger lifts.
                    return true;
                }
            });

        }
    }
}
