// Stand-in for MPAndroidChart's BarLineChartBase: a chart over x indexes with two y axes, a border,
// offsets and a visible window of x indexes. The window starts at the index last moved to (kept
// inside the data) and is as wide as the x count divided by the touch matrix's x scale.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawBorders;
    private float borderWidth = 1f;
    private int borderColor = 0xFF000000;
    private boolean dragEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean autoScaleMinMax;
    private final float[] offsets = new float[4];
    private float leftX;

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * In MPAndroidChart this moves the viewport by translating the touch matrix; here it only
     * records the index that the visible-index getters clamp and read.
     */
    public void moveViewToX(float xIndex) {
        leftX = xIndex;
        invalidate();
    }

    public int getLowestVisibleXIndex() {
        int count = data == null ? 0 : data.getXValCount();
        return Math.max(0, Math.min((int) leftX, count - visibleXCount(count)));
    }

    public int getHighestVisibleXIndex() {
        int count = data == null ? 0 : data.getXValCount();
        return Math.min(count - 1, getLowestVisibleXIndex() + visibleXCount(count) - 1);
    }

    private int visibleXCount(int count) {
        float[] values = new float[9];
        viewPortHandler.getMatrixTouch().getValues(values);
        float scaleX = Math.max(1f, values[Matrix.MSCALE_X]);
        return (int) Math.ceil(count / scaleX);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMax = enabled;
    }

    /**
     * The library applies these as fixed offsets of the viewport handler and stops computing
     * offsets itself; this stub only stores them.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsets[0] = left;
        offsets[1] = top;
        offsets[2] = right;
        offsets[3] = bottom;
        invalidate();
    }
}
