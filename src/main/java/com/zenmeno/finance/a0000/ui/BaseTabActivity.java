/*
 * Tab host base that tints the status bar as soon as its layout is set. setContentView makes the
 * bar translucent on KitKat and later and has StatusBarHelper draw R.color.top_notify behind it.
 * BaseActivity screens embedded here rely on that translucency when they pad ll_root.
 */
package com.zenmeno.finance.a0000.ui;

import android.annotation.TargetApi;
import android.app.TabActivity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.util.StatusBarHelper;

public class BaseTabActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setNotifyWindowColor(R.color.top_notify);
    }


    public void setNotifyWindowColor(@NonNull int backgroundColor)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            setTranslucentStatus(true);
        }
        StatusBarHelper tintManager = new StatusBarHelper(this);
        tintManager.setTintEnabled(true);
        tintManager.setTintColor(backgroundColor);
    }

    /**
     * Only called with true; the flag takes effect once the attributes are written back with
     * setAttributes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
