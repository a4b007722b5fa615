/*
 * Tests the swipeable news detail screens. NewsDetailViewFA pages through several articles,
 * applies the chosen text size and keeps an article, which then appears in ShouCangA and opens
 * again from there. PushNewsDetailFA receives an article without its title and fetches it before
 * keeping. articles builds the intent both screens read, made of parallel lists of ids, titles,
 * times, images and columns. sharingLoggedOutOpensTheLogin is also used by MagazineTest for the
 * magazine article screen.
 */
package com.zenmeno.finance.news;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.m1010.dao.NewsDataSource;
import com.zenmeno.finance.m1010.ui.NewsDetailViewFA;
import com.zenmeno.finance.m1010.ui.PushNewsDetailFA;
import com.zenmeno.finance.m1010.ui.ShouCangA;
import com.zenmeno.finance.mxxxx.ui.MXXXXLoginA;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    /**
     * Every list extra gets one entry per id. Titles, times and images are blank, and every column
     * is NEWS_YAOWEN. The oid 1 and position "0" are passed as strings. For ids 1001 and 1002,
     * each list has two entries.
     */
    static Intent articles(Class<?> screen, String... ids) {
        ArrayList<String> blank = new ArrayList<>(), columns = new ArrayList<>();
        for (String id : ids) {
            blank.add("");
            columns.add("NEWS_YAOWEN");
        }
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putStringArrayListExtra("newsData_ids", new ArrayList<>(Arrays.asList(ids)))
                .putStringArrayListExtra("newsData_titles", blank).putStringArrayListExtra("newsData_times", blank)
                .putStringArrayListExtra("newsData_images", blank).putStringArrayListExtra("newsData_columns", columns)
                .putExtra("oid", "1").putExtra("news_position", "0");
    }

    static String pageUrl(ViewPager pager, int position) {
        // Asks the pager's adapter for the page at the given position and reads the URL its
        // WebView loaded.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return ((WebView) page.getView().findViewById(R.id.detail_wv)).getUrl();
    }

    /** Share, storage granted, while logged out: the login screen opens (the permission request may be recorded first). */
    static void sharingLoggedOutOpensTheLogin(Activity screen) throws Exception {
        screen.onOptionsItemSelected(MagazineTest.item(screen, R.id.menu_share_news));
        // Grants storage through the permission callback with request code 1, so the share
        // continues from that callback.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Each check pops the next started activity. Intents started before the login, such as a
        // permission request, are discarded until the login screen turns up.
        StubServers.waitFor(() -> {
            Intent started = shadowOf(screen).getNextStartedActivity();
            return started != null && started.getComponent() != null
                    && MXXXXLoginA.class.getName().equals(started.getComponent().getClassName());
        });
    }

    /** Swipe to the second article, larger text, keep it, share when logged out, then find and open it in ShouCangA. */
    @Test
    public void detailKeptAndOpenedFromShouCang() throws Exception {
        Intent intent = articles(NewsDetailViewFA.class, "1001", "1002", "1003");
        // Gives the second article a title so that ShouCangA can show it later.
        intent.getStringArrayListExtra("newsData_titles").set(1, "美元指数走强");
        NewsDetailViewFA screen = Robolectric.buildActivity(NewsDetailViewFA.class, intent).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.keepvPager);
        // Jumps to the second page without smooth scrolling, then idles so the page loads and is
        // recorded as read.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageUrl(pager, 1).contains("&nid=1002&"));
        assertTrue(screen.getSharedPreferences("prefs_read_news", Context.MODE_MULTI_PROCESS).getString("read_news_id", "").contains("1002"));

        ((RadioButton) screen.findViewById(R.id.textsize_largest)).setChecked(true);
        // Selecting the largest size takes effect through posted work. Advancing the looper 200 ms
        // lets it run, after which the page's text zoom is 130.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals(130, ((WebView) page.getView().findViewById(R.id.detail_wv)).getSettings().getTextZoom());

        android.view.MenuItem keep = MagazineTest.item(screen, R.id.menu_keep_news);
        assertEquals("收藏", keep.getTitle().toString());
        // Once the article is kept, the keep item's title switches to the cancel label.
        screen.onOptionsItemSelected(keep);
        assertEquals("取消收藏", keep.getTitle().toString());

        sharingLoggedOutOpensTheLogin(screen);

        ShouCangA kept = Robolectric.buildActivity(ShouCangA.class).setup().get();
        Fragment list = kept.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView news = (ListView) list.getView().findViewById(R.id.newslistview);
        // ShouCangA lists only the kept article, under the title set above.
        assertEquals(1, news.getAdapter().getCount());
        assertEquals("美元指数走强", ((TextView) news.getAdapter().getView(0, null, news).findViewById(R.id.newsHead)).getText().toString());
        news.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf((Activity) kept).getNextStartedActivity();
        // The kept article reopens at position 0 of a new detail screen and is still article 1002.
        NewsDetailViewFA again = Robolectric.buildActivity(NewsDetailViewFA.class, open).setup().get();
        assertTrue(pageUrl((ViewPager) again.findViewById(R.id.keepvPager), 0).contains("&nid=1002&"));
    }

    /** An article that names no column (a home item without one) opens, gets its menu and finishes loading. */
    @Test
    public void articleWithoutAColumnOpensAndLoads() {
        Intent intent = articles(NewsDetailViewFA.class, "1001");
        // A null column represents an article that names none; the screen must still build its
        // menu and its page.
        intent.getStringArrayListExtra("newsData_columns").set(0, null);
        NewsDetailViewFA screen = Robolectric.buildActivity(NewsDetailViewFA.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.keepvPager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        WebView article = (WebView) page.getView().findViewById(R.id.detail_wv);
        // The WebView does not run the page under Robolectric, so the page-finished callback is
        // called directly; it hides the progress bar.
        shadowOf(article).getWebViewClient().onPageFinished(article, article.getUrl());
        assertEquals(View.GONE, page.getView().findViewById(R.id.detail_pb).getVisibility());
        assertEquals("收藏", MagazineTest.item(screen, R.id.menu_keep_news).getTitle().toString());
    }

    /** A pushed article comes without its title: keeping it fetches the article from the server first. */
    @Test
    public void pushedArticleKeptWithItsServerTitle() throws Exception {
        StubServers.start();
        PushNewsDetailFA screen = Robolectric.buildActivity(PushNewsDetailFA.class, articles(PushNewsDetailFA.class, "1001"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The pushed article has a blank title, so keeping it fetches the article first. The store
        // opened with the same "1" lists it once the fetch ends, under the title from the server.
        screen.onOptionsItemSelected(MagazineTest.item(screen, R.id.menu_keep_news));
        NewsDataSource store = new NewsDataSource(screen, "1");
        StubServers.waitFor(() -> store.getKeepedNewsIds().contains("1001"));
        assertEquals("央行公开市场操作", store.getFavoriteNews().get(0).getNewsTitle());
    }

    /** With storage granted, share offers the article's title and page at once. */
    @Test
    public void shareSendsTheArticlePage() throws Exception {
        StubServers.start();
        // Storage is granted before sharing, so no permission step comes first and the first
        // activity started is the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewsDetailViewFA screen = Robolectric.buildActivity(NewsDetailViewFA.class, articles(NewsDetailViewFA.class, "1001")).setup().get();
        screen.onOptionsItemSelected(MagazineTest.item(screen, R.id.menu_share_news));
        // The chooser carries the share intent in EXTRA_INTENT, and that intent's text holds the
        // oem detail page for article 1001.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("http://htmdata.newsfeed.example/15/oem/detail.php?") && text.contains("&nid=1001&"));
    }
}
