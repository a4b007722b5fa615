/*
 * Runs a home-screen widget listing cached quotes through a remote list adapter served by
 * WidgetService, with a refresh button, an app-opening image, an update time and an optional
 * repeating refresh alarm. The static cachedPrices is filled by refreshPriceCache from a JSON
 * string in UserPreferences and exposed through getCachedPrices. buildViews rebuilds the views,
 * click intents and alarm for one widget id and pushes them. onReceive dispatches on the action: a
 * system update, a sync from the button or alarm that starts CustomQuoteLoader and rebuilds, a
 * list-row click that opens PriceFALand for the cached item at that position, and an open-app
 * click.
 */
package com.zenmeno.finance.a1006.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1004.db.CustomSelectionLoader;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.services.WidgetService;
import com.zenmeno.finance.a1006.tools.CustomQuoteLoader;
import com.zenmeno.finance.a1006.tools.JsonParser;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomAppWidgetProvider extends AppWidgetProvider {

    /**
     * Static, so it is shared by every provider instance in the process; it stays null until the
     * first refresh.
     */
    private static ArrayList<PriceData> cachedPrices;

    /**
     * An empty stored string leaves an empty list; otherwise the JSON is parsed and, only when the
     * parsed count equals the number of saved selection entries, each item gets its exchange code
     * by position, e.g. entries "A|x,B|y" with two prices give items the codes "A" and "B".
     */
    private synchronized void refreshPriceCache(Context context) {

        String appwidgetList = UserPreferences.getAppWidgetStr(context);

        if (!appwidgetList.equals("")) {
            cachedPrices = (ArrayList<PriceData>) new JsonParser().parsePriceList(appwidgetList);
            CustomSelectionLoader hqDb = new CustomSelectionLoader(context, "hq");
            String quotelist = hqDb.getSelection();
            String[] codes = quotelist.split(",");

            // Each entry is "excode|..."; the exchange code is the part before '|'
            if (cachedPrices.size() == codes.length) {
                for (int i = 0; i < codes.length; i++) {
                    // Each entry must contain '|'; without it indexOf returns -1 and substring
                    // throws.
                    String code = codes[i].substring(0, codes[i].indexOf("|"));
                    cachedPrices.get(i).setPrice_excode(code);
                }
            }
            hqDb.close();
        } else {
            // The existing list is emptied in place, so a list reference taken earlier from
            // getCachedPrices sees no items.
            if (cachedPrices == null) cachedPrices = new ArrayList<>();
            else cachedPrices.clear();
        }
    }

    /**
     * May return null if no refresh has run yet.
     */
    public static ArrayList<PriceData> getCachedPrices() {
        return cachedPrices;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The cache is refreshed once, before the views for every id are built.
        refreshPriceCache(context);
        for (int appWidgetId : appWidgetIds) {
            buildViews(context, appWidgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }


    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Pushes the views itself; the returned object is the same one already sent.
     */
    private RemoteViews buildViews(Context context, int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.a1006_app_widget_layout);

        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent's own URI form in its data makes intents for different widget ids
        // differ under Intent.filterEquals, so each widget gets its own list factory instead of
        // sharing one.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        views.setRemoteAdapter(R.id.listViewWidget, intent);
        views.setOnClickPendingIntent(R.id.btn_refresh,
                buildSyncIntent(context, appWidgetId, "com.zenmeno.financeautomaticWidgetSyncButtonClick"));
        views.setOnClickPendingIntent(R.id.img,
                buildActionIntent(context, "com.zenmeno.financea1006.widget.open_app"));
        // Empty text while the cache holds nothing.
        views.setTextViewText(R.id.widget_update_time, getUpdateTimeText(context));
        // empty_view is shown while the list has no rows.
        views.setEmptyView(R.id.listViewWidget, R.id.empty_view);

        // A row click fills this template with the row's fill-in intent, whose "position" extra
        // onReceive reads; request code 0 with FLAG_UPDATE_CURRENT makes all widgets share one
        // template whose extras the latest build replaces.
        Intent clickIntent = new Intent(context, CustomAppWidgetProvider.class);
        clickIntent.setAction("com.zenmeno.financea1006.widget.to_detail");
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent clickPI = PendingIntent.
                getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.listViewWidget, clickPI);

        Calendar c = Calendar.getInstance();
        AlarmManager widgetTimer = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // "refresh_non_auto" means manual refresh. Any other value must be whole seconds, e.g.
        // "60" sets the first alarm 60000 ms from now and repeats every 60000 ms. This widget's
        // earlier alarm is cancelled first, because its PendingIntent matches regardless of extras.
        if (UserPreferences.getAppWidgetRefresh(context).equals("refresh_non_auto")) {//手动自动刷新
            widgetTimer.cancel(buildSyncIntent(context, appWidgetId, "com.zenmeno.financeautomaticWidgetSyncButtonClick"));
            views.setTextViewText(R.id.tv_refresh, "手动刷新");
        } else {
            widgetTimer.cancel(buildSyncIntent(context, appWidgetId, "com.zenmeno.financeautomaticWidgetSyncButtonClick"));
            // A value that is not a number throws NumberFormatException, and refreshTime * 1000 is
            // int arithmetic, so values above 2147483 seconds overflow.
            int refreshTime = Integer.parseInt(UserPreferences.getAppWidgetRefresh(context));
            views.setTextViewText(R.id.tv_refresh, refreshTime + "秒自动刷新");
            widgetTimer.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + refreshTime * 1000,
                    refreshTime * 1000, buildSyncIntent(context, appWidgetId, "com.zenmeno.financeautomaticWidgetSyncButtonClick"));
        }

        pushViews(context, appWidgetId, views);

        return views;

    }

    /**
     * Replaces the widget's whole layout, then tells the list to reload so its factory's
     * onDataSetChanged runs.
     */
    public void pushViews(Context context, int appWidgetId, RemoteViews views) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        widgetManager.updateAppWidget(appWidgetId, views);
        widgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listViewWidget);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class maps standard widget actions to callbacks, e.g. an update carrying
        // EXTRA_APPWIDGET_IDS reaches onUpdate before the checks below run.
        super.onReceive(context, intent);
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // The system's update names its widgets in EXTRA_APPWIDGET_IDS, which onUpdate has built.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                buildViews(context, appWidgetId);
            }
        }

        if ("com.zenmeno.financeautomaticWidgetSyncButtonClick".equals(intent.getAction())) {

            // A quote load is started, then the cache is read again from stored preferences and
            // this widget is rebuilt.
            new CustomQuoteLoader().start(context);

            // Button and alarm intents both come from buildSyncIntent, which stores this widget's
            // id in the extras.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            refreshPriceCache(context);
            buildViews(context, appWidgetId);
        }

        if ("com.zenmeno.financea1006.widget.to_detail".equals(intent.getAction())) {//跳转详情

            // The -1 default means the click carried no position, and it is ignored.
            int position = intent.getIntExtra("position", -1);
            if (position > -1) {

                // With no cached data a short toast asks the user to refresh first.
                if (cachedPrices != null && cachedPrices.size() > 0) {
                    openDetail(context, cachedPrices.get(position));
                } else {

                    Toast.makeText(context, "请先刷新当前数据", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if ("com.zenmeno.financea1006.widget.open_app".equals(intent.getAction())) {//跳转到首页

            // When QuoteUtils.isTopActivity reports MainA, it is started directly in a new task;
            // otherwise the package's launch intent is used, and nothing happens if there is none.
            if (QuoteUtils.isTopActivity(context, "com.zenmeno.finance.a0000.ui.MainA")) {

                Intent intentMain = new Intent();
                intentMain.setClassName("com.zenmeno.finance", "com.zenmeno.finance.a0000.ui.MainA");
                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentMain);

            } else {
                Intent startIntent = context.getPackageManager().getLaunchIntentForPackage("com.zenmeno.finance");
                if (startIntent != null) {
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startIntent);
                }
            }
        }
    }

    /**
     * The widget id is the request code, so each widget keeps its own PendingIntent: with no flag
     * but FLAG_IMMUTABLE (which an app targeting Android 12 or later must give, or this throws) an
     * existing matching one keeps the extras it was created with.
     */
    protected PendingIntent buildSyncIntent(Context context, int appWidgetId, String action) {
        // getClass() sends the broadcast to the concrete provider class, so a subclass receives
        // its own sync clicks.
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    protected PendingIntent buildActionIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        // Request code 0 is shared by all widgets; this intent carries no widget id.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Starts PriceFALand in a new, cleared task with the quote's fields, the exchange code serving
     * as both "selected" and "ex"; any exception is swallowed, so a failed start does nothing
     * visible.
     */
    protected void openDetail(Context context, PriceData p) {
        try {
            Intent pintent = new Intent();
            pintent.setClassName("com.zenmeno.finance", "com.zenmeno.finance.a1006.ui.PriceFALand");
            pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pintent.putExtra("flag", "hq");
            pintent.putExtra("code", p.getPrice_code());
            pintent.putExtra("name", p.getPrice_name());
            pintent.putExtra("selected", p.getPrice_excode());
            pintent.putExtra("ex", p.getPrice_excode());
            pintent.putExtra("ex_name", QuoteUtils.exchangeName(p.getPrice_excode()));
            pintent.putExtra("decimal", p.getPrice_Decimal());
            pintent.putExtra("last", p.getPrice_last());
            pintent.putExtra("open", p.getPrice_open());
            pintent.putExtra("high", p.getPrice_high());
            pintent.putExtra("low", p.getPrice_low());
            pintent.putExtra("lastclose", p.getPrice_lastclose());
            pintent.putExtra("updown", p.getPrice_updown());
            pintent.putExtra("updownrate", p.getPrice_updownrate());
            pintent.putExtra("time", p.getPrice_quotetime());
            pintent.putExtra("p_start", p.getP_start());
            pintent.putExtra("p_middle", p.getP_middle());
            pintent.putExtra("p_end", p.getP_end());
            pintent.putExtra("p_draw", p.getP_draw());
            pintent.putExtra("come4", "notification");
            context.startActivity(pintent);
        } catch (Exception e) {
        }
    }

    private String getUpdateTimeText(Context context) {
        // Empty when the cache is null or empty; otherwise the stored last update time is
        // formatted as month/day and hour:minute:second.
        if (cachedPrices == null || cachedPrices.size() <= 0) return "";
        String date = RequestSigner.getLastUpdateTime(context);
        return RequestSigner.formatDate(date, "MM/dd HH:mm:ss");
    }
}
