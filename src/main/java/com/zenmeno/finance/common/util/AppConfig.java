/*
 * Reads the app's package data and manifest meta-data through the PackageManager. It also
 * registers receivers meant only for the app's own broadcasts. The static methods work on a passed
 * Context. The instance methods use the application context taken when the object is created.
 */
package com.zenmeno.finance.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenmeno.finance.MyApplication;

/**
 * The app's package, version and manifest meta-data, and the registering of receivers for its own broadcasts.
 */
public class AppConfig {

    /**
     * The application context is captured when the object is created, so instances work the same
     * from any screen.
     */
    private final Context context = MyApplication.getAppContext();

    /** Registers a receiver of the app's own broadcasts; from Android 13 it must say that other apps cannot reach it. */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 a receiver for non-system broadcasts must be registered as exported or
        // not, and RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** The manifest's application meta-data value of that name, or null when absent. */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; toString turns typed values into
            // text, e.g. an integer 123 becomes "123".
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public int getVersionCode() {
        return packageInfo().versionCode;
    }

    public String getVersionName() {
        return packageInfo().versionName;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Looking up the app's own package is not expected to fail, so a NameNotFoundException is
     * rethrown unchecked rather than returned as null.
     */
    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
