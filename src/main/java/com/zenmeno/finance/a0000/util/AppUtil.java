package com.zenmeno.finance.a0000.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenmeno.finance.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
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
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection.getInputStream();
    }

    /** Stores the bitmap as PNG under the file name. */
    public static void saveBitmap(Bitmap bitmap, String fileName) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(adDir(), fileName));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** The stored bitmap, or null when there is no such file. */
    public static Bitmap loadBitmap(String fileName) {
        File file = new File(adDir(), fileName);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
