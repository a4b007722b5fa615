/*
 * Builds the parts that each signed request carries, and formats the time texts the server sends.
 * getTimestamp gives the time, sign hashes the joined fields that end with that time, and
 * getDeviceId keeps a per-install id in UserPreferences' settings. formatDate, formatNewsTime and
 * toSeconds turn epoch seconds or "yyyy-MM-dd HH:mm:ss" text into display text; QuoteUtils also
 * formats through formatDate.
 */
package com.zenmeno.finance.common.util;

import android.content.Context;

import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Request time, signatures and device id for the app's requests, and the time texts shown with
 * their answers. Every request sends time = getTimestamp and key = sign(the fields it names);
 * quote requests sign first + encodeTime(time) + token + md5 key.
 */
public class RequestSigner {

    private static final String KEY_DEVICE_ID = "device_id";

    /** Request time: epoch seconds. */
    public static String getTimestamp(Context context) {
        // Whole seconds by integer division; the context is not used.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** The time as it goes into a signature: URL-encoded, so digits stay as they are. */
    public static String encodeTime(String time) {
        try {
            return URLEncoder.encode(time, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case MD5 hex of the text's UTF-8 bytes. */
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte gives two lower-case hex digits, high nibble first. Masking with 0xF
                // keeps negative bytes right, so 0xA3 gives "a3", and the result is always 32
                // characters.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** This installation's id: made once, then kept in the settings. */
    public static String getDeviceId(Context context) {
        String id = UserPreferences.settings(context).getString(KEY_DEVICE_ID, "");
        if ("".equals(id)) {
            // A random UUID without its dashes is 32 hex characters. apply writes to disk in the
            // background, but later reads in this process already see the value.
            id = UUID.randomUUID().toString().replace("-", "");
            UserPreferences.settings(context).edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** Epoch seconds when the widget's price list was last stored; "" before that. */
    public static String getLastUpdateTime(Context context) {
        return UserPreferences.settings(context).getString(UserPreferences.KEY_APPWIDGET_TIME, "");
    }

    /**
     * Formats epoch seconds with the pattern. Text that is no number comes back unchanged.
     */
    public static String formatDate(String epochSeconds, String pattern) {
        try {
            long seconds = Long.parseLong(epochSeconds.trim());
            // Date takes milliseconds, hence the factor of 1000; the pattern is applied in the
            // device's default time zone.
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
        } catch (NumberFormatException | NullPointerException e) {
            return epochSeconds;
        }
    }

    /**
     * A news time relative to the reference time (the answer's timestamp, both epoch seconds, or
     * "yyyy-MM-dd HH:mm:ss"): "刚刚", "N分钟前", "N小时前", else "MM-dd HH:mm". A reference of
     * "0" or none means now.
     */
    public static String formatNewsTime(String referenceTime, String publishTime) {
        long publish = toSeconds(publishTime);
        if (publish < 0) {
            return publishTime == null ? "" : publishTime;
        }
        long reference = toSeconds(referenceTime);
        // A reference of "0" parses to 0 and unreadable text gives -1; both fall back to the
        // current time.
        if (reference <= 0) {
            reference = System.currentTimeMillis() / 1000;
        }
        // For reference 1000 and publish 880 the difference is 120 seconds, which gives "2分钟前";
        // 7200 gives "2小时前". A publish time after the reference makes the difference negative,
        // which also gives "刚刚".
        long diff = reference - publish;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 86400) {
            return diff / 3600 + "小时前";
        }
        return formatDate(String.valueOf(publish), "MM-dd HH:mm");
    }

    private static long toSeconds(String time) {
        if (time == null) {
            // -1 marks a time that cannot be read, and both callers test for it.
            return -1;
        }
        try {
            return Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            try {
                // Digits are tried first. Other text is parsed as a date-time in the default time
                // zone, and anything else gives -1.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time.trim()).getTime() / 1000;
            } catch (ParseException e2) {
                return -1;
            }
        }
    }

    /** The last nine digits of a millisecond timestamp, so the value fits an int. */
    public static String truncateTimestamp(String millis) {
        // Nine digits always stay below Integer.MAX_VALUE (2147483647); shorter text is returned
        // whole.
        return millis.length() > 9 ? millis.substring(millis.length() - 9) : millis;
    }
}
