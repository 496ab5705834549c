/*
 * Shows the recent-chat list in a RecyclerView, binding each row from a RecentChats entry whose
 * type picks the behaviour: 0 for a single contact, 1 for a group and anything else for a
 * broadcast list. The adapter holds two lists. chats is what the view displays, and filter
 * rebuilds it in place. chat_list is a copy taken at construction, and filter searches it. A row
 * tap goes to IChatAdapter and a long press goes to IGroupProfile. Tapping the avatar opens a
 * profile dialog whose buttons can open the chat, a call-type chooser or the matching profile
 * screen. Contact names come from the phone's contacts provider through contactExists.
 */
package adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import interfaces.IChatAdapter;
import interfaces.IContactRefresh;
import interfaces.IGroupProfile;

import java.util.ArrayList;
import java.util.Locale;

import model.RecentChats;

import net.calbenor.MainPermissionActivity;
import net.calbenor.R;

import normalmode.code.activity.ContactProfile;
import normalmode.code.activity.GroupProfile;
import normalmode.code.broadcast_feature.Broadcast_Profile;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.Logs;
import util.Webservices;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.CustomViewHolder> {


    String admin;
    Context context;
    /**
     * chats is the caller's own list reference, so filter's clear and add change the caller's list
     * as well. chat_list is filled only by the constructor in this class.
     */
    ArrayList<RecentChats> chats, chat_list;
    IGroupProfile iGroupProfile;
    IContactRefresh iContactRefresh;
    IChatAdapter iChatAdapter;
    Bitmap[] bitmaps;
    UserInfoPreferences userInfoPreferences;
    /**
     * Holds the call-type chooser most recently created by onPhoneCall.
     */
    AlertDialog phoneCallAlert;
    /********************initiate the adapter**********************/

    public ChatAdapter(Context context, IGroupProfile iGroupProfile, ArrayList<RecentChats> chats, IContactRefresh iContactRefresh, IChatAdapter iChatAdapter) {
        this.context = context;
        userInfoPreferences = new UserInfoPreferences(context);
        this.bitmaps = new Bitmap[chats.size()];
        this.chats = chats;
        this.iContactRefresh = iContactRefresh;
        this.iChatAdapter = iChatAdapter;
        // The snapshot is a separate list so that filter can clear chats and still restore or
        // search the full set later.
        chat_list = new ArrayList<>();
        this.chat_list.addAll(chats);
        this.iGroupProfile = iGroupProfile;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent passed, the layout_* attributes on the root of chat_item are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item, null);
        return new CustomViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        Logs.e("chats", chats.get(position).getLast_message() + "");


        // While the other side is typing, the row shows the typing string in translucent red
        // (alpha 0x66) instead of the last-message preview and time.
        if (chats.get(position).is_typing()) {
            holder.message.setTextColor(Color.parseColor("#66FF0000"));
            holder.message.setText(context.getResources().getString(R.string.typing));
        } else {
            holder.message.setTextColor(Color.BLACK);
            try {
                // The last message is stored as JSON. If it does not parse, or has no "type" key,
                // the message is cleared and only the time is shown.
                JSONObject jobj = new JSONObject(chats.get(position).getLast_message());
                // Outgoing messages show the status icon, and system action messages (those with
                // "msg_type") hide it. The switch further down may then change the icon.
                if (chats.get(position).isFrom() && !jobj.has("msg_type")) {
                    holder.msg_status.setVisibility(View.VISIBLE);
                } else {
                    holder.msg_status.setVisibility(View.GONE);
                }
                // For a contact row, an action message is shown with the missed-call icon, and its
                // text is built by ActionChatFormat1.
                if (chats.get(position).getType() == 0 && jobj.has("msg_type")) {
                    holder.msg_status.setVisibility(View.VISIBLE);
                    holder.msg_status.setImageResource(R.drawable.missed_calls);
                    CommonMethods.ActionChatFormat1(context, jobj, holder.message);
                } else {
                    // Only TEXT messages show their text. Any other type shows the type name
                    // itself, so {"type":"IMAGE"} shows "IMAGE". Group action messages are
                    // formatted against the current user's preferences.
                    if (jobj.getString("type").equals("TEXT")) {
                        if (chats.get(position).getType() == 1) {
                            if (jobj.has("msg_type")) {
                                CommonMethods.GroupActionChatFormat(context, jobj, userInfoPreferences, holder.message);
                            } else {
                                holder.message.setText(jobj.getString("message"));
                            }
                        } else {
                            holder.message.setText(jobj.getString("message"));
                        }
                    } else {
                        holder.message.setText(jobj.getString("type"));
                    }

                }
                // The time is set on both the success path and the JSON-failure path, so every
                // non-typing row gets a timestamp.
                holder.time.setText(CommonMethods.GetDateFormatForChat(context, chats.get(position).getDate()));

            } catch (JSONException exception) {
                Logs.e("chats", exception.getMessage() + "");
                holder.message.setText("");
                holder.time.setText(CommonMethods.GetDateFormatForChat(context, chats.get(position).getDate()));
            }

        }
        holder.message.setEmojiconSize((int) context.getResources().getDimension(R.dimen.chat_emoji_size_small));

        // Broadcast rows never show the unread badge. Other rows show it only for a nonzero count,
        // so a count of 3 shows "3" and 0 hides the badge.
        if (chats.get(position).getType() == 2) {
            holder.counter.setVisibility(View.GONE);
        } else {
            if (chats.get(position).getUnread_count() == 0) {
                holder.counter.setVisibility(View.GONE);
            } else {
                holder.counter.setVisibility(View.VISIBLE);
                holder.counter.setText(String.valueOf(chats.get(position).getUnread_count()));
            }
        }

        if (chats.get(position).getType() == 2) {
            holder.muteicon.setVisibility(View.GONE);
        } else {
            // A notification value of 1 shows the mute icon. Any other value hides it, and
            // broadcast rows always hide it.
            if (chats.get(position).getNotification() == 1) {
                holder.muteicon.setVisibility(View.VISIBLE);
            } else {
                holder.muteicon.setVisibility(View.GONE);
            }
        }

        // Group rows pass the entry and the current user name to MessageInformation. Its return
        // value is not used here.
        if (chats.get(position).getType() == 1) {
            CommonMethods.MessageInformation(chats.get(position), userInfoPreferences.GetUserName());
        }


        // For outgoing messages, the status code picks the tick icon: "0" is queued, "1" is sent,
        // "3" and "10" are delivered, and "4" is seen. This replaces any icon set in the JSON
        // block above. Any other code leaves the earlier icon as it was.
        if (chats.get(position).isFrom()) {

            switch (chats.get(position).getMsg_status()) {
                case "0":
                    holder.msg_status.setVisibility(View.VISIBLE);

                    holder.msg_status.setImageResource(R.drawable.message_queue_grey);
                    break;
                case "1":
                    holder.msg_status.setVisibility(View.VISIBLE);
                    holder.msg_status.setImageResource(R.drawable.message_sent_grey);
                    break;
                case "3":
                    holder.msg_status.setVisibility(View.VISIBLE);
                    holder.msg_status.setImageResource(R.drawable.message_deliver_grey);
                    break;
                case "10":
                    holder.msg_status.setVisibility(View.VISIBLE);
                    holder.msg_status.setImageResource(R.drawable.message_deliver_grey);
                    break;
                case "4":
                    holder.msg_status.setVisibility(View.VISIBLE);
                    holder.msg_status.setImageResource(R.drawable.seen);
                    break;
            }
        }

        // Contact rows show the address-book name for the username, or the raw number if no
        // contact matches. Group and broadcast rows use getStatus as their title.
        if (chats.get(position).getType() == 0) {
            holder.name.setText(contactExists(chats.get(position).getUsername()));
        } else {
            holder.name.setText(chats.get(position).getStatus());
        }

        holder.name.setEmojiconSize((int) context.getResources().getDimension(R.dimen.chat_emoji_size_small));

        Logs.e("io", Webservices.pic_url + chats.get(position).getPic_url());
        String url = "";

        // The avatar URL depends on the row type. A contact with username 12345 gets pic_url +
        // "12345.jpg". A group gets grouppic_url + its pic_url. A broadcast gets no URL.
        if (chats.get(position).getType() == 0) {
            url = Webservices.pic_url + chats.get(position).getUsername() + ".jpg";
        } else if (chats.get(position).getType() == 1) {
            url = Webservices.grouppic_url + chats.get(position).getPic_url();
        } else {
            url = "";
        }


        Logs.d("url", "::" + url);

        // Broadcast rows always use a fixed drawable. For other rows, a profile-seen value of 2
        // always shows the blank image. A value of 1 loads the picture only when the number is in
        // the phone's contacts. Any other value always loads the URL.
        if (chats.get(position).getType() == 2) {
            holder.profile.setImageResource(R.drawable.broadcast_blue);
        } else if (chats.get(position).getProfileSeenValue() == 2) {
            CommonMethods.SetProfileImage("", context, holder.profile);
        } else if (chats.get(position).getProfileSeenValue() == 1) {
            if (CommonMethods.ContactsNumberExits(chats.get(position).getUsername(), context)) {
                CommonMethods.SetProfileImage(url, context, holder.profile);
            } else {
                CommonMethods.SetProfileImage("", context, holder.profile);
            }
        } else {
            CommonMethods.SetProfileImage(url, context, holder.profile);
        }
    }


    /*********************************getItemCount**********************************************/
    @Override
    public int getItemCount() {
        // The count follows the filtered list, not the snapshot.
        return chats.size();
    }

    /**********************Customviewholder*************************************************/
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        protected CircleImageView profile;
        EmojiconTextView name;
        TextView time, counter;
        ImageView msg_status, muteicon;
        protected EmojiconTextView message;

        /**
         * Listeners are attached once per holder and read getAdapterPosition when the click
         * happens, so they follow the row after filtering or reordering. The avatar and row taps
         * ignore NO_POSITION, which occurs while a row is being removed or laid out.
         */
        public CustomViewHolder(View itemView) {
            super(itemView);
            muteicon = (ImageView) itemView.findViewById(R.id.muteicon);
            profile = (CircleImageView) itemView.findViewById(R.id.profile);
            name = (EmojiconTextView) itemView.findViewById(R.id.name);
            counter = (TextView) itemView.findViewById(R.id.badge);
            message = (EmojiconTextView) itemView.findViewById(R.id.message);
            time = (TextView) itemView.findViewById(R.id.time);
            msg_status = (ImageView) itemView.findViewById(R.id.status);


            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ShowProfileDialog(chats.get(getAdapterPosition()));
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The raw adapter position goes to IGroupProfile. Returning true consumes the
                    // long press, so no ordinary click follows it.
                    iGroupProfile.OnMemberListener(getAdapterPosition());
                    return true;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    iChatAdapter.onSingeItemClick(chats.get(position));
                }
            });

        }
    }


    /********************search method*********************************************************/
    public void filter(int type, String charText) {
        // Type 1 ignores the text and loads the hidden recent chats from the database. Otherwise,
        // an empty query restores the snapshot. A non-empty query keeps snapshot rows whose
        // username, raw last-message JSON or contact name contains it, ignoring case. For example,
        // "ann" keeps a row whose contact is named "Anna".
        charText = charText.toLowerCase(Locale.getDefault());
        chats.clear();
        if (type == 1) {
            DB d = DB.getInstance(context);
            chats.addAll(d.getHiddenRecentChats());
        } else if (charText.length() == 0) {
            chats.addAll(chat_list);

        } else {
            for (RecentChats wp : chat_list) {
                if ((wp.getUsername().toLowerCase(Locale.getDefault()).contains(charText) | wp.getLast_message().toLowerCase(Locale.getDefault()).contains(charText)) || CommonMethods.contactExists(wp.getUsername(), context).toLowerCase(Locale.getDefault()).contains(charText)) {
                    chats.add(wp);
                }
            }
        }
        // The listener is told whether any rows remain before the list redraws, so it can switch
        // the layout for an empty result.
        iContactRefresh.OnRefreshLayout(chats.size() > 0);
        notifyDataSetChanged();
    }


    /**
     * Looks up the display name for a phone number through ContactsContract.PhoneLookup and
     * returns the first match. If there is no match or the cursor is null, it returns the number
     * unchanged, and a null number returns null. The finally block closes the cursor on every
     * return path.
     */
    public String contactExists(String number) {

        /// number is the phone number

        if (number != null) {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
            try {
                if (cur != null && cur.moveToFirst()) {
                    return cur.getString(cur.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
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


    /******************************View Profile dialog********************************************/
    private void ShowProfileDialog(final RecentChats user) {
        // The context is cast to Activity, so this adapter must be built with an Activity for the
        // avatar tap to work. Each of the three buttons dismisses the dialog before it acts.
        final Dialog pDialog = new Dialog((Activity) context);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.profile_dialog);

        ImageView profile_pic = (ImageView) pDialog.findViewById(R.id.profile_pic);
        TextView name = (TextView) pDialog.findViewById(R.id.username);
        ImageView chat = (ImageView) pDialog.findViewById(R.id.img_chats);
        ImageView call = (ImageView) pDialog.findViewById(R.id.img_phone);
        ImageView info = (ImageView) pDialog.findViewById(R.id.img_info);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pDialog.dismiss();
                iChatAdapter.onSingeItemClick(user);

            }
        });


        // Calling is offered only for single-contact rows.
        if (user.getType() == 0) {
            call.setVisibility(View.VISIBLE);
        } else {
            call.setVisibility(View.GONE);
        }


        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pDialog.dismiss();
                onPhoneCall(user);
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pDialog.dismiss();
                // The info button picks the profile screen by row type and passes the username
                // under the same "username" extra in every case.
                if (user.getType() == 0) {
                    Intent i = new Intent(context, ContactProfile.class);
                    i.putExtra("username", user.getUsername());
                    context.startActivity(i);
                } else if (user.getType() == 1) {
                    Intent i = new Intent(context, GroupProfile.class);
                    i.putExtra("username", user.getUsername());
                    context.startActivity(i);
                } else {
                    Intent i = new Intent(context, Broadcast_Profile.class);
                    i.putExtra("username", user.getUsername());
                    context.startActivity(i);
                }
            }
        });

        String url = "";

        // This builds the same URL as onBindViewHolder for contacts and groups. A broadcast row
        // shows a fixed drawable instead of loading the URL below.
        if (user.getType() == 0) {
            url = Webservices.pic_url + user.getUsername() + ".jpg";
        } else if (user.getType() == 1) {
            url = Webservices.grouppic_url + user.getPic_url();
        } else {
            url = Webservices.pic_url;
        }


        if (user.getType() == 2) {
            profile_pic.setImageResource(R.drawable.broadcast_blue);
        } else {
            CommonMethods.SetProfileImage(url, context, profile_pic);
        }


        if (user.getType() == 0) {
            name.setText(contactExists(user.getUsername()));
        } else {
            name.setText(user.getStatus());
        }


        pDialog.show();

    }


    /*********************for phone call dialog**************************************************/
    public void onPhoneCall(final RecentChats chats) {
        // The chooser lists audio first and video second. Both choices send the contact's display
        // name, the raw username and 0 to the MainPermissionActivity instance.
        final CharSequence[] options = {"Audio call", "Video call"};
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this.context);
        alert.setTitle("");
        alert.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                if (position == 0) {
                    MainPermissionActivity.instance().AudioCallBack(contactExists(chats.getUsername()), chats.getUsername(), 0);
                } else if (position == 1) {
                    MainPermissionActivity.instance().VideoCallBack(contactExists(chats.getUsername()), chats.getUsername(), 0);
                }

            }
        });

        alert.setCancelable(true);

        // The created dialog is kept in phoneCallAlert before it is shown.
        phoneCallAlert = alert.create();
        phoneCallAlert.show();

    }

}
