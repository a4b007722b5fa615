/*
 * Drives the screens reached from the home buttons (tool list, gold shops, converter, analyst Q&A,
 * the K game ranking and the dollar-index guess) under Robolectric, each against data that
 * StubServers.start makes available in setUp. Every test builds its activity with setup() and then
 * waits on StubServers.waitFor with a condition over the views, so it asserts only after the
 * asynchronous load has filled them. The list and text helpers find views by id, so every screen
 * tested must keep its list under the shared home_list id.
 */
package com.zenmeno.finance.a1005;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1003.model.GoldShopResponse;
import com.zenmeno.finance.a1003.ui.A1003ListA;
import com.zenmeno.finance.a1003.ui.CurrencyConverterA;
import com.zenmeno.finance.a1003.ui.GoldShopListA;
import com.zenmeno.finance.a1007.model.AnalystQaResponse;
import com.zenmeno.finance.a1007.ui.A1007Analyst_QA_A;
import com.zenmeno.finance.m2001.ui.M2001KGameTop10;
import com.zenmeno.finance.m2002.ui.M2002LogoView;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the home buttons open, each from the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each screen's first request already finds its data.
        StubServers.start();
    }

    /**
     * Every screen here must expose its list as home_list; a screen without that id gives null,
     * and the first call on it fails.
     */
    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.home_list);
    }

    /**
     * The id must name a TextView or the cast throws; the text is returned as a String for plain
     * equality checks.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void toolListOpensTheConverterAndTheGoldShops() throws Exception {
        A1003ListA activity = Robolectric.buildActivity(A1003ListA.class).setup().get();
        // Clicking item position 1 of the tool list starts the gold shop list, and
        // getNextStartedActivity returns the intent that click produced.
        list(activity).performItemClick(null, 1, 0);
        assertEquals(GoldShopListA.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Robolectric does not launch the started intent, so the gold shop screen is built
        // separately.
        GoldShopListA shops = Robolectric.buildActivity(GoldShopListA.class).setup().get();
        // The first item is read only after all eight shops have arrived, so it comes from the
        // loaded data.
        StubServers.waitFor(() -> list(shops).getCount() == 8);
        GoldShopResponse.GoldShop first = (GoldShopResponse.GoldShop) list(shops).getItemAtPosition(0);
        assertEquals("老凤祥", first.name);
        assertEquals("352", first.gold);
    }

    @Test
    public void converterConvertsThroughTheRmbPrices() throws Exception {
        CurrencyConverterA activity = Robolectric.buildActivity(CurrencyConverterA.class).setup().get();
        // Before anything is typed, the result already shows the conversion of the default amount
        // once the eight rate rows are loaded.
        StubServers.waitFor(() -> list(activity).getCount() == 8);
        // 100 USD -> RMB at 632.74 per 100
        assertEquals("632.7400", text(activity, R.id.converter_result));
        ((Spinner) activity.findViewById(R.id.converter_to)).setSelection(2);
        // Picking target index 2 and typing 10 changes the result with no button press, so the
        // screen recomputes on each text change; results keep four decimals, as in 632.7400.
        EditText amount = (EditText) activity.findViewById(R.id.converter_amount);
        amount.setText("10");
        assertEquals("8.5627", text(activity, R.id.converter_result));
        // An empty amount leaves the result empty rather than showing zero.
        amount.setText("");
        assertEquals("", text(activity, R.id.converter_result));
    }

    @Test
    public void analystQaPagesAllAnswersAndFiltersByAnalyst() throws Exception {
        A1007Analyst_QA_A activity = Robolectric.buildActivity(A1007Analyst_QA_A.class).setup().get();
        LinearLayout bar = (LinearLayout) activity.findViewById(R.id.analyst_bar);
        // The adapter holds one row more than the answers (20 + 1), and the analyst bar must have
        // its five children before a label in it is read.
        StubServers.waitFor(() -> list(activity).getAdapter().getCount() == 20 + 1 && bar.getChildCount() == 5);
        assertEquals("刘晓峰(离线)", ((TextView) bar.getChildAt(3).findViewById(R.id.analyst_name)).getText().toString());

        // Clicking the extra row at position 20, just past the twenty answers, fetches the next
        // page and brings the answers to 26.
        list(activity).getAdapter().getView(20, null, list(activity)).performClick();
        StubServers.waitFor(() -> list(activity).getAdapter().getCount() == 26 + 1);

        // The bar's second child filters the list to one analyst: seven answers remain, and each
        // has expertid 11.
        bar.getChildAt(1).performClick();
        StubServers.waitFor(() -> list(activity).getAdapter().getCount() == 7 + 1);
        for (int i = 0; i < 7; i++) {
            assertEquals("11", ((AnalystQaResponse.Item) list(activity).getItemAtPosition(i)).expertid);
        }
    }

    @Test
    public void kGameShowsTheTopTenByProfit() throws Exception {
        M2001KGameTop10 activity = Robolectric.buildActivity(M2001KGameTop10.class).setup().get();
        StubServers.waitFor(() -> list(activity).getCount() == 10);
        // The loop compares each neighbouring pair (entries i - 1 and i, for i from 1 to 9), so
        // totalprofit, parsed as a long, must never rise down the ten rows.
        for (int i = 1; i < 10; i++) {
            assertTrue(Long.parseLong(((RestModel.Ranking) list(activity).getItemAtPosition(i - 1)).totalprofit)
                    >= Long.parseLong(((RestModel.Ranking) list(activity).getItemAtPosition(i)).totalprofit));
        }
    }

    @Test
    public void usdGuessIsPlacedOnceAndSettledWhenTheIndexMoves() throws Exception {
        // A user id made unique with System.nanoTime gives each run a user with no earlier guess,
        // so the screen starts on the same text it shows again once a guess is settled.
        RuntimeEnvironment.getApplication().getSharedPreferences("tlogin_config", Context.MODE_PRIVATE).edit()
                .putString("user_id", "guess" + System.nanoTime()).commit();
        M2002LogoView activity = Robolectric.buildActivity(M2002LogoView.class).setup().get();
        StubServers.waitFor(() -> text(activity, R.id.usd_guess).equals("尚未竞猜"));
        assertTrue(text(activity, R.id.usd_price).startsWith("美元指数 "));

        // Clicking up places the guess, and the guess text then starts with the placed-up label.
        activity.findViewById(R.id.usd_up).performClick();
        StubServers.waitFor(() -> text(activity, R.id.usd_guess).startsWith("已猜涨"));
        // The guess is settled once the pushed index has left the guessed price: open the screen again until it shows so.
        M2002LogoView[] again = new M2002LogoView[1];
        // Each pass of the outer wait opens a fresh screen and first waits for its record text, so
        // the guess label is read only from a fully loaded screen.
        StubServers.waitFor(() -> {
            again[0] = Robolectric.buildActivity(M2002LogoView.class).setup().get();
            StubServers.waitFor(() -> text(again[0], R.id.usd_record).length() > 0);
            return text(again[0], R.id.usd_guess).equals("尚未竞猜");
        });
        // Exactly one guess is settled, either right or wrong, so the pattern accepts both
        // outcomes: one right and zero wrong, or zero right and one wrong.
        assertTrue(text(again[0], R.id.usd_record).matches("猜对 (1 次，猜错 0|0 次，猜错 1) 次"));
    }
}
