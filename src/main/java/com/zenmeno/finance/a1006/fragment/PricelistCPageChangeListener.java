/*
 * Reads and writes PricelistSlidingFC's package-visible fields directly (selectedIndex, tabList,
 * configListener and the static pageFlag). It must therefore stay in that package and be attached
 * only after those fields are set.
 */
package com.zenmeno.finance.a1006.fragment;

import android.support.v4.view.ViewPager;

/**
 * Follows PricelistSlidingFC's pager: once per change of page it stores the page as the owner's
 * selectedIndex and hands the tab's name (title) and ad slot to the host's NewsConfigListener.
 */
class PricelistCPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final PricelistSlidingFC owner;

    PricelistCPageChangeListener(PricelistSlidingFC owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires many times per swipe; the comparison makes the host calls run once per page.
        if (owner.selectedIndex == position) return;
        owner.selectedIndex = position;
        String key = owner.tabList.get(position).get("_key");
        owner.configListener.onConfigResult(owner.tabList.get(position).get("_name"));
        // The slot name is the tab's _key with WEN_ in front for the flag_yb page set and MARKET_
        // for any other; e.g. key CUSTOM under flag_yb gives WEN_CUSTOM.
        owner.configListener.onConfigUpdate(
                ("flag_yb".equals(PricelistSlidingFC.pageFlag) ? "WEN_" : "MARKET_") + key);
    }
}
