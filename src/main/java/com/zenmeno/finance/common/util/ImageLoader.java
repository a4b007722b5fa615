/*
 * Moves images between the network, files and Bitmaps with static methods that keep no state. A
 * download goes to a ".part" file beside the target and is renamed over it only after the whole
 * body has been written. Loading decodes an existing file, and saving compresses a Bitmap in the
 * format chosen by the path's extension.
 */
package com.zenmeno.finance.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image files on the device: downloads into them, reads and writes them.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    /**
     * Downloads the image at the URL into the file (blocking; call it off the main thread).
     * On an I/O error the file keeps what it had.
     */
    public static void downloadImage(Context context, String url, String path) {
        File target = new File(path);
        // Writing into a separate ".part" file means the target only ever holds a complete image.
        File part = new File(path + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // HttpURLConnection throws an IOException here for an error status, so such a response
            // is treated like a network failure.
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            // If the rename fails the old target stays, and the finished ".part" file is left in
            // place with only a warning logged.
            if (!part.renameTo(target)) {
                Log.w(TAG, "could not replace " + path);
            }
        } catch (IOException e) {
            Log.w(TAG, "download failed: " + url, e);
            // A failed download removes the partial file; the target is untouched.
            part.delete();
        }
    }

    /** The image in the file, or null when there is none. */
    public static Bitmap loadBitmap(Context context, String path) {
        // decodeFile also returns null for a file that is not a decodable image.
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    public static Uri getFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /** Writes the bitmap to the file: PNG for a ".png" path, JPEG otherwise. */
    public static void saveBitmap(Bitmap bitmap, String path) throws FileNotFoundException {
        File file = new File(path);
        // Missing parent folders are created first, so the stream below can open a path in a new
        // folder.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The extension check ignores case, e.g. "a.PNG" gives PNG; the quality of 90 affects
            // only JPEG, since PNG is lossless.
            bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed: " + path, e);
            }
        }
    }
}
