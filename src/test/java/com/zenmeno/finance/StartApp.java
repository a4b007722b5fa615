/*
 * Runs the app end to end in Robolectric and records each screen. start() seeds a launch ad,
 * follows the chain of activities from the launcher and waits for the update dialog. It then opens
 * each of the main tab activities by itself and collects any that throw. open() builds and sets up
 * one activity, lets time pass and calls shoot(), which draws the window to a PNG and prints its
 * visible texts; run() is the shared clock that moves both real time and looper time.
 */
package com.zenmeno.finance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenmeno.finance.testing.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command ({@code mvn -B test -Dtest=StartApp}): opens the app under Robolectric the way a person
 * does. It starts the stand-in server and points this JVM at it, stands in for the ad service by storing a launch ad,
 * launches the launcher activity the manifest names and lets the timers run (in real time), opening each activity the
 * app starts until one starts no other (MainA). Robolectric's TabHost records MainA's tabs but starts none of them,
 * so each tab's activity is then opened on its own from its tab's intent. Every screen is written to
 * target/screenshots/NN_Name.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Relative to the working directory, which under Maven is the project folder.
     */
    private final File dir = new File("target/screenshots");
    private int shots;

    @Test
    public void start() throws Exception {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // The ad key matches the screen the configuration asks for: 360 by 640 dp at xhdpi, twice
        // the base density, is 720 by 1280 pixels.
        String size = "ADVERT_LAUNCH_720_1280";
        app.getSharedPreferences("com.fx678.finance.ad", Context.MODE_PRIVATE).edit()
                .putString("key" + size, size).putString("v" + size, "1").putString("time" + size, "3")
                .putString("title" + size, "模拟大赛").putString("url" + size, "http://www.adhost.example/ad/ad3.htm")
                .putString("image_url" + size, "http://htmdata.newsfeed.example/img/launch_ad.png").commit();

        // The launcher activity comes from the manifest, so the test follows whatever the app
        // declares there.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Each pass opens one activity and then polls for a newly started activity 50 times, 100
        // ms apart, so a screen has about five more seconds after open's two to start the next
        // one. When none comes, screen keeps the last activity opened.
        while (intent != null) {
            screen = open(intent);
            intent = null;
            for (int i = 0; i < 50 && intent == null; i++) {
                run(100);
                intent = shadowOf(screen).getNextStartedActivity();
            }
        }
        // Waits up to 100 steps of 100 ms, about ten seconds, for a dialog; a missing dialog does
        // not fail the test, and one that appears is only printed.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) run(100); // the update offer
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        // The chain must end on a TabActivity, otherwise the tab part cannot run.
        assertTrue(screen instanceof TabActivity);
        TabHost tabs = ((TabActivity) screen).getTabHost();
        String[] tags = screen.getResources().getStringArray(R.array.a1001_tabSpec);
        // The tab spec array must hold exactly five tags.
        assertEquals(5, tags.length);
        List<String> crashed = new ArrayList<>();
        for (int i = 0; i < tags.length; i++) {
            tabs.setCurrentTab(i);
            // setCurrentTab selects tab i in MainA, while the activity opened here is built from
            // the spec found under the tag tags[i].
            Intent tab = shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getContentAsIntent();
            try {
                open(tab);
            } catch (RuntimeException e) {
                // A crashing tab is recorded and the loop goes on, so one run reports every
                // failing screen and the final assertion lists them all.
                crashed.add(tab.getComponent().getShortClassName() + ": " + e);
                System.out.println(tab.getComponent().getShortClassName() + " crashed: " + e);
            }
        }
        System.out.println(shots + " screenshots in " + dir.getAbsolutePath());
        assertTrue("screens that crashed: " + crashed, crashed.isEmpty());
    }

    private Activity open(Intent intent) throws Exception {
        // The class named by the intent must be an Activity, or asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Allows two seconds for loads and timers before the screenshot.
        run(2000);
        shoot(activity);
        return activity;
    }

    /** Lets the main looper's clock and the background threads run for that many milliseconds. */
    private static void run(long millis) throws InterruptedException {
        // Each step sleeps 100 ms of real time so that network threads make progress, then moves
        // the main looper on by the same 100 ms to run due tasks. Time is counted in whole steps,
        // so 150 becomes two steps, 200 ms.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void shoot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measures and lays out at the exact display size here, so the drawing does not depend on
        // an earlier frame.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        dir.mkdirs();
        // Numbers count up across the whole run; for example, the third screen, if it is MainA, is
        // saved as 03_MainA.png.
        File file = new File(dir, String.format("%02d_%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        System.out.println(file.getName() + ": " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view skips its whole subtree, so only what is shown gets printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
