/*
 * Panic alarm service: a start intent plays a looping sound, starts a short timer and posts a
 * panic notification about the named user, reading that user's row from DB or, for the Alias
 * module, from AliasDB, then saves an alert with the current location. The Module flag set during
 * the start decides which broadcast action OnFinish sends when the timer calls back, after which
 * the sound is paused and the service stops itself. A stop intent pauses the sound and stops the
 * service at once. Both notification methods post with id 101, so a newer panic replaces the one
 * shown.
 */
package service;

import alias.code.AliasHomeActivity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import interfaces.ITimeCount;

import java.lang.reflect.Field;
import java.util.Date;

import net.calbenor.HomeActivity;
import net.calbenor.R;

import sql.AliasDB;
import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.DateFormats;
import util.Logs;
import util.SettingsConstants;
import util.TimeCount;

public class PanicService extends Service implements ITimeCount{

    private final static String LOG_TAG = "ForegroundService";
    /**
     * Length passed to TimeCount: 2 * 1000 = 2000, with 1000 as the tick interval in onCreate.
     */
    private static final long PANIC_COUNT = 2*1000;
    MediaPlayer player;
    /**
     * True when the last start intent named the Alias module; OnFinish reads it to pick the
     * broadcast action.
     */
    boolean Module = false;
    TimeCount timeCount;
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    public void onCreate()
    {
        super.onCreate();
        // The player and timer are built once per service instance and are reused by every start
        // intent until onDestroy.
        player = MediaPlayer.create(PanicService.this, R.raw.notify_d);
        player.setLooping(true);
        player.setVolume(100,100);

        timeCount = new TimeCount(PANIC_COUNT, 1000);
        timeCount.setiTimeCount(this);


    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart delivers a null intent, which has no action or extras, so nothing is
        // done.
        if (intent == null) return START_STICKY;
        if (intent.getAction().equals("net.calbenor.service.PanicService.action.startforeground")) {
            Logs.i(LOG_TAG, "Received Start Foreground Intent ");

            if (player != null){
                // A start intent that arrives while the sound is playing restarts neither the
                // sound nor the timer, but it still posts a new notification.
                if (!player.isPlaying()){
                    player.start();
                    timeCount.start();
                }

            }

            // Any module value other than Alias, compared ignoring case, takes the DB path.
            if (intent.getExtras().getString("module").equalsIgnoreCase("Alias")) {
                Module = true;
                displayPanicNotificationAlias(PanicService.this
                , intent.getExtras().getString("username"));

            } else {
                Module = false;
                displayPanicNotification(PanicService.this
                        , intent.getExtras().getString("username"));
            }

        } else if (intent.getAction().equals("net.calbenor.service.PanicService.action.stopforeground")) {
            Logs.i(LOG_TAG, "Received Stop Foreground Intent");
            // Pausing rather than releasing leaves the player for onDestroy to release.
            if (player != null){
                if (player.isPlaying())
                    player.pause();
            }
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    /**
     * Posts the notification only when DB has a row for username, but saves the alert in every
     * case, with empty text when no row was found. The alert is stored with the current date, the
     * static GPSTracker latitude and longitude, and Constants.DYNAMIC_DISTANCE, all as strings.
     */
    public void  displayPanicNotification(final Context con,final String username){
        String notification_text="";
        String firstName="";
        DB chat_db=DB.getInstance(con);
        Cursor c=chat_db.getData(username);
        try
        {
            if(c!=null)
            {
                if(c.moveToFirst())
                {
                    firstName=CommonMethods.contactExists(username,con);
                    notification_text=firstName+" is in Trouble.";
                    Intent intent = new Intent(con, HomeActivity.class);

                    NotificationCompat.Builder notificationBuilder =
                                    CommonMethods.CreateNotificationBuilder(con);

                    // FLAG_ONE_SHOT lets the pending intent be used once; tapping the notification
                    // opens HomeActivity.
                    notificationBuilder.setContentTitle("CalbeNor Panic Mode")
                            .setContentText(notification_text)
                            .setContentIntent(PendingIntent.getActivity(PanicService.this, 0,
                                    intent, PendingIntent.FLAG_ONE_SHOT));

                    // Column 12 of the user's row chooses the sound: 0 applies the chat
                    // notification settings, and any other value posts silently.
                    if(c.getInt(12)==0)
                    {
                        SettingsConstants.SettingChatNotification(con,
                                notificationBuilder);
                    }
                    else {
                        notificationBuilder.setSound(null);
                    }

                    NotificationManagerCompat notificationManager =
                            NotificationManagerCompat.from(con);

                    CommonMethods.NotificationChannelService(con);

                    // Id 101 is shared with the alias method, so either call replaces the panic
                    // notification already shown.
                    notificationManager
                            .notify(101, notificationBuilder.build());
                }
            }
        }
        finally{
            // The finally block closes the cursor even if building the notification throws; the
            // alert save that follows runs after the cursor is closed.
            if(c!=null)
                c.close();
        }
        /**
         * Save the panic alert
         */

        chat_db.SaveAlert_Notifications(username,notification_text,
                new DateFormats().LocalDBDate(new Date()),"","",
                GPSTracker.latitude+"",GPSTracker.longitude+"",Constants.DYNAMIC_DISTANCE+"");

    }

    /**
     * Alias counterpart of displayPanicNotification: reads the row from AliasDB, takes the alias
     * from column 22 for the text, opens AliasHomeActivity, and applies the alias chat settings.
     */
    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    public void  displayPanicNotificationAlias(final Context con,final String username){
        String notification_text="";
        String firstName="";
        AliasDB chat_db=AliasDB.getInstance(con);
        Cursor c=chat_db.getData(username);
        try
        {
            if(c!=null)
            {
                if(c.moveToFirst())
                {
                    // The text becomes the alias followed by " is in Trouble."; a null alias gives
                    // "null is in Trouble.".
                    String alias=c.getString(22);
                    c.getString(23);

                    firstName=alias+" is in Trouble.";
                    notification_text=firstName;
                    Intent intent = new Intent(con, AliasHomeActivity.class);

                    NotificationCompat.Builder notificationBuilder =
                            CommonMethods.CreateNotificationBuilderAlias(con);

                    notificationBuilder.setContentTitle("CalbeNor Panic Mode")
                            .setContentText(notification_text)
                            .setContentIntent(PendingIntent.getActivity(PanicService.this, 0,
                                    intent, PendingIntent.FLAG_ONE_SHOT));


                    if(c.getInt(12)==0)
                    {
                        SettingsConstants.SettingChatNotificationAlias(con,
                                notificationBuilder);
                    }
                    else {
                        notificationBuilder.setSound(null);
                    }


                    Notification n = notificationBuilder.build();
                    // When the class named in Class.forName exists, an instance with
                    // customizedIcon set to true is attached to the built notification's
                    // extraNotification field. Where that class or field is absent, the exception
                    // is ignored and the notification posts unchanged.
                    try {
                        Class<?> miuiNotificationClass = Class.forName("android.app.MiuiNotification");
                        Object miuiNotification = miuiNotificationClass.newInstance();
                        Field field = miuiNotification.getClass().getDeclaredField("customizedIcon");
                        field.setAccessible(true);
                        field.set(miuiNotification, true);
                        Field extraNotificationField = n.getClass().getField("extraNotification");
                        extraNotificationField.setAccessible(true);
                        extraNotificationField.set(n, miuiNotification);
                    } catch (Exception e) {
                    }

                    NotificationManagerCompat notificationManager =
                            NotificationManagerCompat.from(con);

                    CommonMethods.NotificationChannelService(con);

                    notificationManager
                            .notify(101, n);
                }
            }
        }
        finally{
            if(c!=null)
                c.close();
        }
        /**
         * Save the panic alert
         */

        chat_db.SaveAlert_Notifications(username,notification_text,
                new DateFormats().LocalDBDate(new Date()),"","",
                GPSTracker.latitude+"",GPSTracker.longitude+"",Constants.DYNAMIC_DISTANCE+"");

    }

    public void onDestroy()
    {
        // The alarm's player and timer end with the service.
        if (player != null)
            player.release();
        timeCount.cancel();
        super.onDestroy();
        Logs.i(LOG_TAG, "In onDestroy");
    }

    /**
     * Timer callback registered in onCreate: pauses the sound, broadcasts xmpp, or xmppAlias for
     * the Alias module, with panic false and user 123, then stops the service.
     */
    @Override
    public void OnFinish() {
        if (player != null){
            if (player.isPlaying())
                player.pause();
        }

        Intent stopService = new Intent("xmpp");

        if (Module) {
            stopService = new Intent("xmppAlias");
        }
        Bundle b = new Bundle();
        b.putBoolean("panic", false);
        b.putString("user", "123");
        stopService.putExtras(b);
        sendBroadcast(stopService);
        stopForeground(true);
        stopSelf();
    }

    /**
     * Tick callback; ticks take no action, and only OnFinish acts.
     */
    @Override
    public void OnTickListener(long millis) {

    }
}
