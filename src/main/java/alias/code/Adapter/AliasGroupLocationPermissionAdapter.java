/*
 * Shows group members with checkboxes and keeps a Save label in step with whether any choice
 * differs from a reference list. Ticking a box writes the choice into that member in contacts.
 * GetGroupMemberWithoutUser then compares it with the groupcontacts entry of the same username.
 * Any difference colours SaveText with the accent and tags it true; otherwise SaveText is dimmed
 * and tagged false.
 */
package alias.code.Adapter;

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

import model.GroupMembers;

import net.calbenor.R;

import util.CommonMethods;

public class AliasGroupLocationPermissionAdapter extends RecyclerView.Adapter<AliasGroupLocationPermissionAdapter.CustomViewHolder> {
    TextView SaveText;
    Context c;
    ArrayList<GroupMembers> contacts, groupcontacts;

    public AliasGroupLocationPermissionAdapter(Context c, ArrayList<GroupMembers> contacts, ArrayList<GroupMembers> groupcontacts, TextView SaveText) {
        this.c = c;
        this.contacts = contacts;
        this.SaveText = SaveText;
        this.groupcontacts = groupcontacts;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated with a null parent, so the root layout params are not resolved against the
        // RecyclerView.
        View view = layoutInflater.inflate(R.layout.alias_add_group_partcipants_adapter, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {
        customViewHolder.name.setText(contacts.get(position).getAliasName());
        // The listener is cleared before setChecked so that binding a recycled holder does not
        // fire the previous row's listener and write into the wrong member.
        customViewHolder.selected.setOnCheckedChangeListener(null);
        customViewHolder.selected.setChecked(contacts.get(position).isSelected());
        customViewHolder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                customViewHolder.selected.setChecked(isChecked);
                // The position is the one captured at bind time.
                contacts.get(position).setSelected(isChecked);
                if (GetGroupMemberWithoutUser()) {
                    SaveText.setTextColor(c.getResources().getColor(R.color.colorAccent));
                    SaveText.setTag(true);
                } else {
                    SaveText.setTextColor(c.getResources().getColor(R.color.disableColorAccent));
                    // The tag carries the same enabled state as the colour.
                    SaveText.setTag(false);
                }
            }
        });
        CommonMethods.SetProfileImageAlias(contacts.get(position).getImage_url(), c, customViewHolder.profile);
    }

    /**
     * Looks the number up in the device contacts and returns the first match's display name. It
     * returns the number itself when nothing matches or the cursor is null, and returns null for
     * null input. The cursor is closed in finally, even after the early return.
     */
    public String contactExists(String number) {
        if (number != null) {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = c.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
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
            return number;
        } else {
            return number;
        }
    }


    @Override
    public int getItemCount() {

        return contacts.size();

    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView profile, status;
        protected TextView name, message;
        protected TextView counter;
        CheckBox selected;


        public CustomViewHolder(View view) {
            super(view);
            this.profile = (ImageView) view.findViewById(R.id.profile);
            this.name = (TextView) view.findViewById(R.id.name);
            selected = (CheckBox) view.findViewById(R.id.checkbox);

        }
    }

    /**
     * Returns true once any member's selection differs from the groupcontacts entry with the same
     * username, compared ignoring case. For example, groupcontacts has "bob" unselected and
     * contacts has "Bob" now selected, so the result is true; unticking Bob makes it false again.
     */
    private boolean GetGroupMemberWithoutUser() {
        boolean is_any_selected = false;
        for (GroupMembers groupMemebers : groupcontacts) {
            for (GroupMembers groupMemebers1 : contacts) {
                if (groupMemebers.getUsername().equalsIgnoreCase(groupMemebers1.getUsername())) {
                    if (groupMemebers.isSelected() != groupMemebers1.isSelected()) {
                        is_any_selected = true;
                    }
                }
            }
            // Stops the outer loop after the first difference; the inner loop still finishes its
            // pass.
            if (is_any_selected) {
                break;
            }
        }
        return is_any_selected;
    }
}
