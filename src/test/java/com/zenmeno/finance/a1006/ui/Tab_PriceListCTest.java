/*
 * Robolectric tests drive the quote-list activity Tab_PriceListC against the stub servers: each
 * test sets the static pageFlag, builds the activity, then waits through StubServers.waitFor for
 * the pager's page fragment to show rows. They cover an exchange page with UDP pushes and the
 * detail intent, the stored watch-list order and its editor footer, the value popup, Back inside a
 * tab host, and the toolbar's up arrow. pageFlag and Tab_HomeA.launchCount are static, so they
 * outlive a test; startServer resets launchCount and open sets pageFlag before every build.
 */
package com.zenmeno.finance.a1006.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.MainA;
import com.zenmeno.finance.a1004.ui.EditCustomDragA;
import com.zenmeno.finance.a1005.ui.Tab_Home;
import com.zenmeno.finance.a1005.ui.Tab_HomeA;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.testing.StubServers;
import com.zenmeno.finance.testing.WatchLists;
import com.zenmeno.finance.trading.model.DecimalFormats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Tab_PriceListCTest {

    @Before
    public void startServer() throws Exception {
        // Runs before every test, so every activity built afterwards loads its quotes from the
        // stub servers.
        StubServers.start();
        Tab_HomeA.launchCount = 0; // the pager reopens the page it was left on
    }

    /**
     * pageFlag is static and read while the activity is created, so it must be set before
     * buildActivity; setup() then runs create, start and resume.
     */
    private static ActivityController<Tab_PriceListC> open(String pageFlag) {
        Tab_PriceListC.pageFlag = pageFlag;
        return Robolectric.buildActivity(Tab_PriceListC.class).setup();
    }

    /** The list of the pager's page at position, once it shows rows. */
    private static ListView page(Tab_PriceListC activity, int position, int rows) throws Exception {
        Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // FragmentPagerAdapter tags its pages "android:switcher:" + container id + ":" + position,
        // so a page can be found without going through the adapter.
        String tag = "android:switcher:" + R.id.viewpager + ":" + position;
        // Loading is asynchronous, so this polls until the page fragment exists, has a view, and
        // its list holds at least the requested number of rows.
        StubServers.waitFor(() -> {
            Fragment page = pager.getChildFragmentManager().findFragmentByTag(tag);
            return page != null && page.getView() != null
                    && ((ListView) page.getView().findViewById(R.id.list_view)).getCount() >= rows;
        });
        // The lookup is repeated because the fragment found inside the lambda is not kept.
        return (ListView) pager.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list_view);
    }

    private static PriceData row(ListView list, int i) {
        // Rows are PriceData items; a footer position would not cast.
        return (PriceData) list.getItemAtPosition(i);
    }

    @Test
    public void anExchangePageListsItsQuotesUpdatesARowByPushAndOpensTheDetail() throws Exception {
        // The first page of the "hq" flag is expected to list at least three rows with CONC first.
        Tab_PriceListC activity = open("hq").get();
        ListView list = page(activity, 0, 3);
        assertEquals("CONC", row(list, 0).getPrice_code());
        // The loaded last prices of rows 0 to 2 are kept so that a push is only recognised once it
        // has changed a row's price.
        String[] loaded = {row(list, 0).getPrice_last(), row(list, 1).getPrice_last(), row(list, 2).getPrice_last()};

        // The UDP client starts a second after the load; a pushed quote flashes the row with its new values. Pushes keep
        // changing the data, so each check reads the data and the view together, until they agree on a last price other
        // than the loaded one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Any one row showing its push is enough, since which row is pushed first is not fixed.
        StubServers.waitFor(() -> showsItsPush(list, 0, loaded[0]) || showsItsPush(list, 1, loaded[1])
                || showsItsPush(list, 2, loaded[2]));

        // A row opens the quote detail with that row's values.
        Intent[] detail = new Intent[1];
        // Clicks until the row's price is the same before and after the click and equals the
        // intent's "last" extra, so a push landing between the read and the click cannot break the
        // comparison.
        StubServers.waitFor(() -> {
            String last = row(list, 0).getPrice_last();
            list.performItemClick(list.getChildAt(0), 0, 0);
            detail[0] = shadowOf(activity).getNextStartedActivity();
            return last.equals(row(list, 0).getPrice_last()) && last.equals(detail[0].getStringExtra("last"));
        });
        // The detail screen is PriceFALand, given CONC's code, exchange, exchange name and a
        // decimal count of "2".
        assertEquals(PriceFALand.class.getName(), detail[0].getComponent().getClassName());
        assertEquals("CONC", detail[0].getStringExtra("code"));
        assertEquals("NYMEX", detail[0].getStringExtra("ex"));
        assertEquals("NYMEX", detail[0].getStringExtra("ex_name"));
        assertEquals("2", detail[0].getStringExtra("decimal"));
    }

    /** Whether row i flashes with a pushed last price other than the loaded one, and its change and colour fit it. */
    private static boolean showsItsPush(ListView list, int i, String loaded) {
        PriceData pushed = row(list, i);
        TextView view = (TextView) list.getChildAt(i).findViewById(R.id.price_last);
        String last = pushed.getPrice_last();
        String updown = pushed.getPrice_updown();
        int color = pushed.getLast_textcolor();
        // Any of these means the push is not shown yet: the row is not flagged as a UDP update,
        // its price is still the loaded one, the view's text lags the data, or the text is not in
        // the activity_bg flash colour.
        if (!pushed.isUdp_flag() || last.equals(loaded) || !last.equals(view.getText().toString())
                || view.getCurrentTextColor() != view.getResources().getColor(R.color.activity_bg)) {
            return false;
        }
        // The change is last minus last close; for example last 52.40 and close 52.10 give 0.30,
        // which FORMAT_2 writes as the updown value for a decimal count of 2.
        double change = Double.parseDouble(last) - Double.parseDouble(pushed.getPrice_lastclose());
        java.text.DecimalFormat[] formats = {DecimalFormats.FORMAT_0, DecimalFormats.FORMAT_1, DecimalFormats.FORMAT_2,
                DecimalFormats.FORMAT_3, DecimalFormats.FORMAT_4};
        // The decimal count indexes FORMAT_0 to FORMAT_4, so only 0 to 4 are accepted; the colour
        // code must be 0 for a rise, 1 for a fall and 2 for no change.
        return formats[Integer.parseInt(pushed.getPrice_Decimal())].format(change).equals(updown)
                && color == (change > 0 ? 0 : change < 0 ? 1 : 2);
    }

    @Test
    public void theWatchListPageFollowsTheStoredOrderAndItsFooterOpensTheEditor() throws Exception {
        // Two entries are stored in "X|code" form; the list must show the second part of each as
        // the price code, in stored order.
        WatchLists.store("flag_yb", "ZNYPJY|ZNY100001", "NJSCAE|NJS100001");
        ActivityController<Tab_PriceListC> controller = open("flag_yb");
        Tab_PriceListC activity = controller.get();
        // Three rows means the two quotes plus the footer.
        ListView list = page(activity, 0, 3);
        assertEquals("ZNY100001", row(list, 0).getPrice_code());
        assertEquals("NJS100001", row(list, 1).getPrice_code());

        // The footer row (after the quotes) opens the editor of this flag's list.
        list.performItemClick(null, 2, 0);
        // Position 2 is the footer after the two quotes; a click with a null view still reaches
        // the item click listener.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditCustomDragA.class.getName(), edit.getComponent().getClassName());
        assertEquals("flag_yb", edit.getStringExtra("flag"));

        // The activity is paused and stopped before a new three-entry order is stored, so only the
        // restart can pick it up.
        controller.pause().stop();
        WatchLists.store("flag_yb", "NJSCAE|NJS100001", "JINMAJIA|JIN000100", "ZNYPJY|ZNY100001");
        controller.restart().resume();
        // Four rows are the three stored quotes plus the footer, now in the newly stored order.
        StubServers.waitFor(() -> list.getCount() == 4 && "NJS100001".equals(row(list, 0).getPrice_code()));
        assertEquals("JIN000100", row(list, 1).getPrice_code());
    }

    @Test
    public void theValuePopupSwitchesTheColumnAndTheDetailStyle() throws Exception {
        Tab_PriceListC activity = open("hq").get();
        ListView list = page(activity, 0, 3);
        // The root view is used because the popup button sits on the pager's layout, outside the
        // list.
        View pager = list.getRootView();
        pager.findViewById(R.id.btn_price_param).performClick();
        // The popup is read from the application shadow, which records the latest shown
        // PopupWindow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Choosing the rate makes each row's other column show its updownrate followed by "%"; the
        // wait covers the asynchronous refresh.
        popup.getContentView().findViewById(R.id.price_updownrate).performClick();
        StubServers.waitFor(() -> (row(list, 0).getPrice_updownrate() + "%")
                .equals(((TextView) list.getChildAt(0).findViewById(R.id.price_other)).getText().toString()));
        // The popup button takes the title of the chosen column.
        assertEquals("涨跌幅", ((TextView) pager.findViewById(R.id.btn_price_param)).getText().toString());

        // The same popup's detail entry makes each row show its linear_price_details block.
        popup.getContentView().findViewById(R.id.price_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.linear_price_details).getVisibility());
        // The popup is shown again and taken anew, since its hide entry is clicked on the fresh
        // window.
        pager.findViewById(R.id.btn_price_param).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.price_hide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.linear_price_details).getVisibility());
    }

    @Test
    public void backInTheTabHostTogglesTheDrawerThroughTheCloseBroadcast() throws Exception {
        Tab_PriceListC activity = open("hq").get();
        // A parent activity makes this one act as a tab inside a host, and setCloseOnBack(true)
        // switches Back to the drawer toggling checked below.
        shadowOf(activity).setParent(Robolectric.buildActivity(Activity.class).get());
        activity.setCloseOnBack(true);
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.activity_pricelist_drawableLayout);
        View drawer = activity.findViewById(R.id.drawer);
        // The decor view is drawn into this bitmap at each step, which lets the DrawerLayout's
        // animation advance.
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

        // After a resume the drawer counts as open, so the first Back "closes" it and the second opens it.
        for (int back = 1; back <= 2; back++) {
            activity.onBackPressed();
            // Thirty steps of 20 ms give 600 ms of looper time, enough for the drawer to settle
            // after each Back.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                activity.getWindow().getDecorView().draw(new Canvas(frame));
            }
            // After the first Back the drawer is closed; after the second it is open.
            assertEquals(back == 2, drawerLayout.isDrawerOpen(drawer));
        }
    }

    @Test
    public void onItsOwnTheUpArrowFinishesWithTheMarketFlagAndAsMainAsTabNoneShows() {
        // Home's btn_05 starts Tab_PriceListC, and its started intent is used to build the screen
        // standalone, where the toolbar has a navigation icon.
        Tab_Home home = Robolectric.buildActivity(Tab_Home.class).setup().get();
        home.findViewById(R.id.btn_05).performClick();
        Tab_PriceListC activity = Robolectric.buildActivity(Tab_PriceListC.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.my_awesome_toolbar);
        Tab_PriceListC.pageFlag = "flag_yb"; // as Tab_Home2015A's button leaves it
        // The navigation button is found as the toolbar child ImageButton whose drawable is the
        // navigation icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
        // The up arrow finishes the screen and resets pageFlag to "hq".
        assertTrue(activity.isFinishing());
        assertEquals("hq", Tab_PriceListC.pageFlag);

        // Given MainA as parent before setup, the screen is built as a tab and its toolbar gets no
        // navigation icon.
        ActivityController<Tab_PriceListC> tab = Robolectric.buildActivity(Tab_PriceListC.class);
        shadowOf(tab.get()).setParent(Robolectric.buildActivity(MainA.class).get());
        assertNull(((Toolbar) tab.setup().get().findViewById(R.id.my_awesome_toolbar)).getNavigationIcon());
    }
}
