/*
 * Static helpers that read and write the "fx678.trading" preference file, opened anew on every
 * call. Most keys are a base name with an index or suffix appended, so getSimuTradingName(ctx, 2)
 * reads "simutrading_name2". Missing strings come back as "" and missing ints as 0.
 */
package com.zenmeno.finance.trading.model;

import android.content.Context;
import android.content.SharedPreferences;

public class TradingPrefs {

    public static void setMarketCodeListPosition(Context context, int position) {
        // MODE_MULTI_PROCESS: every call reloads "fx678.trading" from disk.
        SharedPreferences prefs = context.getSharedPreferences("fx678.trading",
                Context.MODE_MULTI_PROCESS);
        // commit writes synchronously; the key is spelled "marketcodelistpostion", and any reader
        // must use that exact spelling.
        prefs.edit().putInt("marketcodelistpostion", position).commit();
    }

    public static String getSimuTradingIp(Context context, String ip) {
        SharedPreferences prefs = context.getSharedPreferences("fx678.trading",
                Context.MODE_MULTI_PROCESS);
        // The ip argument is appended as text, so passing "1" reads "simutrading_ip1".
        return prefs.getString("simutrading_ip" + ip, "");
    }

    public static String getSimuTradingExcode(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences("fx678.trading",
                Context.MODE_MULTI_PROCESS);
        return prefs.getString("simutrading_excode" + index, "");

    }

    /**
     * General form of the indexed getters: getTradingString(ctx, "simutrading_name", 2) reads the
     * same key as getSimuTradingName(ctx, 2).
     */
    public static String getTradingString(Context context, String key, int index) {
        SharedPreferences prefs = context.getSharedPreferences("fx678.trading",
                Context.MODE_MULTI_PROCESS);
        return prefs.getString(key + index, "");
    }

    public static String getSimuTradingName(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences("fx678.trading",
                Context.MODE_MULTI_PROCESS);
        return prefs.getString("simutrading_name" + index, "");
    }

    public static int getServerNumber(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("fx678.trading",
                Context.MODE_MULTI_PROCESS);
        return prefs.getInt("servernumber", 0);
    }

    public static int getServerNumberByKey(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("fx678.trading",
                Context.MODE_MULTI_PROCESS);
        // Appends key to "servernumber", giving per-key counts stored apart from the plain
        // "servernumber" entry.
        return prefs.getInt("servernumber" + key, 0);
    }

}
