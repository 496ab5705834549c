package flasher.code;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sql.FlasherDB;

/**
 * The flasher database (FlasherDB's file) seen from the push handler: it adds the table alerts,
 * which FlasherDB.getNotifications reads, with one row per flash pushed to the user.
 */
public class DB extends FlasherDB {

    public DB(Context context) {
        super(context);
    }

    /**
     * The file may have been created by FlasherDB, whose onCreate has no alerts table, so the
     * table is made here on first use.
     */
    private SQLiteDatabase Alerts() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("create table if not exists alerts "
                + "(id integer primary key, username text, message text, param3 text, flash_id text, category text)");
        return db;
    }

    /**
     * Returns true when no notification is stored yet for this flash and category.
     */
    public boolean CheckNotification(String flashId, String category) {
        Cursor res = null;
        try {
            res = Alerts().rawQuery("select id from alerts where flash_id=? and category=?", new String[]{flashId, category});
            return !res.moveToFirst();
        } finally {
            if (res != null)
                res.close();
        }
    }

    public boolean insertNotification(String from, String message, String param3, String flashId, String category) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("username", from);
        contentValues.put("message", message);
        contentValues.put("param3", param3);
        contentValues.put("flash_id", flashId);
        contentValues.put("category", category);
        return Alerts().insert("alerts", null, contentValues) != -1;
    }
}
