package support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import backend.Backend;
import device.ContactsStandIn;
import net.calbenor.MainPermissionActivity;

import sql.AliasDB;
import sql.DB;
import sql.FlasherCategoryDB;
import sql.FlasherDB;

import util.Constants;
import util.CustomVolleyRequestQueue;
import util.xmppservice;

/**
 * The host's part for a test: points the app at this machine and at one in-process backend,
 * grants the permissions, gives the device an id and a contacts store, and then runs the looper,
 * the clock and the activities and services the app starts. Prosody is started by .ci/run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected static Backend backend;
    protected Application app;
    protected final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    protected final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    /** The services running, as ActivityManager reports them to the app. */
    private final List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<>();

    @Before
    public void hosts() throws Exception {
        String host = System.getProperty("calbenor.host", "127.0.0.1");
        if (backend == null) backend = Backend.start(0);
        Constants.XMPPServerDomain = host;
        Constants.WebServerDomain = host + ":" + backend.port();
        Constants.LinePhonDomain = host + ":5061";
        Constants.GeocodeDomain = Constants.WebServerDomain;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        // The device's default sounds, as a phone has them.
        for (int type : new int[]{android.media.RingtoneManager.TYPE_NOTIFICATION, android.media.RingtoneManager.TYPE_RINGTONE, android.media.RingtoneManager.TYPE_ALARM}) {
            android.net.Uri sound = android.net.Uri.parse("content://media/internal/audio/media/" + type);
            android.media.RingtoneManager.setActualDefaultRingtoneUri(app, type, sound);
        }
        // The device keeps the app's files under <data>/data/<package>, where the app's backup
        // code looks for its databases.
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("android-data");
        java.nio.file.Path appData = java.nio.file.Paths.get(app.getApplicationInfo().dataDir);
        java.nio.file.Files.createDirectories(appData);
        java.nio.file.Path link = java.nio.file.Files.createSymbolicLink(java.nio.file.Files.createDirectories(data.resolve("data")).resolve(app.getPackageName()), appData);
        for (java.nio.file.Path made : new java.nio.file.Path[]{data, data.resolve("data"), link}) made.toFile().deleteOnExit();
        Field dataDirectory = android.os.Environment.class.getDeclaredField("DIR_ANDROID_DATA");
        dataDirectory.setAccessible(true);
        dataDirectory.set(null, data.toFile());
        // The device's speaker plays any sound the app asks for, each lasting ten seconds.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /**
     * The app's process ends after each test, as when the phone restarts: its screens and
     * services are destroyed, the chat connection closes, and the singletons that the process
     * kept (databases, the Volley queue, the permission host) are gone. Robolectric keeps the
     * app's static fields from one test to the next, so the next test would otherwise find the
     * last one's user connected and its databases open.
     */
    @After
    public void processEnds() throws Exception {
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the app
            }
        }
        for (ServiceController<? extends Service> c : services.values()) {
            // A service's timers are threads of the process: they end with it.
            for (Class<?> k = c.get().getClass(); k != Service.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (f.getType() == Timer.class && !Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        if (f.get(c.get()) != null) ((Timer) f.get(c.get())).cancel();
                    }
                }
            }
            c.destroy();
        }
        if (xmppservice.connection != null) xmppservice.connection.disconnect();
        xmppservice.connection = null;
        service.GPSTracker.latitude = service.GPSTracker.longitude = 0;
        if (singleton(CustomVolleyRequestQueue.class, "mInstance") != null) {
            CustomVolleyRequestQueue.getInstance(app).getRequestQueue().stop();
        }
        for (Class<?> type : new Class<?>[]{DB.class, AliasDB.class, FlasherDB.class, FlasherCategoryDB.class,
                CustomVolleyRequestQueue.class, MainPermissionActivity.class}) {
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        screens.clear();
        services.clear();
        running.clear();
    }

    private static Object singleton(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** A new phone number that no test has used. */
    protected static String number() {
        return String.valueOf(5000000000L + (System.nanoTime() / 1000) % 4000000000L);
    }

    /**
     * Registers the app's user with this number through the app's own Verification screen (the
     * code Register would have sent is handed in its intent) and waits for the profile screen.
     */
    protected String signIn(String number) throws Exception {
        Intent verify = new Intent(app, net.calbenor.Verification.class).putExtra("phone_no", "+91 " + number)
                .putExtra("country_code", "+91 ").putExtra("otp", 1234);
        ((android.widget.EditText) open(net.calbenor.Verification.class, verify).findViewById(net.calbenor.R.id.otp)).setText("1234");
        if (!waitFor(() -> top() instanceof net.calbenor.Profile, 20000)) throw new AssertionError("not registered: " + top());
        return number;
    }

    /** Registers the app's user, gives the profile a name and waits for home after the contact sync. */
    protected String home(String number) throws Exception {
        signIn(number);
        ((android.widget.EditText) top().findViewById(net.calbenor.R.id.username)).setText("Tester");
        top().findViewById(net.calbenor.R.id.done).performClick();
        if (!waitFor(() -> top() instanceof net.calbenor.HomeActivity, 20000)) throw new AssertionError("not home: " + top());
        return number;
    }

    /** Another registered user, in the device's contacts under this name. */
    protected Peer contact(String name) throws Exception {
        Peer peer = new Peer(number());
        ContactsStandIn.add(name, peer.number);
        return peer;
    }

    /** Waits until the chat service is logged in and its roster holds the contacts the sync matched. */
    protected void online() throws Exception {
        if (!waitFor(() -> xmppservice.IsConnected() && (DB.getInstance(app).getAllCotacts().isEmpty()
                || !xmppservice.connection.getRoster().getEntries().isEmpty()), 30000)) throw new AssertionError("chat service not online");
    }

    /** Clicks the row of a list that shows this text. */
    protected void clickRow(android.view.ViewGroup list, String text) throws Exception {
        row(list, text).performClick();
        idle(100);
    }

    /** The row of a list that shows this text, the list laid out as on the screen. */
    protected android.view.View row(android.view.ViewGroup list, String text) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Opens the chat with a contact as the user does: home's contacts tab, then the row of the name the phone gives the number. */
    protected net.calbenor.ChatWindow chatFromContacts(String number) {
        try (android.database.Cursor named = app.getContentResolver().query(android.net.Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                android.net.Uri.encode(number)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            named.moveToFirst();
            return tapOnHome(2, fragments.ContactFragment.class, named.getString(0), net.calbenor.ChatWindow.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a group's or a broadcast list's chat as the user does: the row of home's chats tab that shows its name. */
    protected <T extends Activity> T chatFromChats(String name, Class<T> window) throws Exception {
        return tapOnHome(0, fragments.ChatFragment.class, name, window);
    }

    /** Selects the home tab, taps the row of its page's list that shows the name, and returns the screen that opens. */
    private <T extends Activity> T tapOnHome(int tab, Class<?> page, String name, Class<T> opens) throws Exception {
        net.calbenor.HomeActivity home = last(net.calbenor.HomeActivity.class);
        ((android.support.design.widget.TabLayout) home.findViewById(net.calbenor.R.id.tab_layout)).getTabAt(tab).select();
        android.view.ViewGroup list = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) list = f.getView().findViewById(net.calbenor.R.id.recycler_view);
        }
        android.view.ViewGroup rows = list;
        if (!waitFor(() -> shows(rows, name), 10000)) throw new AssertionError("no row shows " + name);
        clickRow(rows, name);
        return last(opens);
    }

    /** The alarms the app has set for this receiver. */
    protected List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> set = new ArrayList<>();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) set.add(alarm);
        }
        return set;
    }

    /** A picture with these bytes in the phone's media store, where the app's gallery finds it. */
    protected void pictureOnPhone(String name, byte[] bytes) throws Exception {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        android.net.Uri picture = app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(picture)) {
            out.write(bytes);
        }
    }

    /** In the app's gallery that the chat window opened, taps the first picture, then send; the pick goes back to the window. */
    protected void pickInGallery(Activity window) throws Exception {
        idle(300);
        normalmode.code.custom_gallery.base_activity gallery = last(normalmode.code.custom_gallery.base_activity.class);
        android.view.View images = null;
        for (android.support.v4.app.Fragment f : gallery.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == normalmode.code.custom_gallery.fragments.image_frag.class) images = f.getView();
        }
        android.widget.GridView grid = images.findViewById(net.calbenor.R.id.gallery_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        images.findViewById(net.calbenor.R.id.gallery_send).performClick();
        if (!gallery.isFinishing()) throw new AssertionError("the gallery did not close");
        shadowOf(window).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** Taps the view with a finger, for screens that read touches rather than clicks. */
    protected void tap(android.view.View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** Whether the view, or a view inside it, shows this text. */
    protected static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView) return text.contentEquals(((android.widget.TextView) view).getText());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Whether the app's receivers for this action are there and none is exported to other apps. */
    protected boolean appOnly(String action) {
        int found = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (!receiver.intentFilter.hasAction(action)) continue;
            if ((receiver.flags & android.content.Context.RECEIVER_NOT_EXPORTED) == 0) return false;
            found++;
        }
        return found > 0;
    }

    /** Opens an activity as Android would and keeps it on the screen stack. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Brings a screen back to the front as Android does when the screens opened over it have closed. */
    protected void returnTo(Activity screen) {
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get() == screen) c.pause().stop().restart().resume();
        }
    }

    protected Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** The newest screen of this type that is not finishing. */
    protected <T extends Activity> T last(Class<T> type) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).get();
            if (type.isInstance(a) && !a.isFinishing()) return type.cast(a);
        }
        throw new AssertionError("no open " + type.getSimpleName());
    }

    /** A service stopped by the app or by itself is destroyed and no longer reported as running. */
    private void stopped(String name) {
        ServiceController<? extends Service> c = services.remove(name);
        if (c != null) c.destroy();
        running.removeIf(info -> info.service.getClassName().equals(name));
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Runs the looper and the clock for ms of simulated time, giving the app's threads real time. */
    protected void idle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            follow();
        }
    }

    /** Idles until the condition holds, at most ms of simulated time. */
    protected boolean waitFor(Callable<Boolean> condition, long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            if (condition.call()) return true;
            idle(100);
        }
        return condition.call();
    }

    /** Starts the services and activities the app asked for, as Android would. */
    protected void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create();
                services.put(name, c);
                android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
                info.service = next.getComponent();
                running.add(info);
                shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(running);
            }
            c.withIntent(next).startCommand(0, ++startId);
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) stopped(next.getComponent().getClassName());
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) stopped(name);
        }
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
        }
    }
}
