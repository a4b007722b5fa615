/*
 * Checks connectivity and performs blocking HTTP requests through one private request method.
 * fetch sends a GET, and post sends a url-encoded form as a POST. Both return the body as UTF-8
 * text, or null for any I/O error or any status other than 200. The connection is always
 * disconnected before the method returns.
 */
package com.zenmeno.finance.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state, and a blocking GET for code that already runs off the main thread.
 */
public class NetworkUtils {

    /**
     * The same limit applies to connecting and to each read, so one request can take longer than
     * 15 s overall.
     */
    private static final int TIMEOUT_MS = 15000;

    /** True while the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager counts as no network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // There is no active network info when nothing is connected, e.g. in airplane mode.
        return info != null && info.isConnected();
    }

    /**
     * GETs the URL and returns the body as UTF-8 text; null on an I/O error or a status other
     * than 200.
     */
    public String fetch(String url) {
        return request(url, null);
    }

    /**
     * POSTs the form (application/x-www-form-urlencoded, UTF-8) and returns the body as fetch
     * does: UTF-8 text, or null on an I/O error or a status other than 200.
     */
    public String post(String url, String form) {
        return request(url, form);
    }

    /** A GET when form is null, else a POST of the form. */
    private String request(String url, String form) {
        // Declared outside the try so the finally can disconnect it even when an exception is
        // thrown.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (form != null) {
                connection.setRequestMethod("POST");
                // setDoOutput must be set before getOutputStream, which then sends the request as
                // a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream body = connection.getOutputStream();
                try {
                    body.write(form.getBytes("UTF-8"));
                } finally {
                    // The body is closed before the status is read, since the request has to be
                    // complete before a response comes.
                    body.close();
                }
            }
            // Any other status, e.g. 204 or 404, gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The body is always decoded as UTF-8, whatever charset the response header names.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
