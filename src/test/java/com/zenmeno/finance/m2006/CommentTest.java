/*
 * Tests the comment news screens against StubServers: CommentA and MommentA with their pager of
 * channels, and WebViewComm, which shows either HTML handed in as an extra or a page address.
 * channelList reads the list on the pager's first page. One test follows an item click to the
 * intent that opens WebViewComm. The WebViewComm tests check what the WebView was given to load,
 * the share chooser, the reload after a text-size change, and the behaviour of its WebView client,
 * download listener and chrome client.
 */
package com.zenmeno.finance.m2006;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.m2006.ui.CommentA;
import com.zenmeno.finance.m2006.ui.MommentA;
import com.zenmeno.finance.m2006.ui.WebViewComm;
import com.zenmeno.finance.m2006.util.NewsItem;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    /**
     * Compared exactly with the data the WebView last loaded, so any change the activity made to
     * the HTML would fail the test.
     */
    static final String HTML = "<html><body><h1>金价承压回落</h1><p style=\"color:#333\">50%</p></body></html>";

    @Before
    public void setUp() throws Exception {
        StubServers.start();
    }

    /**
     * Assumes the first channel's page is the pager's child 0.
     */
    private static ListView channelList(CommentA activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        return (ListView) pager.getChildAt(0).findViewById(R.id.newslistview);
    }

    @Test
    public void commentAListsTheFirstChannelAndOpensAnItemInWebViewComm() throws Exception {
        CommentA activity = Robolectric.buildActivity(CommentA.class).setup().get();
        // The list fills from the server; it ends up with four items plus one extra adapter row.
        StubServers.waitFor(() -> channelList(activity).getAdapter().getCount() > 1);
        assertEquals("黄金评论", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        NewsItem first = (NewsItem) channelList(activity).getAdapter().getItem(0);
        assertEquals("金价承压回落，关注1180美元支撑", first.getTitle());
        assertEquals(4 + 1, channelList(activity).getAdapter().getCount());

        // The item's detail is fetched before WebViewComm starts, so the test peeks for the
        // started activity, which does not consume it, and only then takes it.
        channelList(activity).performItemClick(null, 0, 0);
        StubServers.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewComm.class.getName(), open.getComponent().getClassName());
        assertEquals(first.getTitle(), open.getStringExtra("web_title"));
        // The passed HTML puts the item's title in an h1.
        assertTrue(open.getStringExtra("html").contains("<h1>金价承压回落，关注1180美元支撑</h1>"));
        // The share address carries the clicked item's nid 5101.
        assertTrue(open.getStringExtra("share_url").startsWith("http://data.example/16/pinglun/news_detail.php?s=YOUR_APP_KEY&nid=5101&"));
    }

    @Test
    public void mommentAShowsTheSameChannels() throws Exception {
        MommentA activity = Robolectric.buildActivity(MommentA.class).setup().get();
        assertEquals("黄金评论", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // MommentA's pager has three channels.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void webViewCommShowsTheHtmlSharesItsLinkAndReloadsItAtANewTextSize() {
        Intent intent = new Intent().putExtra("html", HTML).putExtra("share_url", "http://data.example/x?nid=5101")
                .putExtra("web_title", "金价承压回落");
        WebViewComm activity = Robolectric.buildActivity(WebViewComm.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        // Idling runs the load the activity posted, so the shadow has recorded it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(HTML, web.getLastLoadDataWithBaseURL().data);

        // A RoboMenuItem drives the share action directly, with no inflated menu needed.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share_momm));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps an ACTION_SEND intent whose text is the title, a space and the share
        // address.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("金价承压回落 http://data.example/x?nid=5101", send.getStringExtra(Intent.EXTRA_TEXT));

        ((WebView) activity.findViewById(R.id.webview)).loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        ((RadioButton) activity.findViewById(R.id.textsize_largest)).setChecked(true);
        // A blank page was loaded just above, so the HTML seen next can only come from the reload
        // that checking the largest size starts; that choice is also stored as size 4.
        assertEquals(4, UserPreferences.getWebViewTextSize(activity));
        assertEquals(HTML, web.getLastLoadDataWithBaseURL().data);
        // The reload uses the onClickImg.js asset as its base URL.
        assertEquals("file:///android_asset/onClickImg.js", web.getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void webViewCommWithoutHtmlLoadsItsAddress() {
        Intent intent = new Intent().putExtra("web_url", "http://data.example/page").putExtra("web_title", "t");
        WebViewComm activity = Robolectric.buildActivity(WebViewComm.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Without an html extra the activity loads web_url instead.
        assertEquals("http://data.example/page", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** A link or download that no installed app opens leaves the page as it is; a dialog dismissed with Back still answers the page. */
    @Test
    public void webViewCommKeepsUnhandledLinksAndDismissedDialogsFromStoppingThePage() {
        Intent intent = new Intent().putExtra("web_url", "http://data.example/page").putExtra("web_title", "t");
        WebViewComm activity = Robolectric.buildActivity(WebViewComm.class, intent).setup().get();
        WebView view = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(view);
        // With checkActivities on, starting an activity no app resolves throws, so both the
        // unknown link scheme and the unknown download type find no app here.
        shadowOf(activity.getApplication()).checkActivities(true);
        // True means the WebView does not try to load the link itself.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "mqqwpa://im/chat?uin=10001"));
        web.getDownloadListener().onDownloadStart("http://data.example/report.xyz", "", "", "application/x-xyz", 10);
        // The activity stays open after both attempts that no app could take.
        assertFalse(activity.isFinishing());

        // Results built without a receiver; only whether they were cancelled is read from their
        // shadows.
        JsResult alert = new JsResult(null);
        JsResult confirm = new JsResult(null);
        web.getWebChromeClient().onJsAlert(view, "http://data.example/page", "已保存", alert);
        // Dismissing with Back has to cancel the JsResult, or the page's script would stay waiting
        // for an answer.
        ShadowDialog.getLatestDialog().onBackPressed();
        web.getWebChromeClient().onJsConfirm(view, "http://data.example/page", "确定？", confirm);
        ShadowDialog.getLatestDialog().onBackPressed();
        // Runs anything posted while the dialogs closed before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alert).wasCancelled() && shadowOf(confirm).wasCancelled());
    }
}
