/*
 * Runs a single screen that measures installed packages, asks the package manager to free cached
 * storage, and plays a timed, staged progress display while it does so. onStart does its setup
 * only once for each instance: init binds the views, listeners and ads, and then each installed
 * package's size is queried through reflection. Those reports arrive later through observers and
 * are added to Global.packageInfo. When the reports plus the failed queries equal the package
 * count, timer_tick goes onto the handler and moves the width of sel_percent_rel through the
 * states "start", "start_stanby", "start_clear" and "complete". The ripple listener starts
 * clearing, switches language, shares a snapshot or exits, and it keeps Global.current_status and
 * Global.current_lang, which setStatusTranslate reads to rewrite the labels.
 */
package com.garvavel.mobatterycleaner;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ActivityMain extends Activity {
    // Long.MAX_VALUE asks the package manager to free as much cache as it can.
    private static final long CACHE_APP = Long.MAX_VALUE;
    /**
     * Total cache bytes over Global.packageInfo. getCapacity resets it to 0 and adds it up again
     * on each call.
     */
    private long cacheSize;
    TextView change_status_below_of_circle_txt;
    RippleView circle_ripple;
    private long codeSize;
    Context ctx;
    private long dataSize;
    RippleView england_ripple;
    RippleView exit_ripple;
    TextView exit_txt;
    RippleView franc_ripple;
    RippleView germen_ripple;
    /**
     * Created in onCreate, so it posts to the main thread's looper. Every timer_tick run goes
     * through it, and removeCallbacks on it is the only way the tick chain is dropped.
     */
    private Handler handler;
    LinearLayout language_linear;
    RippleView language_ripple;
    TextView language_txt;
    TextView log_txt;
    AdView mAdView;
    /**
     * Created on the first clearCache call and reused by later calls.
     */
    private CachePackageDataObserver mClearCacheObserver;
    /**
     * Holds only the last package's cache size seen by getCapacity, for its log line, not a total.
     */
    private long mcacheSize = 0;
    private long mdataSize = 0;
    InterstitialAd mInterstitialAd;
    ImageView memory_pro_img;
    TextView memory_pro_txt;
    ProgressBar memory_progress;
    TextView memory_txt;
    TextView msg_txt;
    RippleView no_ripple;
    TextView no_txt;
    /**
     * Filled once in onStart. Its size is the number of reports the scan waits for, and the start
     * phase shows its package names in turn.
     */
    List<ApplicationInfo> packages;
    /**
     * The same params object that sel_percent_rel uses. Its width is the bar's progress in pixels,
     * and each change is applied again through setLayoutParams.
     */
    RelativeLayout.LayoutParams params;
    ImageView percent_img;
    RelativeLayout searcstatus_rel;
    RelativeLayout sel_percent_rel;
    LinearLayout setting_linear;
    LinearLayout share_linear;
    RippleView share_ripple;
    TextView share_txt;
    RippleView spain_ripple;
    TextView status_txt;
    ImageView storage_pro_img;
    TextView storage_pro_txt;
    ProgressBar storage_progress;
    TextView storage_txt;
    ImageView system_pro_img;
    TextView system_pro_txt;
    ProgressBar system_progress;
    TextView system_txt;
    ImageView virus_pro_img;
    TextView virus_pro_txt;
    ProgressBar virus_progress;
    TextView virus_txt;
    RippleView yes_ripple;
    TextView yes_txt;
    int fake_count = 0;
    /**
     * Keeps the setup and the package query in onStart to the first start of this instance, so
     * returning from another activity does not scan again.
     */
    boolean is_first_app_run = true;
    /**
     * Full bar width taken from the layout in init. Every phase limit comes from it, so the layout
     * must give the bar a fixed pixel width. A negative layout constant would end the start phase
     * on the first tick.
     */
    int percent_length = 0;
    /**
     * Copied from params.width at the start of each tick, so each check sees the width before that
     * tick's increment.
     */
    int current_percent_length = 0;
    /**
     * Pause before the next tick. It is 10 ms while searching, 1000 ms on stand-by, and 100, 80,
     * 40 and 80 ms in the four clearing phases.
     */
    int delay_millis = 100;
    int percent_pice = 0;
    /**
     * State of timer_tick alone: "start", "start_stanby", "start_clear" or "complete".
     * Global.current_status is separate and only picks the translated labels.
     */
    String current_status = "start";
    /**
     * Clearing sub-phase, only read while current_status is "start_clear". The circle press sets
     * it to "virus".
     */
    String current_phase = "memory";
    /**
     * Counts ticks. It is reset to 0 when searching ends and picks which package name the log
     * shows.
     */
    int counter = 0;
    // Packages whose size query could not be made. The scan counts them as reported.
    int stats_failed = 0;
    /**
     * One listener for all ripple views, chosen by view id. A branch runs when the ripple
     * animation completes, not at the touch.
     */
    public RippleView.OnRippleCompleteListener onclickripple = new RippleView.OnRippleCompleteListener() {
        public void onComplete(RippleView rippleView) {
            // Takes a picture of share_linear, saves it to a file, and hands the file URI to
            // ActivityShare as the string extra "uri".
            if (rippleView.getId() == R.id.share_ripple) {
                Log.d("log", "share");
                Uri imageUri = ActivityMain.this.getLocalBitmapUri(ActivityMain.this.share_linear);
                // The picture could not be saved, so there is nothing to share.
                if (imageUri == null) {
                    return;
                }
                Intent share = new Intent();
                share.setClass(ActivityMain.this, ActivityShare.class);

                share.putExtra("uri", imageUri.toString());
                ActivityMain.this.startActivity(share);
            } else if (rippleView.getId() == R.id.language_ripple) {
                // Opening the language list also removes the pending tick, so a stand-by blink
                // stops here. Only a circle press posts the tick again.
                ActivityMain.this.setting_linear.setVisibility(View.GONE);
                ActivityMain.this.language_linear.setVisibility(View.VISIBLE);
                ActivityMain.this.handler.removeCallbacks(ActivityMain.this.timer_tick);
            } else if (rippleView.getId() == R.id.exit_ripple) {
                // Shows the yes/no confirm panel. The no_ripple and yes_ripple branches below hide
                // it or end the process.
                ActivityMain.this.findViewById(R.id.exit_inc).setVisibility(View.VISIBLE);
            } else if (rippleView.getId() == R.id.circle_ripple) {
                // A press once clearing is done does not clear again. It opens the exit confirm
                // panel and shows the interstitial, and setStatusTranslate's "done" branch calls
                // show again.
                if (Global.current_status.equals("done")) {
                    ActivityMain.this.findViewById(R.id.exit_inc).setVisibility(View.VISIBLE);
                    ActivityMain.this.mInterstitialAd.show();
                    Global.current_status = "done";
                    ActivityMain.this.setStatusTranslate(Global.current_lang);
                    return;
                }
                // These resource strings are set first. setStatusTranslate below replaces them
                // only when Global.current_lang is one of its four codes.
                ActivityMain.this.status_txt.setText(R.string.wait);
                ActivityMain.this.change_status_below_of_circle_txt.setText(R.string.fixing);
                ActivityMain.this.log_txt.setText(R.string.makingspace);
                ActivityMain.this.percent_img.setVisibility(View.VISIBLE);
                // Resets the bar to zero so the four clearing phases fill it again from the start.
                ActivityMain.this.params.width = 0;
                ActivityMain.this.sel_percent_rel.setLayoutParams(ActivityMain.this.params);
                ActivityMain.this.mInterstitialAd.show();
                // The cache request runs before the display starts. Its completion only reaches
                // CachePackageDataObserver, which logs, so the progress display does not follow
                // it.
                ActivityMain.this.clearCache();
                ActivityMain.this.delay_millis = 100;
                ActivityMain.this.current_status = "start_clear";
                ActivityMain.this.current_phase = "virus";
                // This replaces the stand-by tick chain, or starts one after the language path
                // removed it. Nothing else restarts it after a language change.
                ActivityMain.this.handler.removeCallbacks(ActivityMain.this.timer_tick);
                ActivityMain.this.handler.postDelayed(ActivityMain.this.timer_tick, ActivityMain.this.delay_millis);
                ActivityMain.this.virus_progress.setVisibility(View.GONE);
                ActivityMain.this.memory_progress.setVisibility(View.GONE);
                ActivityMain.this.storage_progress.setVisibility(View.GONE);
                ActivityMain.this.system_progress.setVisibility(View.GONE);
                // Global.current_status "wait" makes setStatusTranslate write the status, the
                // circle caption and the log in the chosen language.
                Global.current_status = "wait";
                ActivityMain.this.setStatusTranslate(Global.current_lang);
            } else if (rippleView.getId() == R.id.franc_ripple) {
                // Each language branch records the code in Global.current_lang, swaps back to the
                // settings panel, sets the labels from literal text, and then lets
                // setStatusTranslate redo the status texts for the current Global.current_status.
                Global.current_lang = "fran";
                ActivityMain.this.setting_linear.setVisibility(View.VISIBLE);
                ActivityMain.this.language_linear.setVisibility(View.GONE);
                ActivityMain.this.change_status_below_of_circle_txt.setText("fran\u00e7aise s\u00e9lectionn\u00e9e");
                ActivityMain.this.memory_txt.setText("M\u00e9moire");
                ActivityMain.this.storage_txt.setText("Espace de rangement");
                ActivityMain.this.system_txt.setText("Syst\u00e8me");
                ActivityMain.this.share_txt.setText("Partager");
                ActivityMain.this.language_txt.setText("Langue");
                ActivityMain.this.exit_txt.setText("Sortie");
                ActivityMain.this.setStatusTranslate("fran");
            } else if (rippleView.getId() == R.id.germen_ripple) {
                Global.current_lang = "ger";
                ActivityMain.this.setting_linear.setVisibility(View.VISIBLE);
                ActivityMain.this.language_linear.setVisibility(View.GONE);
                ActivityMain.this.change_status_below_of_circle_txt.setText("Deutsch ausgew\u00e4hlt");
                ActivityMain.this.memory_txt.setText("Erinnerung");
                ActivityMain.this.storage_txt.setText("Lagerung");
                ActivityMain.this.system_txt.setText("System");
                ActivityMain.this.share_txt.setText("Teilen");
                ActivityMain.this.language_txt.setText("Sprache");
                ActivityMain.this.exit_txt.setText("Ausgang");
                ActivityMain.this.setStatusTranslate("ger");
            } else if (rippleView.getId() == R.id.england_ripple) {
                Global.current_lang = "en";
                ActivityMain.this.setting_linear.setVisibility(View.VISIBLE);
                ActivityMain.this.language_linear.setVisibility(View.GONE);
                ActivityMain.this.change_status_below_of_circle_txt.setText("(English selected)");
                ActivityMain.this.memory_txt.setText("Memory");
                ActivityMain.this.storage_txt.setText("Storage");
                ActivityMain.this.system_txt.setText("System");
                ActivityMain.this.share_txt.setText("Share");
                ActivityMain.this.language_txt.setText("Language");
                ActivityMain.this.exit_txt.setText("Exit");
                ActivityMain.this.setStatusTranslate("en");
            } else if (rippleView.getId() == R.id.spain_ripple) {
                Global.current_lang = "spain";
                ActivityMain.this.setting_linear.setVisibility(View.VISIBLE);
                ActivityMain.this.language_linear.setVisibility(View.GONE);
                ActivityMain.this.change_status_below_of_circle_txt.setText("Espa\u00f1ol seleccionado");
                ActivityMain.this.memory_txt.setText("Memoria");
                ActivityMain.this.storage_txt.setText("Almacenamiento");
                ActivityMain.this.system_txt.setText("Sistema");
                ActivityMain.this.share_txt.setText("Compartir");
                ActivityMain.this.language_txt.setText("Idioma");
                ActivityMain.this.exit_txt.setText("Salir");
                ActivityMain.this.setStatusTranslate("spain");
            } else if (rippleView.getId() == R.id.no_ripple) {
                ActivityMain.this.findViewById(R.id.exit_inc).setVisibility(View.GONE);
            } else if (rippleView.getId() == R.id.yes_ripple) {
                // Pending ticks are dropped first, and then System.exit(0) ends the whole process,
                // not just this activity.
                ActivityMain.this.handler.removeCallbacks(ActivityMain.this.timer_tick);
                System.exit(0);
            }
        }
    };
    /**
     * A tick reposts itself at the end of every run, so the chain runs until removeCallbacks is
     * called after a run. Once current_status is "complete" no branch matches, and each later tick
     * only copies the width and counts.
     */
    private Runnable timer_tick = new Runnable() {
        public void run() {
            ActivityMain.this.current_percent_length = ActivityMain.this.params.width;
            ActivityMain.this.counter++;
            // Search phase: the bar grows 2 px a tick. With percent_length 600, the tick that sees
            // 600 still grows it to 602, and the next tick sees 602 > 600, clamps it to 600 and
            // goes to stand-by. That is about 302 ticks at 10 ms.
            if (ActivityMain.this.current_status.equals("start")) {
                ActivityMain.this.status_txt.setText(R.string.wait);
                ActivityMain.this.change_status_below_of_circle_txt.setText(R.string.searching);
                if (ActivityMain.this.current_percent_length > ActivityMain.this.percent_length) {
                    ActivityMain.this.params.width = ActivityMain.this.percent_length;
                    ActivityMain.this.sel_percent_rel.setLayoutParams(ActivityMain.this.params);
                    ActivityMain.this.counter = 0;
                    Global.current_status = "go";
                    ActivityMain.this.status_txt.setText(R.string.go);
                    ActivityMain.this.current_status = "start_stanby";
                    ActivityMain.this.change_status_below_of_circle_txt.setText(R.string.ready);
                    // Stand-by ticks once a second so the caption below can blink, and the buttons
                    // are enabled only now that the size reports are in.
                    ActivityMain.this.delay_millis = 1000;
                    ActivityMain.this.circle_ripple.setEnabled(true);
                    ActivityMain.this.share_ripple.setEnabled(true);
                    ActivityMain.this.language_ripple.setEnabled(true);
                    ActivityMain.this.exit_ripple.setEnabled(true);
                    // getCapacity adds up the cache sizes gathered during the scan, so this line
                    // must come after every report has arrived.
                    ActivityMain.this.log_txt.setText("Virus detected:" + Integer.toString(ActivityMain.this.fake_count) + " , FreeSize:" + ActivityMain.this.getCapacity());
                } else {
                    ActivityMain.this.params.width = ActivityMain.this.params.width + 2;
                    ActivityMain.this.sel_percent_rel.setLayoutParams(ActivityMain.this.params);
                    ActivityMain.this.circle_ripple.setEnabled(false);
                    ActivityMain.this.share_ripple.setEnabled(false);
                    ActivityMain.this.language_ripple.setEnabled(false);
                    ActivityMain.this.exit_ripple.setEnabled(false);
                    // counter modulo the package count cycles through installed package names as
                    // the bar grows.
                    ActivityMain.this.log_txt.setText(ActivityMain.this.packages.get(ActivityMain.this.counter % ActivityMain.this.packages.size()).packageName);
                }
            } else if (ActivityMain.this.current_status.equals("start_stanby")) {
                // Alternates the caption between the "ready" and "press go" strings on each
                // one-second tick.
                if (ActivityMain.this.change_status_below_of_circle_txt.getText().toString().equals(ActivityMain.this.getString(R.string.ready))) {
                    ActivityMain.this.change_status_below_of_circle_txt.setText(R.string.pressgo);
                } else {
                    ActivityMain.this.change_status_below_of_circle_txt.setText(R.string.ready);
                }
            } else if (ActivityMain.this.current_status.equals("start_clear")) {
                // Each clearing phase grows the bar 1 px a tick until it passes its quarter of
                // percent_length. With 600 px the limits are 150, 300, 450 and then 600, and
                // integer division rounds the quarters down.
                if (ActivityMain.this.current_phase.equals("virus")) {
                    ActivityMain.this.circle_ripple.setEnabled(false);
                    ActivityMain.this.share_ripple.setEnabled(false);
                    ActivityMain.this.language_ripple.setEnabled(false);
                    ActivityMain.this.exit_ripple.setEnabled(false);
                    // Passing the first quarter marks the virus row green, shows its icon, and
                    // moves on to memory at 80 ms a tick.
                    if (ActivityMain.this.current_percent_length > ActivityMain.this.percent_length / 4) {
                        ActivityMain.this.virus_pro_txt.setBackgroundColor(Color.rgb(96, 209, 10));
                        ActivityMain.this.current_phase = "memory";
                        ActivityMain.this.delay_millis = 80;
                        ActivityMain.this.virus_progress.setVisibility(View.GONE);
                        ActivityMain.this.memory_progress.setVisibility(View.GONE);
                        ActivityMain.this.storage_progress.setVisibility(View.GONE);
                        ActivityMain.this.system_progress.setVisibility(View.GONE);
                        ActivityMain.this.virus_pro_img.setVisibility(View.VISIBLE);
                        ActivityMain.this.memory_pro_img.setVisibility(View.GONE);
                        ActivityMain.this.storage_pro_img.setVisibility(View.GONE);
                        ActivityMain.this.system_pro_img.setVisibility(View.GONE);
                    } else {
                        ActivityMain.this.params.width = ActivityMain.this.params.width + 1;
                        ActivityMain.this.sel_percent_rel.setLayoutParams(ActivityMain.this.params);
                        ActivityMain.this.virus_progress.setVisibility(View.VISIBLE);
                        ActivityMain.this.memory_progress.setVisibility(View.GONE);
                        ActivityMain.this.storage_progress.setVisibility(View.GONE);
                        ActivityMain.this.system_progress.setVisibility(View.GONE);
                    }
                }
                // This is a separate if, not an else, so the tick that leaves "virus" runs the
                // memory check at once. With 600 px, 151 > 300 is false, and the bar grows to 152
                // in that same tick.
                if (ActivityMain.this.current_phase.equals("memory")) {
                    ActivityMain.this.circle_ripple.setEnabled(false);
                    ActivityMain.this.share_ripple.setEnabled(false);
                    ActivityMain.this.language_ripple.setEnabled(false);
                    ActivityMain.this.exit_ripple.setEnabled(false);
                    // Passing half the width marks the memory row done and switches to storage,
                    // the fastest phase at 40 ms.
                    if (ActivityMain.this.current_percent_length > (ActivityMain.this.percent_length / 4) * 2) {
                        ActivityMain.this.memory_pro_txt.setBackgroundColor(Color.rgb(96, 209, 10));
                        ActivityMain.this.current_phase = "storage";
                        ActivityMain.this.delay_millis = 40;
                        ActivityMain.this.virus_progress.setVisibility(View.GONE);
                        ActivityMain.this.memory_progress.setVisibility(View.GONE);
                        ActivityMain.this.storage_progress.setVisibility(View.GONE);
                        ActivityMain.this.system_progress.setVisibility(View.GONE);
                        ActivityMain.this.virus_pro_img.setVisibility(View.VISIBLE);
                        ActivityMain.this.memory_pro_img.setVisibility(View.VISIBLE);
                        ActivityMain.this.storage_pro_img.setVisibility(View.GONE);
                        ActivityMain.this.system_pro_img.setVisibility(View.GONE);
                    } else {
                        ActivityMain.this.params.width = ActivityMain.this.params.width + 1;
                        ActivityMain.this.sel_percent_rel.setLayoutParams(ActivityMain.this.params);
                        ActivityMain.this.virus_progress.setVisibility(View.GONE);
                        ActivityMain.this.memory_progress.setVisibility(View.VISIBLE);
                        ActivityMain.this.storage_progress.setVisibility(View.GONE);
                        ActivityMain.this.system_progress.setVisibility(View.GONE);
                    }
                } else if (ActivityMain.this.current_phase.equals("storage")) {
                    // Three quarters ends storage. The system phase then runs to the full width at
                    // 80 ms.
                    if (ActivityMain.this.current_percent_length > (ActivityMain.this.percent_length / 4) * 3) {
                        ActivityMain.this.storage_pro_txt.setBackgroundColor(Color.rgb(96, 209, 10));
                        ActivityMain.this.current_phase = "system";
                        ActivityMain.this.delay_millis = 80;
                        ActivityMain.this.virus_progress.setVisibility(View.GONE);
                        ActivityMain.this.memory_progress.setVisibility(View.GONE);
                        ActivityMain.this.storage_progress.setVisibility(View.GONE);
                        ActivityMain.this.system_progress.setVisibility(View.GONE);
                        ActivityMain.this.virus_pro_img.setVisibility(View.VISIBLE);
                        ActivityMain.this.memory_pro_img.setVisibility(View.VISIBLE);
                        ActivityMain.this.storage_pro_img.setVisibility(View.VISIBLE);
                        ActivityMain.this.system_pro_img.setVisibility(View.GONE);
                    } else {
                        ActivityMain.this.params.width = ActivityMain.this.params.width + 1;
                        ActivityMain.this.sel_percent_rel.setLayoutParams(ActivityMain.this.params);
                        ActivityMain.this.memory_progress.setVisibility(View.GONE);
                        ActivityMain.this.storage_progress.setVisibility(View.VISIBLE);
                        ActivityMain.this.system_progress.setVisibility(View.GONE);
                    }
                } else if (ActivityMain.this.current_phase.equals("system")) {
                    // The last phase ends only past the full percent_length, so the bar stops one
                    // pixel over the full width without being clamped.
                    if (ActivityMain.this.current_percent_length > ActivityMain.this.percent_length) {
                        ActivityMain.this.system_pro_txt.setBackgroundColor(Color.rgb(96, 209, 10));
                        // current_phase returns to "memory", but current_status becomes
                        // "complete" below. The clearing branch is not entered again until the
                        // circle is pressed.
                        ActivityMain.this.current_phase = "memory";
                        ActivityMain.this.virus_progress.setVisibility(View.GONE);
                        ActivityMain.this.memory_progress.setVisibility(View.GONE);
                        ActivityMain.this.storage_progress.setVisibility(View.GONE);
                        ActivityMain.this.system_progress.setVisibility(View.GONE);
                        ActivityMain.this.virus_pro_img.setVisibility(View.VISIBLE);
                        ActivityMain.this.memory_pro_img.setVisibility(View.VISIBLE);
                        ActivityMain.this.storage_pro_img.setVisibility(View.VISIBLE);
                        ActivityMain.this.system_pro_img.setVisibility(View.VISIBLE);
                        ActivityMain.this.memory_pro_img.setBackgroundResource(R.drawable.check_icon);
                        ActivityMain.this.status_txt.setText(R.string.done);
                        ActivityMain.this.change_status_below_of_circle_txt.setText(R.string.pressdone);
                        Global.current_status = "done";
                        ActivityMain.this.setStatusTranslate(Global.current_lang);
                        // The repost at the end of this run still queues one more tick, so later
                        // ticks keep running with "complete", which matches no branch.
                        ActivityMain.this.handler.removeCallbacks(ActivityMain.this.timer_tick);
                        ActivityMain.this.current_status = "complete";
                        ActivityMain.this.circle_ripple.setEnabled(true);
                        ActivityMain.this.share_ripple.setEnabled(true);
                        ActivityMain.this.language_ripple.setEnabled(true);
                        ActivityMain.this.exit_ripple.setEnabled(true);
                        // Hides the search status area once every phase is done.
                        ActivityMain.this.searcstatus_rel.setVisibility(View.GONE);
                    } else {
                        ActivityMain.this.params.width = ActivityMain.this.params.width + 1;
                        ActivityMain.this.sel_percent_rel.setLayoutParams(ActivityMain.this.params);
                        ActivityMain.this.memory_progress.setVisibility(View.GONE);
                        ActivityMain.this.storage_progress.setVisibility(View.GONE);
                        ActivityMain.this.system_progress.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Reposts with the delay the branches above may have changed, so a phase change alters
            // the pace from the next tick on.
            ActivityMain.this.handler.postDelayed(ActivityMain.this.timer_tick, ActivityMain.this.delay_millis);
        }
    };

    /**
     * Receives the completion of the freeStorageAndNotify call made in clearCache. It only logs,
     * and the runnable it posts to the UI thread is empty, so no screen state changes.
     */
    class CachePackageDataObserver extends IPackageDataObserver.Stub {
        CachePackageDataObserver() {
        }

        public void onRemoveCompleted(String packageName, boolean succeeded) {
            ActivityMain.this.runOnUiThread(new Runnable() {
                public void run() {
                }
            });
            Log.d("cachedel", "cache deleted");
        }
    }

    class ClearUserDataObserver extends IPackageDataObserver.Stub {
        ClearUserDataObserver() {
        }

        public void onRemoveCompleted(String packageName, boolean succeeded) {
        }
    }

    /**
     * Adds up the cache and data sizes of every collected package and returns only the cache
     * total, formatted with integer division by powers of 1024. For example, 5,000,000 bytes is
     * over 1048576 but not over 1073741824, so it becomes 5000000 / 1048576 = 4 and returns "4
     * MByte". Exactly 1024 bytes gives "1024 Byte" and exactly 1048576 gives "1024 Kbyte", since
     * each check is a strict greater-than.
     */
    private String getCapacity() {
        cacheSize = 0;
        this.dataSize = 0;
        this.mcacheSize = 0;
        this.mdataSize = 0;
        for (int i = 0; i < Global.packageInfo.size(); i++) {
            this.mcacheSize = Global.packageInfo.get(i).stats.cacheSize;
            this.mdataSize = Global.packageInfo.get(i).stats.dataSize;
            cacheSize += Global.packageInfo.get(i).stats.cacheSize;
            this.dataSize += Global.packageInfo.get(i).stats.dataSize;
            Log.d(Global.packageInfo.get(i).stats.packageName, "Cache Size:" + this.mcacheSize + ", Code Size: " + codeSize + ", Data Size: " + this.mdataSize);
        }
        // The unit is chosen from the cache total alone. dataSize is added up but not used in the
        // text.
        String result = "";
        long mbval = cacheSize;
        if (mbval > 1024) {
            if (mbval > 1073741824) {
                mbval /= 1073741824;
                result = Long.toString(mbval) + " GByte";
            } else if (mbval > 1048576) {
                mbval /= 1048576;
                result = Long.toString(mbval) + " MByte";
            } else {
                mbval /= 1024;
                result = Long.toString(mbval) + " Kbyte";
            }
        } else {
            result = Long.toString(cacheSize) + " Byte";
        }
        return result;
    }

    /**
     * Binds no views. init runs from the first onStart, so the handler created here must exist
     * before then, and it does, because onCreate comes first.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Hardware acceleration is requested only above JELLY_BEAN, that is API 17 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        this.is_first_app_run = true;
        this.handler = new Handler();
    }

    /**
     * On the first start, binds the screen and then fires one size query for each installed
     * package. Each query either adds a report to Global.packageInfo later or counts in
     * stats_failed right away, and the scan begins when the two together reach the package count.
     */
    protected void onStart() {
        super.onStart();
        if (this.is_first_app_run) {
            init();
            // GET_META_DATA asks for each application's metadata. The list's size is the count the
            // scan's start condition compares against.
            this.packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            // Global.packageInfo is shared across the app and cleared here so reports from an
            // earlier instance don't count toward this one.
            Global.packageInfo.clear();
            for (int i = 0; i < this.packages.size(); i++) {
                ApplicationInfo p = this.packages.get(i);
                try {
                    // A package that cannot be looked up never reaches getPackageStats and is
                    // counted as failed in the catch below.
                    android.content.pm.PackageInfo pi = getPackageManager().getPackageInfo(p.packageName, PackageManager.GET_PERMISSIONS);
                    getPackageStats(getPackageManager(), pi);
                    File publicSourceDir = new File(
                            pi.applicationInfo.sourceDir);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    this.stats_failed++;
                }
            }
            // When no report is left to come, as when every query failed, the scan starts here.
            if (this.packages.size() == Global.packageInfo.size() + this.stats_failed) {
                // removeCallbacks before postDelayed keeps to one chain if a callback already
                // posted the first tick.
                this.handler.removeCallbacks(this.timer_tick);
                this.handler.postDelayed(this.timer_tick, 1000);
            }
            this.is_first_app_run = false;
        }
    }

    /**
     * Resets the tick state, takes the bar's full width, binds views and listeners, loads the ads,
     * and leaves the four main buttons disabled until the search phase finishes.
     */
    private void init() {
        this.delay_millis = 10;
        this.counter = 0;
        this.current_status = "start";
        this.sel_percent_rel = (RelativeLayout) findViewById(R.id.sel_percent_rel);
        // percent_length must be read before width is set to 0 below, or the full length would be
        // lost. params is the live object the tick later resizes.
        this.params = (RelativeLayout.LayoutParams) this.sel_percent_rel.getLayoutParams();
        this.percent_length = this.params.width;
        this.percent_pice = this.percent_length / 20;
        this.params.width = 0;
        this.sel_percent_rel.setLayoutParams(this.params);
        Log.d("length", Integer.toString(this.percent_length));
        this.share_linear = (LinearLayout) findViewById(R.id.share_linear);
        this.setting_linear = (LinearLayout) findViewById(R.id.setting_linear);
        this.language_linear = (LinearLayout) findViewById(R.id.language_linear);
        // The language list starts hidden, and the language branch of the ripple listener shows
        // it.
        this.language_linear.setVisibility(View.GONE);
        this.share_txt = (TextView) findViewById(R.id.share_txt);
        this.language_txt = (TextView) findViewById(R.id.language_txt);
        this.exit_txt = (TextView) findViewById(R.id.exit_txt);
        this.share_ripple = (RippleView) findViewById(R.id.share_ripple);
        this.language_ripple = (RippleView) findViewById(R.id.language_ripple);
        this.exit_ripple = (RippleView) findViewById(R.id.exit_ripple);
        this.franc_ripple = (RippleView) findViewById(R.id.franc_ripple);
        this.germen_ripple = (RippleView) findViewById(R.id.germen_ripple);
        this.england_ripple = (RippleView) findViewById(R.id.england_ripple);
        this.spain_ripple = (RippleView) findViewById(R.id.spain_ripple);
        this.circle_ripple = (RippleView) findViewById(R.id.circle_ripple);
        this.share_ripple.setOnRippleCompleteListener(this.onclickripple);
        this.language_ripple.setOnRippleCompleteListener(this.onclickripple);
        this.exit_ripple.setOnRippleCompleteListener(this.onclickripple);
        this.franc_ripple.setOnRippleCompleteListener(this.onclickripple);
        this.germen_ripple.setOnRippleCompleteListener(this.onclickripple);
        this.england_ripple.setOnRippleCompleteListener(this.onclickripple);
        this.spain_ripple.setOnRippleCompleteListener(this.onclickripple);
        this.circle_ripple.setOnRippleCompleteListener(this.onclickripple);
        this.searcstatus_rel = (RelativeLayout) findViewById(R.id.searcstatus_rel);
        this.searcstatus_rel.setVisibility(View.VISIBLE);
        this.percent_img = (ImageView) findViewById(R.id.percent_img);

        // The first run loads a different image than later runs
        SharedPreferences prefs = getSharedPreferences(
                "FirstTimePrefs", MODE_PRIVATE);
        // "firstTime" defaults to true, so only the first launch after install takes this branch.
        // commit writes the flag synchronously before the image load starts.
        if (prefs.getBoolean("firstTime", true)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstTime", false);
            editor.commit();
            Glide.with(this)
                    .load("http://images.example/cleaner/install.php")// Uri of the picture

                            .centerCrop()
                            .into(this.percent_img);
        }
        else{
            Glide.with(this)
                    .load("http://images.example/cleaner/radar.jpg")// Uri of the picture

                    .centerCrop()
                    .into(this.percent_img);
        }

        this.share_ripple.setZoomDuration(300);
        this.language_ripple.setZoomDuration(300);
        this.exit_ripple.setZoomDuration(300);
        this.franc_ripple.setZoomDuration(300);
        this.germen_ripple.setZoomDuration(300);
        this.england_ripple.setZoomDuration(300);
        this.spain_ripple.setZoomDuration(300);
        this.circle_ripple.setZoomDuration(300);
        this.virus_pro_txt = (TextView) findViewById(R.id.virus_pro_txt);
        this.memory_pro_txt = (TextView) findViewById(R.id.memory_pro_txt);
        this.storage_pro_txt = (TextView) findViewById(R.id.storage_pro_txt);
        this.system_pro_txt = (TextView) findViewById(R.id.system_pro_txt);
        this.log_txt = (TextView) findViewById(R.id.log_txt);
        // The log line starts as "ready". The scan then replaces it with package names as the bar
        // grows.
        this.log_txt.setText(R.string.ready);
        this.memory_pro_txt.setBackgroundColor(Color.rgb(32, 32, 32));
        this.storage_pro_txt.setBackgroundColor(Color.rgb(32, 32, 32));
        this.system_pro_txt.setBackgroundColor(Color.rgb(32, 32, 32));
        this.virus_txt = (TextView) findViewById(R.id.virus_txt);
        this.memory_txt = (TextView) findViewById(R.id.memory_txt);
        this.storage_txt = (TextView) findViewById(R.id.storage_txt);
        this.system_txt = (TextView) findViewById(R.id.system_txt);
        this.virus_pro_img = (ImageView) findViewById(R.id.virus_pro_img);
        this.memory_pro_img = (ImageView) findViewById(R.id.memory_pro_img);
        this.storage_pro_img = (ImageView) findViewById(R.id.storage_pro_img);
        this.system_pro_img = (ImageView) findViewById(R.id.system_pro_img);
        this.virus_pro_img.setVisibility(View.GONE);
        this.memory_pro_img.setVisibility(View.GONE);
        this.storage_pro_img.setVisibility(View.GONE);
        this.system_pro_img.setVisibility(View.GONE);
        this.virus_progress = (ProgressBar) findViewById(R.id.virus_progress);
        this.memory_progress = (ProgressBar) findViewById(R.id.memory_progress);
        this.storage_progress = (ProgressBar) findViewById(R.id.storage_progress);
        this.system_progress = (ProgressBar) findViewById(R.id.system_progress);
        this.virus_progress.setVisibility(View.GONE);
        this.memory_progress.setVisibility(View.GONE);
        this.storage_progress.setVisibility(View.GONE);
        this.system_progress.setVisibility(View.GONE);
        this.status_txt = (TextView) findViewById(R.id.status_txt);
        this.change_status_below_of_circle_txt = (TextView) findViewById(R.id.change_status_below_of_circle_txt);
        // This literal is overwritten within the first tick by the "wait" resource string.
        this.status_txt.setText("GO!");
        this.mAdView = (AdView) findViewById(R.id.adView);
        this.mAdView.loadAd(new AdRequest.Builder().build());
        this.msg_txt = (TextView) findViewById(R.id.msg_txt);
        this.no_txt = (TextView) findViewById(R.id.no_txt);
        this.yes_txt = (TextView) findViewById(R.id.yes_txt);
        this.no_ripple = (RippleView) findViewById(R.id.no_ripple);
        this.yes_ripple = (RippleView) findViewById(R.id.yes_ripple);
        this.no_ripple.setOnRippleCompleteListener(this.onclickripple);
        this.yes_ripple.setOnRippleCompleteListener(this.onclickripple);
        findViewById(R.id.exit_inc).setVisibility(View.GONE);
        // showBanner needs the AdView bound above and sets mInterstitialAd, which the circle and
        // done paths call show on.
        showBanner();
        // These stay disabled until the search phase sets them back to enabled, so the circle
        // cannot start clearing mid-scan.
        this.circle_ripple.setEnabled(false);
        this.share_ripple.setEnabled(false);
        this.language_ripple.setEnabled(false);
        this.exit_ripple.setEnabled(false);
        // The share, language and exit labels start in Spanish. The language branches replace them
        // later.
        this.share_txt.setText("Compartir");
        this.language_txt.setText("Idioma");
        this.exit_txt.setText("Salir");

        //Alarm Reminder creator

        AlarmReciever alarmReciever = new AlarmReciever();
        // Schedules an alarm through AlarmReciever on every first start of this activity.
        alarmReciever.scheduleAlarm(this);
    }

    /**
     * Makes a new interstitial each call and replaces the old one, then sends one ad request to
     * both the banner and the interstitial. The listener is empty, so loading changes nothing on
     * screen.
     */
    private void showBanner() {
        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        this.mInterstitialAd.loadAd(adRequest);
        this.mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
        });
    }

    /**
     * super is not called, so Back does not finish the activity. It only builds and loads a new
     * interstitial.
     */
    public void onBackPressed() {
         showBanner();
    }

    /**
     * Chooses texts by Global.current_status first and then by language code. A code outside the
     * four leaves the texts as they are. The "done" branch always shows the interstitial, whatever
     * the language.
     */
    private void setStatusTranslate(String lang) {
        if (Global.current_status.equals("go")) {
            if (lang.equals("en")) {
                this.status_txt.setText("GO!");
            } else if (lang.equals("fran")) {
                this.status_txt.setText("Aller!");
            } else if (lang.equals("ger")) {
                this.status_txt.setText("Gehen!");
            } else if (lang.equals("spain")) {
                this.status_txt.setText("Ejecutar!");
            }
        } else if (Global.current_status.equals("wait")) {
            if (lang.equals("en")) {
                this.status_txt.setText("Wait!");
                this.change_status_below_of_circle_txt.setText("Fixing");
                this.log_txt.setText("Making free space");
            } else if (lang.equals("fran")) {
                this.status_txt.setText("Wait!");
                this.change_status_below_of_circle_txt.setText("Balayage");
                this.log_txt.setText("Lib\u00e9rant de l'espace sur le disque dur");
            } else if (lang.equals("ger")) {
                this.status_txt.setText("Wait!");
                this.change_status_below_of_circle_txt.setText("Scannen");
                this.log_txt.setText("Festplattenspeicher befreien");
            } else if (lang.equals("spain")) {
                this.status_txt.setText("Wait!");
                this.change_status_below_of_circle_txt.setText("Arreglando");
                this.log_txt.setText("Liberando espacio en el disco duro");
            }
        } else if (Global.current_status.equals("done")) {
            if (lang.equals("en")) {
                this.status_txt.setText("Done!");
                this.change_status_below_of_circle_txt.setText("Press 'DONE!' to exit");
            } else if (lang.equals("fran")) {
                this.status_txt.setText("Termin\u00e9!");
                this.change_status_below_of_circle_txt.setText("Appuyez sur Termin\u00e9! pour quitter");
            } else if (lang.equals("ger")) {
                this.status_txt.setText("Fertig!");
                this.change_status_below_of_circle_txt.setText("Dr\u00fccken Sie Fertig! zu beenden");
            } else if (lang.equals("spain")) {
                this.status_txt.setText("\u00a1Hecho!");
                this.change_status_below_of_circle_txt.setText("Pulse Hecho! para salir");
            }
            this.mInterstitialAd.show();
        }
    }

    /**
     * Draws the view through its drawing cache and writes it as a PNG into the public Downloads
     * folder, named with the current milliseconds so each share gets a new file. Returns null when
     * writing fails, and the share branch then does nothing.
     */
    public Uri getLocalBitmapUri(LinearLayout view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bmp = view.getDrawingCache();
        Uri bmpUri = null;
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 70 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 70, out);
                out.close();
                bmpUri = Uri.fromFile(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // Turning the drawing cache off frees the bitmap captured above, after it has been
        // written.
        view.setDrawingCacheEnabled(false);
        return bmpUri;
    }

    /**
     * getPackageSizeInfo is reached through reflection and reports asynchronously through the
     * observer. A failed lookup or call logs and counts in stats_failed, which leaves this
     * package out of Global.packageInfo.
     */
    private void getPackageStats(PackageManager pm, final android.content.pm.PackageInfo packageInfo) {
        try {
            // The method is looked up by name and exact parameter types: a String package name and
            // an IPackageStatsObserver.
            Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            Log.d("AppDetail", "Start Package Size Invoker");
            try {
                // The observer is called once for this package, after invoke returns, so the
                // package count check is repeated in it.
                method.invoke(pm, packageInfo.packageName, new IPackageStatsObserver.Stub() {
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                        // PackageInfo here is the app's own type with stats, m_package_name and
                        // data_path, not the android.content.pm.PackageInfo named in full in the
                        // parameter.
                        PackageInfo m_packageInfo = new PackageInfo();
                        // A failed report, as newer systems give for every package, has no
                        // stats. The package then counts with empty sizes.
                        m_packageInfo.stats = pStats != null ? pStats : new PackageStats(packageInfo.packageName);
                        m_packageInfo.m_package_name = packageInfo.packageName;
                        m_packageInfo.data_path = packageInfo.applicationInfo.dataDir;

                        // Every report adds one entry, even a failed one, so the count check below
                        // can reach the package total.
                        Global.packageInfo.add(m_packageInfo);
                        // The first tick is posted only when every installed package has reported
                        // its stats or failed its query. If a report never arrives, the scan never
                        // starts and the buttons stay disabled.
                        if (ActivityMain.this.packages.size() == Global.packageInfo.size() + ActivityMain.this.stats_failed) {
                            ActivityMain.this.handler.removeCallbacks(ActivityMain.this.timer_tick);
                            ActivityMain.this.handler.postDelayed(ActivityMain.this.timer_tick, 1000);
                        }
                    }
                });
                // A successful invoke returns here, so the failure count after the catches is
                // skipped for it.
                return;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                e3.printStackTrace();
            }
        } catch (SecurityException e4) {
            e4.printStackTrace();
        } catch (NoSuchMethodException e5) {
            e5.printStackTrace();
        }
        // Only a failed query gets here. It counts as reported, so the scan does not wait for it.
        this.stats_failed++;
    }

    /**
     * Deletes the app's own cache directory and all its contents through deleteDir, including the
     * directory itself. Any exception is swallowed.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes nothing. It only logs the total, free and usable bytes of the partition that holds
     * the app's cache directory.
     */
    public void clearApplicationData(Context context) {
        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
        if (cache != null) {
            Log.i(context.getPackageName(), Long.toString(cache.getTotalSpace()));
            Log.i(context.getPackageName(), Long.toString(cache.getFreeSpace()));
            Log.i(context.getPackageName(), Long.toString(cache.getUsableSpace()));
        }
    }

    /**
     * Deletes depth first, so a directory is emptied before its own delete. It stops at the first
     * child that fails and returns false, leaving the rest in place. A plain file is deleted
     * directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                if (!deleteDir(new File(dir, child))) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * True only for MEDIA_MOUNTED, which is read-write. A read-only mount gives false.
     */
    private boolean isExternalStorageWritable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * Calls the package manager's freeStorageAndNotify through reflection, asking it to free up to
     * Long.MAX_VALUE bytes and report to mClearCacheObserver. A missing method or a failed call is
     * only logged, and the display keeps going.
     */
    void clearCache() {
        if (this.mClearCacheObserver == null) {
            this.mClearCacheObserver = new CachePackageDataObserver();
        }
        PackageManager mPM = getPackageManager();
        // Long.TYPE matches the primitive long parameter. invoke unboxes the boxed CACHE_APP to
        // fit it.
        Class[] classes = new Class[]{Long.TYPE, IPackageDataObserver.class};
        try {
            Method localMethod = mPM.getClass().getMethod("freeStorageAndNotify", classes);
            try {
                localMethod.invoke(mPM, CACHE_APP, this.mClearCacheObserver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                e3.printStackTrace();
            }
        } catch (NoSuchMethodException e4) {
            e4.printStackTrace();
        }
    }
}
