/*
 * Robolectric tests of M1006FA's pager: the day's events, bank rates, US data and country
 * indicators, each loaded from the stub servers. setUp builds a fresh screen for every test; page
 * switches the ViewPager and finds that tab's fragment, and settle polls while moving the looper
 * clock so delayed loads run. The tests cover date changes, the importance filter and time order,
 * reminder and share intents, refresh results and their toasts, a failed forecast, and an answer
 * arriving after the screen is gone.
 */
package com.zenmeno.finance.m1006;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.m1006.fragment.CalendarFragment;
import com.zenmeno.finance.m1006.fragment.M1006BankF;
import com.zenmeno.finance.m1006.fragment.M1006CountryF;
import com.zenmeno.finance.m1006.fragment.UsaCalendarFragment;
import com.zenmeno.finance.m1006.model.CalendarEvent;
import com.zenmeno.finance.m1006.model.CalendarItem;
import com.zenmeno.finance.m1006.model.CalendarItem2;
import com.zenmeno.finance.m1006.ui.M1006FA;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The financial calendar's four tabs against the stand-in calendar server (stubs/data/calendar). */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * usDataAnsweringAfterTheScreenIsLeft replaces it, so page() searches that test's own screen.
     */
    private M1006FA screen;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        screen = Robolectric.buildActivity(M1006FA.class).setup().get();
    }

    /** Like StubServers.waitFor, also letting delayed messages (the forecast load comes 1 s late) run. */
    static void settle(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds, each moving the looper 200 ms and sleeping 30 ms of real time for
        // server threads: 60 s of looper time before it gives up.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.call()) return;
            Thread.sleep(30);
        }
        throw new AssertionError("condition not met");
    }

    <T extends Fragment> T page(Class<T> type, int position) throws Exception {
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(position);
        // Idling lets the pager create the chosen page's fragment before the search.
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment of the wanted type is returned.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no page " + type);
    }

    ListView events() throws Exception {
        final ListView list = (ListView) page(CalendarFragment.class, 0).getView().findViewById(R.id.callistview);
        // Waits until the list is on screen and holds at least one row.
        settle(() -> list.isShown() && list.getAdapter().getCount() > 0);
        return list;
    }

    static String day(int fromToday, String pattern) {
        // Uses the default time zone; Locale.US keeps the digits plain, so fromToday 1 with
        // "yyyyMMdd" gives tomorrow as eight digits.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
    }

    @Test
    public void calendarShowsTheDayAndReloadsOnEveryDateChange() throws Exception {
        // The pager has four tabs.
        assertEquals(4, ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter().getCount());
        ListView list = events();
        Button dateButton = (Button) screen.findViewById(R.id.searchbtn);
        // The date button shows month and day separated by two spaces.
        assertEquals(day(0, "MM  dd"), dateButton.getText().toString());
        // An event's analysis id ends with its day as yyyyMMdd, which ties the rows to the
        // requested date.
        assertTrue(((CalendarEvent) list.getAdapter().getItem(0)).getAnalysisId().endsWith(day(0, "yyyyMMdd")));

        // next day on the strip (button 17 is tomorrow)
        ((RadioButton) page(CalendarFragment.class, 0).getView().findViewById(R.id.text17)).setChecked(true);
        // Checking text17 picks tomorrow; events() is looked up again on every poll because the
        // list reloads.
        settle(() -> ((CalendarEvent) events().getAdapter().getItem(0)).getAnalysisId().endsWith(day(1, "yyyyMMdd")));
        assertEquals(day(1, "MM  dd"), dateButton.getText().toString());

        // a day chosen in the date picker
        dateButton.performClick();
        // The date button opens a DatePickerDialog, the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar chosen = Calendar.getInstance();
        chosen.add(Calendar.DATE, 40);
        // Forty days ahead lies outside the strip, so only the picker can reach it.
        picker.updateDate(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> ((CalendarEvent) events().getAdapter().getItem(0)).getAnalysisId().endsWith(day(40, "yyyyMMdd")));
        assertEquals(day(40, "MM  dd"), dateButton.getText().toString());
    }

    @Test
    public void eventsShowWhenOnlyTheForecastFails() throws Exception {
        CalendarFragment page = page(CalendarFragment.class, 0);
        final ListView list = (ListView) page.getView().findViewById(R.id.callistview);
        // Once the day's events have answered, the forecast (asked 1 s later on the looper's clock) finds no server.
        java.lang.reflect.Field loaded = CalendarFragment.class.getDeclaredField("calendarEvents");
        // The private calendarEvents field is read by reflection to know the events have answered
        // before the forecast is blocked.
        loaded.setAccessible(true);
        StubServers.waitFor(() -> loaded.get(page) != null && !((java.util.List<?>) loaded.get(page)).isEmpty());
        // https is unreachable only inside this block, so the later forecast fails while the
        // loaded events must still show.
        StubServers.unreachable("https", () -> {
            settle(() -> list.isShown() && list.getAdapter().getCount() > 0);
        });
    }

    @Test
    public void importantFilterAndTimeOrder() throws Exception {
        ListView list = events();
        View root = page(CalendarFragment.class, 0).getView();
        // The full count is taken before any filter is set.
        int all = count(list);
        ((android.widget.CheckBox) root.findViewById(R.id.cb_important)).setChecked(true);
        // With cb_important checked no row has importance "1", and fewer rows remain.
        for (int i = 0; i < count(list); i++) assertNotEquals("1", ((CalendarEvent) list.getAdapter().getItem(i)).getImportance());
        assertTrue(count(list) < all);
        ((android.widget.CheckBox) root.findViewById(R.id.cb_all)).setChecked(true);
        // cb_all brings every row back.
        assertEquals(all, count(list));
        ((android.widget.CheckBox) root.findViewById(R.id.cb_timedown)).setChecked(true);
        // cb_timedown orders rows newest first, checked by comparing the first and last times as
        // strings.
        if (all > 1) assertTrue(time(list, 0).compareTo(time(list, all - 1)) > 0);
    }

    static int count(ListView list) {
        int n = 0;
        while (n < list.getAdapter().getCount() && list.getAdapter().getItemViewType(n) == 0) n++;
        return n;
    }

    static String time(ListView list, int i) {
        return ((CalendarEvent) list.getAdapter().getItem(i)).getTime();
    }

    @Test
    public void eventAnalysisOffersAReminder() throws Exception {
        ListView list = events();
        String title = ((CalendarEvent) list.getAdapter().getItem(0)).getTitle();
        // Clicking an event loads its analysis into an alert titled with the event's title.
        list.performItemClick(null, 0, 0);
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog analysis = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(analysis).getTitle().toString());
        // The positive button starts a calendar insert for a result, carrying the title and
        // ALARM_DESCRIPTION.
        analysis.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reminder = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, reminder.getAction());
        assertEquals(title, reminder.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(CalendarFragment.ALARM_DESCRIPTION, reminder.getStringExtra(CalendarContract.Events.DESCRIPTION));
    }

    @Test
    public void eventShareSendsTheScreenshot() throws Exception {
        // Mounted external storage lets the screenshot be written to a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView list = events();
        CalendarEvent event = (CalendarEvent) list.getAdapter().getItem(0);
        // The share button is clicked on a freshly built row view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_share).performClick();
        settle(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The started activity wraps the share intent in EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text starts with the title and a previous-value label, includes an upload path, and
        // the attached file is not empty.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(event.getTitle() + " 前值："));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/15/m/upload/files/"));
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void usDataListRefreshes() throws Exception {
        UsaCalendarFragment usa = page(UsaCalendarFragment.class, 2);
        final ListView list = (ListView) usa.getView().findViewById(R.id.list_view);
        // The US tab loads five rows.
        settle(() -> list.getAdapter().getCount() == 5);
        CalendarItem2 first = (CalendarItem2) list.getAdapter().getItem(0);
        TextView publish = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_publish);
        // The publish column shows the first 16 characters of the publish time.
        assertEquals(first.getPublishTime().substring(0, 16), publish.getText().toString());
        // Refreshing with unchanged data keeps the five rows.
        usa.onRefresh();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) usa.getView().findViewById(R.id.swipe_container);
        settle(() -> !swipe.isRefreshing());
        assertEquals(5, list.getAdapter().getCount());
        // usaRows is 0 only inside the block, so that refresh gets no rows, shows a toast and
        // empties the list.
        StubServers.withRouteSetting("CalendarRoutes", "usaRows", 0, () -> {
            usa.onRefresh();
            settle(() -> !swipe.isRefreshing());
        });
        assertEquals("暂无公布信息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount()); // the rows that are gone are gone from the list too

        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the refresh sends no request, stops the spinner and shows a
        // network toast.
        shadowOf(network).setActiveNetworkInfo(null);
        usa.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isRefreshing());
        assertEquals("您的网络环境比较差...", ShadowToast.getTextOfLatestToast());
    }

    /** A US data answer that comes after the screen was left is dropped: no toast without an activity. */
    @Test
    public void usDataAnsweringAfterTheScreenIsLeft() throws Exception {
        StubServers.withRouteSetting("CalendarRoutes", "usaRows", 0, () -> {
            // The screen is built inside the setting so its US tab's first load returns no rows.
            ActivityController<M1006FA> left = Robolectric.buildActivity(M1006FA.class).setup();
            screen = left.get();
            page(UsaCalendarFragment.class, 2);
            // The screen is destroyed before the answer can arrive.
            left.pause().stop().destroy();
            // Waits up to 30 s of real time for the answer to be queued on the main looper, then
            // runs it; the test passes when handling it without an activity does not fail.
            long end = System.nanoTime() + 30_000_000_000L;
            while (shadowOf(Looper.getMainLooper()).isIdle() && System.nanoTime() < end) Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    @Test
    public void bankAndCountryTabs() throws Exception {
        final ListView banks = (ListView) page(M1006BankF.class, 1).getView().findViewById(R.id.list_view);
        // Five bank rows: row 0 has 5.50% as actual, and row 2 is not yet published.
        settle(() -> banks.getAdapter().getCount() == 5);
        assertEquals("待公布", ((CalendarItem) banks.getAdapter().getItem(2)).actual);
        assertEquals("5.50%", ((CalendarItem) banks.getAdapter().getItem(0)).actual);

        M1006CountryF country = page(M1006CountryF.class, 3);
        final RecyclerView kpis = (RecyclerView) country.getView().findViewById(R.id.kpi_list);
        final Spinner countries = (Spinner) country.getView().findViewById(R.id.country_spinner);
        // The spinner holds six countries and the indicator list four rows.
        settle(() -> countries.getCount() == 6 && kpis.getAdapter().getItemCount() == 4);
        // The holder is created and bound by hand, since the RecyclerView is not laid out; row 3
        // shows "--" for a missing survey and a 16-character time.
        RecyclerView.ViewHolder row = kpis.getAdapter().createViewHolder(kpis, 0);
        kpis.getAdapter().bindViewHolder(row, 3);
        assertEquals("--", ((TextView) row.itemView.findViewById(R.id.kpi_survey)).getText().toString());
        assertEquals(16, ((TextView) row.itemView.findViewById(R.id.kpi_time)).getText().length());
        // Selecting CNY reloads the list with two indicators.
        country.selectCountry("CNY");
        settle(() -> kpis.getAdapter().getItemCount() == 2);
    }
}
