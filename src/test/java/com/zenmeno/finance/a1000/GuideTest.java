/*
 * Hosts GuidePagerAdapter's pages in a bare FragmentActivity and checks that, of its four pages,
 * only the last has img_click, whose click starts MainA and finishes the host.
 */
package com.zenmeno.finance.a1000;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.MainA;
import com.zenmeno.finance.a1000.adapter.GuidePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /** Only the last guide page leaves the guide: it opens MainA and closes its host. */
    @Test
    public void theLastPageOpensMainA() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuidePagerAdapter adapter = new GuidePagerAdapter(host.getSupportFragmentManager(), "guide");
        assertEquals(4, adapter.getCount());

        Fragment first = adapter.getItem(0);
        // commitNow attaches the page at once, so its view can be read straight away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
        assertNull(first.getView().findViewById(R.id.img_click));

        Fragment last = adapter.getItem(adapter.getCount() - 1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, last).commitNow();
        // The click acts on the host activity, so the started intent and isFinishing are both read
        // from host.
        last.getView().findViewById(R.id.img_click).performClick();
        assertEquals(MainA.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());
    }
}
