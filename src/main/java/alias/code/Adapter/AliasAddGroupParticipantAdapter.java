/*
 * Shows a list of contacts, each with its alias name, profile picture and a checkbox, and keeps
 * each contact's checkStatus in step with its box. The adapter keeps the caller's list by
 * reference, so ticks made here show up in the caller's list and can be read from it after
 * selection.
 */
package alias.code.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import model.Contacts;

import net.calbenor.R;

import util.CommonMethods;
import util.Logs;

public class AliasAddGroupParticipantAdapter extends RecyclerView.Adapter<AliasAddGroupParticipantAdapter.CustomViewHolder> {

    Context context;
    ArrayList<Contacts> contacts;
    /**
     * The list must be non-null, because its size is read and logged right away.
     */
    public AliasAddGroupParticipantAdapter(Context context, ArrayList<Contacts> contacts) {
        this.context = context;
        this.contacts = contacts;
        Logs.e("size",""+contacts.size());
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the item's root gets no parent to take its XML layout
        // attributes from, and RecyclerView supplies default layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alias_add_group_partcipants_adapter, null);
        CustomViewHolder viewHolder = new CustomViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {


        holder.name.setText(contacts.get(position).getAliasName());
        // Detach the listener of a recycled holder so it does not update the previous item
        holder.selected.setOnCheckedChangeListener(null);
        // The box is restored from the model while no listener is attached, so this call does not
        // write back into the contact.
        holder.selected.setChecked(contacts.get(position).isCheckStatus());
        holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                holder.selected.setChecked(b);
                // The tick is stored on the contact at the position captured when this row was
                // bound; this is the only place in the adapter where checkStatus changes.
                contacts.get(position).setCheckStatus(b);
            }
        });
        // The stored image URL is passed unchanged, whereas the add-more adapter puts
        // Webservices.pic_url in front of it.
        CommonMethods.SetProfileImageAlias(contacts.get(position).getImage_url(), context, holder.profile);

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView profile;
        protected TextView name;
        protected TextView counter;
        protected TextView message;
        CheckBox selected;
        protected ImageView status;


        /**
         * Only profile, name and selected are looked up, and these three are the only views that
         * onBindViewHolder uses.
         */
        public CustomViewHolder(View view) {
            super(view);


            profile = (ImageView)view.findViewById(R.id.profile);
            name = (TextView)view.findViewById(R.id.name);
            selected=(CheckBox)view.findViewById(R.id.checkbox);


        }
    }
}
