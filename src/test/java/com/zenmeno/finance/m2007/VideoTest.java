/*
 * Tests the video screens against StubServers. VideoA pages through category lists in a ViewPager,
 * with two videos a row, an optional header and a footer that loads the next page. VideoDetailA
 * shows one video with related ones. page and footerText reach the list and the footer row. The
 * tests cover paging, retrying a failed page, leaving the screen while a page loads, a category
 * tab's grid, and opening a related video.
 */
package com.zenmeno.finance.m2007;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.m2007.tools.VideoItem;
import com.zenmeno.finance.m2007.ui.VideoA;
import com.zenmeno.finance.m2007.ui.VideoDetailA;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() throws Exception {
        StubServers.start();
    }

    /**
     * Assumes the pager's children are in tab order, child index matching the tab.
     */
    private static ListView page(VideoA activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        return (ListView) pager.getChildAt(index).findViewById(R.id.lv_video);
    }

    /** All categories: the first video heads the list, the next 29 plus a blank fill 15 rows; the footer pages on. */
    @Test
    public void videoAListsTheVideosAndPagesOnToTheRest() throws Exception {
        VideoA activity = Robolectric.buildActivity(VideoA.class).setup().get();
        StubServers.waitFor(() -> page(activity, 0).getAdapter().getCount() > 2);
        ListView list = page(activity, 0);
        assertEquals("热点：非农数据解读 第1期",
                ((TextView) list.findViewById(R.id.tv_head_title)).getText().toString());
        // Index 0 is the header, rows 1 to 15 hold 29 videos and a blank, and index 16 is the
        // footer.
        assertEquals(1 + 15 + 1, list.getAdapter().getCount());

        // Position 16 is the footer, which loads the next page.
        list.performItemClick(null, 16, 0);
        // The next page adds three rows, 15 becoming 18, and the footer moves to index 19.
        StubServers.waitFor(() -> list.getAdapter().getCount() == 1 + 18 + 1);

        // The header row opens the first video, VID 2001.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailA.class.getName(), open.getComponent().getClassName());
        assertEquals("2001", open.getStringExtra("VID"));
    }

    private static TextView footerText(ListView list) {
        // Builds the last row with no view to recycle, so the text read is what the adapter
        // currently gives its footer.
        return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.newsmore);
    }

    /** A next page that fails (no connection) leaves the footer where it was, and tapping it again loads the page. */
    @Test
    public void aFailedNextPageIsLoadedByTappingTheFooterAgain() throws Exception {
        VideoA activity = Robolectric.buildActivity(VideoA.class).setup().get();
        // 17 rows is the first page fully loaded: header, 15 rows, footer.
        StubServers.waitFor(() -> page(activity, 0).getAdapter().getCount() == 17);
        ListView list = page(activity, 0);
        // The tap happens while https is unreachable, so the page fails and the footer shows the
        // retry text.
        StubServers.unreachable("https", () -> {
            list.performItemClick(null, 16, 0);
            StubServers.waitFor(() -> "加载失败，点击重试".equals(footerText(list).getText().toString()));
        });
        // The failure added no rows, so the footer is still at 16, and the same tap now loads the
        // page.
        list.performItemClick(null, 16, 0);
        StubServers.waitFor(() -> list.getAdapter().getCount() == 1 + 18 + 1);
    }

    /** Leaving the screen while a next page loads: its failure, or its arrival with the header, crashes nothing. */
    @Test
    public void aPageThatFailsOrArrivesAfterTheScreenIsLeftIsDropped() throws Exception {
        // Runs the same steps once with the page failing and once with it arriving.
        for (boolean fails : new boolean[]{true, false}) {
            ActivityController<VideoA> screen = Robolectric.buildActivity(VideoA.class).setup();
            StubServers.waitFor(() -> page(screen.get(), 0).getAdapter().getCount() == 17);
            ListView list = page(screen.get(), 0);
            TextView more = footerText(list);
            StubServers.Step leave = () -> {
                list.performItemClick(null, 16, 0);
                // The screen is destroyed right after the tap, before the page's answer arrives.
                screen.pause().stop().destroy();
                // Waits for whichever outcome this pass expects, then idles so that callbacks
                // posted to the destroyed screen run inside the test and any crash shows here.
                StubServers.waitFor(() -> fails ? "加载失败，点击重试".equals(more.getText().toString())
                        : list.getAdapter().getCount() == 1 + 18 + 1);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            };
            // Only the failing pass runs with https unreachable.
            if (fails) StubServers.unreachable("https", leave);
            else leave.run();
        }
    }

    @Test
    public void aCategoryTabListsOnlyItsVideosAndAGridImageOpensOne() throws Exception {
        VideoA activity = Robolectric.buildActivity(VideoA.class).setup().get();
        StubServers.waitFor(() -> page(activity, 1).getAdapter().getCount() > 2);
        ListView list = page(activity, 1);
        // 热点 (V2): nine videos and a blank in five rows, no header shown
        assertEquals(1 + 5 + 1, list.getAdapter().getCount());
        // Index 5 is the last of the five rows, holding the ninth video and a blank second slot.
        android.view.View row = list.getAdapter().getView(5, null, list);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_title_2)).getText().toString());
        row.findViewById(R.id.iv_bg_2).performClick();
        // The blank slot starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        row.findViewById(R.id.iv_bg_1).performClick();
        assertEquals("2033", shadowOf(activity).getNextStartedActivity().getStringExtra("VID"));
    }

    @Test
    public void videoDetailShowsTheVideoAndItsCategoryAndOpensARelatedOne() throws Exception {
        VideoDetailA activity = Robolectric.buildActivity(VideoDetailA.class,
                new Intent().putExtra("VID", "2002")).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.video_title);
        StubServers.waitFor(() -> title.getText().length() > 0);
        assertEquals("名家论金 第1期", title.getText().toString());
        RecyclerView related = (RecyclerView) activity.findViewById(R.id.video_related_list);
        // Eight related videos are listed.
        assertEquals(8, related.getAdapter().getItemCount());

        // A VideoItem with only vid set is enough, and the same activity reloads with that video's
        // title.
        activity.onVideoClick(new VideoItem() {{ vid = "2006"; }});
        StubServers.waitFor(() -> "名家看汇市 第2期".equals(title.getText().toString()));
    }
}
