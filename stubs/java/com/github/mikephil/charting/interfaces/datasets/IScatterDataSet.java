// Stand-in for MPAndroidChart's IScatterDataSet: the data-set type that ScatterData holds.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IScatterDataSet extends IDataSet<Entry> {
}
