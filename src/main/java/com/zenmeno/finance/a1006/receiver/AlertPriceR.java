/*
 * Turns a price-alert broadcast into a notification: it reads the alert type, prices, time and
 * change rate from extras plus the AlertPrice and PriceData objects. It turns off the fired
 * condition on the alert and saves it, posts a notification that opens the quote screen or, by its
 * second action, the message box, records the same text as an AlertMsg, and then restarts
 * AlertPriceS. chang100, alertPrice and priceData are used without checks, so the sender must
 * supply them.
 */
package com.zenmeno.finance.a1006.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1006.data.AlertMsg;
import com.zenmeno.finance.a1006.data.AlertPrice;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.services.AlertPriceS;
import com.zenmeno.finance.a1006.ui.MessageBoxA;
import com.zenmeno.finance.a1006.ui.PriceFALand;
import com.zenmeno.finance.a1006.db.AlertDbHelper;
import com.zenmeno.finance.a1006.db.AlertMsgDb;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.common.util.QuoteUtils;

import java.text.DecimalFormat;

public class AlertPriceR extends BroadcastReceiver {

    /**
     * Two decimals, e.g. 1.5 formats as "1.50".
     */
    public static final DecimalFormat PRICE_FORMAT = new DecimalFormat("0.00");
    /**
     * Indexed by alerttype 0, 1 and 2, matching the three branches that reset the above, below and
     * change100 settings; any other type throws ArrayIndexOutOfBoundsException while the text is
     * built.
     */
    private String[] conditionLabels = {"高于", "低于", "达到"};
    private AlertDbHelper store;
    private AlertMsgDb messageStore;

    @SuppressLint("ServiceCast")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both stores are created for this broadcast and each is opened and closed within this
        // call.
        store = new AlertDbHelper(context);
        messageStore = new AlertMsgDb(context);

        // A missing type reads as 0, the "above" case.
        int alerttype = intent.getIntExtra("alerttype", 0);
        String last = intent.getStringExtra("last");
        String alertprice = intent.getStringExtra("alertprice");
        String time = intent.getStringExtra("time");
        String chang100 = intent.getStringExtra("chang100");
        AlertPrice alertPrice = (AlertPrice) intent.getSerializableExtra("alertPrice");
        PriceData priceData = (PriceData) intent.getSerializableExtra("priceData");

        String scroll_title;
        String content_title;

        // The same formatted time goes into the notification text and the stored message.
        String timeText = new QuoteUtils().formatTime(time);
        // A null chang100 throws NullPointerException and non-numeric text throws
        // NumberFormatException; e.g. "2.3" shows as "2.30".
        content_title = "涨跌幅" + PRICE_FORMAT.format(Double.parseDouble(chang100)) + "%" + "," + conditionLabels[alerttype] + "设置的" + alertprice
                + ",时间:" + timeText;
        // Title is the bracketed product name followed by the latest price.
        scroll_title = "[" + alertPrice.getName() + "]," + "最新" + last;
        // The triggered condition is cleared so it does not fire again
        if (alerttype == 0) {
            alertPrice.setAlertabove("0");
            alertPrice.setAlertabove_state(false);
        } else if (alerttype == 1) {
            alertPrice.setAlertbelow("0");
            alertPrice.setAlertbelow_state(false);
        } else if (alerttype == 2) {
            alertPrice.setAlertchange100("0");
            alertPrice.setAlertchange100_state(false);
        }
        // The alert is saved under its code before anything is shown.
        store.open();
        store.updateAlert(alertPrice.getCode(), alertPrice);
        store.close();


        Intent hangqingIntent = new Intent(context, PriceFALand.class);
        hangqingIntent.putExtra("flag", "hq");
        hangqingIntent.putExtra("code", alertPrice.getCode());
        hangqingIntent.putExtra("name", alertPrice.getName());
        hangqingIntent.putExtra("selected", alertPrice.getKey());
        hangqingIntent.putExtra("ex", alertPrice.getKey());
        hangqingIntent.putExtra("decimal", alertPrice.getDf());
        hangqingIntent.putExtra("come4", "notification");
        hangqingIntent.putExtra("lastclose", priceData.getPrice_lastclose());
        hangqingIntent.putExtra("p_start", priceData.getP_start());
        hangqingIntent.putExtra("p_middle", priceData.getP_middle());
        hangqingIntent.putExtra("p_end", priceData.getP_end());
        hangqingIntent.putExtra("p_draw", priceData.getP_draw());
        hangqingIntent.putExtra("last", priceData.getPrice_last());
        hangqingIntent.putExtra("open", priceData.getPrice_open());
        hangqingIntent.putExtra("high", priceData.getPrice_high());
        hangqingIntent.putExtra("low", priceData.getPrice_low());
        hangqingIntent.putExtra("updown", priceData.getPrice_updown());
        hangqingIntent.putExtra("updownrate", priceData.getPrice_updownrate());
        hangqingIntent.putExtra("time", priceData.getPrice_quotetime());
        // With CLEAR_TOP and SINGLE_TOP an existing PriceFALand on top of the stack is reused
        // instead of stacking another copy.
        hangqingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Derived from the current time; it serves as both this PendingIntent's request code and
        // the notification id, and FLAG_CANCEL_CURRENT replaces any matching earlier
        // PendingIntent.
        int notifyId = Integer.valueOf(RequestSigner.truncateTimestamp(String.valueOf(System.currentTimeMillis())));
        PendingIntent hangqingPendingIntent = PendingIntent.getActivity(context,
                notifyId, hangqingIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent alertlistIntent = new Intent(context, MessageBoxA.class);
        alertlistIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and no flags make every alert share one message-box PendingIntent, and an
        // existing match is returned as it was.
        PendingIntent alertlistPendingIntent = PendingIntent.getActivity(context, 0, alertlistIntent, 0);

        // A tap on the body and the first action both open the quote screen; the second opens the
        // message box.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ht_default_notify)
                .setTicker(content_title)
                .setContentTitle(scroll_title)
                .setContentText(content_title)
                .setContentIntent(hangqingPendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .addAction(R.drawable.ic_notify_hangqing, context.getString(R.string.home_btn_hq), hangqingPendingIntent)
                .addAction(R.drawable.homeimg_13, context.getString(R.string.home_btn_pricealert), alertlistPendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content_title))
                .setAutoCancel(true)
                .build();

        // Blue light, 300 ms on and 1000 ms off; these fields only apply with FLAG_SHOW_LIGHTS
        // set.
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posted under notifyId, the same number used as the quote PendingIntent's request code.
        notificationManager.notify(notifyId, notification);


        // The type is stored as text, e.g. "1" for a below alert.
        messageStore.open();
        AlertMsg msg = new AlertMsg();
        msg.setTitle(scroll_title);
        msg.setMsg(content_title);
        msg.setTime(timeText);
        msg.setAlerttype("" + alerttype);
        messageStore.insert(msg);
        messageStore.close();

        restartAlertService(context);
    }

    /**
     * Stop then start, so an unbound running AlertPriceS is destroyed and created again after the
     * updated alert has been saved.
     */
    private void restartAlertService(Context context) {
        Intent intent = new Intent(context, AlertPriceS.class);
        context.stopService(intent);
        context.startService(intent);
    }
}
