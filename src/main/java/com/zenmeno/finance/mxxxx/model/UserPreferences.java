/*
 * Gathers static accessors over two SharedPreferences files: account() opens the login file and
 * settings() the settings file, both in multi-process mode. Every getter supplies its own default
 * when a key is missing. Writers go through apply(), so the in-memory value changes at once and
 * the disk write follows later; setAppWidgetStr writes two keys in one edit. passwordDigest is a
 * pure function and touches neither file.
 */
package com.zenmeno.finance.mxxxx.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The app's user values in one place. Account values live in "tlogin_config", the file the
 * login screen writes (username, password digest, user_id, token, avatar); settings live in
 * "htsetting", the app's settings file.
 */
public class UserPreferences {

    /**
     * Name of the login file; isLoggedIn and the account getters read keys that the login screen
     * writes under it.
     */
    private static final String ACCOUNT = "tlogin_config";
    /**
     * The settings file; every non-account value below lives here under the KEY_ constants.
     */
    private static final String SETTINGS = "htsetting";

    private static final String KEY_NOTIFY_SWITCH = "notify_switch";
    private static final String KEY_XG_DEVICE_TOKEN = "xg_device_token";
    private static final String KEY_DARK_MODE = "dark_mode";
    private static final String KEY_APPWIDGET_REFRESH = "appwidget_refresh";
    private static final String KEY_APPWIDGET_STR = "appwidget_str";
    /** Epoch seconds of the last setAppWidgetStr, read by RequestSigner.getLastUpdateTime. */
    public static final String KEY_APPWIDGET_TIME = "appwidget_time";
    private static final String KEY_LIVE_SELF_FRESH = "live_self_fresh";
    private static final String KEY_LIVE_STATEBAR_FRESH = "live_statebar_fresh";
    private static final String KEY_LIVE_STATE_HIGH = "live_state_high";
    private static final String KEY_LIVE_STATE_MID = "live_state_mid";
    private static final String KEY_LIVE_STATE_LOW = "live_state_low";
    private static final String KEY_LIVE_SOUNDS = "live_notify_sounds";
    private static final String KEY_LIVE_SOUNDS_NAME = "live_notify_sounds_name";
    private static final String KEY_WEBVIEW_TEXT_SIZE = "webview_text_size";
    private static final String KEY_FRESHNEWS_OPEN = "freshnews_fa_open";
    private static final String KEY_FRESHNEWS_SOUNDS = "freshnews_fa_sounds_open";

    /** The widget refreshes by hand only, until the settings screen picks "10" or "5". */
    public static final String REFRESH_NON_AUTO = "refresh_non_auto";

    /**
     * Package-visible, unlike settings(). MODE_MULTI_PROCESS makes a later call reload the file if
     * another process has changed it.
     */
    static SharedPreferences account(Context context) {
        return context.getSharedPreferences(ACCOUNT, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    }

    /**
     * Public so other classes can read settings keys directly, such as KEY_APPWIDGET_TIME.
     */
    public static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_MULTI_PROCESS);
    }

    /**
     * apply() updates memory at once and writes the file in the background, so a reader in this
     * process sees the value immediately.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        settings(context).edit().putBoolean(key, value).apply();
    }

    private static void putString(Context context, String key, String value) {
        settings(context).edit().putString(key, value).apply();
    }

    // ---- account ----

    /** Logged in while the login screen's username and password are both stored. */
    public static boolean isLoggedIn(Context context) {
        SharedPreferences prefs = account(context);
        // Both must be non-empty; a missing key reads as "", so a fresh install counts as logged
        // out.
        return !"".equals(prefs.getString("username", "")) && !"".equals(prefs.getString("password", ""));
    }

    /**
     * What "password" holds in place of the password itself: its PBKDF2 digest, salted with the
     * account's phone number. Compare a typed password by its digest.
     */
    public static String passwordDigest(String phone, String password) {
        try {
            // The salt is "account:" plus the phone in UTF-8, with 10000 rounds and a 160-bit key.
            // Changing the prefix, the rounds or the length changes every digest, and stored
            // values no longer match.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), ("account:" + phone).getBytes("UTF-8"), 10000, 160);
            byte[] digest = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            // Lower-case hex of the 20 bytes read as a positive number. Leading zero bytes drop
            // out, so the text can be shorter than 40 digits and must be compared as produced
            // here.
            return new BigInteger(1, digest).toString(16);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            // Thrown only if the platform lacks PBKDF2WithHmacSHA1, since UTF-8 is always present.
            throw new IllegalStateException(e);
        }
    }

    public static String getUserId(Context context) {
        // "" when no user is stored.
        return account(context).getString("user_id", "");
    }

    /** The login token. */
    public static String getToken(Context context) {
        return account(context).getString("token", "");
    }

    /** Avatar URL; "0" means none. */
    public static String getAvatar(Context context) {
        // A missing key reads as "0", the same as no avatar.
        return account(context).getString("avatar", "0");
    }

    public static void setAvatar(Context context, String url) {
        account(context).edit().putString("avatar", url).apply();
    }

    /** Local file of the avatar image. */
    public static String getUserAvatar(Context context) {
        // A fixed path under the app's private files directory; nothing is read or created here.
        return new File(context.getFilesDir(), "avatar.png").getAbsolutePath();
    }

    /** Local file of the cropped avatar before it is uploaded. */
    public static String getUserAvatarTemp(Context context) {
        return new File(context.getFilesDir(), "avatar_temp.png").getAbsolutePath();
    }

    // ---- push ----

    public static boolean isNotifySwitch(Context context) {
        // Off until setNotifySwitch turns it on.
        return settings(context).getBoolean(KEY_NOTIFY_SWITCH, false);
    }

    public static void setNotifySwitch(Context context, boolean on) {
        putBoolean(context, KEY_NOTIFY_SWITCH, on);
    }

    /** Push registration id; "" until registration succeeds. */
    public static String getXgDeviceToken(Context context) {
        // The "" default lets callers check for an unregistered device before using the id.
        return settings(context).getString(KEY_XG_DEVICE_TOKEN, "");
    }

    public static void setXgDeviceToken(Context context, String token) {
        putString(context, KEY_XG_DEVICE_TOKEN, token);
    }

    // ---- display ----

    /** Night mode on. */
    public static boolean isDarkMode(Context context) {
        return settings(context).getBoolean(KEY_DARK_MODE, false);
    }

    public static void setDarkMode(Context context, boolean on) {
        putBoolean(context, KEY_DARK_MODE, on);
    }

    /** Index 0..4 of the web text size; -1 while unset. */
    public static int getWebViewTextSize(Context context) {
        return settings(context).getInt(KEY_WEBVIEW_TEXT_SIZE, -1);
    }

    public static void setWebViewTextSize(Context context, int index) {
        // Uses its own edit because the helpers handle only booleans and strings.
        settings(context).edit().putInt(KEY_WEBVIEW_TEXT_SIZE, index).apply();
    }

    // ---- widget ----

    /** "10", "5" (seconds) or REFRESH_NON_AUTO. */
    public static String getAppWidgetRefresh(Context context) {
        // A missing key reads as REFRESH_NON_AUTO, so a fresh install never refreshes
        // automatically.
        return settings(context).getString(KEY_APPWIDGET_REFRESH, REFRESH_NON_AUTO);
    }

    public static void setAppWidgetRefresh(Context context, String value) {
        putString(context, KEY_APPWIDGET_REFRESH, value);
    }

    /** The widget's cached price-list JSON; "" until a list was fetched. */
    public static String getAppWidgetStr(Context context) {
        return settings(context).getString(KEY_APPWIDGET_STR, "");
    }

    /** Caches the widget's price-list JSON and records when it arrived. */
    public static void setAppWidgetStr(Context context, String json) {
        // One edit writes the JSON and its arrival time together. The time is epoch seconds as
        // text: a clock of 1234567890 ms stores "1234567".
        settings(context).edit().putString(KEY_APPWIDGET_STR, json)
                .putString(KEY_APPWIDGET_TIME, String.valueOf(System.currentTimeMillis() / 1000)).apply();
    }

    // ---- live news ----

    public static boolean isLiveSelfFresh(Context context) {
        // Like the other live-news switches, this stays off until set.
        return settings(context).getBoolean(KEY_LIVE_SELF_FRESH, false);
    }

    public static void setLiveSelfFresh(Context context, boolean on) {
        putBoolean(context, KEY_LIVE_SELF_FRESH, on);
    }

    public static boolean isLiveStateBarFresh(Context context) {
        return settings(context).getBoolean(KEY_LIVE_STATEBAR_FRESH, false);
    }

    public static void setLiveStateBarFresh(Context context, boolean on) {
        putBoolean(context, KEY_LIVE_STATEBAR_FRESH, on);
    }

    public static boolean isLiveStateHigh(Context context) {
        return settings(context).getBoolean(KEY_LIVE_STATE_HIGH, false);
    }

    public static void setLiveStateHigh(Context context, boolean on) {
        putBoolean(context, KEY_LIVE_STATE_HIGH, on);
    }

    public static boolean isLiveStateMid(Context context) {
        return settings(context).getBoolean(KEY_LIVE_STATE_MID, false);
    }

    public static void setLiveStateMid(Context context, boolean on) {
        putBoolean(context, KEY_LIVE_STATE_MID, on);
    }

    public static boolean isLiveStateLow(Context context) {
        return settings(context).getBoolean(KEY_LIVE_STATE_LOW, false);
    }

    public static void setLiveStateLow(Context context, boolean on) {
        putBoolean(context, KEY_LIVE_STATE_LOW, on);
    }

    /** Ringtone URI for flash-news notifications; "" = the default sound. */
    public static String getLiveNotifySounds(Context context) {
        return settings(context).getString(KEY_LIVE_SOUNDS, "");
    }

    public static void setLiveNotifySounds(Context context, String uri) {
        putString(context, KEY_LIVE_SOUNDS, uri);
    }

    public static String getLiveNotifySoundsName(Context context) {
        // The fallback name pairs with the "" default of getLiveNotifySounds.
        return settings(context).getString(KEY_LIVE_SOUNDS_NAME, "默认");
    }

    public static void setLiveNotifySoundsName(Context context, String name) {
        putString(context, KEY_LIVE_SOUNDS_NAME, name);
    }

    /** Whether the flash-news screen is in the foreground. */
    public static void setFreshNewsFaOpen(Context context, boolean open) {
        putBoolean(context, KEY_FRESHNEWS_OPEN, open);
    }

    public static boolean isFreshNewsFaSoundsOpen(Context context) {
        // Off until setFreshNewsFaSoundsOpen turns it on.
        return settings(context).getBoolean(KEY_FRESHNEWS_SOUNDS, false);
    }

    public static void setFreshNewsFaSoundsOpen(Context context, boolean on) {
        putBoolean(context, KEY_FRESHNEWS_SOUNDS, on);
    }
}
