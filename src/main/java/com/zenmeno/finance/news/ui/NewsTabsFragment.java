/*
 * Hosts the news channels as pages of a ViewPager, with one NewsListFragment per entry of the
 * mommentKey array and tab titles from mommentName. onAttach reads both arrays and keeps the
 * MommNameListener host. onCreateView finds the pager and the SlidingTabLayout, and onViewCreated
 * then sets up the adapter, page scaling, tab strip and page listener and opens the first page.
 * While pages move, the host is told the current title, and each selected page is logged as an
 * analytics event named after its channel key.
 */
package com.zenmeno.finance.news.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.m1010.view.SlidingTabLayout;
import com.zenmeno.finance.m2006.listener.MommNameListener;

public class NewsTabsFragment extends Fragment {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private String[] titles;
    /**
     * Matched to titles by index; it needs at least as many entries as titles, since the page
     * count comes from titles.
     */
    private String[] keys;
    private MommNameListener listener;
    /**
     * Starts at -1 so the first onPageScrolled call always reports a title.
     */
    private int currentPosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (MommNameListener) context;
        titles = getResources().getStringArray(R.array.mommentName);
        keys = getResources().getStringArray(R.array.mommentKey);
    }

    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);
        // This runs after onCreateView, so the pager and tab layout are already set.
        setupTabs(0);
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m2006_comment_f, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        return view;
    }

    private void setupTabs(int index) {
        pagerAdapter = new TabPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Pages shrink to 80% as they move away from the centre
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // At position 0 the scale is 1, giving 1.0; at position 0.5 it is 0.5, giving 0.9;
                // at ±1 it is 0, giving 0.8.
                float scale = Math.abs(Math.abs(position) - 1);
                view.setScaleX(scale / 5 + 0.8f);
                view.setScaleY(scale / 5 + 0.8f);
            }
        });
        tabLayout.setTitleOffset(getScreenWidth() / 2);
        tabLayout.setViewPager(viewPager);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m1010_column_bg);
        tabLayout.setSelectedDrawable(bitmap);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled is called many times during a drag, so the host is told only when
                // the page index changes.
                if (currentPosition != position) {
                    listener.onClickMommName(titles[position]);
                    currentPosition = position;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The event id is "M_" followed by the channel key of the selected page.
                MobclickAgent.onEvent(getContext(), "M_" + keys[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(index);
    }

    private int getScreenWidth() {
        // Returns the width in pixels of the activity's default display.
        return getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Uses the child fragment manager, so the channel pages belong to this fragment. The state
     * pager adapter can destroy pages that are off screen and later rebuild them through getItem.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        @Override
        public int getCount() {
            // Reports no pages if onAttach has not yet loaded the titles.
            return titles == null ? 0 : titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            NewsListFragment fragment = new NewsListFragment();
            Bundle bundle = new Bundle();
            // The argument name must match the one NewsListFragment reads in onViewCreated.
            bundle.putString("MOMM_KEY", keys[position]);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
