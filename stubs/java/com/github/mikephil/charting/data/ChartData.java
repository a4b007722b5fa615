// Stand-in for MPAndroidChart's ChartData: the x labels (the caller's list itself) and the data
// sets of one chart, in the order they were given, with their overall y range.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private final List<String> xVals;
    protected final List<T> dataSets;
    private float yMin;
    private float yMax;

    /**
     * MPAndroidChart throws IllegalArgumentException when a data set, other than scatter data, has
     * more entries than there are x labels; this stub has no such check.
     */
    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    protected static <S> List<S> listOf(S dataSet) {
        List<S> list = new ArrayList<>();
        list.add(dataSet);
        return list;
    }

    public int getXValCount() {
        return xVals.size();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    @SuppressWarnings("unchecked")
    public boolean removeEntry(Entry e, int dataSetIndex) {
        T set = getDataSetByIndex(dataSetIndex);
        if (e == null || set == null) {
            return false;
        }
        boolean removed = ((IDataSet<Entry>) set).removeEntry(e);
        if (removed) {
            notifyDataChanged();
        }
        return removed;
    }

    public void notifyDataChanged() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (T set : dataSets) {
            set.notifyDataSetChanged();
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
