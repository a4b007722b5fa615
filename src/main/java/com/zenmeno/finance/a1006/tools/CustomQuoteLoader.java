/*
 * Refreshes the quote text behind the home-screen widget. start runs load on a new thread. load
 * reads the "hq" watch list, requests its quotes with a signed URL, stores the reply with
 * UserPreferences.setAppWidgetStr and broadcasts an update to every CustomAppWidgetProvider
 * instance.
 */
package com.zenmeno.finance.a1006.tools;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenmeno.finance.a1004.db.CustomSelectionLoader;
import com.zenmeno.finance.a1006.data.HQ_NET;
import com.zenmeno.finance.a1006.receiver.CustomAppWidgetProvider;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

/**
 * Fetches the quotes of the "hq" watch list for the home-screen widget on a background thread (custom.php, signed
 * as AlertPriceA signs it), keeps the answer for UserPreferences.getAppWidgetStr (which also records its time),
 * then asks every widget to update.
 */
public class CustomQuoteLoader {

    public void start(Context context) {
        // The application context keeps the thread from holding on to the calling activity or
        // receiver.
        final Context app = context.getApplicationContext();
        new Thread("widget-quotes") {
            @Override
            public void run() {
                load(app);
            }
        }.start();
    }

    void load(Context context) {
        CustomSelectionLoader selection = new CustomSelectionLoader(context, "hq");
        String codes = selection.getSelection();
        // The selection store is closed before the network wait.
        selection.close();
        String json = "";
        // An empty watch list skips the request and stores "", and the widget update is still
        // broadcast.
        if (codes != null && codes.length() > 0) {
            String t = RequestSigner.getTimestamp(context);
            String token = HQ_NET.getToken("hq");
            // Codes arrive joined by '|', which is sent as %7C; the key signs "custom", the
            // encoded time, the token and the market's key, in that order.
            String url = HQ_NET.getDomain("hq") + "custom.php?excode=custom&code=" + codes.replace("|", "%7C")
                    + "&time=" + t + "&token=" + token
                    + "&key=" + RequestSigner.sign("custom" + RequestSigner.encodeTime(t) + token + HQ_NET.getMd5Key("hq"));
            json = new JsonParser().fetch(url);
            // A failed fetch leaves both the stored text and the widgets as they were.
            if (json.length() == 0) return;
        }
        UserPreferences.setAppWidgetStr(context, json);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Passing every id makes the update reach every placed instance.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, CustomAppWidgetProvider.class));
        Intent update = new Intent(context, CustomAppWidgetProvider.class);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(update);
    }
}
