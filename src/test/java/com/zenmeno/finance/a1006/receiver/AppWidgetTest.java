/*
 * Checks the home-screen widget served by CustomAppWidgetProvider and WidgetService. A sync
 * broadcast fetches quotes for the stored watch list and caches them; the service's factory turns
 * that cache into rows; row and icon broadcasts open the detail screen or the app. setUp starts
 * StubServers, stores a one-entry watch list and creates a widget through Robolectric's
 * AppWidgetManager shadow. The other tests set a refresh interval and check the repeating alarms
 * onUpdate schedules, one per widget.
 */
package com.zenmeno.finance.a1006.receiver;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1006.services.WidgetService;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.testing.StubServers;
import com.zenmeno.finance.testing.WatchLists;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {
    /**
     * Action of the manual-refresh broadcast sent to the provider.
     */
    private static final String SYNC = "com.zenmeno.financeautomaticWidgetSyncButtonClick";
    private final Application app = RuntimeEnvironment.getApplication();
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        // A single watch-list entry, so one refresh caches exactly one price.
        WatchLists.store("hq", "SGE|AUTD");
        widgetId = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(CustomAppWidgetProvider.class, R.layout.a1006_app_widget_layout);
    }

    @Test
    public void refreshShowsTheWatchListQuotesAndARowOpensTheDetail() throws Exception {
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        assertEquals("手动刷新", ((TextView) widget.findViewById(R.id.tv_refresh)).getText().toString());

        // Sending the sync action with this widget's id starts the fetch, and the wait ends when
        // the cache holds the single entry.
        new CustomAppWidgetProvider().onReceive(app,
                new Intent(SYNC).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        StubServers.waitFor(() -> CustomAppWidgetProvider.getCachedPrices() != null
                && CustomAppWidgetProvider.getCachedPrices().size() == 1);
        // The fetched codes are also saved in UserPreferences.
        assertTrue(UserPreferences.getAppWidgetStr(app).contains("AUTD"));

        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent());
        // onDataSetChanged must run before getCount, since the factory fills its rows from the
        // cached prices there.
        rows.onDataSetChanged();
        assertEquals(1, rows.getCount());
        RemoteViews row = rows.getViewAt(0);
        // Applying the RemoteViews inflates a real view whose name text can be read.
        View rowView = row.apply(app, new FrameLayout(app));
        assertEquals("黄金T+D", ((TextView) rowView.findViewById(R.id.widget_name)).getText().toString());

        // The to_detail broadcast with position 0 opens the detail screen for row 0, passing the
        // code and exchange taken from the two halves of the stored entry.
        new CustomAppWidgetProvider().onReceive(app,
                new Intent("com.zenmeno.financea1006.widget.to_detail").putExtra("position", 0));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenmeno.finance.a1006.ui.PriceFALand", detail.getComponent().getClassName());
        assertEquals("AUTD", detail.getStringExtra("code"));
        assertEquals("SGE", detail.getStringExtra("ex"));
    }

    @Test
    public void autoRefreshSetsARepeatingAlarmAndTheIconOpensTheApp() {
        // A refresh setting of "10" gives the 10-second label and an alarm repeating every 10 ×
        // 1000 = 10000 ms.
        UserPreferences.setAppWidgetRefresh(app, "10");
        new CustomAppWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{widgetId});
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        assertEquals("10秒自动刷新", ((TextView) widget.findViewById(R.id.tv_refresh)).getText().toString());
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        assertEquals(10000, shadowOf(alarms).getNextScheduledAlarm().interval);

        // The open_app broadcast starts LogoA.
        new CustomAppWidgetProvider().onReceive(app, new Intent("com.zenmeno.financea1006.widget.open_app"));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenmeno.finance.a1001.ui.LogoA", open.getComponent().getClassName());
    }

    @Test
    public void eachWidgetsAlarmRefreshesThatWidget() {
        int second = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(CustomAppWidgetProvider.class, R.layout.a1006_app_widget_layout);
        UserPreferences.setAppWidgetRefresh(app, "10");
        new CustomAppWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{widgetId, second});
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        // Each scheduled alarm's pending intent is read for its widget id, or -1 where none is
        // set; the set must equal both ids, so each widget gets its own alarm.
        java.util.Set<Integer> refreshed = new java.util.HashSet<>();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            refreshed.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(widgetId, second)), refreshed);
    }
}
