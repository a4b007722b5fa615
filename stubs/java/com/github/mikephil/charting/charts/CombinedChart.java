// Stand-in for MPAndroidChart's CombinedChart: one chart that shows line, bar, candle and scatter
// data together (see Chart and BarLineChartBase for what this stand-in does).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LineData getLineData() {
        return data == null ? null : data.getLineData();
    }

    public CandleData getCandleData() {
        return data == null ? null : data.getCandleData();
    }
}
