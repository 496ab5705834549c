/*
 * Runs as a sticky background service that keeps the device position in two static fields and
 * drives periodic sync work for both the regular and the alias database. On start it checks for
 * Play services. If they are available it connects a GoogleApiClient, and onConnected requests
 * fused updates and schedules the timers. If they are not, or if the connection fails, it
 * schedules the same set of timers against the platform passive provider. The timers refresh the
 * fix, send it through SaveLocationAsync when a database reports location sharing allowed, save
 * tracking snapshots, resend failed and permission messages, handle file transfers and report the
 * last-seen time. A non-null `timer` marks that scheduling has happened, so the timers are set up
 * only once; onDestroy cancels them and disconnects the client.
 */
package service;

import alias.code.background.RealTimeAliasAsyc;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import filesmanager.AliasDownLoadFileAsyncTask;
import filesmanager.AliasUploadFileAsyncTask;
import filesmanager.DownLoadFileAsyncTask;
import filesmanager.UploadFileAsyncTask;

import flasher.code.backgroundTasks.RealTimeFlasherAsyc;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import model.Chats;
import model.Locations;
import model.PermissionContacts;

import net.calbenor.R;
import net.calbenor.UIApplication;

import normalmode.code.backgroundtasks.AliasResendMissingGroupMessages;
import normalmode.code.backgroundtasks.AliasResendMissingMessages;
import normalmode.code.backgroundtasks.AliasResendPermissionMessages;
import normalmode.code.backgroundtasks.ResendMissingGroupMessages;
import normalmode.code.backgroundtasks.ResendMissingMessages;
import normalmode.code.backgroundtasks.ResendPermissionMessages;
import normalmode.code.backgroundtasks.SaveLocationAsync;
import normalmode.code.backgroundtasks.UpdateLastSeenAsync;

import preferences.NotificationsPreferences;
import preferences.UserInfoPreferences;

import sql.AliasDB;
import sql.DB;

import util.CommonMethods;
import util.DateFormats;
import util.Logs;

/**
 * The class is its own connection callback, failure listener and location listener, which is why
 * the client builder and requestLocationUpdates are passed `this`.
 */
public class GPSTracker extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Last known position, shared across instances and timer threads; 0.0 in both means no fix,
     * and SendLocation and the timer tasks test for exactly that value.
     */
    public static double latitude, longitude;
    GoogleApiClient mGoogleApiClient;
    /**
     * The last task started for each resend kind, kept so that a new run starts only after the
     * previous one has finished; each is null until its first run.
     */
    ResendMissingMessages resendMissingMessages;
    ResendMissingGroupMessages resendMissingGroupMessages;
    ResendPermissionMessages resendPermissionMessages;
    AliasResendMissingMessages aliasResendMissingMessages;
    AliasResendMissingGroupMessages aliasResendMissingGroupMessages;
    AliasResendPermissionMessages aliasResendPermissionMessages;
    /**
     * Reassigned from the system service on every platform-path timer tick.
     */
    private LocationManager locationManager;
    /**
     * The two intervals are milliseconds for the fused request; DISPLACEMENT is metres and also
     * sets the minimum move that displayLocation accepts.
     */
    private int UPDATE_INTERVAL = 10000;
    private int FATEST_INTERVAL = 5000;
    private int DISPLACEMENT = 10;

    /**
     * timer polls location, timer1 sends it, timer2 saves tracking snapshots, timer3 resends
     * messages, timer4 moves files and timer5 reports last seen; which ones exist depends on which
     * path scheduled them.
     */
    private Timer timer, timer1, timer2, timer3, timer4, timer5;

    /**
     * Built in onConnected just before startLocationUpdates uses it.
     */
    private LocationRequest mLocationRequest;


    @Override
    public void onCreate() {
        super.onCreate();
        Logs.i("Tag", "on create");

    }

    /**
     * Runs on every start request, so its steps are made repeatable: the client is built only
     * once, and the timer == null check keeps a second start from scheduling a second set of
     * platform timers. START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With Play services, the timers start only once onConnected or onConnectionFailed fires.
        // Without them, the platform-provider timers start here at once.
        if (checkPlayServices()) {
            if (mGoogleApiClient == null) {
                buildGoogleApiClient();
            }
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            }
        } else if (timer == null) {
            getLocationWithoutGoogleAPI();
        }

        // On Android O and later the service is promoted to the foreground with notification id 1,
        // on a channel whose id is the package name and whose name is the app label; low
        // importance keeps the ongoing notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getPackageName(), getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            startForeground(1, new Notification.Builder(this, getPackageName()).setSmallIcon(R.drawable.ic_notification).build());
        }

        return START_STICKY;
    }

    /**
     * Asks the fused provider to deliver fixes to onLocationChanged under mLocationRequest. It
     * does nothing if the client is not connected or if neither location permission is granted.
     */
    protected void startLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }


    /**
     * Sets an alarm to start this service again one second after the task is removed.
     * ELAPSED_REALTIME does not wake the device, so a sleeping device runs it only when it wakes.
     * FLAG_ONE_SHOT lets the pending intent fire only once.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Schedule a restart of this service shortly after the task is removed
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

    }

    /**
     * Returns null, so clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Refreshes the shared fields from the fused provider's last location. A new fix replaces the
     * saved preference point only when it lies at least DISPLACEMENT (10) metres away. With a
     * saved point, a fix 4 m away leaves the fields at the saved point, while one 12 m away is
     * taken as it is. When either saved coordinate is 0 the fix is used directly. When the
     * provider has no last location, both fields are reset to 0.0.
     */
    private void displayLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Without a connected client nothing is written, so the shared fields keep their previous
        // values.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation != null) {
                UserInfoPreferences userInfoPref = new UserInfoPreferences(this);
                double prefLat = CommonMethods.ConvertStringDouble(userInfoPref.getLatitude());
                double prefLon = CommonMethods.ConvertStringDouble(userInfoPref.getLongitude());

                double lat = mLastLocation.getLatitude();
                double lon = mLastLocation.getLongitude();

                if (prefLat != 0 && prefLon != 0) {
                    double distance = CommonMethods.distanceMeter(lat, lon, prefLat, prefLon);
                    if (distance >= DISPLACEMENT) {
                        Logs.d("Distance", "::" + distance);
                        lat = mLastLocation.getLatitude();
                        lon = mLastLocation.getLongitude();
                    } else {
                        lat = prefLat;
                        lon = prefLon;
                    }
                }
                // Both fields are written under the class lock, so a reader holding the same lock
                // never pairs a latitude from one fix with a longitude from another.
                synchronized (GPSTracker.class) {
                    latitude = lat;
                    longitude = lon;
                }
            } else {
                synchronized (GPSTracker.class) {
                    latitude = 0.0;
                    longitude = 0.0;
                }
            }

        }
    }

    /**
     * Creating google api client object
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other code, such as services missing,
     * disabled or needing an update, sends onStartCommand down the platform-provider path.
     */
    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        boolean status = false;
        if (resultCode == ConnectionResult.SUCCESS) {
            status = true;
        }
        Logs.d("Status", "::" + status);
        return status;
    }

    /**
     * Creating location request object
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Updates come about every 10 s, never faster than every 5 s, and only after the device
        // moves at least 10 m.
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    /**
     * Schedules location polling and sync timers using the platform location manager.
     */
    public void getLocationWithoutGoogleAPI() {
        try {
            final DB db = new DB(getApplicationContext());
            final AliasDB dbAlias = new AliasDB(getApplicationContext());
            int TIME_INTERVAL;
            NotificationsPreferences notiPref = new NotificationsPreferences(getApplicationContext());
            TIME_INTERVAL = notiPref.GetFrequency();
            final UserInfoPreferences userInfoPref = new UserInfoPreferences(this);
            // timer refreshes the shared position every 3 s, after a 1 s delay.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    Location loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (loc != null) {
                        latitude = loc.getLatitude();
                        longitude = loc.getLongitude();
                    } else {
                        latitude = 0.0;
                        longitude = 0.0;
                    }
                }
            }, 1000, 3000);

            timer1 = new Timer();
            // TIME_INTERVAL is taken as seconds, so a frequency of 30 gives a 30000 ms period. A
            // value of 0 or less makes schedule throw IllegalArgumentException. The outer catch
            // swallows it, so timer keeps running while timer2 and every later timer are never
            // started.
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    // timer1 reads the passive fix itself at the start of each tick, so it acts on
                    // a fresh value even if timer has not run since its last tick.
                    locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    Location loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (loc != null) {
                        latitude = loc.getLatitude();
                        longitude = loc.getLongitude();
                    } else {
                        latitude = 0.0;
                        longitude = 0.0;
                    }

                    // Flags come from the regular and alias databases. Any true flag sends the
                    // current position through SendLocation; the regular pair is tested first, but
                    // both branches make the same call.
                    Boolean LocationAllowed = db.isLocationAllowed();
                    Boolean GroupLocationAllowed = db.isGroupLocationAllowed();
                    Boolean LocationAllowedAlias = dbAlias.isLocationAllowed();
                    Boolean GroupLocationAllowedAlias = dbAlias.isGroupLocationAllowed();
                    Logs.e("LocationAllowed", "1:LA:" + LocationAllowed + ":GLA:" + GroupLocationAllowed + ":LAA:" + LocationAllowedAlias + ":GLAA:" + GroupLocationAllowedAlias);

                    // Offline ticks stop after the fix is stored, so the position keeps updating
                    // but nothing is sent or started.
                    if (!CommonMethods.isOnline(GPSTracker.this)) {
                        return;
                    }

                    if (LocationAllowed || GroupLocationAllowed) {
                        SendLocation(GPSTracker.this, latitude, longitude);
                    } else if (LocationAllowedAlias || GroupLocationAllowedAlias) {
                        SendLocation(GPSTracker.this, latitude, longitude);
                    } else {
                        // With no sharing allowed, a valid fix that differs from the saved point
                        // (exact comparison, no distance threshold) still starts the realtime
                        // tasks. The flasher task starts when the user type is "2" and the alias
                        // task when GetAST() is true. execute() runs them one after another on
                        // AsyncTask's shared serial executor.
                        if (latitude != 0.0 && longitude != 0.0) {
                            double prefLat = CommonMethods.ConvertStringDouble(userInfoPref.getLatitude());
                            double prefLon = CommonMethods.ConvertStringDouble(userInfoPref.getLongitude());
                            if (prefLat != latitude || prefLon != longitude) {
                                if (userInfoPref.GetType().equals("2")) {
                                    new RealTimeFlasherAsyc(GPSTracker.this).execute();
                                }
                                if (userInfoPref.GetAST()) {
                                    new RealTimeAliasAsyc(GPSTracker.this).execute();
                                }
                            }
                        }
                    }
                }
            }, 1000, (TIME_INTERVAL * 1000));


            // Every 10 s, timer2 saves a snapshot to each database; each call has its own catch,
            // so a failure in the regular database does not skip the alias one.
            timer2 = new Timer();
            timer2.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        db.SaveTrackigSnapshot(GPSTracker.this);
                    } catch (Exception e) {
                    }
                    try {
                        dbAlias.SaveTrackigSnapshot(GPSTracker.this);
                    } catch (Exception e) {
                    }
                }
            }, 1000, 10000);

            // These add timer3, timer4 and timer5. They run only if every schedule above
            // succeeded, since an exception jumps straight to the catch.
            ResendMissingMessage(db, dbAlias);
            ImageUploadMessage(db, dbAlias);
            UploadLastSeenDateTime();
        } catch (Exception ex) {
        }
    }

    /**
     * Every 5 s, checks both databases for pending file transfers, handling uploads before
     * downloads and the regular database before the alias one. Overloading picks the DB or AliasDB
     * version of UploadFileTask by argument type.
     */
    private void ImageUploadMessage(final DB db, final AliasDB aliasDB) {
        timer4 = new Timer();
        timer4.schedule(new TimerTask() {
            @Override
            public void run() {
                UploadFileTask(db);
                DownloadFileTask(db);

                UploadFileTask(aliasDB);
                DownloadFileTak(aliasDB);
            }
        }, 1000, 5000);
    }

    /**
     * Fetches at most one pending one-to-one item and one group item per tick; a null result means
     * nothing is waiting. The boolean given to DownLoadFileAsyncTask is false for the one-to-one
     * item and true for the group item.
     */
    private void DownloadFileTask(DB db) {
        Chats downloadChat = db.getSingleDownloadMessages();
        if (downloadChat != null) {
            try {
                DownLoadFileAsyncTask downLoadFileAsyncTask = new DownLoadFileAsyncTask(this, downloadChat, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Chats downloadGroupChat = db.getSingleGroupDownloadMessages();
        if (downloadGroupChat != null) {
            try {
                DownLoadFileAsyncTask downLoadFileAsyncTask = new DownLoadFileAsyncTask(this, downloadGroupChat, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up one pending upload of each of three kinds per tick. The third argument 0, 1 or 2
     * pairs with the single, group and broadcast queries in turn. Each try covers only its own
     * item, so a failure on one kind still lets the next be tried.
     */
    private void UploadFileTask(DB db) {
        Chats downloadChat = db.getSingleUploadMessages();
        if (downloadChat != null) {
            try {
                UploadFileAsyncTask upLoadFileAsyncTask = new UploadFileAsyncTask(this, downloadChat, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Chats downloadChat1 = db.getSingleGroupUploadMessages();
        if (downloadChat1 != null) {
            try {
                UploadFileAsyncTask upLoadFileAsyncTask = new UploadFileAsyncTask(this, downloadChat1, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Chats downloadChat2 = db.getSingleBroadcastUploadMessages();
        if (downloadChat2 != null) {
            try {
                UploadFileAsyncTask upLoadFileAsyncTask = new UploadFileAsyncTask(this, downloadChat2, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Alias-database counterpart of DownloadFileTask, with the same false and true flags for the
     * one-to-one and group items.
     */
    private void DownloadFileTak(AliasDB aliasDB) {

        Chats downloadChat = aliasDB.getSingleDownloadMessages();
        if (downloadChat != null) {
            try {
                AliasDownLoadFileAsyncTask downLoadFileAsyncTask = new AliasDownLoadFileAsyncTask(this, downloadChat, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Chats downloadGroupChat = aliasDB.getSingleGroupDownloadMessages();
        if (downloadGroupChat != null) {
            try {
                AliasDownLoadFileAsyncTask downLoadFileAsyncTask = new AliasDownLoadFileAsyncTask(this, downloadGroupChat, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Alias-database counterpart of the DB overload, building AliasUploadFileAsyncTask with the
     * same kinds 0, 1 and 2.
     */
    private void UploadFileTask(AliasDB aliasDB) {
        Chats downloadChat = aliasDB.getSingleUploadMessages();
        if (downloadChat != null) {
            try {
                AliasUploadFileAsyncTask upLoadFileAsyncTask = new AliasUploadFileAsyncTask(this, downloadChat, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        Chats downloadChat1 = aliasDB.getSingleGroupUploadMessages();
        if (downloadChat1 != null) {
            try {
                AliasUploadFileAsyncTask upLoadFileAsyncTask = new AliasUploadFileAsyncTask(this, downloadChat1, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        Chats downloadChat2 = aliasDB.getSingleBroadcastUploadMessages();
        if (downloadChat2 != null) {
            try {
                AliasUploadFileAsyncTask upLoadFileAsyncTask = new AliasUploadFileAsyncTask(this, downloadChat2, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Schedules location polling and sync timers using the fused location provider.
     */
    public void getLocationWithGoogleAPI() {
        try {
            final DB db = new DB(getApplicationContext());
            final AliasDB dbAlias = new AliasDB(getApplicationContext());
            int TIME_INTERVAL;
            NotificationsPreferences notiPref = new NotificationsPreferences(getApplicationContext());
            TIME_INTERVAL = notiPref.GetFrequency();

            final UserInfoPreferences userInfoPref = new UserInfoPreferences(this);
            // Every 3 s, timer refreshes the shared fix; fused deliveries also refresh it between
            // ticks through onLocationChanged.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    displayLocation();
                }
            }, 1000, 3000);

            timer1 = new Timer();
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Refreshing first means the tick works on the newest fix even when timer has
                    // not run since the previous tick.
                    displayLocation();
                    Boolean LocationAllowed = db.isLocationAllowed();
                    Boolean GroupLocationAllowed = db.isGroupLocationAllowed();
                    Boolean LocationAllowedAlias = dbAlias.isLocationAllowed();
                    Boolean GroupLocationAllowedAlias = dbAlias.isGroupLocationAllowed();
                    Logs.d("LocationAllowed", "2:LA:" + LocationAllowed + ":GLA:" + GroupLocationAllowed + ":LAA:" + LocationAllowedAlias + ":GLAA:" + GroupLocationAllowedAlias);

                    if (!CommonMethods.isOnline(GPSTracker.this)) {
                        return;
                    }
                    // Copied under the class lock that displayLocation writes under, so both
                    // values come from the same fix even if timer or onLocationChanged updates
                    // them during this tick.
                    final double lat, lon;
                    synchronized (GPSTracker.class) {
                        lat = latitude;
                        lon = longitude;
                    }
                    if (LocationAllowed || GroupLocationAllowed) {
                        SendLocation(GPSTracker.this, lat, lon);
                    } else if (LocationAllowedAlias || GroupLocationAllowedAlias) {
                        SendLocation(GPSTracker.this, lat, lon);
                    } else {
                        // With no sharing allowed, the realtime tasks start only for a valid fix
                        // that differs exactly from the saved point. Here they run on AsyncTask's
                        // thread pool, so they may run in parallel.
                        double prefLat = CommonMethods.ConvertStringDouble(userInfoPref.getLatitude());
                        double prefLon = CommonMethods.ConvertStringDouble(userInfoPref.getLongitude());
                        if ((prefLat != lat || prefLon != lon) && lat != 0.0 && lon != 0.0) {
                            if (userInfoPref.GetType().equals("2")) {
                                new RealTimeFlasherAsyc(GPSTracker.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            if (userInfoPref.GetAST()) {
                                new RealTimeAliasAsyc(GPSTracker.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                        }
                    }
                }
            }, 1000, (TIME_INTERVAL * 1000));

            timer2 = new Timer();
            timer2.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        db.SaveTrackigSnapshot(GPSTracker.this);
                    } catch (Exception e) {
                    }
                    try {
                        dbAlias.SaveTrackigSnapshot(GPSTracker.this);
                    } catch (Exception e) {
                    }
                }
            }, 1000, 10000);

            ResendMissingMessage(db, dbAlias);
            ImageUploadMessage(db, dbAlias);
            UploadLastSeenDateTime();
        } catch (Exception ex) {
        }
    }

    /**
     * Every 15 s, starts UpdateLastSeenAsync on the thread pool, but only while a user name is
     * saved and UIApplication.isActivityVisible() returns true. An empty user name sends nothing.
     */
    void UploadLastSeenDateTime() {
        timer5 = new Timer();
        timer5.schedule(new TimerTask() {
            @Override
            public void run() {
                UserInfoPreferences pref = new UserInfoPreferences(GPSTracker.this);
                String userName = pref.GetUserName();
                if (!TextUtils.isEmpty(userName) && UIApplication.isActivityVisible()) {
                    new UpdateLastSeenAsync(GPSTracker.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }, 1000, 15000);
    }

    /**
     * Every 30 s while online, starts the three resend kinds, first for the regular database and
     * then for the alias one. Each helper starts a task only when none of its kind is pending or
     * running, so a slow run is never overlapped; it just skips ticks until it ends.
     */
    private void ResendMissingMessage(final DB db, final AliasDB dbAlias) {
        timer3 = new Timer();
        timer3.schedule(new TimerTask() {
            @Override
            public void run() {

                if (!CommonMethods.isOnline(GPSTracker.this)) {
                    return;
                } else {
                    ResendFailMessages(db);
                    ResendFailGroupMessages(db);
                    ResendPermissionMessage(db);

                    AliasResendFailMessages(dbAlias);
                    AliasResendFailGroupMessages(dbAlias);
                    AliasResendPermissionMessage(dbAlias);
                }
            }
        }, 1000, 30000);
    }

    /**
     * Starts ResendPermissionMessages on a fresh GetPermissionTrackPTT query. An AsyncTask moves
     * from PENDING to RUNNING to FINISHED and can run only once, so a finished task is replaced by
     * a new instance rather than restarted. Any exception from the query or the start is dropped,
     * and the next tick tries again.
     */
    private void ResendPermissionMessage(DB db) {
        try {
            if (resendPermissionMessages == null) {
                ArrayList<PermissionContacts> messages = db.GetPermissionTrackPTT();
                resendPermissionMessages = new ResendPermissionMessages(GPSTracker.this, messages);
                resendPermissionMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AsyncTask.Status status = resendPermissionMessages.getStatus();
                if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING) {

                } else {
                    if (resendPermissionMessages.getStatus() == AsyncTask.Status.FINISHED) {
                        ArrayList<PermissionContacts> messages = db.GetPermissionTrackPTT();
                        resendPermissionMessages = new ResendPermissionMessages(GPSTracker.this, messages);
                        resendPermissionMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Alias-database version of ResendPermissionMessage, keeping the same one-at-a-time rule
     * through aliasResendPermissionMessages.
     */
    private void AliasResendPermissionMessage(AliasDB dbAlias) {
        try {
            if (aliasResendPermissionMessages == null) {
                ArrayList<PermissionContacts> messages = dbAlias.GetPermissionTrackPTT();
                aliasResendPermissionMessages = new AliasResendPermissionMessages(GPSTracker.this, messages);
                aliasResendPermissionMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AsyncTask.Status status = aliasResendPermissionMessages.getStatus();
                if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING) {

                } else {
                    if (aliasResendPermissionMessages.getStatus() == AsyncTask.Status.FINISHED) {
                        ArrayList<PermissionContacts> messages = dbAlias.GetPermissionTrackPTT();
                        aliasResendPermissionMessages = new AliasResendPermissionMessages(GPSTracker.this, messages);
                        aliasResendPermissionMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }


    /**
     * Resends failed one-to-one messages from the alias database. The list is queried again each
     * time a new task starts, so each run works on the rows as they stand at that moment.
     */
    private void AliasResendFailMessages(AliasDB dbAlias) {
        try {
            if (aliasResendMissingMessages == null) {
                ArrayList<Chats> messages = dbAlias.getUserMissingMessages();
                aliasResendMissingMessages = new AliasResendMissingMessages(GPSTracker.this, messages);
                aliasResendMissingMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AsyncTask.Status status = aliasResendMissingMessages.getStatus();
                if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING) {

                } else {
                    if (aliasResendMissingMessages.getStatus() == AsyncTask.Status.FINISHED) {
                        ArrayList<Chats> messages = dbAlias.getUserMissingMessages();
                        aliasResendMissingMessages = new AliasResendMissingMessages(GPSTracker.this, messages);
                        aliasResendMissingMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Alias-database group version of the same pattern, tracked in
     * aliasResendMissingGroupMessages.
     */
    private void AliasResendFailGroupMessages(AliasDB dbAlias) {
        try {
            if (aliasResendMissingGroupMessages == null) {
                ArrayList<Chats> messages = dbAlias.getUserMissingGroupMessages();
                aliasResendMissingGroupMessages = new AliasResendMissingGroupMessages(GPSTracker.this, messages);
                aliasResendMissingGroupMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AsyncTask.Status status = aliasResendMissingGroupMessages.getStatus();
                if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING) {

                } else {
                    if (aliasResendMissingGroupMessages.getStatus() == AsyncTask.Status.FINISHED) {
                        ArrayList<Chats> messages = dbAlias.getUserMissingGroupMessages();
                        aliasResendMissingGroupMessages = new AliasResendMissingGroupMessages(GPSTracker.this, messages);
                        aliasResendMissingGroupMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }


    /**
     * A task keeps the list it was given, so messages that fail while it runs wait for a later run
     * and a fresh query.
     */
    private void ResendFailMessages(DB db) {
        try {
            if (resendMissingMessages == null) {
                ArrayList<Chats> messages = db.getUserMissingMessages();
                resendMissingMessages = new ResendMissingMessages(GPSTracker.this, messages);
                resendMissingMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AsyncTask.Status status = resendMissingMessages.getStatus();
                if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING) {

                } else {
                    if (resendMissingMessages.getStatus() == AsyncTask.Status.FINISHED) {
                        ArrayList<Chats> messages = db.getUserMissingMessages();
                        resendMissingMessages = new ResendMissingMessages(GPSTracker.this, messages);
                        resendMissingMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }


    /**
     * Group-message version for the regular database, tracked in resendMissingGroupMessages.
     */
    private void ResendFailGroupMessages(DB db) {
        try {
            if (resendMissingGroupMessages == null) {
                ArrayList<Chats> messages = db.getUserMissingGroupMessages();
                resendMissingGroupMessages = new ResendMissingGroupMessages(GPSTracker.this, messages);
                resendMissingGroupMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AsyncTask.Status status = resendMissingGroupMessages.getStatus();
                if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING) {

                } else {
                    if (resendMissingGroupMessages.getStatus() == AsyncTask.Status.FINISHED) {
                        ArrayList<Chats> messages = db.getUserMissingGroupMessages();
                        resendMissingGroupMessages = new ResendMissingGroupMessages(GPSTracker.this, messages);
                        resendMissingGroupMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }


    /**
     * Stamps a Locations record with the current time and hands it to SaveLocationAsync with a
     * location id. A valid fix equal to the saved point reuses the saved id; otherwise "0" is
     * passed, and the realtime tasks start under the same type "2" and GetAST() rules as the
     * timers. A saved point of 10.5, 20.25 with a fix of 10.5, 20.25 reuses the id, while a fix of
     * 10.5, 20.26 passes "0". A 0.0 fix is saved only when a saved point exists.
     */
    private void SendLocation(Context context, final double latitude, final double longitude) {
        UserInfoPreferences userPref = new UserInfoPreferences(context);
        Long tsLong = System.currentTimeMillis();
        Date date = new Date();
        date.setTime(tsLong);
        DateFormats dateFormat = new DateFormats();
        String strUTC = dateFormat.LocalDBDate(date);

        // The latitude and longitude used here are the parameters, which shadow the static fields,
        // so the record holds the caller's snapshot; the coordinates and timestamp are stored as
        // strings.
        Locations locations = new Locations(0L, userPref.GetUserName(), latitude + "", longitude + "", tsLong + "", userPref.GetAliasID(), strUTC, 0);
        locations.setContext(this);
        String locID = "0";
        if (latitude != 0.0 && longitude != 0.0) {
            double prefLat = CommonMethods.ConvertStringDouble(userPref.getLatitude());
            double prefLon = CommonMethods.ConvertStringDouble(userPref.getLongitude());

            if (prefLat == latitude && prefLon == longitude) {
                Logs.d("SaveLocation", "UpdateLocation" + strUTC);
                locID = userPref.getLocationID();
            } else {
                Logs.d("SaveLocation", "SendLocation" + strUTC);
                if (userPref.GetType().equals("2")) {
                    new RealTimeFlasherAsyc(GPSTracker.this).execute();
                }
                if (userPref.GetAST()) {
                    new RealTimeAliasAsyc(GPSTracker.this).execute();
                }
            }

            new SaveLocationAsync(userPref, locID, locations).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            double prefLat = CommonMethods.ConvertStringDouble(userPref.getLatitude());
            double prefLon = CommonMethods.ConvertStringDouble(userPref.getLongitude());
            if (prefLat != 0.0 && prefLon != 0.0) {
                new SaveLocationAsync(userPref, locID, locations).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }


    /**
     * Runs after each successful connect, including reconnections after onConnectionSuspended. The
     * request is rebuilt and updates are requested each time, but timers are scheduled only while
     * timer is null. If the platform path already scheduled them, the fused path adds no timers.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        createLocationRequest();
        startLocationUpdates();
        if (timer == null) {
            getLocationWithGoogleAPI();
        }
    }


    /**
     * Timers and the client are stopped here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logs.d("onDestroy", "GPSTracker1");

        // The user name is read only for the log line below; an empty name changes nothing else.
        UserInfoPreferences pref = new UserInfoPreferences(this);
        String userName = pref.GetUserName();
        if (TextUtils.isEmpty(userName)) {
            Logs.d("onDestroy", "GPSTracker2");
        }
        // Each timer is null-checked because which ones exist depends on the path taken and on how
        // far scheduling got. cancel stops future ticks but lets a tick that is already running
        // finish.
        if (timer != null) {
            timer.cancel();
        }

        if (timer1 != null) {
            timer1.cancel();
        }

        if (timer2 != null) {
            timer2.cancel();
        }

        if (timer3 != null) {
            timer3.cancel();
        }

        if (timer4 != null) {
            timer4.cancel();
        }

        if (timer5 != null) {
            timer5.cancel();
        }

        // disconnect is called only for a connected client; a client still connecting is left as
        // it is.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

    }

    /**
     * Play services are there but the client cannot connect: the platform-provider timers start
     * instead, as they do without Play services.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The timer check keeps a failure after a successful start, such as a failed reconnect,
        // from adding a second set of timers.
        if (timer == null) {
            getLocationWithoutGoogleAPI();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

        // Reconnects at once; on success onConnected runs again and requests updates without
        // adding timers.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The delivered location is not used directly. displayLocation fetches the client's last
        // location and applies the 10 m rule before it updates the shared fields.
        displayLocation();
    }
}
