/*
 * Converts dp to pixels and reads screen metrics from the context's resources; the two
 * layout-param builders size a view from the screen width for a LinearLayout parent.
 */
package com.zenmeno.finance.common.util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * Screen sizes and dp conversion.
 */
public class ScreenUtil {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the status bar in px, or 0 when the system names none. */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimension, and that case gives 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Full width, half as high: the home banner pager (its parent is a LinearLayout). */
    public static LinearLayout.LayoutParams getBannerLayoutParams(Context context) {
        int width = getScreenWidth(context);
        return new LinearLayout.LayoutParams(width, width / 2);
    }

    /** Full width, 2:5 high: the news header image (its parent is a LinearLayout). */
    public static LinearLayout.LayoutParams getHeaderImageLayoutParams(Context context) {
        int width = getScreenWidth(context);
        // Multiplying before dividing keeps precision: a width of 1080 gives 432 here, and 540 for
        // the banner above.
        return new LinearLayout.LayoutParams(width, width * 2 / 5);
    }
}
