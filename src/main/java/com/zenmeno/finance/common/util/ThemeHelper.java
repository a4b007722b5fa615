/*
 * Sets an activity's window background to the night or day colour, as UserPreferences.isDarkMode
 * says.
 */
package com.zenmeno.finance.common.util;

import android.app.Activity;

import com.zenmeno.finance.R;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

/**
 * Gives a screen the day or night background chosen in the settings.
 */
public class ThemeHelper {

    public static void applyTheme(Activity activity) {
        activity.getWindow().setBackgroundDrawableResource(
                UserPreferences.isDarkMode(activity) ? R.color.theme_bg_night : R.color.theme_bg_day);
    }
}
