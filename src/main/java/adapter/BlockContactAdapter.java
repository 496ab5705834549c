/*
 * Lists blocked contacts, each row showing the phone-contacts display name for the stored username
 * (or the username itself when there is none), the username, and a profile picture loaded with
 * Picasso. Tapping a row opens a one-item menu and then a confirmation dialog. On confirming, and
 * only while the XMPP connection is up, the adapter sends that user a JSON message with blocked
 * set to "false". Only after the send succeeds does it unblock the user in the local DB, mark the
 * contact unblocked and remove its row.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;

import model.Contacts;

import net.calbenor.R;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

import sql.DB;

import util.Logs;
import util.Webservices;
import util.xmppservice;

public class BlockContactAdapter extends RecyclerView.Adapter<BlockContactAdapter.CustomViewHolder> {
    Context c;
    ArrayList<Contacts> contacts, contact_list;



    public BlockContactAdapter(Context ctx,ArrayList<Contacts> contact) {
        this.c = ctx;
        // Rows, dialogs and removals all work on this list, which is the caller's own list rather
        // than a copy.
        this.contacts = contact;
        contact_list = new ArrayList<>();
        contact_list.addAll(contact);
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, null);
        return new CustomViewHolder(view);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        EmojiconTextView  status;
        protected CircleImageView profile;
        protected TextView name;
        protected TextView counter;

        public CustomViewHolder(View view) {
            super(view);

            profile = (CircleImageView) view.findViewById(R.id.profile);
            name = (TextView) view.findViewById(R.id.name);
            status = (EmojiconTextView) view.findViewById(R.id.status);

            // The position is read with getAdapterPosition at tap time instead of being captured
            // at bind time, so it stays correct after earlier rows are removed.
            view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            int pos = getAdapterPosition();
                                            UnBlock(pos);

                                        }
                                    }
            );
        }
    }
    private Chat chat;
    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        // The title line shows the phone-contacts name when one matches, while the status line
        // below shows the raw username.
        holder.name.setText(contactExists(contacts.get(position).getUsername()));

        Logs.e("blocked",contacts.get(position).isBlocked());

        holder.status.setText(contacts.get(position).getUsername());

        // The picture URL is Webservices.pic_url followed by the contact's image_url; if loading
        // fails Picasso puts R.drawable.img in the view instead.
        Picasso.with(c)
                .load(Webservices.pic_url + contacts.get(position).getImage_url())
                .error(R.drawable.img)
                .into(holder.profile);
    }

    /**
     * Looks the number up through ContactsContract.PhoneLookup and returns the first match's
     * display name; a null number, a null cursor or no match returns the input unchanged, so null
     * stays null. The finally block closes the cursor even on the early return.
     */
    public String contactExists(String number) {
        if (number != null) {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = c.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);

            try {
                if (cur != null && cur.moveToFirst()) {

                    return cur.getString(cur.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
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

    public void UnBlock(final int pos){
        // The menu has one entry, so any tap on it leads on to the confirmation dialog; the which
        // index is not checked.
        CharSequence colors[] = new CharSequence[]{"UnBlock"};


        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setItems(colors, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The Context given to the constructor must be an Activity here, or this cast
                // throws ClassCastException.
                final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder((Activity) c).create();
                alertDialog.setMessage("Are you sure you want to unblock this contact?");
                alertDialog.setButton("Unblock", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DB db = DB.getInstance(c);
                        Logs.e("blocked", contacts.get(pos).getUsername());
                        // When the connection is down nothing is sent or changed and the contact
                        // stays blocked.
                        if(xmppservice.IsConnected()) {
                            // The chat address is the username with "@localhost" appended.
                            chat = xmppservice.connection.getChatManager().createChat(contacts.get(pos).getUsername() + "@localhost", null);
                            JSONObject dataobject = new JSONObject();
                            try {
                                dataobject.put("username", contacts.get(pos).getUsername());
                                dataobject.put("blocked", "false");
                            } catch (JSONException e) {
                            }
                            try {
                                chat.sendMessage(dataobject.toString());
                            } catch (XMPPException e) {
                                Logs.e("blocked", e.toString());
                                // A failed send returns before the DB or the list is touched, so
                                // the row stays and the contact remains blocked locally.
                                return;
                            }
                                    db.UnBlock(contacts.get(pos).getUsername());
                            contacts.get(pos).setBlocked("false");
                            // The row is removed only once the unblock was sent. This comes after
                            // the reads above because remove shifts the later items down.
                            contacts.remove(pos);
                            notifyDataSetChanged();
                        }
                    }
                });
                alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        });
        builder.show();

    }


}
