// Stand-in for MPAndroidChart's LineDataSet: entries drawn as a line.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private float lineWidth = 1f;
    private boolean drawCircles = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    /**
     * Kept unclamped here; MPAndroidChart limits the width to 0.2–10 dp.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }
}
