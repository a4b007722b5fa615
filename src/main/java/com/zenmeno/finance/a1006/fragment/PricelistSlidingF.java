/*
 * Hosts a tabbed pager of price lists, with a navigation drawer that jumps to a market. The static
 * flag chosen before creation picks the mode: "flag_yb" inflates a drawer-less layout and builds
 * no tabs, while any other value builds the market tabs and wires the drawer. The pager adapter
 * turns each tab into a PriceListFragment whose arguments come from that tab's key, or from the
 * stored custom selection for the first tab. Page changes are reported to the host HomeView, which
 * must be the attaching activity. Drawer state is kept in static fields so that
 * PriceListDrawReceiver can toggle the drawer of the most recently set-up instance.
 */
package com.zenmeno.finance.a1006.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a1004.db.CustomSelectionLoader;
import com.zenmeno.finance.m1010.contract.HomeView;
import com.zenmeno.finance.m1010.view.SlidingTabLayout;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Static fields (flag, toolbar, drawerLayout, leftDrawer, drawerOpen) are shared by every instance
 * and by the receiver, so the last instance to run setupDrawer owns them.
 */
public class PricelistSlidingF extends Fragment implements View.OnClickListener {
    //Used for judge the fragment  "yb" or "hq"
    public static String flag = "hq";
    /**
     * Starts at -1 so the first onPageScrolled call always differs from it and pushes a title and
     * ad.
     */
    int currentPosition = -1;
    public static boolean detailStyle = false;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    // Navigation Drawer
    public static Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private static DrawerLayout drawerLayout;
    private static ScrollView leftDrawer;
    //Flag to indicate whether the drawer is open
    private static boolean drawerOpen = true;
    /**
     * Drawer item at index i opens page i + 1, because page 0 is the custom tab; e.g. index 0
     * (draw_09) opens page 1, the SGE tab.
     */
    private int[] drawerItemIds = {R.id.marketlist_draw_09,
            R.id.marketlist_draw_01, R.id.marketlist_draw_02,
            R.id.marketlist_draw_03, R.id.marketlist_draw_04,
            R.id.marketlist_draw_05, R.id.marketlist_draw_06,
            R.id.marketlist_draw_07, R.id.marketlist_draw_08,
            R.id.marketlist_draw_10, R.id.marketlist_draw_11,
            R.id.marketlist_draw_12, R.id.marketlist_draw_13, R.id.marketlist_draw_14, R.id.marketlist_draw_15,
            R.id.marketlist_draw_16
    };

    /**
     * Holds the last value read by loadCustomSelection, set each time the custom page is built.
     */
    String customSelection;

    /**
     * Each entry maps "_key" to the market code and "_name" to the tab title; list order is page
     * order.
     */
    private ArrayList<Map<String, String>> tabs;
    /**
     * Receives page titles, ad keys and drawer state.
     */
    HomeView newsListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host that is not a HomeView fail at attach time rather than at
            // the first page change.
            newsListener = (HomeView) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement ConfigNewsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view;

        // Both layouts must hold the viewpager and sliding_tabs ids, since both are looked up
        // below whatever the mode.
        if (flag.equals("flag_yb")) {
            view = inflater.inflate(R.layout.a1006_yb_sliding_fragment, container, false);
        } else {
            // Tabs are built only in market mode, so in "flag_yb" mode tabs stays null and the
            // adapter reports zero pages.
            buildTabs();
            view = inflater.inflate(R.layout.a1006_sliding_f, container, false);
        }

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

        return view;
    }

    /**
     * Replaces tabs with a new list of 17 entries on each call. CUSTOM must stay first, because
     * getItem treats position 0 as custom and onClick offsets drawer indexes by one.
     */
    public synchronized void buildTabs() {
        tabs = new ArrayList<Map<String, String>>();
        // 自选
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("_key", "CUSTOM");
        item.put("_name", "自选");
        tabs.add(item);
        //上海黄金
        item = new HashMap<String, String>();
        item.put("_key", "SGE");
        item.put("_name", "上海黄金");
        tabs.add(item);
        //黄金
        item = new HashMap<String, String>();
        item.put("_key", "WGJS");
        item.put("_name", "黄金");
        tabs.add(item);
        //外汇
        item = new HashMap<String, String>();
        item.put("_key", "WH");
        item.put("_name", "外汇");
        tabs.add(item);
        //股指
        item = new HashMap<String, String>();
        item.put("_key", "GJZS");
        item.put("_name", "股指");
        tabs.add(item);
        // LME
        item = new HashMap<String, String>();
        item.put("_key", "LME");
        item.put("_name", "LME");
        tabs.add(item);
        // NYMEX
        item = new HashMap<String, String>();
        item.put("_key", "NYMEX");
        item.put("_name", "NYMEX");
        tabs.add(item);
        // COMEX
        item = new HashMap<String, String>();
        item.put("_key", "COMEX");
        item.put("_name", "COMEX");
        tabs.add(item);
        // IPE
        item = new HashMap<String, String>();
        item.put("_key", "IPE");
        item.put("_name", "IPE");
        tabs.add(item);
        //纽约期货
        item = new HashMap<String, String>();
        item.put("_key", "NYBOT");
        item.put("_name", "纽约期货");
        tabs.add(item);
        // 上海期货
        item = new HashMap<String, String>();
        item.put("_key", "SHFE");
        item.put("_name", "上海期货");
        tabs.add(item);
        // 津贵所
        item = new HashMap<String, String>();
        item.put("_key", "TJPME");
        item.put("_name", "津贵所");
        tabs.add(item);
        // 广贵所
        item = new HashMap<String, String>();
        item.put("_key", "PMEC");
        item.put("_name", "广贵所");
        tabs.add(item);
        // 北文青铜
        item = new HashMap<String, String>();
        item.put("_key", "BECCT");
        item.put("_name", "北文青铜");
        tabs.add(item);
        // 九州商品
        item = new HashMap<String, String>();
        item.put("_key", "JZCEC");
        item.put("_name", "九州商品");
        tabs.add(item);
        // 海南大宗商品
        item = new HashMap<String, String>();
        item.put("_key", "HNCEC");
        item.put("_name", "海南大宗");
        tabs.add(item);
        // 齐鲁所
        item = new HashMap<String, String>();
        item.put("_key", "QILUCE");
        item.put("_name", "齐鲁所");
        tabs.add(item);
    }

    /**
     * Width in pixels of the default display, from the activity's window manager, so it needs an
     * attached activity.
     */
    private int getScreenWidth() {
        return getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because onResume can run for a view that was never created.
        if (tabLayout != null && viewPager != null) {
            // Apply night or day colors
            if (UserPreferences.isDarkMode(getActivity())) {
                tabLayout.setNightMode(true);
                tabLayout.setBackgroundColor(getResources().getColor(R.color.activity_bg_night));
                viewPager.setBackgroundColor(getResources().getColor(R.color.activity_bg_night));
            } else {
                tabLayout.setNightMode(false);
                tabLayout.setBackgroundColor(getResources().getColor(R.color.activity_bg));
                viewPager.setBackgroundColor(getResources().getColor(R.color.activity_bg));
            }
            // Binds the pager to the tab strip again after the colors have been changed.
            tabLayout.setViewPager(viewPager);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A new adapter is created each time the view is created, backed by the child fragment
        // manager.
        viewPager.setAdapter(new PricelistPagerAdapter(this));
        viewPager.setOffscreenPageLimit(0);

        // Night mode is set here unconditionally, and onResume, which runs after this, replaces it
        // with the user's choice.
        tabLayout.setNightMode(true);
        // Half the screen width is the title offset: on a 1080-pixel screen, 540.
        tabLayout.setTitleOffset(getScreenWidth() / 2);
        tabLayout.setViewPager(viewPager);
        // Add a change listener to track the current page
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires many times during one swipe, so the title and ad are
                // updated only when the position changes. The ad key is the mode prefix plus the
                // tab key, e.g. "MARKET_SGE".
                if (currentPosition != position) {
                    newsListener.setTopNewsTitle(tabs.get(position).get("_name"));
                    if (flag.equals("flag_yb"))
                        newsListener.openReferenceAD("WEN_"+tabs.get(position).get("_key"));
                    else
                        newsListener.openReferenceAD("MARKET_"+tabs.get(position).get("_key"));
                    currentPosition = position;
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Sends one analytics event per selection, e.g. "M_MARKET_WH" when the forex tab
                // is chosen in market mode.
                if (flag.equals("flag_yb"))
                    MobclickAgent.onEvent(getContext(), "M_WEN_" + tabs.get(position).get("_key"));
                else
                    MobclickAgent.onEvent(getContext(), "M_MARKET_" + tabs.get(position).get("_key"));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Opens on page 1 and records the custom-tab event for the mode.
        tabLayout.setCurrentItem(1);
        if (flag.equals("flag_yb"))
            MobclickAgent.onEvent(getContext(), "M_WEN_CUSTOM");
        else
            MobclickAgent.onEvent(getContext(), "M_MARKET_CUSTOM");
        // Setup Navigation Drawer
        setupDrawer(view);
    }

    /**
     * Load the custom selection
     */
    private String loadCustomSelection() {
        // Reads the selection saved for the current flag and closes the loader right after, so
        // each call opens and releases its own loader.
        CustomSelectionLoader loader = new CustomSelectionLoader(getActivity(), flag);
        String str = loader.getSelection();
        loader.close();
        return str;
    }

    /**
     * Create the navigation drawer
     */
    private void setupDrawer(View view) {
        // Add click listener
        if(!flag.equals("flag_yb")) {
            // Every id in drawerItemIds must exist in the market layout, or findViewById returns
            // null here.
            for (int i = 0; i < drawerItemIds.length; i++) {
                view.findViewById(drawerItemIds[i]).setOnClickListener(this);
            }

            leftDrawer = (ScrollView) (view.findViewById(R.id.left_drawer));
            drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
            // Set the drawer shadow
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

            Log.d("drawer", "init----drawerlayout_flag=" + drawerOpen);
            // The drawer starts closed, so the shared state is reset before the toggle is created.
            drawerOpen = false;
            Log.d("drawer", "init----drawerlayout_flag=" + drawerOpen);
            // ActionBarDrawerToggle
            drawerToggle = new ActionBarDrawerToggle(
                    getActivity(),
                    drawerLayout,
                    toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close
            ) {

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    Log.d("drawer", "onDrawerClosed----drawerlayout_flag=" + drawerOpen);
                    drawerOpen = false;
                    newsListener.setDrawOpen(drawerOpen);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    Log.d("drawer", "onDrawerOpened------drawerlayout_flag=" + drawerOpen);
                    drawerOpen = true;
                    newsListener.setDrawOpen(drawerOpen);
                }

            };

            // Matches the toggle's indicator to the drawer's state before listening for further
            // changes.
            drawerToggle.syncState();
            drawerLayout.addDrawerListener(drawerToggle);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Get current page
        int currentPage = -1;
        // If no drawer id matches, currentPage stays -1 and the pager below goes to page 0.
        for (int i = 0; i < drawerItemIds.length; i++) {
            if (id == drawerItemIds[i]) {
                currentPage = i;
            }
        }

        if (!flag.equals("flag_yb")) {
            Log.d("drawer", "onClick----drawerlayout_flag=" + drawerOpen);
            // Toggles from the tracked state rather than asking the layout; the drawer callbacks
            // set drawerOpen again once the drawer settles.
            if (drawerOpen) {
                drawerLayout.closeDrawer(leftDrawer);
            } else {
                drawerLayout.openDrawer(leftDrawer);
            }
            drawerOpen = !drawerOpen;
        }

        // The 1st tab is custom, so drawer items map to the following pages
        viewPager.setCurrentItem(currentPage + 1);

    }


    @Override
    public void onDestroy() {
        // Reset if user left the fragment
        flag = "hq";
        super.onDestroy();
    }

    /**
     * Toggles the drawer when the close broadcast arrives
     */
    public static class PriceListDrawReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenmeno.finance.a1006.receiver.close".equals(intent.getAction())) {
                if(!flag.equals("flag_yb")) {
                    if (drawerOpen) {
                        drawerLayout.closeDrawer(leftDrawer);
                    } else {
                        drawerLayout.openDrawer(leftDrawer);
                    }
                    drawerOpen = !drawerOpen;
                }
            }
        }
    }

    class PricelistPagerAdapter extends FragmentPagerAdapter {

        public PricelistPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        @Override
        public int getCount() {
            // Zero pages when tabs was never built, which is the "flag_yb" case.
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).get("_name");
        }

        @Override
        public Fragment getItem(int position) {
            PriceListFragment fragment = new PriceListFragment();
            Bundle args = new Bundle();
            args.putString("flag", flag);
            // The custom page reloads its selection from storage on every creation, sends "0" as
            // ex and uses the "custom" controller. Any other page sends its tab key as both
            // selected and ex, e.g. "WH" for position 3, with the "list" controller.
            if ((position == 0) || "CUSTOM".equals(tabs.get(position).get("_key"))) {
                customSelection = loadCustomSelection();
                args.putString("selected", customSelection);
                args.putString("ex", "0");
                args.putString("controller", "custom");
            } else {
                args.putString("selected", tabs.get(position).get("_key"));
                args.putString("ex", tabs.get(position).get("_key"));
                args.putString("controller", "list");
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // The default answer keeps existing page fragments in place when notifyDataSetChanged
            // is called.
            return super.getItemPosition(object);
        }
    }
}
