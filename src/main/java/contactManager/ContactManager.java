/*
 * Writes a contact into the device contacts provider as one raw contact plus a phone row, a name
 * row and three custom action rows (message, audio call, video call), all in one batch. addContact
 * first asks isAlreadyRegistered whether any raw contact linked to the given contact id already
 * has the given account type, and skips the insert when one does. Every insert URI goes through
 * addCallerIsSyncAdapterParameter, so the provider treats each write as coming from a sync
 * adapter. The data rows find their raw contact through a back reference to the batch's first
 * operation, so that operation must stay first.
 */
package contactManager;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.calbenor.R;

import util.Logs;

/**
 * Adds the app's contacts to the device contact list, together with message, audio call and
 * video call entries.
 */
public class ContactManager {

    static Account newAccount;

    /**
     * Custom MIME types written into the Data table's MIMETYPE column for the three action rows;
     * each such row stores the phone in DATA1, the name in DATA2, a label in DATA3 and the contact
     * id in DATA4.
     */
    public static String Mine_Type_AudioCall = "vnd.android.cursor.item/vnd.net.calbenor.android.AudioCall";
    public static String Mine_Type_Message = "vnd.android.cursor.item/vnd.net.calbenor.android.Message";
    public static String Mine_Type_VideoCall = "vnd.android.cursor.item/vnd.net.calbenor.android.VideoCall";

    /**
     * This method adds a new raw contact to the devices contact list, unless one of this app's
     * account type is already registered for it.
     *
     * @param context  The context to be used for creating the contact.
     * @param contact  The Contact instance for the contact being added.
     */
    public static void addContact(Context context, MyContact contact) {
        // The package name is the account type isAlreadyRegistered looks for, while the insert
        // below takes its account type from the sync_account_type string resource.
        String packageName = context.getPackageName();
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        String NumberType;
        // contact.id is matched against RawContacts.CONTACT_ID, so the check only finds existing
        // raw contacts whose aggregate contact id equals that string.
        if (!isAlreadyRegistered(resolver, contact.id, packageName)) {
            // Operation 0 creates the raw contact under the app's sync account; its result
            // supplies RAW_CONTACT_ID to every later operation through withValueBackReference(...,
            // 0). AGGREGATION_MODE_DEFAULT lets the provider merge it with a matching existing
            // contact.
            operationList.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.RawContacts.CONTENT_URI, true))
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, context.getString(R.string.sync_account_type))
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, context.getString(R.string.sync_account_name))
                    .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT)
                    .build());

            // StructuredName.DISPLAY_NAME names the same data1 column that Phone.NUMBER does, so
            // contact.phone lands in this phone row's number column.
            operationList.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.phone)
                    .build());
            // contact.name becomes the structured display name of the new raw contact.
            operationList.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.name)
                    .build());

            // NumberType is the label suffix shared by the three action rows: the country code, a
            // space, then the formatted phone. API 21 and later pass the default locale's country
            // so formatting follows that region's rules; older releases use the one-argument
            // formatNumber.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                NumberType = contact.country_code + " "+PhoneNumberUtils.formatNumber(contact.phone,Locale.getDefault().getCountry());
            }
            else {
                NumberType = contact.country_code+" "+PhoneNumberUtils.formatNumber(contact.phone);
            }

            // DATA3 joins the localized message string, a space and NumberType; for example, a
            // string of "Message" with NumberType "+1 555-0100" gives "Message +1 555-0100".
            operationList.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Mine_Type_Message)
                    .withValue(ContactsContract.Data.DATA1, contact.phone)
                    .withValue(ContactsContract.Data.DATA2, contact.name)
                    .withValue(ContactsContract.Data.DATA3, context.getResources().getString(R.string.message)+" "+NumberType)
                    .withValue(ContactsContract.Data.DATA4, contact.id)
                    .build());
            // Built like the message row, but with the audio_call string and the audio call MIME
            // type.
            operationList.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Mine_Type_AudioCall)
                    .withValue(ContactsContract.Data.DATA1, contact.phone)
                    .withValue(ContactsContract.Data.DATA2, contact.name)
                    .withValue(ContactsContract.Data.DATA3, context.getResources().getString(R.string.audio_call)+" "+NumberType)
                    .withValue(ContactsContract.Data.DATA4, contact.id)
                    .build());
            // Built like the message row, but with the video_call string and the video call MIME
            // type.
            operationList.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Mine_Type_VideoCall)
                    .withValue(ContactsContract.Data.DATA1, contact.phone)
                    .withValue(ContactsContract.Data.DATA2, contact.name)
                    .withValue(ContactsContract.Data.DATA3, context.getResources().getString(R.string.video_call)+" "+NumberType)
                    .withValue(ContactsContract.Data.DATA4, contact.id)
                    .build());
            // applyBatch runs all six operations together; any exception is printed and swallowed,
            // so the caller cannot tell whether the contact was written.
            try {
                resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            // Nothing is inserted when a matching raw contact exists; only an info log line with
            // the phone is written.
            Logs.i("Already register BuddApp:"+contact.phone);
        }
    }

    /**
     * Returns true as soon as one raw contact whose CONTACT_ID equals lookupKey has an
     * ACCOUNT_TYPE equal to accountType. A null cursor or no matching rows gives false. It runs
     * one query for the ids and then one query per id, so the cost grows with the number of raw
     * contacts under that contact.
     */
    private static boolean isAlreadyRegistered(final ContentResolver resolver, String lookupKey, String accountType){
        List<String> ids = new ArrayList<String>();
        String account_type="";
        Cursor id = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{BaseColumns._ID},
                ContactsContract.RawContacts.CONTACT_ID+"=?",
                new String[]{lookupKey},
                null);
        // The ids are copied into a list and the cursor is closed before the per-id queries, so
        // only one cursor is open at a time.
        if(id != null && id.moveToFirst()) {
            do{
                ids.add(id.getString(id.getColumnIndexOrThrow(BaseColumns._ID)));
            }while (id.moveToNext());
        }
        if(id != null)
            id.close();
        for(int index = 0; index<ids.size(); index++){
            Cursor rawContact = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts.ACCOUNT_TYPE},
                    BaseColumns._ID+"=?",
                    new String[]{ids.get(index)},
                    null);
            if(rawContact!=null)
            {
                // Each query selects by _ID, so at most one row is expected; a null ACCOUNT_TYPE
                // never matches.
                rawContact.moveToFirst();
                account_type= rawContact.getString(rawContact.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE));
                rawContact.close();
                if(account_type!=null && account_type.equals(accountType))
                    return true;
            }
        }
        return false;
    }

    /**
     * Appends caller_is_syncadapter=true when isSyncOperation is set, so the contacts provider
     * treats the write as a sync adapter's and does not flag the rows as needing sync. With false,
     * the URI comes back unchanged; every call in this class passes true.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
        if (isSyncOperation) {
            return uri.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build();
        }
        return uri;
    }
}
