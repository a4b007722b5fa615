/*
 * Hands every touch event to ViewPager and turns an IllegalArgumentException thrown while handling
 * it into false, so that event counts as neither intercepted nor consumed.
 */
package com.zenmeno.finance.m1010.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages: a pinch that ends with a lost pointer index makes ViewPager
 * throw, so such events are dropped instead.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves the event with the child view, such as a zooming image.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The event is reported as unhandled, and the pager keeps running for the next events.
            return false;
        }
    }
}
