/*
 * Each start rebuilds everything. stopWatching drops the old map and socket, the alerts are read
 * from AlertDbHelper, and those with any switch on go into watched and into a subscription string
 * for UDPThreadManage. Quotes arrive on the main thread through the handler; check looks up the
 * instrument and metType decides whether a condition is met. A hit removes the instrument from the
 * map and broadcasts to AlertPriceR with the quote and alert attached. onStartCommand and the
 * handler both run on the main thread, so the map is never touched from two threads.
 */
package com.zenmeno.finance.a1006.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.zenmeno.finance.a1006.data.AlertPrice;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.db.AlertDbHelper;
import com.zenmeno.finance.a1006.receiver.AlertPriceR;
import com.zenmeno.finance.a1006.threads.UDPThreadManage;
import com.zenmeno.finance.a1006.tools.UDPtools;
import com.zenmeno.finance.common.util.QuoteUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the pushed quotes of the instruments that have a price alert switched on (AlertDbHelper). When a quote
 * meets one, it sends AlertPriceR the alert (alerttype 0: price at or above alertabove, 1: at or below alertbelow,
 * 2: change rate at or beyond alertchange100 either way) and stops watching that instrument; AlertPriceR clears the
 * condition and starts this service again. With no alert on, it stops itself.
 */
public class AlertPriceS extends Service {
    /**
     * Keyed by instrument code, matching PriceData.getPrice_code, which check uses for each
     * incoming quote.
     */
    private final Map<String, AlertPrice> watched = new HashMap<String, AlertPrice>();
    private UDPThreadManage udp;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UDPThreadManage.MSG_PRICE) {
                check((PriceData) msg.obj);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clears the previous run first, so a restart from AlertPriceR reads the updated alerts
        // instead of adding to stale ones.
        stopWatching();
        AlertDbHelper store = new AlertDbHelper(this);
        store.open();
        StringBuilder subscription = new StringBuilder();
        for (AlertPrice alert : store.getAlerts()) {
            if (alert.isAlertabove_state() || alert.isAlertbelow_state() || alert.isAlertchange100_state()) {
                watched.put(alert.getCode(), alert);
                if (subscription.length() > 0) subscription.append(',');
                // Entries are key|code joined by commas, e.g. two alerts give
                // KEY1|CODE1,KEY2|CODE2.
                subscription.append(alert.getKey()).append('|').append(alert.getCode());
            }
        }
        store.close();
        if (watched.isEmpty()) {
            stopSelf();
            // NOT_STICKY, so the system does not recreate a service that has nothing to watch.
            return START_NOT_STICKY;
        }
        UDPtools.initUDP("hq");
        udp = new UDPThreadManage(subscription.toString(), null, new QuoteUtils(), handler);
        udp.startUDP();
        // STICKY asks the system to recreate the service after it is killed; the new
        // onStartCommand reloads from the store and does not read the intent.
        return START_STICKY;
    }

    private void check(PriceData price) {
        AlertPrice alert = watched.get(price.getPrice_code());
        int type = metType(alert, price);
        if (type < 0) return;
        // Removed before the broadcast, so later quotes for the same code do not fire again until
        // the service is started afresh.
        watched.remove(price.getPrice_code());
        Intent fired = new Intent(this, AlertPriceR.class);
        fired.putExtra("alerttype", type);
        fired.putExtra("last", price.getPrice_last());
        // The threshold reported with the message: the above or below price, or the change-rate
        // threshold with % appended.
        fired.putExtra("alertprice", type == 0 ? alert.getAlertabove()
                : type == 1 ? alert.getAlertbelow() : alert.getAlertchange100() + "%");
        fired.putExtra("time", price.getPrice_quotetime());
        fired.putExtra("chang100", price.getPrice_updownrate());
        fired.putExtra("alertPrice", alert);
        fired.putExtra("priceData", price);
        sendBroadcast(fired);
    }

    /** The alert type that the quote meets (0 above, 1 below, 2 change rate), or -1 for none. */
    static int metType(AlertPrice alert, PriceData price) {
        if (alert == null) return -1;
        try {
            double last = Double.parseDouble(price.getPrice_last());
            // The order sets priority: when both above and below hold, e.g. last 10 with above 9
            // and below 11, type 0 is reported.
            if (alert.isAlertabove_state() && last >= Double.parseDouble(alert.getAlertabove())) return 0;
            if (alert.isAlertbelow_state() && last <= Double.parseDouble(alert.getAlertbelow())) return 1;
            // The rate is compared as an absolute value, so a rate of -3.2 meets a threshold of 3.
            if (alert.isAlertchange100_state() && Math.abs(Double.parseDouble(price.getPrice_updownrate()))
                    >= Double.parseDouble(alert.getAlertchange100())) return 2;
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
        return -1;
    }

    private void stopWatching() {
        watched.clear();
        // The old UDP thread is closed before a new one is built, so only one subscription runs at
        // a time.
        if (udp != null) {
            udp.closeUDP();
            udp = null;
        }
    }

    @Override
    public void onDestroy() {
        stopWatching();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
