/*
 * Runs in the background and, every 30 seconds, polls a web service for the location of each
 * contact that has alerts set up, then raises local notifications. A Timer walks the alert rows of
 * two local stores, DB for the normal mode and AliasDB for the alias mode. Each row that has an
 * alert flag set, and whose contact's setting is on, becomes one GET request that carries the
 * device's GPSTracker coordinates. The decrypted JSON reply is compared with the last saved alert
 * for that contact to decide whether to store a new alert and notify, or to update the stored
 * distance. A saved distance of "999" marks an arrival alert that was already raised, so it is not
 * repeated until an update replaces it with a measured distance.
 */
package service;

import alias.code.activity.AliasShowAlerts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import model.Contacts;
import model.Snapshots;

import normalmode.code.activity.ShowAlerts;

import org.json.JSONException;
import org.json.JSONObject;

import sql.AliasDB;
import sql.DB;

import util.CommonMethods;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.DateFormats;
import util.Logs;
import util.SettingsConstants;
import util.Webservices;

/**
 * Started-only service whose work all comes from the timer set up in onCreate; the normal and
 * alias paths mirror each other and differ only in which store, display name, image and alerts
 * screen they use.
 */
public class AlertMe extends Service {
    NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Drives the polling; created in onCreate and cancelled in onDestroy.
     */
    private Timer timer;
    private SharedPreferences user_data;
    /**
     * Tag attached to every request this service adds to the shared Volley queue.
     */
    String REQUEST_TAG = "Request";

    @Override
    public void onCreate() {

        user_data = getSharedPreferences("user_info", 0);

        // The Timer runs its task on its own thread, so both database scans run off the main
        // thread; schedule(task, 1000, 30000) waits 1 s for the first run and then 30 s after each
        // run starts.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The normal store is scanned before the alias store in each tick; each qualifying
                // row adds one request, so a tick with three qualifying rows sends three requests.
                NormalAlertGetDBDATA();
                AliasAlertGetDBDATA();
            }
        }, 1000, 30000);

        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only works while started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops further scans once the service is destroyed; requests already added to the queue
        // are not cancelled here.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Scans AliasDB alert rows and hands each qualifying row to AlertAliasUser. Columns 4, 5 and 6
     * are the distance, place (city) and GPS flags, column 1 is the contact username, 2 the
     * distance, 3 the place name and 8 the city value.
     */
    private void AliasAlertGetDBDATA() {
        AliasDB aliasDB = AliasDB.getInstance(getApplicationContext());
        Cursor getAllData = aliasDB.getAllAlerts();
        if (getAllData != null) {
            try {
                if (getAllData.moveToFirst()) {
                    while (!getAllData.isAfterLast()) {
                        // Looks up the contact by username; column 8 of the contact row is its
                        // setting flag. If no contact row is found, SettingStatus stays false and
                        // the alert row is skipped.
                        Cursor getContactData = aliasDB.getData(getAllData.getString(1));
                        getContactData.moveToFirst();
                        Boolean SettingStatus =  false;
                        if (getContactData.getCount() > 0) {
                            SettingStatus = getContactData.getInt(8) > 0 ? true : false;
                        }
                        // Closed on every row before moving on, so cursors do not pile up while
                        // the loop runs.
                        getContactData.close();


                        // A row qualifies only if at least one of its three flags is set and the
                        // contact setting is on. For example, flags 0,0,1 with setting 1
                        // qualifies, and flags 0,0,0 never does.
                        if ((getAllData.getInt(4) > 0 || getAllData.getInt(5) > 0 || getAllData.getInt(6) > 0) && SettingStatus) {

                            JSONObject Alertobject = new JSONObject();
                            try {
                                String location = getAllData.getString(3);
                                // When the distance flag is off, "0" is sent as the distance
                                // instead of the stored value.
                                String distance1 = getAllData.getInt(4) > 0 ? getAllData.getString(2) : "0";
                                // The city value is only read when the place flag is set;
                                // otherwise an empty string is sent, and AlertAliasUser only
                                // splits it when that same flag is true.
                                String city = getAllData.getInt(5) > 0 ? getAllData.getString(8) : "";
                                getAllData.getInt(6);


                                Logs.d("AlerUserSettings", "1:D:" + getAllData.getInt(4) + ":UN:" + getAllData.getString(1) + ":Lat:" + GPSTracker.latitude + ":Lon:" + GPSTracker.longitude + ":C:" + city + ":GS:" + getAllData.getInt(6) + ":L:" + location + ":DS:" + getAllData.getInt(4) + ":D:" + getAllData.getInt(5) + ":GPS:" + getAllData.getInt(6));
                                // The device's current coordinates are turned into strings with ""
                                // + double. The three flags become booleans in the order distance,
                                // dynamic, GPS, matching the parameter order of AlertAliasUser.
                                AlertAliasUser(getAllData.getInt(0), distance1, getAllData.getString(1), "" + GPSTracker.latitude, "" + GPSTracker.longitude, city, location, (getAllData.getInt(4) > 0) ? true : false, (getAllData.getInt(5) > 0) ? true : false, (getAllData.getInt(6) > 0) ? true : false);

                            } catch (Exception e) {
                            }
                        }

                        // Advances even when the row was skipped or its request threw, so the loop
                        // ends at isAfterLast.
                        getAllData.moveToNext();
                    }
                }
            } finally {
                // The finally block closes the alert cursor even when an exception outside the
                // per-row try, such as from the contact lookup, ends the scan early.
                if (getAllData != null) {
                    getAllData.close();
                }
            }
        }
    }

    /**
     * Same scan as AliasAlertGetDBDATA but over the normal store DB, sending qualifying rows to
     * AlertUser with the same column meanings.
     */
    private void NormalAlertGetDBDATA() {
        DB AlertDB = DB.getInstance(getApplicationContext());
        Cursor getAllData = AlertDB.getAllAlerts();
        if (getAllData != null) {
            try {
                if (getAllData.moveToFirst()) {
                    while (!getAllData.isAfterLast()) {
                        // The contact row's column 8 is the setting flag; an empty result leaves
                        // SettingStatus false and skips the row.
                        Cursor getContactData = AlertDB.getData(getAllData.getString(1));
                        getContactData.moveToFirst();
                        Boolean SettingStatus = false;
                        if (getContactData.getCount() > 0) {
                            SettingStatus = getContactData.getInt(8) > 0 ? true : false;
                        }
                        getContactData.close();
                        // Needs at least one of the distance, place or GPS flags and the contact
                        // setting on.
                        if ((getAllData.getInt(4) > 0 || getAllData.getInt(5) > 0 || getAllData.getInt(6) > 0) && SettingStatus) {
                            JSONObject Alertobject = new JSONObject();
                            try {
                                String location = getAllData.getString(3);
                                // Distance column 2 is sent only with the distance flag on,
                                // otherwise "0"; with flags 0,1,0 the request carries distance=0.
                                String distance1 = getAllData.getInt(4) > 0 ? getAllData.getString(2) : "0";
                                String city = getAllData.getInt(5) > 0 ? getAllData.getString(8) : "";
                                getAllData.getInt(6);


                                Logs.d("AlerUserSettings", "1:D:" + getAllData.getInt(4) + ":UN:" + getAllData.getString(1) + ":Lat:" + GPSTracker.latitude + ":Lon:" + GPSTracker.longitude + ":C:" + city + ":GS:" + getAllData.getInt(6) + ":L:" + location + ":DS:" + getAllData.getInt(4) + ":D:" + getAllData.getInt(5) + ":GPS:" + getAllData.getInt(6));
                                // The exception from one row is swallowed inside its own try, so
                                // the remaining rows are still processed.
                                AlertUser(getAllData.getInt(0), distance1, getAllData.getString(1), "" + GPSTracker.latitude, "" + GPSTracker.longitude, city, location, (getAllData.getInt(4) > 0) ? true : false, (getAllData.getInt(5) > 0) ? true : false, (getAllData.getInt(6) > 0) ? true : false);
                            } catch (Exception e) {
                            }
                        }

                        // Moves to the next alert row whether or not a request was sent.
                        getAllData.moveToNext();
                    }
                }
            } finally {
                if (getAllData != null) {
                    getAllData.close();
                }
            }
        }
    }


    /**
     * Sends one GET for a normal-mode contact and, in the reply handler, decides which alert, if
     * any, to save in DB and show. The id parameter is not read here. The flags choose the checks:
     * GPSStatus for on/off alerts, DynamicStatus for arrival at a stored place, and DistanceStatus
     * for nearness to the device.
     */
    private void AlertUser(final int id, final String alertDistance, final String username, final String latitude, final String longitude,
                           final String city, final String Location, final boolean DistanceStatus, final boolean DynamicStatus, final boolean GPSStatus) {


        RequestQueue rq = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        CustomJSONObjectRequest req;

        String url = "";
        // With only the GPS flag set, the query ends like
        // ?username=u1&distance=0&latitude=1.5&longitude=2.5&city=&gpsstatus=true, because
        // distance falls back to "0" and city to "".
        url = Webservices.AlertUser + "?username=" + username + "&distance=" + alertDistance + "&latitude=" + latitude + "&longitude=" + longitude + "&city=" + city + "&gpsstatus=" + GPSStatus;
        Logs.e("url", "" + url);

        req = new CustomJSONObjectRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body is decrypted before it is parsed; a body that does not decrypt to
                    // JSON ends in the JSONException handler below.
                    String ResponseDecrypt = CommonMethods.Decrypt(response);
                    Logs.e("snapshot", ""+ResponseDecrypt);

                    JSONObject jsonResponse = new JSONObject(ResponseDecrypt);
                    Logs.e("rrResponse", "" + ResponseDecrypt);
                    // A latitude that reads as the string "null" means the server has no position,
                    // and nothing is saved or shown.
                    if (!jsonResponse.getString("latitude").equals("null")) {

                        DB AlertDB = DB.getInstance(getActContext());
                        // The last saved alert for this username is what keeps alerts from
                        // repeating; it may be null when nothing was saved yet.
                        Snapshots snapshotobject = AlertDB.LastAlertValue(username);

                        double latitude = CommonMethods.ConvertParsDouble(jsonResponse, "latitude");
                        double longitude = CommonMethods.ConvertParsDouble(jsonResponse, "longitude");
                        // The server's datetime field is read as epoch milliseconds.
                        Date datetimemoment = new Date(CommonMethods.ConvertParsLong(jsonResponse, "datetime"));
                        Boolean TimeStatus = false;

                        Calendar time_now = Calendar.getInstance();
                        Calendar time_now_device = Calendar.getInstance();

                        time_now.setTime(datetimemoment); // server location time

                        // TimeStatus is true only when TwoLocationTimeDifference returns false for
                        // the server fix time and the current device time; a false TimeStatus
                        // sends control to the GPS-off branch.
                        TimeStatus = !CommonMethods.TwoLocationTimeDifference(time_now.getTimeInMillis(), time_now_device.getTimeInMillis());
                        Logs.d("AlerUserSettings", "2:Server-CAL:" + time_now.getTime() + ":Device-CAL:" + time_now_device.getTime() + TimeStatus);

                        // A zero latitude or longitude is treated as having no fix, the same as a
                        // stale time.
                        if (latitude != 0.000000 && longitude != 0.000000 && TimeStatus) {
                            String contactname = CommonMethods.contactExists(username,getApplication());
                            String gpsofcontact = contactname+" switched Off GPS";
                            // GPS-on is reported when GPS alerts are enabled and either nothing
                            // was saved before or the last alert was this contact's GPS-off
                            // message. The saved distance "0.0" keeps it apart from arrival rows
                            // marked "999".
                            if (GPSStatus && snapshotobject == null) {
                                String alertmessage = contactname + " switched On GPS";
                                AlertDB.SaveAlert_Notifications(username, alertmessage, new DateFormats().LocalDBDate(new Date()), "", "", "" + latitude, "" + longitude, "" + 0.0);

                                displayNotification(getActContext(), alertmessage);
                            } else if (GPSStatus && snapshotobject != null && snapshotobject.getData().equalsIgnoreCase(gpsofcontact) ) {
                                String alertmessage = contactname + " switched On GPS";
                                AlertDB.SaveAlert_Notifications(username, alertmessage, new DateFormats().LocalDBDate(new Date()),"", "", "" + latitude, "" + longitude, "" + 0.0);

                                displayNotification(getActContext(), alertmessage);
                            } else {
                                // Place and nearness checks run only when the device itself has a
                                // non-zero position; otherwise the reply is dropped.
                                if (GPSTracker.latitude != 0.00000 && GPSTracker.longitude != 0.0000) {
                                    if (DynamicStatus) {
                                        double distance = 0;
                                        // The city value holds "lat,lon" of the target place; for
                                        // example "10.0,20.0" splits into 10.0 and 20.0, and the
                                        // contact's distance to that point is compared with
                                        // MinMumDistance.
                                        String[] splitcity = city.split(",");

                                        distance = CommonMethods.distance(latitude, longitude, CommonMethods.ConvertStringDouble(splitcity[0]), CommonMethods.ConvertStringDouble(splitcity[1]));
                                        Logs.d("distance", ":1:" + distance + "::" + CommonMethods.MinMumDistance);


                                        // Inside the place radius. The arrival alert is saved with
                                        // "999" unless the last alert is the same message still
                                        // marked "999". The same message with any other distance
                                        // means the contact left and came back, so it alerts
                                        // again.
                                        if (distance < CommonMethods.MinMumDistance) {
                                            String contactreachedto = contactname + " reached at " + Location;


                                            if (snapshotobject != null && snapshotobject.getData().equalsIgnoreCase(contactreachedto)) {
                                                if (!snapshotobject.getDistance().equalsIgnoreCase("999")) {
                                                    AlertDB.SaveAlert_Notifications(username, contactreachedto, new DateFormats().LocalDBDate(new Date()), "", "", "" + latitude, "" + longitude, "999");
                                                    displayNotification(getActContext(), contactreachedto);
                                                }
                                            } else {
                                                AlertDB.SaveAlert_Notifications(username, contactreachedto, new DateFormats().LocalDBDate(new Date()),"", "", "" + latitude, "" + longitude, "999");
                                                displayNotification(getActContext(), contactreachedto);
                                            }

                                        } else if (DistanceStatus && distance > CommonMethods.MinMumDistance) {
                                            double distance1 = CommonMethods.distance(latitude, longitude, GPSTracker.latitude, GPSTracker.longitude);
                                            // Turns the stored alert distance into a number; "500"
                                            // gives 500, so a measured 320 alerts and a measured
                                            // 800 does not.
                                            double HoldDistance = CommonMethods.ConvertStringDouble(alertDistance);
                                            String contactreachedto = contactname + " reached near you";
                                            Logs.d("distance", ":2:" + distance1 + "::" + HoldDistance);
                                            // save alert in database

                                            if (distance1 <= HoldDistance) {
                                                if (snapshotobject != null && snapshotobject.getData().equalsIgnoreCase(contactreachedto)) {
                                                    if (!snapshotobject.getDistance().equalsIgnoreCase("999")) {
                                                        AlertDB.SaveAlert_Notifications(username, contactreachedto, new DateFormats().LocalDBDate(new Date()), "", "", "" + latitude, "" + longitude, "999");
                                                        displayNotification(getActContext(), contactreachedto);

                                                    }
                                                } else {
                                                    AlertDB.SaveAlert_Notifications(username, contactreachedto, new DateFormats().LocalDBDate(new Date()), "", "", "" + latitude, "" + longitude, "999");
                                                    displayNotification(getActContext(), contactreachedto);
                                                }
                                            } else if (snapshotobject != null && snapshotobject.getDistance().equalsIgnoreCase("999")) {
                                                AlertDB.UpdateAlertNot("" + snapshotobject.getId(), "" + distance1);
                                            }

                                        } else if (distance > CommonMethods.MinMumDistance && snapshotobject != null && snapshotobject.getDistance().equalsIgnoreCase("999")) {
                                            AlertDB.UpdateAlertNot("" + snapshotobject.getId(), "" + distance);
                                        }
                                    } else if (DistanceStatus) {

                                        double distance1 = CommonMethods.distance(latitude, longitude, GPSTracker.latitude, GPSTracker.longitude);
                                        double HoldDistance = CommonMethods.ConvertStringDouble(alertDistance);
                                        String contactreachedto = contactname + " reached near you";
                                        Logs.d("distance", ":2:" + distance1 + "::" + HoldDistance);
                                        // save alert in database

                                        if (distance1 <= HoldDistance) {
                                            if (snapshotobject != null && snapshotobject.getData().equalsIgnoreCase(contactreachedto)) {
                                                if (!snapshotobject.getDistance().equalsIgnoreCase("999")) {
                                                    AlertDB.SaveAlert_Notifications(username, contactreachedto, new DateFormats().LocalDBDate(new Date()), "", "", "" + latitude, "" + longitude, "999");
                                                    displayNotification(getActContext(), contactreachedto);
                                                }
                                            } else {
                                                AlertDB.SaveAlert_Notifications(username, contactreachedto,new DateFormats().LocalDBDate(new Date()), "", "", "" + latitude, "" + longitude, "999");
                                                displayNotification(getActContext(), contactreachedto);
                                            }
                                        } else if (snapshotobject != null && snapshotobject.getDistance().equalsIgnoreCase("999")) {
                                            // Stores the current distance on the last "999" row
                                            // once the contact is beyond HoldDistance.
                                            AlertDB.UpdateAlertNot("" + snapshotobject.getId(), "" + distance1);
                                        }

                                    }
                                }
                            }

                        } else if (GPSStatus){
                            String contactname = CommonMethods.contactExists(username,getApplication());
                            String gpsofcontact = contactname+" switched Off GPS";
                            if (snapshotobject == null || !snapshotobject.getData().equalsIgnoreCase(gpsofcontact)) {
                                String alertmessage = contactname + " switched Off GPS";
                                AlertDB.SaveAlert_Notifications(username, alertmessage, new DateFormats().LocalDBDate(new Date()), "", "", "" + latitude, "" + longitude, "" + 0.0);
                                displayNotification(getActContext(), alertmessage);
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Parse failures, including a reply without a latitude key, are only logged,
                    // and the next timer tick tries again.
                    Logs.e("error_all", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and no state changes.
                Logs.e("error_all", error.toString());
            }
        });

        // Allows 100000 ms for the reply and 0 retries, so a failed call is not resent until the
        // next tick.
        req.setRetryPolicy(
                new DefaultRetryPolicy(
                        100000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(req);
        req.setTag(REQUEST_TAG);
    }


    /**
     * Alias-mode counterpart of AlertUser. It sends the same query, saves to AliasDB and notifies
     * through displayNotificationAlias. Messages use the contact's alias name, and every saved row
     * also carries the alias name and image URL from AliasDB.
     */
    private void AlertAliasUser(final int id, final String alertDistance, final String username, final String latitude, final String longitude,
                                final String city, final String Location, final boolean DistanceStatus, final boolean DynamicStatus, final boolean GPSStatus) {


        RequestQueue rq = CustomVolleyRequestQueue.getInstance(getActContext()).getRequestQueue();
        String url = Webservices.AlertUser + "?username=" + username + "&distance=" + alertDistance + "&latitude=" + latitude + "&longitude=" + longitude + "&city=" + city + "&gpsstatus=" + GPSStatus;
        Logs.e("url", "" + url);

        CustomJSONObjectRequest req;
        req = new CustomJSONObjectRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String encryResponse) {

                // Decrypted outside the try, so only JSON parsing failures are caught and logged
                // here.
                String ResponseDecrypt = CommonMethods.Decrypt(encryResponse);
                try {
                    JSONObject response = new JSONObject(ResponseDecrypt);
                    Logs.e("rrResponse", "" + ResponseDecrypt);

                    JSONObject jsonResponse = new JSONObject(ResponseDecrypt);
                    Logs.e("rrResponse", "" + ResponseDecrypt);
                    if (!jsonResponse.getString("latitude").equals("null")) {

                        // The contact position from the reply, compared below with zero the same
                        // way as in AlertUser.
                        double latAlert = CommonMethods.ConvertParsDouble(jsonResponse, "latitude");
                        double lonAlert = CommonMethods.ConvertParsDouble(jsonResponse, "longitude");

                        AliasDB aliasDB = AliasDB.getInstance(getActContext());
                        // Supplies the alias name used in every message and the image URL stored
                        // with each alert row.
                        Contacts getUserNameAlias = aliasDB.getSingleData(username);

                        // Last AliasDB alert for the username, used for the same repeat rules as
                        // the normal path.
                        Snapshots snapshotobject = aliasDB.LastAlertValue(username);

                        Date datetimemoment = new Date(CommonMethods.ConvertParsLong(jsonResponse, "datetime"));
                        Boolean TimeStatus = false;

                        Calendar time_now = Calendar.getInstance();
                        Calendar time_now_device = Calendar.getInstance();

                        time_now.setTime(datetimemoment); // server location time

                        // The same freshness test as AlertUser, from the server datetime and the
                        // device clock.
                        TimeStatus = !CommonMethods.TwoLocationTimeDifference(time_now.getTimeInMillis(), time_now_device.getTimeInMillis());
                        Logs.d("AlerUserSettings", "2:Server-CAL:" + time_now.getTime() + ":Device-CAL:" + time_now_device.getTime() + TimeStatus);


                        if (latAlert != 0.000000 && lonAlert != 0.000000 && TimeStatus) {
                            String gpsofcontact = getUserNameAlias.getAliasName()+" switched Off GPS";
                            // GPS-on alert when nothing was saved yet for this contact, or when
                            // the last alert was its alias GPS-off message.
                            if (GPSStatus && snapshotobject == null) {
                                String alertmessage = getUserNameAlias.getAliasName() + " switched On GPS";
                                aliasDB.SaveAlert_Notifications(username, alertmessage, new DateFormats().LocalDBDate(new Date()),getUserNameAlias.getAliasName(), getUserNameAlias.getImage_url(), "" + latAlert, "" + lonAlert, "" + 0.0);


                                displayNotificationAlias(getActContext(), alertmessage);
                            } else if (GPSStatus && snapshotobject != null && snapshotobject.getData().equalsIgnoreCase(gpsofcontact) ){
                                String alertmessage = getUserNameAlias.getAliasName() + " switched On GPS";
                                aliasDB.SaveAlert_Notifications(username, alertmessage, new DateFormats().LocalDBDate(new Date()),getUserNameAlias.getAliasName(), getUserNameAlias.getImage_url(), "" + latAlert, "" + lonAlert, "" + 0.0);
                                displayNotificationAlias(getActContext(), alertmessage);
                            } else {
                                // The device must have a non-zero position before the place or
                                // nearness checks run.
                                if (GPSTracker.latitude != 0.00000 && GPSTracker.longitude != 0.0000) {
                                    if (DynamicStatus) {
                                        double distance = 0;
                                        String[] splitcity = city.split(",");

                                        // Splits city as "lat,lon" and measures the contact's
                                        // distance to that place, in the same units
                                        // CommonMethods.distance returns.
                                        distance = CommonMethods.distance(latAlert, lonAlert, CommonMethods.ConvertStringDouble(splitcity[0]), CommonMethods.ConvertStringDouble(splitcity[1]));
                                        Logs.d("distance", ":1:" + distance + "::" + distance);


                                        // Arrival at the place. The "999" mark on a matching last
                                        // alert suppresses a repeat, and a different last message
                                        // always alerts.
                                        if (distance < CommonMethods.MinMumDistance) {
                                            String alertmessage = getUserNameAlias.getAliasName() + " reached at " + Location;


                                            if (snapshotobject != null && snapshotobject.getData().equalsIgnoreCase(alertmessage)) {
                                                if (!snapshotobject.getDistance().equalsIgnoreCase("999")) {
                                                    aliasDB.SaveAlert_Notifications(username, alertmessage, new DateFormats().LocalDBDate(new Date()),getUserNameAlias.getAliasName(), getUserNameAlias.getImage_url(), "" + latAlert, "" + lonAlert, "" + 999);
                                                    displayNotificationAlias(getActContext(), alertmessage);
                                                }
                                            } else {
                                                aliasDB.SaveAlert_Notifications(username, alertmessage, new DateFormats().LocalDBDate(new Date()),getUserNameAlias.getAliasName(), getUserNameAlias.getImage_url(), "" + latAlert, "" + lonAlert, "999");
                                                displayNotificationAlias(getActContext(), alertmessage);
                                            }
                                        } else if (DistanceStatus && distance > CommonMethods.MinMumDistance) {
                                            double distance1 = CommonMethods.distance(latAlert, lonAlert, GPSTracker.latitude, GPSTracker.longitude);
                                            double HoldDistance = CommonMethods.ConvertStringDouble(alertDistance);
                                            String alertmessage = getUserNameAlias.getAliasName() + " reached near you";
                                            Logs.d("distance", ":2:" + distance1 + "::" + HoldDistance);
                                            // save alert in database

                                            if (distance1 <= HoldDistance) {
                                                if (snapshotobject != null && snapshotobject.getData().equalsIgnoreCase(alertmessage)) {
                                                    if (!snapshotobject.getDistance().equalsIgnoreCase("999")) {
                                                        aliasDB.SaveAlert_Notifications(username, alertmessage, new DateFormats().LocalDBDate(new Date()),getUserNameAlias.getAliasName(), getUserNameAlias.getImage_url(), "" + latAlert, "" + lonAlert, "" + 999);
                                                        displayNotificationAlias(getActContext(), alertmessage);
                                                    }
                                                } else {
                                                    aliasDB.SaveAlert_Notifications(username, alertmessage,new DateFormats().LocalDBDate(new Date()), getUserNameAlias.getAliasName(), getUserNameAlias.getImage_url(), "" + latAlert, "" + lonAlert, "999");
                                                    displayNotificationAlias(getActContext(), alertmessage);
                                                }
                                            } else if (snapshotobject != null && snapshotobject.getDistance().equalsIgnoreCase("999")) {
                                                aliasDB.UpdateAlertNot("" + snapshotobject.getId(), "" + distance1);
                                            }

                                        } else if (distance > CommonMethods.MinMumDistance && snapshotobject != null && snapshotobject.getDistance().equalsIgnoreCase("999")) {
                                            aliasDB.UpdateAlertNot("" + snapshotobject.getId(), "" + distance);
                                        }
                                    } else if (DistanceStatus) {

                                        double distance1 = CommonMethods.distance(latAlert, lonAlert, GPSTracker.latitude, GPSTracker.longitude);
                                        double HoldDistance = CommonMethods.ConvertStringDouble(alertDistance);
                                        String alertmessage = getUserNameAlias.getAliasName() + " reached near you";
                                        Logs.d("distance", ":2:" + distance1 + "::" + HoldDistance);
                                        // save alert in database

                                        if (distance1 <= HoldDistance) {
                                            if (snapshotobject != null && snapshotobject.getData().equalsIgnoreCase(alertmessage)) {
                                                if (!snapshotobject.getDistance().equalsIgnoreCase("999")) {
                                                    aliasDB.SaveAlert_Notifications(username, alertmessage, new DateFormats().LocalDBDate(new Date()),getUserNameAlias.getAliasName(), getUserNameAlias.getImage_url(), "" + latAlert, "" + lonAlert, "" + 999);
                                                    displayNotificationAlias(getActContext(), alertmessage);
                                                }
                                            } else {
                                                aliasDB.SaveAlert_Notifications(username, alertmessage,new DateFormats().LocalDBDate(new Date()), getUserNameAlias.getAliasName(), getUserNameAlias.getImage_url(), "" + latAlert, "" + lonAlert, "" + 999);
                                                displayNotificationAlias(getActContext(), alertmessage);
                                            }
                                        } else if (snapshotobject != null && snapshotobject.getDistance().equalsIgnoreCase("999")) {
                                            aliasDB.UpdateAlertNot("" + snapshotobject.getId(), "" + distance1);
                                        }
                                    }
                                }
                            }

                        } else if (GPSStatus){
                            String gpsofcontact = getUserNameAlias.getAliasName()+" switched Off GPS";
                            if (snapshotobject == null || !snapshotobject.getData().equalsIgnoreCase(gpsofcontact)) {
                                String alertmessage = getUserNameAlias.getAliasName() + " switched Off GPS";
                                aliasDB.SaveAlert_Notifications(username, alertmessage, new DateFormats().LocalDBDate(new Date()), getUserNameAlias.getAliasName(), getUserNameAlias.getImage_url(), "" + latAlert, "" + lonAlert, "" + 0.0);
                                displayNotificationAlias(getActContext(), alertmessage);
                            }
                        }

                    }

                } catch (JSONException e) {
                    // JSON errors are logged and the reply is dropped.
                    Logs.e("error_all", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.e("error_all", error.toString());
            }
        });

        // 100000 ms timeout with no retries, matching the normal path.
        req.setRetryPolicy(
                new DefaultRetryPolicy(
                        100000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(req);
        req.setTag(REQUEST_TAG);
    }

    /**
     * Posts a normal-mode alert whose tap opens ShowAlerts.
     */
    public void displayNotification(Context context, String message) {
        Intent resultIntent = new Intent(AlertMe.this, ShowAlerts.class);

        NotificationCompat.Builder builder = CommonMethods.CreateNotificationBuilder(AlertMe.this);
        // FLAG_ONE_SHOT makes the pending intent usable once; request code 0 is shared by both
        // notification methods.
        builder.setContentText(message)
                .setContentIntent(PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT));

        // Send local notification
        SettingsConstants.SettingAlertNotification(builder);
        // The sound comes from CommonMethods and is applied after SettingAlertNotification has
        // configured the builder.
        builder.setSound(CommonMethods.DynamicAlertDefaultValue(context));

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Runs before notify so the channel helper has done its work before the notification is
        // posted.
        CommonMethods.NotificationChannelService(context);
        // Every alert uses id 1, so each new notification, normal or alias, replaces the one
        // already shown.
        notificationManagerCompat.notify(1, builder.build());
    }

    /**
     * Alias-mode version of displayNotification: a different builder, different sound, and a tap
     * that opens AliasShowAlerts.
     */
    public void displayNotificationAlias(Context context, String message) {

        Intent resultIntent = new Intent(AlertMe.this, AliasShowAlerts.class);

        NotificationCompat.Builder builder = CommonMethods.CreateNotificationBuilderAlias(AlertMe.this);
        builder.setContentText(message)
                .setContentIntent(PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT));

        // Send local notification
        SettingsConstants.SettingAlertNotification(builder);
        builder.setSound(CommonMethods.DynamicAlertDefaultValueAlias(context));

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        CommonMethods.NotificationChannelService(context);
        // Shares id 1 with displayNotification, so an alias alert replaces a normal one on screen
        // and the other way round.
        notificationManagerCompat.notify(1, builder.build());
    }

    /**
     * Returns the service itself, used as the Context for databases, the request queue and
     * notifications.
     */
    Context getActContext() {
        return AlertMe.this;
    }
}
