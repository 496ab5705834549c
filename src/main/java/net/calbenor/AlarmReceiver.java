package net.calbenor;

import alias.code.activity.AliasSnapshotDetail;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;

import model.Contacts;

import org.json.JSONArray;

import sql.AliasDB;
import sql.DB;

import util.CommonMethods;
import util.CustomJSONArrayRequest;
import util.CustomVolleyRequestQueue;
import util.DateFormats;
import util.Logs;
import util.Webservices;

/**
 * Receives the scheduled alarm, fetches the user's snapshots, stores them locally and posts a
 * notification that opens the saved snapshot.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
    private NotificationCompat.Builder mBuilder;
    String REQUEST_TAG = "Request";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Group mode depends only on whether the "groupname" extra is present. Alias mode depends
        // only on whether "module" is present; its value is never read.
        boolean group_type = false;
        String group_name = "";
        boolean aliasMode = false;
        if (intent.hasExtra("groupname")) {
            group_type = true;
            group_name = intent.getStringExtra("groupname");
        }
        if (intent.hasExtra("module")) {
            aliasMode = true;
        }
        String username = intent.getStringExtra("username");
        SnapShot(context, username, group_type, group_name, aliasMode);
    }

    /**
     * The type flag chooses which name is stored and shown: the group name if set, otherwise the
     * username. The mode flag chooses between the DB and AliasDB stores, their detail screens and
     * their notification styles.
     */
    private void SnapShot(final Context context, final String username, final boolean type, final String groupname, final boolean mode) {
        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        String url_get = Webservices.Snapshots + "?username=" + username;
        Logs.e("url_get", url_get);
        CustomJSONArrayRequest customGsonRequest = new CustomJSONArrayRequest(Request.Method.GET, url_get, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body arrives encrypted and must be decrypted before it can be parsed as
                // JSON.
                String dec_response = CommonMethods.Decrypt(response);
                try {
                    JSONArray res = new JSONArray(dec_response);
                    Logs.e("Snapresponse", "" + res);
                    // An empty array saves nothing and posts no notification.
                    if (res.length() > 0) {
                        DateFormats df = new DateFormats();
                        String date_time = df.LocalDBDate(Calendar.getInstance().getTime());
                        if (!mode) {
                            Intent detail = new Intent(context, SnapshotDetail.class);
                            DB dataInstance = DB.getInstance(context);
                            if (type) {
                                Cursor cursor = dataInstance.getGroupData(groupname);
                                try {
                                    if (cursor != null) {
                                        // A group with no local row is skipped. No snapshot is
                                        // saved and no notification is posted.
                                        if (cursor.moveToFirst()) {
                                            // Column 2 of the group row becomes the notification
                                            // title.
                                            long id = dataInstance.SaveSnapshot(groupname, dec_response.toString(), date_time, type, "", "");
                                            CommonMethods.TrackingSnapShotAdapter(detail, id, groupname, date_time, date_time, "", dec_response.toString(), true);
                                            displayNotification(context, cursor.getString(2), detail);
                                        }
                                    }
                                } finally {
                                    // The cursor is closed even if saving or notifying throws.
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            } else {
                                long id = dataInstance.SaveSnapshot(username, dec_response.toString(), date_time, type, "", "");
                                CommonMethods.TrackingSnapShotAdapter(detail, id, username, date_time, date_time, "", dec_response.toString(), false);
                                displayNotification(context, CommonMethods.contactExists(username, context), detail);
                            }
                        } else {
                            Intent detail = new Intent(context, AliasSnapshotDetail.class);
                            AliasDB dataInstance = AliasDB.getInstance(context);
                            if (type) {
                                Cursor cursor = dataInstance.getGroupData(groupname);
                                try {
                                    if (cursor != null) {
                                        if (cursor.moveToFirst()) {
                                            // The alias store also keeps columns 2 and 3 of the
                                            // group row with the snapshot.
                                            long id = dataInstance.SaveSnapshot(groupname, dec_response.toString(), date_time, type, cursor.getString(2), cursor.getString(3));
                                            CommonMethods.TrackingSnapShotAdapter(detail, id, groupname, date_time, date_time, "", dec_response.toString(), true);
                                            displayNotificationAlias(context, cursor.getString(2), detail);
                                        }
                                    }
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            } else {
                                Contacts contacts = dataInstance.getSingleData(username);
                                long id = dataInstance.SaveSnapshot(username, dec_response.toString(), date_time, type, contacts.getAliasName(), contacts.getImage_url());
                                CommonMethods.TrackingSnapShotAdapter(detail, id, username, date_time, date_time, "", dec_response.toString(), false);
                                displayNotificationAlias(context,contacts.getAliasName(), detail);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logs.e("e", "E", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.e("error_all", error.toString());
            }
        });
        // One attempt only: 0 retries and a 100000 ms (100 s) timeout, so the backoff multiplier
        // never applies.
        customGsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                100000, 0,
                1.0F));
        requestQueue.add(customGsonRequest);
        customGsonRequest.setTag(REQUEST_TAG);
    }

    /**
     * Notification id 1 means each new plain snapshot replaces the last one. Alias snapshots use
     * id 2, so the two kinds never replace each other.
     */
    public void displayNotification(Context context, String title, Intent showTaskIntent) {
        NotificationCompat.Builder builder = CommonMethods.CreateNotificationBuilder(context);
        builder.setContentText("Snapshot taken for " + title)
                .setContentIntent(PendingIntent.getActivity(context, 0, showTaskIntent,
                        PendingIntent.FLAG_ONE_SHOT))
                .setDefaults(Notification.DEFAULT_ALL);
        builder.setSound(CommonMethods.DynamicAlertDefaultValue(context));
        // This replaces the earlier DEFAULT_ALL. Lights and vibration stay default, and the sound
        // set just above is kept.
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        CommonMethods.NotificationChannelService(context);
        notificationManager.notify(1, builder.build());
    }

    public void displayNotificationAlias(Context context, String aliasName, Intent showTaskIntent) {
        NotificationCompat.Builder builder = CommonMethods.CreateNotificationBuilderAlias(context);
        builder.setContentText("Snapshot taken for " + aliasName)
                .setContentIntent(PendingIntent.getActivity(context, 0, showTaskIntent,
                        PendingIntent.FLAG_ONE_SHOT))
                .setDefaults(Notification.DEFAULT_ALL);
        builder.setSound(CommonMethods.DynamicAlertDefaultValueAlias(context));
        // This replaces DEFAULT_ALL so the alias alert sound set above is the one used.
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        CommonMethods.NotificationChannelService(context);
        notificationManager.notify(2, builder.build());
    }
}
