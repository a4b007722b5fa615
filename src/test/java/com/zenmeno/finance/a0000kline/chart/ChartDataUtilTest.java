/*
 * Inflates the K-line layout's CombinedChart, fills it with two candles and a chosen number of
 * line sets, and checks how ChartDataUtil appends and removes a live bar. The test keeps its own
 * candles and averages lists, and the data sets hold those same lists, so changes ChartDataUtil
 * makes through the chart show up in them. Every add and remove returns false while the chart has
 * no data.
 */
package com.zenmeno.finance.a0000kline.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zenmeno.finance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartDataUtilTest {

    /** KLineF's master chart, from its layout. */
    private final CombinedChart chart = (CombinedChart) LayoutInflater.from(RuntimeEnvironment.getApplication())
            .inflate(R.layout.a0000kline_f, null).findViewById(R.id.kline_chart_master);
    /**
     * Kept by reference so the test can read what ChartDataUtil added to or removed from the
     * candle set.
     */
    private final ArrayList<CandleEntry> candles = new ArrayList<>();
    /**
     * One list per line set, in the order of the sets.
     */
    private final List<ArrayList<Entry>> averages = new ArrayList<>();

    /** The K-line screen's master chart (there with three moving averages): one candle set and lineCount lines over two bars. */
    private void showTwoBars(int lineCount) {
        ArrayList<String> dates = new ArrayList<>(Arrays.asList("d0", "d1"));
        ArrayList<ILineDataSet> lines = new ArrayList<>();
        for (int set = 0; set < lineCount; set++) {
            // Each line has value 1 at x index 0 and value 2 at x index 1.
            ArrayList<Entry> line = new ArrayList<>(Arrays.asList(new Entry(1f, 0), new Entry(2f, 1)));
            averages.add(line);
            lines.add(new LineDataSet(line, "ma" + set));
        }
        // CandleEntry takes x index, high, low, open and close; bar 0 is high 3, low 1, open 1.5
        // and close 2.
        candles.add(new CandleEntry(0, 3f, 1f, 1.5f, 2f));
        candles.add(new CandleEntry(1, 4f, 2f, 2f, 3f));
        // The same two dates serve the combined, candle and line data, so all three have x indices
        // 0 and 1.
        CombinedData data = new CombinedData(dates);
        data.setData(new CandleData(dates, new CandleDataSet(candles, "k")));
        data.setData(new LineData(dates, lines));
        chart.setData(data);
    }

    @Test
    public void aLiveBarIsAppendedAtTheNextIndexAndReplacedInPlace() {
        showTwoBars(3);

        // With bars at 0 and 1, the new candle and the three line points land at index 2, and line
        // set n gets 7 + n.
        assertTrue(ChartDataUtil.addCandleEntry(chart, 3f, 5f, 6f, 2.5f));
        assertTrue(ChartDataUtil.addLineEntries(chart, new float[]{7f, 8f, 9f}));
        assertEquals(3, candles.size());
        assertEquals(2, candles.get(2).getXIndex());
        for (int set = 0; set < 3; set++) {
            assertEquals(2, averages.get(set).get(2).getXIndex());
            assertEquals(7f + set, averages.get(set).get(2).getVal(), 0f);
        }

        // A quote inside the same bar drops the last points and adds the new ones.
        assertTrue(ChartDataUtil.removeCandleEntry(chart));
        assertTrue(ChartDataUtil.removeLineEntries(chart));
        assertEquals(2, candles.size());
        assertEquals(2, averages.get(0).size());
        assertEquals(2f, averages.get(2).get(1).getVal(), 0f);
    }

    @Test
    public void aChartWithoutDataTakesNoPoints() {
        // The chart was never given data, so every call returns false and changes nothing.
        assertFalse(ChartDataUtil.addCandleEntry(chart, 1f, 1f, 1f, 1f));
        assertFalse(ChartDataUtil.addLineEntries(chart, new float[]{1f, 1f, 1f}));
        assertFalse(ChartDataUtil.removeCandleEntry(chart));
        assertFalse(ChartDataUtil.removeLineEntries(chart));
    }

    @Test
    public void aChartWithFourLinesTakesAndDropsAPointOnEach() {
        showTwoBars(4);
        // Four values for four sets: the number of values follows the number of line sets, not a
        // fixed three.
        assertTrue(ChartDataUtil.addLineEntries(chart, new float[]{7f, 8f, 9f, 10f}));
        assertEquals(10f, averages.get(3).get(2).getVal(), 0f);
        assertTrue(ChartDataUtil.removeLineEntries(chart));
        for (List<Entry> line : averages) assertEquals(2, line.size());
    }
}
