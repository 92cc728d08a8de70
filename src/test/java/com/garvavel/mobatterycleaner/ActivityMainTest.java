/*
 * Runs ActivityMain under Robolectric on a simulated device and checks what a user sees: the cache
 * scan, the size text, the clean phases, sharing, languages, the exit panel, Back, the daily
 * reminder and cache deletion. Each test resets the shared Global status and language and installs
 * fake packages with given cache sizes through Start.install. It then launches with Start.launch
 * and moves the main looper's clock forward with idle or Start.settle, so the app's timed steps
 * run without real waiting. Taps go through Start.tap, which sends touch events at a view's
 * centre.
 */
package com.garvavel.mobatterycleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    /**
     * The colour each phase label's background must take once that phase has finished.
     */
    private static final int GREEN = Color.rgb(96, 209, 10);
    private Application app;
    private ActivityMain activity;

    /**
     * Global's fields are static and outlive a single test, so status and language go back to
     * their starting values; otherwise one test's clean or language choice would leak into the
     * next.
     */
    @Before
    public void startState() {
        Global.current_status = "start";
        Global.current_lang = "spain";
        app = RuntimeEnvironment.getApplication();
    }

    /** Launches the app on a device with two apps, 1536 bytes and 3.5 GB of cache. */
    private void launch() {
        // With these two caches the scan reports 3 GByte, since 3500001536 / 1073741824 truncates
        // to 3.
        Start.install(app, "com.example.one", 1536);
        Start.install(app, "com.example.two", 3500000000L);
        activity = Start.launch(app).get();
    }

    private void launchAndScan() {
        launch();
        Start.settle();
    }

    private void tap(int id) {
        Start.tap(activity, activity.findViewById(id));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every message due by then, so
     * delayed steps fire without real waiting.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void scanFillsTheBarThenWaitsForGo() {
        launch();
        // At 1.5 s the scan is still running: the circle is disabled, the bar is partway to its
        // full width of 280, and the log shows the package being read.
        idle(1500);
        assertFalse(activity.findViewById(R.id.circle_ripple).isEnabled());
        int width = activity.findViewById(R.id.sel_percent_rel).getLayoutParams().width;
        assertTrue(width > 0 && width < 280);
        assertTrue(text(R.id.log_txt).matches("com\\.example\\.(one|two)|com\\.garvavel\\.mobatterycleaner"));

        // Settling lets the scan end, after which the status is "go" and all four buttons are
        // enabled.
        Start.settle();
        assertEquals(280, activity.findViewById(R.id.sel_percent_rel).getLayoutParams().width);
        assertEquals("GO!", text(R.id.status_txt));
        assertEquals("Virus detected:0 , FreeSize:3 GByte", text(R.id.log_txt));
        assertEquals("go", Global.current_status);
        for (int id : new int[]{R.id.circle_ripple, R.id.share_ripple, R.id.language_ripple, R.id.exit_ripple}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        // The label below the circle alternates between two texts; whichever shows now, the other
        // must show 1000 ms later.
        String blink = text(R.id.change_status_below_of_circle_txt);
        idle(1000);
        assertEquals(blink.equals("Ready") ? "Press GO!" : "Ready", text(R.id.change_status_below_of_circle_txt));
    }

    @Test
    public void scanFinishesWhenAnAppsSizesCannotBeRead() throws Exception {
        Start.install(app, "com.example.one", 1536);
        Start.install(app, "com.example.unread", 0);
        // no sizes for it, so its size query reports a failure, as newer systems do for every app
        Field stats = ShadowPackageManager.class.getDeclaredField("packageStatsMap");
        // packageStatsMap is a private static map in the package manager shadow, so it is opened
        // by reflection and read with get(null). Removing the entry leaves the package installed
        // but without stats, so its size query fails.
        stats.setAccessible(true);
        ((Map<?, ?>) stats.get(null)).remove("com.example.unread");
        activity = Start.launch(app).get();
        // Only com.example.one's 1536 bytes are counted, since 1536 / 1024 = 1 Kbyte, and the scan
        // still reaches GO!.
        Start.settle();
        assertEquals("GO!", text(R.id.status_txt));
        assertEquals("Virus detected:0 , FreeSize:1 Kbyte", text(R.id.log_txt));
        assertTrue(activity.findViewById(R.id.circle_ripple).isEnabled());
    }

    @Test
    public void capacityUsesStrictThresholdsAndIntegerDivision() throws Exception {
        launchAndScan();
        // getCapacity is private, so it is called by reflection after a scan; each case below
        // replaces the contents of Global.packageInfo.
        Method capacity = ActivityMain.class.getDeclaredMethod("getCapacity");
        capacity.setAccessible(true);
        long[] sizes = {1024, 1536, 1048576, 5 * 1048576L, 1073741824, 3500000000L};
        // A unit applies only when the total is strictly above its limit, and division truncates.
        // So 1024 stays "1024 Byte", 1536 / 1024 = 1 Kbyte, 1048576 gives 1024 Kbyte rather than 1
        // MByte, and 3500000000 / 1073741824 = 3 GByte.
        String[] expected = {"1024 Byte", "1 Kbyte", "1024 Kbyte", "5 MByte", "1024 MByte", "3 GByte"};
        for (int i = 0; i < sizes.length; i++) {
            Global.packageInfo.clear();
            // split over two packages: the total is what counts
            for (long part : new long[]{sizes[i] / 2, sizes[i] - sizes[i] / 2}) {
                // sizes[i] / 2 plus sizes[i] - sizes[i] / 2 always sums back to sizes[i], even
                // when sizes[i] is odd.
                PackageInfo info = new PackageInfo();
                info.stats = new PackageStats("com.example");
                info.stats.cacheSize = part;
                Global.packageInfo.add(info);
            }
            assertEquals(expected[i], capacity.invoke(activity));
        }
    }

    @Test
    public void cleanRunsTheFourPhasesToDone() {
        launchAndScan();
        // The tap sets the status to "wait" at once; the phases then run on delayed messages.
        tap(R.id.circle_ripple);
        assertEquals("wait", Global.current_status);
        assertEquals("Arreglando", text(R.id.change_status_below_of_circle_txt));
        // 10 s in, only the first phase is finished: its label is green and its check shows, while
        // the last phase's check stays hidden.
        idle(10000);
        assertEquals(GREEN, ((ColorDrawable) activity.findViewById(R.id.virus_pro_txt).getBackground()).getColor());
        assertEquals(View.VISIBLE, visibility(R.id.virus_pro_img));
        assertEquals(View.GONE, visibility(R.id.system_pro_img));

        // After settling, all four labels are green and all four checks are shown, the search area
        // is hidden, and the circle and share buttons work again.
        Start.settle();
        for (int id : new int[]{R.id.virus_pro_txt, R.id.memory_pro_txt, R.id.storage_pro_txt, R.id.system_pro_txt}) {
            assertEquals(GREEN, ((ColorDrawable) activity.findViewById(id).getBackground()).getColor());
        }
        for (int id : new int[]{R.id.virus_pro_img, R.id.memory_pro_img, R.id.storage_pro_img, R.id.system_pro_img}) {
            assertEquals(View.VISIBLE, visibility(id));
        }
        assertEquals("\u00a1Hecho!", text(R.id.status_txt));
        assertEquals("Pulse Hecho! para salir", text(R.id.change_status_below_of_circle_txt));
        assertEquals(View.GONE, visibility(R.id.searcstatus_rel));
        assertTrue(activity.findViewById(R.id.circle_ripple).isEnabled());
        assertTrue(activity.findViewById(R.id.share_ripple).isEnabled());
    }

    @Test
    public void circleAfterDoneOpensTheExitPanel() {
        launchAndScan();
        tap(R.id.circle_ripple);
        Start.settle();
        assertEquals(View.GONE, visibility(R.id.exit_inc));
        // Once the clean is done, a second circle tap opens the exit panel instead of starting
        // another clean.
        tap(R.id.circle_ripple);
        assertEquals(View.VISIBLE, visibility(R.id.exit_inc));
        assertEquals("done", Global.current_status);
    }

    @Test
    public void shareSavesThePictureAndOffersIt() throws Exception {
        launchAndScan();
        tap(R.id.share_ripple);
        // getNextStartedActivity returns and removes the oldest started intent, so the chooser
        // read later is the next one in line.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityShare.class.getName(), started.getComponent().getClassName());
        // The uri extra is a file Uri; its path names a share_image_<digits>.png saved in the
        // public Downloads folder.
        File file = new File(Uri.parse(started.getStringExtra("uri")).getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        assertTrue(file.getName().matches("share_image_\\d+\\.png"));
        // The first four bytes must be the PNG signature, 0x89 followed by "PNG"; ISO-8859-1 maps
        // each byte to one char unchanged.
        byte[] signature = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(signature);
        }
        assertEquals("\u0089PNG", new String(signature, "ISO-8859-1"));

        // Starts ActivityShare with the very intent the main screen sent. It must open a chooser
        // wrapping an ACTION_SEND of the same file and then finish itself.
        ActivityShare share = Robolectric.buildActivity(ActivityShare.class, started).setup().get();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareThatCannotSaveThePictureStartsNothing() throws Exception {
        launchAndScan();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // delete succeeds only on an empty folder; the symbolic link then puts /proc in its place,
        // so the picture cannot be saved there.
        assertTrue(downloads.delete());
        // Downloads on storage where nothing can be written
        Files.createSymbolicLink(downloads.toPath(), Paths.get("/proc"));
        // A failed save must start no activity and leave the main screen open.
        tap(R.id.share_ripple);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachLanguageSetsItsLabelsAndHidesThePanel() {
        launchAndScan();
        // Each row holds a language button followed by the seven texts it must set, in the order
        // of labels.
        Object[][] languages = {
                {R.id.franc_ripple, "M\u00e9moire", "Espace de rangement", "Syst\u00e8me", "Partager", "Langue", "Sortie", "Aller!"},
                {R.id.germen_ripple, "Erinnerung", "Lagerung", "System", "Teilen", "Sprache", "Ausgang", "Gehen!"},
                {R.id.england_ripple, "Memory", "Storage", "System", "Share", "Language", "Exit", "GO!"},
                {R.id.spain_ripple, "Memoria", "Almacenamiento", "Sistema", "Compartir", "Idioma", "Salir", "Ejecutar!"},
        };
        int[] labels = {R.id.memory_txt, R.id.storage_txt, R.id.system_txt, R.id.share_txt, R.id.language_txt, R.id.exit_txt, R.id.status_txt};
        for (Object[] language : languages) {
            // The language button swaps the settings panel for the language list, and choosing a
            // language swaps them back.
            tap(R.id.language_ripple);
            assertEquals(View.VISIBLE, visibility(R.id.language_linear));
            assertEquals(View.GONE, visibility(R.id.setting_linear));
            tap((Integer) language[0]);
            assertEquals(View.GONE, visibility(R.id.language_linear));
            assertEquals(View.VISIBLE, visibility(R.id.setting_linear));
            for (int i = 0; i < labels.length; i++) {
                assertEquals(language[i + 1], text(labels[i]));
            }
        }
    }

    @Test
    public void exitPanelOpensAndNoClosesIt() {
        launchAndScan();
        tap(R.id.exit_ripple);
        assertEquals(View.VISIBLE, visibility(R.id.exit_inc));
        tap(R.id.no_ripple);
        assertEquals(View.GONE, visibility(R.id.exit_inc));
    }

    @Test
    public void backKeepsTheActivityAndMakesAFreshInterstitial() throws Exception {
        launchAndScan();
        // The field is read without setAccessible, which works only while it is not private and
        // the test sits in the same package.
        Field interstitial = ActivityMain.class.getDeclaredField("mInterstitialAd");
        Object before = interstitial.get(activity);
        // Back must leave the activity running and replace the interstitial with a new object.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNotSame(before, interstitial.get(activity));
    }

    @Test
    public void reminderAlarmPostsANotificationThatOpensTheApp() throws Exception {
        // The first alarm comes from the launch, so its trigger must lie one day after some moment
        // between before and the end of the launch.
        long before = System.currentTimeMillis();
        launch();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + AlarmManager.INTERVAL_DAY);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Scheduling again with the same PendingIntent replaces the alarm, so only one stays
        // scheduled.
        new AlarmReciever().scheduleAlarm(activity);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Firing delivers the broadcast to AlarmReciever, and idle lets that delivery run on the
        // main looper.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        idle(100);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The content PendingIntent's saved intent shows that a tap would start ActivityMain.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void trimCacheDeletesTheCacheFolderWithNestedFolders() throws Exception {
        // The cache gets a file two folders deep and one at top level, so trimCache must remove
        // folders recursively, not only files.
        File nested = new File(app.getCacheDir(), "a/b");
        assertTrue(nested.mkdirs());
        assertTrue(new File(nested, "file").createNewFile());
        assertTrue(new File(app.getCacheDir(), "top").createNewFile());
        ActivityMain.trimCache(app);
        assertFalse(new File(app.getCacheDir(), "a").exists());
        assertFalse(new File(app.getCacheDir(), "top").exists());
    }

    @Test
    public void clearApplicationDataLogsTheCacheSpace() {
        launch();
        // clearApplicationData must log three entries under the package name as tag: the cache
        // folder's total, free and usable space, in that order, and nothing else under that tag.
        activity.clearApplicationData(app);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(app.getPackageName());
        File cache = app.getCacheDir();
        assertEquals(3, logs.size());
        assertEquals(Long.toString(cache.getTotalSpace()), logs.get(0).msg);
        assertEquals(Long.toString(cache.getFreeSpace()), logs.get(1).msg);
        assertEquals(Long.toString(cache.getUsableSpace()), logs.get(2).msg);
    }
}
