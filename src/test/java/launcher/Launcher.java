package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import device.ContactsStandIn;
import util.Constants;

/**
 * The start: does the host's part and no more. Points the app at this machine, starts the backend
 * replacement, grants the permissions, registers the contacts stand-in, starts the app's launcher
 * activity as Android's launcher would, runs the main looper and the clock, follows the activities
 * and services the app starts, and prints and saves (target/screens/) every screen and dialog.
 * Not a test: run it with -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false. System properties:
 * calbenor.host (127.0.0.1), calbenor.web.port (8580), calbenor.contacts ("Name:number,..."),
 * calbenor.time (simulated ms per start, 20000), calbenor.quiet (ms without a new screen that ends
 * a start, 8000), calbenor.starts (1; a second start finds what the first one stored),
 * calbenor.steps ("id=text;id;..." done in order on the screen that shows the view with that id:
 * type the text, or click; a text of ? is read from the terminal).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    Application app;
    final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    final Set<Dialog> dialogs = new HashSet<Dialog>();
    final LinkedList<String> steps = new LinkedList<String>();
    int screens, toasts, startId;
    long lastChange;

    @Test
    public void start() throws Exception {
        String host = System.getProperty("calbenor.host", "127.0.0.1");
        int port = Integer.getInteger("calbenor.web.port", 8580);
        Constants.XMPPServerDomain = host;
        Constants.WebServerDomain = host + ":" + port;
        Constants.LinePhonDomain = host + ":5061";
        Constants.GeocodeDomain = Constants.WebServerDomain;
        backend.Backend.start(port);

        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        for (String contact : System.getProperty("calbenor.contacts", "").split(",")) {
            String[] nameNumber = contact.split(":");
            if (nameNumber.length == 2) ContactsStandIn.add(nameNumber[0].trim(), nameNumber[1].trim());
        }
        for (String step : System.getProperty("calbenor.steps", "").split(";")) {
            if (!step.trim().isEmpty()) steps.add(step.trim());
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        for (File old : dir.listFiles()) old.delete();

        int starts = Integer.getInteger("calbenor.starts", 1);
        for (int s = 1; s <= starts; s++) {
            System.out.println("=== start " + s);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            launch.setClassName(app, app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shadowOf(app).clearNextStartedActivities();
            open(launch);
            run(Long.getLong("calbenor.time", 20000), Long.getLong("calbenor.quiet", 8000));
            if (!stack.isEmpty()) show(top().get().getWindow().getDecorView(), top().get().getClass(), "end");
            for (int i = stack.size() - 1; i >= 0; i--) { // the user leaves the app
                if (i == stack.size() - 1) stack.get(i).pause().stop();
                stack.get(i).destroy();
            }
            stack.clear();
        }
    }

    /** Idles the main looper in steps of simulated time, with some real time for the app's threads. */
    void run(long limit, long quiet) throws Exception {
        long begin = SystemClock.uptimeMillis();
        lastChange = begin;
        while (SystemClock.uptimeMillis() - begin < limit && (!steps.isEmpty() || SystemClock.uptimeMillis() - lastChange < quiet)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            follow();
            if (!steps.isEmpty() && act(steps.peek())) steps.poll();
        }
    }

    ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    void open(Intent intent) throws Exception {
        ActivityController<? extends Activity> below = top();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) c.get().finish();
        }
        if (below != null) below.pause();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        if (below != null) below.stop();
        stack.add(c);
        show(c.get().getWindow().getDecorView(), type, null);
    }

    /** Starts what the app asked for, closes what it finished, shows new dialogs and toasts. */
    void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                System.out.println("--- service " + name);
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create();
                services.put(name, c);
            }
            c.withIntent(next).startCommand(0, ++startId);
        }
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) System.out.println("--- asks another app: " + next);
            else open(next);
        }
        ActivityController<? extends Activity> oldTop = top();
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            if (c == oldTop) c.pause().stop();
            c.destroy();
            stack.remove(i);
        }
        if (top() != null && top() != oldTop) {
            top().restart().resume();
            show(top().get().getWindow().getDecorView(), top().get().getClass(), null);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialogs.add(dialog)) {
            show(dialog.getWindow().getDecorView(), dialog.getClass(), null);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("--- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Does one step on the showing dialog or the top activity, if the view it names is shown. */
    boolean act(String step) throws Exception {
        String[] idText = step.split("=", 2);
        int id = app.getResources().getIdentifier(idText[0], "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = null;
        if (id != 0 && dialog != null && dialog.isShowing()) view = dialog.findViewById(id);
        if (id != 0 && view == null && top() != null) view = top().get().findViewById(id);
        if (view == null || !view.isShown()) return false;
        if (idText.length == 2) {
            String text = idText[1];
            if (text.equals("?")) {
                System.out.println("--- type " + idText[0] + " and press Enter:");
                text = new BufferedReader(new InputStreamReader(new FileInputStream("/dev/tty"))).readLine();
            }
            ((TextView) view).setText(text);
        } else {
            view.performClick();
        }
        System.out.println("--- did " + idText[0] + (idText.length == 2 ? " = " + ((TextView) view).getText() : " (click)"));
        lastChange = SystemClock.uptimeMillis();
        return true;
    }

    /** Prints the screen's class and visible texts and saves it as target/screens/NN-Class.png. */
    void show(View root, Class<?> type, String suffix) throws Exception {
        lastChange = SystemClock.uptimeMillis();
        String name = String.format("%02d-%s%s", ++screens, type.getName().replaceAll(".*\\.", ""), suffix == null ? "" : "-" + suffix);
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) {
            w = app.getResources().getDisplayMetrics().widthPixels;
            h = app.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens", name + ".png");
        OutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("=== screen " + type.getName() + (suffix == null ? "" : " (" + suffix + ")") + " -> " + png.getPath());
        texts(root);
    }

    void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            String id = "";
            try {
                if (view.getId() != View.NO_ID) id = app.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
            }
            String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "(" + t.getHint() + ")" : "";
            if (text.length() > 0 || id.length() > 0) System.out.println("    [" + id + "] " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
