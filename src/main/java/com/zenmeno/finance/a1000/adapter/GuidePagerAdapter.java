/*
 * Supplies the guide ViewPager with one GuideFragment per page, passing each page its index and
 * the caller's source tag as fragment arguments.
 */
package com.zenmeno.finance.a1000.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenmeno.finance.a1000.ui.GuideFragment;

/**
 * ViewPager 适配器 用于承载各向导页面
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {

	private String source;
	
	/**
	 * @param source 传给各向导页面的来源标记
	 */
	public GuidePagerAdapter(FragmentManager fragmentManager,String source) {
		super(fragmentManager);
		this.source = source;
	}

	@Override
	public Fragment getItem(int position) {
		GuideFragment fragment = new GuideFragment();
		Bundle args = new Bundle();
		// GuideFragment uses "position" to index its layout array, so it must stay within 0 to
		// PAGE_COUNT-1.
		args.putInt("position", position);
		args.putString("come4", source);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return GuideFragment.PAGE_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Guide pages have no titles.
		return null;
	}

}
