/*
 * Shows contacts in a RecyclerView for picking one and hands the tapped entry to an
 * ISelectContacts callback. Rows reuse the contact_item layout and fill the name, status and
 * picture with the same blocked-flag and profile-seen rules as ContactAdapter. contacts is the
 * caller's list being displayed, and contact_list is the copy taken in the constructor that filter
 * rebuilds from.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import interfaces.ISelectContacts;

import java.util.ArrayList;
import java.util.Locale;

import model.Contacts;

import net.calbenor.R;

import org.jivesoftware.smack.Chat;

import sql.DB;

import util.CommonMethods;
import util.Logs;
import util.Webservices;

public class ContactEmailAdapter extends RecyclerView.Adapter<ContactEmailAdapter.CustomViewHolder> {
    Context c;
    ArrayList<Contacts> contacts;
    ArrayList<Contacts> contact_list;
private Chat chat;
    /**
     * Receives the Contacts of each tapped row.
     */
    ISelectContacts iSelectContacts;

    public ContactEmailAdapter(Context c, ArrayList<Contacts> contacts,ISelectContacts iSelectContacts){
        this.c = c;
        this.contacts = contacts;
        contact_list = new ArrayList<>();
        contact_list.addAll(contacts);
        this.iSelectContacts = iSelectContacts;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_* attributes on the root of contact_item are not applied to
        // the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item,null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.name.setText((CommonMethods.contactExists(contacts.get(position).getUsername(),c)));
        Logs.e("blocked",contacts.get(position).isBlocked());
        // Only exactly "true" shows the unblock hint. Otherwise 2 empties the status, 1 shows it
        // only if CommonMethods.ContactsNumberExits is true, and any other value shows it.
        if(contacts.get(position).isBlocked().equals("true"))
        {
            holder.status.setText("Tap And Hold to Unblock and Send Message");
        }
        else
        {
            if(contacts.get(position).getProfileSeenValue() == 2)
            {
                holder.status.setText("");
            }
            else if(contacts.get(position).getProfileSeenValue() == 1)
            {
               if(CommonMethods.ContactsNumberExits(contacts.get(position).getUsername(),c))
               {
                   holder.status.setText(contacts.get(position).getStatus());
               }
                else {
                   holder.status.setText("");
               }

            }
            else {
                holder.status.setText(contacts.get(position).getStatus());
            }

        }
        // The picture ignores the blocked flag. 2 passes an empty URL, 1 loads pic_url + username
        // + ".jpg" only for a known number, and other values always load it.
        if(contacts.get(position).getProfileSeenValue() == 2)
        {
            CommonMethods.SetProfileImage("",c,holder.profile);
        }
        else if(contacts.get(position).getProfileSeenValue() == 1)
        {
            if(CommonMethods.ContactsNumberExits(contacts.get(position).getUsername(),c))
            {
                CommonMethods.SetProfileImage(Webservices.pic_url+contacts.get(position).getUsername()+".jpg",c,holder.profile);
            }
            else {
                CommonMethods.SetProfileImage("",c,holder.profile);
            }

        }
        else {
            CommonMethods.SetProfileImage(Webservices.pic_url+contacts.get(position).getUsername()+".jpg",c,holder.profile);
        }
    }
    public void filter(int type,String charText) {



        // type 1 shows all entries of contact_list followed by the hidden contacts, without
        // updating contact_list.
        if(type == 1)
        {
            DB dB = DB.getInstance(c);
            contacts.clear();
            contacts.addAll(contact_list);
            contacts.addAll(dB.getHiddenContacts());

        }
        else {
            // Lowercases with the default locale and keeps entries whose username or display name
            // contains the query. For example, "Ann" keeps a display name "Joanna"; an empty query
            // restores contact_list.
            charText = charText.toLowerCase(Locale.getDefault());
            contacts.clear();
            if (charText.length() == 0) {
                contacts.addAll(contact_list);
            } else {
                for (Contacts wp : contact_list) {
                    if (wp.getUsername().toLowerCase(Locale.getDefault()).contains(charText)||(CommonMethods.contactExists(wp.getUsername(),c)).toLowerCase(Locale.getDefault()).contains(charText)) {
                        contacts.add(wp);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }
    /**
     * Swaps the shown list without redrawing; filter still rebuilds from contact_list.
     */
    public void setContacts(ArrayList<Contacts> contacts){

        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder{
        protected CircleImageView profile;
        protected TextView name;
        protected TextView counter;
        EmojiconTextView status;

        public CustomViewHolder(View view) {
            super(view);
            profile = (CircleImageView) view.findViewById(R.id.profile);
            name = (TextView)view.findViewById(R.id.name);
            status = (EmojiconTextView)view.findViewById(R.id.status);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Reads the entry at the holder's current adapter position when tapped and
                  // passes it to iSelectContacts.OnClickContacts.
                  iSelectContacts.OnClickContacts(contacts.get(getAdapterPosition()));
                }
            });



        }
    }

}
