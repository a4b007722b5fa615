/*
 * Checks Tab_PriceListC's sliding pager and its list pages. It covers how many pages each mode
 * builds and which controller argument each page gets, the exchange title and selectedIndex
 * following the current page, a column or detail-style choice carrying across pages, pushed quotes
 * being matched on the main thread, and loads or delayed starts that end after a page is hidden or
 * destroyed. open sets the static mode flags, builds the activity and returns the
 * PricelistSlidingFC in container_body. tearDown undoes the static state, so later tests begin in
 * hq mode without detail style. ListHost hosts PriceListFragment2 and PricelistSlidingF directly
 * and records their load count and drawer state.
 */
package com.zenmeno.finance.a1006.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.a1005.ui.Tab_HomeA;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.ui.Tab_PriceListC;
import com.zenmeno.finance.m1010.contract.HomeView;
import com.zenmeno.finance.testing.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab_PriceListC's pager: its pages per mode, the title and saved index following the page, and its list pages. */
@RunWith(RobolectricTestRunner.class)
public class PricelistCPagerTest {
    /**
     * Held so tearDown can pause, stop and destroy the activity; a test that destroys it itself
     * sets this field to null.
     */
    private ActivityController<Tab_PriceListC> controller;

    @After
    public void tearDown() {
        // Static fields outlive each test, so detailStyle and flag are reset here.
        if (controller != null) controller.pause().stop().destroy();
        PricelistSlidingF.detailStyle = false;
        PricelistSlidingF.flag = "hq";
    }

    private PricelistSlidingFC open(String pageFlag) throws Exception {
        // pageFlag is static and must be set before buildActivity for the pager to be built in
        // that mode.
        StubServers.start();
        Tab_PriceListC.pageFlag = pageFlag;
        Tab_HomeA.launchCount = 0; // the pager reopens the page it was left on
        controller = Robolectric.buildActivity(Tab_PriceListC.class).setup();
        // Idling the main looper lets the pager's fragment transactions finish before the fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (PricelistSlidingFC) controller.get().getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static Fragment page(PricelistSlidingFC fc, ViewPager pager, int position) {
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so the
        // page is found by that tag, and a page not yet instantiated gives null.
        return fc.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    @Test
    public void hqPagesListExchangesAndTitleFollowsPage() throws Exception {
        PricelistSlidingFC fc = open("hq");
        ViewPager pager = (ViewPager) fc.getView().findViewById(R.id.viewpager);
        TextView title = (TextView) controller.get().findViewById(R.id.exchangeNameTV);
        // In hq mode the pager has four pages; page 0 is a list page for its exchange, and the
        // title shows the same name.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("list", page(fc, pager, 0).getArguments().getString("controller"));
        assertEquals("NYMEX", page(fc, pager, 0).getArguments().getString("selected"));
        assertEquals("NYMEX", title.getText().toString());

        // Moving without smooth scrolling and then idling fires the page change at once, after
        // which the title and selectedIndex follow page 2.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北油所", title.getText().toString());
        assertEquals(2, fc.selectedIndex);
    }

    @Test
    public void ybFirstPageIsTheWatchList() throws Exception {
        PricelistSlidingFC fc = open("flag_yb");
        ViewPager pager = (ViewPager) fc.getView().findViewById(R.id.viewpager);
        // Watch-list mode builds ten pages, and the first is a custom page carrying the flag_yb
        // flag.
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals("custom", page(fc, pager, 0).getArguments().getString("controller"));
        assertEquals("flag_yb", page(fc, pager, 0).getArguments().getString("flag"));
        assertEquals("自选", ((TextView) controller.get().findViewById(R.id.exchangeNameTV)).getText().toString());
    }

    /** The list page at position once it shows its rows. */
    private static PriceListFragment listed(PricelistSlidingFC fc, ViewPager pager, int position) throws Exception {
        // Waits until the page's list view has at least one row, so its data has loaded before the
        // page is used.
        StubServers.waitFor(() -> ((ListView) page(fc, pager, position).getView().findViewById(R.id.list_view)).getCount() > 0);
        return (PriceListFragment) page(fc, pager, position);
    }

    private static void choose(View page, int option) {
        // The parameter button opens a popup window, and the option is clicked inside the latest
        // popup Robolectric recorded.
        page.findViewById(R.id.btn_price_param).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
    }

    @Test
    public void aPageLeftOnADayColumnReturnsInTheDetailStyleAnotherPageChose() throws Exception {
        PricelistSlidingFC fc = open("hq");
        ViewPager pager = (ViewPager) fc.getView().findViewById(R.id.viewpager);
        // Page 0 picks the high column, then page 1 picks the detail style.
        choose(listed(fc, pager, 0).getView(), R.id.price_high);
        pager.setCurrentItem(1, false);
        choose(listed(fc, pager, 1).getView(), R.id.price_detail);

        // Back on page 0, the detail style chosen on the other page replaces its column: the
        // button shows the detail label and the first row's detail section is visible.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        View first = page(fc, pager, 0).getView();
        assertEquals("涨跌", ((TextView) first.findViewById(R.id.btn_price_param)).getText().toString());
        assertEquals(View.VISIBLE, ((ListView) first.findViewById(R.id.list_view)).getChildAt(0)
                .findViewById(R.id.linear_price_details).getVisibility());
    }

    /** The thread that matches a push for the row's code with the list's rows. */
    private static Thread matchingThread(Handler handler, PriceData row) throws Exception {
        Thread[] reader = new Thread[1];
        // The anonymous PriceData records whichever thread reads its code, which is the thread on
        // which the page matches the push against its rows.
        PriceData push = new PriceData() {
            @Override
            public String getPrice_code() {
                reader[0] = Thread.currentThread();
                return super.getPrice_code();
            }
        };
        // Copying the code and prices from an existing row makes the push match that row, and
        // quotetime is set to 1.
        push.setPrice_code(row.getPrice_code());
        push.setPrice_quotetime("1");
        push.setPrice_last(row.getPrice_last());
        push.setPrice_high(row.getPrice_high());
        push.setPrice_low(row.getPrice_low());
        // Message 903 carries the push to the page's handler, and the wait ends once the code has
        // been read.
        handler.obtainMessage(903, push).sendToTarget();
        StubServers.waitFor(() -> reader[0] != null);
        return reader[0];
    }

    @Test
    public void pushesChangeTheRowsOnTheMainThreadAndStopWithThePage() throws Exception {
        PricelistSlidingFC fc = open("hq");
        ViewPager pager = (ViewPager) fc.getView().findViewById(R.id.viewpager);
        PriceListFragment page = listed(fc, pager, 0);
        ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        // The thread that matched the push must be the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), matchingThread(page.handler, (PriceData) list.getItemAtPosition(0)));

        // Paused within the second before the UDP client starts, the page starts none; resumed, it starts one again.
        controller.pause();
        assertFalse(page.handler.hasMessages(962));
        controller.resume();
        assertTrue(page.handler.hasMessages(962));
    }

    @Test
    public void aLoadEndingAfterThePageIsGoneStartsNoOther() throws Exception {
        PricelistSlidingFC fc = open("hq");
        ViewPager pager = (ViewPager) fc.getView().findViewById(R.id.viewpager);
        View progress = controller.get().findViewById(R.id.main_progress);
        // The page is detached while the load it starts here is under way.
        listed(fc, pager, 0).setUserVisibleHint(true);
        // The activity is destroyed while the load runs, and controller is nulled so tearDown does
        // not destroy it a second time; the wait passes once main_progress is GONE.
        controller.destroy();
        controller = null;
        StubServers.waitFor(() -> progress.getVisibility() == View.GONE);
    }

    /** A host for PriceListFragment2 and PricelistSlidingF (the app hosts them nowhere yet); it counts the loads under way and keeps the drawer state. */
    public static class ListHost extends FragmentActivity
            implements PriceListFragment2.OnPriceItemSelectedListener, PriceListCallback, LoadingListener, HomeView {
        /**
         * loading rises in onPreExecute and falls in onPostExecute, so zero means every started
         * load has ended.
         */
        int loading;
        boolean drawOpen;

        @Override
        public void setDrawOpen(boolean open) {
            drawOpen = open;
        }

        @Override
        public void setTopNewsTitle(String title) {
        }

        @Override
        public void openReferenceAD(String url) {
        }

        @Override
        public void onPreExecute() {
            loading++;
        }

        @Override
        public void onPostExecute() {
            loading--;
        }

        @Override
        public void setCloseOnBack(boolean closeOnBack) {
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void openPriceDetail(String flag, String code, String name, String selected, String ex, String decimal,
                String last, String open, String high, String low, String lastClose, String upDown, String upDownRate,
                String time, String pStart, String pMiddle, String pEnd, String pDraw) {
        }

        @Override
        public void onpriceitemListsSelected(String flag, String id, String title, String alpId, String customs,
                String position, String last, String open, String high, String low, String lastclose, String updown,
                String updownrate, String quotetime, String start, String middle, String end, String draw) {
        }
    }

    @Test
    public void theOtherListPageMatchesPushesOnTheMainThreadAndLeavesNoStartOrLoadBehind() throws Exception {
        StubServers.start();
        ActivityController<ListHost> host = Robolectric.buildActivity(ListHost.class).setup();
        // The page is built by hand with the flag, exchange and controller arguments a pager would
        // give it, and commitNow attaches it synchronously.
        PriceListFragment2 page = new PriceListFragment2();
        Bundle args = new Bundle();
        args.putString("flag", "hq");
        args.putString("selected", "NYMEX");
        args.putString("controller", "list");
        page.setArguments(args);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Marking the page visible starts its load.
        page.setUserVisibleHint(true);
        StubServers.waitFor(() -> page.listView.getCount() > 0);
        assertSame(Looper.getMainLooper().getThread(), matchingThread(page.handler, (PriceData) page.listView.getItemAtPosition(0)));

        // Left on the high column and hidden while another page chooses the detail style, it starts no UDP client;
        // shown again, it takes the detail style.
        choose(page.getView(), R.id.price_high);
        // The page is hidden while on the high column, and setting the static detailStyle acts as
        // another page choosing the detail style; no 962 message may be queued meanwhile.
        page.setUserVisibleHint(false);
        PricelistSlidingF.detailStyle = true;
        assertFalse(page.handler.hasMessages(962));
        // When shown again, the page must take the detail label.
        page.setUserVisibleHint(true);
        assertEquals("涨跌", ((TextView) page.getView().findViewById(R.id.btn_price_param)).getText().toString());

        // Its load ends after the host is gone and starts no other.
        host.destroy();
        StubServers.waitFor(() -> host.get().loading == 0);
    }

    @Test
    public void aWatchListPagerKeepsItsModeWhenItsViewIsMadeAgain() {
        ListHost host = Robolectric.buildActivity(ListHost.class).setup().get();
        // The static flag is set before the fragment is made; detach and attach then make the same
        // instance build its view again, and the rebuilt pager must still have no pages.
        PricelistSlidingF.flag = "flag_yb";
        PricelistSlidingF pager = new PricelistSlidingF();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
        host.getSupportFragmentManager().beginTransaction().detach(pager).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(pager).commitNow();
        assertEquals(0, ((ViewPager) pager.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void theMarketPagersDrawerTellsItsHostWhenItOpensAndCloses() throws Exception {
        StubServers.start();
        ListHost host = Robolectric.buildActivity(ListHost.class).setup().get();
        // A Toolbar is put in the static field before the fragment is added and cleared at the
        // end, so it does not carry into other tests.
        PricelistSlidingF.toolbar = new Toolbar(host);
        PricelistSlidingF pager = new PricelistSlidingF();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout drawer = (DrawerLayout) pager.getView().findViewById(R.id.drawer_layout);
        // Opening and closing without animation must call setDrawOpen on the host with true and
        // then with false.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(host.drawOpen);
        drawer.closeDrawer(Gravity.START, false);
        assertFalse(host.drawOpen);
        PricelistSlidingF.toolbar = null;
    }
}
