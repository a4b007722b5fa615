/*
 * Shows the live flash-news screen. It hosts the news list fragment, an ad button, a refresh
 * animation and a checkbox that turns notification sound on or off. It also drives M1005LiveS,
 * restarting it on create and stopping it on destroy, so the push service runs alongside this
 * activity. It records in preferences whether the screen is in the foreground.
 */
package com.zenmeno.finance.m1005.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.common.util.ScreenUtil;
import com.zenmeno.finance.common.util.ThemeHelper;
import com.zenmeno.finance.a1024.gif.GifView;
import com.zenmeno.finance.m1005.fragment.FreshNewsf;
import com.zenmeno.finance.m1005.model.M1005LiveS;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

public class FreshNewsFA extends BaseActivity {
	private Button adButton;

	private Fragment fragment;

	private CheckBox beepBox;
	GifView gifRefresh;//刷新动态图

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The open flag is set on resume and cleared on pause, so it is true only while the screen
		// is in the foreground.
		UserPreferences.setFreshNewsFaOpen(this, true);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		UserPreferences.setFreshNewsFaOpen(this, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1005_freshnews_a);

		ThemeHelper.applyTheme(this);

		// 初始化广告
		initAdView();
		initRefreshView();

		this.beepBox = (CheckBox)findViewById(R.id.beep);
		this.beepBox.setChecked(UserPreferences.isFreshNewsFaSoundsOpen(this));
		// The choice is saved at once; M1005LiveR reads it on each push to pick a sound or the
		// silent channel.
		this.beepBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserPreferences.setFreshNewsFaSoundsOpen(FreshNewsFA.this, isChecked);
				Toast.makeText(FreshNewsFA.this, isChecked ? "已打开设置铃声" : "已打开静音", Toast.LENGTH_SHORT).show();
			}
		});

		// A recreated screen gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			fragment = new FreshNewsf();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}

		// Stopping first shuts down a service that is already running, so the start creates it
		// anew and its UDP client is rebuilt in onCreate.
		stopLiveService();
		startLiveService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLiveService();
	}

	// 初始化广告
	private void initAdView() {
		adButton = (Button) findViewById(R.id.openAD);
		Navigator.initAdButton(getContext(), adButton, "LIVE");
	}

	// 快讯服务开启
	private void startLiveService() {
		Intent intent = new Intent(FreshNewsFA.this, M1005LiveS.class);
		startService(intent);
	}

	// 快讯服务结束
	private void stopLiveService() {
		Intent intent = new Intent(FreshNewsFA.this, M1005LiveS.class);
		stopService(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			isHandled = true;
			break;
		}
		// Only the home button is handled here, by closing the screen; all other items go to the
		// base class.
		return isHandled || super.onOptionsItemSelected(item);
	}

	private void initRefreshView(){
		gifRefresh = (GifView)findViewById(R.id.gifview_refresh);
		gifRefresh.setGifImageType(GifView.GifImageType.COVER);
		// The GIF is sized at 45 by 9 dp, converted to pixels for this screen's density.
		gifRefresh.setDimension(ScreenUtil.dpToPx(this,45.0F),ScreenUtil.dpToPx(this,9.0F));
		gifRefresh.setGifImage(R.drawable.a1024_progresbar);
	}
}
