/*
 * Shows a contact list in a RecyclerView and lets the user open a chat, search the list, and block
 * or unblock contacts. contacts is the list the rows display and is the caller's own list object.
 * contact_list is a copy taken in the constructor, and filter rebuilds contacts from it.
 * onBindViewHolder fills each row from the shown entry, a tap starts ChatWindow for that entry,
 * and a long press opens Block or UnBlock depending on the row's blocked flag. Blocking and
 * unblocking each go through two dialogs and send a JSON chat message over the shared xmppservice
 * connection; only after the send succeeds do they update DB and the row.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;
import java.util.Locale;

import model.Contacts;

import net.calbenor.ChatWindow;
import net.calbenor.R;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

import sql.DB;

import util.CommonMethods;
import util.Logs;
import util.Webservices;
import util.xmppservice;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.CustomViewHolder> {
    Context c;
    /**
     * The list the rows show. It is the same object the caller passed in, so filter's clear and
     * add calls also change the caller's list.
     */
    ArrayList<Contacts> contacts;
    /**
     * Copy of the starting entries, made once in the constructor. filter rebuilds contacts from
     * it, and setContacts does not change it.
     */
    ArrayList<Contacts> contact_list;
/**
 * Chat most recently opened by Block or UnBlock; each confirmed action replaces it.
 */
private Chat chat;

    public ContactAdapter(Context c, ArrayList<Contacts> contacts){
        this.c = c;
        this.contacts = contacts;
        contact_list = new ArrayList<>();
        contact_list.addAll(contacts);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed without attaching, so the layout_width and layout_height on the
        // root of contact_item are kept.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item,parent,false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // The shown name is whatever CommonMethods.contactExists returns for the username, the
        // same text filter matches against.
        holder.name.setText((CommonMethods.contactExists(contacts.get(position).getUsername(),c)));
        Logs.e("blocked",contacts.get(position).isBlocked());
        // isBlocked is a String, and only exactly "true" counts as blocked; the unblock hint then
        // replaces the status whatever the profile-seen value is.
        if(contacts.get(position).isBlocked().equals("true"))
        {
            holder.status.setText("Tap And Hold to Unblock and Send Message");
        }
        else
        {
            // getProfileSeenValue picks the status text: 2 empties it, 1 shows it only when
            // CommonMethods.ContactsNumberExits is true for the username, and any other value
            // shows it.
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
        // getDimension gives pixels as a float and the cast truncates it, so 20.6 becomes an emoji
        // size of 20.
        holder.status.setEmojiconSize((int)c.getResources().getDimension(R.dimen.chat_emoji_size_small));
        // The picture follows the same three cases as the status but ignores the blocked flag, and
        // an empty URL is passed when it is hidden. For example, username u1 gives
        // Webservices.pic_url + "u1.jpg".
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
    /**
     * type 1 appends the hidden contacts from DB to what is already shown, without clearing
     * contacts or touching contact_list. Any other type treats charText as a search query. Either
     * way the whole list is redrawn at the end.
     */
    public void filter(int type,String charText) {



        if(type == 1)
        {
            DB dB = DB.getInstance(c);
            contacts.addAll(dB.getHiddenContacts());

        }
        else {
            // The query and each candidate are lowercased with the default locale so matching
            // ignores case; for example "Ann" becomes "ann" and matches a display name "Joanna".
            charText = charText.toLowerCase(Locale.getDefault());
            contacts.clear();
            // An empty query restores every entry of contact_list in its original order.
            if (charText.length() == 0) {
                contacts.addAll(contact_list);
            } else {
                for (Contacts wp : contact_list) {
                    // An entry is kept if the query occurs in its username or in its display name
                    // from CommonMethods.contactExists. contact_list order is kept, and each entry
                    // is added at most once.
                    if (wp.getUsername().toLowerCase(Locale.getDefault()).contains(charText)||(CommonMethods.contactExists(wp.getUsername(),c)).toLowerCase(Locale.getDefault()).contains(charText)) {
                        contacts.add(wp);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }
    /**
     * Replaces only the displayed list and does not redraw, so a refresh has to be triggered
     * separately. Later filter calls still rebuild from the constructor's copy.
     */
    public void setContacts(ArrayList<Contacts> contacts){

        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Holds one row's views. Its listeners read the row's index when the event fires, so they
     * follow whichever entry is bound to the row at that moment.
     */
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

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the row is being
                    // removed or the data is changing, and such a press is ignored.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return false;
                    Logs.e("pos",pos+"");
                    // The blocked flag at press time picks the dialog: "true" offers unblocking,
                    // and anything else offers blocking.
                    if(contacts.get(pos).isBlocked().equals("true"))
                    {
                        UnBlock(pos);
                    }
                    else {
                        Block(pos);
                    }

                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Intent i = new Intent(c, ChatWindow.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when c is not an
                    // Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Hands the tapped entry's username, status, image URL, hash tag and verify
                    // value to the chat screen through CommonMethods.SetNormalChatBundle.
                    CommonMethods.SetNormalChatBundle(i,contacts.get(getAdapterPosition()).getUsername(),contacts.get(getAdapterPosition()).getStatus(),contacts.get(getAdapterPosition()).getImage_url(),
                            contacts.get(getAdapterPosition()).getHashTag(),contacts.get(getAdapterPosition()).getVerify());
                    c.startActivity(i);
                }
            });



        }
    }
    /**
     * Opens a one-item list whose only entry, Block, leads to a yes/no dialog. pos is the index
     * from the long press, and contacts is read at that index again when Block is confirmed.
     */
    public void Block(final int pos)
    {
        CharSequence[] items = new CharSequence[1];
        items[0] = "Block";
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder((Activity)c);
        builder.setItems(items,

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        android.app.AlertDialog errorDialog = new android.app.AlertDialog.Builder((Activity)c).create();
                        errorDialog.setMessage("Are you sure you want to block this contact?");
                        errorDialog.setButton("Block", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DB dB = DB.getInstance(c);
                                Logs.e("blocked",contacts.get(pos).getUsername());
                                // Nothing happens while disconnected. The block is written to DB,
                                // the row's flag set and the list refreshed only when building
                                // and sending the JSON succeed; any exception is logged.
                                if (xmppservice.IsConnected()) {
                                    // The chat is addressed to the username with "@localhost"
                                    // appended and has no message listener; u1 becomes
                                    // u1@localhost.
                                    chat = xmppservice.connection.getChatManager().createChat(contacts.get(pos).getUsername() + "@localhost", null);
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("username", contacts.get(pos).getUsername());
                                        // The message body is the JSON text {"username":...,
                                        // "blocked":"true"}.
                                        jsonObject.put("blocked","true");

                                        chat.sendMessage(jsonObject.toString());
                                        // DB and the row flag change only after sendMessage
                                        // returns, so a failed send leaves both as they were.
                                        dB.BlockContact(contacts.get(pos).getUsername());
                                        contacts.get(pos).setBlocked("true");
                                        notifyDataSetChanged();
                                    } catch (Exception e) {
                                        Logs.e("blocked", e.toString());
                                    }
                                }
                            }
                        });
                        // Cancel adds no action, and pressing it just closes the dialog.
                        errorDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        errorDialog.show();
                    }
                });
        builder.show();

    }
    /**
     * Uses the same two-step dialog as Block, but it sends "blocked":"false", calls DB.UnBlock,
     * and its confirmation text is only "Are you sure ?".
     */
    public void UnBlock(final int pos)
    {
        CharSequence[] items = new CharSequence[1];
        items[0] = "UnBlock";
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder((Activity)c);
        builder.setItems(items,

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        android.app.AlertDialog errorDialog = new android.app.AlertDialog.Builder((Activity)c).create();
                        errorDialog.setMessage("Are you sure ?");
                        errorDialog.setButton("UnBlock", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DB dB = DB.getInstance(c);
                                Logs.e("blocked",contacts.get(pos).getUsername());
                                // When connected, the DB row and the flag are cleared only after
                                // the message is sent; a failed send is logged and leaves them. The
                                // refresh runs whether connected or not.
                                if (xmppservice.IsConnected()) {
                                    chat = xmppservice.connection.getChatManager().createChat(contacts.get(pos).getUsername() + "@localhost", null);
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("username", contacts.get(pos).getUsername());
                                        jsonObject.put("blocked","false");
                                    } catch (JSONException e) {

                                    }
                                    try {
                                        chat.sendMessage(jsonObject.toString());
                                        dB.UnBlock(contacts.get(pos).getUsername());
                                        contacts.get(pos).setBlocked("false");
                                    } catch (XMPPException e) {
                                        Logs.e("blocked", e.toString());
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        });
                        errorDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        errorDialog.show();

                    }
                });
        builder.show();

    }
}
