// Stand-in for MPAndroidChart's ScatterChart: here only the shapes a scatter point can take.
package com.github.mikephil.charting.charts;

public class ScatterChart {

    /**
     * Only CIRCLE exists in this stub; MPAndroidChart also has SQUARE, TRIANGLE and CROSS.
     */
    public enum ScatterShape { CIRCLE }

    private ScatterChart() {
    }
}
