// Stand-in for the GCM client library's GCMBaseIntentService: an IntentService that hands a registration intent to onRegistered
// and any other intent (a push, its data in the extras) to onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (REGISTRATION.equals(intent.getAction())) {
            onRegistered(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
        } else {
            onMessage(this, intent);
        }
    }

    // Hands the intent to the app's <package>.GCMIntentService on the main thread, on an instance made for it.
    static void Deliver(Context context, final Intent intent) {
        try {
            final GCMBaseIntentService service = (GCMBaseIntentService) Class.forName(context.getPackageName() + ".GCMIntentService").newInstance();
            service.attachBaseContext(context.getApplicationContext());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    service.onHandleIntent(intent);
                }
            });
        } catch (Exception e) {
            Log.e("GCMRegistrar", "no GCMIntentService", e);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onDeletedMessages(Context context, int total);

    protected abstract void onError(Context context, String errorId);

    // Nothing here fails to retry, so a retry is always allowed.
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
