/*
 * Home tab screen. onCreate sets up a news ViewPager and a ViewFlipper of ad captions, and onClick
 * sends each grid button to a MainA tab switch, a web page or another activity, logging many of
 * the taps as analytics events. The tracker used by onClick is fetched in onStart. setAdContent
 * lets a callback replace the consultation page's title and link, which otherwise keep their
 * defaults. Back presses go to the parent activity, and the static tab fields are class-wide, with
 * onDestroy resetting activeTab to 1.
 */
package com.zenmeno.finance.a1005.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.MainA;
import com.zenmeno.finance.common.util.AppConfig;
import com.zenmeno.finance.a1005.adapter.NewsPagerAdapter;
import com.zenmeno.finance.a1005.callback.AdContentListener;
import com.zenmeno.finance.a1006.data.HQ_NET;
import com.zenmeno.finance.a1003.ui.CurrencyConverterA;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.a1006.ui.Tab_PriceListC;

import java.util.ArrayList;
import java.util.List;

public class Tab_HomeA extends FragmentActivity implements
		AdContentListener {
	/**
	 * Class-wide tab state shared by every instance; onDestroy puts activeTab back to 1.
	 */
	public static int activeTab = 1;
	public static int lastTab = 0;
	public static int launchCount = 0;
	
	
	/** 广告（创建ViewFlipper） */
	private ViewFlipper adFlipper;
	/**
	 * Captions and links are parallel lists: when the flipper shows child i, a tap opens adLinks
	 * entry i under caption i.
	 */
	private List<TextView> adTextViews;
	private ArrayList<String> adLinks;

	/**
	 * Defaults for the consultation button until setAdContent supplies non-null values.
	 */
	private String adUrl = "http://www.ad-host.example/ad/ad4.htm";
	private String adTitle = "专家咨询";

	/** 版本信息入口的点击次数 */
	private int clickCount;

	private Tracker tracker;

	/** 新闻滚动（创建ViewPager） */
	private ViewPager viewPager;
	private NewsPagerAdapter pagerAdapter;

	int offset;
	ImageView imageView;
	DisplayMetrics displayMetrics;
	int screenWidth;

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vp_pager);
		pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// The page-change listener is given this activity as its context.
		viewPager.setOnPageChangeListener(new AdPageChangeListener(this));
	}
	
	private void initAdFlipper(){
		// Any exception during setup is caught, so onCreate still completes.
		try {
			adFlipper = (ViewFlipper) findViewById(R.id.home_ad_viewflipper);
			// Captions are added in list order, so flipper child indices match adLinks indices. A
			// null list leaves the flipper with no children.
			if (adTextViews != null) {
				int count = adTextViews.size();				
				for (int i = 0; i < count; i++) {
					adFlipper.addView(adTextViews.get(i));
				}
			}
			adFlipper.setInAnimation(this, R.anim.push_up_in);
			adFlipper.setOutAnimation(this, R.anim.push_up_out); 
		} catch (Exception e) {
		}
	}

	private void showVersionInfo() {
		// Only the tenth tap shows the toast. The count is never reset, so from the eleventh tap
		// on nothing shows; for example, tap 10 makes clickCount equal 10 and shows it, and tap 11
		// makes it 11 and shows nothing.
		clickCount++;
		if (clickCount == 10) {
			AppConfig appConfig = new AppConfig();
			String umengAppKey = AppConfig.getMetaData(
					this.getApplicationContext(), "UMENG_APPKEY");
			String umengAppSecret = AppConfig.getMetaData(
					this.getApplicationContext(), "UMENG_MESSAGE_SECRET");
			int versionCode = appConfig.getVersionCode();
			String packageName = appConfig.getPackageName();
			String versionName = appConfig.getVersionName();
			Toast.makeText(
					getApplicationContext(),
					"包名：" + packageName + "\n版本名称：" + versionName + "\n版本代码："
							+ versionCode + "\n安全key：YOUR_SECURITY_KEY"
							+ "\n行情token：" + HQ_NET.getToken("") + "\n友盟key："
							+ umengAppKey + "\n", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void setAdContent(String title, String url) {
		// A null argument keeps the current value, so one call can change just the title or just
		// the link.
		if (url != null) {
			adUrl = url;
		}
		if (title != null) {
			adTitle = title;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the hosting activity instead of closing this tab.
		Activity parent = getParent();
		parent.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m1005_a_home);

		initViewPager();
		initAdFlipper();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		// The tracker is taken after activityStart, and every tracked click below uses it.
		tracker = EasyTracker.getTracker();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home_vol:
			showVersionInfo();
			break;

		case R.id.home_ad_viewflipper:
			tracker.sendEvent("HomeA", "9Btn_click", "home_ad_bottom", Long.valueOf(0));
			// The shown child's index picks both caption and link; for example, child 2 opens
			// adLinks entry 2 titled with caption 2.
			int adIndex = adFlipper.getDisplayedChild();
			MobclickAgent.onEvent(this, "advert_foot_text");
			// 广告列表未加载时不打开链接
			if (adLinks != null && adTextViews != null) {
				Navigator.openWebPage(this, adTextViews.get(adIndex).getText().toString(), adLinks.get(adIndex));
			}
			break;

		case R.id.mf:
			tracker.sendEvent("HomeA", "9Btn_click", "行情", Long.valueOf(0));
			MainA.changeToTab2();
			break;
		case R.id.zx:
			tracker.sendEvent("HomeA", "9Btn_click", "资讯", Long.valueOf(0));
			MainA.changeToTab3();
			break;
		case R.id.tr:
			MainA.changeToTab4();
			break;
		case R.id.chicang:
			MainA.changeToTab5();
			break;
		case R.id.zq:
			tracker.sendEvent("HomeA", "9Btn_click", "模拟大赛", Long.valueOf(0));
			Navigator.openWebPage(this, "模拟大赛",
					"http://www.ad-host.example/ad/ad3.htm");
			break;
		case R.id.txl:
			tracker.sendEvent("HomeA", "9Btn_click", "汇率换算", Long.valueOf(0));
			startActivity(new Intent(this, CurrencyConverterA.class));
			break;
		case R.id.qqzh:
			tracker.sendEvent("HomeA", "9Btn_click", "石油行情", Long.valueOf(0));
			// The static pageFlag is set before the start so Tab_PriceListC can read it when it
			// opens.
			Tab_PriceListC.pageFlag="hq";
			startActivity(new Intent(Tab_HomeA.this,Tab_PriceListC.class));
			break;
		case R.id.mndz:
			tracker.sendEvent("HomeA", "9Btn_click", "财经快讯", Long.valueOf(0));
			startActivity(new Intent(Tab_HomeA.this,FreshNewsFA.class));
			break;
		case R.id.zygw:
			tracker.sendEvent("HomeA", "9Btn_click", "专家咨询", Long.valueOf(0));
			// Uses whatever title and link setAdContent last supplied, or the defaults.
			Navigator.openWebPage(this, adTitle, adUrl);
			break;
		case R.id.home_ad:
			tracker.sendEvent("HomeA", "9Btn_click", "home_ad", Long.valueOf(0));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared tab index when this screen is destroyed.
		activeTab = 1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics activity session begun in onStart.
		EasyTracker.getInstance().activityStop(this);
	}
}
