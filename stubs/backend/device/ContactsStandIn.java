// Stand-in for the device's contacts provider (ContactsContract): keeps raw contacts and data rows in memory and answers the queries the app makes.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tables: raw_contacts, data (every raw contact is its own contact, contact_id = raw id), and the
 * views contacts, data/ID, data/phones, data/emails and phone_lookup/NUMBER built from them. Selections of
 * the form "col = ?" (or =, !=, &lt;, &gt; with ? or a literal), joined by AND, are understood.
 * Register it with Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
 * each registration starts empty.
 */
public class ContactsStandIn extends ContentProvider {

    static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;

    static final String[] RAW_COLUMNS = {"_id", "contact_id", "account_type", "account_name", "sourceid", "aggregation_mode", "deleted"};
    static final String[] DATA_COLUMNS = {"_id", "raw_contact_id", "contact_id", "mimetype", "data1", "data2", "data3", "data4", "data5",
            "display_name", "number", "normalized_number", "address", "account_type"};
    static final String[] CONTACT_COLUMNS = {"_id", "display_name", "has_phone_number", "lookup", "photo_uri", "photo_thumb_uri", "starred"};
    static final String[] LOOKUP_COLUMNS = {"_id", "number", "display_name", "lookup", "photo_uri", "type", "label"};

    static final List<Map<String, Object>> raws = new ArrayList<Map<String, Object>>();
    static final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    static long nextId = 1;

    @Override
    public boolean onCreate() {
        synchronized (raws) {
            raws.clear();
            data.clear();
        }
        return true;
    }

    /** Adds a device contact with one phone number, as a person would in the contacts app. */
    public static void add(String name, String number) {
        synchronized (raws) {
            Map<String, Object> raw = newRaw(new ContentValues());
            newData(raw, NAME, name);
            newData(raw, PHONE, number).put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }
    }

    static Map<String, Object> newRaw(ContentValues values) {
        Map<String, Object> raw = new HashMap<String, Object>(values.valueSet().size() + 4);
        for (String key : values.keySet()) raw.put(key, values.get(key));
        long id = nextId++;
        raw.put("_id", id);
        raw.put("contact_id", id);
        raw.put("deleted", 0);
        raws.add(raw);
        return raw;
    }

    static Map<String, Object> newData(Map<String, Object> raw, String mimetype, String data1) {
        ContentValues values = new ContentValues();
        values.put("mimetype", mimetype);
        values.put("data1", data1);
        return newData(raw, values);
    }

    static Map<String, Object> newData(Map<String, Object> raw, ContentValues values) {
        Map<String, Object> row = new HashMap<String, Object>();
        for (String key : values.keySet()) row.put(key, values.get(key));
        row.put("_id", nextId++);
        row.put("raw_contact_id", raw.get("_id"));
        row.put("contact_id", raw.get("contact_id"));
        data.add(row);
        return row;
    }

    static Map<String, Object> raw(Object id) {
        for (Map<String, Object> raw : raws) {
            if (String.valueOf(raw.get("_id")).equals(String.valueOf(id))) return raw;
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (raws) {
            String path = uri.getPath();
            if (path.startsWith("/raw_contacts")) {
                return Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, String.valueOf(newRaw(values).get("_id")));
            }
            if (path.startsWith("/data")) {
                Map<String, Object> raw = raw(values.get("raw_contact_id"));
                if (raw == null) throw new IllegalArgumentException("no raw contact " + values.get("raw_contact_id"));
                if (path.startsWith("/data/phones")) values.put("mimetype", PHONE);
                if (path.startsWith("/data/emails")) values.put("mimetype", EMAIL);
                return Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, String.valueOf(newData(raw, values).get("_id")));
            }
            throw new IllegalArgumentException("insert not supported: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String table = segments.isEmpty() ? "" : segments.get(0);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        String[] columns;
        synchronized (raws) {
            if (table.equals("raw_contacts")) {
                columns = RAW_COLUMNS;
                rows.addAll(raws);
            } else if (table.equals("data")) {
                columns = DATA_COLUMNS;
                String kind = segments.size() > 1 ? segments.get(1) : "";
                for (Map<String, Object> row : data) {
                    String mime = (String) row.get("mimetype");
                    if (kind.equals("phones") && !PHONE.equals(mime) || kind.equals("emails") && !EMAIL.equals(mime)) continue;
                    if (kind.matches("\\d+") && !kind.equals(String.valueOf(row.get("_id")))) continue;
                    rows.add(dataView(row));
                }
            } else if (table.equals("contacts")) {
                columns = CONTACT_COLUMNS;
                for (Map<String, Object> raw : raws) {
                    if (segments.size() > 1 && !segments.get(1).equals(String.valueOf(raw.get("_id")))) continue;
                    rows.add(contact(raw));
                }
            } else if (table.equals("phone_lookup") && segments.size() > 1) {
                columns = LOOKUP_COLUMNS;
                for (Map<String, Object> row : data) {
                    if (PHONE.equals(row.get("mimetype")) && PhoneNumberUtils.compare(segments.get(1), (String) row.get("data1"))) {
                        Map<String, Object> hit = contact(raw(row.get("raw_contact_id")));
                        hit.put("number", row.get("data1"));
                        hit.put("type", row.get("data2"));
                        rows.add(hit);
                    }
                }
            } else {
                throw new IllegalArgumentException("query not supported: " + uri);
            }
        }
        rows = select(rows, selection, selectionArgs);
        sort(rows, sortOrder);
        if (projection == null) projection = columns;
        MatrixCursor cursor = new MatrixCursor(projection, rows.size());
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    /** A data row with the columns the Phone and Email views name, and its contact's name. */
    static Map<String, Object> dataView(Map<String, Object> row) {
        Map<String, Object> view = new HashMap<String, Object>(row);
        view.put("number", row.get("data1"));
        view.put("normalized_number", row.get("data1") == null ? null : PhoneNumberUtils.normalizeNumber((String) row.get("data1")));
        view.put("address", row.get("data1"));
        Map<String, Object> raw = raw(row.get("raw_contact_id"));
        view.put("display_name", contact(raw).get("display_name"));
        view.put("account_type", raw.get("account_type"));
        return view;
    }

    static Map<String, Object> contact(Map<String, Object> raw) {
        Map<String, Object> contact = new HashMap<String, Object>();
        String name = null;
        String number = null;
        for (Map<String, Object> row : data) {
            if (!raw.get("_id").equals(row.get("raw_contact_id"))) continue;
            if (NAME.equals(row.get("mimetype")) && name == null) name = (String) row.get("data1");
            if (PHONE.equals(row.get("mimetype")) && number == null) number = (String) row.get("data1");
        }
        contact.put("_id", raw.get("contact_id"));
        contact.put("lookup", String.valueOf(raw.get("contact_id")));
        contact.put("display_name", name != null ? name : number);
        contact.put("has_phone_number", number != null ? 1 : 0);
        contact.put("starred", 0);
        return contact;
    }

    static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*(=|==|!=|<>|<=|>=|<|>)\\s*(\\?|'[^']*'|-?\\d+)\\s*");

    static List<Map<String, Object>> select(List<Map<String, Object>> rows, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) return rows;
        List<String[]> terms = new ArrayList<String[]>();
        int arg = 0;
        for (String part : selection.split("(?i)\\s+AND\\s+")) {
            Matcher m = TERM.matcher(part.replace("(", "").replace(")", ""));
            if (!m.matches()) throw new IllegalArgumentException("selection not supported: " + selection);
            String value = m.group(3).equals("?") ? args[arg++] : m.group(3).replaceAll("^'|'$", "");
            terms.add(new String[]{m.group(1), m.group(2), value});
        }
        List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            boolean all = true;
            for (String[] t : terms) all &= holds(row.get(t[0]), t[1], t[2]);
            if (all) kept.add(row);
        }
        return kept;
    }

    static boolean holds(Object have, String op, String want) {
        if (have == null) return op.equals("!=") || op.equals("<>");
        int c;
        try {
            c = Double.compare(Double.parseDouble(String.valueOf(have)), Double.parseDouble(want));
        } catch (NumberFormatException e) {
            c = String.valueOf(have).compareTo(want);
        }
        if (op.startsWith("=")) return c == 0;
        if (op.equals("!=") || op.equals("<>")) return c != 0;
        if (op.equals("<")) return c < 0;
        if (op.equals(">")) return c > 0;
        if (op.equals("<=")) return c <= 0;
        return c >= 0;
    }

    static void sort(List<Map<String, Object>> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) return;
        final String column = sortOrder.trim().split("\\s+")[0];
        final int sign = sortOrder.toUpperCase().contains("DESC") ? -1 : 1;
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return sign * String.valueOf(a.get(column)).compareToIgnoreCase(String.valueOf(b.get(column)));
            }
        });
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
