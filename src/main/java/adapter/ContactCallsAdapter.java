/*
 * Lists contacts with audio and video call buttons and passes taps on a row to an
 * IContactsCallsPermission callback, tagged with one of four int codes. Each row shows the display
 * name, dimmed for blocked contacts, and a picture chosen by the profile-seen value. contacts is
 * the caller's list shown on screen, and contact_list is the constructor's copy that filter
 * rebuilds from. A long press runs a two-dialog block or unblock flow over the xmppservice
 * connection, and a confirmed unblock also reports ItemBlockClick to the callback.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import interfaces.IContactsCallsPermission;

import java.util.ArrayList;
import java.util.Locale;

import model.Contacts;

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

public class ContactCallsAdapter extends RecyclerView.Adapter<ContactCallsAdapter.CustomViewHolder>{
    Context c;
    /**
     * The list the rows show. It is the caller's own list object, so filter changes it in place
     * for the caller too.
     */
    ArrayList<Contacts> contacts;
    /**
     * Copy of the starting entries, made once in the constructor and never changed by setContacts.
     */
    ArrayList<Contacts> contact_list;
    /**
     * Receives every tap on the call, video and profile views, and the end of each confirmed
     * unblock.
     */
    IContactsCallsPermission iContactsCallsPermission;
    private Chat chat;

    /**
     * Codes passed to onCallItemSelect: 0 for the audio button, 1 for the video button, 2 for the
     * profile picture, and 3 after an unblock is confirmed.
     */
    public static final int ItemAudioClick = 0;
    public static final int ItemVideoClick = 1;
    public static final int ItemProfileClick = 2;
    public static final int ItemBlockClick = 3;
    public ContactCallsAdapter(Context c, ArrayList<Contacts> contacts,IContactsCallsPermission iContactsCallsPermission){
        this.c = c;
        this.contacts = contacts;
        contact_list = new ArrayList<>();
        contact_list.addAll(contacts);
        this.iContactsCallsPermission = iContactsCallsPermission;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With null as the root, the layout_* attributes on the root of contact_calls_item are not
        // applied to the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_calls_item,null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.name.setText((CommonMethods.contactExists(contacts.get(position).getUsername(),c)));
        // Only exactly "true" dims the name to half opacity. The else branch resets full opacity
        // so a recycled row does not stay dimmed.
        if(contacts.get(position).isBlocked().equals("true"))
        {
            holder.name.setAlpha(0.5f);
        }
        else {
            holder.name.setAlpha(1);
        }
        // 2 passes an empty picture URL. 1 loads Webservices.pic_url + username + ".jpg" only when
        // CommonMethods.ContactsNumberExits is true. Any other value always loads it; for example,
        // u1 gives pic_url + "u1.jpg".
        if(contacts.get(position).getProfileSeenValue() == 2)
        {
            CommonMethods.SetProfileImage("",c,holder.profile);
        }
        else if(contacts.get(position).getProfileSeenValue() == 1) {
            if (CommonMethods.ContactsNumberExits(contacts.get(position).getUsername(), c)) {
                CommonMethods.SetProfileImage(Webservices.pic_url + contacts.get(position).getUsername() + ".jpg", c, holder.profile);
            } else {
                CommonMethods.SetProfileImage("", c, holder.profile);
            }
        }
        else {
            CommonMethods.SetProfileImage(Webservices.pic_url+contacts.get(position).getUsername()+".jpg",c,holder.profile);
        }
    }
    /**
     * type 1 appends the hidden contacts from DB to the shown list without clearing it. Other
     * types rebuild contacts from contact_list by a case-insensitive match of charText on the
     * username or display name, and an empty query restores every entry.
     */
    public void filter(int type,String charText) {
        if(type == 1)
        {
            DB dB = DB.getInstance(c);
            contacts.addAll(dB.getHiddenContacts());

        }
        else {
            charText = charText.toLowerCase(Locale.getDefault());
            contacts.clear();
            if (charText.length() == 0) {
                contacts.addAll(contact_list);
            } else {
                for (Contacts wp : contact_list) {
                    // Example: query "BOB" lowercases to "bob" and keeps username "bob_7", or any
                    // entry whose display name contains "bob".
                    if (wp.getUsername().toLowerCase(Locale.getDefault()).contains(charText)||(CommonMethods.contactExists(wp.getUsername(),c)).toLowerCase(Locale.getDefault()).contains(charText)) {
                        contacts.add(wp);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }
    /**
     * Swaps the shown list without redrawing and leaves contact_list, which filter still uses.
     */
    public void setContacts(ArrayList<Contacts> contacts){

        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Holds one row's views. Each listener reads the row's current index when it fires, not the
     * index at bind time.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder{
        protected CircleImageView profile;
        protected TextView name;
        protected TextView counter;
        EmojiconTextView status;
        protected ImageView calls;
        protected ImageView video;

        public CustomViewHolder(View view) {
            super(view);
            profile = (CircleImageView) view.findViewById(R.id.profile);
            name = (TextView)view.findViewById(R.id.name);
            status = (EmojiconTextView) view.findViewById(R.id.status);
            // calls, video and profile must all be present in contact_calls_item, because
            // listeners are set on them right away.
            calls = (ImageView) view.findViewById(R.id.calls);
            video = (ImageView) view.findViewById(R.id.video);

            calls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pos is RecyclerView.NO_POSITION (-1) while the row is being removed or the
                    // data is changing, and such taps are ignored.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    // Hands the row's Contacts to the callback with code 0; what happens next is
                    // up to the callback.
                    iContactsCallsPermission.onCallItemSelect(ItemAudioClick,contacts.get(pos));
                }
            });

            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    // Same as the audio button but with code 1.
                    iContactsCallsPermission.onCallItemSelect(ItemVideoClick,contacts.get(pos));
                }
            });

            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    // A tap on the picture reports code 2 instead of opening a chat.
                    iContactsCallsPermission.onCallItemSelect(ItemProfileClick,contacts.get(pos));
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = getAdapterPosition();
                    // A press on a row with no position is still consumed here by returning true,
                    // unlike in ContactAdapter.
                    if (pos == RecyclerView.NO_POSITION) return true;
                    Logs.e("pos",pos+"");
                    // Only a flag of exactly "true" leads to UnBlock; any other value leads to
                    // Block.
                    if(contacts.get(pos).isBlocked().equals("true"))
                    {
                        UnBlock(pos);
                    }
                    else {
                        Block(pos);
                    }

                    return true;
                }
            });



        }
    }
    /**
     * One-item list, then a yes/no dialog. pos is the index from the long press, and contacts is
     * read at that index again on confirmation.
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
                                // Nothing happens while disconnected. DB, the flag and the refresh
                                // follow only a successful send, and exceptions are logged.
                                if (xmppservice.IsConnected()) {
                                    // The chat is addressed to username + "@localhost" with no
                                    // listener, and it replaces the chat field.
                                    chat = xmppservice.connection.getChatManager().createChat(contacts.get(pos).getUsername() + "@localhost", null);
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("username", contacts.get(pos).getUsername());
                                        // Message body is {"username":..., "blocked":"true"}. Any
                                        // exception, from JSON or the send, skips DB, the flag and
                                        // the redraw.
                                        jsonObject.put("blocked","true");

                                        chat.sendMessage(jsonObject.toString());
                                        // The DB row and the in-memory flag change only after
                                        // sendMessage returns without an exception.
                                        dB.BlockContact(contacts.get(pos).getUsername());
                                        contacts.get(pos).setBlocked("true");
                                        notifyDataSetChanged();
                                    } catch (Exception e) {
                                        Logs.e("block", e.toString());
                                    }
                                }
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
    /**
     * Same two-step dialog as Block, with the index named position. It sends "blocked":"false" and
     * calls DB.UnBlock.
     */
    public void UnBlock(final int position)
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
                                Logs.e("blocked",contacts.get(position).getUsername());
                                // When connected, DB and the flag are cleared only after a
                                // successful send. JSON errors are ignored, send errors are logged.
                                if (xmppservice.IsConnected()) {
                                    chat = xmppservice.connection.getChatManager().createChat(contacts.get(position).getUsername() + "@localhost", null);
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("username", contacts.get(position).getUsername());
                                        jsonObject.put("blocked","false");
                                    } catch (JSONException e) {

                                    }
                                    try {
                                        // If the send throws an XMPPException, it is logged and
                                        // the DB row and flag keep their blocked state.
                                        chat.sendMessage(jsonObject.toString());
                                        dB.UnBlock(contacts.get(position).getUsername());
                                        contacts.get(position).setBlocked("false");
                                    } catch (XMPPException e) {
                                        Logs.e("unblock", e.toString());
                                    }
                                }
                                // The callback gets ItemBlockClick with the contact whether or not
                                // the connection was up or the send worked, and then the list is
                                // redrawn.
                                iContactsCallsPermission.onCallItemSelect(ItemBlockClick,contacts.get(position));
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
