/*
 * Lists contacts as checkable rows and stores each row's choice in that Contacts object's check
 * status, which is how the selection reaches whoever holds the list. The list reference passed to
 * the constructor is kept, not copied, so check changes write straight into the caller's list.
 * Each row shows the device contact's display name for the username when contactExists finds one,
 * and the username itself otherwise. The row also shows a profile image loaded from
 * Webservices.pic_url plus the username plus ".jpg".
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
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
import util.Webservices;

public class AddGroupParticipantAdapter extends RecyclerView.Adapter<AddGroupParticipantAdapter.CustomViewHolder>{


    ArrayList<Contacts> contacts;

    
    Context c;
   
    public AddGroupParticipantAdapter(Context c, ArrayList<Contacts> contacts) {

        this.contacts = contacts;
        this.c = c;
        
        
        // contacts must not be null, because its size is read here during construction.
        Logs.e("size",""+contacts.size());
       
    }

    

    @Override
    public  AddGroupParticipantAdapter.CustomViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
           LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.add_group_partcipants_adapter, null);
            return new CustomViewHolder(itemView);
        }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
            // contactExists runs a contacts-provider query on every bind, using the username as
            // the phone number.
            holder.name.setText(contactExists(contacts.get(position).getUsername()));


        // Detach the recycled holder's listener and set the box before attaching the new one, so
        // restoring the stored state does not write back into the model.
        holder.selected.setOnCheckedChangeListener(null);
        holder.selected.setChecked(contacts.get(position).isCheckStatus());

        // The listener writes the new state into the Contacts entry at the position this row was
        // bound for.
        holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                holder.selected.setChecked(isChecked);
                contacts.get(position).setCheckStatus(isChecked);
            }
        });


        // The URL is built from the username: a username of "5551234" gives pic_url +
        // "5551234.jpg".
        CommonMethods.SetProfileImage(Webservices.pic_url+contacts.get(position).getUsername()+".jpg",c,holder.profile);

    }


    /**
     * Looks the value up through PhoneLookup.CONTENT_FILTER_URI and returns the DISPLAY_NAME of
     * the first match. It returns the argument unchanged when the argument is null, when the query
     * gives no cursor, or when no row matches.
     */
    public String contactExists(String number) {
    /// number is the phone number
        if (number != null) {
            // Uri.encode escapes characters such as '+' or spaces, so the number becomes a single
            // path segment of the filter URI.
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
            Cursor cur = c.getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
            // The finally block closes the cursor both on the early return with a name and when no
            // row is found.
            try {
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        return cur.getString(cur.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    }
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
        }
        return number;
    }


    @Override
    public int getItemCount() {
            return contacts.size();
        }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        protected ImageView profile;
        protected TextView name;
        protected ImageView status;
        CheckBox selected;
        protected TextView message;
        protected TextView counter;


        public CustomViewHolder(View view) {
            super(view);
            // Tells RecyclerView not to recycle this holder. The listener detach in
            // onBindViewHolder still covers any rebind of the same holder.
            this.setIsRecyclable(false);

            this.profile = (ImageView) view.findViewById(R.id.profile);
                this.name = (TextView) view.findViewById(R.id.name);
            this.selected = (CheckBox)view.findViewById(R.id.checkbox);
        }
    }
}
