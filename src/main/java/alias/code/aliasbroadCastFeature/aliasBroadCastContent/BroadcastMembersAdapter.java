/*
 * Feeds a RecyclerView with one row per broadcast member, each showing a display name and a
 * profile picture, and reports taps back to an IGroupProfile listener. The constructor stores the
 * list and the listener and reads the current user's name from UserInfoPreferences.
 * onBindViewHolder compares each member against that name. Each holder's click listener passes its
 * adapter position to the callback.
 */
package alias.code.aliasbroadCastFeature.aliasBroadCastContent;

import android.content.Context;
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

import preferences.UserInfoPreferences;

import util.Webservices;

public class BroadcastMembersAdapter extends RecyclerView.Adapter<BroadcastMembersAdapter.CustomViewHolder>{

    /**
     * Held by reference, not copied, so the caller's later changes appear only after the adapter
     * is notified. getItemCount reads its size directly, so it must not be null.
     */
    ArrayList<GroupMembers> contacts;
    Context context;

    IGroupProfile iGroupProfile;

    UserInfoPreferences userInfoPreferences;

    public BroadcastMembersAdapter(Context context,ArrayList<GroupMembers> list,IGroupProfile Gprofile)
    {
        this.context = context;
        this.contacts = list;
        this.iGroupProfile = Gprofile;
        userInfoPreferences = new UserInfoPreferences(context);
    }

    @Override
    public BroadcastMembersAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the root's layout_* attributes from the XML are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.aliasgroup_participant_adapter, null);
        return new BroadcastMembersAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BroadcastMembersAdapter.CustomViewHolder viewHolder, final int position) {

        // Case-insensitive match against the stored user name, so the current user's own row reads
        // "You" instead of an alias. A member with a null username would throw here.
        if (contacts.get(position).getUsername().equalsIgnoreCase(userInfoPreferences.GetUserName())) {
            viewHolder.name.setText("You");
        } else {
            viewHolder.name.setText(contacts.get(position).getAliasName());
        }
        // The admin label is hidden on every row, whatever the member data.
        viewHolder.admin.setVisibility(View.GONE);

        // The image URL is the base pic_url joined with the member's image path. If loading fails,
        // the aliasbuddy drawable is shown.
        Picasso.with(context).load(Webservices.pic_url + contacts.get(position).getImage_url()).error(R.drawable.aliasbuddy).into(viewHolder.profile);

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        protected CircleImageView profile;
        protected TextView name;
        EmojiconTextView status;
        TextView admin;

        protected TextView counter;

        public CustomViewHolder(View view) {
            super(view);
            this.profile = (CircleImageView) view.findViewById(R.id.profile);
            this.name = (TextView) view.findViewById(R.id.name);
            this.status = (EmojiconTextView) view.findViewById(R.id.status);
            this.admin = (TextView) view.findViewById(R.id.admin);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is
                    // being removed, and that value is passed on as is.
                    iGroupProfile.OnMemberListener(getAdapterPosition());
                }
            });
        }
    }
}
