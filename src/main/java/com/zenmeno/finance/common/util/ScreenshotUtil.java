/*
 * Chooses a folder for screenshots and renders an activity's decor view into a new bitmap, which
 * the caller then owns.
 */
package com.zenmeno.finance.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;

/**
 * Screenshots of a screen for sharing.
 */
public class ScreenshotUtil {

    /** The folder screenshots go to (the app's external pictures folder, else its files). */
    public String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir("screenshots");
        // getExternalFilesDir returns null when shared storage is unavailable, so app-internal
        // storage is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "screenshots");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Draws the activity's whole window into a bitmap. */
    public Bitmap captureActivity(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Before layout the view measures 0 by 0, and createBitmap rejects zero sizes, so the
        // bitmap is at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
