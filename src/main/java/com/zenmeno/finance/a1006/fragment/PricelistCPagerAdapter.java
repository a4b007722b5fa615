/*
 * Reads the owner's tabList and the static pageFlag each time the pager asks, and a null tabList
 * yields zero pages. FragmentPagerAdapter keeps built pages in the fragment manager, so getItem
 * runs only for a position whose fragment does not exist yet.
 */
package com.zenmeno.finance.a1006.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenmeno.finance.a1004.db.CustomSelectionLoader;

/**
 * PricelistSlidingFC's pages: one PriceListFragment per tab of the owner's tabList. The CUSTOM
 * tab lists the stored watch-list of the current pageFlag; every other tab lists its exchange.
 */
class PricelistCPagerAdapter extends FragmentPagerAdapter {

    private final PricelistSlidingFC owner;

    PricelistCPagerAdapter(PricelistSlidingFC owner) {
        // The child fragment manager keeps the pages inside the owner fragment rather than in the
        // activity.
        super(owner.getChildFragmentManager());
        this.owner = owner;
    }

    @Override
    public int getCount() {
        return owner.tabList == null ? 0 : owner.tabList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return owner.tabList.get(position).get("_name");
    }

    @Override
    public Fragment getItem(int position) {
        String key = owner.tabList.get(position).get("_key");
        Bundle args = new Bundle();
        args.putString("flag", PricelistSlidingFC.pageFlag);
        if ("CUSTOM".equals(key)) {
            // The loader is opened only to read the current selection string and is closed at
            // once. The page receives that string, so it reflects the watch-list as it stood when
            // the page was built.
            CustomSelectionLoader loader = new CustomSelectionLoader(owner.getActivity(), PricelistSlidingFC.pageFlag);
            args.putString("selected", loader.getSelection());
            loader.close();
            // The custom page uses ex 0 and controller custom; an exchange tab passes its key as
            // both selected and ex.
            args.putString("ex", "0");
            args.putString("controller", "custom");
        } else {
            args.putString("selected", key);
            args.putString("ex", key);
            args.putString("controller", "list");
        }
        PriceListFragment fragment = new PriceListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
