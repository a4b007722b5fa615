package com.zenmeno.finance.a0000kline.chart;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 *  工具类：负责向图表添加和删除数据点。
 */
public class ChartDataUtil {

    /**
     * 给 CombinedChart 添加一个新的折线数据点 (LineEntry)
     * @param chart CombinedChart 实例
     * @param newLineEntries float[] 每个折线数据集新增数据点的值
     * @return 至少一个数据集成功添加时返回 true; 否则返回 false。
     */
    public static boolean addLineEntries(CombinedChart chart, float[] newLineEntries) {
        // newLineEntries is read by data set index, so it needs at least one value per line data
        // set.
        LineData lineData = chart.getLineData();
        // 必须检查 LineData 和 DataSet 是否存在
        if (lineData == null) return false;

        // 遍历所有折线数据集，并为它们添加对应的点
        boolean added = false;
        for (int i = 0; i < lineData.getDataSetCount(); i++) {
            LineDataSet dataSet = (LineDataSet) lineData.getDataSetByIndex(i);
            if (dataSet != null) {
                int xIndex = dataSet.getEntryCount(); // 获取新的 X 索引 (添加到末尾)
                boolean success = dataSet.addEntry(new Entry(newLineEntries[i], xIndex));
                // Returns at the first failed set; sets handled before it keep their new point.
                if (!success) return false;
                dataSet.notifyDataSetChanged();
                added = true;
            }
        }
        // Also false when every data set slot was null.
        return added;
    }

    /**
     * 给 CombinedChart 添加一个新的蜡烛数据点 (CandleEntry)
     * @param chart CombinedChart 实例
     * @param open 开盘价
     * @param close 收盘价
     * @param high 最高价
     * @param low 最低价
     * @return 如果成功添加，返回 true; 否则返回 false。
     */
    public static boolean addCandleEntry(CombinedChart chart, float open, float close, float high, float low) {
        CandleData candleData = chart.getCandleData();
        if (candleData == null) return false;
        // Only the last candle data set receives the new entry.
        CandleDataSet dataSet = (CandleDataSet) candleData.getDataSetByIndex(candleData.getDataSetCount() - 1);
        if (dataSet == null) return false;
        int xIndex = dataSet.getEntryCount(); // 获取新的 X 索引
        boolean success = dataSet.addEntry(new CandleEntry(xIndex, high, low, open, close));
        if (success) {
            // 新增数据后通知 DataSet 更新
            dataSet.notifyDataSetChanged();
        }
        return success;
    }

    /**
     * 给 CombinedChart 删除一个最后的折线数据点 (LineEntry)
     * @param chart CombinedChart 实例
     * @return 如果每个数据集都成功删除，返回 true; 否则返回 false。
     */
    public static boolean removeLineEntries(CombinedChart chart) {
        LineData lineData = chart.getLineData();
        boolean[] allRemove = new boolean[lineData == null ? 0 : lineData.getDataSetCount()];
        // 遍历所有折线数据集，并为它们删除最后一个点
        // 首先检查 LineData 和 DataSet 是否存在
        if (lineData != null) {
            for (int i = 0; i < lineData.getDataSetCount(); i++) {
                LineDataSet dataSet = (LineDataSet) lineData.getDataSetByIndex(i);
                if (dataSet != null) {
                    // Finds the last point by x index count minus one, which matches the 0, 1,
                    // 2... indexes the add methods assign.
                    Entry removeEntry = dataSet.getEntryForXIndex(dataSet.getEntryCount() - 1);
                    allRemove[i] = lineData.removeEntry(removeEntry, i);
                }
            }
            // True only if every set lost a point; points already removed stay removed.
            for (boolean removed : allRemove) if (!removed) return false;
            lineData.notifyDataChanged();
            return true;
        }
        return false;
    }

    /**
     * 给 CombinedChart 删除一个最后的蜡烛数据点 (CandleEntry)
     * @param chart CombinedChart 实例
     * @return 如果成功删除，返回 true; 否则返回 false。
     */
    public static boolean removeCandleEntry(CombinedChart chart) {
        CandleData candleData = chart.getCandleData();
        if (candleData == null) return false;
        // The last candle data set, the same one addCandleEntry appends to.
        int set   = candleData.getDataSetCount() - 1;
        CandleDataSet dataSet = (CandleDataSet) candleData.getDataSetByIndex(set);
        if (dataSet == null) return false;
        Entry removeEntry = dataSet.getEntryForXIndex(dataSet.getEntryCount() - 1);
        boolean success = candleData.removeEntry(removeEntry, set);
        if (success) candleData.notifyDataChanged();
        return success;
    }
}
