/*
 * Binds a list of GroupMembers to RecyclerView rows that show a name, a status text and a round
 * profile picture, and reports row taps back through IGroupProfile. onCreateViewHolder inflates
 * the participant layout, and each holder attaches one click listener to its row view.
 * onBindViewHolder then fills those views for the current position. It resolves each member's
 * username against the device contacts with contactExists and loads the picture with Picasso.
 */
package normalmode.code.broadcast_feature.broadcast_content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import interfaces.IGroupProfile;

import java.util.ArrayList;

import model.GroupMembers;

import net.calbenor.R;

import util.Logs;
import util.Webservices;

public class BroadcastMembersAdapter extends RecyclerView.Adapter<BroadcastMembersAdapter.CustomViewHolder> {
    Context context;
    /**
     * The caller's list is stored by reference, so getItemCount and onBindViewHolder read its
     * current contents; changes to it only reach the screen through the adapter's notify calls.
     */
    ArrayList<GroupMembers> contacts;
    IGroupProfile iGroupProfile;

    public BroadcastMembersAdapter(Context context, ArrayList<GroupMembers> groupMembers, IGroupProfile iGroupProfile) {
        this.context = context;
        this.contacts = groupMembers;
        this.iGroupProfile = iGroupProfile;
    }

    @Override
    public BroadcastMembersAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_participant_adapter, null);
        return new BroadcastMembersAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BroadcastMembersAdapter.CustomViewHolder holder, int position) {

        // The username is treated as a phone number: contactExists shows the matching contact's
        // display name, or the username itself when no contact matches. The lookup query runs on
        // every bind.
        holder.name.setText(contactExists(contacts.get(position).getUsername()));
        Logs.e("blocked", "" + contacts.get(position).isadmin());
        // The admin badge from the shared participant layout is hidden on every row whatever
        // isadmin() returns; that value is only logged.
        holder.admin.setVisibility(View.GONE);

        holder.status.setText(contacts.get(position).getStatus());
        // The image path is appended to Webservices.pic_url; if Picasso cannot load it,
        // R.drawable.img is shown instead.
        Picasso.with(context).load(Webservices.pic_url + contacts.get(position).getImage_url()).error(R.drawable.img)
                .into(holder.profile);
    }

    /**
     * Looks the number up through ContactsContract.PhoneLookup and returns the DISPLAY_NAME of the
     * first match. When nothing matches, the number is returned unchanged, and a null number
     * returns null without any query. The finally block closes the cursor on both the match and
     * no-match paths.
     */
    public String contactExists(String number) {
        /// number is the phone number
        if (number != null) {

            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
            try {
                if (cur.moveToFirst()) {

                    return cur.getString(cur.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            return number;
        }
        return number;

    }
    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView counter;
        protected TextView name;
        protected CircleImageView profile;
        EmojiconTextView status;
        TextView admin;

        public CustomViewHolder(final View view) {
            super(view);
            this.profile = (CircleImageView) view.findViewById(R.id.profile);
            this.name = (TextView) view.findViewById(R.id.name);
            this.status = (EmojiconTextView) view.findViewById(R.id.status);
            this.admin = (TextView) view.findViewById(R.id.admin);
            /**
             * Listener
             */
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read at click time rather than captured at bind time, so the
                    // callback gets the row's current place in the list.
                    int position = getAdapterPosition();
                    iGroupProfile.OnMemberListener(position);
                }
            });

        }
    }
}
