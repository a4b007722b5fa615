// Stand-in for MPAndroidChart's CandleData: the candle data set of a chart over its x labels.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

public class CandleData extends ChartData<ICandleDataSet> {

    public CandleData(List<String> xVals, ICandleDataSet dataSet) {
        super(xVals, listOf(dataSet));
    }
}
