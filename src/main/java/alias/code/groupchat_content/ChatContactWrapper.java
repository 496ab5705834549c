/*
 * Builds the list row for a shared contact-card message. It parses the message JSON for the name,
 * the first phone number and the first email, and looks the number up in the local contact store.
 * The lookup result sets the invite button to "Message" or "Invite". Sender rows show a delivery
 * icon. Receiver rows show the sender's name and an add-contact button that opens the system
 * insert screen filled with the parsed values. Any exception during setup is logged and the partly
 * built row is still returned.
 */
package alias.code.groupchat_content;

import alias.code.activity.AliasChatWindow;
import alias.code.activity.AliasGroupChatWindow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import model.Chats;
import model.Contacts;

import net.calbenor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sql.AliasDB;
import sql.DB;

import util.CommonMethods;
import util.Logs;

public class ChatContactWrapper {
    View mRowView;
    TextView  time;
    CircleImageView image;
    TextView  name;
    TextView  invite;
    TextView  add_contact;
    ImageView status;
    /**
     * Stays null unless the phone lookup finds a match; the invite label, its click action and the
     * add-contact visibility all branch on it.
     */
    Contacts contact = null;
    /**
     * Empty by default, so the click listeners pass empty strings when the card has no phone
     * number or email.
     */
    String PhoneNumberValue = "";
    String EmailValue = "";
    public View ChatContactWrapper(Chats chats, Activity AliasChatDetail) {
        if (chats.isFrom_me()) {
            mRowView = AliasChatDetail.getLayoutInflater().inflate(
                    R.layout.alias_sender_contact_item, null);
            CommonMethods.SenderChatTextBGAlias(mRowView,AliasChatDetail);
        } else {
            mRowView = AliasChatDetail.getLayoutInflater().inflate(
                    R.layout.receiver_contact_item_alias, null);
            CommonMethods.ReceiverChatTextBG(mRowView,AliasChatDetail);

        }
        // A single try wraps the whole setup. A missing Name, date, Phone or Email key throws, and
        // every later step, including attaching the click listeners, is skipped.
        try {
            time = (TextView) mRowView.findViewById(R.id.time);
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasChatWindow.ChatTimeSize(AliasChatDetail));
            image = (CircleImageView) mRowView.findViewById(R.id.image);
            status = (ImageView) mRowView.findViewById(R.id.status);
            name = (TextView) mRowView.findViewById(R.id.name);
            invite = (TextView) mRowView.findViewById(R.id.invite);
            add_contact = (TextView) mRowView.findViewById(R.id.add_contact);
            JSONObject item = new JSONObject(chats.getMessage());
            Logs.e("json", item.toString());
            JSONObject message = item.getJSONObject("message");
            String Name = message.getString("Name");
            String  ImageURL =  message.optString("Image");
            name.setText(Name);

            time.setText(chats.getTimeString(Long.parseLong(item
                    .getString("date"))));
            DB mycontacts = AliasDB.getInstance(AliasChatDetail);

            // Only the first phone entry is used; an empty array leaves contact null.
            JSONArray Phone = message.getJSONArray("Phone");
            if (Phone.length() > 0) {
                PhoneNumberValue = Phone.getJSONObject(0).getString("Number");
                String phone = PhoneNumberValue;
               
                    // strip the country code before the lookup
                    if(phone.length() > 10 && phone.contains("+91"))
                    {
                        // Numbers longer than ten characters lose their first +91 or leading 91,
                        // so +911234567890 (13 characters) becomes 1234567890. The plus form is
                        // tested with contains, the bare form with startsWith.
                        phone = phone.replaceFirst("\\+91", "");
                    }
                    else if(phone.length() > 10 && phone.startsWith("91"))
                    {
                        phone = phone.replaceFirst("91", "");
                    }
                    contact = mycontacts.getSingleData(phone);
            }
            JSONArray Email = message.getJSONArray("Email");
            if (Email.length() > 0) {
                EmailValue = Email.getJSONObject(0).getString("Email");
            }

            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasGroupChatWindow.ChatTextSize(AliasChatDetail));
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasGroupChatWindow.ChatTimeSize(AliasChatDetail));
            // A matched contact turns the button into "Message" and shows the stored profile
            // image; otherwise the button offers an SMS invite.
            if (contact != null) {
                invite.setText("Message");
                CommonMethods.SetProfileImageAlias(contact.getImage_url(), AliasChatDetail, image);

            } else {
                invite.setText("Invite");

            }
            invite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A matched contact opens AliasChatWindow in a new task with the contact's
                    // chat bundle; with no contact and no phone number the click does nothing.
                    if(contact!=null) {
                        Intent in = new Intent(AliasChatDetail, AliasChatWindow.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        CommonMethods.SetAliasChatBundle(in, contact);
                        AliasChatDetail.startActivity(in);
                    }
                    else  if(!TextUtils.isEmpty(PhoneNumberValue)) {
                        // The sms: URI uses the number as it appears on the card, not the
                        // shortened form used for the lookup.
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("sms:" + PhoneNumberValue));
                        sendIntent
                                .putExtra(
                                        "sms_body",
                                        "Check out WhatsApp for your smartphone. Download it today https://play.google.com/store/apps/details?id="
                                                + "net.calbenor");
                        AliasChatDetail.startActivity(sendIntent);
                    }
                }
            });

            // Sender rows hide add-contact and map status to an icon: 1 checkmark, 3 and 10 sent,
            // 4 seen, 0 queue; other codes keep the layout default.
            if (chats.isFrom_me()) {
                add_contact.setVisibility(View.GONE);
                Logs.e("chats", chats.getMsg_status() + ","
                        + chats.getChat_type());
                switch (chats.msg_status) {
                    case "1": // server

                        status.setImageResource(R.drawable.checkmark);
                        break;
                    case "3": // clients
                        status.setImageResource(R.drawable.sent);
                        break;
                    case "4":
                        status.setImageResource(R.drawable.seen);
                        break;

                    case "10":
                        status.setImageResource(R.drawable.sent);
                        break;
                    case "0":
                        status.setImageResource(R.drawable.message_queue);
                        break;

                }

            } else {

                TextView UserName = (TextView) mRowView.findViewById(R.id.username);
                UserName.setVisibility(View.VISIBLE);
                try {
                    String strcontactname = CommonMethods.contactExistsAlias(item.getString("from"),AliasChatDetail);
                    UserName.setText(strcontactname);

                } catch (JSONException e1) {

                }
                // Add-contact stays visible unless a contact was matched and ContactsNumberExits
                // reports its username as already present.
                if(contact != null) {
                    if((CommonMethods.ContactsNumberExits(contact.getUsername(), AliasChatDetail))) {
                        add_contact.setVisibility(View.GONE);
                    } else add_contact.setVisibility(View.VISIBLE);
                }
                else
                {
                    add_contact.setVisibility(View.VISIBLE);
                }

                add_contact.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // ACTION_INSERT with the contacts content type opens the system
                        // new-contact editor; the name is read from the TextView at click time.
                        Intent i = new Intent(Intent.ACTION_INSERT);
                        i.setType(ContactsContract.Contacts.CONTENT_TYPE);

                        // Inserting the name
                        i.putExtra(ContactsContract.Intents.Insert.NAME, name.getText().toString());

                        // Inserting the contact's phone number
                        i.putExtra(ContactsContract.Intents.Insert.PHONE, PhoneNumberValue);


                        // Inserting the contact's email address
                        i.putExtra(ContactsContract.Intents.Insert.EMAIL, EmailValue);

                        AliasChatDetail.startActivity(i);
                    }
                });

            }
        } catch (Exception e) {
            Logs.e("x","x", e);
        }
        return mRowView;
    }
}
