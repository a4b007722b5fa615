/*
 * Loads the stock flash news screen against the stub server and waits for the first page of rows.
 * It then clicks the last row to fetch an older page, and checks that the footer text changes from
 * loading more to loading complete.
 */
package com.zenmeno.finance.news;

import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1024.ui.A1024MarketNewspaperFA;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FlashNewsTest {

    @Before
    public void server() throws Exception {
        StubServers.start();
    }

    /** The newest page of stock flash news, then the older page through the footer. */
    @Test
    public void pagesThroughFlashNews() throws Exception {
        A1024MarketNewspaperFA screen = Robolectric.buildActivity(A1024MarketNewspaperFA.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.newslistview);
        StubServers.waitFor(() -> list.getAdapter().getCount() == 21);
        TextView more = (TextView) screen.findViewById(R.id.newsmore);
        assertEquals(screen.getString(R.string.loading_more), more.getText().toString());

        // Position 20 is the last of the 21 rows the adapter reports, the footer. Clicking it
        // requests the older page, which raises the count to 26.
        list.performItemClick(null, 20, 20);
        StubServers.waitFor(() -> list.getAdapter().getCount() == 26);
        assertEquals(screen.getString(R.string.loading_complete), more.getText().toString());
        // The newest headline stays in the first row after the older page is appended.
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.newsHead);
        assertEquals("沪指高开，券商板块表现活跃。", first.getText().toString());
    }
}
