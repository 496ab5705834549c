package sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import model.Chats;
import model.Snapshots;

import org.json.JSONArray;
import org.json.JSONException;
import util.Logs;

/**
 * Read and delete helpers over the app's local tables. Every reader closes its cursor in a finally
 * block, so an exception while mapping rows cannot leave it open. The database handle itself stays
 * open for reuse.
 */
public class DB extends SQLiteOpenHelper {

public ArrayList<String> getAllRoaster() {
        ArrayList<String> roasters = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();

        // hidden is compared with the text 'false', so a row holding 0 or any other spelling is
        // not picked up. Column 1 is read as the username. The list is empty, never null, when no
        // contact matches.
        try {
            // 1. Query contacts where hidden is false
            cursor = db.rawQuery("select * from contacts where hidden='false'", null);

            if (cursor != null && cursor.moveToFirst()) {
                // Each bare name gets the suffix, so "user1" becomes "user1@localhost".
                while (!cursor.isAfterLast()) {
                    // 2. Append the "@localhost" suffix to the username
                    roasters.add(cursor.getString(1) + "@localhost");
                    cursor.moveToNext();
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return roasters;
    }

    public ArrayList<String> getAllPanic (){
        ArrayList<String> panic= new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Column 1 of panic gets the same "@localhost" suffix, so these entries have the same
            // form as the roster entries.
            cursor = db.rawQuery("select * from panic", null);
            if (cursor != null && cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    panic.add(cursor.getString(1) + "@localhost");
                    cursor.moveToNext(); }
            }
        }
        finally {
             if(cursor!=null) {
                 cursor.close();
             }
        }
        return panic;
    }

    //Delete ALl Snaps
    public void deleteAllSnapshots() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every row but keeps the table.
        db.delete("snapshots", null, null);
    }
    //Delete Single Snaps
    public void deleteSnapshots(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // An id with no row deletes nothing and raises no error.
        db.delete("snapshots", "id = ? ", new String[]{Integer.toString(id)});
    }
    //Get Snaps
    public ArrayList<Snapshots> getAllSnapshots() {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Snapshots> snap = new ArrayList<>();
        try {
            // Newest first by id. Column 4 is read as an integer, and any value above zero maps to
            // true.
            cursor = db.rawQuery("select * from snapshots order by id desc", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Snapshots snapshots = new Snapshots(cursor.getInt(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), (cursor.getInt(4) > 0),
                            cursor.getString(5), cursor.getString(6));
                    snap.add(snapshots);
                    cursor.moveToNext(); }
            }
        } finally {
                if(cursor!=null) {
                    cursor.close();
                }
            }
        return snap;
    }
    //Delete ALl Tracking Snaps
    public void deleteAllTrackingSnapShot() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("tracking_snapshot", null, null);
    }
    //Delete Single Tracking Snaps
    public void deleteTrackingSnapShot(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("tracking_snapshot", "id = ? ", new String[]{Integer.toString(id)});
    }
    //Get Tracks Snaps
    public ArrayList<Snapshots> getAllTrackingSnapshots() {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Snapshots> snap = new ArrayList<>();
        try {
            // This reads the same columns as snapshots, but column 4 is passed as a string, so a
            // different Snapshots constructor is chosen. Reading it with getInt would switch to
            // the boolean overload.
            cursor = db.rawQuery("select * from tracking_snapshot order by id desc", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Snapshots snapshots = new Snapshots(cursor.getInt(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4),
                            cursor.getString(5), cursor.getString(6));
                    snap.add(snapshots);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return snap;
    }
    //Delete ALl Alert_Notifications
    public void deleteAllAlertNotifications() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("alert_not", null, null);
    }
    //Delete Single Alert_Notifications
    public void deleteAlertNotifications(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("alert_not", "id = ? ", new String[]{Integer.toString(id)});
    }
    //Get Alerts_Notifications
    public ArrayList<Snapshots> getAll_Alert_Notifications() {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Snapshots> notification = new ArrayList<>();
        try {
            // alert_not has one column fewer. The flag is fixed to false, and columns 4 and 5 fill
            // the last two fields.
            cursor = db.rawQuery("select * from alert_not order by id desc", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Snapshots snapshots = new Snapshots(cursor.getInt(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), false, cursor.getString(4),
                            cursor.getString(5));
                    notification.add(snapshots);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notification;
    }
    //Group Query For Group Chats of a thread
    public ArrayList<Chats> getAllGroupMessages(String contact) {
        ArrayList<Chats> info = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Oldest first, so the thread reads in send order. The last constructor argument is
            // fixed at 0 for group rows.
            cursor = db.rawQuery("select * from groupchats where threadname=? order by date asc", new String[]{String.valueOf(contact)});
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Chats ack = new Chats(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                            cursor.getString(4), cursor.getString(5), 0);
                    // Columns 9 and 10 are read by position in every reader here. A schema change
                    // that moves them breaks all of them.
                    ack.setUpload(cursor.getInt(9));
                    ack.setDownload(cursor.getInt(10));
                    info.add(ack);
                    cursor.moveToNext(); }
            }
        } finally {
                if(cursor!=null) {cursor.close();}}
        return info;
    }

    //Broadcast Query For Broadcast Chats of a thread
    public ArrayList<Chats> getAllBroadcastMessages(String contact) {
        ArrayList<Chats> info = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // There is no order by here, so rows come in whatever order SQLite returns, unlike the
            // date-sorted group query.
            cursor = db.rawQuery("select * from broadcastchats where threadname=?", new String[]{String.valueOf(contact)});
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Chats ack = new Chats(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                            cursor.getString(4), cursor.getString(5), 0);
                    ack.setUpload(cursor.getInt(9));
                    ack.setDownload(cursor.getInt(10));
                    info.add(ack);
                    cursor.moveToNext(); }
            }
        } finally {
            if(cursor!=null) {cursor.close();}}
        return info;
    }


    // Single Chat Query by message id
    public Chats getSingleMessages(String id) {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Only the first row is used. The method returns null when no chat has this id. Chats
            // gets "0" here, where group readers pass "1".
            cursor = db.rawQuery("select * from chats where id=? order by date asc", new String[]{String.valueOf(id)});

            if (cursor != null && cursor.moveToFirst()) {
                ack = new Chats(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                        cursor.getString(4), "0", SetNotificationValue(cursor.getString(1)));
                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10)); }
        } finally {
            if(cursor!=null) {cursor.close();}}
        return ack;
    }
    //Single Chat Upload Query: first own message not yet uploaded
    public Chats getSingleUploadMessages() {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // This returns the oldest own message with upload='0', or null when none is waiting.
            // Once that row's upload flag changes, the next call yields the following message.
            cursor = db.rawQuery("select * from chats where upload='0' AND from_me='1' order by date asc", null);

            if (cursor != null && cursor.moveToFirst()) {
                ack = new Chats(cursor.getString(0),
                cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                cursor.getString(4), "0", SetNotificationValue(cursor.getString(1)));
                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10));
            }
        }
        finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return ack; }
    //Single Chat Download Query: first received message not yet downloaded
    public Chats getSingleDownloadMessages() {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // This mirrors the upload query for incoming rows: from_me='0' and download='0',
            // oldest first, null when none.
            cursor = db.rawQuery("select * from chats where download='0' AND from_me='0' order by date asc", null);

            if (cursor != null && cursor.moveToFirst()) {
                ack = new Chats(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                        cursor.getString(4), "0", SetNotificationValue(cursor.getString(1)));
                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10)); }
        } finally {
            if(cursor!=null) {cursor.close();}}
        return ack; }
    // Single Broadcast Chat Query by message id
    public Chats getSingleBroadcastMessages(String id) {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Lookup by id with no ordering. The first matching row wins, and the method returns
            // null when none matches.
            cursor = db.rawQuery("select * from broadcastchats where id=?", new String[]{String.valueOf(id)});

            if (cursor != null && cursor.moveToFirst()) {
                ack = new Chats(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                        cursor.getString(4), "0", SetNotificationValue(cursor.getString(1)));

                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10)); }
        } finally {
            if(cursor!=null) {cursor.close();}}
        return ack;
    }
    //Single Broadcast Upload Query: first own message not yet uploaded
    public Chats getSingleBroadcastUploadMessages() {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // Same selection as the chats upload query, applied to broadcastchats.
        try { cursor = db.rawQuery("select * from broadcastchats where upload='0' AND from_me='1' order by date asc",null);
            if (cursor != null && cursor.moveToFirst()) {
                ack = new Chats(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                        cursor.getString(4), "0", SetNotificationValue(cursor.getString(1)));
                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10));
            }
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return ack;
    }
    //Single Group Upload Query: first own message not yet uploaded
    public Chats getSingleGroupUploadMessages() {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try { cursor = db.rawQuery("select * from groupchats where upload='0' AND from_me='1' order by date asc",null);
            if (cursor != null && cursor.moveToFirst()) {
                // Group rows pass "1" and a fixed 0 instead of a value from SetNotificationValue.
                ack = new Chats(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                        cursor.getString(4), "1", 0);
                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10));
            } }
        finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return ack;
    }
    //Single Group Download Query: first received message not yet downloaded
    public Chats getSingleGroupDownloadMessages() {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // This returns the oldest incoming group row with download='0', or null when none.
        try { cursor = db.rawQuery("select * from groupchats where download='0' AND from_me='0' order by date asc",null);
            if (cursor != null && cursor.moveToFirst()) {
                ack = new Chats(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                        cursor.getString(4), "1", 0);
                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10));
            }
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return ack; }
    // Single Group Chat Query by message id
    public Chats getSingleGroupMessages(String id) {
        Chats ack = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.rawQuery("select * from groupchats where id=? order by date asc", new String[]{String.valueOf(id)});
            if (cursor != null && cursor.moveToFirst()) {
                ack = new Chats(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                        cursor.getString(4), "1", 0);
                ack.setUpload(cursor.getInt(9));
                ack.setDownload(cursor.getInt(10)); }
        }finally {
            if(cursor!=null) {cursor.close();}}
        return ack;
    }
    ////Get ALL Message For Notifications
    public ArrayList<Chats> getNotificationUnReadMessages() {
    Cursor cursor = null;
    ArrayList<Chats> info = new ArrayList<>();
    SQLiteDatabase db = this.getReadableDatabase();
        try {
            // 1. Get usernames from the contacts table
            cursor = db.rawQuery("select username from contacts where hidden='false' and unread_count!='0'", null);
            // 2. Loop
            if (cursor != null && cursor.moveToFirst()) {
                // This visits only contacts whose unread_count is not the text '0'. Each contact
                // gets its own query, so the result holds one-to-one messages grouped by contact,
                // each contact oldest first, with all group messages after them.
                while (!cursor.isAfterLast()) {
                    Cursor subCursor = null;
                    try {
                        // Unread incoming chat rows of this contact
                        String sql = "select * from chats"
                                + " where msg_status!='4' and "
                                + "from_me='0' and "
                                + "threadname=? order by date asc";

                        // Rows with msg_status '4' and the user's own rows are left out.
                        subCursor = db.rawQuery(sql, new String[]{String.valueOf(cursor.getString(0))});

                        if (subCursor != null && subCursor.moveToFirst()) {
                            while (!subCursor.isAfterLast()) {

                                // SKIP LOGIC: If this is a type 10 message, don't show it in the notification list
                                if(subCursor.getString(4).equalsIgnoreCase("10")) {
                                    // The cursor must advance before continue. Without it the loop
                                    // would re-read the same row forever.
                                    subCursor.moveToNext();
                                    continue;
                                }

                                Chats ack = new Chats(subCursor.getString(0),
                                        subCursor.getString(1), subCursor.getString(2),
                                        (subCursor.getInt(3) > 0), subCursor.getString(4),
                                        "0", SetNotificationValue(subCursor.getString(1)));

                                ack.setUpload(subCursor.getInt(9));
                                ack.setDownload(subCursor.getInt(10));
                                info.add(ack);
                                subCursor.moveToNext();
                            }
                        }
                    } finally {
                        // Close the sub-cursor BEFORE moving to the next contact
                        if (subCursor != null) {
                            subCursor.close();
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        // Group Logic follows
        Cursor cursor1 = null;
        try {
            // The group pass reuses db after the contact cursor is closed. Unlike contacts, groups
            // has no hidden filter.
            cursor1 = db.rawQuery("select username from groups where unread_count!='0'", null);
            if (cursor1 != null && cursor1.moveToFirst()) {
                while (!cursor1.isAfterLast()) {
                    Cursor subCursor1 = null;
                    try {
                        String sql1 = "select * from groupchats"
                                + " where msg_status!='4' and "
                                + "from_me='0' and "
                                + "threadname=? order by date asc";
                        subCursor1 = db.rawQuery(sql1, new String[]{String.valueOf(cursor1.getString(0))});
                        if (subCursor1 != null && subCursor1.moveToFirst()) {
                            while (!subCursor1.isAfterLast()) {
                                // SKIP LOGIC for Group Text
                                // This prevents text response from appearing in the notification tab
                                if(subCursor1.getString(4).equalsIgnoreCase("10")) {
                                    // The same advance-before-continue rule applies here.
                                    subCursor1.moveToNext();
                                    continue;
                                }

                                // Group entries use "1" and 0, as in the other group readers.
                                Chats ack1 = new Chats(subCursor1.getString(0),
                                        subCursor1.getString(1), subCursor1.getString(2),
                                        (subCursor1.getInt(3) > 0), subCursor1.getString(4),
                                        "1", 0);

                                ack1.setUpload(subCursor1.getInt(9));
                                ack1.setDownload(subCursor1.getInt(10));
                                info.add(ack1);
                                subCursor1.moveToNext();
                            }
                        }
                    } finally {
                        if (subCursor1 != null) {
                            subCursor1.close();
                        }
                    }
                    cursor1.moveToNext();
                }
            }
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        return info;
    }
  // Checks whether the user is listed in the group's member data
  public boolean CheckMemberShipExit(String myName, String name) {
      boolean status = false;
      Cursor cursor = null;
      try {
          // The cursor from getGroupData is closed here in finally. Only its first row is checked.
          cursor = getGroupData(name);
          if (cursor != null && cursor.moveToFirst()) {
              try {
                  // Column 4 must hold a JSON array of objects with a "username" key, for example
                  // [{"username":"user1"}]. Names match case-insensitively. Malformed JSON, or a
                  // missing key reached before any match, leaves the result false.
                  JSONArray member = new JSONArray(cursor.getString(4));
                  for (int i = 0; i < member.length(); i++) {
                      if (member.getJSONObject(i).getString("username").equalsIgnoreCase(myName)) {
                          status = true;
                          break;
                      }
                  }
                  Logs.e("Status", "::" + status);
              } catch (JSONException e) {
                  //do nothing
              }}
      } finally {
          if(cursor!=null) {
              cursor.close();
          }
      }
      return status;
  }
    public ArrayList<Chats> getUserStatusPendingRead(String contact) {
        ArrayList<Chats> info = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Incoming rows of one thread with msg_status '10', oldest first. Each Chats keeps
            // column 5 instead of a fixed "0".
            cursor = db.rawQuery("select * from chats where msg_status='10' and threadname=? and from_me='0' order by date asc", new String[]{String.valueOf(contact)});
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Chats ack = new Chats(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                            cursor.getString(4), cursor.getString(5), SetNotificationValue(cursor.getString(1)));
                    ack.setUpload(cursor.getInt(9));
                    ack.setDownload(cursor.getInt(10));
                    info.add(ack);
                    cursor.moveToNext(); }
            }
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return info;
    }


    public ArrayList<Chats> getUserStatusDelivery() {
        ArrayList<Chats> info = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Incoming rows across all threads still at status '1'. The concatenation yields
            // msg_status='1'.
            cursor = db.rawQuery("select * from chats where msg_status='" + "1" + "' and from_me='0' " + "order by date asc", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Chats ack = new Chats(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                            cursor.getString(4), cursor.getString(5), SetNotificationValue(cursor.getString(1)));
                    ack.setUpload(cursor.getInt(9));
                    ack.setDownload(cursor.getInt(10));
                    info.add(ack);
                    cursor.moveToNext(); }
            }
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return info;
    }
    // Own group messages still at status 1
    public ArrayList<Chats> getGroupFailMessages() {
        ArrayList<Chats> info = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // The user's own group rows still at status '1', oldest first.
            cursor = db.rawQuery("select * from groupchats where msg_status='" + "1" + "' and from_me='1' " + "order by date asc", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Chats ack = new Chats(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2), (cursor.getInt(3) > 0),
                            cursor.getString(4), "1", 0);
                    ack.setUpload(cursor.getInt(9));
                    ack.setDownload(cursor.getInt(10));
                    info.add(ack);
                    cursor.moveToNext();}
            }
        } finally {
                if(cursor!=null) {cursor.close();}}
        return info;
    }
}
