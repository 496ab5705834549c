/*
 * Shows the user's alias contacts in a RecyclerView, where a tap opens a chat and a long press
 * offers to block or unblock. The adapter keeps two lists: contacts, which rows are drawn from,
 * and contact_list, a copy taken at construction that text filtering searches. Each row's view
 * holder reads its current adapter position on every click. It then either starts AliasChatWindow
 * or routes to Block or UnBlock by the contact's blocked string. Block and UnBlock send a JSON
 * message over the shared xmppservice connection and, once it is sent, update AliasDB and the row.
 */
package alias.code.Adapter;

import alias.code.activity.AliasChatWindow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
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

import net.calbenor.R;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

import sql.AliasDB;

import util.CommonMethods;
import util.Logs;
import util.xmppservice;

public class AliasContactAdapter extends RecyclerView.Adapter<AliasContactAdapter.CustomViewHolder> {
    /**
     * Used for inflating, database access, dialogs and starting activities; Block and UnBlock cast
     * it to Activity, so it must be one when they run.
     */
    Context c;
    /**
     * The same list object the caller passed in, so filter's clear and add change the caller's
     * list too; getItemCount and every binding read it.
     */
    ArrayList<Contacts> contacts;
    /**
     * Snapshot made once in the constructor; setContacts does not refresh it, so text filtering
     * keeps searching the original entries.
     */
    ArrayList<Contacts> contact_list;
    /**
     * Overwritten by each Block or UnBlock with a chat to the chosen contact.
     */
    private Chat chat;

    public AliasContactAdapter(Context c, ArrayList<Contacts> contacts) {
        this.c = c;
        this.contacts = contacts;
        contact_list = new ArrayList<Contacts>();
        contact_list.addAll(contacts);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated with a null parent, so the item layout's root layout params are not resolved
        // against the RecyclerView.
        View view = layoutInflater.inflate(R.layout.contact_item, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {
        // Shows whatever contactExistsAlias returns for the username rather than the raw username.
        customViewHolder.name.setText(CommonMethods.contactExistsAlias(contacts.get(i).getUsername(), c));
        Logs.e("blocked", contacts.get(i).isBlocked());
        // The blocked flag is a string compared with "true"; any other value counts as not
        // blocked.
        if (contacts.get(i).isBlocked().equals("true")) {
              customViewHolder.status.setText("Tap And Hold to Unblock and Send Message");
        } else {
            // The profile seen value chooses what is shown: 2 clears the status, 1 shows it only
            // if ContactsNumberExits finds the username, and any other value shows it. For
            // example, a contact with value 1 whose username is not found gets an empty status.
            if (contacts.get(i).getProfileSeenValue() == 2) {
            customViewHolder.status.setText("");
            } else if (contacts.get(i).getProfileSeenValue() == 1) {
            if (CommonMethods.ContactsNumberExits(contacts.get(i).getUsername(), c))
            customViewHolder.status.setText(contacts.get(i).getStatus());
            else
            customViewHolder.status.setText("");
            } else {
            customViewHolder.status.setText(contacts.get(i).getStatus());
            }
        }
        // The same three-way rule applies to the picture; the hidden case passes an empty url to
        // SetProfileImageAlias instead of skipping the call.
        if (contacts.get(i).getProfileSeenValue() == 2) {
        CommonMethods.SetProfileImageAlias("", c, customViewHolder.profile);
        } else if (contacts.get(i).getProfileSeenValue() == 1) {
        if (CommonMethods.ContactsNumberExits(contacts.get(i).getUsername(), c))
        CommonMethods.SetProfileImageAlias(contacts.get(i).getImage_url(), c, customViewHolder.profile);
        else
        CommonMethods.SetProfileImageAlias("", c, customViewHolder.profile);
        } else {
            CommonMethods.SetProfileImageAlias(contacts.get(i).getImage_url(), c, customViewHolder.profile);
        }

    }

    /**
     * Type 1 appends AliasDB's hidden contacts to the current rows without clearing them and
     * ignores charText. Any other type rebuilds the rows from contact_list by text match. Both
     * paths end with notifyDataSetChanged.
     */
    public void filter(int type, String charText) {
        if (type == 1) {
            AliasDB audioDatabase = AliasDB.getInstance(c);
            contacts.addAll(audioDatabase.getHiddenContacts());
        } else {
            // The query and both compared names are lower-cased with the default locale, so
            // matching ignores case: "AN" finds username "dan".
            charText = charText.toLowerCase(Locale.getDefault());
            contacts.clear();
            // An empty query restores every entry from the snapshot.
            if (charText.length() == 0) {
                contacts.addAll(contact_list);
            } else {
                for (Contacts wp : contact_list) {
                    // A contact is kept if either the raw username or the name from
                    // CommonMethods.contactExists contains the query.
                    if (wp.getUsername().toLowerCase(Locale.getDefault()).contains(charText) || CommonMethods.contactExists(wp.getUsername(), c).toLowerCase(Locale.getDefault()).contains(charText)) {
                        contacts.add(wp);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces only the row list and makes no notify call; contact_list keeps the old snapshot.
     */
    public void setContacts(ArrayList<Contacts> contacts) {
        this.contacts = contacts;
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
            this.profile = (CircleImageView) view.findViewById(R.id.profile);
            this.name = (TextView) view.findViewById(R.id.name);
            this.status = (EmojiconTextView) view.findViewById(R.id.status);
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Read at click time rather than captured at bind time, so the position
                    // follows inserts and removals.
                    int pos = getAdapterPosition();
                    Logs.e("pos", "" + pos);
                    // NO_POSITION means the holder is not bound to a current item; the press is
                    // consumed and nothing else happens.
                    if (pos == RecyclerView.NO_POSITION) return true;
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
                    // Same guard: the tap is ignored while the holder has no position.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Intent it = new Intent(c, AliasChatWindow.class);
                    // The clicked contact is passed with the intent to SetAliasChatBundle before
                    // the activity starts.
                    CommonMethods.SetAliasChatBundle(it, contacts.get(getAdapterPosition()));
                    c.startActivity(it);
                }
            });
        }
    }

    /**
     * Two steps: a one-item menu, then a confirmation. Nothing happens unless XMPP is connected.
     * The database is marked blocked only after the message is sent. If building or sending the
     * message throws, the error is logged and the database and row keep their old state.
     */
    public void Block(final int pos) {
        CharSequence[] clist = {"Block"};
        // The menu uses the support AlertDialog; the confirmation built below is a framework
        // AlertDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) c);
        builder.setItems(clist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Built inside the menu's click handler, so the confirmation opens only after the
                // user picks Block.
                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder((Activity) c).create();
                alertDialog.setMessage("Are you sure you want to block this contact?");
                alertDialog.setButton("Block", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AliasDB audioDatabase = AliasDB.getInstance(c);
                        Logs.e("blocked", contacts.get(pos).getUsername());
                        if (xmppservice.IsConnected()) {
                            // The recipient is the username with "@localhost" appended; UnBlock
                            // addresses contacts the same way.
                            chat = xmppservice.connection.getChatManager().createChat(contacts.get(pos).getUsername() + "@localhost", null);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("username", contacts.get(pos).getUsername());
                                // The payload carries the username, blocked set to the string
                                // "true", and module "Alias".
                                jsonObject.put("blocked", "true");
                                jsonObject.put("module", "Alias");
                                chat.sendMessage(jsonObject.toString());
                                audioDatabase.BlockContact(contacts.get(pos).getUsername());
                                contacts.get(pos).setBlocked("true");
                                // Redraws the list so this row's status switches to the unblock
                                // hint.
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                Logs.e("blocked", e.toString());
                            }
                        }

                    }
                });
                // Cancel does nothing beyond the dialog's own dismissal.
                alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
            }
        });
        builder.show();
    }

    /**
     * Same two-step flow as Block, but JSON failures are swallowed and send failures logged. While
     * connected, the database and the row are set unblocked only after the message is sent.
     */
    public void UnBlock(final int pos) {
        CharSequence[] clist = {"UnBlock"};
        // Here both the menu and the confirmation use the framework AlertDialog.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder((Activity) c);
        builder.setItems(clist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder((Activity) c).create();
                alertDialog.setMessage("Are you sure ?");
                alertDialog.setButton("UnBlock", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AliasDB audioDatabase = AliasDB.getInstance(c);
                        Logs.e("blocked", contacts.get(pos).getUsername());
                        if (xmppservice.IsConnected()) {
                            chat = xmppservice.connection.getChatManager().createChat(contacts.get(pos).getUsername() + "@localhost", null);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("username", contacts.get(pos).getUsername());
                                jsonObject.put("blocked", "false");
                                jsonObject.put("module", "Alias");
                            } catch (JSONException e) {

                            }
                            // Runs even if a put above failed, because JSON errors are caught and
                            // ignored.
                            try {
                                chat.sendMessage(jsonObject.toString());
                                audioDatabase.UnBlock(contacts.get(pos).getUsername());
                                contacts.get(pos).setBlocked("false");
                            } catch (XMPPException e) {
                                // Only XMPPException is caught, so the database and row stay
                                // blocked when sending fails.
                                Logs.e("blocked", e.toString());
                            }

                        }
                        // Runs whether or not the contact was unblocked, including when XMPP is
                        // not connected.
                        notifyDataSetChanged();

                    }
                });
                alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();

            }
        });
        builder.show();

    }
}
