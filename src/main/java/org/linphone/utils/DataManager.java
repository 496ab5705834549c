/*
 * Keeps one DataManager for the whole process that saves and reads a login-success flag in the
 * app's default shared preferences. instance() must run before either accessor, since it is the
 * only place that sets the static preferences handle.
 */
package org.linphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DataManager {

    public final String PREF_LOGIN_SUCCESS = "PREF_LOGIN_SUCCESS";

    private static SharedPreferences preferences;

    public static DataManager instance(Context context) {
        // Only the first Context passed in is used; later calls reuse the stored handle.
        if(preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return Holder.INSTANCE;
    }

    private static class Holder {
        static final DataManager INSTANCE = new DataManager();
    }

    public void setLoginSuccess(boolean isLoginSuccess){
        preferences.edit().putBoolean(PREF_LOGIN_SUCCESS, isLoginSuccess).apply();
    }
    public boolean getLoginSuccess() {
        return preferences.getBoolean(PREF_LOGIN_SUCCESS, false);
    }
}
