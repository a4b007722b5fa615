/*
 * Drives the price-alert screens with Robolectric: AlertPriceA takes an instrument through its
 * intent extras, validates the alert input and on save starts AlertPriceS and writes the alert
 * into AlertDbHelper, and AlertBoxA lists stored alerts, opens one for editing and deletes it
 * through a row's swipe menu. The server side comes from StubServers, and each test registers a
 * fresh device token and turns notifications on first. Input fields also filter what is typed
 * according to the instrument's decimal places.
 */
package com.zenmeno.finance.a1006.ui;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1006.db.AlertDbHelper;
import com.zenmeno.finance.a1006.services.AlertPriceS;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PriceAlertTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        // System.nanoTime makes the device token differ on every run.
        UserPreferences.setXgDeviceToken(app, "device-" + System.nanoTime());
        // With the notify switch off, saving shows a dialog instead of sending, as the last
        // validation step shows.
        UserPreferences.setNotifySwitch(app, true);
    }

    /**
     * Opens the alert screen for SGE AUTD at 278.40 with df "2", which limits price input to two
     * decimals.
     */
    private AlertPriceA openAlert() {
        Intent intent = new Intent(app, AlertPriceA.class).putExtra("code", "AUTD").putExtra("ex", "SGE")
                .putExtra("ex_name", "上海黄金").putExtra("name", "黄金T+D").putExtra("df", "2")
                .putExtra("price", "278.40").putExtra("change", "0.50").putExtra("change100", "0.18%");
        return Robolectric.buildActivity(AlertPriceA.class, intent).setup().get();
    }

    /**
     * Turns a condition on and fills its field, the way a user enables an alert.
     */
    private static void set(AlertPriceA a, int switchId, int textId, String text) {
        ((SwitchCompat) a.findViewById(switchId)).setChecked(true);
        ((EditText) a.findViewById(textId)).setText(text);
    }

    @Test
    public void anAlertSetIsListedInTheAlertBoxAndDeletedThroughTheSwipeMenu() throws Exception {
        final AlertPriceA set = openAlert();
        set(set, R.id.alertpriceabove_cb, R.id.alertpriceabove_et, "300");
        set.findViewById(R.id.yes).performClick();
        // Saving starts AlertPriceS, which is how a new alert gets watched.
        assertEquals(AlertPriceS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AlertDbHelper store = new AlertDbHelper(app);
        store.open();
        assertEquals("SGE", store.getAlert("AUTD").getKey()); // the exchange: the alert service subscribes to "SGE|AUTD"
        store.close();
        // The screen finishes asynchronously once the server accepts the alert, then shows the
        // success toast.
        StubServers.waitFor(set::isFinishing);
        assertEquals("价格预警设置成功", ShadowToast.getTextOfLatestToast());

        AlertBoxA box = Robolectric.buildActivity(AlertBoxA.class).setup().get();
        final ListView list = (ListView) box.findViewById(R.id.newslistview);
        // The alert list loads in the background, so the test waits until it has its one row.
        StubServers.waitFor(() -> list.getAdapter().getCount() == 1);
        // Measuring and laying out the list is required before getChildAt returns real row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("上海黄金-黄金T+D", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("300", ((TextView) row.findViewById(R.id.tv_up)).getText().toString());
        // An unset below price is shown as "--".
        assertEquals("--", ((TextView) row.findViewById(R.id.tv_down)).getText().toString());

        // Clicking a row opens AlertPriceA again with that alert's exchange and name as extras.
        list.performItemClick(row, 0, 0);
        Intent edit = shadowOf(box).getNextStartedActivity();
        assertEquals("SGE", edit.getStringExtra("ex"));
        assertEquals("黄金T+D", edit.getStringExtra("name"));
        AlertPriceA editing = Robolectric.buildActivity(AlertPriceA.class, edit).setup().get();
        final TextView price = (TextView) editing.findViewById(R.id.price_tv);
        // The edit screen fetches the current price itself; parsing it checks that a number was
        // shown.
        StubServers.waitFor(() -> price.getText().length() > 0);
        Double.parseDouble(price.getText().toString());
        assertEquals("300", ((EditText) editing.findViewById(R.id.alertpriceabove_et)).getText().toString());
        assertTrue(((SwitchCompat) editing.findViewById(R.id.alertpriceabove_cb)).isChecked());

        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        StubServers.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("价格预警删除成功", ShadowToast.getTextOfLatestToast());
        store.open();
        // After deletion getAlert still returns an object, but its code is null.
        assertNull(store.getAlert("AUTD").getCode());
        store.close();
    }

    @Test
    public void aQuoteThatCannotBeLoadedClosesTheScreenWithAMessage() throws Exception {
        // NOPE is not a code the server knows, so loading its quote fails.
        Intent intent = new Intent(app, AlertPriceA.class).putExtra("code", "NOPE").putExtra("ex", "SGE")
                .putExtra("ex_name", "上海黄金").putExtra("name", "未知");
        final AlertPriceA a = Robolectric.buildActivity(AlertPriceA.class, intent).setup().get();
        StubServers.waitFor(a::isFinishing);
        assertEquals("数据加载失败，请稍候重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveChecksTheInputInOrderBeforeSending() {
        // Validation stops at the first failing rule, so each click below shows the next message
        // in order.
        AlertPriceA a = openAlert();
        a.findViewById(R.id.yes).performClick();
        assertEquals("没有选择预警内容", ShadowToast.getTextOfLatestToast());
        set(a, R.id.alertpriceabove_cb, R.id.alertpriceabove_et, "");
        a.findViewById(R.id.yes).performClick();
        assertEquals("<价格涨到：>没有填写", ShadowToast.getTextOfLatestToast());
        set(a, R.id.alertpriceabove_cb, R.id.alertpriceabove_et, "278.40");
        a.findViewById(R.id.yes).performClick();
        // 278.40 equals the current price and is rejected: an above price must be strictly higher.
        assertEquals("涨到的价格应该比现价高", ShadowToast.getTextOfLatestToast());
        ((SwitchCompat) a.findViewById(R.id.alertpriceabove_cb)).setChecked(false);
        set(a, R.id.alertpricebelow_cb, R.id.alertpricebelow_et, "280");
        a.findViewById(R.id.yes).performClick();
        // Below 280 is rejected because it is not lower than 278.40.
        assertEquals("跌到的价格应该比现价低", ShadowToast.getTextOfLatestToast());
        set(a, R.id.alertpricebelow_cb, R.id.alertpricebelow_et, "270");
        set(a, R.id.alertpricechange100_cb, R.id.alertpricechange100_et, "");
        a.findViewById(R.id.yes).performClick();
        assertEquals("<涨跌幅：>没有填写", ShadowToast.getTextOfLatestToast());

        // With every condition valid but notifications off, saving only shows a dialog: no service
        // starts and the screen stays open.
        UserPreferences.setNotifySwitch(app, false);
        ((SwitchCompat) a.findViewById(R.id.alertpricechange100_cb)).setChecked(false);
        a.findViewById(R.id.yes).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(a.isFinishing());
    }

    @Test
    public void priceInputKeepsTheInstrumentsDecimalPlaces() {
        AlertPriceA a = openAlert();
        EditText above = (EditText) a.findViewById(R.id.alertpriceabove_et);
        above.setText("281.456");
        // Extra decimals are cut off, not rounded: 281.456 becomes 281.45.
        assertEquals("281.45", above.getText().toString());
        above.setText("00");
        // Leading zeros collapse, so "00" becomes "0".
        assertEquals("0", above.getText().toString());
        EditText rate = (EditText) a.findViewById(R.id.alertpricechange100_et);
        rate.setText(".5");
        // A leading dot is dropped, leaving "5".
        assertEquals("5", rate.getText().toString());
        rate.setText("1.255");
        // The change-rate field also keeps two decimals: 1.255 becomes 1.25.
        assertEquals("1.25", rate.getText().toString());
    }
}
