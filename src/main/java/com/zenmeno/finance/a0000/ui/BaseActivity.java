/*
 * Base for the app's AppCompat screens. On creation it reports the app start to the Umeng push
 * agent. Each setContentView call then does one of two things. A top-level screen sets up its
 * toolbar and tints the status bar. A screen embedded in a BaseTabActivity instead pads ll_root
 * down by the status-bar height.
 */
package com.zenmeno.finance.a0000.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.ScreenUtil;
import com.zenmeno.finance.a0000.util.StatusBarHelper;

public class BaseActivity extends AppCompatActivity {

  /**
   * Static, so it is shared by every BaseActivity: once set true, setContentView skips the tint
   * for all later top-level screens until it is set back to false.
   */
  public static boolean removeWindowColor = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PushAgent mPushAgent = PushAgent.getInstance(this);
    mPushAgent.onAppStart();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    if (getParent() == null) {
      initToolbar();
      if (!removeWindowColor) {
        setNotifyWindowColor(R.color.top_notify);
      }
    }else if(getParent() instanceof BaseTabActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
      // The BaseTabActivity host has already made the status bar translucent, so content would
      // draw under it; this padding moves ll_root down by the bar height. Layouts without ll_root
      // are left as they are.
      ViewGroup root = (ViewGroup) findViewById(R.id.ll_root);
      if(root != null){
        root.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
      }
    }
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

  public void setNotifyWindowColor()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      setTranslucentStatus(true);
    }
    StatusBarHelper tintManager = new StatusBarHelper(this);
    tintManager.setTintEnabled(true);
    tintManager.setDarkMode(true);
  }
  /**
   * Every caller here passes true. The change only applies once the params are passed back through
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


  public void switchTheme(){ }
  public Context getContext() {
    return this;
  }
  @Override protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Does nothing when the layout has no my_awesome_toolbar; otherwise it shows the up arrow and
   * hides the title.
   */
  protected void initToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
    if (toolbar == null) return;
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
  }

  protected void showToast(String message) {
    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
  }


  /**
   * Every call resets the shared Resources configuration to its defaults, fontScale 1 among them,
   * so sp text sizes do not follow the system font-size setting.
   */
  @Override public Resources getResources() {
    Resources res = super.getResources();
    Configuration config = new Configuration();
    config.setToDefaults();
    res.updateConfiguration(config, res.getDisplayMetrics());
    return res;
  }
}
