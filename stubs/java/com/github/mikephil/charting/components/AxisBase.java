// Stand-in for MPAndroidChart's AxisBase: the look of a chart axis (labels, grid, axis line).
package com.github.mikephil.charting.components;

/**
 * Setters only store values nothing reads; in MPAndroidChart they change the drawn axis.
 */
public abstract class AxisBase {

    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private float[] gridDash;
    private int textColor = 0xFF000000;
    private int gridColor = 0xFF808080;

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }
}
