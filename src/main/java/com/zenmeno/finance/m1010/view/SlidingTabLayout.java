/*
 * Builds one TextView per adapter page in a horizontal LinearLayout and keeps it in step with a
 * ViewPager through PageFollower, which the pager calls on every scroll and selection.
 * PageFollower writes the shared selected and offset fields, scrolls the strip and invalidates it.
 * The strip's dispatchDraw then paints the indicator from those fields, and colorTitles recolors
 * the titles from selected and nightMode. setViewPager must run after the pager has its adapter,
 * because the titles are built only at that point.
 */
package com.zenmeno.finance.m1010.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.finance.common.util.ScreenUtil;

/**
 * A scrolling strip of page titles bound to a ViewPager. A tap on a title selects its page; the
 * selected title is drawn over the selected bitmap (or an underline) and kept titleOffset pixels
 * from the left edge while scrolling.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout strip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Distance in pixels kept between the left edge and the tab being scrolled to; it stays 0
     * until set, which keeps tabs flush with the edge.
     */
    private int titleOffset;
    /**
     * When null, drawSelection draws an underline instead of the bitmap.
     */
    private Bitmap selectedBitmap;
    private boolean nightMode;
    /**
     * Index of the tab the indicator starts from. During a drag this is the left page of the two
     * the pager reports, which is not always the selected page.
     */
    private int selected;
    /**
     * Fraction, from 0 up to but not including 1, of the way the indicator has moved from the
     * selected tab toward the next one.
     */
    private float offset;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // The indicator is drawn before super.dispatchDraw so that the titles paint over it.
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                drawSelection(canvas);
                super.dispatchDraw(canvas);
            }
        };
        strip.setWillNotDraw(false);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setTitleOffset(int titleOffset) {
        this.titleOffset = titleOffset;
    }

    public void setSelectedDrawable(Bitmap bitmap) {
        selectedBitmap = bitmap;
        strip.invalidate();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        colorTitles();
    }

    /** Receives the pager's page events after the strip has followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setCurrentItem(int position) {
        if (viewPager != null) viewPager.setCurrentItem(position);
    }

    public void setViewPager(ViewPager pager) {
        // Old titles are removed first so that a repeated call does not append a second set.
        strip.removeAllViews();
        viewPager = pager;
        if (pager == null) return;
        // This takes the pager's single listener slot. Other code must listen through
        // setOnPageChangeListener, because setting a listener on the pager directly would detach
        // the strip.
        pager.setOnPageChangeListener(new PageFollower());
        PagerAdapter adapter = pager.getAdapter();
        int padding = ScreenUtil.dpToPx(getContext(), 12);
        // A pager without an adapter gives an empty strip.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setPadding(padding, padding, padding, padding);
            // A final copy of i for the click listener, so that each title opens its own page.
            final int page = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            strip.addView(title);
        }
        // The indicator starts on the pager's current page. Titles are colored only after they all
        // exist.
        selected = pager.getCurrentItem();
        colorTitles();
    }

    private void colorTitles() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            // The selected title is black, or white at night; every other title is dark gray, or
            // light gray at night.
            int normal = nightMode ? Color.LTGRAY : Color.DKGRAY;
            ((TextView) strip.getChildAt(i)).setTextColor(i == selected ? (nightMode ? Color.WHITE : Color.BLACK) : normal);
        }
    }

    private void drawSelection(Canvas canvas) {
        // getChildAt returns null for an index with no title, for example an empty strip, and then
        // nothing is drawn.
        View tab = strip.getChildAt(selected);
        if (tab == null) return;
        int left = tab.getLeft();
        int right = tab.getRight();
        View next = strip.getChildAt(selected + 1);
        // Example: tab 2 spans 100..200, tab 3 spans 200..350, offset 0.5 → left 150, right 275,
        // so the indicator grows toward the next tab's width while sliding.
        if (offset > 0f && next != null) {
            left = (int) (left + offset * (next.getLeft() - left));
            right = (int) (right + offset * (next.getRight() - right));
        }
        // The bitmap is stretched to the full strip height between left and right. Without one, a
        // 3dp bar is drawn along the bottom, red or white at night.
        if (selectedBitmap != null) {
            canvas.drawBitmap(selectedBitmap, null, new Rect(left, 0, right, strip.getHeight()), null);
        } else {
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setColor(nightMode ? Color.WHITE : Color.rgb(0xd3, 0x2f, 0x2f));
            canvas.drawRect(left, strip.getHeight() - ScreenUtil.dpToPx(getContext(), 3), right, strip.getHeight(), paint);
        }
    }

    private void scrollToTab(int position, int pixels) {
        View tab = strip.getChildAt(position);
        if (tab == null) return;
        // Example: tab left 300, pixels 40, titleOffset 50 → scrollTo(290). Tab 0 with no drag
        // scrolls to its own left edge, so titleOffset is not applied there.
        int x = tab.getLeft() + pixels;
        if (position > 0 || pixels > 0) x -= titleOffset;
        scrollTo(x, 0);
    }

    private class PageFollower implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Titles are not recolored while dragging; only onPageSelected changes their colors.
            selected = position;
            offset = positionOffset;
            View tab = strip.getChildAt(position);
            // The drag fraction is scaled by the title's own width rather than the page width, so
            // the strip scrolls in proportion to the titles.
            scrollToTab(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
            strip.invalidate();
            if (pageListener != null) pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            selected = position;
            // Offset is cleared so that the indicator sits on the new tab alone until the next
            // scroll callback.
            offset = 0f;
            colorTitles();
            scrollToTab(position, 0);
            strip.invalidate();
            // Outside listeners hear each event only after the strip has updated for it.
            if (pageListener != null) pageListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageListener != null) pageListener.onPageScrollStateChanged(state);
        }
    }
}
