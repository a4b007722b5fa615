/*
 * Builds the signed GET addresses of the home screen. Each address gets a fresh time from
 * RequestSigner and a key that hashes the request's fields followed by that time.
 */
package com.zenmeno.finance.common.util;

import android.content.Context;

/**
 * Addresses of the home screen's requests, each signed with time and key = sign(fields + time).
 */
public class UrlBuilder {

    private static final String PORTAL = "http://htmdata.finance-portal.example/portal/16/";
    private static final String NEWS = "http://htmdata.newsfeed.example/fx/16/news/";

    /** The market lists and their version (MainA's home config). */
    public static String buildHomeUrl(Context context) {
        String time = RequestSigner.getTimestamp(context);
        // Home and ad requests have no other fields, so only the time is hashed.
        return PORTAL + "config/home.php?time=" + time + "&key=" + RequestSigner.sign(time);
    }

    /** One page of home news; categoryId "0" is the first page, else the last item's id. */
    public static String buildNewsUrl(Context context, String categoryId) {
        String time = RequestSigner.getTimestamp(context);
        return NEWS + "home_list.php?nid=" + categoryId + "&time=" + time
                + "&key=" + RequestSigner.sign(categoryId + time);
    }

    /** The home page's ad. */
    public static String buildAdUrl(Context context) {
        String time = RequestSigner.getTimestamp(context);
        return PORTAL + "ad/home.php?time=" + time + "&key=" + RequestSigner.sign(time);
    }
}
