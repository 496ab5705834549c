/*
 * Lists tracking snapshots in a RecyclerView. Each row shows the contact name from
 * CommonMethods.contactExists, the start time from getDatetime and the end time from getEnd_date,
 * both formatted by DateFormats.LocalDBDateTimeDisplay, plus a profile picture fetched from
 * pic_url + username + ".jpg". A tap passes the row's Snapshots to IHistoryItem.OnClickListener
 * and a long press to OnClickLongListener.
 */
package adapter;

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

import sql.DB;

import util.CommonMethods;
import util.DateFormats;
import util.Webservices;

public class TrackingSnapshotAdapter extends RecyclerView.Adapter<TrackingSnapshotAdapter.CustomViewHolder> {
    ArrayList<Snapshots> snapshots;
    Context c;
    IHistoryItem iHistoryItem;
    DB db;

    public TrackingSnapshotAdapter(Context c,ArrayList<Snapshots> snapshots, IHistoryItem iHistoryItem) {
        this.c=c;
        this.snapshots=snapshots;
        this.iHistoryItem=iHistoryItem;
        db=DB.getInstance(c);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the inflater does not turn the root's layout size
        // attributes into layout params.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tracking_snapshot_adapter,null);
        CustomViewHolder rcv = new CustomViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        // The picture request starts before the text fields are filled; username "amy" yields
        // pic_url + "amy.jpg".
        CommonMethods.SetProfileImage(Webservices.pic_url + snapshots.get(position).getUsername() + ".jpg", c, holder.profile_pic);

        holder.name.setText(CommonMethods.contactExists(snapshots.get(position).getUsername(), c));

        holder.date.setText(new DateFormats().LocalDBDateTimeDisplay(snapshots.get(position).getDatetime()));
        // Start and end pass through the same display format, so the two dates on a row read
        // alike.
        holder.end_date.setText(new DateFormats().LocalDBDateTimeDisplay(snapshots.get(position).getEnd_date()));
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {

       ImageView profile_pic;
        protected TextView name,date,end_date;
        public CustomViewHolder(View view) {
            super(view);
           profile_pic=(ImageView)view.findViewById(R.id.profile);
            name=(TextView)view.findViewById(R.id.username);
            date=(TextView)view.findViewById(R.id.date);
            end_date=(TextView)view.findViewById(R.id.enddate);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time, so the reported item follows the row
                    // after the list shifts.
                    iHistoryItem.OnClickListener(snapshots.get(getAdapterPosition()));
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press so no ordinary click follows it.
                    iHistoryItem.OnClickLongListener(snapshots.get(getAdapterPosition()));
                    return true;
                }
            });
        }

    }

}
