/*
 * Robolectric tests that drive the news screens (the M1010_NewsA column pager, the CommentA
 * comment channels, the RssNewsA single exchange column and the RssOrderCenterA magazine centre)
 * against the stub server that StubServers starts. Each test starts that server before building an
 * activity. It then finds a column's ListView through the fragment managers with column and page,
 * and polls with StubServers.waitFor until the row count matches what the served data yields. Taps
 * go through performItemClick or performClick. Results are read from the next started Intent, from
 * shared preferences, from view text, or from the count of live Volley dispatcher threads.
 */
package com.zenmeno.finance.news;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1005.ui.RssNewsA;
import com.zenmeno.finance.a1006.ui.PriceFALand;
import com.zenmeno.finance.m1010.data.NewsResponse;
import com.zenmeno.finance.m1010.ui.M1010_NewsA;
import com.zenmeno.finance.m1010.ui.NewsDetailViewFA;
import com.zenmeno.finance.m1010.ui.RssDetailA;
import com.zenmeno.finance.m1010.ui.RssOrderCenterA;
import com.zenmeno.finance.m2006.ui.CommentA;
import com.zenmeno.finance.news.fragment.NewsFragment2;
import com.zenmeno.finance.m2006.ui.WebViewComm;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    /**
     * Looks through the child fragments of the tab host in fragment_container, skipping null
     * slots, and matches on the "news_column" argument. Only pages that the pager has already
     * created can be found; any other column fails with an AssertionError that names it.
     */
    static Fragment column(M1010_NewsA screen, String column) {
        Fragment tabs = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f != null && column.equals(f.getArguments().getString("news_column")))
                return f;
        }
        throw new AssertionError("no page " + column);
    }

    /**
     * Requires the column fragment's view to exist, because getView() is null before the view is
     * created or after it is destroyed.
     */
    static ListView page(M1010_NewsA screen, String column) {
        return (ListView) column(screen, column).getView().findViewById(R.id.newslistview);
    }

    /** Lets a tab's smooth scroll end: its last frame runs as drawing would run it. */
    static void finishScroll(ViewPager pager) {
        // Moves the paused main looper's clock past the end of the scroll so that its posted
        // frames run. Nothing draws under Robolectric, so computeScroll is then called by hand,
        // and the last idle runs whatever that frame posts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        pager.computeScroll();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Columns as tabs, a page and the next, a read mark, the oil column's quote header and the column's ad. */
    @Test
    public void newsTab() throws Exception {
        // Must run before the activity is built, because the proxy and trust store properties it
        // sets are what the app's first requests use.
        StubServers.start();
        // Stores the ad slot of the NEWS_SHIYOU column under the key, title and url prefixes
        // followed by the column id, before the screen reads them. The checks below expect the ad
        // button to take this title and to show only on that column.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.fx678.finance.ad", Context.MODE_MULTI_PROCESS).edit()
                .putString("keyNEWS_SHIYOU", "NEWS_SHIYOU").putString("titleNEWS_SHIYOU", "油市参考")
                .putString("urlNEWS_SHIYOU", "http://htmdata.newsfeed.example/topic/review.html").commit();
        M1010_NewsA screen = Robolectric.buildActivity(M1010_NewsA.class).setup().get();
        final ListView news = page(screen, "NEWS_YAOWEN");
        // The last of the 31 rows, at position 30, is the load-more footer, which the next click
        // relies on.
        StubServers.waitFor(() -> news.getAdapter().getCount() == 31);
        assertEquals("要闻", ((TextView) screen.findViewById(R.id.title)).getText().toString());

        // Tapping the footer at position 30 asks for the next page, which adds six rows: 31
        // becomes 37.
        news.performItemClick(null, 30, 30);
        StubServers.waitFor(() -> news.getAdapter().getCount() == 37);

        // Row 1 is an ordinary article, whereas row 0 is a link item (see
        // bulkCommodityColumnsAndLinkItem). Its id must come first in the newsData_ids list of the
        // detail Intent.
        news.performItemClick(null, 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailViewFA.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringArrayListExtra("newsData_ids").get(0));
        // The read mark is written after the click, by work on the main looper, so the looper is
        // idled first. Read ids share one string, so the check uses contains rather than equality.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.getSharedPreferences("prefs_read_news", Context.MODE_PRIVATE).getString("read_news_id", "").contains("1001"));

        // The first child of sliding_tabs is the tab strip, and its children follow column order,
        // so child 1 is the second column, 原油.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.sliding_tabs)).getChildAt(0);
        strip.getChildAt(1).performClick();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // The current item changes at once. The title and ad are checked only after finishScroll,
        // so that the page change has settled first.
        assertEquals(1, pager.getCurrentItem());
        finishScroll(pager);
        assertEquals("原油", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        Button ad = (Button) screen.findViewById(R.id.btn_ad);
        assertEquals("油市参考", ad.getText().toString());
        assertEquals(View.VISIBLE, ad.getVisibility());

        final ListView oil = page(screen, "NEWS_SHIYOU");
        // Waits for more than the header row, and also for the header's XAU price text to be
        // filled in, before that price is tapped.
        StubServers.waitFor(() -> oil.getAdapter().getCount() > 1
                && ((TextView) oil.getAdapter().getView(0, null, oil).findViewById(R.id.last_xau)).getText().length() > 0);
        // getView with a null convertView builds a fresh row 0, the quote header, from the
        // adapter's current data.
        View header = oil.getAdapter().getView(0, null, oil);
        header.findViewById(R.id.price02).performClick();
        Intent quote = shadowOf(screen).getNextStartedActivity();
        assertEquals(PriceFALand.class.getName(), quote.getComponent().getClassName());
        assertEquals("XAU", quote.getStringExtra("code"));

        // Only checks that some activity is started. Its target is not checked.
        ad.performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity() != null);

        // Back on 要闻, which has no ad slot: the button goes.
        strip.getChildAt(0).performClick();
        finishScroll(pager);
        assertEquals("要闻", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // The same button reference found on the oil column is used, so this checks that the
        // shared ad button is hidden, not a different view.
        assertEquals(View.GONE, ad.getVisibility());
    }

    /** A pull to refresh that fails leaves the retry footer, and tapping it loads the column again. */
    @Test
    public void aFailedRefreshIsRetriedFromTheFooter() throws Exception {
        StubServers.start();
        M1010_NewsA screen = Robolectric.buildActivity(M1010_NewsA.class).setup().get();
        final ListView news = page(screen, "NEWS_YAOWEN");
        StubServers.waitFor(() -> news.getAdapter().getCount() == 31);
        // The wait below only works because the adapter hands back the same footer view every
        // time; if the footer were inflated anew, this TextView would never change.
        final TextView more = footerText(news);
        // Only https requests fail inside the step, and the proxy port is restored afterwards, so
        // the retry tap after the step reaches the server.
        StubServers.unreachable("https", () -> {
            ((NewsFragment2) column(screen, "NEWS_YAOWEN")).onRefresh();
            StubServers.waitFor(() -> "加载失败，点击重试".equals(more.getText().toString()));
        });
        // Position 0 is tapped as the footer, so after the failed refresh the footer is the list's
        // first row; the retry brings the count back to 31.
        news.performItemClick(null, 0, 0);
        StubServers.waitFor(() -> news.getAdapter().getCount() == 31);
    }

    /** The oil column's header row when its article has no picture: the title over the placeholder. */
    @Test
    public void oilHeaderArticleWithoutPicture() throws Exception {
        StubServers.start();
        M1010_NewsA screen = Robolectric.buildActivity(M1010_NewsA.class).setup().get();
        final ListView oil = page(screen, "NEWS_SHIYOU");
        StubServers.waitFor(() -> oil.getAdapter().getCount() > 1);
        ((NewsResponse.News) oil.getAdapter().getItem(0)).setFirstColImage(null);
        View header = oil.getAdapter().getView(0, null, oil);
        assertEquals("EIA原油库存下降", ((TextView) header.findViewById(R.id.newsHead)).getText().toString());
    }

    /** Opened for bulk commodities (oid 101): that oid's columns; a link item opens its web page, not an article. */
    @Test
    public void bulkCommodityColumnsAndLinkItem() throws Exception {
        StubServers.start();
        // The OID_SUB_OTCBETA extra "101" selects that oid's set of columns; its OTC_NEWS column
        // serves 10 rows and is titled 行业动态.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), M1010_NewsA.class).putExtra("OID_SUB_OTCBETA", "101");
        M1010_NewsA otc = Robolectric.buildActivity(M1010_NewsA.class, intent).setup().get();
        final ListView trade = page(otc, "OTC_NEWS");
        StubServers.waitFor(() -> trade.getAdapter().getCount() == 10);
        assertEquals("行业动态", ((TextView) otc.findViewById(R.id.title)).getText().toString());

        // A second, default screen is used for the link item: row 0 of 要闻 opens WebViewComm with
        // its URL in web_url, not the article screen.
        M1010_NewsA screen = Robolectric.buildActivity(M1010_NewsA.class).setup().get();
        final ListView news = page(screen, "NEWS_YAOWEN");
        StubServers.waitFor(() -> news.getAdapter().getCount() == 31);
        news.performItemClick(null, 0, 0);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewComm.class.getName(), web.getComponent().getClassName());
        assertEquals("http://htmdata.newsfeed.example/topic/review.html", web.getStringExtra("web_url"));
    }

    /** One exchange's news column in its own screen (RssNewsA with excode). */
    @Test
    public void exchangeColumnScreen() throws Exception {
        StubServers.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssNewsA.class).putExtra("excode", "SGE")
                .putExtra("code", "AUTD").putExtra("nc", "1").putExtra("name", "上海金").putExtra("oid", "201");
        // The title comes from the "name" extra. The column is a single fragment in
        // fragment_container, not a page of a pager.
        RssNewsA screen = Robolectric.buildActivity(RssNewsA.class, intent).setup().get();
        assertEquals("上海金", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        Fragment column = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        final ListView list = (ListView) column.getView().findViewById(R.id.newslistview);
        StubServers.waitFor(() -> list.getAdapter().getCount() == 7);
    }

    /**
     * Builds the last adapter position with a null convertView; callers treat that row as the
     * load-more footer.
     */
    static TextView footerText(ListView list) {
        return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.newsmore);
    }

    /**
     * Volley's RequestQueue.start runs one CacheDispatcher thread per queue, so counting live
     * threads of that class counts started queues. Matching on the class name keeps Volley types
     * out of this test.
     */
    static long volleyQueues() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().equals("com.android.volley.CacheDispatcher")).count();
    }

    /** A comment channel's next page that fails after the screen was left is dropped without a crash. */
    @Test
    public void commentPageFailingAfterTheScreenIsLeft() throws Exception {
        StubServers.start();
        ActivityController<CommentA> screen = Robolectric.buildActivity(CommentA.class).setup();
        ViewPager pager = (ViewPager) screen.get().findViewById(R.id.viewpager);
        // The first child of the pager is taken to be the page of the channel that opens first.
        final ListView list = (ListView) pager.getChildAt(0).findViewById(R.id.newslistview);
        StubServers.waitFor(() -> list.getAdapter().getCount() > 1);
        final TextView more = footerText(list);
        StubServers.unreachable("https", () -> {
            // Tapping the last position, the footer, asks for the next page while https requests
            // fail.
            list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
            // The screen is destroyed before the failure comes back. The test passes when that
            // failure sets the footer text without a crash.
            screen.pause().stop().destroy();
            StubServers.waitFor(() -> "加载失败，点击重试".equals(more.getText().toString()));
        });
    }

    /** Paging through the comment channels keeps one request queue per live page: a page that goes takes its queue. */
    @Test
    public void commentPagesThatGoStopTheirRequestQueues() throws Exception {
        StubServers.start();
        CommentA screen = Robolectric.buildActivity(CommentA.class).setup().get();
        // Idling lets the pages created at start-up start their queues before the baseline count
        // is taken.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final long open = volleyQueues();
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        // Polled, because dispatcher threads end some time after their queue is stopped.
        StubServers.waitFor(() -> volleyQueues() == open);
    }

    /**
     * Requires the fragment's view to exist; after a detach, call again to get the recreated list.
     */
    static ListView magazines(RssOrderCenterA center) {
        Fragment all = center.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return (ListView) all.getView().findViewById(R.id.newslistview);
    }

    /** A stored subscription whose key ends like another magazine's ("12|22," against 2|22) leaves that one unsubscribed,
     *  subscribable in the centre and unsubscribable on its own screen. */
    @Test
    public void magazineCentreMatchesWholeSubscriptionEntries() throws Exception {
        StubServers.start();
        Context app = RuntimeEnvironment.getApplication();
        // Entries in order_rss_id each end with a comma. "12|22," ends with "2|22,", so a suffix
        // or substring match would wrongly treat 2|22 as subscribed.
        app.getSharedPreferences("prefs_rss_order", Context.MODE_MULTI_PROCESS).edit().putString("order_rss_id", "12|22,").commit();
        RssOrderCenterA center = Robolectric.buildActivity(RssOrderCenterA.class).setup().get();
        final ListView list = magazines(center);
        StubServers.waitFor(() -> list.getAdapter().getCount() == 5);
        View row = list.getAdapter().getView(3, null, list);
        // Row 3 is the magazine 2|22, which must show 订阅 (not yet subscribed).
        assertEquals("订阅", ((TextView) row.findViewById(R.id.btn_order)).getText().toString());
        row.findViewById(R.id.btn_order).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Subscribing appends the whole entry in front of the stored one, giving "2|22,12|22,".
        assertEquals("2|22,12|22,", app.getSharedPreferences("prefs_rss_order", Context.MODE_MULTI_PROCESS).getString("order_rss_id", ""));

        // The magazine's own screen unsubscribes it and keeps the other entry.
        list.performItemClick(null, 3, 3);
        // The Intent started by the row tap is handed to a manually built RssDetailA, so the
        // magazine's own screen reads the same preferences.
        RssDetailA magazine = Robolectric.buildActivity(RssDetailA.class, shadowOf(center).getNextStartedActivity()).setup().get();
        magazine.findViewById(R.id.btn_order).performClick();
        assertEquals("订阅", ((TextView) magazine.findViewById(R.id.btn_order)).getText().toString());
        // Unsubscribing removes only the entry "2|22,", leaving "12|22," as it was.
        assertEquals("12|22,", app.getSharedPreferences("prefs_rss_order", Context.MODE_MULTI_PROCESS).getString("order_rss_id", ""));
    }

    /** The centre's list detached and attached again (as a pager does) keeps its rows once. */
    @Test
    public void magazineCentreViewRecreatedKeepsItsRows() throws Exception {
        StubServers.start();
        RssOrderCenterA center = Robolectric.buildActivity(RssOrderCenterA.class).setup().get();
        final ListView list = magazines(center);
        StubServers.waitFor(() -> list.getAdapter().getCount() == 5);
        Fragment all = center.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // commitNow applies each transaction at once. Detach destroys the fragment's view and
        // attach creates it again, as a pager would.
        center.getSupportFragmentManager().beginTransaction().detach(all).commitNow();
        center.getSupportFragmentManager().beginTransaction().attach(all).commitNow();
        // The progress bar pb going GONE marks the end of the reload that the recreated view
        // starts.
        StubServers.waitFor(() -> center.findViewById(R.id.pb).getVisibility() == View.GONE);
        // The list is looked up again, because the old ListView went away with the detached view.
        // Five rows, not ten, means the rows were not added twice.
        assertEquals(5, magazines(center).getAdapter().getCount());
    }
}
