/*
 * Stand-in for Umeng push (com.umeng.umsdk:push), whose AAR does not load under Robolectric.
 * A push service is not rebuilt: registering gives the device a registration id, kept in the
 * stand-in's own preferences; enable / disable report success, as no message is ever pushed.
 * Callbacks run at once on the calling thread.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final SharedPreferences prefs;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Gives the device a registration id (once) and reports it. */
    public void register(IUmengRegisterCallback callback) {
        String id = prefs.getString("registration_id", "");
        if ("".equals(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).apply();
        }
        callback.onSuccess(id);
    }

    /** The registration id, or "" before register. */
    public String getRegistrationId() {
        return prefs.getString("registration_id", "");
    }

    /** The service's start statistics; nothing to do here. */
    public void onAppStart() {
    }

    public void enable(IUmengCallback callback) {
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        callback.onSuccess();
    }
}
