// Stand-in for MPAndroidChart's ChartTouchListener: here only the names of the chart gestures.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    /**
     * Only NONE exists in this stub; MPAndroidChart also names drags, zooms, taps and flings.
     */
    public enum ChartGesture { NONE }
}
