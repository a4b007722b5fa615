package com.zenmeno.finance.common;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a0000.widget.swipemenu.MenuCreator;
import com.zenmeno.finance.a0000.widget.swipemenu.SwipeMenu;
import com.zenmeno.finance.a0000.widget.swipemenu.SwipeMenuItem;
import com.zenmeno.finance.a0000.widget.swipemenu.SwipeMenuListView;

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

    @Test
    public void swipingARowOpensItsMenuAndAButtonReportsRowAndIndex() {
        TintedActivity activity = Robolectric.setupActivity(TintedActivity.class);
        final SwipeMenuListView list = new SwipeMenuListView(activity);
        list.setMenuCreator(new MenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delete = new SwipeMenuItem(list.getContext());
                delete.setWidth(100);
                menu.addMenuItem(delete);
            }
        });
        final int[] clicked = {-1, -1};
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicked[0] = position;
                clicked[1] = index;
                return false;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"XAU", "XAG", "USD"}));
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        ViewGroup row = (ViewGroup) list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 380},
                {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            MotionEvent ev = MotionEvent.obtain(t, t, (int) step[0], step[1], y, 0);
            list.dispatchTouchEvent(ev);
            ev.recycle();
        }
        View content = row.getChildAt(0);
        assertEquals(-100f, content.getTranslationX(), 0f);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(1, clicked[0]);
        assertEquals(0, clicked[1]);
        assertEquals(0f, content.getTranslationX(), 0f);
    }
}
