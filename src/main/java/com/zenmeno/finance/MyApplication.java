/*
 * Runs once per process. onCreate stores the application context in a static field, then registers
 * the device with the push SDK's PushAgent. A returned token is saved to UserPreferences, and a
 * failure is only logged. Other classes read the context through getAppContext, so it is null
 * until onCreate has run.
 */
package com.zenmeno.finance;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

/**
 * The application: registers the device for push, keeps the app context for helpers that take
 * none, and holds the flag that tells the splash screen the main screen already runs.
 */
public class MyApplication extends Application {

    /** True while MainA is alive; the splash screen then finishes at once. */
    public static boolean isMainRunning = false;

    /**
     * One shared instance for all classes; each call writes a single debug line.
     */
    public static final Logger logger = new Logger();

    private static Context appContext;

    /** Writes the app's trace lines to the log under the tag "MyApplication". */
    public static class Logger {
        public void log(String message) {
            Log.d("MyApplication", message);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before registering because the success callback reads appContext.
        appContext = getApplicationContext();
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Persists the token in the app's preferences, using the stored application
                // context.
                UserPreferences.setXgDeviceToken(appContext, deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                logger.log("push register failed: " + code + " " + message);
            }
        });
    }
}
