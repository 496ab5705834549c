/*
 * Stores the user's account, alias, flasher, location, privacy and device data as typed key/value
 * pairs in the private shared-preferences file named by Constants.USERINFO_SHAREDPREFERENCES.
 * Every setter writes one key through the single Editor created in the constructor and commits
 * synchronously. Every getter reads the same key with a fixed fallback, usually an empty string, 0
 * or false. A getter is linked to its setter only by the shared key string, and Clear removes
 * every key at once, returning all getters to their fallbacks.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import util.Constants;

public class UserInfoPreferences {
    SharedPreferences userPrefrences;
    /**
     * Editor shared by all setters; each setter commits right after its put, so no edit carries
     * over to the next call.
     */
    SharedPreferences.Editor edit;

    public UserInfoPreferences(Context context) {
    	 // With a null Context neither field is set, and any method called afterwards throws
    	 // NullPointerException.
    	 if(context != null) {
         userPrefrences = context.getSharedPreferences(Constants.USERINFO_SHAREDPREFERENCES, Context.MODE_PRIVATE);
         edit = userPrefrences.edit();
    	 }
    }
    
    public void Clear(){
    	// Wipes every key in this file, including the login flags, push token and device ID, not
    	// only the profile fields.
    	edit.clear();
    	// commit() blocks until the write finishes, and its boolean result is not passed back, so
    	// callers cannot see whether the clear was saved.
    	edit.commit();
    }
    
    public void SetUserName(String value){
    	edit.putString("username", value);
    	edit.commit();
    }
    
   public String GetUserName(){
    	// An empty string means no user name has been stored, which is also the state after Clear.
    	return userPrefrences.getString("username", "");     
    }
    
    public void SetPassword(String value){
    	edit.putString("password", value);
    	edit.commit();
    }
    
    public String GetPassword(){
    	return userPrefrences.getString("password", "");     
    }
    
    public void SetStatus(String value){
    	edit.putString("status", value);
    	edit.commit();
    }
    
    public String GetStatus(){
    	return userPrefrences.getString("status", "");     
    }
    
    public void SetAliasStatus(String value){
    	edit.putString("alias_status", value);
    	edit.commit();
    }
    
    public String GetAliasStatus(){
    	return userPrefrences.getString("alias_status", "");     
    }
    
    public void SetName(String value){
    	edit.putString("name", value);
    	edit.commit();
    }
    
    public String GetName(){
    	return userPrefrences.getString("name", "");     
    }
    
    public void SetBuddyID(String value){
        edit.putString("buddy_id", value);
        edit.commit();
    }

    public String GetBuddyID(){
        return userPrefrences.getString("buddy_id", "");
    }
    
    public void SetFlashID(String value){
    	edit.putString("flash_id", value);
    	edit.commit();
    }
    
    public String GetFlashID(){
    	return userPrefrences.getString("flash_id", "");     
    }
    
    public void SetAliasID(String value){
    	edit.putString("alias_id", value);
    	edit.commit();
    }
    
    public String GetAliasID(){
    	return userPrefrences.getString("alias_id", "");     
    }
    
    public void SetImageURL(String value){
    	edit.putString("image_url", value);
    	edit.commit();
    }
    
    public String GetImageURL(){
    	return userPrefrences.getString("image_url", "");     
    }
    
    public void SetAliasProfilePic(String value){
    	edit.putString("alias_profile_pic", value);
    	edit.commit();
    }
    
    public String GetAliasProfilePic(){
    	return userPrefrences.getString("alias_profile_pic", "");     
    }
    
    public void SetBuddyIDFlash(String value){
    	edit.putString("buddyid_flash", value);
    	edit.commit();
    }
    
    public String GetBuddyIDFlash(){
    	return userPrefrences.getString("buddyid_flash", "");     
    }
    
    public void SetBuddyFlashUsername(String value){
    	edit.putString("flash_username", value);
    	edit.commit();
    }
    
    public String GetBuddyFlashUsername(){
    	return userPrefrences.getString("flash_username", "");     
    }

    public void SetAliasUsername(String value){
    	edit.putString("alias_username", value);
    	edit.commit();
    }
  
    public String GetAliasUsername(){
    	return userPrefrences.getString("alias_username", "");     
    }
    
    public void SetAliasSex(String value){
    	edit.putString("alias_sex", value);
    	edit.commit();
    }
    
    public String GetAliasSex(){
    	return userPrefrences.getString("alias_sex", "");     
    }
    
    public void SetAliasAge(int value){
    	// Age is stored as an int, and 0 comes back when none was stored, so a stored 0 cannot be
    	// told apart from an unset age.
    	edit.putInt("alias_age", value);
    	edit.commit();
    }
    
  public int GetAliasAge(){
    	return userPrefrences.getInt("alias_age", 0);     
    }


    public int GetAliasOldAge(){
    	// Reads the same alias_old_age key that SetAliasOldAge writes, giving 0 when it is unset.
    	return userPrefrences.getInt("alias_old_age", 0);
    }
	public void SetPaymentType(String value){
    	edit.putString("paymentType", value);
    	edit.commit();
    }
  
    public String GetPaymentType(){
    	return userPrefrences.getString("paymentType", "");     
    }
    
    public void SetAliasOldAge(int value){
    	edit.putInt("alias_old_age", value);
    	edit.commit();
    }
    
    public String GetAliasOldSex(){
    	return userPrefrences.getString("alias_old_sex", "");     
    }
    
    public void SetBuddyFlashImageURL(String value){
    	edit.putString("flasher_image_url", value);
    	edit.commit();
    }
    
    public String GetBuddyFlashImageURL(){
    	return userPrefrences.getString("flasher_image_url", "");     
    }
    
    public void SetLogin(boolean value){
    	edit.putBoolean("login", value);
    	edit.commit();
    }
    
    public boolean GetLogin(){
    	// Defaults to false, so a fresh install or a cleared file reads this flag as false.
    	return userPrefrences.getBoolean("login", false);     
    }
    
    public void SetType(String value){
    	edit.putString("type", value);
    	edit.commit();
    }
    
    public String GetType(){
    	return userPrefrences.getString("type", "");     
    }
    
    public void SetLocation(String value){
    	edit.putString("location", value);
    	edit.commit();
    }
    
    public String GetLocation(){
    	return userPrefrences.getString("location", "");     
    }
    
    
    // Privacy settings
    
    public void SetLastSeenValue(int value){
    	// The four privacy settings below are int codes: last seen, profile picture and
    	// status-seen fall back to 0, while read receipts fall back to 1.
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
    	// The key spelling statuseenValue must stay as it is, or values saved under it would no
    	// longer be found; the same holds for readrecipts and Categroy.
    	edit.putInt("statuseenValue", value);
    	edit.commit();
    }
    
    public int GetStatusSeenValue(){
    	return userPrefrences.getInt("statuseenValue", 0);     
    }
    
    public void SetReadReceipts(int value){
    	edit.putInt("readrecipts", value);
    	edit.commit();
    }
    
    public int GetReadReceipts(){
    	return userPrefrences.getInt("readrecipts", 1);     
    }
    
    
    public void SetHideChatPassword(String value){
    	edit.putString("hide_chat_password", value);
    	edit.commit();
    }
    
    public String GetHideChatPassword(){
    	return userPrefrences.getString("hide_chat_password", "");     
    }
    
    public void SetAliasHideChatPassword(String value){
    	edit.putString("alias_hide_chat_password", value);
    	edit.commit();
    }
    
    public String GetAliasHideChatPassword(){
    	return userPrefrences.getString("alias_hide_chat_password", "");     
    }
    
    public void SetAliasBase64(String value){
    	 edit.putString("aliasBase64", value);
  	   edit.commit();
    }
    
    public String GetAliasBase64(){
    	return userPrefrences.getString("aliasBase64", "");     
    }
 public void SetPaincMode(boolean value){
 	edit.putBoolean("panicmode", value);
 	edit.commit();
 }
 
 public boolean GetPaincMode(){
 	return userPrefrences.getBoolean("panicmode", false);     
 }
 
 
 public String GetAliasHashTag(){
 	return userPrefrences.getString("alias_hashtag", "");     
 }
 
 public void SetAliasHashTag(String value){
 	edit.putString("alias_hashtag", value);
 	edit.commit();
 }
 
 public void SetCategroy(String value){
 	edit.putString("Categroy", value);
 	edit.commit();
 }
 
 public String GetCategroy(){
 	return userPrefrences.getString("Categroy", "");     
 }
 
 public void SetFST(boolean value){
   // Like most boolean flags here, fst and ast default to false until a value is stored.
   edit.putBoolean("fst", value);
   edit.commit();
 }
 
 public boolean GetFST(){
   return userPrefrences.getBoolean("fst", false);     
 }
 
 public void SetAST(boolean value){
  edit.putBoolean("ast", value);
  edit.commit();
 }
 
 public boolean GetAST(){
  return userPrefrences.getBoolean("ast", false);     
 }
	
	
	
	public void SetVideoCall(boolean value){
		edit.putBoolean("videoCall", value);
		edit.commit();
	}
	
	public boolean GetVideoCall(){
		return userPrefrences.getBoolean("videoCall", false);     
	}

	public void SetCountryCode(String value){
		edit.putString("country_code", value);
		edit.commit();
	}

	public String getCountryCode(){
		return userPrefrences.getString("country_code", "");
	}
	
	public boolean GetLoginAlias(){
	    // Alias login uses the key log, separate from the login key behind GetLogin, so the two
	    // flags are set and read independently.
	    return userPrefrences.getBoolean("log", false);     
	 }
		
	 public void SetLoginAlias(boolean value){
	 	edit.putBoolean("log", value);
	 	edit.commit();
	 }
	 
	 public void SetLatitude(String value){
     	edit.putString("latitude", value);
     	edit.commit();
	  }
      
      public String getLatitude(){
      	// Coordinates are kept as strings and default to "0.0", which parses as the number 0.0
      	// when nothing is stored.
      	return userPrefrences.getString("latitude", "0.0");     
      }
      
      public void SetLongitude(String value){
       	edit.putString("longitude", value);
       	edit.commit();
	  }
       
       public String getLongitude(){
       	return userPrefrences.getString("longitude", "0.0");     
       }
	 
	 public void SetLocationID(String value){
	     edit.putString("locationID", value);
	     edit.commit();
	   }
	    
	    public String getLocationID(){
	    	// The location ID defaults to the string "0" rather than to an empty string.
	    	return userPrefrences.getString("locationID", "0");     
	    }


        /**
         * Takes the value first and the key second; the key is chosen by the caller and shares
         * this file with every fixed key, so passing a key such as username would overwrite that
         * field.
         */
        public void setLocalPath(String value,String key){
        edit.putString(key, value);
        edit.commit();
         }
        public String getLocalPath(String key){
       // Returns an empty string for any key never stored through setLocalPath or another setter.
       return userPrefrences.getString(key, "");
   }


     public boolean GetFlasherUpdate(){
      	return userPrefrences.getBoolean("flasherUpdate", false);
      }
      public void SetFlasherUpdate(boolean value){
      	edit.putBoolean("flasherUpdate", value);
      	edit.commit();
      }

    public void SetOnCallCount(int value){
        // Call counters are plain ints that start at 0; any increment must be done by the caller
        // reading, adding and writing back.
        edit.putInt("onCallCount", value);
        edit.commit();
    }

    public int GetOnCallCount(){
        return userPrefrences.getInt("onCallCount", 0);
    }

    public void SetOnCallAliasCount(int value){
        edit.putInt("onCallAliasCount", value);
        edit.commit();
    }

    public int GetOnCallAliasCount(){
        return userPrefrences.getInt("onCallAliasCount", 0);
    }

    public String GetGroupInfo(){
        return userPrefrences.getString("groupinfo", "");
    }

    public void SetGroupInfo(String value){
        edit.putString("groupinfo", value);
        edit.commit();
    }
    public String GetPrivacyInfo(){
        return userPrefrences.getString("privacyinfo", "");
    }

    public void SetPrivacyInfo(String value){
        edit.putString("privacyinfo", value);
        edit.commit();
    }
    public void SetAutoStartPermission(boolean value){
        edit.putBoolean("autostart", value);
        edit.commit();
    }

   public boolean GetAutoStartPermission(){
        // Unlike most flags here, this one defaults to true until false is stored.
        return userPrefrences.getBoolean("autostart", true);
    }

      public String GetPushToken(){
        	// An empty string means no push token has been saved yet.
        	return userPrefrences.getString("pushtoken", "");
        }
        
     public void SetPushToken(String value){
        	edit.putString("pushtoken", value);
        	edit.commit();
        }
    
    
    
    public String GetDeviceID(){
    	return userPrefrences.getString("deviceID", "");     
    }

    public void SetDeviceID(String value){
    	// The device ID is committed synchronously like every other value, so GetDeviceID sees it
    	// as soon as this returns.
    	edit.putString("deviceID", value);
    	edit.commit();
    }
}
