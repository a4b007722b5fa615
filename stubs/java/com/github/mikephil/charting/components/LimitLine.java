// Stand-in for MPAndroidChart's LimitLine: a labelled horizontal line at one y value.
package com.github.mikephil.charting.components;

public class LimitLine {

    private final float limit;
    private final String label;
    private int lineColor = 0xFFED5B5B;
    private float lineWidth = 2f;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    /**
     * Kept unclamped here; MPAndroidChart limits the width to 0.2–12 dp.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
