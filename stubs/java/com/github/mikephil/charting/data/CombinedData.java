// Stand-in for MPAndroidChart's CombinedData: line, bar, candle and scatter data drawn on one chart
// over the same x labels. Its data sets are those of the parts, in the order the parts were set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

    private LineData lineData;
    private CandleData candleData;

    public CombinedData(List<String> xVals) {
        super(xVals, new ArrayList<IDataSet<? extends Entry>>());
    }

    public void setData(LineData data) {
        lineData = data;
        dataSets.addAll(data.dataSets);
        notifyDataChanged();
    }

    public void setData(BarData data) {
        dataSets.addAll(data.dataSets);
        notifyDataChanged();
    }

    public void setData(CandleData data) {
        candleData = data;
        dataSets.addAll(data.dataSets);
        notifyDataChanged();
    }

    public void setData(ScatterData data) {
        dataSets.addAll(data.dataSets);
        notifyDataChanged();
    }

    public LineData getLineData() {
        return lineData;
    }

    public CandleData getCandleData() {
        return candleData;
    }
}
