/*
 * Helpers for ad images. The "ad" folder under the app's files directory is created on every
 * access. Images are fetched by an HTTP GET, and written and read through ImageLoader by file
 * name. All methods go through MyApplication.getAppContext, so they need the application to have
 * started.
 */
package com.zenmeno.finance.a0000.util;

import android.graphics.Bitmap;

import com.zenmeno.finance.MyApplication;
import com.zenmeno.finance.common.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Ad images: downloaded, stored and read back by file name in the app's "ad" folder.
 */
public class AppUtil {

    private static File adDir() {
        File dir = new File(MyApplication.getAppContext().getFilesDir(), "ad");
        // The result is ignored; an existing folder is left as it is.
        dir.mkdirs();
        return dir;
    }

    /** Free bytes where the ad images are stored. */
    public static long getFreeSpace() {
        return adDir().getUsableSpace();
    }

    /** The body of a GET of the URL; the caller closes it. */
    public static InputStream openUrlStream(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both connect and read time out after 15 s, which shows up as an IOException from
        // getInputStream or a later read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // A status of 400 or above makes getInputStream throw an IOException instead of returning
        // a body.
        return connection.getInputStream();
    }

    /** Stores the bitmap under the file name (PNG for a ".png" name, as ImageLoader writes it). */
    public static void saveBitmap(Bitmap bitmap, String fileName) throws IOException {
        ImageLoader.saveBitmap(bitmap, new File(adDir(), fileName).getPath());
    }

    /** The stored bitmap, or null when there is no such file. */
    public static Bitmap loadBitmap(String fileName) {
        return ImageLoader.loadBitmap(MyApplication.getAppContext(), new File(adDir(), fileName).getPath());
    }
}
