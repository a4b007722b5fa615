/*
 * Builds the news tab strip. onCreateView picks the column names and keys by the static flag, and
 * onViewCreated binds a pager of one NewsFragment2 per key to the tab strip. Page movement then
 * reports the current column to the HomeView host. The flag must be set before the view is
 * created, because it is read there and again whenever a page is made.
 */
package com.zenmeno.finance.news.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeno.finance.R;
import com.zenmeno.finance.m1010.contract.HomeView;
import com.zenmeno.finance.m1010.view.SlidingTabLayout;

/**
 * News tabs of M1010_NewsA: a tab strip over one NewsFragment2 page per news column. The static
 * flag is the oid the host sets before committing: "101" shows the bulk-quote (OTC) columns, any
 * other value the news columns. Page changes report the column's title and ad slot to the host.
 */
public class SlidingTabsBasicFragment extends Fragment {

    /**
     * Static, so it is shared by all instances; every page also receives it as its oid argument.
     */
    public static String flag = "1";

    private HomeView homeView;
    private String[] names;
    private String[] keys;
    private int shownPage = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement HomeView, or this cast throws ClassCastException.
        homeView = (HomeView) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean otc = "101".equals(flag);
        // The names and keys arrays are read as a pair: position i has the title names[i] and the
        // column keys[i], and the pager counts keys.
        names = getResources().getStringArray(otc ? R.array.m1010_otc_columns_name : R.array.m1010_columns_name);
        keys = getResources().getStringArray(otc ? R.array.m1010_otc_columns_key : R.array.m1010_columns_key);
        return inflater.inflate(R.layout.m1010_sliding_tabs_f, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        SlidingTabLayout tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        viewPager.setAdapter(new ColumnPagerAdapter());
        tabLayout.setViewPager(viewPager);
        // onPageScrolled fires many times during one drag, each time with the left-most page on
        // screen; showColumn filters out the repeats.
        tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                showColumn(position);
            }
        });
        // Reports the first column at once instead of waiting for the pager to scroll.
        showColumn(0);
    }

    /** Tells the host the column's title and ad slot once per change of page. */
    private void showColumn(int position) {
        // shownPage starts at -1, so the first call always reaches the host. Dragging on page 2
        // then calls this with 2 again and again, and only the first of those calls passes.
        if (shownPage == position) return;
        shownPage = position;
        homeView.setTopNewsTitle(names[position]);
        homeView.openReferenceAD(keys[position]);
    }

    class ColumnPagerAdapter extends FragmentPagerAdapter {

        ColumnPagerAdapter() {
            // The child fragment manager makes the page fragments belong to this fragment rather
            // than to the activity.
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return keys.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return names[position];
        }

        @Override
        public Fragment getItem(int position) {
            NewsFragment2 fragment = new NewsFragment2();
            Bundle args = new Bundle();
            args.putString("news_column", keys[position]);
            args.putString("oid", flag);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
