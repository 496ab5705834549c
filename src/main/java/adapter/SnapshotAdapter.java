/*
 * Lists snapshots in a RecyclerView with a name, a formatted date and a profile picture per row.
 * For entries whose isType() is false the name comes from CommonMethods.contactExists on the
 * username; for the others the username is a key into the group data of the shared DB instance and
 * the name is read from that row. A tap sends the row's Snapshots to IHistoryItem.OnClickListener
 * and a long press to OnClickLongListener.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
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

public class SnapshotAdapter extends RecyclerView.Adapter<SnapshotAdapter.CustomViewHolder> {
    ArrayList<Snapshots> snapshots;
    Context c;
    IHistoryItem iHistoryItem;
    /**
     * Obtained once from DB.getInstance in the constructor and reused for every group lookup
     * during binding.
     */
    DB db;

    public SnapshotAdapter(Context c,ArrayList<Snapshots> snapshots, IHistoryItem iHistoryItem) {
        this.c=c;
        this.snapshots=snapshots;
        this.iHistoryItem=iHistoryItem;
        db=DB.getInstance(c);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.snapshot_adapter,null);
        CustomViewHolder rcv = new CustomViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        if(!snapshots.get(position).isType()) {
            holder.name.setText(CommonMethods.contactExists(snapshots.get(position).getUsername(), c));
        }else{
            // A new cursor is opened on each bind of a group row, and the finally block closes it
            // even when reading the name throws.
            Cursor cursor=db.getGroupData(snapshots.get(position).getUsername());
            try {
                // Column 2 of the group row holds the display name. If no row matches, the name is
                // left blank for this row.
                holder.name.setText("");
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {
                        holder.name.setText(cursor.getString(2));
                    }
                }
            }finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        holder.date.setText(new DateFormats().LocalDBDateTimeDisplay(snapshots.get(position).getDatetime()));
        // The picture URL is pic_url + username + ".jpg" for group and contact rows alike.
        CommonMethods.SetProfileImage(Webservices.pic_url + snapshots.get(position).getUsername() + ".jpg",c,holder.profile_pic);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {

       ImageView profile_pic;
        protected TextView name,date;
        public CustomViewHolder(View view) {
            super(view);
           profile_pic=(ImageView)view.findViewById(R.id.profile);
            name=(TextView)view.findViewById(R.id.username);
            date=(TextView)view.findViewById(R.id.date);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time, so the item passed is the one
                    // currently shown in this row.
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
