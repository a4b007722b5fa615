/*
 * Forwards each newly selected page index to AdContentListener as that page's title and url from
 * NewsPagerAdapter's arrays; scroll events are ignored.
 */
package com.zenmeno.finance.a1005.ui;

import android.support.v4.view.ViewPager;

import com.zenmeno.finance.a1005.adapter.NewsPagerAdapter;
import com.zenmeno.finance.a1005.callback.AdContentListener;

/**
 * Tells the home the ad of the page its pager has moved to.
 */
public class AdPageChangeListener implements ViewPager.OnPageChangeListener {

    private final AdContentListener listener;

    public AdPageChangeListener(AdContentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        // position indexes TITLES and URLS directly, so the watched pager must have no more pages
        // than those arrays.
        listener.setAdContent(NewsPagerAdapter.TITLES[position], NewsPagerAdapter.URLS[position]);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
