/*
 * Shows recent chats in a RecyclerView, with each row's name, picture, badge, mute icon and
 * last-message preview chosen by the chat type: 0 for a single contact, 1 for a group, 2 for a
 * broadcast, matching the profile screens opened from the dialog. The last message is a JSON
 * string that is parsed on every bind to build the preview. filter() rebuilds the shown list from
 * a copy made in the constructor, or loads hidden chats from AliasDB, then reports through
 * IContactRefresh whether rows remain. A tap on a picture opens a dialog with chat, call and info
 * actions; row taps go to IChatAdapter and long presses send the position to IGroupProfile.
 */
package alias.code.Adapter;

import alias.code.activity.AliasContactProfile;
import alias.code.activity.AliasGroupProfile;
import alias.code.aliasbroadCastFeature.AliasBroadCastProfile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.CommonMethods;
import util.Logs;
import util.Webservices;

public class AliasChatAdapter extends RecyclerView.Adapter<AliasChatAdapter.CustomViewHolder> {


    /**
     * Holds the most recent call-type chooser created by onPhoneCall.
     */
    AlertDialog phoneCallAlert;
    Context context;
    Bitmap[] bm;
    /**
     * Copy of the chats taken at construction; the text branch of filter() always rebuilds from
     * it.
     */
    ArrayList<RecentChats> chat_list;
    IContactRefresh iContactRefresh;
    IChatAdapter iChatAdapter;
    UserInfoPreferences userInfoPreferences;

    /**
     * The caller's list, shown on screen and cleared and refilled in place by filter().
     */
    ArrayList<RecentChats> chats;
    IGroupProfile iGroupProfile;


    public AliasChatAdapter(Context context, IGroupProfile iGroupProfile, ArrayList<RecentChats> chats, IContactRefresh iContactRefresh, IChatAdapter iChatAdapter) {
        this.context = context;
        bm = new Bitmap[chats.size()];
        this.chats = chats;
        this.iContactRefresh = iContactRefresh;
        this.iChatAdapter = iChatAdapter;
        this.chat_list = new ArrayList<>();
        this.chat_list.addAll(this.chats);
        this.iGroupProfile = iGroupProfile;
        this.userInfoPreferences = new UserInfoPreferences(context);

    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.alias_chat_item, null);

        return new CustomViewHolder(view);
    }


    /**
     * The shown list is always cleared first, so type 1 replaces every row with the hidden chats
     * instead of adding to them. Other types keep all rows for an empty query, otherwise rows
     * whose user name, stored last-message string or contact alias contains the lowercased query.
     */
    public void filter(int type, String charText) {
        // The query is lowercased before the type is checked, so charText must be non-null even
        // when type is 1.
        charText = charText.toLowerCase(Locale.getDefault());
        chats.clear();
        if (type == 1) {

            AliasDB aliasDB = AliasDB.getInstance(context);

            chats.addAll(aliasDB.getHiddenRecentChats());

        } else {

            if (charText.length() == 0) {
                chats.addAll(chat_list);

            } else {
                for (RecentChats chats1 : chat_list) {

                    // The single | evaluates both sides, so the last message is lowercased and
                    // searched even when the user name already matches.
                    if (chats1.getUsername().toLowerCase(Locale.getDefault()).contains
                            (charText) | chats1.getLast_message().toLowerCase(Locale.getDefault())
                            .contains
                                    (charText)) {

                        chats.add(chats1);

                    } else if (CommonMethods.contactExistsAlias(chats1.getUsername(), context)
                            .toLowerCase(Locale.getDefault()).contains(charText)) {

                        chats.add(chats1);
                    }
                }
            }

        }
        // Passes true when at least one chat is left to show.
        iContactRefresh.OnRefreshLayout(chats.size() > 0);
        notifyDataSetChanged();

    }


    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

        Logs.e("chats", "" + chats.get(i).getLast_message());


        // A typing flag replaces the preview with the typing string in translucent red (alpha
        // 0x66) and skips JSON parsing, so the time label keeps whatever the recycled view showed.
        if (chats.get(i).is_typing()) {
            customViewHolder.message.setTextColor(Color.parseColor("#66FF0000"));

            customViewHolder.message.setText(context.getResources().getString(R.string.typing));

        } else {

            customViewHolder.message.setTextColor(Color.BLACK);
            try {
                // The last message is stored as JSON. A JSONException anywhere below skips the
                // rest of this block, and the catch clears the message text.
                customViewHolder.time.setText(CommonMethods.GetDateFormatForChat(context, chats.get(i).getDate()));
                // The same parsed object drives the status icon, the missed-call case and the
                // switch on "type" below.
                JSONObject subChildObject_two = new JSONObject(chats.get(i).getLast_message());


                // Own messages that are not action entries (no msg_type) show the status icon; its
                // image is chosen later from getMsg_status.
                if (chats.get(i).isFrom() && !subChildObject_two.has("msg_type")) {
                    customViewHolder.msg_status.setVisibility(View.VISIBLE);


                } else {
                    customViewHolder.msg_status.setVisibility(View.GONE);

                }
                // A contact chat whose last entry carries msg_type is shown with the missed-call
                // icon and formatted by ActionChatFormat1, and the type switch is skipped.
                if (chats.get(i).getType() == 0 && subChildObject_two.has("msg_type")) {

                    customViewHolder.msg_status.setVisibility(View.VISIBLE);

                    customViewHolder.msg_status.setImageResource(R.drawable.missed_calls);

                    CommonMethods.ActionChatFormat1(context, subChildObject_two, customViewHolder.message);


                } else {
                    // getString throws if "type" is absent, which ends up in the catch.
                    switch (subChildObject_two.getString("type")) {

                        case "TEXT":

                            // In a group, a TEXT entry with msg_type is an action notice formatted
                            // with the user's preferences; plain text shows the "message" field as
                            // is.
                            if (chats.get(i).getType() == 1) {
                                if (subChildObject_two.has("msg_type")) {

                                    CommonMethods.GroupActionChatFormatAlias(context, subChildObject_two, userInfoPreferences, customViewHolder.message);

                                } else {
                                    customViewHolder.message.setText(subChildObject_two.getString("message"));

                                }

                            } else {

                                customViewHolder.message.setText(subChildObject_two.getString("message"));
                            }
                            break;
                        // Every non-text kind shows its type name as the preview, e.g. an image
                        // shows "IMAGE", and default does the same for unknown types.
                        case "LOCATION":
                            customViewHolder.message.setText(subChildObject_two.getString("type"));

                            break;
                        case "IMAGE":
                            customViewHolder.message.setText(subChildObject_two.getString("type"));

                            break;
                        case "AUDIO":
                            customViewHolder.message.setText(subChildObject_two.getString("type"));

                            break;

                        case "VIDEO":
                            customViewHolder.message.setText(subChildObject_two.getString("type"));

                            break;
                        case "FILE":
                            customViewHolder.message.setText(subChildObject_two.getString("type"));

                            break;
                        case "CONTACT":
                            customViewHolder.message.setText(subChildObject_two.getString("type"));

                            break;
                        default:
                            customViewHolder.message.setText(subChildObject_two.getString("type"));
                            break;
                    }
                }


                // Runs only when parsing succeeded and sets the same date text as the call at the
                // top of the try block.
                customViewHolder.time.setText(CommonMethods.GetDateFormatForChat(context, chats.get(i).getDate()));

            } catch (JSONException e) {
                Logs.e("chats", "" + e.getMessage());
                customViewHolder.message.setText("");
            }
        }
        customViewHolder.message.setEmojiconSize((int) context.getResources().getDimension(R.dimen.chat_emoji_size_small));
        // Broadcast rows never show an unread badge; other rows show it only for a non-zero count,
        // e.g. 5 unread shows "5".
        if (chats.get(i).getType() == 2) {

            customViewHolder.counter.setVisibility(View.GONE);

        } else {
            if (chats.get(i).getUnread_count() == 0) {

                customViewHolder.counter.setVisibility(View.GONE);

            } else {

                customViewHolder.counter.setVisibility(View.VISIBLE);
                customViewHolder.counter.setText(String.valueOf(chats.get(i).getUnread_count()));

            }
        }

        // Broadcast rows never show the mute icon; other rows show it only when the notification
        // value is 1.
        if (chats.get(i).getType() == 2) {

            customViewHolder.muteicon.setVisibility(View.GONE);

        } else {
            if (chats.get(i).getNotification() == 1) {

                customViewHolder.muteicon.setVisibility(View.VISIBLE);
            } else {
                customViewHolder.muteicon.setVisibility(View.GONE);
            }

        }

        if (chats.get(i).getType() == 1) {

            CommonMethods.MessageInformation(chats.get(i), userInfoPreferences.GetUserName());
        }
        // For own messages the status code picks the tick: "0" queued, "1" sent, "3" and "10"
        // delivered, "4" seen. Any other code keeps the icon state set earlier in this bind.
        if (chats.get(i).isFrom()) {
            switch (chats.get(i).getMsg_status()) {


                case "0":

                    customViewHolder.msg_status.setVisibility(View.VISIBLE);
                    customViewHolder.msg_status.setImageResource(R.drawable.message_queue_grey);

                    break;

                case "1":

                    customViewHolder.msg_status.setVisibility(View.VISIBLE);

                    customViewHolder.msg_status.setImageResource(R.drawable.message_sent_grey);

                    break;

                case "3":

                    customViewHolder.msg_status.setVisibility(View.VISIBLE);

                    customViewHolder.msg_status.setImageResource(R.drawable.message_deliver_grey);

                    break;

                case "10":

                    customViewHolder.msg_status.setVisibility(View.VISIBLE);

                    customViewHolder.msg_status.setImageResource(R.drawable.message_deliver_grey);

                    break;

                case "4":

                    customViewHolder.msg_status.setVisibility(View.VISIBLE);

                    customViewHolder.msg_status.setImageResource(R.drawable.seen);

                    break;

            }

        }

        // Contact rows are titled with the alias name; group and broadcast rows use getStatus() as
        // their title.
        if (chats.get(i).getType() == 0) {
            customViewHolder.name.setText(chats.get(i).getAliasName());
        } else {
            customViewHolder.name.setText(chats.get(i).getStatus());

        }

        customViewHolder.name.setEmojiconSize((int) context.getResources().getDimension(R.dimen.chat_emoji_size_small));
        Logs.e("io", Webservices.pic_url + chats.get(i).getPic_url());

        String imageUrl;
        // Contact pictures use the stored URL as is, group pictures are prefixed with
        // grouppic_url, and broadcast rows get the bare pic_url, which the broadcast drawable
        // below replaces anyway.
        if (chats.get(i).getType() == 0) {
            imageUrl = chats.get(i).getPic_url();

        } else if (chats.get(i).getType() == 1) {

            imageUrl = Webservices.grouppic_url + chats.get(i).getPic_url();
        } else {

            imageUrl = Webservices.pic_url;

        }

        Logs.d("url", "::" + imageUrl);
        if (chats.get(i).getType() == 2) {

            customViewHolder.profile.setImageResource(R.drawable.broadcast_green);

        } else {
            // Profile-seen value 2 passes an empty URL; value 1 and every other value load the
            // same imageUrl.
            if (chats.get(i).getProfileSeenValue() == 2) {

                CommonMethods.SetProfileImageAlias("", context, customViewHolder.profile);

            } else if (chats.get(i).getProfileSeenValue() == 1) {

                CommonMethods.SetProfileImageAlias(imageUrl, context, customViewHolder.profile);
            } else {

                CommonMethods.SetProfileImageAlias(imageUrl, context, customViewHolder.profile);

            }

        }

    }

    @Override
    public int getItemCount() {
        return chats.size();
    }


    /**
     * The context is cast to Activity, so this adapter must be built with an Activity or the cast
     * throws here. Each action button dismisses the dialog before acting.
     */
    private void ShowProfileDialog(final RecentChats recentChat) {
        final Dialog dialog = new Dialog((Activity) (context));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.alias_profile_dialog);

        ImageView profile_pic = (ImageView) dialog.findViewById(R.id.profile_pic);

        TextView username = (TextView) dialog.findViewById(R.id.username);

        ImageView img_chats = (ImageView) dialog.findViewById(R.id.img_chats);

        ImageView img_phone = (ImageView) dialog.findViewById(R.id.img_phone);

        ImageView img_info = (ImageView) dialog.findViewById(R.id.img_info);


        img_chats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                iChatAdapter.onSingeItemClick(recentChat);

            }
        });

        // The phone button is shown only for contact chats, though its listener is attached for
        // every type.
        if (recentChat.getType() == 0) {

            img_phone.setVisibility(View.VISIBLE);

        } else {

            img_phone.setVisibility(View.GONE);

        }
        img_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onPhoneCall(recentChat);
            }
        });

        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // Opens the profile screen that matches the chat type and passes the chat's user
                // name as the "username" extra.
                if (recentChat.getType() == 0) {

                    Intent intent = new Intent(context, AliasContactProfile.class);

                    intent.putExtra("username", recentChat.getUsername());

                    context.startActivity(intent);

                } else if (recentChat.getType() == 1) {

                    Intent intent = new Intent(context, AliasGroupProfile.class);

                    intent.putExtra("username", recentChat.getUsername());

                    context.startActivity(intent);

                } else {

                    Intent intent = new Intent(context, AliasBroadCastProfile.class);

                    intent.putExtra("username", recentChat.getUsername());

                    context.startActivity(intent);

                }
            }
        });


        String imageUrl;
        if (recentChat.getType() == 0) {
            // Like the list row, the dialog uses the contact's stored picture URL, a full URL.
            imageUrl = recentChat.getPic_url();

        } else if (recentChat.getType() == 1) {

            imageUrl = Webservices.grouppic_url + recentChat.getPic_url();
        } else {

            imageUrl = Webservices.pic_url;

        }

        // Broadcasts always show the fixed broadcast drawable instead of loading a URL.
        if (recentChat.getType() == 2) {

            profile_pic.setImageResource(R.drawable.broadcast_green);

        } else {

            CommonMethods.SetProfileImageAlias(imageUrl, context, profile_pic);

        }

        if (recentChat.getType() == 0) {
            username.setText(recentChat.getAliasName());
        } else {
            username.setText(recentChat.getStatus());

        }

        dialog.show();
    }


    /**
     * Shows a two-item chooser; index 0 starts an audio call and 1 a video call through the
     * MainPermissionActivity instance, passing the alias name, user name and the value 1.
     */
    public void onPhoneCall(final RecentChats recentChat) {

        final CharSequence[] phoneItems = {"Audio call", "Video call"};

        AlertDialog.Builder phoneBuilder = new AlertDialog.Builder(context);


        phoneBuilder.setTitle("");

        phoneBuilder.setItems(phoneItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                if (which == 0) {
                    MainPermissionActivity.instance().AudioCallBack(recentChat.getAliasName(),
                            recentChat.getUsername(), 1);

                } else if (which == 1) {
                    MainPermissionActivity.instance().VideoCallBack(recentChat.getAliasName(),
                            recentChat.getUsername(), 1);

                }


            }
        });

        phoneBuilder.setCancelable(true);

        // The reference is kept in phoneCallAlert and replaced on every call.
        phoneCallAlert = phoneBuilder.create();
        phoneCallAlert.show();


    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView muteicon, msg_status;
        EmojiconTextView name;
        TextView counter, time;
        protected CircleImageView profile;
        protected EmojiconTextView message;

        public CustomViewHolder(View itemView) {
            super(itemView);

            muteicon = (ImageView) itemView.findViewById(R.id.muteicon);
            profile = (CircleImageView) itemView.findViewById(R.id.profile);
            name = (EmojiconTextView) itemView.findViewById(R.id.name);
            counter = (TextView) itemView.findViewById(R.id.badge);
            message = (EmojiconTextView) itemView.findViewById(R.id.message);
            time = (TextView) itemView.findViewById(R.id.time);
            msg_status = (ImageView) itemView.findViewById(R.id.status);

            // A tap on the picture opens the profile dialog for the chat bound at the current
            // adapter position.
            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ShowProfileDialog(chats.get(getAdapterPosition()));
                }
            });


            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Only the position is sent, so the listener must look the chat up itself;
                    // returning true keeps the row click from also firing.
                    iGroupProfile.OnMemberListener(getAdapterPosition());
                    return true;
                }
            });


            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    int pos = getAdapterPosition();

                    // A plain row tap hands the whole chat to IChatAdapter, the same call the
                    // dialog's chat button makes.
                    iChatAdapter.onSingeItemClick(chats.get(pos));

                }
            });


        }
    }
}
