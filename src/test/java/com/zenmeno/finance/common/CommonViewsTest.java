package com.zenmeno.finance.common;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {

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
        View tint = activity.getWindow().getDecorView().findViewById(R.id.status_bar_tint);
        assertEquals(View.VISIBLE, tint.getVisibility());
        assertEquals(activity.getResources().getColor(R.color.top_notify),
                ((ColorDrawable) tint.getBackground()).getColor());
    }
}
