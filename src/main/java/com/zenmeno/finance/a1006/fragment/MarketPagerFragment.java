/*
 * Shows a pager of quote-list pages under a sliding tab strip, choosing the tab set from the
 * static mode: "flag_yb" gives ten tabs and its own layout, and any other value gives three.
 * onCreateView builds tabs and finds the two views, then onViewCreated attaches TabPagerAdapter,
 * which makes one PriceListFragment2 per tab with that tab's key and the current mode as
 * arguments. As pages change, the HomeView host from onAttach gets the tab's name and an ad key,
 * and analytics events are sent. onResume applies day or night colours, and onDestroyView resets
 * mode to "hq", so a caller must set mode again before each view is created.
 */
package com.zenmeno.finance.a1006.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.m1010.contract.HomeView;
import com.zenmeno.finance.m1010.view.SlidingTabLayout;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页中市场
 */
public class MarketPagerFragment extends Fragment implements View.OnClickListener {

    /**
     * Index of the last page whose name and ad key went to the host; -1 makes the first scroll
     * callback, for page 0, count as a change.
     */
    int selectedPage = -1;
    /**
     * Shared by every instance and read by the adapter when it builds pages: "flag_yb" picks the
     * alternate tabs and the "WEN_" event prefixes, any other value the "MARKET_" ones.
     */
    public static String mode = "";
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ArrayList<Map<String, String>> tabs;
    public static boolean sourceLoaded = false;

    /**
     * Set in onAttach; the page-change callbacks call it without a null check.
     */
    HomeView listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement HomeView; a failed cast is rethrown at once, so
            // attaching fails here rather than later inside a scroll callback.
            listener = (HomeView) activity;
        } catch (Exception ex) {
            throw new ClassCastException(activity.toString()
                    + " must implement ConfigNewsListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result;
        // The tab list is built before inflation, so tabs is non-null once onViewCreated hands the
        // adapter to the pager.
        if (mode.equals("flag_yb")) {
            loadYbTabs();
            result = inflater.inflate(R.layout.a1006_yb_sliding_fragment, container, false);
        } else {
            loadDefaultTabs();  //加载默认标签页
            result = inflater.inflate(R.layout.a1006_sliding_fb, container, false);
        }

        // Both layouts must hold the ids viewpager and sliding_tabs, since onViewCreated uses
        // these views without checks.
        viewPager = (ViewPager) result.findViewById(R.id.viewpager);
        tabLayout = (SlidingTabLayout) result.findViewById(R.id.sliding_tabs);

        return result;
    }

    /**
     * Replaces tabs with a new list of maps, each with "_key" (sent to pages and used in ad and
     * event names) and "_name" (the tab title); synchronized locks only this fragment.
     */
    public synchronized void loadDefaultTabs() {
        tabs = new ArrayList<Map<String, String>>();

        Map<String, String> item;
        item = new HashMap<String, String>();
        item = new HashMap<String, String>();
        item.put("_key", "NYMEX");
        item.put("_name", "NYMEX");
        tabs.add(item);
        item = new HashMap<String, String>();
        item.put("_key", "IPE");
        item.put("_name", "IPE");
        tabs.add(item);
        item = new HashMap<String, String>();
        item.put("_key", "QILUCE");
        item.put("_name", "齐鲁所");
        tabs.add(item);

    }

    /**
     * Same shape as loadDefaultTabs but with ten entries; list order is tab order, so "CUSTOM" at
     * index 0 is the page shown first.
     */
    private void loadYbTabs() {

        tabs = new ArrayList<Map<String, String>>();

        Map<String, String> item;

        item = new HashMap<String, String>();
        item.put("_key", "CUSTOM");
        item.put("_name", "自选");
        tabs.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "NJSCAE");
        item.put("_name", "南京");
        tabs.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "ZNYPJY");
        item.put("_name", "中南");
        tabs.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "JINMAJIA");
        item.put("_name", "金马甲");
        tabs.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "CNSCEE");
        item.put("_name", "南方");
        tabs.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "JSCAEE");
        item.put("_name", "江苏");
        tabs.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "WJYBK");
        item.put("_name", "福丽特");
        tabs.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "HUAXIACAE");
        item.put("_name", "华夏");
        tabs.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "HBCPRE");
        item.put("_name", "华中");
        tabs.add(item);
        item = new HashMap<String, String>();
        item.put("_key", "LNDDWJS");
        item.put("_name", "辽宁当代");
        tabs.add(item);

    }

    private int getScreenWidth() {

        // Display width in pixels; onViewCreated uses half of it as the strip's title offset.
        return getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when the views were never found, e.g. a resume before onCreateView has run.
        if (tabLayout != null && viewPager != null) {
            if (UserPreferences.isDarkMode(getActivity())) {
                tabLayout.setNightMode(true);
                tabLayout.setBackgroundColor(getResources().getColor(R.color.activity_bg_night));
                viewPager.setBackgroundColor(getResources().getColor(R.color.activity_bg_night));
            } else {
                tabLayout.setNightMode(false);
                tabLayout.setBackgroundColor(getResources().getColor(R.color.activity_bg));
                viewPager.setBackgroundColor(getResources().getColor(R.color.activity_bg));
            }
            // The strip is bound to the pager again on each resume, after its night flag is set.
            tabLayout.setViewPager(viewPager);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter uses this fragment's child manager, so the pages belong to this fragment
        // rather than to the activity.
        viewPager.setAdapter(new TabPagerAdapter(MarketPagerFragment.this));
        viewPager.setOffscreenPageLimit(0);
        // Night mode is set on here, and onResume, which runs after this, then applies the stored
        // preference.
        tabLayout.setNightMode(true);
        // e.g. a display 1080 pixels wide gives a title offset of 540.
        tabLayout.setTitleOffset(getScreenWidth() / 2);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // onPageScrolled fires many times per drag; the check passes the host one update
                // per new position, e.g. the first call at page 0 meets -1 and fires, later calls
                // at 0 are skipped until the position becomes 1.
                if (selectedPage != position) {
                    listener.setTopNewsTitle(tabs.get(position).get("_name"));
                    if (mode.equals("flag_yb"))
                        listener.openReferenceAD("WEN_" + tabs.get(position).get("_key"));
                    else
                        listener.openReferenceAD("MARKET_" + tabs.get(position).get("_key"));
                    selectedPage = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Sends "M_WEN_" or "M_MARKET_" plus the tab key, e.g. "M_MARKET_IPE" for the
                // second default tab.
                if (mode.equals("flag_yb"))
                    MobclickAgent.onEvent(getContext(), "M_WEN_" + tabs.get(position).get("_key"));
                else
                    MobclickAgent.onEvent(getContext(), "M_MARKET_" + tabs.get(position).get("_key"));
            }

        });

        tabLayout.setCurrentItem(0);

        // The start-up event uses the fixed key "CUSTOM" in either mode, not a key read from tabs.
        if (mode.equals("flag_yb"))
            MobclickAgent.onEvent(getContext(), "M_WEN_" + "CUSTOM");
        else
            MobclickAgent.onEvent(getContext(), "M_MARKET_" + "CUSTOM");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        // The mode is static, so this also changes the flag put on any page built later by an
        // adapter until a caller sets mode again.
        mode="hq";
        super.onDestroyView();
    }

    /**
     * Reads the outer tabs on each call, so count, titles and pages follow whichever list
     * onCreateView last built.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).get("_name");
        }

        @Override
        public int getCount() {
            // Zero pages while no list exists.
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The inherited value is POSITION_UNCHANGED, so existing pages are kept when the data
            // set changes.
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its manager holds no page for that
            // position; the tab key is passed as both "selected" and "ex".
            PriceListFragment2 fragment = new PriceListFragment2();
            Bundle data = new Bundle();
            data.putString("flag", MarketPagerFragment.mode);
            data.putString("selected", tabs.get(position).get("_key"));
            data.putString("ex", tabs.get(position).get("_key"));
            data.putString("controller", "list");
            fragment.setArguments(data);
            return fragment;
        }
    }
}
