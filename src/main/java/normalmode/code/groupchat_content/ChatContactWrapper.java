/*
 * Builds the list row for a shared-contact chat message. It parses the message's JSON card, shows
 * its name and time, and looks up the card's first phone number in the local DB. A match makes the
 * main button open a chat with that contact and loads their profile picture; no match turns it
 * into an SMS invite. Incoming rows also show the sender's name and can offer to add the card to
 * the device contacts. Any parse or lookup failure is logged and the partly filled row is still
 * returned.
 */
package normalmode.code.groupchat_content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import model.Chats;
import model.Contacts;

import net.calbenor.ChatWindow;
import net.calbenor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sql.DB;

import util.CommonMethods;
import util.Logs;
import util.Webservices;

/**
 * Keeps the row's views and the card's first phone number, first email and matched contact as
 * fields, which the click listeners read when clicked.
 */
public class ChatContactWrapper {
    View mRowView;
    TextView time;
    CircleImageView image;
    ImageView status;
    TextView name;
    TextView invite;
    TextView add_contact;
    /**
     * Stays null when the card has no phone entry or the DB has no match for it.
     */
    Contacts contact = null;
    String PhoneNumberValue = "";
    String EmailValue = "";
    /**
     * Builds and returns the row. Each call overwrites the instance fields, so sharing one
     * instance across rows would make earlier rows' buttons act on the latest card.
     */
    public View ChatContactWrapper(Chats chatItem, final Activity chatWindow) {
        if (chatItem.isFrom_me()) {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_contact_item, null);
            CommonMethods.SenderChatTextBG(mRowView, chatWindow);
        } else {
            mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_contact_item, null);
            CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);
        }
        try {
            time = (TextView)mRowView.findViewById(R.id.time);
            image = (CircleImageView)mRowView.findViewById(R.id.image);
            status = (ImageView)mRowView.findViewById(R.id.status);
            name = (TextView)mRowView.findViewById(R.id.name);
            invite = (TextView)mRowView.findViewById(R.id.invite);
            add_contact = (TextView)mRowView.findViewById(R.id.add_contact);
            // "Name", "Phone", "Email" and "date" are required. If one is missing, the remaining
            // setup is skipped through the catch at the end, while fields already set stay set.
            JSONObject item = new JSONObject(chatItem.getMessage());
            Logs.e("json",item.toString());

            JSONObject message = item.getJSONObject("message");
            String strName = message.getString("Name");
            String strImage = message.optString("Image");
            name.setText(strName);
            time.setText(chatItem.getTimeString(Long.parseLong(item.getString("date"))));
            DB db = new DB(chatWindow);

            JSONArray phoneArray = message.getJSONArray("Phone");
            if (phoneArray.length() > 0) {
                PhoneNumberValue = phoneArray.getJSONObject(0).getString("Number");
                // strip the country code only for the lookup; the shown number stays as received
                String lookupNumber = PhoneNumberValue;
                // For example, "+911234567890" (13 characters, contains "+91") becomes
                // "1234567890", and "911234567890" (12 characters, starts with "91") also becomes
                // "1234567890". Numbers of 10 characters or fewer are looked up unchanged.
                if(lookupNumber.length()>10 && lookupNumber.contains("+91") ){
                    lookupNumber = lookupNumber.replace("+91","");
                }else if(lookupNumber.length()>10 && lookupNumber.startsWith("91") ){
                    lookupNumber = lookupNumber.substring(2);
                }
                contact = db.getSingleData(lookupNumber);
            }

            // Only the first email is kept. An empty array leaves EmailValue as "".
            JSONArray emailArray = message.getJSONArray("Email");
            if (emailArray.length() > 0) {
                EmailValue = emailArray.getJSONObject(0).getString("Email");
            }


            name.setTextSize(0, ChatWindow. ChatTextSize(chatWindow));

            time.setTextSize(0, ChatWindow. ChatTimeSize(chatWindow));
            // The label and the click action both depend on whether the DB lookup found a contact.
            if (contact != null) {
                invite.setText("Message");
                // The picture URL is the Webservices base plus the contact's username and ".jpg".
                String image_url = Webservices.pic_url+contact.getUsername() + ".jpg";
                CommonMethods.SetProfileImage(image_url, chatWindow, image);
            } else {
                invite.setText("Invite");
            }
            invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A found contact opens a ChatWindow for them in a new task, with the
                    // contact's details bundled. Otherwise an SMS composer with a fixed invitation
                    // body opens, unless no phone number was read.
                    if (contact != null) {
                        Intent intent = new Intent(chatWindow, ChatWindow.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        CommonMethods.SetNormalChatBundle(intent,contact.getUsername(),contact.getStatus(),contact.getImage_url(),contact.getHashTag(),contact.getVerify());
                        chatWindow.startActivity(intent);
                    } else {
                        if (!TextUtils.isEmpty(PhoneNumberValue)) {
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + PhoneNumberValue));
                            smsIntent.putExtra("sms_body", "Check out WhatsApp for your smartphone. Download it today https://play.google.com/store/apps/details?id=com.example.messenger");
                            chatWindow.startActivity(smsIntent);
                        }
                    }
                }
            });

            // Outgoing cards never offer "add contact". Only the five listed statuses change the
            // status icon.
            if (chatItem.isFrom_me()) {
                add_contact.setVisibility(View.GONE);
                Logs.e("chats", chatItem.getMsg_status() + "," + chatItem.getChat_type());
                switch (chatItem.msg_status) {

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
                TextView UserName = (TextView)mRowView.findViewById(R.id.username);
                UserName.setVisibility(View.VISIBLE);
                try{
                    UserName.setText(CommonMethods.contactExists(item.getString("from"),chatWindow));
                }catch (JSONException e){
                }

                // The button is hidden only when the DB match exists and
                // CommonMethods.ContactsNumberExits also reports the username as present.
                if ((contact != null) && (CommonMethods.ContactsNumberExits(contact.getUsername(), chatWindow))) {
                    add_contact.setVisibility(View.GONE);
                } else {
                    add_contact.setVisibility(View.VISIBLE);
                }
                add_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system insert-contact screen, prefilled with the displayed
                        // name and the first phone and email, which may be empty strings.
                        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

                        intent.putExtra(ContactsContract.Intents.Insert.NAME, name.getText().toString());
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, PhoneNumberValue);
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, EmailValue);

                        chatWindow.startActivity(intent);
                    }
                });

            }
        } catch (Exception e) {
            Logs.e("x", "x", e);
        }

        return mRowView;
    }

}
