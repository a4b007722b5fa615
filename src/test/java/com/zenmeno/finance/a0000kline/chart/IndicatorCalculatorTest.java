/*
 * Checks two indicators in IndicatorCalculator against values worked out by hand, using bars that
 * have only high, low and close set. Each result is a two-row array indexed by bar. calcCci gives
 * the CCI in row 0 and the mean typical price in row 1. calcSar gives the SAR value in row 0 and a
 * colour per bar in row 1, with both rows 0 for the first four bars.
 */
package com.zenmeno.finance.a0000kline.chart;

import com.zenmeno.finance.a0000kline.bean.KLineBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class IndicatorCalculatorTest {

    /**
     * Each row is high, low, close in that order; the other KLineBean fields keep their defaults.
     */
    private static List<KLineBean> bars(float[][] hlc) {
        List<KLineBean> list = new ArrayList<>();
        for (float[] b : hlc) {
            KLineBean bean = new KLineBean();
            bean.high = b[0];
            bean.low = b[1];
            bean.close = b[2];
            list.add(bean);
        }
        return list;
    }

    /**
     * Typical prices 10, 11, ..., 24. Bar 13: mean of 10..23 = 16.5, mean deviation
     * 2 * (0.5 + 1.5 + ... + 6.5) / 14 = 3.5, CCI = (23 - 16.5) / (0.015 * 3.5) = 123.81.
     * Bar 14: mean 17.5, the same deviation, the same CCI.
     */
    @Test
    public void cciAveragesTheFourteenBarsEndingAtEachBar() {
        float[][] hlc = new float[15][];
        // High, low and close are equal, so the typical price of bar i is 10 + i.
        for (int i = 0; i < 15; i++) hlc[i] = new float[]{10 + i, 10 + i, 10 + i};
        float[][] cci = IndicatorCalculator.calcCci(bars(hlc));
        assertEquals(16.5f, cci[1][13], 1e-4);
        assertEquals(17.5f, cci[1][14], 1e-4);
        assertEquals(123.81f, cci[0][13], 0.01);
        assertEquals(123.81f, cci[0][14], 0.01);
    }

    /**
     * SAR(4,2,20). Bars 0-3 rise (close 9 -> 12): value 8 (their low), extreme 13 (their high).
     * Bar 4 (high 14): value 8, extreme 14, factor .04, next 8 + .04 * 6 = 8.24.
     * Bar 5 (high 15): value 8.24, extreme 15, factor .06, next 8.24 + .06 * 6.76 = 8.6456.
     * Bar 6 (low 8 < 8.6456): turns down, value 15 (the old extreme), extreme 8, factor .02,
     * next 15 - .02 * 7 = 14.86, held at the higher high of bars 5-6: 15.
     * Bar 7 (low 7): value 15, extreme 7, factor .04, next 15 - .04 * 8 = 14.68.
     * Bar 8: value 14.68.
     */
    @Test
    public void sarFollowsTheTrendAndTurnsWhenPriceCrossesIt() {
        float[][] sar = IndicatorCalculator.calcSar(bars(new float[][]{
                {10, 8, 9}, {11, 9, 10}, {12, 10, 11}, {13, 11, 12},
                {14, 12, 13}, {15, 13, 14}, {12, 8, 8.5f}, {11, 7, 7.5f}, {10, 6, 6.5f}}));
        assertArrayEquals(new float[]{0, 0, 0, 0, 8, 8.24f, 15, 15, 14.68f}, sar[0], 1e-4f);
        // Row 1 holds the colour as a float: red while the trend is up (bars 4 and 5), and green
        // from the turn at bar 6.
        int red = 0xFFE32222, green = 0xFF119E11;
        assertArrayEquals(new float[]{0, 0, 0, 0, red, red, green, green, green}, sar[1], 0f);
    }
}
