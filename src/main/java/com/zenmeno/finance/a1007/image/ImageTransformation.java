/*
 * Greys an image for Glide. transform draws the source through a zero-saturation colour matrix
 * onto a bitmap of the same size, taken from Glide's pool when one is free and created otherwise.
 */
package com.zenmeno.finance.a1007.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that greys an image out (no colour saturation).
 */
public class ImageTransformation extends BitmapTransformation {

    public ImageTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source's size; outWidth and outHeight are not used.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        ColorMatrix grey = new ColorMatrix();
        // Saturation 0 turns each pixel to its luminance grey and leaves alpha unchanged.
        grey.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(grey));
        new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide keys cached results by this id, so it must differ from every other
        // transformation's id.
        return "com.zenmeno.finance.a1007.image.ImageTransformation.grey";
    }
}
