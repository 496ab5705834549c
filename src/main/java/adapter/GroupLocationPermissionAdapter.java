/*
 * Shows group members as checkable rows and highlights a save label when the checked set differs
 * from a reference list. contacts holds the editable rows and groupcontacts the state to compare
 * against. Each check change writes to contacts and then compares the two lists by username. The
 * result shows on SaveText as an accent or disabled color and is stored as a Boolean tag for other
 * code to read. Names come from a phone-book lookup by number and fall back to the raw username.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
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
import util.Logs;
import util.Webservices;

public class GroupLocationPermissionAdapter extends RecyclerView.Adapter<GroupLocationPermissionAdapter.CustomViewHolder> {
    Context c;
    TextView SaveText;
    ArrayList<GroupMembers> contacts;
    ArrayList<GroupMembers> groupcontacts;

    public GroupLocationPermissionAdapter(Context c, ArrayList<GroupMembers> contacts, ArrayList<GroupMembers> groupcontacts, TextView SaveText) {
        this.c = c;
        this.contacts = contacts;
        this.SaveText = SaveText;
        this.groupcontacts = groupcontacts;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView status;
        protected ImageView profile;
        protected TextView name;
        protected TextView counter;
        protected TextView message;
        CheckBox selected;

        public CustomViewHolder(View view) {
            super(view);
            this.profile = (ImageView) view.findViewById(R.id.profile);
            this.name = (TextView) view.findViewById(R.id.name);
            selected = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_group_partcipants_adapter, null);
        CustomViewHolder storeViewHolder = new CustomViewHolder(layoutView);
        return storeViewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        Logs.e("fio", contacts.get(position).getUsername());
        holder.name.setText(contactExists(contacts.get(position).getUsername()));
        // The listener is cleared before setChecked so that restoring a recycled holder's state
        // does not fire the old row's listener and write into the wrong member.
        holder.selected.setOnCheckedChangeListener(null);
        holder.selected.setChecked(contacts.get(position).isSelected());
        holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                holder.selected.setChecked(b);
                contacts.get(position).setSelected(b);
                // The save state is recomputed across all members after each change, not only for
                // this row.
                boolean change = GetGroupMemberWithoutUser();
                if (change) {
                    SaveText.setTextColor(c.getResources().getColor(R.color.colorAccent));
                    SaveText.setTag(true);
                } else {
                    SaveText.setTextColor(c.getResources().getColor(R.color.disableColorAccent));
                    SaveText.setTag(false);
                }

            }
        });
        CommonMethods.SetProfileImage(Webservices.pic_url + contacts.get(position).getUsername() + ".jpg", c, holder.profile);
    }

    /**
     * Looks the number up through the contacts provider's phone filter and returns the first
     * match's display name; with no match, no cursor or a null number, the number itself is
     * returned.
     */
    public String contactExists(String number) {

        if (number != null) {
            Uri lookupUri = Uri.withAppendedPath(
                    PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            String[] mPhoneNumberProjection = {PhoneLookup._ID,
                    PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME};
            Cursor cur = c.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
            try {
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        String name = cur.getString(cur.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
                        return name;
                    }
                }
            } finally {
                // Runs on every path, including the early return of a found name, so the cursor is
                // always closed once obtained.
                if (cur != null)
                    cur.close();
            }
        }
        return number;
    }

    /**
     * Returns true once any username present in both lists, compared ignoring case, has different
     * selected flags; usernames found in only one list never count. For example, if the reference
     * has alice selected and contacts has her unchecked, the result is true and SaveText turns to
     * the accent color.
     */
    private boolean GetGroupMemberWithoutUser() {
        boolean change = false;
        for (GroupMembers member : groupcontacts) {
            for (GroupMembers contact : contacts) {
                if (member.getUsername().equalsIgnoreCase(contact.getUsername())
                        && member.isSelected() != contact.isSelected()) {
                    change = true;
                }
            }
            // Stops scanning after the first reference member that has a mismatch.
            if (change)
                break;
        }
        return change;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
}
