/*
 * Hosts a ViewPager with one VideoListFragment per video category, under a SlidingTabLayout.
 * titles and categoryCodes are parallel arrays: tab i shows titles[i], and its page loads
 * categoryCodes[i], so "全部" maps to "V0". The host activity must implement MommNameListener, and
 * it receives the current tab title while pages scroll. Views are found in onCreateView, and the
 * pager is set up afterwards in onViewCreated.
 */
package com.zenmeno.finance.m2007.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeno.finance.R;
import com.zenmeno.finance.m1010.view.SlidingTabLayout;
import com.zenmeno.finance.m2006.listener.MommNameListener;

/**
 * @描述: 视频分类标签页
 */
public class VideoTabFragment extends Fragment {
    private final String[] titles = {"全部", "热点", "日历", "名家", "访谈"};
    /**
     * Matched by index with titles. The order does not follow the code numbers: "名家" is V1 and
     * sits fourth.
     */
    private final String[] categoryCodes = {"V0", "V2", "V3", "V1", "V4"};
    private MommNameListener activityCallback;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * 当Fragment与Activity建立关联时会调用这个方法，宿主需实现MommNameListener。
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A host that does not implement MommNameListener makes this cast throw
        // ClassCastException.
        activityCallback = (MommNameListener) activity;
    }

    /**
     * 在onCreateView方法调用之后调用，用于初始化ViewPager。
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so viewPager and tabLayout are already set; the pager starts on
        // tab 0.
        setupViewPager(0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m2007_video_set_f, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

        return view;
    }

    private void setupViewPager(int position) {
        // The child fragment manager makes the list pages belong to this fragment rather than to
        // the activity.
        pagerAdapter = new TabPagerAdapter(this);
        // With 5 pages, a limit of 4 keeps every page alive from any position, so each category
        // loads once and keeps its list while tabs change.
        viewPager.setOffscreenPageLimit(4);//设置ViewPager预加载的页数
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // At position 0, scale is |0 - 1| = 1, giving 1/5 + 0.8 = 1.0. At ±1 it is 0,
                // giving 0.8, and at 0.5 it gives 0.9.
                float scale = Math.abs(Math.abs(position) - 1);
                page.setScaleX(scale / 5 + 0.8f);
                page.setScaleY(scale / 5 + 0.8f);
            }
        });
        tabLayout.setTitleOffset(getScreenWidth() / 2);
        tabLayout.setViewPager(viewPager);
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m1010_column_bg);
        tabLayout.setSelectedDrawable(mBitmap);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int position, float v, int i1) {
                // Called repeatedly during a scroll; each call reports titles[position] to the
                // host.
                activityCallback.onClickMommName(titles[position]);
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
        // setupViewPager is called only from onViewCreated, with 0, so the first tab is selected.
        viewPager.setCurrentItem(position);
    }

    private int getScreenWidth() {
        return getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * 各分类的视频列表页适配器
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(Fragment fm) {
            super(fm.getChildFragmentManager());
        }

        @Override
        public int getCount() {
            // titles is final and set at declaration, so the count is always 5.
            return titles == null ? 0 : titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // A new page is built whenever the state adapter needs one, and its category travels
            // in the "VC" argument that VideoListFragment reads in onViewCreated.
            VideoListFragment fragment = new VideoListFragment();
            Bundle args = new Bundle();
            args.putString("VC", categoryCodes[position]);
            fragment.setArguments(args);
            return fragment;
        }

    }
}
