/*
 * Shows a group's members in a RecyclerView, one row per GroupMembers entry: picture, status text,
 * an admin label for admins only, and the alias name, or "You" when the member's username matches
 * the stored user name. A tap on a row reports its adapter position to the IGroupProfile callback.
 * The callback must map that position back to the same list passed to the constructor.
 */
package alias.code.Adapter;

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

public class AliasGroupMembersAdapter extends RecyclerView.Adapter<AliasGroupMembersAdapter.CustomViewHolder> {

    Context context;
    ArrayList<GroupMembers> contacts;
    UserInfoPreferences userInfoPreferences;
    /**
     * Receives row taps. The list above is kept by reference, so after the caller changes it a
     * notify call is needed before counts and positions line up again.
     */
    IGroupProfile iGroupProfile;

    public AliasGroupMembersAdapter(Context context, IGroupProfile iGroupProfile, ArrayList<GroupMembers> contacts) {
        this.context = context;
        this.contacts = contacts;
        this.iGroupProfile = iGroupProfile;
        // Created once here so each bind can read the stored user name without building new
        // preferences.
        userInfoPreferences = new UserInfoPreferences(context);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the layout_* attributes on the row's XML root are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.alias_group_participant_adapter, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        Logs.e("blocked", "" + contacts.get(i).isadmin());

        // Both branches set visibility because holders are recycled; without the GONE branch a
        // reused row could keep an earlier admin's label.
        if(contacts.get(i).isadmin()) {
            customViewHolder.admin.setVisibility(View.VISIBLE);
        }else{
            customViewHolder.admin.setVisibility(View.GONE);
        }

       // The match ignores case, e.g. "Sam" and "sam" both show "You"; a null username here
       // throws.
       if(contacts.get(i).getUsername().equalsIgnoreCase(userInfoPreferences.GetUserName())){
            customViewHolder.name.setText("You");
        }else{
            customViewHolder.name.setText(contacts.get(i).getAliasName());
        }

        customViewHolder.status.setText(contacts.get(i).getStatus());
        CommonMethods.SetProfileImageAlias((contacts.get(i).getImage_url()),context,customViewHolder.profile);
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
                public void onClick(View view) {
                    // The position is read at tap time, so it follows moves made since binding;
                    // during a pending layout it can be RecyclerView.NO_POSITION.
                    int position = getAdapterPosition();

                    iGroupProfile.OnMemberListener(position);

                }
            });
        }
    }
}
