/*
 * Colours the status bar for an activity whose window draws under it. The constructor finds or
 * adds one tint view, with id R.id.status_bar_tint, at the top of the decor view, sized to the
 * status bar's height. setTintEnabled shows it, setTintColor paints it and setDarkMode switches
 * the system icons to dark. Several helpers on the same activity share that one view, because the
 * constructor reuses an existing one.
 */
package com.zenmeno.finance.a0000.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.ScreenUtil;

/**
 * Tints the status bar of an activity whose window has a translucent status bar: a view of the
 * bar's height is laid over the top of the window's decor.
 */
public class StatusBarHelper {

    private final Activity activity;
    private final View tintView;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Looking up by id first keeps a second helper on the same activity from stacking another
        // view on the decor.
        View existing = decor.findViewById(R.id.status_bar_tint);
        if (existing == null) {
            existing = new View(activity);
            existing.setId(R.id.status_bar_tint);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight(activity));
            params.gravity = Gravity.TOP;
            // Hidden until setTintEnabled(true), so creating the helper changes nothing on screen.
            existing.setVisibility(View.GONE);
            // Appended last, so it draws over the decor's other children.
            decor.addView(existing, params);
        }
        this.tintView = existing;
    }

    public void setTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Paints the bar with a colour resource (R.color.*). */
    public void setTintColor(int colorRes) {
        tintView.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
    }

    /** Dark status-bar icons (for a light bar), where the system offers them (API 23+). */
    public void setDarkMode(boolean dark) {
        // Below API 23 the light-status-bar flag does not exist, so the call does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only that one bit changes; any other system UI flags already set on the decor are
            // kept.
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
