/*
 * Persists notification, tone, vibration, light, wallpaper, font and data-usage settings as typed
 * key/value pairs in the private shared-preferences file named NotificationsPreferences. Each
 * setter puts one value through the single Editor made in the constructor and commits it at once.
 * Each getter reads the same key back, with a fixed fallback used when the key was never written
 * or after Clear. A getter and its setter are tied only by matching key strings, so a value stored
 * under one key is invisible to a getter that reads another.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import util.Constants;
import util.SettingsConstants;

public class NotificationsPreferences {

    SharedPreferences userPrefrences;
    /**
     * One Editor is reused by every setter; because each setter commits right after its put, no
     * change is left pending for the next call.
     */
    SharedPreferences.Editor edit;
    
    public NotificationsPreferences(Context context) {
         // With a null Context both fields stay null, and any getter or setter called later throws
         // NullPointerException.
         if(context != null) {
        userPrefrences = context.getSharedPreferences("NotificationsPreferences", Context.MODE_PRIVATE);
            edit = userPrefrences.edit();
        }
    }
    
    public void Clear(){
    	// clear() marks all keys for removal and commit() applies it, so afterwards every getter
    	// returns its fallback, e.g. GetFontSize gives "Small" and GetFrequency gives 15.
    	edit.clear();
    	edit.commit();
    }
    
    public void SetEnterKeyState(boolean value){
    	edit.putBoolean("enterkey", value);
    	// commit() writes synchronously on the calling thread, and its boolean success result is
    	// not passed back to callers.
    	edit.commit();
    }
     
    
   public boolean GetEnterKeyState(){
    	// Defaults to true, so this state reads as on until false is stored.
    	return userPrefrences.getBoolean("enterkey", true);     
    }
    
  // Message tone state
     
 public void SetMessageToneState(boolean value){
 	edit.putBoolean("messagetonestate", value);
 	edit.commit();
 } 
 





 public boolean GetMessageToneState(){
 	return userPrefrences.getBoolean("messagetonestate", true);     
 }	 
 


 // Panic tone state
 
 public void SetPanicToneState(boolean value){
 	edit.putBoolean("panictonestate", value);
 	edit.commit();
 } 
 
 public boolean GetPanicToneState(){
 	// The fallback comes from Constants.Panic_Default, so changing that constant changes the
 	// result on every install that never stored this key.
 	return userPrefrences.getBoolean("panictonestate", Constants.Panic_Default);     
 }	
 
 
    
    public void SetFontSize(String value){
    	edit.putString("fontsize", value);
    	edit.commit();
    }
    
    public String GetFontSize(){
    	// Font size is kept as free text: any string is accepted, and "Small" is returned when
    	// nothing is stored.
    	return userPrefrences.getString("fontsize", "Small");     
    }
    
    public void SetGoogleMapState(boolean value){
     	edit.putBoolean("googlemapstate", value);
     	edit.commit();
     }
     
     public boolean GetGoogleMapState(){
     	return userPrefrences.getBoolean("googlemapstate", true);     
     }
     
     public void SetWallpaper(String value){
     	edit.putString("wallpaper", value);
     	edit.commit();
     }
     
     public String GetWallpaper(){
     	return userPrefrences.getString("wallpaper", "No Wallpaper");     
     }
     
     public void SetEncodeWallpaper(String value){
      	edit.putString("Encodewallpaper", value);
      	edit.commit();
      }
      
      public String GetEncodeWallpaper(){
      	// An empty string, not null, is the no-value result for the encoded wallpaper.
      	return userPrefrences.getString("Encodewallpaper", "");     
      }
     
     public void SetReduceDataUsage(boolean value){
      	edit.putBoolean("reducedatausage", value);
      	edit.commit();
      }
      
      public boolean GetReduceDataUsage(){
      	return userPrefrences.getBoolean("reducedatausage", true);     
      }
     
     public void SetWhenUsingmobiledata(String value){
      	edit.putString("whenusingmobiledata", value);
      	edit.commit();
      }
      
      public String GetWhenUsingmobiledata(){
      	// Each of the three network-condition settings falls back to its own SettingsConstants
      	// default, and stored strings are not checked against those values.
      	return userPrefrences.getString("whenusingmobiledata", SettingsConstants.WHEN_USING_MOBILE_DEFAULT);     
      }
      
      public void SetWhenConnectedwifi(String value){
       	edit.putString("whenconnectedwifi", value);
       	edit.commit();
       }
       
       public String GetWhenConnectedwifi(){
       	return userPrefrences.getString("whenconnectedwifi", SettingsConstants.WHEN_USING_WIFI_DEFAULT);     
       }
       
      public void SetWhenRoaming(String value){
       	edit.putString("whenroaming", value);
       	edit.commit();
       }
       
       public String GetWhenRoaming(){
       	return userPrefrences.getString("whenroaming", SettingsConstants.WHEN_USING_ROAMING_DEFAULT);     
       }
       
      public void SetVibrateGroup(int value){
        	// Once an int is stored under this key, reading it with getString or getBoolean throws
        	// ClassCastException, so each key must keep one type.
        	edit.putInt("vibrategroup", value);
        	edit.commit();
        }
        
        public int GetVibrateGroup(){
        	return userPrefrences.getInt("vibrategroup", SettingsConstants.DEFAULT_VIBRATE);     
        }

        public void SetNotificationLightChat(int value){
        	edit.putInt("notificationlight", value);
        	edit.commit();
        }
        
        public int GetNotificationLightChat(){
        	// The chat, flasher-chat and group lights use distinct keys but share
        	// SettingsConstants.DEFAULT_LIGHT as their fallback.
        	return userPrefrences.getInt("notificationlight", SettingsConstants.DEFAULT_LIGHT);     
        }

    public void SetNotificationLightFlasherChat(int value){
        edit.putInt("notificationflasherlight", value);
        edit.commit();
    }

    public int GetNotificationLightFlasherChat(){
        return userPrefrences.getInt("notificationflasherlight", SettingsConstants.DEFAULT_LIGHT);
    }

        public void SetNotificationLightGroup(int value){
        	edit.putInt("notificationlightgroup", value);
        	edit.commit();
        }
        
        public int GetNotificationLightGroup(){
        	return userPrefrences.getInt("notificationlightgroup", SettingsConstants.DEFAULT_LIGHT);     
        }
        
       public void SetNotificationToneGroup(String value){
        	edit.putString("notificationtonegroup", value);
        	edit.commit();
        }
        
        public String GetNotificationToneGroup(){
        	// Group and call tones fall back to an empty string, while the chat and flasher-chat
        	// tone getters fall back to null, so callers of those two must check for null.
        	return userPrefrences.getString("notificationtonegroup", "");     
        }

        public void SetNotificationToneCall(String value){
        	edit.putString("notificationtonecall", value);
        	edit.commit();
        }
        
        public String GetNotificationToneCall(){
        	return userPrefrences.getString("notificationtonecall", "");     
        }
     
      public String GetNotificationToneChat(){
      	// Returns null when no chat tone has been stored.
      	return userPrefrences.getString("notificationtonechat", null);     
      }

        public void SetNotificationToneChat(String value){
        	edit.putString("notificationtonechat", value);
        	edit.commit();
        }
     
      public String GetNotificationToneFlasherChat(){
        return userPrefrences.getString("notificationtoneflasherchat", null);
    }

    public void SetNotificationToneFlasherChat(String value){
        edit.putString("notificationtoneflasherchat", value);
        edit.commit();
    }
    public void SetVibrateChat(int value){
     	 edit.putInt("vibratechat", value);
     	 edit.commit();
    }
    
    public int GetVibrateChat(){
     	return userPrefrences.getInt("vibratechat", SettingsConstants.DEFAULT_VIBRATE); 
    }
    
    public void SetVibrateFlasherChat(int value){
        edit.putInt("vibrateflasherchat", value);
        edit.commit();
    }

    public int GetVibrateFlasherChat(){
        return userPrefrences.getInt("vibrateflasherchat", SettingsConstants.DEFAULT_VIBRATE);
    }

        public void SetVibrateCall(int value){
         	edit.putInt("vibratecall", value);
         	edit.commit();
        }
        
        public int GetVibrateCall(){
         	return userPrefrences.getInt("vibratecall", SettingsConstants.DEFAULT_VIBRATE);     
        }
        
        public void SetFrequency(int value){
         	edit.putInt("frequency", value);
         	edit.commit();
        }
        
        public int GetFrequency(){
         	// Falls back to 15 when no frequency has been stored.
         	return userPrefrences.getInt("frequency", 15);     
        }
    
   
}
