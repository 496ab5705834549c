/*
 * Applies stored notification preferences (sound, vibration and light) to a
 * NotificationCompat.Builder, and holds the preference keys and defaults that go with them. Every
 * chat and group method first reads a message-tone switch. When that switch is off, only the sound
 * is cleared. Otherwise a tone URI, a vibrate code and a light code are mapped onto the builder.
 * The values come from a JSONObject passed in by the Custom methods, from
 * NotificationsPreferences, or from AliasNotificationsPreferences in the alias variants. The
 * builder is changed but never built, so callers must apply these settings before building the
 * notification.
 */
package util;

import alias.code.preferences.AliasNotificationsPreferences;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;

public class SettingsConstants 
{
	/**
	 * DEFAULT_UNREAD_PENDING is the only final field here, so any code can reassign the other
	 * statics and readers see the last assigned value.
	 */
	public static String ENABLED = "enabled";

	/**
	 * Default strings of four comma-separated values each, one string each for mobile data, Wi-Fi
	 * and roaming.
	 */
	public static String WHEN_USING_MOBILE_DEFAULT = "1,0,0,0";
	public static String WHEN_USING_WIFI_DEFAULT = "1,1,1,1";
	public static String WHEN_USING_ROAMING_DEFAULT = "0,0,0,0";

	/**
	 * These have no initializer, so they hold 0 until some code assigns them.
	 */
	public static int DEFAULT_PRIVACY_LAST_SEEN;
	public static int DEFAULT_PRIVACY_STATUS_SEEN;
	public static int DEFAULT_PRIVACY_PROFILE_SEEN;

	/**
	 * Key names under which the three privacy values are stored.
	 */
	public static String PRIVACY_LAST_SEEN = "lastseenValue";
	public static String PRIVACY_PROFILE_SEEN = "profilepicValue";
	public static String PRIVACY_STATUS_SEEN = "statuseenValue";

	/**
	 * Default codes on the same scale as the vibrate and light switches below: vibrate code 1
	 * selects the {1000, 1000} pattern, and light code 6 selects Color.BLUE.
	 */
	public static int  DEFAULT_VIBRATE =   1;
	public static int  DEFAULT_LIGHT = 6 ;
	/**
	 * The Custom methods read this key from their JSON object as an optional tone URI string, and
	 * read CHAT_VIBRATE and CHAT_LIGHT there as required integer codes.
	 */
	public static String CHAT_TONE="chat_tone";
	public static final String DEFAULT_UNREAD_PENDING = "10";

	/**
	 * Key names for alert-channel and call-channel settings, paired with tone, vibrate and light.
	 */
	public static String ALERT_VIBRATE="alert_vibrate";
	public static String ALERT_LIGHT="alert_light"; 
	public static String ALERT_TONE="alert_tone";
	public static String CHAT_VIBRATE="chat_vibrate"; 
	public static String CHAT_LIGHT="chat_light"; 
	
	public static String CALL_VIBRATE="call_vibrate"; 
	public static String CALL_TONE="call_tone";

	/**
	 * Get Default Ring Tone
	 */
	public static String GetDefaultRingTone(Context context, int type){

		// Resolves the system default URI for the given RingtoneManager type, then loads that
		// Ringtone only to read its display title.
		Uri uri=RingtoneManager.getActualDefaultRingtoneUri(context, type);
		Ringtone ringtone=RingtoneManager.getRingtone(context, uri);
		return ringtone.getTitle(context);
	}

	/**
	 * Applies the chat notification settings stored in the given object.
	 * @param context
	 * @param mBuilder
	 * @param value
	 * @throws JSONException 
	 */
	public static void CustomChatNotification(Context context,Builder mBuilder,JSONObject value) throws JSONException{


		NotificationsPreferences userSettingsInfoPrefs = new NotificationsPreferences(context);
		boolean isAlertTone = userSettingsInfoPrefs.GetMessageToneState();

		// The JSON object supplies only the per-chat values; whether any of them is applied still
		// depends on the message-tone switch.
		if(isAlertTone)
		{ 

			//set tone  	

			if(value.has(SettingsConstants.CHAT_TONE)&&!TextUtils.isEmpty(value.getString(SettingsConstants.CHAT_TONE))){
				// A custom tone needs the key present and a non-empty string; otherwise the app's
				// default message sound from CommonMethods is used.
				mBuilder.setSound(Uri.parse(value.getString(SettingsConstants.CHAT_TONE)));	
			}else{
				//default tone
				mBuilder.setSound(CommonMethods.MessageDefaultValue(context));
			}

			//set vibrate
			switch (value.getInt(SettingsConstants.CHAT_VIBRATE)) {
			// getInt throws JSONException when chat_vibrate is absent or not numeric, so the
			// object must carry this key even though chat_tone is optional. Code 0, or any code
			// not listed, leaves the builder's vibrate pattern unchanged.
			case 0:

				break;
			// Android patterns alternate off and on durations, starting with a delay, so {1000,
			// 1000} waits 1 s and then vibrates for 1 s.
			case 1:
				// vibrate each 1 seconds
				mBuilder.setVibrate(new long[] { 1000, 1000 });

				break;
			// {500, 1000} waits half a second, then vibrates for one second.
			case 2:
				// vibrate each .5 seconds
				mBuilder.setVibrate(new long[] { 500, 1000 });

				break;
			// Same delay as code 2, but vibrates for three seconds.
			case 3:
				mBuilder.setVibrate(new long[] { 500, 3000 });

				break;


			default:
				break;
			}

			//set light
			switch (	value.getInt(SettingsConstants.CHAT_LIGHT)) {
			// chat_light is also required by getInt. Codes 1 to 7 choose a color that blinks 1000
			// ms on and 1000 ms off, and any other code sets no light. For example, DEFAULT_LIGHT
			// 6 lands on Color.BLUE.
			case 1:

				mBuilder.setLights(Color.WHITE,1000,1000);
				break;
			case 2:

				mBuilder.setLights(Color.RED,1000,1000);
				break;

			case 3:

				mBuilder.setLights(Color.YELLOW,1000,1000);
				break;

			case 4:

				mBuilder.setLights(Color.GREEN,1000,1000);
				break;
			case 5:

				mBuilder.setLights(Color.CYAN,1000,1000);
				break;
			case 6:

				mBuilder.setLights(Color.BLUE,1000,1000);
				break;

			case 7:

				// This is the only color parsed from a hex string rather than taken from a Color
				// constant.
				mBuilder.setLights(Color.parseColor("#800080"),1000,1000);
				break;
			}   

		}
		else
		{
			// Only the sound is cleared here, which removes any sound set earlier on this builder;
			// vibrate and light are left as the caller set them.
			mBuilder.setSound(null);


		}
	}
	/**
	 * Setting chat notification
	 * @param context
	 * @param mBuilder
	 */
	public static void SettingChatNotification(Context context,Builder mBuilder)
	{

		// Same mapping as CustomChatNotification, but tone, vibrate and light all come from the
		// stored chat preferences, so no JSONException is involved.
		NotificationsPreferences userSettingsInfoPrefs = new NotificationsPreferences(context);
		boolean isAlertTone = userSettingsInfoPrefs.GetMessageToneState();

		if(isAlertTone)
		{ 

			//set tone  	

			if(!TextUtils.isEmpty(userSettingsInfoPrefs.GetNotificationToneChat())){
				// An empty stored tone string means no custom choice, so the default message sound
				// is used.
				mBuilder.setSound(Uri.parse(userSettingsInfoPrefs.GetNotificationToneChat()));	
			}else{
				//default tone
				mBuilder.setSound(CommonMethods.MessageDefaultValue(context));
			}

			//set vibrate
			switch (userSettingsInfoPrefs.GetVibrateChat()) {
			// The stored vibrate code uses the same scale: only 1 to 3 set a pattern.
			case 0:

				break;
			case 1:
				// vibrate each 1 seconds
				mBuilder.setVibrate(new long[] { 1000, 1000 });

				break;
			case 2:
				// vibrate each .5 seconds
				mBuilder.setVibrate(new long[] { 500, 1000 });

				break;
			case 3:
				mBuilder.setVibrate(new long[] { 500, 3000 });

				break;


			default:
				break;
			}

			//set light
			switch (	userSettingsInfoPrefs.GetNotificationLightChat()) {
			case 1:

				mBuilder.setLights(Color.WHITE,1000,1000);
				break;
			case 2:

				mBuilder.setLights(Color.RED,1000,1000);
				break;

			case 3:

				mBuilder.setLights(Color.YELLOW,1000,1000);
				break;

			case 4:

				mBuilder.setLights(Color.GREEN,1000,1000);
				break;
			case 5:

				mBuilder.setLights(Color.CYAN,1000,1000);
				break;
			case 6:

				mBuilder.setLights(Color.BLUE,1000,1000);
				break;

			case 7:

				mBuilder.setLights(Color.parseColor("#800080"),1000,1000);
				break;
			}   

		}
		else
		{
			mBuilder.setSound(null);


		}



	}


	/**
	 * Applies fixed effects with no preference lookup or message-tone check: vibrate after a 500
	 * ms delay for 1000 ms, and a red light 3000 ms on and 3000 ms off. The sound is left
	 * untouched.
	 */
	public static void SettingAlertNotification(Builder mBuilder){

		mBuilder.setVibrate(new long[]{500, 1000});


		mBuilder.setLights(Color.RED, 3000, 3000);


	}



	/**
	 * Chat mapping that reads the switch, tone, vibrate and light from
	 * AliasNotificationsPreferences, independently of the main preferences.
	 */
	public static void SettingChatNotificationAlias(Context context,Builder mBuilder) {  

		AliasNotificationsPreferences userSettingsInfoPrefs = new AliasNotificationsPreferences(context);
		boolean isAlertTone = userSettingsInfoPrefs.GetMessageToneState();

		if(isAlertTone)
		{ 

			//set tone  	
			if(!TextUtils.isEmpty(userSettingsInfoPrefs.GetNotificationToneChat())){
				mBuilder.setSound(Uri.parse(userSettingsInfoPrefs.GetNotificationToneChat()));	
			}else{
				//default tone
				mBuilder.setSound(CommonMethods.MessageDefaultValue(context));
			}

			//set vibrate
			switch (userSettingsInfoPrefs.GetVibrateChat()) {
			case 0:

				break;
			case 1:
				// vibrate each 1 seconds
				mBuilder.setVibrate(new long[] { 1000, 1000 });

				break;
			case 2:
				// vibrate each .5 seconds
				mBuilder.setVibrate(new long[] { 500, 1000 });

				break;
			case 3:
				mBuilder.setVibrate(new long[] { 500, 3000 });

				break;


			default:
				break;
			}

			//set light
			switch (	userSettingsInfoPrefs.GetNotificationLightChat()) {
			case 1:

				mBuilder.setLights(Color.WHITE,1000,1000);
				break;
			case 2:

				mBuilder.setLights(Color.RED,1000,1000);
				break;

			case 3:

				mBuilder.setLights(Color.YELLOW,1000,1000);
				break;

			case 4:

				mBuilder.setLights(Color.GREEN,1000,1000);
				break;
			case 5:

				mBuilder.setLights(Color.CYAN,1000,1000);
				break;
			case 6:

				mBuilder.setLights(Color.BLUE,1000,1000);
				break;

			case 7:

				mBuilder.setLights(Color.parseColor("#800080"),1000,1000);
				break;
			}   

		}
		else
		{
			mBuilder.setSound(null);


		}
	}

	/**
	 * Tone, vibrate and light come from the flasher-specific getters, but the on/off gate is the
	 * same GetMessageToneState used for ordinary chats.
	 */
	public static void SettingChatNotificationFlasher(Context context,Builder mBuilder) {                


		NotificationsPreferences userSettingsInfoPrefs = new NotificationsPreferences(context);
		boolean isAlertTone = userSettingsInfoPrefs.GetMessageToneState();

		if(isAlertTone)
		{ 

			//set tone  
			if(!TextUtils.isEmpty(userSettingsInfoPrefs.GetNotificationToneFlasherChat())){
				mBuilder.setSound(Uri.parse(userSettingsInfoPrefs.GetNotificationToneFlasherChat()));	
			}else{
				//default tone
				mBuilder.setSound(CommonMethods.MessageDefaultValue(context));
			}

			//set vibrate
			switch (userSettingsInfoPrefs.GetVibrateFlasherChat()) {
			case 0:

				break;
			case 1:
				// vibrate each 1 seconds
				mBuilder.setVibrate(new long[] { 1000, 1000 });

				break;
			case 2:
				// vibrate each .5 seconds
				mBuilder.setVibrate(new long[] { 500, 1000 });

				break;
			case 3:
				mBuilder.setVibrate(new long[] { 500, 3000 });

				break;


			default:
				break;
			}

			//set light
			switch (	userSettingsInfoPrefs.GetNotificationLightFlasherChat()) {
			case 1:

				mBuilder.setLights(Color.WHITE,1000,1000);
				break;
			case 2:

				mBuilder.setLights(Color.RED,1000,1000);
				break;

			case 3:

				mBuilder.setLights(Color.YELLOW,1000,1000);
				break;

			case 4:

				mBuilder.setLights(Color.GREEN,1000,1000);
				break;
			case 5:

				mBuilder.setLights(Color.CYAN,1000,1000);
				break;
			case 6:

				mBuilder.setLights(Color.BLUE,1000,1000);
				break;

			case 7:

				mBuilder.setLights(Color.parseColor("#800080"),1000,1000);
				break;
			}   

		}
		else
		{
			mBuilder.setSound(null);


		}
	}

	/**
	 * Applies the group chat notification settings stored in the given object.
	 * @param context
	 * @param mBuilder
	 * @param value
	 * @throws JSONException 
	 */
	public static void CustomChatGroupNotification(Context context,Builder mBuilder,JSONObject value) throws JSONException{

		// Reads the same chat_tone, chat_vibrate and chat_light keys as CustomChatNotification;
		// there are no group-specific keys.
		NotificationsPreferences userSettingsInfoPrefs = new NotificationsPreferences(context);
		boolean isAlertTone = userSettingsInfoPrefs.GetMessageToneState();

		if(isAlertTone)
		{ 

			//set tone  	

			if(value.has(SettingsConstants.CHAT_TONE)&&!TextUtils.isEmpty(value.getString(SettingsConstants.CHAT_TONE))){
				mBuilder.setSound(Uri.parse(value.getString(SettingsConstants.CHAT_TONE)));	
			}else{
				//default tone
				mBuilder.setSound(CommonMethods.MessageDefaultValue(context));
			}

			//set vibrate
			switch (value.getInt(SettingsConstants.CHAT_VIBRATE)) {
			// A missing vibrate or light key throws after the sound has already been set, which
			// leaves the builder partly configured.
			case 0:

				break;
			case 1:
				// vibrate each 1 seconds
				mBuilder.setVibrate(new long[] { 1000, 1000 });

				break;
			case 2:
				// vibrate each .5 seconds
				mBuilder.setVibrate(new long[] { 500, 1000 });

				break;
			case 3:
				mBuilder.setVibrate(new long[] { 500, 3000 });

				break;


			default:
				break;
			}

			//set light
			switch (	value.getInt(SettingsConstants.CHAT_LIGHT)) {
			case 1:

				mBuilder.setLights(Color.WHITE,1000,1000);
				break;
			case 2:

				mBuilder.setLights(Color.RED,1000,1000);
				break;

			case 3:

				mBuilder.setLights(Color.YELLOW,1000,1000);
				break;

			case 4:

				mBuilder.setLights(Color.GREEN,1000,1000);
				break;
			case 5:

				mBuilder.setLights(Color.CYAN,1000,1000);
				break;
			case 6:

				mBuilder.setLights(Color.BLUE,1000,1000);
				break;

			case 7:

				mBuilder.setLights(Color.parseColor("#800080"),1000,1000);
				break;
			}   

		}
		else
		{
			mBuilder.setSound(null);


		}
	}


	/**
	 * Setting group notification
	 * @param context
	 * @param mBuilder
	 */
	public static void SettingGroupNotification(Context context,Builder mBuilder)
	{

		// Tone, vibrate and light come from the group getters, while the gate is the same
		// message-tone switch that chats use.
		NotificationsPreferences userSettingsInfoPrefs = new NotificationsPreferences(context);
		boolean isAlertTone = userSettingsInfoPrefs.GetMessageToneState();

		if(isAlertTone)
		{ 

			//set tone  	
			if(!TextUtils.isEmpty(userSettingsInfoPrefs.GetNotificationToneGroup())){
				mBuilder.setSound(Uri.parse(userSettingsInfoPrefs.GetNotificationToneGroup()));	
			}else{
				//default tone
				mBuilder.setSound(CommonMethods.MessageDefaultValue(context));
			}

			//set vibrate
			switch (userSettingsInfoPrefs.GetVibrateGroup()) {
			case 0:

				break;
			case 1:
				// vibrate each 1 seconds
				mBuilder.setVibrate(new long[] { 1000, 1000 });

				break;
			case 2:
				// vibrate each .5 seconds
				mBuilder.setVibrate(new long[] { 500, 1000 });

				break;
			case 3:
				mBuilder.setVibrate(new long[] { 500, 3000 });

				break;


			default:
				break;
			}

			//set light
			switch (userSettingsInfoPrefs.GetNotificationLightGroup()) {
			case 1:

				mBuilder.setLights(Color.WHITE,1000,1000);
				break;
			case 2:

				mBuilder.setLights(Color.RED,1000,1000);
				break;

			case 3:

				mBuilder.setLights(Color.YELLOW,1000,1000);
				break;

			case 4:

				mBuilder.setLights(Color.GREEN,1000,1000);
				break;
			case 5:

				mBuilder.setLights(Color.CYAN,1000,1000);
				break;
			case 6:

				mBuilder.setLights(Color.BLUE,1000,1000);
				break;

			case 7:

				mBuilder.setLights(Color.parseColor("#800080"),1000,1000);
				break;
			}   

		}
		else
		{
			mBuilder.setSound(null);

		}
	}

	/**
	 * Group mapping gated by the alias message-tone switch, not the main one.
	 */
	public static void SettingGroupNotificationAlias(Context context,Builder mBuilder) {

		AliasNotificationsPreferences userSettingsInfoPrefs = new AliasNotificationsPreferences(context);
		boolean isAlertTone = userSettingsInfoPrefs.GetMessageToneState();

		if(isAlertTone)
		{ 

			//set tone  	
			if(!TextUtils.isEmpty(userSettingsInfoPrefs.GetNotificationToneGroup())){
				mBuilder.setSound(Uri.parse(userSettingsInfoPrefs.GetNotificationToneGroup()));	
			}else{
				//default tone
				mBuilder.setSound(CommonMethods.MessageDefaultValue(context));
			}

			//set vibrate
			switch (userSettingsInfoPrefs.GetVibrateGroup()) {
			case 0:

				break;
			case 1:
				// vibrate each 1 seconds
				mBuilder.setVibrate(new long[] { 1000, 1000 });

				break;
			case 2:
				// vibrate each .5 seconds
				mBuilder.setVibrate(new long[] { 500, 1000 });

				break;
			case 3:
				mBuilder.setVibrate(new long[] { 500, 3000 });

				break;


			default:
				break;
			}

			//set light
			switch (userSettingsInfoPrefs.GetNotificationLightGroup()) {
			case 1:

				mBuilder.setLights(Color.WHITE,1000,1000);
				break;
			case 2:

				mBuilder.setLights(Color.RED,1000,1000);
				break;

			case 3:

				mBuilder.setLights(Color.YELLOW,1000,1000);
				break;

			case 4:

				mBuilder.setLights(Color.GREEN,1000,1000);
				break;
			case 5:

				mBuilder.setLights(Color.CYAN,1000,1000);
				break;
			case 6:

				mBuilder.setLights(Color.BLUE,1000,1000);
				break;

			case 7:

				mBuilder.setLights(Color.parseColor("#800080"),1000,1000);
				break;
			}   

		}
		else
		{
			mBuilder.setSound(null);

		}
	}


	/**
	 * instance push by parameter 
	 * 
	 * @param privacyType        Options type
	 * @param position        Select option data 
	 * @return JSonObject
	 * @throws JSONException
	 */
	public static JSONObject InstancePushSettingNotification(String userName,int privacyType, int position) throws JSONException {
		// Builds a flat payload. For example, userName "u1", privacyType 2 and position 1 give
		// {"case":10,"userName":"u1","privacyType":2,"position":1}. The value 10 is the same on
		// every call.
		JSONObject options = new JSONObject();
		options.put("case", 10);
		options.put("userName", userName);


		options.put("privacyType", privacyType);
		options.put("position", position);

		return options;
	}


	/**
	 * Same payload with "module":"alias" added, which is the only key that tells the two variants
	 * apart.
	 */
	public static JSONObject InstancePushSettingNotificationAlias(String userName,int privacyType, int position) throws JSONException {
		JSONObject options = new JSONObject();
		options.put("case", 10);
		options.put("userName", userName);


		options.put("privacyType", privacyType);
		options.put("position", position);
		options.put("module", "alias");

		return options;
	}	



	/**
	 * Takes an Activity because the dialog attaches to its window. Call it on the UI thread.
	 */
	public static void ShowAlertDialog(Activity context){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		// The title is empty, so the dialog shows only the no-media message and the OK button.
		builder1.setTitle("");
		builder1.setMessage(context.getResources().getString(R.string.no_media_found_message));
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        

        AlertDialog alert11 = builder1.create();
        alert11.show();
        
        
	}

}
