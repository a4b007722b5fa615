/*
 * Loops a decoded GIF by deriving the current frame time from the uptime clock on every draw, then
 * scheduling the next draw right away. setGifImage decodes the resource and resets the clock.
 * setDimension fixes the measured size. onDraw scales the frame per the image type and centres it.
 * Decoding, measuring and drawing share the movie, the start time and the fixed size.
 */
package com.zenmeno.finance.a1024.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF resource in a loop (android.graphics.Movie), drawn at the size given by setDimension.
 */
public class GifView extends View {

    /** How the GIF fills the view: COVER scales it, keeping its proportions, until it covers the view (centred, cropped). */
    public enum GifImageType {
        COVER
    }

    private Movie movie;
    private GifImageType imageType = GifImageType.COVER;
    private int width;
    private int height;
    /**
     * 0 means the loop has not started; the first draw after setGifImage sets it, so the animation
     * starts from its first frame.
     */
    private long startTime;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws through a software canvas only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifImageType(GifImageType type) {
        imageType = type;
    }

    /** Size in pixels the GIF is drawn at. */
    public void setDimension(int width, int height) {
        this.width = width;
        this.height = height;
        requestLayout();
    }

    public void setGifImage(int resId) {
        // null when the resource is no GIF the platform can decode; the view then stays empty
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        startTime = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A size from setDimension wins over the layout's measure specs; until both sides are
        // positive, the normal View measuring applies.
        if (width > 0 && height > 0) {
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null movie or zero size draws nothing, which also keeps the scale below from dividing
        // by zero.
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        // A GIF reporting no duration, such as a single frame, gets 1000 ms so the modulo never
        // divides by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // The elapsed time wraps onto the loop, e.g. duration 800 and 2500 ms elapsed shows the
        // frame at 100 ms.
        movie.setTime((int) ((now - startTime) % duration));
        canvas.save();
        if (imageType == GifImageType.COVER) {
            // With a 300x200 view and a 100x100 GIF, scale = max(3, 2) = 3; the 300x300 frame is
            // shifted by (0, -50), so its top and bottom 50 pixels are cut off.
            float scale = Math.max((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
            canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
            canvas.scale(scale, scale);
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Asking for the next frame on every draw keeps the view animating for as long as it is
        // drawn.
        postInvalidateOnAnimation();
    }
}
