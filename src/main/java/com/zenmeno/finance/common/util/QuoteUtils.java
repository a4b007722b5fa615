/*
 * Turns one quote JSON object into a PriceData and supplies the number and time helpers that work
 * on its text fields. parsePriceJson copies every key as text, then derives the colour codes by
 * reading those texts back through parseFloatOrZero and comparing them in color. formatDateTime
 * and formatTime pass epoch-second text on to RequestSigner.formatDate. isTopActivity and
 * exchangeName stand alone: one asks the ActivityManager for the front task, and the other reads a
 * static field of HQ_MAP by reflection.
 */
package com.zenmeno.finance.common.util;

import android.app.ActivityManager;
import android.content.Context;

import com.zenmeno.finance.a1006.data.HQ_MAP;
import com.zenmeno.finance.a1006.data.PriceData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Quote text helpers: the parser of one quote object (list items and UDP pushes; keys as the quote server sends
 * them: code, name, excode, decimal, last, open, high, low, lastclose, updown, updownrate, quotetime (epoch seconds),
 * volume, average, p_start, p_middle, p_end, p_draw), number parsing and quote time formatting.
 */
public class QuoteUtils {
    /** Colour codes of PriceData's *_textcolor / *_bgcolor fields. */
    static final int UP = 0, DOWN = 1, FLAT = 2;

    /** The number in the text, or 0 when the text is null or no number. */
    public float parseFloatOrZero(String text) {
        try {
            // trim lets padded text such as " 3.5 " parse; a null makes trim throw a
            // NullPointerException, which the catch turns into 0 along with NumberFormatException.
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm" of a time in epoch seconds; other text comes back as it is. */
    public String formatDateTime(String epochSeconds) {
        return format(epochSeconds, "yyyy-MM-dd HH:mm");
    }

    /** "HH:mm:ss" of a quote time in epoch seconds; other text comes back as it is. */
    public String formatTime(String quoteTime) {
        return format(quoteTime, "HH:mm:ss");
    }

    private static String format(String epochSeconds, String pattern) {
        // Null becomes "" here, because formatDate would hand a null back unchanged.
        return epochSeconds == null ? "" : RequestSigner.formatDate(epochSeconds, pattern);
    }

    /**
     * One quote object as a PriceData, written into {@code into} or, when that is null, a new one; the colour codes
     * compare each price with the last close. Returns null when the text is no JSON object.
     */
    public PriceData parsePriceJson(String json, PriceData into) {
        JSONObject o;
        try {
            o = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
        // Reusing into overwrites every field set below, so a listed quote can be updated in
        // place; PriceData fields not set here keep their old values.
        PriceData p = into != null ? into : new PriceData();
        // optString gives "" for a missing key, so every text field is non-null after parsing.
        p.setPrice_code(o.optString("code"));
        p.setPrice_name(o.optString("name"));
        p.setPrice_excode(o.optString("excode"));
        p.setPrice_Decimal(o.optString("decimal"));
        p.setPrice_last(o.optString("last"));
        p.setPrice_open(o.optString("open"));
        p.setPrice_high(o.optString("high"));
        p.setPrice_low(o.optString("low"));
        p.setPrice_lastclose(o.optString("lastclose"));
        p.setPrice_updown(o.optString("updown"));
        p.setPrice_updownrate(o.optString("updownrate"));
        p.setPrice_quotetime(o.optString("quotetime"));
        p.setPrice_volume(o.optString("volume"));
        p.setPrice_average(o.optString("average"));
        p.setP_start(o.optString("p_start"));
        p.setP_middle(o.optString("p_middle"));
        p.setP_end(o.optString("p_end"));
        p.setP_draw(o.optString("p_draw"));
        // Colours are read back from the stored texts, so a missing or non-numeric price counts as
        // 0. With a last close of 3.50, last "3.52" gives UP, and an empty last gives DOWN.
        float lastClose = parseFloatOrZero(p.getPrice_lastclose());
        // The change is compared with 0, not with the last close: updown "-0.02" gives DOWN, and
        // this one code colours both the change and the change rate.
        int updown = color(parseFloatOrZero(p.getPrice_updown()), 0);
        p.setUpdown_textcolor(updown);
        p.setUpdown_bgcolor(updown);
        p.setUpdownrate_textcolor(updown);
        p.setUpdownrate_bgcolor(updown);
        p.setLast_textcolor(color(parseFloatOrZero(p.getPrice_last()), lastClose));
        p.setOpen_textcolor(color(parseFloatOrZero(p.getPrice_open()), lastClose));
        p.setOpen_bgcolor(p.getOpen_textcolor());
        p.setHigh_textcolor(color(parseFloatOrZero(p.getPrice_high()), lastClose));
        p.setHigh_bgcolor(p.getHigh_textcolor());
        p.setLow_textcolor(color(parseFloatOrZero(p.getPrice_low()), lastClose));
        p.setLow_bgcolor(p.getLow_textcolor());
        return p;
    }

    private static int color(float value, float reference) {
        return value > reference ? UP : value < reference ? DOWN : FLAT;
    }

    /** Whether the activity on top of this app's task is the named one (simple or full class name). */
    public static boolean isTopActivity(Context context, String name) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the front task is asked for; a null topActivity counts as not on top.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) return false;
        String top = tasks.get(0).topActivity.getClassName();
        // The dot in the suffix test lets a simple name match: "com.a.MainA" matches "MainA", but
        // "com.a.OtherMainA" does not.
        return top.equals(name) || top.endsWith("." + name);
    }

    /** The display name of an exchange code (HQ_MAP's X_NAME for X_EX), or the code itself when HQ_MAP has none. */
    public static String exchangeName(String excode) {
        try {
            // The field is read as a static field, so the receiver is null. Any failure returns
            // the code itself: no such field, a null excode (read as "null_NAME") or a non-String
            // value. For excode "AB", the field AB_NAME is read.
            return (String) HQ_MAP.class.getField(excode + "_NAME").get(null);
        } catch (Exception e) {
            return excode;
        }
    }
}
