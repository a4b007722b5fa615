// Stand-in for MPAndroidChart's DataSet: a labelled list of entries plus how to draw them. It keeps
// the caller's list itself (adding and removing change that list) and its y range.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected final List<T> values;
    private final String label;
    private float yMin;
    private float yMax;

    private boolean highlightEnabled = true;
    private boolean drawValues = true;
    private int[] colors = {0xFF8CEAFF};
    private int highLightColor = 0xFFBB73;
    private boolean drawVerticalHighlight = true;
    private boolean drawHorizontalHighlight = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    /**
     * A null list makes this stub's recalculation throw NullPointerException; MPAndroidChart
     * replaces a null list with an empty one.
     */
    public DataSet(List<T> values, String label) {
        this.values = values;
        this.label = label;
        notifyDataSetChanged();
    }

    public int getEntryCount() {
        return values.size();
    }

    /**
     * This stub matches only an exact x index and gives null otherwise; MPAndroidChart
     * binary-searches the entries and returns the closest one.
     */
    @Override
    public T getEntryForXIndex(int xIndex) {
        for (T e : values) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
        }
        return null;
    }

    public boolean addEntry(T e) {
        if (e == null) {
            return false;
        }
        values.add(e);
        notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean removeEntry(T e) {
        boolean removed = e != null && values.remove(e);
        if (removed) {
            notifyDataSetChanged();
        }
        return removed;
    }

    @Override
    public void notifyDataSetChanged() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (T e : values) {
            yMin = Math.min(yMin, e.getVal());
            yMax = Math.max(yMax, e.getVal());
        }
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getYMax() {
        return yMax;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        drawVerticalHighlight = enabled;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlight = enabled;
    }
}
