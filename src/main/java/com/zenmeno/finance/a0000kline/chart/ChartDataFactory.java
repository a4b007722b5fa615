/*
 * Builds chart data for K-line indicator panes with the MPAndroidChart library: small factories
 * style single line, scatter, bar and candle data sets, and the build methods turn indicator rows
 * into entries and combine them into one CombinedData keyed by the shared dates list. Indicator
 * input arrives as float[][] values, one row per series and one column per bar, and the loops run
 * to data.size(), so every row read must have at least that many columns. Warm-up points at the
 * start of a series are hidden either by transparent per-entry colors or by leaving the entries
 * out.
 */
package com.zenmeno.finance.a0000kline.chart;

import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.zenmeno.finance.a0000kline.bean.KLineBean;
import com.zenmeno.finance.a0000kline.ui.KLineF;

import java.util.ArrayList;
import java.util.List;

public class ChartDataFactory {

    private static final int colorOrange = Color.parseColor("#ffae00");
    private static final int colorBlue = Color.parseColor("#05bbf2");
    private static final int colorPink = Color.parseColor("#f847bd");
    private static final int colorRed = Color.parseColor("#e32222");
    /**
     * Palette indexed by the i argument of the line factories; builders pass 1 to 4, and any i
     * outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] lineColors = new int[]{
            colorRed, colorOrange, colorBlue, colorPink, colorRed
    };

    // Entries before index "end" are drawn transparent
    public static LineDataSet createPartialColorLineDataSet(
            int i, ArrayList<Entry> values, boolean drawHighlight, boolean horizontalHighlight, int end) {
        // The label only has to tell data sets apart; legends and value text are not configured
        // here.
        LineDataSet dataSet = new LineDataSet(values, "line" + i);
        // With highlighting on, touching the chart draws a vertical indicator line, and a
        // horizontal one only when horizontalHighlight is true, both in KLineF.titleColor.
        if (drawHighlight) {
            dataSet.setHighlightEnabled(true);
            dataSet.setDrawVerticalHighlightIndicator(true);
            dataSet.setDrawHorizontalHighlightIndicator(horizontalHighlight);
            dataSet.setHighLightColor(KLineF.titleColor);
        } else {
            dataSet.setHighlightEnabled(false);
        }
        // An end of 0 skips the per-entry array and sets one solid color for the whole line.
        if (end == 0) {
            dataSet.setColor(lineColors[i]);
        } else {
            int count = dataSet.getEntryCount();
            int[] colors = new int[count];
            // Colors are matched to entries by list position, not by x index; for example end 5
            // with 8 entries makes positions 0 to 4 transparent and 5 to 7 colored, a negative end
            // colors every position, and an end of count or more hides the whole line.
            for (int j = 0; j < count; j++) {
                if (j < end) {
                    colors[j] = Color.TRANSPARENT;
                } else {
                    colors[j] = lineColors[i];
                }
            }
            dataSet.setColors(colors);
        }
        // All line factories share this styling: no value labels, thin 0.8 width and no point
        // circles.
        dataSet.setDrawValues(false);
        dataSet.setLineWidth(0.8f);
        dataSet.setDrawCircles(false);

        return dataSet;
    }

    /**
     * Same styling with a single color; callers hide warm-up points by leaving those entries out
     * of values instead of making them transparent.
     */
    public static LineDataSet createLineDataSet(
            int i, ArrayList<Entry> values, boolean drawHighlight, boolean horizontalHighlight) {
        LineDataSet dataSet = new LineDataSet(values, "line" + i);
        if (drawHighlight) {
            dataSet.setHighlightEnabled(true);
            dataSet.setDrawVerticalHighlightIndicator(true);
            dataSet.setDrawHorizontalHighlightIndicator(horizontalHighlight);
            dataSet.setHighLightColor(KLineF.titleColor);
        } else {
            dataSet.setHighlightEnabled(false);
        }

        dataSet.setColor(lineColors[i]);
        dataSet.setDrawValues(false);
        dataSet.setLineWidth(0.8f);
        dataSet.setDrawCircles(false);

        return dataSet;
    }

    // Entries with value 0 are drawn transparent
    public static LineDataSet createValueColoredLineDataSet(
            int i, ArrayList<Entry> values, boolean drawHighlight, boolean horizontalHighlight) {
        LineDataSet dataSet = new LineDataSet(values, "line" + i);
        if (drawHighlight) {
            dataSet.setHighlightEnabled(true);
            dataSet.setDrawVerticalHighlightIndicator(true);
            dataSet.setDrawHorizontalHighlightIndicator(horizontalHighlight);
            dataSet.setHighLightColor(KLineF.titleColor);
        } else {
            dataSet.setHighlightEnabled(false);
        }
        int count = dataSet.getEntryCount();
        int[] colors = new int[count];
        for (int j = 0; j < count; j++) {
            // The test is an exact float compare, so only entries whose value is exactly 0 are
            // hidden, for example values 0, 0, 1.2 give two transparent positions and one colored;
            // a tiny non-zero value stays visible.
            if (values.get(j).getVal() == 0) {
                colors[j] = Color.TRANSPARENT;
            } else {
                colors[j] = lineColors[i];
            }
        }
        dataSet.setColors(colors);
        dataSet.setDrawValues(false);
        dataSet.setLineWidth(0.8f);
        dataSet.setDrawCircles(false);

        return dataSet;
    }

    /**
     * colors gives one color per entry by position and should be as long as values; points are
     * drawn as small circles of size 4 and can be highlighted vertically only.
     */
    public static ScatterDataSet createScatterDataSet(int colors[], ArrayList<Entry> values) {
        ScatterDataSet dataSet = new ScatterDataSet(values, "scatter");
        dataSet.setHighlightEnabled(true);
        dataSet.setDrawVerticalHighlightIndicator(true);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setHighLightColor(KLineF.titleColor);
        dataSet.setDrawValues(false);
        dataSet.setColors(colors);
        dataSet.setScatterShapeSize(4);
        dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        return dataSet;
    }

    public static BarDataSet createBarDataSet(ArrayList<BarEntry> values) {
        BarDataSet barDataSet = new BarDataSet(values, "macd");
        // An 80 percent bar space leaves each bar only a narrow part of its slot; values and
        // highlighting are off.
        barDataSet.setBarSpacePercent(80F);
        barDataSet.setDrawValues(false);
        barDataSet.setHighlightEnabled(false);
        return barDataSet;
    }

    /**
     * Candles always use the left axis, have highlighting off, and neutral candles take the
     * increasing color. The bar flag picks filled bodies when true and hollow stroked bodies with
     * the candle bar hidden when false; every builder here passes false.
     */
    public static CandleDataSet createCandleDataSet(ArrayList<CandleEntry> values, boolean bar) {
        CandleDataSet candleDataSet = new CandleDataSet(values, "KLine");
        candleDataSet.setHighlightEnabled(false);
        candleDataSet.setDrawValues(false);
        candleDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        candleDataSet.setDecreasingColor(0xFF119E11);
        candleDataSet.setIncreasingColor(0xFFE32222);
        candleDataSet.setNeutralColor(0xFFE32222);
        if (bar) {
            candleDataSet.setShowCandleBar(true);
            candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);
            candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
        } else {
            candleDataSet.setShowCandleBar(false);
            candleDataSet.setDecreasingPaintStyle(Paint.Style.STROKE);
            candleDataSet.setIncreasingPaintStyle(Paint.Style.STROKE);
        }
        candleDataSet.setShadowColorSameAsCandle(true);
        return candleDataSet;
    }

    public static CombinedData buildMacdData(
            List<KLineBean> data, float[][] values, ArrayList<String> dates) {
        ArrayList<Entry> difList = new ArrayList<>();
        ArrayList<Entry> deaList = new ArrayList<>();
        ArrayList<BarEntry> macdList = new ArrayList<>();
        // Rows 0 and 1 become the two lines and row 2 becomes the bars, all at x index i so they
        // line up with dates.
        for (int i = 0; i < data.size(); i++) {
            difList.add(new Entry(values[0][i], i));
            deaList.add(new Entry(values[1][i], i));
            macdList.add(new BarEntry(values[2][i], i));
        }
        ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
        barDataSets.add(createBarDataSet(macdList));
        BarData barData = new BarData(dates, barDataSets);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        // Zero-valued entries are hidden, so leading zeros in the rows do not draw a line along
        // the zero level; only the first line reacts to touch highlighting.
        lineDataSets.add(createValueColoredLineDataSet(1, difList, true, false));
        lineDataSets.add(createValueColoredLineDataSet(2, deaList, false, false));
        LineData lineData = new LineData(dates, lineDataSets);

        CombinedData combinedData = new CombinedData(dates);
        combinedData.setData(lineData);
        combinedData.setData(barData);
        return combinedData;
    }

    public static CombinedData buildMaLineData(
            List<KLineBean> data, float[][] values, ArrayList<String> dates) {
        ArrayList<Entry> ma5List = new ArrayList<>();
        ArrayList<Entry> ma14List = new ArrayList<>();
        ArrayList<Entry> ma30List = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ma5List.add(new Entry(values[0][i], i));
            ma14List.add(new Entry(values[1][i], i));
            ma30List.add(new Entry(values[2][i], i));
        }

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        // The end values hide the first 5, 11 and 23 points of the three lines, drawing each line
        // only from those positions on.
        lineDataSets.add(createPartialColorLineDataSet(1, ma5List, true, false, 5));
        lineDataSets.add(createPartialColorLineDataSet(2, ma14List, false, false, 11));
        lineDataSets.add(createPartialColorLineDataSet(3, ma30List, false, false, 23));

        LineData lineData = new LineData(dates, lineDataSets);
        CombinedData combinedData = new CombinedData(dates);
        // The candle data set here wraps an empty list; the ArrayList capacity argument adds no
        // entries.
        combinedData.setData(new CandleData(dates, createCandleDataSet(new ArrayList<CandleEntry>(data.size()), false)));
        combinedData.setData(lineData);
        return combinedData;
    }

    public static CombinedData buildMaCandleData(
            List<KLineBean> data, float[][] values, ArrayList<String> dates, ArrayList<CandleEntry> candleEntries) {
        ArrayList<Entry> ma25List = new ArrayList<>();
        ArrayList<Entry> ma50List = new ArrayList<>();
        ArrayList<Entry> ma50List1 = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // For i below 25 all three lines take close, high and low from data, and for 25 to 49
            // the second and third still take high and low, for example i 30 reads values[0][30],
            // high and low. The ends 25, 50 and 50 below make exactly those positions transparent,
            // so the hidden points carry price values rather than row values.
            if (i < 25) {
                ma25List.add(new Entry(data.get(i).close, i));
                ma50List.add(new Entry(data.get(i).high, i));
                ma50List1.add(new Entry(data.get(i).low, i));
            } else if (i < 50) {
                ma25List.add(new Entry(values[0][i], i));
                ma50List.add(new Entry(data.get(i).high, i));
                ma50List1.add(new Entry(data.get(i).low, i));
            } else {
                ma25List.add(new Entry(values[0][i], i));
                ma50List.add(new Entry(values[1][i], i));
                ma50List1.add(new Entry(values[2][i], i));
            }
        }

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(createPartialColorLineDataSet(1, ma25List, true, false, 25));
        lineDataSets.add(createPartialColorLineDataSet(2, ma50List, false, false, 50));
        lineDataSets.add(createPartialColorLineDataSet(3, ma50List1, false, false, 50));

        LineData lineData = new LineData(dates, lineDataSets);
        CombinedData combinedData = new CombinedData(dates);
        combinedData.setData(lineData);
        // Unlike the other line builders, this one draws the real candles passed in candleEntries.
        combinedData.setData(new CandleData(dates, createCandleDataSet(candleEntries, false)));
        return combinedData;
    }

    public static CombinedData buildOffsetLineData(
            List<KLineBean> data, float[][] values, ArrayList<String> dates) {
        ArrayList<Entry> ma5List = new ArrayList<>();
        ArrayList<Entry> ma14List = new ArrayList<>();
        ArrayList<Entry> ma30List = new ArrayList<>();
        // Only offsets[0] is read, so all three lines begin at x index 9; the x index stays i,
        // keeping each point aligned with dates even though list position 0 is bar 9.
        int[] offsets = new int[]{9, 3, 3};
        for (int i = offsets[0]; i < data.size(); i++) {
            ma5List.add(new Entry(values[0][i], i));
            ma14List.add(new Entry(values[1][i], i));
            ma30List.add(new Entry(values[2][i], i));
        }

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(createLineDataSet(1, ma5List, true, false));
        lineDataSets.add(createLineDataSet(2, ma14List, false, false));
        lineDataSets.add(createLineDataSet(3, ma30List, false, false));

        LineData lineData = new LineData(dates, lineDataSets);
        CombinedData combinedData = new CombinedData(dates);
        combinedData.setData(lineData);
        combinedData.setData(new CandleData(dates, createCandleDataSet(new ArrayList<CandleEntry>(data.size()), false)));
        return combinedData;
    }

    /**
     * One line from row 0 whose first 13 positions are transparent, paired with an empty candle
     * data set.
     */
    public static CombinedData buildSingleLineData(
            List<KLineBean> data, float[][] values, ArrayList<String> dates) {
        ArrayList<Entry> ma1List = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ma1List.add(new Entry(values[0][i], i));
        }

        LineDataSet dataSet = createPartialColorLineDataSet(1, ma1List, true, false, 13);
        LineData lineData = new LineData(dates, dataSet);
        CombinedData combinedData = new CombinedData(dates);
        combinedData.setData(lineData);
        combinedData.setData(new CandleData(dates, createCandleDataSet(new ArrayList<CandleEntry>(data.size()), false)));
        return combinedData;
    }

    /**
     * Differs from buildSingleLineData only in hiding the first 12 positions instead of 13; no
     * candle entries are supplied.
     */
    public static CombinedData buildSingleLineCandleData(
            List<KLineBean> data, float[][] values, ArrayList<String> dates) {
        ArrayList<Entry> ma1List = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ma1List.add(new Entry(values[0][i], i));
        }

        LineDataSet dataSet = createPartialColorLineDataSet(1, ma1List, true, false, 12);
        LineData lineData = new LineData(dates, dataSet);
        CombinedData combinedData = new CombinedData(dates);
        combinedData.setData(lineData);
        combinedData.setData(new CandleData(dates, createCandleDataSet(new ArrayList<CandleEntry>(data.size()), false)));
        return combinedData;
    }

    public static CombinedData buildTwoLineOffsetData(
            List<KLineBean> data, float[][] values, ArrayList<String> dates) {
        ArrayList<Entry> ma0List = new ArrayList<>();
        ArrayList<Entry> ma1List = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // The two lines start at different bars, row 0 from x index 9 and row 1 from x index
            // 5, by omitting the earlier entries instead of coloring them transparent.
            if (i >= 9) {
                ma0List.add(new Entry(values[0][i], i));
            }
            if (i >= 5) {
                ma1List.add(new Entry(values[1][i], i));
            }
        }

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(createLineDataSet(1, ma0List, true, false));
        lineDataSets.add(createLineDataSet(2, ma1List, false, false));

        LineData lineData = new LineData(dates, lineDataSets);
        CombinedData combinedData = new CombinedData(dates);
        combinedData.setData(lineData);
        combinedData.setData(new CandleData(dates, createCandleDataSet(new ArrayList<CandleEntry>(data.size()), false)));
        return combinedData;
    }

    /**
     * Four lines using palette indexes 1 to 4, each hiding its first 13 positions; values must
     * have at least four rows.
     */
    public static CombinedData buildFourLineData(
            List<KLineBean> data, float[][] values, ArrayList<String> dates) {
        ArrayList<Entry> ma1List = new ArrayList<>();
        ArrayList<Entry> ma2List = new ArrayList<>();
        ArrayList<Entry> ma3List = new ArrayList<>();
        ArrayList<Entry> ma4List = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ma1List.add(new Entry(values[0][i], i));
            ma2List.add(new Entry(values[1][i], i));
            ma3List.add(new Entry(values[2][i], i));
            ma4List.add(new Entry(values[3][i], i));
        }

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(createPartialColorLineDataSet(1, ma1List, true, false, 13));
        lineDataSets.add(createPartialColorLineDataSet(2, ma2List, false, false, 13));
        lineDataSets.add(createPartialColorLineDataSet(3, ma3List, false, false, 13));
        lineDataSets.add(createPartialColorLineDataSet(4, ma4List, false, false, 13));

        LineData lineData = new LineData(dates, lineDataSets);
        CombinedData combinedData = new CombinedData(dates);
        combinedData.setData(lineData);
        combinedData.setData(new CandleData(dates, createCandleDataSet(new ArrayList<CandleEntry>(data.size()), false)));
        return combinedData;
    }

    /**
     * Needs data.size() of at least 4 and at least 5 columns in row 0, otherwise the first loop
     * throws ArrayIndexOutOfBoundsException.
     */
    public static CombinedData buildScatterCandleData(
            List<KLineBean> data, float[][] values, ArrayList<String> dates, ArrayList<CandleEntry> candleEntries) {
        ArrayList<Entry> scatterList = new ArrayList<>();
        int colors[] = new int[data.size()];
        // The first four points repeat the row 0 value of bar 4 and are transparent, so they exist
        // for positions 0 to 3 but draw nothing.
        for (int i = 0; i < 4; i++) {
            scatterList.add(new Entry(values[0][4], i));
            colors[i] = Color.TRANSPARENT;
        }
        for (int i = 4; i < data.size(); i++) {
            scatterList.add(new Entry(values[0][i], i));
            // Row 1 holds each point's color as an int stored in a float, cast back here; row 0
            // holds the point's y value.
            colors[i] = (int) values[1][i];
        }

        // Scatter points sit on top of the caller's real candle entries, which must line up with
        // dates.
        CandleData candleData = new CandleData(dates, createCandleDataSet(candleEntries, false));
        ArrayList<IScatterDataSet> scatterDataSets = new ArrayList<>();
        scatterDataSets.add(createScatterDataSet(colors, scatterList));
        ScatterData scatterData = new ScatterData(dates, scatterDataSets);

        CombinedData combinedData = new CombinedData(dates);
        combinedData.setData(candleData);
        combinedData.setData(scatterData);
        return combinedData;
    }

    /**
     * Two lines from rows 0 and 1 that each hide their first 24 positions.
     */
    public static CombinedData buildTwoLineDataWith24(
            List<KLineBean> data, float[][] values, ArrayList<String> dates) {
        ArrayList<Entry> ma1List = new ArrayList<>();
        ArrayList<Entry> ma2List = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ma1List.add(new Entry(values[0][i], i));
            ma2List.add(new Entry(values[1][i], i));
        }

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(createPartialColorLineDataSet(1, ma1List, true, false, 24));
        lineDataSets.add(createPartialColorLineDataSet(2, ma2List, false, false, 24));

        LineData lineData = new LineData(dates, lineDataSets);
        CombinedData combinedData = new CombinedData(dates);
        combinedData.setData(lineData);
        combinedData.setData(new CandleData(dates, createCandleDataSet(new ArrayList<CandleEntry>(data.size()), false)));
        return combinedData;
    }

    /**
     * Like buildTwoLineDataWith24 but the first line hides 12 positions and the second 20.
     */
    public static CombinedData buildTwoLineCandleData(
            List<KLineBean> data, float[][] values, ArrayList<String> dates) {
        ArrayList<Entry> ma1List = new ArrayList<>();
        ArrayList<Entry> ma2List = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ma1List.add(new Entry(values[0][i], i));
            ma2List.add(new Entry(values[1][i], i));
        }

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(createPartialColorLineDataSet(1, ma1List, true, false, 12));
        lineDataSets.add(createPartialColorLineDataSet(2, ma2List, false, false, 20));

        LineData lineData = new LineData(dates, lineDataSets);
        CombinedData combinedData = new CombinedData(dates);
        combinedData.setData(lineData);
        combinedData.setData(new CandleData(dates, createCandleDataSet(new ArrayList<CandleEntry>(data.size()), false)));
        return combinedData;
    }
}
