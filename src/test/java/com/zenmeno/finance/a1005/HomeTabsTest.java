/*
 * Exercises the three home activities, Tab_Home, Tab_HomeA and Tab_Home2015A, under Robolectric.
 * The tests cover which activity or web page each button starts, which of MainA's tabs it selects,
 * the static pageFlag it writes on Tab_PriceListC, the hidden build-info toast, and the 2015
 * home's news list with its banner, paging, refresh and stored ad slots. Buttons are checked
 * through the intent each click starts, read from the activity's shadow by click and started.
 * Tests that load news either wait on StubServers.waitFor for an adapter count, or hold every
 * AsyncTask in a list and run them one by one, which fixes the order in which answers arrive.
 */
package com.zenmeno.finance.a1005;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.MainA;
import com.zenmeno.finance.a0000.view.SpeedScroller;
import com.zenmeno.finance.a1003.ui.CurrencyConverterA;
import com.zenmeno.finance.a1003.ui.GoldShopListA;
import com.zenmeno.finance.a1005.ui.Tab_Home;
import com.zenmeno.finance.a1005.ui.Tab_Home2015A;
import com.zenmeno.finance.a1005.ui.Tab_HomeA;
import com.zenmeno.finance.a1006.ui.Tab_PriceListC;
import com.zenmeno.finance.a1007.ui.A1007Analyst_QA_A;
import com.zenmeno.finance.a1024.ui.A1024MarketNewspaperFA;
import com.zenmeno.finance.m1005.ui.FreshNewsFA;
import com.zenmeno.finance.m1006.ui.M1006FA;
import com.zenmeno.finance.m1010.ui.M1010_NewsA;
import com.zenmeno.finance.m1010.ui.NewsDetailViewFA;
import com.zenmeno.finance.m2001.ui.M2001KGameTop10;
import com.zenmeno.finance.m2006.ui.WebViewComm;
import com.zenmeno.finance.m2007.ui.VideoA;
import com.zenmeno.finance.mxxxx.ui.MXXXXLoginA;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three home screens: each button opens its screen; the 2015 home lists the server's news. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Before
    public void setUp() throws Exception {
        StubServers.start();
    }

    /** Clicks the view and answers the intent of the screen it started (null: none). */
    private static Intent click(Activity activity, View view) {
        // getNextStartedActivity removes the intent it returns, so each call sees only what later
        // clicks started; a click that starts nothing yields null as long as earlier intents were
        // already taken.
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String started(Activity activity, int id) {
        Intent intent = click(activity, activity.findViewById(id));
        // Only the target class name is compared here, so tests check extras through click
        // instead.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void tabHomeButtonsOpenTheirScreens() {
        Tab_Home home = Robolectric.buildActivity(Tab_Home.class).setup().get();
        assertEquals(M1010_NewsA.class.getName(), started(home, R.id.btn_02));
        // btn_03 opens the shared web view and passes the page to show in its web_url extra.
        Intent contest = click(home, home.findViewById(R.id.btn_03));
        assertEquals(WebViewComm.class.getName(), contest.getComponent().getClassName());
        assertEquals("http://www.adhost.example/ad/ad3.htm", contest.getStringExtra("web_url"));
        assertEquals(A1024MarketNewspaperFA.class.getName(), started(home, R.id.btn_04));
        // The static pageFlag is set to the other mode first, so reading hq afterwards proves the
        // btn_05 click wrote it.
        Tab_PriceListC.pageFlag = "flag_yb";
        assertEquals(Tab_PriceListC.class.getName(), started(home, R.id.btn_05));
        assertEquals("hq", Tab_PriceListC.pageFlag);
        assertEquals(FreshNewsFA.class.getName(), started(home, R.id.btn_06));
        // btn_07 is checked by its web_title extra alone.
        assertEquals("专家咨询", click(home, home.findViewById(R.id.btn_07)).getStringExtra("web_title"));
        assertEquals(VideoA.class.getName(), started(home, R.id.btn_08));
        assertEquals(M1006FA.class.getName(), started(home, R.id.btn_09));
    }

    /** The buttons that switch MainA's tabs: market, news, calendar, and the old home's trade and position (tabs 4, 5). */
    @Test
    public void homeButtonsSwitchMainATabs() throws Exception {
        // MainA is built before the home screens so its TabHost exists; the home activities are
        // separate instances, yet their clicks must change this TabHost's current tab.
        MainA main = Robolectric.buildActivity(MainA.class).setup().get();
        TabHost tabs = main.getTabHost();
        Tab_Home home = Robolectric.buildActivity(Tab_Home.class).setup().get();
        home.findViewById(R.id.btn_01).performClick();
        assertEquals(1, tabs.getCurrentTab());
        Tab_HomeA old = Robolectric.buildActivity(Tab_HomeA.class).setup().get();
        // Button i must select tab i + 1: mf gives 1, zx gives 2, tr gives 3 and chicang gives 4.
        int[] buttons = {R.id.mf, R.id.zx, R.id.tr, R.id.chicang};
        for (int i = 0; i < buttons.length; i++) {
            old.findViewById(buttons[i]).performClick();
            assertEquals(i + 1, tabs.getCurrentTab());
        }
        Tab_Home2015A newest = Robolectric.buildActivity(Tab_Home2015A.class).setup().get();
        // The 2015 home's calendar button selects tab 3.
        newest.findViewById(R.id.btn_calendar).performClick();
        assertEquals(3, tabs.getCurrentTab());
    }

    @Test
    public void theTenthTapOnSecretShowsTheBuildInfoOnce() {
        Tab_Home home = Robolectric.buildActivity(Tab_Home.class).setup().get();
        // Nine taps show no toast, so the count must reach ten before the build info appears.
        for (int i = 0; i < 9; i++) home.findViewById(R.id.secret).performClick();
        assertNull(ShadowToast.getLatestToast());
        home.findViewById(R.id.secret).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("包名：com.zenmeno.finance"));
        // Clearing the recorded toasts means the null check below fails only if the eleventh tap
        // shows a toast.
        ShadowToast.reset();
        home.findViewById(R.id.secret).performClick();
        assertNull(ShadowToast.getLatestToast());
    }

    private static ListView newsList(Tab_Home2015A home) {
        return (ListView) home.findViewById(R.id.home_lv);
    }

    @Test
    public void home2015ListsTheServerNewsWithItsBannerAndPagesOn() throws Exception {
        Tab_Home2015A home = Robolectric.buildActivity(Tab_Home2015A.class).setup().get();
        // The count is the thirty articles plus one, and row 0 is the banner, whose head text and
        // image pager are read below.
        StubServers.waitFor(() -> newsList(home).getAdapter().getCount() == 30 + 1);
        ListView list = newsList(home);
        View banner = list.getAdapter().getView(0, null, list);
        assertEquals("现货黄金震荡走高，关注美联储表态", ((TextView) banner.findViewById(R.id.newsHead)).getText().toString());
        ViewPager pager = (ViewPager) banner.findViewById(R.id.a1005_list_imgnews_vp);
        assertEquals(3, pager.getAdapter().getCount());
        // ViewPager keeps its scroller in the private field mScroller with no getter, so
        // reflection reads it to check that the pager was given a SpeedScroller.
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        assertTrue(scroller.get(pager) instanceof SpeedScroller);

        // Row 3 is an article row; clicking it starts the news detail with the list of article
        // ids, and the first id is checked.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("白银跟随黄金反弹", ((TextView) row.findViewById(R.id.newsHead)).getText().toString());
        list.performItemClick(row, 3, 3);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailViewFA.class.getName(), detail.getComponent().getClassName());
        assertEquals("2018310003", detail.getStringArrayListExtra("newsData_ids").get(0));

        // The entry at position 5 opens a web page rather than the article detail, and passes its
        // address in web_url.
        list.performItemClick(null, 5, 5);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals("http://htmdata.finance-portal.example/portal/16/activity/list.php", web.getStringExtra("web_url"));

        // Clicking position 30, the last row, loads the next page and brings the articles to 36.
        list.performItemClick(null, 30, 30);
        StubServers.waitFor(() -> newsList(home).getAdapter().getCount() == 36 + 1);
    }

    /** Runs one of the screen's held requests and delivers its result. */
    private static void answer(List<Runnable> requests, int i) {
        // run() performs the held task's background work, and idling the main looper then delivers
        // its result on the main thread, where the screen updates.
        requests.get(i).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull to refresh after paging on shows the new first page, also when the ad answers before the news. */
    @Test
    public void home2015RefreshAfterPagingShowsTheFirstPage() {
        List<Runnable> requests = new ArrayList<>();
        // With the executor replaced by requests::add, every AsyncTask the screen starts is only
        // stored, in start order, until answer runs it.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        Tab_Home2015A home = Robolectric.buildActivity(Tab_Home2015A.class).setup().get();
        // Requests 0 and 1 make up the initial load; request 2 is the page fetched by clicking
        // position 30, which gives 36 + 1 rows.
        answer(requests, 0);
        answer(requests, 1);
        newsList(home).performItemClick(null, 30, 30);
        answer(requests, 2);
        assertEquals(36 + 1, newsList(home).getAdapter().getCount());
        // onRefresh queues requests 3 and 4; answering 4 first means the late news answer must
        // still replace the 36 paged rows with a fresh page of 30.
        home.onRefresh();
        answer(requests, 4); // the ad, before
        answer(requests, 3); // the news
        assertEquals(30 + 1, newsList(home).getAdapter().getCount());
    }

    /** A home list of two articles has a banner of two pages, which the rotation goes through and back. */
    @Test
    public void home2015BannerOfTwoArticles() throws Exception {
        // withRouteSetting runs the block with newsPageSize set to 2 on HomeRoutes, so the list
        // holds two articles and the banner pager has two pages.
        StubServers.withRouteSetting("HomeRoutes", "newsPageSize", 2, () -> {
            Tab_Home2015A home = Robolectric.buildActivity(Tab_Home2015A.class).setup().get();
            StubServers.waitFor(() -> newsList(home).getAdapter().getCount() == 2 + 1);
            View banner = newsList(home).getAdapter().getView(0, null, newsList(home));
            ViewPager pager = (ViewPager) banner.findViewById(R.id.a1005_list_imgnews_vp);
            assertEquals(2, pager.getAdapter().getCount());
            // Moving to page 1 changes the banner's head text to that page's article title.
            pager.setCurrentItem(1);
            assertEquals("美元指数回落，非美货币普涨", ((TextView) banner.findViewById(R.id.newsHead)).getText().toString());
            // Idling five seconds of looper time lets the timed rotation run, and from page 1 of
            // two it must end back on page 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(0, pager.getCurrentItem());
        });
    }

    @Test
    public void home2015ShortcutsReachItsOnClick() throws Exception {
        Tab_Home2015A home = Robolectric.buildActivity(Tab_Home2015A.class).setup().get();
        // The shortcut buttons exist only after the load, so no click is made until btn_usd can be
        // found.
        StubServers.waitFor(() -> home.findViewById(R.id.btn_usd) != null);
        assertEquals(VideoA.class.getName(), started(home, R.id.btn_video));
        assertEquals(GoldShopListA.class.getName(), started(home, R.id.btn_gold));
        assertEquals(A1007Analyst_QA_A.class.getName(), started(home, R.id.btn_dayi));
        // With no stored username and password, the K game shortcut opens the login screen; once
        // both are stored in tlogin_config, the same button opens the top-ten ranking.
        assertEquals(MXXXXLoginA.class.getName(), started(home, R.id.btn_kgame));
        RuntimeEnvironment.getApplication().getSharedPreferences("tlogin_config", Context.MODE_PRIVATE).edit()
                .putString("username", "13800000000").putString("password", "secret").commit();
        assertEquals(M2001KGameTop10.class.getName(), started(home, R.id.btn_kgame));
        // pageFlag is set to hq first, so reading flag_yb afterwards shows that btn_ybk wrote it.
        Tab_PriceListC.pageFlag = "hq";
        assertEquals(Tab_PriceListC.class.getName(), started(home, R.id.btn_ybk));
        assertEquals("flag_yb", Tab_PriceListC.pageFlag);
    }

    @Test
    public void home2015ShowsTheStoredAdSlotsOnly() throws Exception {
        // Each ad slot is stored as three preferences, keyX, titleX and urlX: the left slot has
        // all three, the right slot lacks a url, and the G9 slot has all three.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.fx678.finance.ad", Context.MODE_PRIVATE).edit()
                .putString("keyADVERT_HOME_LEFT", "ADVERT_HOME_LEFT").putString("titleADVERT_HOME_LEFT", "开户有礼")
                .putString("urlADVERT_HOME_LEFT", "http://m.promo-site.example/open")
                .putString("keyADVERT_HOME_RIGHT", "ADVERT_HOME_RIGHT").putString("titleADVERT_HOME_RIGHT", "无链接")
                .putString("keyADVERT_HOME_G9", "ADVERT_HOME_G9").putString("titleADVERT_HOME_G9", "金评直播")
                .putString("urlADVERT_HOME_G9", "http://m.promo-site.example/g9").commit();
        Tab_Home2015A home = Robolectric.buildActivity(Tab_Home2015A.class).setup().get();
        Button left = (Button) home.findViewById(R.id.btn_ad_left);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals("开户有礼", left.getText().toString());
        // The right slot, stored without a url, is hidden entirely rather than shown without a
        // link.
        assertEquals(View.GONE, home.findViewById(R.id.btn_ad_right).getVisibility());
        // Clicking the left slot passes its stored url as web_url.
        assertEquals("http://m.promo-site.example/open", click(home, left).getStringExtra("web_url"));
        // The G9 slot's button appears only after the load, and its click passes the stored title
        // as web_title.
        StubServers.waitFor(() -> home.findViewById(R.id.btn_ssjp) != null);
        Intent g9 = click(home, home.findViewById(R.id.btn_ssjp));
        assertEquals("金评直播", g9.getStringExtra("web_title"));
    }

    @Test
    public void tabHomeAButtonsPagerAndBuildInfo() {
        Tab_HomeA home = Robolectric.buildActivity(Tab_HomeA.class).setup().get();
        assertEquals(CurrencyConverterA.class.getName(), started(home, R.id.txl));
        Tab_PriceListC.pageFlag = "flag_yb";
        assertEquals(Tab_PriceListC.class.getName(), started(home, R.id.qqzh));
        assertEquals("hq", Tab_PriceListC.pageFlag);
        assertEquals(com.zenmeno.finance.a1005.ui.FreshNewsFA.class.getName(), started(home, R.id.mndz));
        assertEquals("http://www.ad-host.example/ad/ad3.htm", click(home, home.findViewById(R.id.zq)).getStringExtra("web_url"));
        // The old home's pager holds two pages.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vp_pager)).getAdapter().getCount());
        // Ten taps on iv_home_vol must show a toast that carries the token line.
        for (int i = 0; i < 10; i++) home.findViewById(R.id.iv_home_vol).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("行情token："));
    }

    /** The old home's ad button opens the ad of the page its pager shows. */
    @Test
    public void tabHomeAAdButtonFollowsThePager() {
        Tab_HomeA home = Robolectric.buildActivity(Tab_HomeA.class).setup().get();
        assertEquals("专家咨询", click(home, home.findViewById(R.id.zygw)).getStringExtra("web_title"));
        ((ViewPager) home.findViewById(R.id.vp_pager)).setCurrentItem(1);
        Intent page = click(home, home.findViewById(R.id.zygw));
        assertEquals("模拟大赛", page.getStringExtra("web_title"));
        assertEquals("http://www.ad-host.example/ad/ad3.htm", page.getStringExtra("web_url"));
    }
}
