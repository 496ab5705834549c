/*
 * Builds the chat row for a shared contact card from the message JSON. The first phone number is
 * stripped of a 91 country prefix and looked up in the alias database. A match turns the button
 * into "Message", which opens AliasChatWindow for that user; otherwise the button reads "Invite"
 * and opens the SMS app with an invite text. Received cards can also add the person to the
 * device's contacts. Any failure is logged, and the row is returned as far as it was built.
 */
package alias.code.content;

import alias.code.activity.AliasChatWindow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import model.Chats;
import model.Contacts;

import net.calbenor.R;

import org.json.JSONArray;
import org.json.JSONObject;

import sql.AliasDB;
import sql.DB;

import util.CommonMethods;
import util.Logs;

/**
 * Each build call overwrites these fields, and the listeners read contact, PhoneNumberValue,
 * EmailValue and name only when clicked. One instance therefore belongs to one row.
 */
public class ChatContactWrapper {
    ImageView status;
    TextView time, name, add_contact, invite;
    View mRowView;
    CircleImageView image;
    /**
     * Stays null unless the first phone number matches an alias DB entry. Both the button label
     * and the invite click depend on it.
     */
    Contacts contact = null;
    /**
     * Both default to empty, so a card without phone or email entries still fills the add-contact
     * form and skips the SMS invite.
     */
    String PhoneNumberValue = "", EmailValue = "";

    /**
     * Every setup step sits in one try block, so the inflated row is returned even when parsing
     * fails partway.
     */
    @SuppressWarnings("deprecation")
    public View ChatContactWrapper(final Chats chats, final Activity chatWindow) {

        if (chats.isFrom_me()) {
            mRowView = chatWindow.getLayoutInflater().inflate(
                    R.layout.alias_sender_contact_item, null);
            CommonMethods.SenderChatTextBGAlias(mRowView, chatWindow);
        } else {
            mRowView = chatWindow.getLayoutInflater().inflate(
                    R.layout.receiver_contact_item_alias, null);
            CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);
        }
        try {

            time = (TextView) mRowView.findViewById(R.id.time);
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasChatWindow.ChatTimeSize(chatWindow));

            image = (CircleImageView) mRowView.findViewById(R.id.image);
            status = (ImageView) mRowView.findViewById(R.id.status);
            name = (TextView) mRowView.findViewById(R.id.name);
            invite = (TextView) mRowView.findViewById(R.id.invite);
            add_contact = (TextView) mRowView.findViewById(R.id.add_contact);


            // The JSON must hold "date" and a "message" object with "Name", "Phone" and "Email";
            // "Image" is optional.
            JSONObject item = new JSONObject(chats.getMessage());
            Logs.e("json", item.toString());
            JSONObject message = item.getJSONObject("message");
            String name_str = message.getString("Name");
            String image_str = message.optString("Image");
            name.setText(name_str);
            time.setText(chats.getTimeString(Long.parseLong(item.getString("date"))));
            DB db = AliasDB.getInstance(chatWindow);
            // Only the first phone entry is used. It is looked up in the alias DB, and a hit marks
            // the contact as an app user. A missing "Phone" key throws and ends setup here.
            JSONArray jarray1 = message.getJSONArray("Phone");
            if (jarray1.length() > 0) {
                PhoneNumberValue = jarray1.getJSONObject(0).getString("Number");
                String vals = PhoneNumberValue;
                // A 91 country code is dropped from numbers longer than ten characters before the
                // lookup. For example, "+919876543210" becomes "9876543210", and so does
                // "919876543210" through substring(2). replace() removes every "+91" in the
                // string. Numbers of ten characters or fewer are looked up as given.
                if (vals.length() > 10 && vals.contains("+91")) {
                    String val1 = vals;
                    vals = val1.replace("+91", "");
                } else if (vals.length() > 10 && vals.startsWith("91")) {
                    String val1 = vals;
                    vals = val1.substring(2);
                }
                contact = db.getSingleData(vals);
            }

            // Only the first email is kept. A missing "Email" key throws here, after the phone
            // lookup but before the button text and listeners are set.
            JSONArray jarray = message.getJSONArray("Email");
            if (jarray.length() > 0) {
                EmailValue = jarray.getJSONObject(0).getString("Email");
            }
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasChatWindow.ChatTextSize(chatWindow));
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, AliasChatWindow.ChatTimeSize(chatWindow));

            // Known alias contacts get a "Message" button and their alias picture; everyone else
            // gets "Invite".
            if (contact != null) {
                invite.setText("Message");
                CommonMethods.SetProfileImageAlias(contact.getImage_url(), chatWindow, image);
            } else {
                invite.setText("Invite");
            }

            // Checks contact at click time. A known user opens a chat window for them; otherwise,
            // if a phone number exists, the SMS app opens with the invite text prefilled in the
            // sms_body extra.
            invite.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (contact != null) {
                        Intent ichat = new Intent(chatWindow,
                                AliasChatWindow.class);
                        ichat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        CommonMethods.SetAliasChatBundle(ichat, contact);
                        chatWindow.startActivity(ichat);
                    } else {
                        if (!TextUtils.isEmpty(PhoneNumberValue)) {
                            Intent sendIntent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("sms:"
                                            + PhoneNumberValue));
                            sendIntent
                                    .putExtra(
                                            "sms_body",
                                            "Check out ChatApp for your smartphone. Download it today https://play.google.com/store/apps/details?id=com.example.chatapp");
                            chatWindow.startActivity(sendIntent);
                        }
                    }
                }
            });

            // Sent cards hide add-contact and show a delivery tick. Only statuses "0", "1", "3",
            // "10" and "4" change the icon; other values keep the layout default.
            if (chats.isFrom_me()) {

                add_contact.setVisibility(View.GONE);
                Logs.e("chats", chats.getMsg_status() + ","
                        + chats.getChat_type());
                switch (chats.msg_status) {
                    case "0":
                        status.setImageResource(R.drawable.message_queue);
                        break;
                    case "1":
                        status.setImageResource(R.drawable.checkmark);
                        break;
                    case "3":
                        status.setImageResource(R.drawable.sent);
                        break;
                    case "10":
                        status.setImageResource(R.drawable.sent);
                        break;
                    case "4":
                        status.setImageResource(R.drawable.seen);
                        break;
                }
            } else {

                // Received cards show add-contact unless a matched alias user's username passes
                // CommonMethods.ContactsNumberExits.
                if (contact != null) {
                    if (CommonMethods.ContactsNumberExits(
                            contact.getUsername(), chatWindow)) {
                        add_contact.setVisibility(View.GONE);
                    } else {
                        add_contact.setVisibility(View.VISIBLE);
                    }
                } else {
                    add_contact.setVisibility(View.VISIBLE);
                }

                add_contact.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Opens the system contact editor prefilled with the shown name and the
                        // first phone and email, either of which may be empty.
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME,
                                name.getText().toString());
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE,
                                PhoneNumberValue);
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL,
                                EmailValue);
                        chatWindow.startActivity(intent);
                    }
                });
            }
        } catch (Exception e1) {
            // Any JSON, number-format or lookup failure is logged here, and the row is returned as
            // far as it was built.
            Logs.e("x", "x", e1);
        }
        return mRowView;
    }

}
