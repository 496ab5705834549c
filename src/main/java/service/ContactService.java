/*
 * Sticky, unbound service that counts the device contacts once when created, logs the count, and
 * watches the contacts provider until destroyed. onCreate registers the observer and onDestroy
 * unregisters that same instance, so the two calls must stay paired.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import util.Logs;

public class ContactService extends Service {
    private ContentObserver mObserver;
    private int mContactCount;

    public ContactService() {
        // The observer passes change events on to its superclass and does nothing else; its
        // Handler is created on the thread that runs the constructor.
        mObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContactCount = getContactCount();
        Logs.e("Contact Service",""+mContactCount);

        // Passing true also reports changes under descendant URIs of the contacts URI.
        getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI,
                true, mObserver);

    }

    /**
     * Returns the row count of a query for all contacts, or 0 when the query gives no cursor or
     * throws; the finally block closes the cursor on every path.
     */
    private int getContactCount() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver()
                    .query(ContactsContract.Contacts.CONTENT_URI,
                            null,
                            null,
                            null,
                            null);
            if (cursor != null) {
                return cursor.getCount();
            } else {
                return 0;
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mObserver);
    }
}
