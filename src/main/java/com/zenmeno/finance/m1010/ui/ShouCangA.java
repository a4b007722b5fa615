/*
 * Shows saved news in three tabs; each tab is a NewsFragment2 built with that tab's oid and the
 * NEWS_SHOU_CANG column. onCreate fills the tab list, measures the screen, shows tab 0, then
 * listens to the radio group. A checked change maps the button to a tab index, logs an analytics
 * event and replaces the fragment in fragment_container. currentTab tracks the shown tab, so each
 * switch knows its start and end offsets.
 */
package com.zenmeno.finance.m1010.ui;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.news.fragment.NewsFragment2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资讯收藏页面;
 * 
 */
public class ShouCangA extends BaseActivity implements LoadingListener {
	
	private int tabWidth;// 游标--宽度
	private int tabOffset = 0;
	/**
	 * Index into tabs of the shown tab, from 0 to 2.
	 */
	private int currentTab = 0;
	private ArrayList<HashMap<String, String>> tabs;
	
	public static String flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1010_shoucang_fa);
		init_ListData();
		initRG();
	}

	/**
	 * 初始化标签列表;
	 */
	public synchronized void init_ListData() {
		// Tab order must match the radio buttons: index 0 is btn_ht, 1 is btn_otc, and 2 is
		// btn_magzine. The "oid" value is handed to NewsFragment2. The third uses the same column
		// name that RssOrderedListA sets on magazine news.
		tabs = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> tab1 = new HashMap<String, String>();
		tab1.put("oid", "1");
		tab1.put("name", "汇通新闻");
		tabs.add(tab1);
		HashMap<String, String> tab2 = new HashMap<String, String>();
		tab2.put("oid", "101");
		tab2.put("name", "行业动态");
		tabs.add(tab2);
		HashMap<String, String> tab3 = new HashMap<String, String>();
		tab3.put("oid", "news_column_magzine");
		tab3.put("name", "报刊杂志");
		tabs.add(tab3);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void initRG(){
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
		// Must run before the listener is created, because one and two are computed from tabWidth
		// and tabOffset when the listener object is built.
		initTabMetrics();
		showTabFragment(0);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// On a 1080px screen, one is 0 × 2 + 360 = 360 and two is 720, the left edges of the
			// second and third slots.
			int one = tabOffset * 2 + tabWidth;// 页卡1 -> 页卡2 偏移量
			int two = one * 2;// 页卡1 -> 页卡3 偏移量
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Animation animation = null;
				switch (checkedId) {
				case R.id.btn_ht:
					MobclickAgent.onEvent(getContext(), "COLLECT_HTNEWS");
					if (currentTab == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currentTab == 2) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					currentTab = 0;
					break;
				case R.id.btn_otc:
					MobclickAgent.onEvent(getContext(), "COLLECT_OTCBETA");
					if (currentTab == 0) {
						animation = new TranslateAnimation(tabOffset, one, 0, 0);
					} else if (currentTab == 2) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					currentTab = 1;
					break;
				case R.id.btn_magzine:
					MobclickAgent.onEvent(getContext(), "COLLECT_PAPER");
					if (currentTab == 0) {
						animation = new TranslateAnimation(tabOffset, two, 0, 0);
					} else if (currentTab == 1) {
						animation = new TranslateAnimation(one, two, 0, 0);
					}
					currentTab = 2;
					break;
				}
				// An animation is built only when the checked tab differs from the previous
				// currentTab, so re-checking the shown tab does not replace its fragment.
				if (animation != null) {
					showTabFragment(currentTab);
					animation.setFillAfter(true);
					animation.setDuration(100);
				}
			}
		});
	}

	private void initTabMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取分辨率宽度
		int screenW = dm.widthPixels;
		tabWidth = screenW / 3;
		// Because tabWidth is exactly a third of the width, this works out to 0: on a 1080px
		// screen, (360 - 360) / 2 = 0.
		tabOffset = (screenW / 3 - tabWidth) / 2;
		Matrix mMatrix = new Matrix();
		mMatrix.postTranslate(tabOffset, 0);
	}

	/**
	 * Each call creates a new fragment and replaces whatever the container holds. The index must
	 * be 0 to 2, matching the tabs list.
	 */
	private void showTabFragment(int index) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		NewsFragment2 fragment = new NewsFragment2();
		Bundle bundle = new Bundle();
		bundle.putString("oid", tabs.get(index).get("oid"));
		bundle.putString("news_column", "NEWS_SHOU_CANG");
		fragment.setArguments(bundle);
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
	}

	/**
	 * The kept lists load from the local store at once, so the screen shows no progress.
	 */
	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute() {
	}
}
