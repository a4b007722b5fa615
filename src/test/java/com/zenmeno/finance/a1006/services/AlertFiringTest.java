/*
 * Checks price alerts end to end with Robolectric: an alert row is written through AlertDbHelper,
 * AlertPriceS is started against the StubServers quote feed, and the resulting notification, its
 * intents, the updated store row and the message box are inspected in turn. The second test calls
 * AlertPriceS.metType directly on a fixed quote to pin which alert kind a price meets. StubServers
 * must be started before each test, because the service reads prices from it.
 */
package com.zenmeno.finance.a1006.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1006.data.AlertPrice;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.db.AlertDbHelper;
import com.zenmeno.finance.a1006.ui.AlertBoxA;
import com.zenmeno.finance.a1006.ui.MessageBoxA;
import com.zenmeno.finance.a1006.ui.PriceFALand;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertFiringTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds an alert for SGE AUTD where the text "0" means that condition is unused, so each
     * condition's state flag is on exactly when its value is not "0".
     */
    private static AlertPrice alert(String above, String below, String rate) {
        AlertPrice a = new AlertPrice();
        a.setKey("SGE");
        a.setCode("AUTD");
        a.setName("黄金T+D");
        a.setDf("2");
        a.setAlertabove(above);
        a.setAlertabove_state(!"0".equals(above));
        a.setAlertbelow(below);
        a.setAlertbelow_state(!"0".equals(below));
        a.setAlertchange100(rate);
        a.setAlertchange100_state(!"0".equals(rate));
        return a;
    }

    @Test
    public void aPushedPriceThatMeetsAnAlertPostsANotificationThatOpensTheDetail() throws Exception {
        AlertDbHelper store = new AlertDbHelper(app);
        store.open();
        // An above-1 alert is met by any positive pushed price, so the first quote the service
        // receives triggers it.
        store.insertAlert(alert("1", "0", "0"));
        store.close();
        // Creating and starting the service is what subscribes it to the feed; waitFor then polls
        // until exactly one notification is posted.
        ServiceController<AlertPriceS> service = Robolectric.buildService(AlertPriceS.class).create().startCommand(0, 1);
        StubServers.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        service.destroy();

        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(n.extras.getString(Notification.EXTRA_TITLE).startsWith("[黄金T+D],最新"));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains("高于设置的1"));
        Intent detail = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PriceFALand.class.getName(), detail.getComponent().getClassName());
        assertEquals("SGE", detail.getStringExtra("ex"));
        // The notification's second action opens the message box, while the content intent opens
        // the quote detail for exchange SGE.
        assertEquals(MessageBoxA.class.getName(),
                shadowOf(n.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());

        store.open();
        // After firing, the above condition of the stored alert has been switched off.
        assertFalse(store.getAlert("AUTD").isAlertabove_state());
        store.close();

        MessageBoxA box = Robolectric.buildActivity(MessageBoxA.class).setup().get();
        // The fired alert is also recorded as one message in the message box list.
        assertEquals(1, ((ListView) box.findViewById(R.id.msg_list)).getAdapter().getCount());
        box.findViewById(R.id.btn_alert_manage).performClick();
        assertEquals(AlertBoxA.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aQuoteMeetsTheFirstAlertItCrosses() {
        PriceData p = new PriceData();
        p.setPrice_last("280.00");
        p.setPrice_updownrate("-1.50");
        // Above and below checks are inclusive: last 280.00 meets above 280 and below 280, but not
        // above 280.01 or below 279.99.
        assertEquals(0, AlertPriceS.metType(alert("280", "0", "0"), p));
        assertEquals(-1, AlertPriceS.metType(alert("280.01", "0", "0"), p));
        assertEquals(1, AlertPriceS.metType(alert("0", "280", "0"), p));
        assertEquals(-1, AlertPriceS.metType(alert("0", "279.99", "0"), p));
        // The change-rate condition compares against the size of the move, so -1.50 meets 1.5 but
        // not 1.6.
        assertEquals(2, AlertPriceS.metType(alert("0", "0", "1.5"), p));
        assertEquals(-1, AlertPriceS.metType(alert("0", "0", "1.6"), p));
        // A null alert meets nothing and gives -1 instead of throwing.
        assertEquals(-1, AlertPriceS.metType(null, p));
    }
}
