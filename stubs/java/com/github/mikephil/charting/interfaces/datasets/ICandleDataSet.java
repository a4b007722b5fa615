// Stand-in for MPAndroidChart's ICandleDataSet: the data-set type that CandleData holds.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.CandleEntry;

public interface ICandleDataSet extends IDataSet<CandleEntry> {
}
