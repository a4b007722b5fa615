/*
 * Robolectric tests of the trading screens against the stub server, which setUp starts before each
 * test. They cover RankingA's list, date picker and failed refresh, and the close-position screen
 * that TLoginA's positions open. login() stores trading credentials and waits for positions.
 * openClose then taps the first position and builds TCloseOrderA from the resulting Intent with a
 * "type" extra added. Refused closes are read from the latest toast.
 */
package com.zenmeno.finance.trading.tactivitys;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.finance.R;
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

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TradingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServers.start();
    }

    /**
     * A ListView creates child rows only after measure and layout, so this must run before
     * getChildAt; it uses a fixed 480 by 800 pixel size.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @Test
    public void rankingListsTradersByProfitAndEnterAsksForTheRightLogin() throws Exception {
        RankingA ranking = Robolectric.buildActivity(RankingA.class).setup().get();
        final ListView list = (ListView) ranking.findViewById(R.id.list_view);
        StubServers.waitFor(() -> list.getAdapter().getCount() == 5);
        layout(list);
        assertEquals("白银猎手", ((TextView) list.getChildAt(0).findViewById(R.id.tv_username)).getText().toString());
        assertEquals("58.10%", ((TextView) list.getChildAt(0).findViewById(R.id.tv_profit)).getText().toString());
        // The top rank shows an image; lower ranks such as row 3 show the 1-based number "4"
        // instead.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ll_rank_img).getVisibility());
        assertEquals("4", ((TextView) list.getChildAt(3).findViewById(R.id.tv_rank)).getText().toString());

        // With no username and password stored in tlogin_config, enter opens MXXXXLoginA; once
        // both are stored, it opens TLoginA.
        ranking.findViewById(R.id.btn_enter).performClick();
        assertEquals(MXXXXLoginA.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        app.getSharedPreferences("tlogin_config", Context.MODE_PRIVATE).edit()
                .putString("username", "u").putString("password", "p").commit();
        ranking.findViewById(R.id.btn_enter).performClick();
        assertEquals(TLoginA.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDatePickerOpensOnTodayAndTheButtonShowsThePickedDate() {
        RankingA ranking = Robolectric.buildActivity(RankingA.class).setup().get();
        ranking.findViewById(R.id.searchbtn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), picker.getDatePicker().getYear());
        assertEquals(today.get(Calendar.MONTH), picker.getDatePicker().getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        // Calendar months start at 0, so month 5 is June and the button should read 2018-06-01.
        picker.updateDate(2018, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date is applied after the positive click, by work on the main looper, hence the
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2018-06-01", ((Button) ranking.findViewById(R.id.searchbtn)).getText().toString());
    }

    @Test
    public void aFailedRefreshStopsTheSpinnerAndSaysSo() throws Exception {
        RankingA ranking = Robolectric.buildActivity(RankingA.class).setup().get();
        final ListView list = (ListView) ranking.findViewById(R.id.list_view);
        StubServers.waitFor(() -> list.getAdapter().getCount() == 5);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) ranking.findViewById(R.id.swipe_container);
        StubServers.unreachable("https", () -> {
            // setRefreshing(true) stands for the swipe gesture, since onRefresh is called
            // directly. The wait ends when the failure clears the spinner.
            swipe.setRefreshing(true);
            ranking.onRefresh();
            StubServers.waitFor(() -> !swipe.isRefreshing());
        });
        assertEquals("数据加载失败，请稍候重试", ShadowToast.getTextOfLatestToast());
        // The failed refresh keeps the five rows already shown.
        assertEquals(5, list.getAdapter().getCount());
    }

    /**
     * With trading credentials stored, TLoginA logs in by itself, and the test waits until its
     * positions list has rows.
     */
    private TLoginA login() throws Exception {
        app.getSharedPreferences("tlogin_config", Context.MODE_PRIVATE).edit()
                .putString("trading_username", "demo001").putString("trading_password", "123456").commit();
        TLoginA login = Robolectric.buildActivity(TLoginA.class).setup().get();
        final ListView positions = (ListView) login.findViewById(R.id.lv_positions);
        StubServers.waitFor(() -> positions.getAdapter().getCount() > 0);
        return login;
    }

    /**
     * The list is laid out so that child 0 exists for the tap. The Intent started by the tap gets
     * a "type" extra, null for a market close or "limitclose", before TCloseOrderA is built from
     * it.
     */
    private TCloseOrderA openClose(TLoginA login, String type) {
        ListView positions = (ListView) login.findViewById(R.id.lv_positions);
        layout(positions);
        positions.performItemClick(positions.getChildAt(0), 0, 0);
        Intent intent = shadowOf(login).getNextStartedActivity().putExtra("type", type);
        return Robolectric.buildActivity(TCloseOrderA.class, intent).setup().get();
    }

    @Test
    public void aPositionClosedAtMarketPriceClosesTheScreen() throws Exception {
        TLoginA login = login();
        assertTrue(((TextView) login.findViewById(R.id.tv_account)).getText().toString().startsWith("模拟账户001"));
        final TCloseOrderA close = openClose(login, null);
        ((EditText) close.findViewById(R.id.et_units)).setText("1");
        close.findViewById(R.id.btn_close).performClick();
        // Success is seen through the screen finishing, which happens after the server's reply.
        StubServers.waitFor(close::isFinishing);
        assertEquals("市价平仓成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedClosesShowTheTradingErrorMessage() throws Exception {
        TCloseOrderA close = openClose(login(), "limitclose");
        ((EditText) close.findViewById(R.id.et_price)).setText("");
        close.findViewById(R.id.btn_close).performClick();
        StubServers.waitFor(() -> "价格不可为空".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) close.findViewById(R.id.et_price)).setText("300");
        ((EditText) close.findViewById(R.id.et_units)).setText("999");
        close.findViewById(R.id.btn_close).performClick();
        StubServers.waitFor(() -> "手数不合法".equals(ShadowToast.getTextOfLatestToast()));

        // An empty stored token must give the Token丢失 message, and the screen stays open after all
        // three refusals.
        app.getSharedPreferences("tlogin_config", Context.MODE_PRIVATE).edit().putString("trading_token", "").commit();
        close.findViewById(R.id.btn_close).performClick();
        StubServers.waitFor(() -> "Token丢失".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!close.isFinishing());
    }
}
