/*
 * Lists contacts by alias name, status line and profile picture, and lets the user block or
 * unblock each one. A tap hands the row's position to the IAddMoreMembers callback. A long press
 * opens either Block or UnBlock, chosen by the contact's blocked string. Each path goes through a
 * one-item menu and then an "Are you sure" dialog before it writes to the database through AliasDB
 * and flips the flag on the contact in memory. The context given to the constructor must be an
 * Activity, because both dialog paths cast it.
 */
package alias.code.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import sql.AliasDB;
import sql.DB;

import util.CommonMethods;
import util.Logs;
import util.Webservices;

public class AliasAddMoreAdapter extends RecyclerView.Adapter<AliasAddMoreAdapter.CustomViewHolder> {

    Context context;
    ArrayList<Contacts> contacts;
    IAddMoreMembers iAddMoreMembers;

    public AliasAddMoreAdapter(Context context, ArrayList<Contacts> contacts, IAddMoreMembers iAddMoreMembers) {
        this.context = context;
        this.iAddMoreMembers = iAddMoreMembers;
        this.contacts = contacts;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alias_contact_item, null);
        CustomViewHolder viewHolder = new CustomViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        holder.name.setText(contacts.get(position).getAliasName());
        Logs.e("blocked", contacts.get(position).isBlocked());

        // isBlocked returns a string, and only the exact value "true" counts as blocked. A blocked
        // row shows the unblock hint in place of the contact's status.
        if (contacts.get(position).isBlocked().equals("true")) {
            holder.status.setText("Tap And Hold to Unblock and Send Message");
        } else {
            holder.status.setText(contacts.get(position).getStatus());
        }

        // The stored image path is appended to Webservices.pic_url to form the address loaded into
        // the circular picture.
        CommonMethods.SetProfileImageAlias(Webservices.pic_url + contacts.get(position).getImage_url(), context, holder.profile);

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected CircleImageView profile;
        protected TextView name;
        protected TextView counter;
        EmojiconTextView status;

        public CustomViewHolder(View view) {
            super(view);
            profile = (CircleImageView) view.findViewById(R.id.profile);
            name = (TextView) view.findViewById(R.id.name);
            status = (EmojiconTextView) view.findViewById(R.id.status);
            // Listeners are set once per holder and read getAdapterPosition when they fire, so
            // they act on the row the holder shows now, not the one it was created for.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    int pos = getAdapterPosition();
                    Logs.e("pos", "" + pos);
                    // NO_POSITION means the holder has no current row, for example while a change
                    // is waiting for layout. The press is then swallowed without opening a dialog.
                    if (pos == RecyclerView.NO_POSITION) {
                        return true;
                    }
                    if (contacts.get(pos).isBlocked().equals("true")) {
                        UnBlock(pos);

                    } else {
                        Block(pos);

                    }
                    // Returning true consumes the long press, so the tap listener below does not
                    // also fire.
                    return true;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the position is passed, so the receiver must look up the contact
                    // itself.
                    iAddMoreMembers.OnClickListener(getAdapterPosition());

                }
            });
        }
    }

    /**
     * Blocking takes two confirmations: the first dialog offers the single item Block, and
     * choosing it builds the "Are you sure?" dialog. Nothing is written until that dialog's Block
     * button is pressed. pos is the position read at the moment of the long press.
     */
    public void Block(final int pos) {

        final CharSequence[] items = {"Block"};
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                final AlertDialog alertDialog = new AlertDialog.Builder(
                        (Activity) context).create();
                alertDialog.setMessage("Are you sure?");


                alertDialog.setButton("Block",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // The database is updated first. Then the list entry is set to
                                // "true" and the whole list is redrawn, so the row switches to the
                                // unblock hint and the next long press on it routes to UnBlock.
                                DB db = AliasDB.getInstance(context);

                                Logs.e("blocked", contacts.get(pos).getUsername());
                                db.BlockContact(contacts.get(pos).getUsername());
                                contacts.get(pos).setBlocked("true");
                                notifyDataSetChanged();

                            }
                        });


                // The negative button's listener is empty, so pressing it only dismisses the
                // dialog and leaves the database and the list unchanged.
                alertDialog.setButton2("Cancel",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });

                alertDialog.show();
            }
        });
        builder.show();
    }

    /**
     * Works like Block, with the same two dialogs, but the confirmed action calls UnBlock on the
     * database and sets the flag back to "false". The redrawn row then shows the contact's status
     * again.
     */
    public void UnBlock(final int pos) {

        final CharSequence[] items = {"UnBlock"};
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                final AlertDialog alertDialog = new AlertDialog.Builder(
                        (Activity) context).create();
                alertDialog.setMessage("Are you sure ?");

                alertDialog.setButton("UnBlock",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {

                                DB db = AliasDB.getInstance(context);

                                Logs.e("blocked", contacts.get(pos).getUsername());
                                db.UnBlock(contacts.get(pos).getUsername());
                                contacts.get(pos).setBlocked("false");
                                notifyDataSetChanged();

                            }
                        });


                alertDialog.setButton2("Cancel",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });

                alertDialog.show();
            }
        });
        builder.show();
    }
}
