/*
 * Drives the quote detail screen PriceFALand with Robolectric against StubServers: open builds the
 * intent extras the screen reads, StubServers.pushNews sends quotes that reach the screen through
 * its UDP subscription, and the helpers read header text views and the K-line chart inside the
 * fragment container. Each test opens one controller, which tearDown pauses, stops and destroys so
 * the screen's push handling ends between tests. Pushes are often repeated inside waitFor because
 * the subscription reaches the server asynchronously.
 */
package com.zenmeno.finance.a1006.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000kline.bean.KLineBean;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.testing.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quote detail of XAU (last close 1268.35) against the stand-in quote server and its pushes. */
@RunWith(RobolectricTestRunner.class)
public class PriceFALandTest {
    /**
     * Current time in whole seconds, the unit used by quotetime.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private ActivityController<PriceFALand> controller;
    private PriceFALand activity;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Every screen opens on exchange WGJS with last 1270.10 and lastclose 1268.35; callers add
     * K-line extras through the extras intent.
     */
    private void open(String code, Intent extras) {
        Intent intent = new Intent().putExtras(extras)
                .putExtra("flag", "hq").putExtra("code", code).putExtra("ex", "WGJS").putExtra("selected", "WGJS")
                .putExtra("name", "现货黄金").putExtra("decimal", "2").putExtra("last", "1270.10")
                .putExtra("lastclose", "1268.35").putExtra("time", "1528000000").putExtra("p_start", "06:00")
                .putExtra("p_middle", "18:00").putExtra("p_end", "06:00").putExtra("p_draw", "288");
        controller = Robolectric.buildActivity(PriceFALand.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Builds a pushed quote whose high and low equal last and whose lastclose matches the
     * screen's, so changes are measured from 1268.35.
     */
    private static String quote(String code, String last, long time) {
        return "{\"code\":\"" + code + "\",\"excode\":\"WGJS\",\"last\":\"" + last + "\",\"high\":\"" + last
                + "\",\"low\":\"" + last + "\",\"lastclose\":\"1268.35\",\"quotetime\":\"" + time
                + "\",\"volume\":\"10\",\"average\":\"1268.35\"}";
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The charts live in the fragment inside fragment_container, so they are looked up there
     * rather than on the activity.
     */
    private CombinedChart chart(int id) {
        return (CombinedChart) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getView().findViewById(id);
    }

    /**
     * Idling the main looper lets the click's posted UI work run before the test reads views.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the popup from a button, then clicks a choice inside it.
     */
    private void choose(int buttonId, int choiceId) {
        click(buttonId);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(choiceId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ZZZ is unknown to the server, so only the pushes sent here reach the screen. */
    @Test
    public void headerShowsTheExtrasAndFollowsPushesForItsCode() throws Exception {
        open("ZZZ", new Intent());
        assertEquals("现货黄金", text(R.id.title));
        assertEquals("1270.10", text(R.id.nowvalue));
        // 1270.10 - 1268.35 = +1.75, and 1.75 / 1268.35 is about 0.138%, shown as +0.14%.
        assertEquals("+1.75", text(R.id.updownvalue));
        assertEquals("+0.14%", text(R.id.updownpercent));

        // A quote for another code and a message carrying newstitle are both ignored by the
        // header.
        activity.onUDP_push(quote("XAG", "1300.00", now));
        activity.onUDP_push("{\"newstitle\":\"x\",\"code\":\"ZZZ\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1270.10", text(R.id.nowvalue));

        String push = quote("ZZZ", "1260.00", now);
        StubServers.waitFor(() -> {
            StubServers.pushNews(push); // again until the screen's subscription has reached the server
            return text(R.id.nowvalue).equals("1260.00");
        });
        // 1260.00 - 1268.35 = -8.35, and -8.35 / 1268.35 is about -0.658%, shown as -0.66%.
        assertEquals("-8.35", text(R.id.updownvalue));
        assertEquals("-0.66%", text(R.id.updownpercent));
        assertEquals(new QuoteUtils().formatTime(String.valueOf(now)), text(R.id.timenow));
    }

    @Test
    public void intradayChartLoadsAroundTheLastCloseAndTakesPushes() throws Exception {
        open("XAU", new Intent());
        StubServers.waitFor(() -> activity.findViewById(R.id.pb).getVisibility() == View.GONE
                && !text(R.id.tv_price3).isEmpty());
        // The middle price label is the last close, and the first time label is the session start
        // from p_start.
        assertEquals("1268.35", text(R.id.tv_price3));
        assertEquals("06:00", text(R.id.tv_time1));
        // The farthest price from the last close sets the scale: the top label.
        StubServers.waitFor(() -> {
            StubServers.pushNews(quote("XAU", "1400.00", now));
            return text(R.id.tv_price1).equals("1400.00");
        });
        // The scale is symmetric about 1268.35: the top is 1400.00, 131.65 above, so the bottom is
        // 1268.35 - 131.65 = 1136.70.
        assertEquals("1136.70", text(R.id.tv_price5));
    }

    @Test
    public void kLineLoadsSwitchesIndicatorAndPeriodAndMergesPushes() throws Exception {
        open("XAU", new Intent().putExtra("k_flag", true).putExtra("timeflag", "day").putExtra("timeValue", 6));
        StubServers.waitFor(() -> !text(R.id.parameter_ma0).isEmpty());
        // A day K-line loads 150 bars with MACD as the default indicator.
        assertEquals(150, chart(R.id.kline_chart_master).getXValCount());
        assertEquals("MACD(12,26,9)", text(R.id.parameter_index_default));
        assertTrue(text(R.id.parameter_ma0).startsWith("MA5:"));

        choose(R.id.btn_kline_index, R.id.kline_index_sar);
        assertEquals("SAR", text(R.id.btn_kline_index));
        assertEquals("SAR(4,2,20)", text(R.id.parameter_index_default));

        // Pushes within the day update the newest bar: its candle spans their high and low (value: the middle).
        StubServers.waitFor(() -> {
            StubServers.pushNews(quote("XAU", "1400.00", now));
            StubServers.pushNews(quote("XAU", "1000.00", now));
            // Within the newest day the bar takes high 1400 and low 1000, and its candle value is
            // the middle, (1400 + 1000) / 2 = 1200.
            return chart(R.id.kline_chart_master).getCandleData().getDataSetByIndex(0).getEntryForXIndex(149).getVal() == 1200f;
        });
        assertEquals(150, chart(R.id.kline_chart_master).getXValCount());

        // A push more than a day after the newest bar opens the next one.
        StubServers.pushNews(quote("XAU", "1401.00", now + 3 * 86400));
        StubServers.waitFor(() -> chart(R.id.kline_chart_master).getXValCount() == 151);

        CombinedChart dayChart = chart(R.id.kline_chart_master);
        choose(R.id.btn_kline_min, R.id.kline_min30);
        assertEquals("30分钟", text(R.id.btn_kline_min));
        // Changing period builds a new chart, but the SAR indicator choice carries over.
        assertNotSame(dayChart, chart(R.id.kline_chart_master));
        StubServers.waitFor(() -> !text(R.id.parameter_ma0).isEmpty());
        assertEquals("SAR(4,2,20)", text(R.id.parameter_index_default));
        // Pushes inside the newest half hour move that bar with the header's price; they open no bar.
        StubServers.waitFor(() -> {
            long time = System.currentTimeMillis() / 1000;
            StubServers.pushNews(quote("XAU", "1400.00", time));
            StubServers.pushNews(quote("XAU", "1000.00", time));
            return text(R.id.nowvalue).equals("1000.00")
                    && chart(R.id.kline_chart_master).getCandleData().getDataSetByIndex(0).getEntryForXIndex(149).getVal() == 1200f;
        });
        assertEquals(150, chart(R.id.kline_chart_master).getXValCount());
    }

    @Test
    public void tickPanelListsTheNewestTenTicks() throws Exception {
        open("XAU", new Intent());
        click(R.id.btn_fenbi);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_fenbi).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.fenbiListView);
        // Pushes one tick at a time until the list shows ten rows; the i < 500 assertion stops the
        // loop if rows never arrive.
        for (int i = 1; list.getAdapter().getCount() < 10; i++) {
            StubServers.pushNews(quote("XAU", "1300.0" + (i % 10), now + i));
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(i < 500);
        }
        StubServers.waitFor(() -> {
            StubServers.pushNews(quote("XAU", "1311.00", now + 600));
            // The newest tick is row 0, and the list stays at ten rows after more pushes.
            return list.getAdapter().getCount() == 10 && ((TextView) list.getAdapter()
                    .getView(0, null, list).findViewById(R.id.fenbi_price)).getText().toString().equals("1311.00");
        });

        click(R.id.btn_fenbi);
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_fenbi).getVisibility());
    }

    /** The stand-in dates week bars from Monday 00:00 and month bars from the 1st (GMT+8). */
    @Test
    public void weekAndMonthKLinesOpenTheNextBarInTheNextPeriod() throws Exception {
        open("XAU", new Intent().putExtra("k_flag", true).putExtra("timeflag", "week").putExtra("timeValue", 7));
        StubServers.waitFor(() -> !text(R.id.parameter_ma0).isEmpty());
        // Epoch day 0 was a Thursday, so shifting by GMT+8 and back by four days aligns the floor
        // division to weeks starting Monday 00:00; the result is this week's Monday in epoch
        // seconds.
        long monday = Math.floorDiv(now + 8 * 3600 - 4 * 86400, 7 * 86400L) * 7 * 86400 + 4 * 86400 - 8 * 3600;
        // An hour into next week opens its bar; pushes again until one arrives, later ones update that bar.
        StubServers.waitFor(() -> {
            StubServers.pushNews(quote("XAU", "1401.00", monday + 7 * 86400 + 3600));
            return chart(R.id.kline_chart_master).getXValCount() == 151;
        });

        click(R.id.btn_kline_month);
        StubServers.waitFor(() -> !text(R.id.parameter_ma0).isEmpty());
        StubServers.waitFor(() -> {
            // 32 days ahead always falls in a later calendar month, so a new month bar opens.
            StubServers.pushNews(quote("XAU", "1401.00", now + 32 * 86400));
            return chart(R.id.kline_chart_master).getXValCount() == 151;
        });
    }

    /** A crosshair bar whose base (the previous close) is 0, i.e. none set, shows no change instead of crashing. */
    @Test
    public void crosshairWithoutABaseShowsNoChangePercent() {
        open("ZZZ", new Intent());
        KLineBean bar = new KLineBean();
        bar.date = "1528000000";
        bar.close = 1270.1f;
        // A base of 0 yields "0.00%" rather than dividing by zero.
        activity.setHighOpenValue(bar, 0f, "yyyy-MM-dd HH:mm");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.00%", text(R.id.tv_quote));
    }
}
