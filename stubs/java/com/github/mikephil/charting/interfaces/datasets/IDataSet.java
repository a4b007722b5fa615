// Stand-in for MPAndroidChart's IDataSet: what chart data needs from each of its data sets.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    T getEntryForXIndex(int xIndex);

    boolean removeEntry(T e);

    void notifyDataSetChanged();

    float getYMin();

    float getYMax();
}
