// Stand-in for MPAndroidChart's Highlight: the selected x index in one data set of a chart.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final int xIndex;

    /**
     * The data-set index is dropped in this stub; MPAndroidChart keeps it and returns it from
     * getDataSetIndex.
     */
    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
