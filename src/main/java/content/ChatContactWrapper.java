/*
 * Builds the list row for a chat message that carries a shared contact card. It chooses the sender
 * or receiver layout and parses the message JSON for the name and the first phone and email
 * entries. It looks the phone number up in the local database, and that result decides whether the
 * action button opens a chat or sends an SMS invite. Sent rows show a delivery-status icon, while
 * received rows may offer to add the card to the device contacts. Any parse failure is logged, and
 * the partly filled row is still returned.
 */
package content;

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

import net.calbenor.ChatWindow;
import net.calbenor.R;

import org.json.JSONArray;
import org.json.JSONObject;

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.Logs;
import util.Webservices;

/**
 * The fields hold the row's views and parsed values because the click listeners read them when
 * tapped, not when the row is built, so each row needs its own wrapper instance.
 */
public class ChatContactWrapper {
	View mRowView;
	CircleImageView image;
	TextView name, invite, add_contact,time;
	ImageView status;
	Contacts contact=null;
	String PhoneNumberValue="",EmailValue="";
	/**
	 * This is an ordinary method that returns a View, not a constructor, so callers must create
	 * the wrapper first and then call it.
	 */
	public View ChatContactWrapper(Chats chats,final Activity chatWindow){
		
    	// A message sent by this user gets the sender layout and background, and any other message
    	// gets the receiver ones.
    	if(chats.isFrom_me()){
			 mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_contact_item, null);
    		CommonMethods.SenderChatTextBG(mRowView, chatWindow);
    	}else{
    		mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_contact_item, null);
    		CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);
    	}
    	
	try{
		time=(TextView) mRowView.findViewById(R.id.time);
		time.setTextSize(TypedValue.COMPLEX_UNIT_PX,ChatWindow.ChatTimeSize(chatWindow));
		 image = (CircleImageView) mRowView.findViewById(R.id.image);
			status=(ImageView)mRowView.findViewById(R.id.status);
		name = (TextView) mRowView.findViewById(R.id.name);
		 invite = (TextView) mRowView.findViewById(R.id.invite);
		add_contact=(TextView) mRowView.findViewById(R.id.add_contact);
		
		
		// The outer object must hold a "message" object and a "date" string; a missing key throws,
		// and the catch at the end skips the rest of the setup.
		JSONObject json=new JSONObject(chats.getMessage());
		Logs.e("json",json.toString());
		JSONObject contactJson=json.getJSONObject("message");
		
		String ContactName=contactJson.getString("Name");
		contactJson.optString("Image");
		
		name.setText(ContactName);
		// The date is kept as a string of epoch digits, and a non-numeric value throws
		// NumberFormatException into the outer catch.
		time.setText(chats.getTimeString(Long.parseLong(json.getString("date"))));
		DB sql=new DB(chatWindow);
			
			JSONArray phoneArray=contactJson.getJSONArray("Phone");
			// Only the first phone entry is used, and an empty array leaves contact null, so the
			// row shows "Invite".
			if(phoneArray.length()>0){
				JSONObject phoneJson=phoneArray.getJSONObject(0);
				PhoneNumberValue=phoneJson.getString("Number");
				String phonenumber=PhoneNumberValue;
				// strip the country code before looking the number up
				if(phonenumber.length()>10&&phonenumber.startsWith("+91")){
					phonenumber=phonenumber.substring(3);
				}else if(phonenumber.length()>10&&phonenumber.startsWith("91")){
					phonenumber=phonenumber.substring(2);
				}
				 
				 
				// The lookup uses the stripped number, but the SMS and add-contact actions keep
				// the original PhoneNumberValue.
				contact=sql.getSingleData(phonenumber);
			}
			JSONArray emailArray=contactJson.getJSONArray("Email");
			// Only the first email entry is kept, and EmailValue stays "" when there is none.
			if(emailArray.length()>0){
				JSONObject emailJson=emailArray.getJSONObject(0);
				EmailValue=emailJson.getString("Email");
			}
			
					name.setTextSize(TypedValue.COMPLEX_UNIT_PX,ChatWindow.ChatTextSize(chatWindow));
					time.setTextSize(TypedValue.COMPLEX_UNIT_PX,ChatWindow.ChatTimeSize(chatWindow));
			
		// A matched local contact also gets a profile picture, built from the picture base URL,
		// the username and ".jpg".
		if(contact!=null){
			invite.setText("Message");
			CommonMethods.SetProfileImage(Webservices.pic_url+contact.getUsername()+".jpg", chatWindow, image);
		}else{
			invite.setText("Invite");
		}	
			invite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A known contact opens a chat window in a new task. Otherwise an SMS draft
					// goes to the card's number, and nothing happens when the card had no phone.
					if(contact!=null){
						Intent intent=new Intent(chatWindow, ChatWindow.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						CommonMethods.SetNormalChatBundle(intent, contact.getUsername(),contact.getStatus(),contact.getImage_url(),contact.getHashTag(),Constants.NON_VERIFY_CONTACTS);
						chatWindow.startActivity(intent);
					}else{
						if(!TextUtils.isEmpty(PhoneNumberValue)){
							Intent sms = new Intent(Intent.ACTION_VIEW,Uri.parse("sms:"+PhoneNumberValue));
							sms.putExtra("sms_body","Check out CalbeNor for your smartphone. Download it today https://play.google.com/store/apps/details?id=net.calbenor"); 
							chatWindow.startActivity(sms); 
						}
					}
				}
			});
		// Sent rows never offer add-contact, and their status icon follows msg_status; a value not
		// listed leaves the layout's default icon.
		if(chats.isFrom_me()){
			add_contact.setVisibility(View.GONE);
			Logs.e("chats",chats.getMsg_status()+","+chats.getChat_type());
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
			
		}else{
			
			// The add-contact button is hidden only when the number matched a local contact that
			// CommonMethods reports as already present.
			if(contact!=null&&CommonMethods.ContactsNumberExits(contact.getUsername(), chatWindow)){
				add_contact.setVisibility(View.GONE);
				
			}else{
				add_contact.setVisibility(View.VISIBLE);
			}
				add_contact.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This opens the system insert-contact screen prefilled from the row, and a
					// missing phone or email is passed as "".
					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
					intent.putExtra(ContactsContract.Intents.Insert.NAME, name.getText().toString());
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, PhoneNumberValue);
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL, EmailValue);
					chatWindow.startActivity(intent);
				}
			});
			
		}
	}catch (Exception e) {
		Logs.e("x", "x", e);
	}	
		return mRowView;
	}

}
