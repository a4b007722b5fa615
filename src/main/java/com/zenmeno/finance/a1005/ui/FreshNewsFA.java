/*
 * Shows the fresh-news screen. onCreate builds the layout, applies the theme, wires the live
 * button and the animated banner, binds the sound switch to the stored preference, and attaches
 * the news fragment only on a first creation. It then stops and restarts the M1005LiveS service,
 * and onDestroy stops it again, so the service is tied to this screen's lifetime. onResume and
 * onPause set a stored flag marking whether the screen is in the foreground, next to the analytics
 * session calls.
 */
package com.zenmeno.finance.a1005.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.MyApplication;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.ThemeHelper;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.common.util.ScreenUtil;
import com.zenmeno.finance.a1024.gif.GifView;
import com.zenmeno.finance.m1005.fragment.FreshNewsf;
import com.zenmeno.finance.m1005.model.M1005LiveS;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

public class FreshNewsFA extends BaseActivity{
	private Fragment newsFragment;		// 资讯内容
	GifView gifView;
	private CheckBox checkBox;
	private Button button;
	
	/**
	 * 开关按钮
	 */
	private void setupLiveButton(){
		button = (Button)findViewById(R.id.live_button);
		Navigator.initAdButton(getContext(),button, "LIVE");
	}
	private void startLiveService() {
		startService(new Intent(this, M1005LiveS.class));
		MyApplication.logger.log("init_m1005LiveService");
	}

	private void stopLiveService() {
		stopService(new Intent(this, M1005LiveS.class));
		MyApplication.logger.log("kill_m1005LiveService");
	}

	/**
	 * 设置gif快讯动画
	 */
	private void setupGifView() {
		gifView = (GifView) findViewById(R.id.gifView2);
		gifView.setGifImageType(GifView.GifImageType.COVER);
		// Sizes the GIF to 45 by 9 dp, converted to pixels by ScreenUtil for this screen.
		gifView.setDimension(ScreenUtil.dpToPx(this, 45.0F), ScreenUtil.dpToPx(this, 9.0F));
		gifView.setGifImage(R.drawable.new_kuai);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m1005_fresh_news);
		ThemeHelper.applyTheme(this);
		setupLiveButton();
		setupGifView();
		// 初始化快讯页面
		checkBox = (CheckBox)findViewById(R.id.news_switch);
		// The switch starts from the saved sound preference, and NewsCheckListener receives later
		// toggles.
		checkBox.setChecked(UserPreferences.isFreshNewsFaSoundsOpen(this));
		checkBox.setOnCheckedChangeListener(new NewsCheckListener(this));
		
		//创建快讯fragment
		// A recreated screen gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			newsFragment = new FreshNewsf();
			newsFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fresh_news_frame, newsFragment).commit();
		}
		
		// Stopping before starting makes a service still running from an earlier screen go through
		// a fresh start, not just another start command.
		stopLiveService();
		startLiveService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops the live service together with the screen.
		stopLiveService();
	}
	
	/**
	 * 返回键
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		// The action-bar Up item closes this screen; every other item goes to the base class.
		case android.R.id.home:
			this.finish();
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// This flag is false while the screen is paused and true again in onResume.
		UserPreferences.setFreshNewsFaOpen(this, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		UserPreferences.setFreshNewsFaOpen(this, true);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
