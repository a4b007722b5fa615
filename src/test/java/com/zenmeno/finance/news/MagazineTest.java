/*
 * Exercises the magazine (RSS) screens against the stub server. Subscribing in the order centre
 * changes the ordered list, a magazine's articles open the detail screen, and unsubscribing
 * rewrites the stored order. A magazine article shows its paper page and its column ad.
 * Subscriptions persist in the prefs_rss_order preferences, so each new RssOrderedListA sees what
 * earlier screens changed within the same test. The helpers item and name are shared with
 * NewsDetailTest.
 */
package com.zenmeno.finance.news;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.m1010.dao.NewsDataSource;
import com.zenmeno.finance.m1010.data.NewsModel;
import com.zenmeno.finance.m1010.ui.NewsDetailViewA;
import com.zenmeno.finance.m1010.ui.RssDetailA;
import com.zenmeno.finance.m1010.ui.RssOrderCenterA;
import com.zenmeno.finance.m1010.ui.RssOrderedListA;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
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
public class MagazineTest {

    @Before
    public void server() throws Exception {
        StubServers.start();
    }

    /**
     * Finds the item on the toolbar's menu, so the item passed to onOptionsItemSelected is the one
     * the screen inflated.
     */
    static android.view.MenuItem item(android.app.Activity screen, int id) {
        return ((Toolbar) screen.findViewById(R.id.my_awesome_toolbar)).getMenu().findItem(id);
    }

    /**
     * Builds a fresh row view for the position and reads its magazine name, so the list does not
     * need to be laid out.
     */
    static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_rss_name)).getText().toString();
    }

    /** The default subscriptions, a subscription from the centre, its articles and an unsubscribe. */
    @Test
    public void subscriptionChangesTheOrderedList() throws Exception {
        RssOrderedListA ordered = Robolectric.buildActivity(RssOrderedListA.class).setup().get();
        final ListView magazines = (ListView) ordered.findViewById(R.id.newslistview);
        // The ordered list starts with the three default subscriptions.
        StubServers.waitFor(() -> magazines.getAdapter().getCount() == 3);
        assertEquals("财经周刊", name(magazines, 0));

        RssOrderCenterA center = Robolectric.buildActivity(RssOrderCenterA.class).setup().get();
        Fragment all = center.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        final ListView list = (ListView) all.getView().findViewById(R.id.newslistview);
        StubServers.waitFor(() -> list.getAdapter().getCount() == 5);
        android.view.View row = list.getAdapter().getView(3, null, list);
        // Subscribes to the fourth magazine in the centre. The looper is idled so that the rebuilt
        // row shows the button as subscribed.
        row.findViewById(R.id.btn_order).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("已订阅", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.btn_order)).getText().toString());

        RssOrderedListA again = Robolectric.buildActivity(RssOrderedListA.class).setup().get();
        final ListView now = (ListView) again.findViewById(R.id.newslistview);
        // The new subscription appears first in the ordered list, which now has four entries.
        StubServers.waitFor(() -> now.getAdapter().getCount() == 4);
        assertEquals("外汇天地", name(now, 0));

        // Clicking the same row opens that magazine's detail, which is then built from the started
        // intent.
        list.performItemClick(null, 3, 3);
        Intent detail = shadowOf(center).getNextStartedActivity();
        RssDetailA magazine = Robolectric.buildActivity(RssDetailA.class, detail).setup().get();
        final ListView news = (ListView) magazine.findViewById(R.id.newslistview);
        StubServers.waitFor(() -> news.getAdapter().getCount() == 5);
        news.performItemClick(null, 0, 0);
        Intent article = shadowOf(magazine).getNextStartedActivity();
        assertEquals(NewsDetailViewA.class.getName(), article.getComponent().getClassName());

        // The detail's order button now unsubscribes. The stored order returns to the three
        // defaults, each written as two ids joined by a bar and ended by a comma.
        magazine.findViewById(R.id.btn_order).performClick();
        assertEquals("订阅", ((TextView) magazine.findViewById(R.id.btn_order)).getText().toString());
        assertEquals("1|11,1|12,2|21,", magazine.getSharedPreferences("prefs_rss_order", Context.MODE_MULTI_PROCESS)
                .getString("order_rss_id", ""));
    }

    /** Pulling to refresh and leaving before the feeds arrive: their answer still comes, with no refresh view to stop. */
    @Test
    public void feedsArrivingAfterTheScreenIsGone() throws Exception {
        ActivityController<RssOrderedListA> controller = Robolectric.buildActivity(RssOrderedListA.class).setup();
        final ListView magazines = (ListView) controller.get().findViewById(R.id.newslistview);
        StubServers.waitFor(() -> magazines.getAdapter().getCount() == 3);
        // The refresh starts a feed request and the screen is destroyed before the answer arrives.
        // Afterwards the list still shows three rows, and the late answer, with no refresh view
        // left to stop, must not fail the test.
        controller.get().onRefresh();
        controller.pause().stop().destroy();
        StubServers.waitFor(() -> magazines.getAdapter().getCount() == 3);
    }

    /** A magazine article: its paper page, the column's detail ad, keeping it and sharing it logged out. */
    @Test
    public void magazineArticle() throws Exception {
        // Stores an ad entry under the key for this column's detail; the ad layout is expected to
        // be visible below.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.fx678.finance.ad", Context.MODE_MULTI_PROCESS).edit()
                .putString("keyADVERT_news_column_magzine_DETAIL", "ADVERT_news_column_magzine_DETAIL").commit();
        NewsModel news = new NewsModel();
        news.setNews_column("news_column_magzine");
        news.setOid("1");
        news.setPid("11");
        news.setNews_id("5001");
        news.setNews_title("财经周刊：第6期专题文章");
        // The whole article is passed as the news_model extra, with its column, oid, pid and news
        // id set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailViewA.class).putExtra("news_model", news);
        NewsDetailViewA screen = Robolectric.buildActivity(NewsDetailViewA.class, intent).setup().get();
        Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        String url = ((WebView) page.getView().findViewById(R.id.detail_wv)).getUrl();
        // The WebView loads the paper detail page with pid 11 and nid 5001 as query parameters.
        assertTrue(url, url.startsWith("http://htmdata.newsfeed.example/15/content/paper/detail.php?") && url.contains("&pid=11&nid=5001&"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ad_layout).getVisibility());

        screen.onOptionsItemSelected(item(screen, R.id.menu_keep_news));
        // Keeping the article stores its news id in the NewsDataSource for the magazine column.
        assertEquals("5001", new NewsDataSource(screen, "news_column_magzine").getKeepedNewsIds().get(0));

        NewsDetailTest.sharingLoggedOutOpensTheLogin(screen);
    }
}
