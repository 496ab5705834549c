/*
 * Stores the alias side's notification, chat-display, data-usage and privacy settings in their own
 * private SharedPreferences file named AliasNotificationsPreferences. Each Set method writes one
 * key through the shared editor and commits at once, and each Get method reads that same key with
 * a fixed default when nothing has been stored. Setters and getters must use the exact same key
 * string, because that string is the only link between them. The editor is created once in the
 * constructor and reused by every write.
 */
package alias.code.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import util.Constants;
import util.SettingsConstants;

public class AliasNotificationsPreferences 
{
	/**
	 * Both fields stay null when the constructor gets a null Context, so every later Get or Set
	 * call on such an instance throws NullPointerException.
	 */
	SharedPreferences userPrefrences;
	SharedPreferences.Editor edit;

	public AliasNotificationsPreferences(Context context) 
	{
		if(context!=null){
			// Mode 0 is Context.MODE_PRIVATE, so the file can be read only by this app.
			userPrefrences = context.getSharedPreferences("AliasNotificationsPreferences", 0);
			edit = userPrefrences.edit();
		}
		
	}
	/**
	 * Removes every key in this file, so every getter falls back to its default until a value is
	 * set again.
	 */
	public void Clear() {
		edit.clear();
		edit.commit();
	}

	
	public void SetEnterKeyState(boolean is_state)
	{
		edit.putBoolean("enterkey",is_state);
		// commit() writes synchronously on the calling thread and its boolean result is ignored,
		// so a failed write goes unnoticed; every setter below follows the same pattern.
		edit.commit();
	}
	
	public boolean GetEnterKeyState()
	{
		return userPrefrences.getBoolean("enterkey", true);

	}
	public void SetMessageToneState(boolean is_state)
	{
		edit.putBoolean("messagetonestate",is_state);
		edit.commit();
	}
	
	public void SetPanicToneState(boolean is_state)
	{
		edit.putBoolean("panictonestate",is_state);
		edit.commit();
	}
	
	public boolean GetLocationSettings()
	{
		return userPrefrences.getBoolean("location_settings", true);

	}
	
	public void SetLocationSettings(boolean is_location)
	{
		edit.putBoolean("location_settings",is_location);
		edit.commit();
	}

	public boolean GetPanicToneState()
	{
		// Unlike the other toggles, the default here comes from Constants.Panic_Default rather
		// than a literal.
		return userPrefrences.getBoolean("panictonestate", Constants.Panic_Default);

	}
	public boolean GetMessageToneState()
	{
		return userPrefrences.getBoolean("messagetonestate", true);

	}
	public void SetFontSize(String Size)
	{
		edit.putString("fontsize",Size);
		edit.commit();
	}
	
	public String GetFontSize()
	{
		// A fresh install reports "Small"; callers comparing against this must match the exact
		// capitalization.
		return userPrefrences.getString("fontsize", "Small");

	}
	public void SetGoogleMapState(boolean is_state)
	{
		edit.putBoolean("googlemapstate",is_state);
		edit.commit();
	}
	
	public boolean GetGoogleMapState()
	{
		return userPrefrences.getBoolean("googlemapstate", true);

	}

	
	public void SetWallpaper(String wall)
	{
		edit.putString("wallpaper",wall);
		edit.commit();
	}
	
	public String GetWallpaper()
	{
		return userPrefrences.getString("wallpaper", "No Wallpaper");

	}
	public void SetEncodeWallpaper(String encode_wall)
	{
		edit.putString("Encodewallpaper",encode_wall);
		edit.commit();
	}
	
	public String GetEncodeWallpaper()
	{
		// An empty string means no encoded wallpaper has been stored.
		return userPrefrences.getString("Encodewallpaper","");

	}
	
	
	public void SetReduceDataUsage(boolean reduceDatausage)
	{
		edit.putBoolean("reducedatausage",reduceDatausage);
		edit.commit();
	}
	
	public boolean GetReduceDataUsage()
	{
		return userPrefrences.getBoolean("reducedatausage", true);

	}
	
	////Data Option
		
		public void SetWhenUsingmobiledata(String enable){
			edit.putString("whenusingmobiledata",enable);
			edit.commit();
		}
		
		public String GetWhenUsingmobiledata(){
			// The three data-option getters fall back to SettingsConstants defaults, so a change
			// there changes what unconfigured users get.
			return userPrefrences.getString("whenusingmobiledata", SettingsConstants.WHEN_USING_MOBILE_DEFAULT);
		}
		public void SetWhenConnectedwifi(String enable){
			edit.putString("whenconnectedwifi",enable);
			edit.commit();
		}
		
		public String GetWhenConnectedwifi(){
			return userPrefrences.getString("whenconnectedwifi", SettingsConstants.WHEN_USING_WIFI_DEFAULT);
		}
		public void SetWhenRoaming(String enable){
			edit.putString("whenroaming",enable);
			edit.commit();
		}
		
		public String GetWhenRoaming(){
			return userPrefrences.getString("whenroaming", SettingsConstants.WHEN_USING_ROAMING_DEFAULT);
		}
	
	
	
	public void SetVibrateGroup(int vibrate){
		edit.putInt("vibrategroup", vibrate);
		edit.commit();
	}
	
	public int GetVibrateGroup(){
		return userPrefrences.getInt("vibrategroup", SettingsConstants.DEFAULT_VIBRATE);
	}
	
	public void SetNotificationLightChat(int led_color){
		edit.putInt("notificationlight", led_color);
		edit.commit();
	}
	
	public int GetNotificationLightChat(){
		return userPrefrences.getInt("notificationlight", SettingsConstants.DEFAULT_LIGHT);
	}
	public void SetNotificationLightGroup(int color){
		edit.putInt("notificationlightgroup", color);
		edit.commit();
	}
	
	public int GetNotificationLightGroup(){
		return userPrefrences.getInt("notificationlightgroup", SettingsConstants.DEFAULT_LIGHT);
	}
	
	public void SetNotificationToneGroup(String tone){
		edit.putString("notificationtonegroup", tone);
		edit.commit();
	}
	
	public String GetNotificationToneGroup(){
		return userPrefrences.getString("notificationtonegroup","");
	}
	public void SetNotificationToneCall(String tone){
		edit.putString("notificationtonecall", tone);
		edit.commit();
	}
	
	public String GetNotificationToneCall(){
		return userPrefrences.getString("notificationtonecall", "");
	}
	
	public String GetNotificationToneChat(){
		// Unlike the group and call tones, which default to "", this default is null, so callers
		// must handle null separately from empty.
		return userPrefrences.getString("notificationtonechat", null);
	}
	
	public void SetNotificationToneChat(String tone){
		edit.putString("notificationtonechat", tone);
		edit.commit();
	}
	
	
	public void SetVibrateChat(int vibrate){
		edit.putInt("vibratechat", vibrate);
		edit.commit();
	}
	
	public int GetVibrateChat(){
		return userPrefrences.getInt("vibratechat", SettingsConstants.DEFAULT_VIBRATE);
	}
	
	public void SetVibrateCall(int vibrate){
		edit.putInt("vibratecall", vibrate);
		edit.commit();
	}
	
	public int GetVibrateCall(){
		return userPrefrences.getInt("vibratecall", SettingsConstants.DEFAULT_VIBRATE);
	}
	
	public void SetFrequency(int frequency){
		edit.putInt("frequency", frequency);
		edit.commit();
	}
	
	public int GetFrequency(){
		// Returns 15 when no frequency has been stored.
		return userPrefrences.getInt("frequency", 15);
	}

	/**
	 * The alias privacy choices, kept apart from the normal ones in user_info: 0 = Everyone, 1 = My
	 * contacts, 2 = Nobody; read receipts are 1 (on, the default) or 0.
	 */
	public void SetLastSeenValue(int value){
		edit.putInt("lastseenValue", value);
		edit.commit();
	}

	public int GetLastSeenValue(){
		return userPrefrences.getInt("lastseenValue", 0);
	}

	public void SetProfilePicValue(int value){
		edit.putInt("profilepicValue", value);
		edit.commit();
	}

	public int GetProfilePicValue(){
		return userPrefrences.getInt("profilepicValue", 0);
	}

	public void SetStatusSeenValue(int value){
		// The stored key is spelled "statuseenValue"; renaming it would orphan values already
		// saved under that name.
		edit.putInt("statuseenValue", value);
		edit.commit();
	}

	public int GetStatusSeenValue(){
		return userPrefrences.getInt("statuseenValue", 0);
	}

	public void SetReadReceipts(int value){
		// Likewise the key is "readrecipts"; it must stay exactly as spelled to keep reading
		// existing settings.
		edit.putInt("readrecipts", value);
		edit.commit();
	}

	public int GetReadReceipts(){
		return userPrefrences.getInt("readrecipts", 1);
	}
	
}
