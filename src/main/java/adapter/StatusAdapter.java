/*
 * Shows status strings in a RecyclerView through an emoji-capable text view and passes the tapped
 * string to IStatusClick.onStatusClick.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import interfaces.IStatusClick;

import java.util.ArrayList;

import net.calbenor.R;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.CustomViewHolder> {
    /**
     * Held by reference and read on every bind and tap, so callers that change it must notify the
     * adapter.
     */
    ArrayList<String> status;
    Context c;
    IStatusClick iStatusClick;

    public StatusAdapter(Context c,ArrayList<String> status, IStatusClick iStatusClick) {
        this.status=status;
        this.c=c;
        this.iStatusClick=iStatusClick;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the inflater does not turn the root's layout size
        // attributes into layout params.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_status_item,null);
        CustomViewHolder rcv = new CustomViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        holder.name.setText(status.get(position));
    }

    @Override
    public int getItemCount() {
        return status.size();
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {

       protected EmojiconTextView name;

        public CustomViewHolder(View view) {
            super(view);
            name=(EmojiconTextView) view.findViewById(R.id.text);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time, so the string passed is the one
                    // currently shown in that row.
                    iStatusClick.onStatusClick(status.get(getAdapterPosition()));
                }
            });
        }
    }

}
