/*
 * Lists contacts with name, status line and profile picture. A tap reports the row position to the
 * IAddMoreMembers callback, and a long press offers to block or unblock the contact. Each Contacts
 * object holds its blocked state as a string compared against "true"; a blocked row shows an
 * unblock hint in place of its status. Block and UnBlock each open a one-item menu and then a
 * confirmation dialog. On confirmation they update the DB singleton, change the in-memory flag and
 * redraw the whole list. The context must be an Activity, because the dialogs cast it to one.
 */
package adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import interfaces.IAddMoreMembers;

import java.util.ArrayList;

import model.Contacts;

import net.calbenor.R;

import sql.DB;

import util.CommonMethods;
import util.Logs;
import util.Webservices;

public class AddMoreAdapter extends RecyclerView.Adapter<AddMoreAdapter.CustomViewHolder> {


    /**
     * The caller's list, kept by reference. Adapter positions index into it, and block changes are
     * written into its entries.
     */
    ArrayList<Contacts> contacts;

    /**
     * Receives the adapter position of each tapped row.
     */
    IAddMoreMembers iAddMoreMembers;
    Context c;

    public AddMoreAdapter(Context c, ArrayList<Contacts> contacts, IAddMoreMembers iAddMoreMembers) {

        this.contacts = contacts;
        this.iAddMoreMembers = iAddMoreMembers;
        this.c = c;
    }


    @Override
    public AddMoreAdapter.CustomViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.contact_item, null);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        holder.name.setText(contactExists(contacts.get(position).getUsername()));
        Logs.e("blocked", contacts.get(position).isBlocked());
        // Only the exact string "true" counts as blocked. For example, "false" or "TRUE" shows the
        // status, and a null value here would throw a NullPointerException.
        if (contacts.get(position).isBlocked().equals("true")) {
            holder.status.setText("Tap And Hold to Unblock and Send Message");
        } else {

            holder.status.setText(contacts.get(position).getStatus());


        }
        CommonMethods.SetProfileImage(Webservices.pic_url + contacts.get(position).getUsername() + ".jpg", c, holder.profile);

    }

    /**
     * The same lookup as in AddGroupParticipantAdapter: it returns the first matching contact's
     * display name, or the number unchanged when the number is null or has no match.
     */
    public String contactExists(String number) {
    /// number is the phone number
        if (number != null) {
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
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
        }
        return number;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        protected CircleImageView profile;
        protected TextView name;
        EmojiconTextView status;

        protected TextView counter;


        public CustomViewHolder(View view) {
            super(view);

            this.profile = (de.hdodenhof.circleimageview.CircleImageView) view.findViewById(R.id.profile);
            this.name = (TextView) view.findViewById(R.id.name);


            this.status = (EmojiconTextView) view.findViewById(R.id.status);


            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = getAdapterPosition();
                    Logs.e("pos", "" + pos);
                    // NO_POSITION means the holder is not bound to a current item, so the press is
                    // consumed and nothing happens.
                    if (pos == RecyclerView.NO_POSITION) {
                        return true;
                    }
                    if (contacts.get(pos).isBlocked().equals("true")) {
                        UnBlock(pos);
                    } else {
                        Block(pos);
                    }
                    return true;

                }
            });


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position goes to the callback unchecked; it is -1
                    // (RecyclerView.NO_POSITION) when the holder has no current position.
                    int pos = getAdapterPosition();

                    iAddMoreMembers.OnClickListener(pos);
                }
            });


        }
    }

    /**
     * Shows a one-entry "Block" menu, then an "Are you sure?" dialog. pos is captured at
     * long-press time and is used when the user confirms.
     */
    public void Block(final int pos) {
        CharSequence[] items = new CharSequence[]{"Block"};
        AlertDialog.Builder builder = new AlertDialog.Builder(c);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            // The item index is not read, because the menu has only one entry.
            public void onClick(DialogInterface dialog, int item) {


                // The context is cast to Activity here, so an adapter built with a non-Activity
                // context throws a ClassCastException at this point.
                final AlertDialog alertDialogYesNo = new AlertDialog.Builder((Activity) c).create();

                alertDialogYesNo.setMessage("Are you sure?");
                // setButton sets the dialog's first (positive) button, and setButton2 below sets
                // the second.
                alertDialogYesNo.setButton("Block", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int which) {

                        DB db = DB.getInstance(c);
                        Logs.e("blocked", contacts.get(pos).getUsername());
                        // The block is stored first, and then the in-memory flag is changed, so
                        // the redrawn row shows the unblock hint without reloading the list.
                        db.BlockContact(contacts.get(pos).getUsername());
                        contacts.get(pos).setBlocked("true");
                        // notifyDataSetChanged rebinds every visible row, which repeats the
                        // contact lookup for each of them.
                        notifyDataSetChanged();

                    }
                });


                // The handler is empty; pressing the button dismisses the dialog and changes
                // nothing.
                alertDialogYesNo.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog12, int which) {


                    }
                });

                alertDialogYesNo.show();


            }
        });
        builder.show();

    }

    /**
     * Mirrors Block: a one-entry menu and then a confirmation dialog. Confirming removes the block
     * in the DB and sets the flag to "false".
     */
    public void UnBlock(final int pos) {


        CharSequence[] items = new CharSequence[]{"UnBlock"};
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) c);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                final AlertDialog alertDialogYesNo = new AlertDialog.Builder((Activity) c).create();

                alertDialogYesNo.setMessage("Are you sure ?");
                alertDialogYesNo.setButton("UnBlock", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        DB db = DB.getInstance(c);
                        Logs.e("blocked", contacts.get(pos).getUsername());
                        db.UnBlock(contacts.get(pos).getUsername());
                        // With the flag set to "false", the row shows the contact's status again
                        // after the redraw.
                        contacts.get(pos).setBlocked("false");
                        notifyDataSetChanged();

                    }
                });


                alertDialogYesNo.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialogYesNo.show();


            }
        });
        builder.show();

    }


}
