/*
 * Steps LogoA and StartAdvertA through Robolectric with the main looper paused, moving the clock
 * by hand to check their timers. LogoA writes first-run defaults and, after 2 s, starts
 * StartAdvertA with the screen key S. StartAdvertA shows the ad stored under that key for its
 * time, or goes straight to MainA. Both read the static MyApplication.isMainRunning, which
 * MainATest also changes, so setUp clears it. Ad data lives in one preference file, under keys
 * built from a prefix plus S.
 */
package com.zenmeno.finance.a1001.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenmeno.finance.MyApplication;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.MainA;
import com.zenmeno.finance.a0000.util.AppUtil;
import com.zenmeno.finance.a1004.db.CustomSelectionLoader;
import com.zenmeno.finance.m2006.ui.WebViewComm;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up chain's first two screens: the splash LogoA and the launch ad StartAdvertA. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /** The ad key of a screen with no ad stored for its own size. */
    static final String S = "ADVERT_LAUNCH_720_1280";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // isMainRunning is static and stays true while a MainA lives; clearing it keeps LogoA from
        // finishing at once as in logoFinishesAtOnceWhileMainRuns.
        MyApplication.isMainRunning = false;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String started(android.app.Activity activity) {
        // getNextStartedActivity returns the most recently started intent and removes it, so
        // repeated calls walk back to older ones and end in null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** First launch: default watch-lists, dark mode and notifications on, then the ad screen after 2 s; later: no defaults again, Back goes on at once. */
    @Test
    public void logoFirstAndLaterLaunch() {
        LogoA logo = Robolectric.buildActivity(LogoA.class).setup().get();
        // At 1900 ms nothing has started yet; the next 100 ms reach the 2 s delay.
        idle(1900);
        assertNull(started(logo));
        idle(100);
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(StartAdvertA.class.getName(), next.getComponent().getClassName());
        assertEquals(S, next.getStringExtra("screen_size"));
        assertTrue(logo.isFinishing());
        // A first launch writes eight default codes to the hq list and eight to flag_yb.
        assertEquals("WGJS|XAU,WGJS|XAG,NYMEX|CONC,WH|USD,WH|EURUSD,WH|AUDUSD,WH|GBPUSD,WH|USDJPY",
                new CustomSelectionLoader(app, "hq").getSelection());
        assertEquals(8, new CustomSelectionLoader(app, "flag_yb").getCount());
        assertTrue(UserPreferences.isDarkMode(app));
        assertTrue(UserPreferences.isNotifySwitch(app));

        // Turning notifications off before the second launch shows that a later launch does not
        // reset it to the first-run default.
        UserPreferences.setNotifySwitch(app, false);
        LogoA again = Robolectric.buildActivity(LogoA.class).setup().get();
        // Back skips the 2 s wait, so StartAdvertA starts as soon as the looper runs, and hq keeps
        // its eight entries because no defaults are added again.
        again.onBackPressed();
        idle(0);
        assertEquals(StartAdvertA.class.getName(), started(again));
        assertEquals(8, new CustomSelectionLoader(app, "hq").getCount());
        assertTrue(!UserPreferences.isNotifySwitch(app));
    }

    /** A launch-ad image that cannot be fetched is not taken as downloaded, so the next launch fetches it again. */
    @Test
    public void logoKeepsAFailedAdDownloadPending() throws Exception {
        StubServers.start();
        SharedPreferences ad = app.getSharedPreferences("com.fx678.finance.ad", Context.MODE_PRIVATE);
        ad.edit().putString("key" + S, S).putString("v" + S, "5")
                .putString("image_url" + S, "http://www.adhost.example/ad/launch5.png").commit();
        // AsyncTasks run inline, so the ad download ends during setup; the executor is reset for
        // later tests.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(LogoA.class).setup();
        ShadowPausedAsyncTask.overrideExecutor(null);
        idle(0);
        assertEquals("", ad.getString("key_old_adv" + S, ""));
    }

    @Test
    public void logoFinishesAtOnceWhileMainRuns() {
        // With MainA marked running, LogoA finishes without starting anything, even after 3 s.
        MyApplication.isMainRunning = true;
        LogoA logo = Robolectric.buildActivity(LogoA.class).setup().get();
        idle(3000);
        assertTrue(logo.isFinishing());
        assertNull(started(logo));
    }

    @Test
    public void advertWithoutStoredAdGoesStraightToMain() {
        StartAdvertA advert = Robolectric.buildActivity(StartAdvertA.class,
                new Intent(app, StartAdvertA.class).putExtra("screen_size", S)).setup().get();
        // There is no ad entry for S, so StartAdvertA starts MainA with FLAG_ACTIVITY_CLEAR_TOP
        // and finishes.
        idle(0);
        Intent next = shadowOf(advert).getNextStartedActivity();
        assertEquals(MainA.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(advert.isFinishing());
    }

    /** A stored ad shows its saved image for its countdown (3 s: MainA after 2), and a tap opens its page over MainA. */
    @Test
    public void advertShowsStoredAdCountsDownAndOpensItsPage() throws Exception {
        app.getSharedPreferences("com.fx678.finance.ad", Context.MODE_PRIVATE).edit()
                .putString("key" + S, S).putString("v" + S, "4").putString("time" + S, "3")
                .putString("title" + S, "模拟大赛").putString("url" + S, "http://www.adhost.example/ad/ad3.htm").commit();
        AppUtil.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), S + "v4.png");
        Intent intent = new Intent(app, StartAdvertA.class).putExtra("screen_size", S);

        StartAdvertA advert = Robolectric.buildActivity(StartAdvertA.class, intent).setup().get();
        // MainA starts 2 s in, one second before the countdown ends.
        idle(1900);
        assertTrue(((ImageView) advert.findViewById(R.id.logoImageView)).getDrawable() instanceof BitmapDrawable);
        assertNull(started(advert));
        idle(100);
        assertEquals(MainA.class.getName(), started(advert));

        StartAdvertA tapped = Robolectric.buildActivity(StartAdvertA.class, intent).setup().get();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap. The tap starts MainA and then
        // WebViewComm, so the page comes off the queue first.
        tapped.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        tapped.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        Intent page = shadowOf(tapped).getNextStartedActivity(); // the last started
        assertEquals(WebViewComm.class.getName(), page.getComponent().getClassName());
        assertEquals(MainA.class.getName(), started(tapped));
        assertEquals("http://www.adhost.example/ad/ad3.htm", page.getStringExtra("web_url"));
        assertEquals("模拟大赛", page.getStringExtra("web_title"));
        // After the tap no timer starts MainA again, even 5 s later.
        idle(5000);
        assertNull(started(tapped));
    }
}
