/*
 * Robolectric tests of the flash-news screens against the stub servers: loading and paging the
 * list, pushed items through the M1005LiveS service and the M1005LiveR receiver, notifications and
 * their sound, the a1005 FreshNewsFA, and recreation. A push goes from the service's onUDP_push as
 * a package-bound broadcast carrying the text in "onUDP_push"; the receiver turns it into a
 * notification. PUSH is one news item reused across tests, and the shared Application's shadow
 * records started services, broadcasts and notifications.
 */
package com.zenmeno.finance.m1005;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.ScreenUtil;
import com.zenmeno.finance.m1005.fragment.FreshNewsf;
import com.zenmeno.finance.m1005.model.FreshNew;
import com.zenmeno.finance.m1005.model.M1005LiveR;
import com.zenmeno.finance.m1005.model.M1005LiveS;
import com.zenmeno.finance.m1005.ui.FreshNewsFA;
import com.zenmeno.finance.m1010.ui.NewsDetailViewFA;
import com.zenmeno.finance.m2006.ui.WebViewComm;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreshNewsTest {
    /**
     * Its id, title and publish time are checked later against the notification intent's extras.
     */
    static final String PUSH = "{\"newsid\":\"201612141000000099\",\"newstitle\":\"金价突破1200美元\","
            + "\"publishtime\":\"2016-12-14 10:00:00\",\"newstype\":\"1\",\"importantlevel\":\"3\",\"newsanal\":\"||\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServers.start();
    }

    private static ListView list(FreshNewsFA activity) {
        return (ListView) activity.findViewById(R.id.fresh_list);
    }

    private static FreshNew.NewsItem item(FreshNewsFA activity, int position) {
        // Every adapter item except the last is a NewsItem; the last is the footer.
        return (FreshNew.NewsItem) list(activity).getAdapter().getItem(position);
    }

    @Test
    public void listsTheServersFlashNewsAndAddsAPushedItemWithItsNotification() throws Exception {
        FreshNewsFA activity = Robolectric.buildActivity(FreshNewsFA.class).setup().get();
        // Opening the screen starts M1005LiveS; the shadow only records the intent and does not
        // run the service.
        assertEquals(M1005LiveS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The footer alone gives a count of 1, so more than 1 means data arrived.
        StubServers.waitFor(() -> list(activity).getAdapter().getCount() > 1);
        // first page: 20 rows of which types 118 and 119 are not shown
        assertEquals(18 + 1, list(activity).getAdapter().getCount());
        assertEquals("美联储主席：将继续密切关注通胀走势，必要时调整政策。", item(activity, 0).getNewsTitle());

        // The service is created by hand because the started one never runs, and destroyed in
        // finally so it does not outlive the test.
        ServiceController<M1005LiveS> service = Robolectric.buildService(M1005LiveS.class).create();
        AtomicInteger tries = new AtomicInteger();
        try {
            StubServers.waitFor(() -> {
                // The item is pushed on the first poll and again every 25 polls until the list
                // shows it on top.
                if (tries.getAndIncrement() % 25 == 0) StubServers.pushNews(PUSH);
                return item(activity, 0).getNewsTitle().equals("金价突破1200美元");
            });
        } finally {
            service.destroy();
        }
        // The pushed item adds one row at the top.
        assertEquals(18 + 2, list(activity).getAdapter().getCount());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The notification's PendingIntent holds single-entry lists for the one pushed item, and
        // position "0".
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NewsDetailViewFA.class.getName(), open.getComponent().getClassName());
        assertEquals(Arrays.asList("201612141000000099"), open.getStringArrayListExtra("newsData_ids"));
        assertEquals(Arrays.asList("金价突破1200美元"), open.getStringArrayListExtra("newsData_titles"));
        assertEquals(Arrays.asList("2016-12-14 10:00:00"), open.getStringArrayListExtra("newsData_times"));
        assertEquals(Arrays.asList("NEWS_KUAI_XUN"), open.getStringArrayListExtra("newsData_columns"));
        assertEquals("0", open.getStringExtra("news_position"));

        // The notification opens the item's page, which the server serves from the pushed item.
        NewsDetailViewFA detail = Robolectric.buildActivity(NewsDetailViewFA.class, open).setup().get();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.keepvPager);
        // instantiateItem returns the fragment of page 0, whose WebView URL points at the stub
        // server rendering the pushed item.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        String url = ((WebView) page.getView().findViewById(R.id.detail_wv)).getUrl();
        assertTrue(new NetworkUtils().fetch(url).contains("<h1>金价突破1200美元</h1>"));
    }

    private static String values(FreshNewsFA activity, int position) {
        // A fresh row is built with a null convertView, so no recycled content leaks in.
        View row = list(activity).getAdapter().getView(position, null, list(activity));
        return ((TextView) row.findViewById(R.id.fresh_values)).getText().toString();
    }

    @Test
    public void rowsShowWhatADataReleaseMovesAndTheFooterLoadsThePageAfterTheLastItem() throws Exception {
        FreshNewsFA activity = Robolectric.buildActivity(FreshNewsFA.class).setup().get();
        StubServers.waitFor(() -> list(activity).getAdapter().getCount() > 1);
        // Row 1 holds previous, forecast and published values with the sides they favour, row 3
        // three values with an impact note, and plain news row 0 nothing.
        assertEquals("前值 22.8万  预期 18.0万  公布 26.1万  利多 美元  利空 黄金", values(activity, 1));
        assertEquals("前值 0.3%  预期 0.2%  公布 0.2%  影响较小", values(activity, 3));
        assertEquals("", values(activity, 0));
        int footer = list(activity).getAdapter().getCount() - 1;
        // The footer click loads the next page, which grows the list to 22 rows plus the footer.
        list(activity).performItemClick(null, footer, 0);
        StubServers.waitFor(() -> list(activity).getAdapter().getCount() == 22 + 1);
        assertEquals("印度黄金进口量环比增长。", item(activity, 21).getNewsTitle());
    }

    @Test
    public void theSoundSwitchChoosesBetweenTheRingtoneAndSilence() {
        FreshNewsFA activity = Robolectric.buildActivity(FreshNewsFA.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.beep)).performClick();
        assertTrue(UserPreferences.isFreshNewsFaSoundsOpen(app));
        assertEquals("已打开设置铃声", ShadowToast.getTextOfLatestToast());
        // With a ringtone stored, a push through the receiver posts a notification whose channel
        // carries that sound.
        UserPreferences.setLiveNotifySounds(app, "content://media/internal/audio/media/7");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new M1005LiveR().onReceive(app, new Intent().putExtra("onUDP_push", PUSH));
        assertEquals("content://media/internal/audio/media/7", sound(manager).toString());

        ((CheckBox) activity.findViewById(R.id.beep)).performClick();
        // The second click turns sound off, and the next notification's channel has no sound.
        assertEquals("已打开静音", ShadowToast.getTextOfLatestToast());
        new M1005LiveR().onReceive(app, new Intent().putExtra("onUDP_push", PUSH));
        assertNull(sound(manager));
    }

    /** The sound of the last notification's channel (from Android 8 the channel carries it). */
    private static Uri sound(NotificationManager manager) {
        return manager.getNotificationChannel(shadowOf(manager).getAllNotifications().get(0).getChannelId()).getSound();
    }

    @Test
    public void theOlderScreenStartsItsSwitchFromTheSavedSoundChoiceAndShowsItsIndicatorAndAd() {
        // The saved preference and the ad entries are written before the screen is created, so it
        // reads them while starting.
        UserPreferences.setFreshNewsFaSoundsOpen(app, true);
        app.getSharedPreferences("com.fx678.finance.ad", 0).edit().putString("keyLIVE", "LIVE")
                .putString("titleLIVE", "开户").putString("urlLIVE", "http://data.example/ad").commit();
        com.zenmeno.finance.a1005.ui.FreshNewsFA activity =
                Robolectric.buildActivity(com.zenmeno.finance.a1005.ui.FreshNewsFA.class).setup().get();
        assertTrue(((CheckBox) activity.findViewById(R.id.news_switch)).isChecked());
        View gif = activity.findViewById(R.id.gifView2);
        // measure(0, 0) is UNSPECIFIED in both directions, so the view reports its own size,
        // expected as 45 by 9 dp.
        gif.measure(0, 0);
        assertEquals(ScreenUtil.dpToPx(app, 45) + "x" + ScreenUtil.dpToPx(app, 9), gif.getMeasuredWidth() + "x" + gif.getMeasuredHeight());
        Button ad = (Button) activity.findViewById(R.id.live_button);
        assertEquals("开户", ad.getText().toString());
        // The ad button opens WebViewComm with the stored url.
        ad.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewComm.class.getName(), page.getComponent().getClassName());
        assertEquals("http://data.example/ad", page.getStringExtra("web_url"));
    }

    private static long newsLists(android.support.v4.app.FragmentActivity activity) {
        // Counts FreshNewsf fragments in the activity's support fragment manager.
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FreshNewsf).count();
    }

    /** Turning the device rebuilds either version of the screen with one flash-news list, not two. */
    @Test
    public void aRecreatedScreenKeepsOneNewsList() {
        // recreate() rebuilds the activity from saved state, where a restored list plus a newly
        // added one would count two.
        assertEquals(1, newsLists(Robolectric.buildActivity(FreshNewsFA.class).setup().recreate().get()));
        assertEquals(1, newsLists(Robolectric.buildActivity(com.zenmeno.finance.a1005.ui.FreshNewsFA.class).setup().recreate().get()));
    }

    @Test
    public void onlyAPushThatParsesAsNewsIsRebroadcastAndNotified() {
        M1005LiveS service = Robolectric.buildService(M1005LiveS.class).create().get();
        try {
            // A text that does not parse as news sends no broadcast.
            service.onUDP_push(" not news ");
            assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
            // The trailing newline is dropped: the broadcast carries PUSH exactly and is bound to
            // the app's package.
            service.onUDP_push(PUSH + "\n");
            Intent sent = shadowOf(app).getBroadcastIntents().get(0);
            assertEquals(PUSH, sent.getStringExtra("onUDP_push"));
            assertEquals(app.getPackageName(), sent.getPackage());
        } finally {
            service.onDestroy();
        }
        // A broken item reaching the receiver posts no notification.
        new M1005LiveR().onReceive(app, new Intent().putExtra("onUDP_push", "{broken"));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }
}
