/*
 * Drives the binary-order screens under Robolectric against StubServers, with every test first
 * logged in as the seeded phone and password through MXXXXLoginA. openOrderScreen opens M2005MainA
 * and blocks until both its price and its balance have arrived, and text, positions and chart read
 * views, the personal center's position lists and the chart. The tests follow an order into
 * M2005PersonalCenter and check settled payouts, stake clamping and a stale token refused by the
 * server. They also cover switching the chart's instrument, a price request retried after failing,
 * and AccountHelper's slot arithmetic. Asynchronous results are always awaited with
 * StubServers.waitFor rather than assumed to be there after a click.
 */
package com.zenmeno.finance.m2005.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1006.view.TimeChartView;
import com.zenmeno.finance.m2005.account.AccountHelper;
import com.zenmeno.finance.m2005.data.OrderData;
import com.zenmeno.finance.mxxxx.ui.MXXXXLoginA;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The binary-order module against the stand-in server, logged in as the seeded user 1. */
@RunWith(RobolectricTestRunner.class)
public class BinaryOrderTest {
    /**
     * The application context whose shared preferences the activities also read and write, so
     * edits made here are what the screens see.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Started before the login screen is built, because its submit only finishes once a server
        // has answered.
        StubServers.start();
        final MXXXXLoginA login = Robolectric.buildActivity(MXXXXLoginA.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("abc123");
        login.findViewById(R.id.edit_submit).performClick();
        // Closing the login screen means the login answer was handled, which every later request
        // in these tests depends on.
        StubServers.waitFor(login::isFinishing);
        // Forgets dialogs shown so far, so getLatestDialog in a test only returns dialogs that
        // test opened, and can be null as stakesOutsideTheLimitsAreClampedAndPlaceNoOrder expects.
        ShadowDialog.reset();
    }

    /**
     * A TextView's text is never null, so an unfilled view reads as an empty string, which the
     * isEmpty check in openOrderScreen relies on.
     */
    static String text(M2005MainA screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Starts the order screen and waits for its balance and the chart's last price. */
    M2005MainA openOrderScreen() throws Exception {
        // Clearing "user_balance" first means the contains("balance") check below can only pass
        // once this screen has fetched and stored a balance itself.
        context.getSharedPreferences("user_balance", 0).edit().clear().commit();
        final M2005MainA screen = Robolectric.buildActivity(M2005MainA.class).setup().get();
        // Both the shown price and the stored balance are waited for, since the tests read
        // screen.balance and the price straight away.
        StubServers.waitFor(() -> !text(screen, R.id.m2005_nowvalue).isEmpty()
                && context.getSharedPreferences("user_balance", 0).contains("balance"));
        return screen;
    }

    /**
     * Scans the personal center's fragments for the ListFragment whose "position_state" argument
     * is page (0 for open and 1 for closed positions in these tests); null until that fragment
     * exists, which is why callers test for null before getCount.
     */
    static ListAdapter positions(M2005PersonalCenter center, int page) {
        for (Fragment f : center.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListFragment && f.getArguments().getInt("position_state") == page) {
                return ((ListFragment) f).getListAdapter();
            }
        }
        return null;
    }

    @Test
    public void anOrderIsAmongTheOpenPositionsWithTheBalanceAfterItsStake() throws Exception {
        M2005MainA screen = openOrderScreen();
        // The balance is a whole-number string, so a stake of 100 can be subtracted exactly.
        int before = Integer.parseInt(screen.balance);
        ((EditText) screen.findViewById(R.id.m2005_main_et_investment)).setText("100");
        // $177.00 for a stake of 100 means the default instrument pays 1.77 times the stake.
        assertEquals("$177.00", text(screen, R.id.m2005_main_tv_potential_output));
        // Captured before the click so that the order's open price can be compared with the price
        // shown when it was placed.
        String price = text(screen, R.id.m2005_nowvalue);
        screen.findViewById(R.id.m2005_main_btn_up).performClick();
        // Placing the order is asynchronous, and the confirmation dialog only appears after the
        // server's answer.
        StubServers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof OrderOkDialog);
        OrderOkDialog dialog = (OrderOkDialog) ShadowDialog.getLatestDialog();
        assertEquals("100", ((TextView) dialog.findViewById(R.id.m2005_dialog_investment)).getText().toString());
        assertEquals("现货黄金", ((TextView) dialog.findViewById(R.id.m2005_dialog_binaryname)).getText().toString());
        dialog.findViewById(R.id.m2005_dialog_check_order).performClick();

        // The check-order button starts the personal center, and its intent is reused below so the
        // new activity gets the same extras.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The balance passed on already has the stake taken off: a balance of 10000 would be
        // passed as "9900".
        assertEquals(String.valueOf(before - 100), intent.getStringExtra("balance"));
        final M2005PersonalCenter center = Robolectric.buildActivity(M2005PersonalCenter.class, intent).setup().get();
        // Page 0 fills from the server, so the wait lasts until the open positions list holds at
        // least one order.
        StubServers.waitFor(() -> positions(center, 0) != null && positions(center, 0).getCount() > 0);
        OrderData order = (OrderData) positions(center, 0).getItem(0);
        assertEquals("XAU", order.getCode());
        // The up button records direction 0.
        assertEquals(0, order.getDirection());
        assertEquals("100", order.getAmount());
        assertEquals(price, order.getOpenPrice());
        assertEquals(String.valueOf(before - 100),
                ((TextView) center.findViewById(R.id.m2005_balance)).getText().toString());
        assertEquals("老股民", ((TextView) center.findViewById(R.id.m2005_username)).getText().toString());
    }

    /**
     * An empty balance extra leaves the personal center with no balance from its caller.
     */
    @Test
    public void settledOrdersPayTheirOutputOnlyWhenThePriceWentTheirWay() throws Exception {
        final M2005PersonalCenter center = Robolectric.buildActivity(M2005PersonalCenter.class,
                new Intent(context, M2005PersonalCenter.class).putExtra("balance", "")).setup().get();
        // Switches to page 1, the closed positions.
        center.findViewById(R.id.m2005_positions_closed).performClick();
        // Exactly two seeded orders are expected, in this order: the euro order first, gold
        // second.
        StubServers.waitFor(() -> positions(center, 1) != null && positions(center, 1).getCount() == 2);
        OrderData euro = (OrderData) positions(center, 1).getItem(0);
        OrderData gold = (OrderData) positions(center, 1).getItem(1);
        assertEquals("0", euro.getPayout());   // down from 1.0000, but the euro is above it
        assertEquals("177.00", gold.getPayout()); // up from 1000.00
    }

    @Test
    public void stakesOutsideTheLimitsAreClampedAndPlaceNoOrder() throws Exception {
        M2005MainA screen = openOrderScreen();
        EditText stake = (EditText) screen.findViewById(R.id.m2005_main_et_investment);
        // Each case holds a typed stake, the expected toast and the value the field is reset to:
        // 10 becomes the minimum 25 and 2000 the maximum 1500.
        String[][] cases = {{"10", "投资金额不能少于25美金！", "25"}, {"2000", "投资金额不能超过1500$！", "1500"}};
        for (String[] c : cases) {
            stake.setText(c[0]);
            screen.findViewById(R.id.m2005_main_btn_down).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertEquals(c[2], stake.getText().toString());
        }
        // Emptying the field also puts back the minimum of 25.
        stake.setText("");
        assertEquals("25", stake.getText().toString());
        // No dialog in any case means a clamped stake never placed an order.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theServerRefusesTheOrderOfALoggedOutUser() throws Exception {
        // Overwriting "token" after the login makes the next requests carry a token the server
        // does not accept.
        context.getSharedPreferences("tlogin_config", 0).edit().putString("token", "stale").commit();
        M2005MainA screen = openOrderScreen();
        // The screen still opens and shows a balance of 10000; only the order itself is refused.
        assertEquals("10000", screen.balance);
        screen.findViewById(R.id.m2005_main_btn_up).performClick();
        // The refusal comes back as an AlertDialog whose message is the server's expired-login
        // text.
        StubServers.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("登录已失效，请重新登录",
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void aRefusedBalanceShowsTheServersMessageNotAMadeUpBalance() throws Exception {
        context.getSharedPreferences("tlogin_config", 0).edit().putString("token", "stale").commit();
        final M2005PersonalCenter center = Robolectric.buildActivity(M2005PersonalCenter.class,
                new Intent(context, M2005PersonalCenter.class).putExtra("balance", "")).setup().get();
        final TextView balance = (TextView) center.findViewById(R.id.m2005_balance);
        // Any text means the balance answer has been handled; the field then holds the server's
        // message instead of a number.
        StubServers.waitFor(() -> balance.getText().length() > 0);
        assertEquals("登录已失效，请重新登录", balance.getText().toString());
    }

    @Test
    public void theChartFollowsTheChosenInstrumentAndItsPushes() throws Exception {
        final M2005MainA screen = openOrderScreen();
        // Spinner position 2 selects EURUSD, and the chart's content description carries the
        // chosen instrument's code.
        screen.codeSpinner.setSelection(2);
        // The price pattern, one digit, a point and four digits as in 1.0000, tells that the shown
        // price is already the euro's and not the previous instrument's.
        StubServers.waitFor(() -> "EURUSD".equals(chart(screen).getContentDescription())
                && text(screen, R.id.m2005_nowvalue).matches("\\d\\.\\d{4}"));
        final String first = text(screen, R.id.m2005_nowvalue);
        // A change of the shown price without any further action can only come from a pushed
        // price.
        StubServers.waitFor(() -> !first.equals(text(screen, R.id.m2005_nowvalue)));
        assertEquals("80%", text(screen, R.id.m2005_main_tv_rate));
    }

    /**
     * The chart is the first child of timeviewlayout; null while that layout is absent or still
     * empty.
     */
    static TimeChartView chart(M2005MainA screen) {
        android.view.ViewGroup layout = (android.view.ViewGroup) screen.findViewById(R.id.timeviewlayout);
        return layout == null || layout.getChildCount() == 0 ? null : (TimeChartView) layout.getChildAt(0);
    }

    @Test
    public void aFailedPriceRequestIsAskedAgainByTheNextRefreshInsteadOfSpinning() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Pointing http.proxyPort at port 1 makes the first price request fail; the finally
        // restores the earlier value so later requests reach the stub server again.
        System.setProperty("http.proxyPort", "1");
        M2005MainA screen;
        try {
            screen = Robolectric.buildActivity(M2005MainA.class).setup().get();
            // A hundred rounds of idling with 20 ms sleeps give the failing request about two
            // seconds to end and its callback to run on the main looper.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(screen.priceList == null || screen.priceList.isEmpty());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Advancing the main looper just over a minute lets the screen's next refresh run, which
        // has to ask for the prices again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        final M2005MainA s = screen;
        // All five instruments arrive after the retry; the instrument at index 1 has 3 decimals.
        StubServers.waitFor(() -> s.priceList != null && s.priceList.size() == 5);
        assertEquals("3", s.binaryData.get(1).getDecimal());
    }

    @Test
    public void expirySlotsRunByQuarterHoursFromMoreThanFiveMinutesAheadToSixInTheMorning() {
        // AccountHelper takes epoch seconds as a string and returns epoch seconds as a long.
        AccountHelper helper = new AccountHelper(context);
        long t = 1527833700L; // 2018-06-01 14:15:00 Beijing
        // A start at t gets the slot t + 900; a start at t + 599 still gets t + 900, which is 301
        // seconds ahead.
        assertEquals(t + 900, helper.getStartTime(String.valueOf(t)));
        assertEquals(t + 900, helper.getStartTime(String.valueOf(t + 599)));
        // At t + 600 the slot t + 900 would be only 300 seconds ahead, not more than five minutes,
        // so the next slot, t + 1800, is chosen.
        assertEquals(t + 1800, helper.getStartTime(String.valueOf(t + 600)));
        assertEquals(1527890400L, helper.getEndTime(String.valueOf(t))); // 06-02 06:00
        long early = 1527803760L; // 05:56, the first slot is past this day's 06:00
        // The early start moves forward by 1140 seconds, and its end is the same 1527890400 as for
        // t.
        assertEquals(1527804900L, helper.getStartTime(String.valueOf(early)));
        assertEquals(1527890400L, helper.getEndTime(String.valueOf(early)));
    }
}
