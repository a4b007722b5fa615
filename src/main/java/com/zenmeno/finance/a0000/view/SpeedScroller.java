/*
 * Scroller that ignores any duration passed to startScroll. Both overloads forward to the
 * five-argument super call with the stored duration, so every scroll lasts the same time: 250 ms
 * unless setScrollDuration changed it.
 */
package com.zenmeno.finance.a0000.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller for ViewPager's private mScroller whose page scrolls take the duration set here
 * instead of the one ViewPager asks for.
 */
public class SpeedScroller extends Scroller {

    private int duration = 250;

    public SpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * In ms; it takes effect from the next startScroll, not for a scroll already running.
     */
    public void setScrollDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
