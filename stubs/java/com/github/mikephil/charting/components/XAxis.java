// Stand-in for MPAndroidChart's XAxis: the x axis of a chart and where its labels go.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * Only BOTTOM exists in this stub; MPAndroidChart also has TOP and BOTH_SIDED.
     */
    public enum XAxisPosition { BOTTOM }

    private XAxisPosition position;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
