// Stand-in for MPAndroidChart's ViewPortHandler: the zoom and pan of a chart, held in one touch
// matrix that callers may change in place or replace through refresh.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {

    private final Matrix matrixTouch = new Matrix();
    private float maxScaleX = Float.MAX_VALUE;

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }

    public void setMaximumScaleX(float scale) {
        maxScaleX = scale;
    }

    /**
     * Unlike MPAndroidChart, this stub applies no zoom or pan limits and leaves newMatrix
     * unchanged.
     */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        matrixTouch.set(newMatrix);
        if (invalidate) {
            chart.invalidate();
        }
        return matrixTouch;
    }
}
