/*
 * Builds the list row for a chat message that carries a file transfer. It reads the current
 * connection type and the matching download preference, inflates the sender or receiver layout,
 * and fills the name and extension from the message JSON. The progress wheel, stop and retry
 * buttons are then toggled from the upload or download counter, msg_status and whether the local
 * file exists. Starting and stopping transfers is handed to ChatWindow methods keyed by message id
 * and list position. Tapping the row opens the local file or shows an alert when it is missing.
 */
package content;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;

import model.Chats;

import net.calbenor.ChatWindow;
import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;

import util.CommonMethods;
import util.Logs;
import util.SettingsConstants;

/**
 * The fields keep the message id, position and parsed JSON after the method returns, because the
 * click listeners read them when tapped; each row needs its own instance.
 */
public class ChatFileWrapper {
	 View mRowView;
	RelativeLayout layout;
	TextView Extension,name,time;
	ImageView status,download,stop;
	ProgressWheel wheel;
	Chats chatItem;
	private Activity chatWindow;
	private String msg_id;
	private JSONObject json;
	int pos;
	/**
	 * An ordinary method returning a View, not a constructor; pos is passed to ChatWindow so it
	 * can find this row again.
	 */
	public View ChatFileWrapper(final Chats chatItem,final Activity chatWindow,final int pos){
		this.chatWindow=chatWindow;
		this.chatItem=chatItem;
		this.pos=pos;
		NotificationsPreferences np=new NotificationsPreferences(chatWindow);
		String WhileDownload="0,0,0,0";
		// connectionType is read once here, so the retry listeners check the state from when the
		// row was built, not when the button is tapped.
		final int connectionType = ChatWindow.CheckConnectionValue(chatWindow);
		// Each of 3, 2 and 1 selects a different preference string, and any other value keeps the
		// "0,0,0,0" default.
		if (connectionType == 3) {
			WhileDownload=np.GetWhenConnectedwifi();
		} else if (connectionType == 2) {
			WhileDownload=np.GetWhenRoaming();
		} else if (connectionType == 1) {
			WhileDownload=np.GetWhenUsingmobiledata();
		} 
		Logs.d("ChatFileData", ":WD:"+WhileDownload+":CT:"+connectionType);
		 WhileDownload.split(",");
		  msg_id=chatItem.getMessageid();
		if(chatItem.isFrom_me()){
			 mRowView = chatWindow.getLayoutInflater().inflate(R.layout.sender_file_transfer_item, null);
			CommonMethods.SenderChatTextBG(mRowView, chatWindow);
		}else{
			 mRowView = chatWindow.getLayoutInflater().inflate(R.layout.receiver_file_tranfer_item, null);
			CommonMethods.ReceiverChatTextBG(mRowView, chatWindow);
		}
		wheel = (ProgressWheel) mRowView.findViewById(R.id.progress);
		Logs.e("op", chatItem.msg_status+","+chatItem.chat_type);
    	 stop=(ImageView)mRowView.findViewById(R.id.stopprogress);
		layout=(RelativeLayout)mRowView.findViewById(R.id.llChatItem);
	 download=(ImageView)mRowView.findViewById(R.id.retry);
		    Extension=(TextView) mRowView.findViewById(R.id.extension);
		    name=(TextView) mRowView.findViewById(R.id.name);
		    time=(TextView) mRowView.findViewById(R.id.time);
		    name.setTextSize(TypedValue.COMPLEX_UNIT_PX,ChatWindow.ChatTextSize(chatWindow));
			time.setTextSize(TypedValue.COMPLEX_UNIT_PX,ChatWindow.ChatTimeSize(chatWindow));
							status=(ImageView)mRowView.findViewById(R.id.status);
				try{
					json=new JSONObject(chatItem.getMessage());
					Logs.e("json",json.toString());
					JSONObject location=json.getJSONObject("message");
					String FileName=location.getString("FileName");
					String FileLocalPath=location.getString("LocalPath");
					name.setText(FileName);
					// For "/sdcard/report.pdf", lastIndexOf gives the dot's index and the text
					// after it, "pdf"; a path with no dot gives -1 + 1 = 0, so the whole path is
					// shown.
					String FileExtension=FileLocalPath.substring(FileLocalPath.lastIndexOf(".")+1);
					Extension.setText(FileExtension);
					time.setText(chatItem.getTimeString(Long.parseLong(json.getString("date"))));
					// On sent rows both buttons start hidden. The file check below may show retry,
					// and the upload checks after it can override that, so their order decides the
					// final state.
					if(chatItem.isFrom_me()){
						wheel.setBarColor(Color.GREEN);
						stop.setVisibility(View.GONE);
						download.setVisibility(View.GONE);
						
						try {
							String sendFilePath=json.getJSONObject("message").getString("LocalPath");
							// When the file being sent is no longer on disk, retry asks ChatWindow
							// to upload again, but only if the connection was not type 0 and the
							// activity really is a ChatWindow.
							if(!TextUtils.isEmpty(sendFilePath)&&	new File(sendFilePath).exists()){
								download.setVisibility(View.GONE);
							}else{
								stop.setVisibility(View.GONE);
								download.setVisibility(View.VISIBLE);
								download.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if(connectionType!=0){
											if(chatWindow instanceof ChatWindow){
												((ChatWindow)chatWindow).SendUploadIntentService(msg_id,ChatFileWrapper.this.pos);
											}
										}
									}
								});
							}
						} catch (JSONException e) {
							
						}	
						
						
						// A non-negative upload counter means a transfer is running, so the wheel
						// spins and stop replaces retry. Stop resets the buttons before telling
						// ChatWindow to cancel.
						if(chatItem.getUpload()>=0){
							wheel.spin();
							download.setVisibility(View.GONE);
							 stop.setVisibility(View.VISIBLE);
							 stop.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										stop.setVisibility(View.GONE);
										wheel.stopSpinning();
										download.setVisibility(View.VISIBLE);
										((ChatWindow)chatWindow).stopUploadVolley(msg_id,ChatFileWrapper.this.pos);
									}
								});
						}else if(chatItem.msg_status.equals("5")){
							stop.setVisibility(View.GONE);
							download.setVisibility(View.VISIBLE);
							download.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(connectionType!=0){
										if(chatWindow instanceof ChatWindow){
											((ChatWindow)chatWindow).SendUploadIntentService(msg_id,ChatFileWrapper.this.pos);
										}
									}
								}
							});	
						}
						// Several values ("0", "2", "5" and "6") share the queue icon, and any
						// unlisted value keeps the layout's default.
						switch (chatItem.msg_status) {
			 			case "0":
			 				status.setImageResource(R.drawable.message_queue);
			 				break;
			 			case "1":
			 				status.setImageResource(R.drawable.checkmark);
			 				break;
			 			case "2":
			 				status.setImageResource(R.drawable.message_queue);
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
			 			case "5":
			 				status.setImageResource(R.drawable.message_queue);
			 				break;
			 			case "6":
			 				status.setImageResource(R.drawable.message_queue);
			 				break;
						}
						
						
					}else{
						wheel.setBarColor(Color.BLUE);
					    // Received rows work the same way with the download counter: a
					    // non-negative value spins the wheel and lets stop cancel the download
					    // through ChatWindow.
					    if(chatItem.getDownload()>=0){
							wheel.spin();
							download.setVisibility(View.GONE);
							stop.setVisibility(View.VISIBLE);
							stop.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									stop.setVisibility(View.GONE);
									wheel.stopSpinning();
									download.setVisibility(View.VISIBLE);
									((ChatWindow)chatWindow).stopDownLoadVolley(msg_id,ChatFileWrapper.this.pos);
								}
							});
						}else if(chatItem.getMsg_status().equalsIgnoreCase("5")){
							download.setVisibility(View.VISIBLE);
							stop.setVisibility(View.GONE);
							download.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(connectionType!=0){
									if(chatWindow instanceof ChatWindow){
										((ChatWindow)chatWindow).SendDownLoadIntentService(msg_id,ChatFileWrapper.this.pos);
									}
									}
								}
							});	
							
						}else{
							// In any other state, retry appears only when the downloaded file is
							// not at LocalPath.
							try {
								String sendFilePath=json.getJSONObject("message").getString("LocalPath");
								if(!TextUtils.isEmpty(sendFilePath)&&	new File(sendFilePath).exists()){
									download.setVisibility(View.GONE);
								}else{
									download.setVisibility(View.VISIBLE);
									stop.setVisibility(View.GONE);
									download.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											if(connectionType!=0){
											if(chatWindow instanceof ChatWindow){
												((ChatWindow)chatWindow).SendDownLoadIntentService(msg_id,ChatFileWrapper.this.pos);
											}
											}
										}
									});
								}
							} catch (JSONException e) {
								
							}			
					
						}
						
						
					}
			
				}catch (Exception e) {
					// A parse failure is logged and the rest of the setup above is skipped; json
					// stays null only if the message text itself was not valid JSON.
					Logs.e("e", "e", e);
				}	   
		Logs.e("chats", chatItem.getMsg_status()+","+chatItem.getChat_type());
			mRowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no parsed JSON there is no path to open, so taps are ignored.
					if(json==null){
						return;
					}
					try {
						String FileLocalPath=json.getJSONObject("message").getString("LocalPath");
						// An existing local file is opened through CommonMethods, and an empty or
						// missing path shows the settings alert instead.
						if(!TextUtils.isEmpty(FileLocalPath)&&	new File(FileLocalPath).exists()){
							CommonMethods.OpenFileWappter(chatWindow, FileLocalPath);
						}else{
							SettingsConstants.ShowAlertDialog(chatWindow);
						}
					} catch (JSONException e) {
					
					}
					
				 
				}
			});
			return mRowView;
	}   
	
}
