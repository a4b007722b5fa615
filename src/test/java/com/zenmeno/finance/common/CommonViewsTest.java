/*
 * Robolectric tests of what screens built on BaseActivity share: the status-bar tint view and
 * where each screen's top bar sits relative to the status bar. TintedActivity gives BaseActivity
 * minimal content, and barTop lays the window out at 480 by 800 and reads the bar's window
 * position, which the tests compare with status_bar_padding and with the status bar height.
 */
package com.zenmeno.finance.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a0000.ui.MainA;
import com.zenmeno.finance.a1004.ui.EditCustomDragA;
import com.zenmeno.finance.a1005.ui.Tab_Home;
import com.zenmeno.finance.common.util.ScreenUtil;
import com.zenmeno.finance.m1006.ui.M1006FA;
import com.zenmeno.finance.m1010.ui.ShouCangA;
import com.zenmeno.finance.mxxxx.ui.MXXXXSettingA;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {

    /**
     * A minimal subclass, so BaseActivity's own onCreate is checked without any screen's layout.
     */
    public static class TintedActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(android.R.layout.simple_list_item_1);
        }
    }

    @Test
    public void baseActivityTintsTheStatusBarWithTopNotify() {
        TintedActivity activity = Robolectric.setupActivity(TintedActivity.class);
        // The tint view is looked up on the decor view rather than in the content.
        View tint = activity.getWindow().getDecorView().findViewById(R.id.status_bar_tint);
        assertEquals(View.VISIBLE, tint.getVisibility());
        assertEquals(activity.getResources().getColor(R.color.top_notify),
                ((ColorDrawable) tint.getBackground()).getColor());
    }

    /** The top of the layout's first view (its bar) in the window, once laid out. */
    private static int barTop(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Without an exact measure and layout every view reports position zero.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] at = new int[2];
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).getLocationInWindow(at);
        return at[1];
    }

    /** Screens under the tinted status bar (and MainA's first tab) keep their bar below it; inside MainA a tab screen is moved once. */
    @Test
    public void barsStartBelowTheStatusBarOnTheirOwnAndOnceInATab() throws Exception {
        StubServers.start();
        // Each screen gets a "flag" extra, though only the editor needs it.
        for (Class<? extends Activity> type : Arrays.asList(ShouCangA.class, EditCustomDragA.class,
                MXXXXSettingA.class, M1006FA.class, Tab_Home.class)) {
            // the watch-list editor reads "flag"
            Activity activity = Robolectric.buildActivity(type, new Intent().putExtra("flag", "flag_yb")).setup().get();
            int padding = activity.getResources().getDimensionPixelSize(R.dimen.status_bar_padding);
            // The simple class name is the failure message, so a failure names the screen.
            assertTrue(type.getSimpleName(), barTop(activity) >= padding);
        }
        ActivityController<M1006FA> tab = Robolectric.buildActivity(M1006FA.class);
        // With MainA as parent the screen is a tab, and its bar must sit exactly at the status bar
        // height, moved once and not twice.
        shadowOf(tab.get()).setParent(Robolectric.buildActivity(MainA.class).get());
        assertEquals(ScreenUtil.getStatusBarHeight(tab.get()), barTop(tab.setup().get()));
    }
}
