// Stand-in for MPAndroidChart's CandleDataSet: candles and how rising, falling and flat ones look.
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

/**
 * Stores the candle look without drawing it or reading it back; in MPAndroidChart, its renderer
 * uses these settings.
 */
public class CandleDataSet extends DataSet<CandleEntry> implements ICandleDataSet {

    private int decreasingColor;
    private int increasingColor;
    private int neutralColor;
    private boolean showCandleBar = true;
    private Paint.Style decreasingStyle = Paint.Style.FILL;
    private Paint.Style increasingStyle = Paint.Style.STROKE;
    private boolean shadowColorSameAsCandle;

    public CandleDataSet(List<CandleEntry> values, String label) {
        super(values, label);
    }

    public void setDecreasingColor(int color) {
        decreasingColor = color;
    }

    public void setIncreasingColor(int color) {
        increasingColor = color;
    }

    public void setNeutralColor(int color) {
        neutralColor = color;
    }

    public void setShowCandleBar(boolean show) {
        showCandleBar = show;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        decreasingStyle = style;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        increasingStyle = style;
    }

    public void setShadowColorSameAsCandle(boolean same) {
        shadowColorSameAsCandle = same;
    }
}
