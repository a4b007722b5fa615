package com.zenmeno.finance.a1006.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1006.ui.Tab_PriceListC;
import com.zenmeno.finance.testing.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tab_PriceListC's pager: its pages per mode, and the title and saved index following the page. */
@RunWith(RobolectricTestRunner.class)
public class PricelistCPagerTest {
    private ActivityController<Tab_PriceListC> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private PricelistSlidingFC open(String pageFlag) throws Exception {
        StubServers.start();
        Tab_PriceListC.pageFlag = pageFlag;
        controller = Robolectric.buildActivity(Tab_PriceListC.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (PricelistSlidingFC) controller.get().getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static Fragment page(PricelistSlidingFC fc, ViewPager pager, int position) {
        return fc.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    @Test
    public void hqPagesListExchangesAndTitleFollowsPage() throws Exception {
        PricelistSlidingFC fc = open("hq");
        ViewPager pager = (ViewPager) fc.getView().findViewById(R.id.viewpager);
        TextView title = (TextView) controller.get().findViewById(R.id.exchangeNameTV);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("list", page(fc, pager, 0).getArguments().getString("controller"));
        assertEquals("NYMEX", page(fc, pager, 0).getArguments().getString("selected"));
        assertEquals("NYMEX", title.getText().toString());

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北油所", title.getText().toString());
        assertEquals(2, fc.selectedIndex);
    }

    @Test
    public void ybFirstPageIsTheWatchList() throws Exception {
        PricelistSlidingFC fc = open("flag_yb");
        ViewPager pager = (ViewPager) fc.getView().findViewById(R.id.viewpager);
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals("custom", page(fc, pager, 0).getArguments().getString("controller"));
        assertEquals("flag_yb", page(fc, pager, 0).getArguments().getString("flag"));
        assertEquals("自选", ((TextView) controller.get().findViewById(R.id.exchangeNameTV)).getText().toString());
    }
}
