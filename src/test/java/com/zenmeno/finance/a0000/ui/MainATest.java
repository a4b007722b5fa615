/*
 * Drives MainA through Robolectric's ActivityController and reads the results from shared
 * preferences, the shadowed main looper, dialogs, toasts and started intents; StubServers.start()
 * runs before every test. Each test builds its own MainA through open, and main and controller are
 * set only after that call, so every test must call open before tearDown runs. The helpers idle
 * and frames advance the paused main looper by hand. frames also calls computeScroll on the static
 * drawer layout so that openDrawer's slide reaches its end. MainA's static fields
 * (drawerlayout_flag, drawer_layout_logo, main_left_drawer_layout) outlive each test's activity.
 */
package com.zenmeno.finance.a0000.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenmeno.finance.MyApplication;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.util.AppUtil;
import com.zenmeno.finance.a1005.ui.Tab_Home;
import com.zenmeno.finance.a1006.ui.Tab_PriceListC;
import com.zenmeno.finance.m1006.ui.M1006FA;
import com.zenmeno.finance.m1010.ui.M1010_NewsA;
import com.zenmeno.finance.m2006.ui.WebViewComm;
import com.zenmeno.finance.mxxxx.ui.MXXXXListA;
import com.zenmeno.finance.testing.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainA: its five tabs, the market lists, the update check, the drawer ad and Back, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainATest {
    private ActivityController<MainA> controller;
    private MainA main;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        // drawerlayout_flag is static, so a value left by an earlier test's MainA would carry
        // over; setting it here makes each test start with it false.
        MainA.drawerlayout_flag = false;
    }

    @After
    public void tearDown() {
        // fiveTabs destroys its MainA itself to check isMainRunning, so only an activity that is
        // still alive is taken through pause, stop and destroy here.
        if (!main.isDestroyed()) controller.pause().stop().destroy();
    }

    static SharedPreferences prefs(String name) {
        // Opens a named preference file of the shared test application; the drawer tests use it to
        // seed ad data before MainA is created.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void open(Intent intent) {
        // setup() takes MainA through create, start and resume and makes it visible in one call;
        // open(null) passes no intent of its own.
        controller = Robolectric.buildActivity(MainA.class, intent).setup();
        main = controller.get();
    }

    static void idle(long millis) {
        // Robolectric's paused looper runs posted work only when told; idleFor moves the clock
        // forward by millis and runs whatever falls due, so idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the drawer's slide run, as drawing frames does. */
    static void frames() {
        // Twenty steps of 50 ms cover one second of clock time; computeScroll is called each step
        // because no real drawing pass drives the drawer's scroller.
        for (int i = 0; i < 20; i++) {
            idle(50);
            MainA.drawer_layout_logo.computeScroll();
        }
    }

    private int tint() {
        // Reads the colour of the status_bar_tint view in the window's decor view; the cast
        // expects a plain ColorDrawable background.
        return ((ColorDrawable) main.getWindow().getDecorView().findViewById(R.id.status_bar_tint).getBackground()).getColor();
    }

    /** Tabs tab1..tab5 hold the five screens with their names; come4=alert_notify opens the market; changeToTabN switches and themes. */
    @Test
    public void fiveTabs() {
        // come4 set to alert_notify makes MainA open on tab index 1, the market list, instead of
        // index 0.
        open(new Intent().putExtra("come4", "alert_notify"));
        TabHost host = main.getTabHost();
        assertTrue(MyApplication.isMainRunning);
        assertEquals(1, host.getCurrentTab());
        Class<?>[] screens = {Tab_Home.class, Tab_PriceListC.class, M1010_NewsA.class, M1006FA.class, MXXXXListA.class};
        String[] names = main.getResources().getStringArray(R.array.a1001_tabs_name);
        for (int i = 0; i < 5; i++) {
            // The shadow TabHost keeps each spec under its tag, so tab1..tab5 line up with
            // screens[0..4] and names[0..4] in the same order.
            TabHost.TabSpec spec = shadowOf(host).getSpecByTag("tab" + (i + 1));
            assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
            assertEquals(names[i], ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.titletab)).getText());
        }
        // While the market tab is current the tint is top_notify, and after changeToTab4 it
        // becomes top_notify_night, so a tab switch also re-themes the status bar.
        assertEquals(main.getResources().getColor(R.color.top_notify), tint());
        MainA.changeToTab4();
        assertEquals("tab4", host.getCurrentTabTag());
        assertEquals(main.getResources().getColor(R.color.top_notify_night), tint());
        MainA.changeToTab1();
        assertEquals(0, host.getCurrentTab());
        // Destroying MainA clears MyApplication.isMainRunning, which LogoA reads in StartUpTest;
        // tearDown then skips this destroyed activity.
        controller.pause().stop().destroy();
        assertFalse(MyApplication.isMainRunning);
    }

    /** First run stores the default market lists, then the server's lists once their version is new. */
    @Test
    public void marketLists() throws Exception {
        open(null);
        final SharedPreferences settings = main.getSharedPreferences("htsetting", Context.MODE_PRIVATE);
        // FirstMarkOpen is already false when setup returns, so the default lists were written
        // during creation, before any answer from the server.
        assertFalse(settings.getBoolean("FirstMarkOpen", true));
        // waitFor returns once market_version reads 2; the counts of 6 abroad and 2 home entries
        // below come from that answer.
        StubServers.waitFor(() -> "2".equals(settings.getString("market_version", "")));
        assertEquals(6, settings.getInt("market_abroadLength", 0));
        assertEquals(2, settings.getInt("market_homeLength", 0));
        assertEquals("上海金交所", settings.getString("home_name_0", null));
        // home_key_4 lies past market_homeLength of 2, so it can only be left over from the
        // defaults.
        assertEquals("NJSCAE", settings.getString("home_key_4", null)); // the defaults were stored first
    }

    /** The dialog shown on this test's MainA; an earlier test's MainA may still get its own check's answer. */
    private AlertDialog shownOnMain() {
        // An AlertDialog's context wraps the activity in a theme, so dialogs are matched on the
        // wrapper's base context; null means none has been shown on this MainA yet.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (((ContextWrapper) dialog.getContext()).getBaseContext() == main) return (AlertDialog) dialog;
        }
        return null;
    }

    /** A second after start the newer version is offered; confirming asks for storage, and the grant downloads it. */
    @Test
    public void updateCheck() throws Exception {
        open(null);
        // The update check starts a second after MainA appears, so the clock is moved 1000 ms
        // before waiting for the dialog.
        idle(1000);
        StubServers.waitFor(() -> shownOnMain() != null);
        AlertDialog offer = shownOnMain();
        assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("1.1: "));
        // Confirming asks for storage permission first; idle(0) lets that request run.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Request code 1 with both results 0 (PERMISSION_GRANTED) counts as a grant, after which
        // MainA queues exactly one download for the 1.1 file.
        main.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {0, 0});
        idle(0);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().endsWith("/15/app/finance-1.1.apk"));
    }

    /** The drawer shows the stored ad and its click opens the ad's page; Back closes the drawer, twice within 2 s exits. */
    @Test
    public void drawerAdAndBack() throws Exception {
        String key = "ADVERT_LAUNCH_720_1280";
        // Ad entries are stored as a prefix plus the screen key. key_old_adv equal to v marks
        // version 3 as already downloaded, and saveBitmap stores its image under key + v3.png.
        prefs("com.fx678.finance.ad").edit().putString("key" + key, key).putString("v" + key, "3")
                .putString("key_old_adv" + key, "3").putString("url" + key, "http://www.adhost.example/ad/ad4.htm")
                .putString("title" + key, "专家咨询").commit();
        AppUtil.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), key + "v3.png");
        // A stored read_news_id lets the test check that exiting clears prefs_read_news.
        prefs("prefs_read_news").edit().putString("read_news_id", "7").commit();
        open(null);
        MainA.drawer_layout_logo.openDrawer(MainA.main_left_drawer_layout);
        frames();
        assertFalse(MainA.drawer_layout_logo.isDrawerOpen(MainA.main_left_drawer_layout)); // closed while the ad loads
        // After the first open the saved bitmap is on ad_imageview, so the second open below stays
        // open.
        assertTrue(((ImageView) main.findViewById(R.id.ad_imageview)).getDrawable() instanceof BitmapDrawable);
        MainA.drawer_layout_logo.openDrawer(MainA.main_left_drawer_layout);
        frames();
        assertTrue(MainA.drawer_layout_logo.isDrawerOpen(MainA.main_left_drawer_layout));
        // Clicking the ad starts WebViewComm with the stored url passed as web_url.
        main.findViewById(R.id.ad_imageview).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewComm.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.adhost.example/ad/ad4.htm", page.getStringExtra("web_url"));
        frames();

        MainA.drawer_layout_logo.openDrawer(MainA.main_left_drawer_layout);
        frames();
        // With the drawer open, Back only closes it. The first Back with the drawer closed shows
        // exitapp_tips and keeps MainA, and a second Back within 2 s finishes it.
        main.onBackPressed();
        frames();
        assertFalse(MainA.drawer_layout_logo.isDrawerOpen(MainA.main_left_drawer_layout));
        main.onBackPressed();
        assertEquals(main.getString(R.string.exitapp_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // One second later is still inside the 2 s window, so this Back exits instead of showing
        // the toast again.
        idle(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(prefs("prefs_read_news").getAll().isEmpty());
    }

    /** An ad image that cannot be fetched is not taken as downloaded; an interrupted permission request is a cancel. */
    @Test
    public void failedAdDownloadAndInterruptedPermissionRequest() throws Exception {
        String key = "ADVERT_LAUNCH_720_1280";
        SharedPreferences ad = prefs("com.fx678.finance.ad");
        ad.edit().putString("key" + key, key).putString("v" + key, "5")
                .putString("image_url" + key, "http://www.adhost.example/ad/launch5.png").commit();
        open(null);
        // AsyncTasks now run inline on the calling thread, so the ad download ends inside frames.
        // The executor is reset afterwards so that later work uses the default again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainA.drawer_layout_logo.openDrawer(MainA.main_left_drawer_layout);
        frames();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The image URL cannot be fetched, so key_old_adv stays unset and the ad still counts as
        // not downloaded.
        assertEquals("", ad.getString("key_old_adv" + key, ""));

        // Empty permission and result arrays stand for an interrupted request; MainA treats it as
        // a cancel and keeps running.
        main.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(main.isFinishing());
    }

    /** A version taken as downloaded whose file is gone is downloaded again and shown. */
    @Test
    public void aRecordedAdWhoseFileIsGoneIsDownloadedAgain() throws Exception {
        String key = "ADVERT_LAUNCH_720_1280";
        // key_old_adv already equals v (6), but no v6 image was saved, so MainA has to fetch the
        // image again before the view can show a BitmapDrawable.
        prefs("com.fx678.finance.ad").edit().putString("key" + key, key).putString("v" + key, "6")
                .putString("key_old_adv" + key, "6").putString("image_url" + key, "http://img.home.example/ad/launch6.png").commit();
        open(null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainA.drawer_layout_logo.openDrawer(MainA.main_left_drawer_layout);
        frames();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(((ImageView) main.findViewById(R.id.ad_imageview)).getDrawable() instanceof BitmapDrawable);
    }
}
