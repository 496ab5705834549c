/*
 * Lists alert snapshots in a RecyclerView. Each row shows the sender name resolved by
 * CommonMethods.contactExists, the snapshot's data text, its formatted local timestamp and a
 * profile picture loaded from a URL built from the username. Both a tap and a long press hand that
 * row's Snapshots object to the IHistoryItem callback.
 */
package adapter;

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
import util.Webservices;

public class ShowAlertAdapter extends RecyclerView.Adapter<ShowAlertAdapter.CustomViewHolder> {
    /**
     * The list is held by reference and read on every bind and click, so whoever changes it must
     * notify the adapter afterwards.
     */
    ArrayList<Snapshots> alerts;
    Context c;
    IHistoryItem iHistoryItem;

    public ShowAlertAdapter(Context c,ArrayList<Snapshots> alerts, IHistoryItem iHistoryItem) {
        this.c=c;
        this.alerts=alerts;
        this.iHistoryItem=iHistoryItem;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_list_adapter,null);
        CustomViewHolder rcv = new CustomViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        holder.name.setText(CommonMethods.contactExists(alerts.get(position).getUsername(),c));
        holder.data.setText(alerts.get(position).getData());
        holder.date.setText(new DateFormats().LocalDBDateTimeDisplay(alerts.get(position).getDatetime()));
        // The default drawable is set first so the row starts from it rather than from whatever
        // picture a reused view last showed.
        holder.profile_pic.setImageResource(R.drawable.img);
        // The URL is pic_url followed by the username and ".jpg"; username "amy" gives pic_url +
        // "amy.jpg".
        CommonMethods.SetProfileImage(Webservices.pic_url + alerts.get(position).getUsername() + ".jpg",c,holder.profile_pic);
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {

        CircleImageView profile_pic;
        TextView name,data,date;

        public CustomViewHolder(View view) {
            super(view);
           profile_pic=(CircleImageView)view.findViewById(R.id.profile);
            name=(TextView)view.findViewById(R.id.name);
            date=(TextView)view.findViewById(R.id.date);
            data=(TextView)view.findViewById(R.id.dist);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time rather than captured at bind, so the
                    // reported item matches the row even after the list shifts.
                    iHistoryItem.OnClickListener(alerts.get(getAdapterPosition()));
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press reports through the same OnClickListener callback as a tap and
                    // returns true so the press is consumed.
                    iHistoryItem.OnClickListener(alerts.get(getAdapterPosition()));
                    return true;
                }
            });
        }
    }


}
