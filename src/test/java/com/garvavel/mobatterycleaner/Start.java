package com.garvavel.mobatterycleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric, which does the device's part. -Dapps=package:cacheBytes,...
 * installs those apps; -Dsteps=... runs in order a tap on a view by its id name, "back" (Back) or
 * "alarm" (the next scheduled alarm fires). After the launch and each step it prints the visible
 * texts, the activities the app started and the notifications it posted; at the end it saves a
 * screenshot under target/. Run by the README's start command, left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** Long enough for a scan or a clean to finish; the stand-by blink goes on past it. */
    static final Duration SETTLE = Duration.ofSeconds(40);

    private Application app;
    private ActivityController<ActivityMain> main;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (String pair : System.getProperty("apps", "").split(",")) {
            if (!pair.isEmpty()) {
                String[] parts = pair.split(":");
                install(app, parts[0], Long.parseLong(parts[1]));
            }
        }
        main = launch(app);
        settle();
        report("launch");
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            if (step.equals("back")) {
                main.get().onBackPressed();
            } else if (step.equals("alarm")) {
                AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
            } else {
                tap(main.get(), main.get().findViewById(app.getResources().getIdentifier(step, "id", app.getPackageName())));
            }
            settle();
            report(step);
        }
        View decor = main.get().getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /** Opens the app as the launcher does. */
    static ActivityController<ActivityMain> launch(Application app) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, ActivityMain.class);
        return Robolectric.buildActivity(ActivityMain.class, launch).setup();
    }

    /** An installed app of that package whose cache holds cacheBytes. */
    static void install(Application app, String packageName, long cacheBytes) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cacheBytes;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    /** A finger's tap at the view's centre, then the frames in which its ripple plays out. */
    static void tap(Activity activity, View view) {
        View decor = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 45; i++) {
            decor.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(SETTLE);
    }

    private void report(String step) throws Exception {
        System.out.println("== after " + step);
        texts(main.get().getWindow().getDecorView());
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("started: " + started + " " + started.getExtras());
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                // The system stops the screen below, runs the new one, and brings it back once it finishes.
                main.pause().stop();
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> other = Robolectric.buildActivity(type, started).setup();
                settle();
                if (other.get().isFinishing()) {
                    other.pause().stop().destroy();
                    main.restart().resume();
                }
            }
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / "
                    + n.extras.get(Notification.EXTRA_TEXT) + " -> " + shadowOf(n.contentIntent).getSavedIntent());
        }
    }

    private void texts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
