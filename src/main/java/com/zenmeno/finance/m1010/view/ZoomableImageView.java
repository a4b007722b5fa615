/*
 * Drives one Matrix, used as the image matrix, from two gesture detectors fed by onTouchEvent.
 * Pinches and double taps change the zoom through zoomBy, and drags move the matrix only while
 * zoomed in. scale mirrors the zoom relative to the fitted size and must change only together with
 * the matrix. fit resets both whenever the drawable or the view size changes, and keepInView
 * re-centers or clamps the image after every change.
 */
package com.zenmeno.finance.m1010.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image, zooms it between 1x and 4x with a pinch, toggles 1x / 2x on a
 * double tap, and pans it while zoomed. At 1x it leaves horizontal swipes to the parent pager.
 */
public class ZoomableImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    /**
     * 1 means fitted to the view; only zoomBy and fit change this value.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example: at scale 3 the factor is 1/3, which returns to 1x; at scale 1 it is 2,
                // which goes to 2x.
                zoomBy((scale > 1f ? 1f : 2f) / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x the drag is left unconsumed, so nothing pans.
                if (scale <= 1f) return false;
                matrix.postTranslate(-dx, -dy);
                keepInView();
                return true;
            }
        });
    }

    /** Multiplies the zoom by factor around (x, y), within 1x..4x. */
    public void zoomBy(float factor, float x, float y) {
        // Example: scale 3 with a pinch factor of 2 → target min(4, 6) = 4, and the factor becomes
        // 4/3 so the matrix lands exactly at 4x. At scale 1 a factor of 0.5 gives target 1 and
        // factor 1, so nothing shrinks below the fit.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        matrix.postScale(factor, factor, x, y);
        keepInView();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable drops any zoom and pan and is fitted again.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        scale = 1f;
        matrix.reset();
        // Before layout the width is 0, and a drawable without an intrinsic size reports a width
        // of 0 or less. Either case leaves an identity matrix, and onSizeChanged fits again once
        // the view has a size.
        if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    private void keepInView() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(r);
            // For each axis, an image smaller than the view is centered; a larger one is shifted
            // so no gap shows at either edge. Example: view 1000 wide, image mapped to 100..1900 →
            // min(0, -100) + max(0, 1000 - 1900) = -100, so its left edge returns to 0.
            float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                    : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
            float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                    : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true claims the whole gesture for this
        // view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the parent, such as a pager, is asked not to intercept, so drags pan the
        // image. At 1x it may still take horizontal swipes.
        if (scale > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
