/*
 * Lists group members with a profile picture, name, status and admin badge, and reports taps to
 * IGroupProfile by adapter position, so the receiver looks the member up itself. The member whose
 * username matches the stored user name, ignoring case, is labelled "You" rather than given a
 * contact-book name.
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

import interfaces.IGroupProfile;

import java.util.ArrayList;

import model.GroupMembers;

import net.calbenor.R;

import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.Logs;
import util.Webservices;

public class GroupMembersAdapter extends RecyclerView.Adapter<GroupMembersAdapter.CustomViewHolder> {
    Context c;
    IGroupProfile iGroupProfile;
    ArrayList<GroupMembers> contacts;
    UserInfoPreferences userInfoPreferences;

    public GroupMembersAdapter(Context c, IGroupProfile iGroupProfile, ArrayList<GroupMembers> contacts) {
        this.c = c;
        this.contacts = contacts;
        this.iGroupProfile = iGroupProfile;
        userInfoPreferences = new UserInfoPreferences(c);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected CircleImageView profile;
        protected TextView name;
        protected TextView counter;
        EmojiconTextView status;
        TextView admin;

        public CustomViewHolder(View view) {
            super(view);
            this.profile = (CircleImageView) view.findViewById(R.id.profile);
            this.name = (TextView) view.findViewById(R.id.name);
            status = (EmojiconTextView) view.findViewById(R.id.status);
            admin = (TextView) view.findViewById(R.id.admin);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, so it reflects the row's
                    // current place in the list.
                    int position = CustomViewHolder.this.getAdapterPosition();
                    iGroupProfile.OnMemberListener(position);

                }
            });
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_participant_adapter, null);
        CustomViewHolder storeViewHolder = new CustomViewHolder(layoutView);
        return storeViewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        Logs.e("blocked", "" + contacts.get(position).isadmin());
        // Both branches set visibility so a recycled holder never keeps a previous member's admin
        // badge.
        if (contacts.get(position).isadmin()) {
            holder.admin.setVisibility(View.VISIBLE);
        } else {
            holder.admin.setVisibility(View.GONE);
        }
        // Compared ignoring case with the user name stored in preferences.
        if (contacts.get(position).getUsername().equalsIgnoreCase(userInfoPreferences.GetUserName())) {
            holder.name.setText("You");
        } else {
            holder.name.setText(CommonMethods.contactExists(contacts.get(position).getUsername(), c));
        }
        holder.status.setText(contacts.get(position).getStatus());

        // The picture URL is the base picture URL, then the username, then ".jpg".
        CommonMethods.SetProfileImage(Webservices.pic_url + contacts.get(position).getUsername() + ".jpg", c, holder.profile);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
}
