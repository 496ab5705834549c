// Stand-in for the GCM client library's GCMRegistrar: register makes a token once, remembers it and hands it to the app's GCMIntentService.onRegistered.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String REGISTRATION_ID = "regId";

    // There is no device or manifest to check without Play services.
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(REGISTRATION_ID, "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(REGISTRATION_ID, token).apply();
        }
        Intent intent = new Intent(GCMBaseIntentService.REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, token);
        GCMBaseIntentService.Deliver(context, intent);
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
    }
}
