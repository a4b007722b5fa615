/*
 * Formats Y-axis labels by handing each value to the supplied DecimalFormat; the axis argument is
 * ignored, so one pattern applies to every axis this is set on.
 */
package com.zenmeno.finance.a0000kline.chart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Y轴数值格式化
 */
public class DecimalValueFormatter implements YAxisValueFormatter {

    private DecimalFormat decimalFormat;

    public DecimalValueFormatter(DecimalFormat decimalFormat) {
        this.decimalFormat = decimalFormat;
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return decimalFormat.format(value);
    }
}
