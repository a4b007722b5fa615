// Stand-in for MPAndroidChart's ScatterDataSet: entries drawn as single points.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> implements IScatterDataSet {

    private float shapeSize = 15f;
    /**
     * Null until set, where MPAndroidChart starts with a square shape.
     */
    private ScatterChart.ScatterShape shape;

    public ScatterDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setScatterShapeSize(float size) {
        shapeSize = size;
    }

    public void setScatterShape(ScatterChart.ScatterShape shape) {
        this.shape = shape;
    }
}
