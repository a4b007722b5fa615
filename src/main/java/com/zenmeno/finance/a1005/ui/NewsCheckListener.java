/*
 * Attached to a switch: each toggle first writes the new state to UserPreferences, then shows a
 * short toast whose text is chosen by that state.
 */
package com.zenmeno.finance.a1005.ui;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.zenmeno.finance.mxxxx.model.UserPreferences;

/**
 * The flash-news sound switch: saves whether pushed items ring (UserPreferences.setFreshNewsFaSoundsOpen) and says so.
 */
public class NewsCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final Context context;

    public NewsCheckListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The constructor's context serves both the preference write and the toast.
        UserPreferences.setFreshNewsFaSoundsOpen(context, isChecked);
        Toast.makeText(context, isChecked ? "已打开设置铃声" : "已打开静音", Toast.LENGTH_SHORT).show();
    }
}
