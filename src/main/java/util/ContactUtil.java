package util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a picked contact into the JSON a contact message carries, and turns a picked Uri into a
 * file path.
 */
public class ContactUtil {

    /**
     * Returns {"Name", "Phone":[{"Number"}], "Email":[{"Email"}]} for the contact the picker
     * returned.
     */
    public static JSONObject getContactDetail(Uri contactUri, Context context) throws JSONException {
        ContentResolver resolver = context.getContentResolver();
        JSONObject contact = new JSONObject();
        JSONArray phones = new JSONArray();
        JSONArray emails = new JSONArray();
        String id = "";
        Cursor cursor = resolver.query(contactUri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                contact.put("Name", cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
        try {
            while (phoneCursor != null && phoneCursor.moveToNext()) {
                phones.put(new JSONObject().put("Number",
                        phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
            }
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        Cursor emailCursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{id}, null);
        try {
            while (emailCursor != null && emailCursor.moveToNext()) {
                emails.put(new JSONObject().put("Email",
                        emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS))));
            }
        } finally {
            if (emailCursor != null) {
                emailCursor.close();
            }
        }
        contact.put("Phone", phones);
        contact.put("Email", emails);
        return contact;
    }

    /**
     * A file Uri gives its path; a content Uri gives the file path the provider stores in its
     * DATA column.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }
}
