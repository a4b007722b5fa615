/*
 * Shows a price list as sliding tabs over a ViewPager, plus a side drawer of buttons that jump
 * straight to a tab. The static pageFlag is read when the view is created and picks the set:
 * "flag_yb" gives a ten-tab list, its own layout and no drawer, and any other value gives a
 * thirty-three-tab list with the drawer layout. onCreateView fills tabList and finds the pager and
 * tab strip, onViewCreated wires the adapter, page listener and drawer, and onResume picks the
 * starting tab. Drawer state sits in static fields so the nested broadcast receiver can toggle the
 * drawer without holding a fragment.
 */
package com.zenmeno.finance.a1006.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1004.db.CustomSelectionLoader;
import com.zenmeno.finance.a1005.ui.Tab_HomeA;
import com.zenmeno.finance.m1010.listener.NewsConfigListener;
import com.zenmeno.finance.m1010.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class PricelistSlidingFB extends Fragment implements OnClickListener {

    /**
     * 参数
     */
    public static String pageFlag = "";

    /**
     * Static so PriceListDrawReceiver can reach the drawer; set only by setupDrawer, so it stays
     * unset while pageFlag is "flag_yb".
     */
    static DrawerLayout drawerLayout;
    static ScrollView drawerScrollView;
    /**
     * Tracks what this class believes the drawer state is rather than asking DrawerLayout; each
     * toggle flips it, and onResume resets it to true.
     */
    static boolean drawerOpen = true;


    /**
     * Handed to the drawer toggle in setupDrawer, so it has to be assigned before the fragment's
     * view is created if the toggle is to drive it.
     */
    public static Toolbar toolbar;

    /**
     * When true, onResume always lands on tab 0 instead of the tab held in Tab_HomeA.lastTab.
     */
    public static boolean showSelfSelectOnly = false;
    String currentKey;
    ArrayList<Map<String, String>> tabList;

    //资讯回调
    NewsConfigListener configListener;
    //页卡
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    int selectedIndex = -1;
    //按钮
    private int[] buttonIds = {R.id.drawer_btn1, R.id.drawer_btn2, R.id.drawer_btn3, R.id.drawer_btn4,
            R.id.drawer_btn5, R.id.drawer_btn6, R.id.drawer_btn7, R.id.drawer_btn8, R.id.drawer_btn11,
            R.id.drawer_btn12, R.id.drawer_btn13, R.id.drawer_btn14, R.id.drawer_btn15, R.id.drawer_btn16,
            R.id.drawer_btn17, R.id.drawer_btn18, R.id.drawer_btn19, R.id.drawer_btn20, R.id.drawer_btn21,
            R.id.drawer_btn22, R.id.drawer_btn23, R.id.drawer_btn24, R.id.drawer_btn25, R.id.drawer_btn26,
            R.id.drawer_btn27, R.id.drawer_btn28, R.id.drawer_btn29, R.id.drawer_btn30, R.id.drawer_btn31,
            R.id.drawer_btn32, R.id.drawer_btn33, R.id.drawer_btn34};
    private ActionBarDrawerToggle drawerToggle;


    /**
     * Wires the drawer only for non-"flag_yb" pages, because only that layout holds the drawer and
     * its buttons; for "flag_yb" the static drawer fields keep whatever an earlier instance left.
     */
    private void setupDrawer(View v) {
        if (!pageFlag.equals("flag_yb")) {
            for (int i = 0; i < buttonIds.length; i++) {
                // Every id in buttonIds must exist in the inflated layout, or findViewById returns
                // null here and the call fails.
                v.findViewById(buttonIds[i]).setOnClickListener(this);
            }

            drawerScrollView = (ScrollView) v.findViewById(R.id.drawer);
            drawerLayout = (DrawerLayout) v.findViewById(R.id.activity_pricelist_drawableLayout);
            drawerLayout.setDrawerShadow(R.mipmap.logo, GravityCompat.START);

            // Passes this fragment to PricelistBDrawerToggle, so the toggle can call back into it
            // alongside the drawer and toolbar.
            drawerToggle = new PricelistBDrawerToggle(this, getActivity(), drawerLayout, toolbar, R.string.a1006_hq_switch_open, R.string.a1006_hq_switch_close);
            // syncState aligns the toggle's indicator with the drawer's current state before the
            // toggle starts receiving drawer events below.
            drawerToggle.syncState();
            drawerLayout.setDrawerListener(drawerToggle);

        }
    }

    /**
     * Each tab is a map with "_key" for the data set and "_name" for its label; list order is page
     * order, so "CUSTOM" is always page 0.
     */
    private void buildYbTabs() {
        tabList = new ArrayList<Map<String, String>>();
        HashMap<String, String> item1 = new HashMap<String, String>();
        item1.put("_key", "CUSTOM");
        item1.put("_name", "自选");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "NJSCAE");
        item1.put("_name", "南京");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "ZNYPJY");
        item1.put("_name", "中南");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "JINMAJIA");
        item1.put("_name", "金马甲");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "CNSCEE");
        item1.put("_name", "南方");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "JSCAEE");
        item1.put("_name", "江苏");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "WJYBK");
        item1.put("_name", "福丽特");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "HUAXIACAE");
        item1.put("_name", "华夏");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "HBCPRE");
        item1.put("_name", "华中");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "LNDDWJS");
        item1.put("_name", "辽宁当代");
        tabList.add(item1);
    }

    private int getScreenWidth() {
        return getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Reads the saved selection for the current pageFlag and closes the loader before returning,
     * so no loader outlives the call.
     */
    final String readConfigValue() {

        CustomSelectionLoader profile = new CustomSelectionLoader(getActivity(), pageFlag);
        String val = profile.getSelection();
        profile.close();
        return val;
    }

    /**
     * Builds the thirty-three tabs: "CUSTOM" at page 0, then thirty-two more in the same order as
     * buttonIds, so each drawer button lines up with one page (drawer_btn1 with "WGJS",
     * drawer_btn34 with "QDGJ"). Synchronized on the fragment so two callers cannot interleave
     * their rebuilds of tabList.
     */
    public synchronized void buildHqTabs() {

        tabList = new ArrayList<Map<String, String>>();
        HashMap<String, String> item1 = new HashMap<String, String>();

        item1.put("_key", "CUSTOM");
        item1.put("_name", "自选");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "WGJS");
        item1.put("_name", "黄金");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "WH");
        item1.put("_name", "外汇");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "GJZS");
        item1.put("_name", "股指");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "LME");
        item1.put("_name", "LME");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "NYMEX");
        item1.put("_name", "NYMEX");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "COMEX");
        item1.put("_name", "COMEX");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "IPE");
        item1.put("_name", "IPE");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "NYBOT");
        item1.put("_name", "纽约期货");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "SGE");
        item1.put("_name", "上海黄金");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "SHFE");
        item1.put("_name", "上海期货");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "TJPME");
        item1.put("_name", "津贵所");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "TMRE");
        item1.put("_name", "天矿所");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "SHXME");
        item1.put("_name", "陕金所");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "HBOT");
        item1.put("_name", "新华大宗");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "BLJYZX");
        item1.put("_name", "保利商品");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "SJCTM");
        item1.put("_name", "上海金山");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "PMEC");
        item1.put("_name", "广贵所");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "JZCEC");
        item1.put("_name", "九州商品");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "CCDPT");
        item1.put("_name", "甬交所");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "HJ");
        item1.put("_name", "汇金所");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "DLPMEC");
        item1.put("_name", "大交所");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "BECCT");
        item1.put("_name", "北文金");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "DZCE");
        item1.put("_name", "电交所");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "HNCEC");
        item1.put("_name", "海南大宗");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "NCCE");
        item1.put("_name", "东盟所");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "DYYCE");
        item1.put("_name", "大圆银泰");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "QILUCE");
        item1.put("_name", "齐鲁所");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "JZMEX");
        item1.put("_name", "江阴周庄");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "XMPEX");
        item1.put("_name", "厦石油");
        tabList.add(item1);
        item1 = new HashMap<String, String>();
        item1.put("_key", "BJBCE");
        item1.put("_name", "北商所");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "BPEX");
        item1.put("_name", "北油所");
        tabList.add(item1);

        item1 = new HashMap<String, String>();
        item1.put("_key", "QDGJ");
        item1.put("_name", "青岛国金");
        tabList.add(item1);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity has to implement NewsConfigListener; any other host fails at attach
        // time with a ClassCastException naming it.
        try {
            configListener = (NewsConfigListener) activity;
        } catch (Exception ex) {
            throw new ClassCastException(activity.toString()
                    + " must implement ConfigNewsListener");
        }
    }

    /**
     * Maps a tapped drawer button to its page and toggles the drawer on non-"flag_yb" pages before
     * switching.
     */
    @Override
    public void onClick(View view) {

        int id_index = -1;
        int view_id = view.getId();

        // Finds the button's position in buttonIds; an id not in the array leaves id_index at -1,
        // which lands on page 0.
        for (int i = 0; i < buttonIds.length; i++) {
            if (view_id == buttonIds[i]) {
                id_index = i;
            }
        }

        // tab 0 is the custom list, so drawer buttons map to tabs starting at 1
        int index = 1 + id_index;
        // Example: tapping drawer_btn11 finds position 8, giving page 9, which is "SGE" in the hq
        // list.
        if (!pageFlag.equals("flag_yb")) {
            if (drawerOpen) {
                drawerLayout.closeDrawer(drawerScrollView);
            } else {
                drawerLayout.openDrawer(drawerScrollView);
            }
            drawerOpen = !drawerOpen;
        }

        // Page switch happens after the drawer toggle, on both page types.
        this.viewPager.setCurrentItem(index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        // pageFlag must be set before this runs: it chooses both the tab list and the layout, and
        // onViewCreated and setupDrawer rely on the same choice.
        if (pageFlag.equals("flag_yb")) {
            buildYbTabs();
            rootView = inflater.inflate(R.layout.fragment_yb_slider, container,
                    false);
        } else {
            buildHqTabs();
            rootView = inflater.inflate(R.layout.fragment_page_slide, container,
                    false);
        }

        // Both layouts must contain R.id.viewpager and R.id.sliding_tabs, as onViewCreated and
        // onResume use these without null checks.
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Resets the shared flag so the next instance defaults to the drawer layout unless its
        // caller sets pageFlag again.
        pageFlag = "hq";
        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Resets the drawer flag on each resume, so the next drawer button tap or close broadcast
        // runs closeDrawer first.
        drawerOpen = true;
        if (showSelfSelectOnly) {

            Log.e("ZXK", "flag5-------->");
            tabLayout.setCurrentItem(0);
        } else {


            Log.e("ZXK", "flag6-------->");
            tabLayout.setCurrentItem(Tab_HomeA.lastTab);

        }
    }


    /**
     * Runs after onCreateView, so viewPager, tabLayout and tabList are already in place.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        viewPager.setAdapter(new PricelistBPagerAdapter(this, this));
        // ViewPager raises a limit below 1 to its default of 1, so the neighbouring pages are
        // still kept.
        viewPager.setOffscreenPageLimit(0);
        tabLayout.setNightMode(true);
        // Offsets tab titles by half the screen width, e.g. 540 pixels on a 1080-pixel-wide
        // display.
        tabLayout.setTitleOffset(this.getScreenWidth() / 2);
        // The adapter is set first so the tab strip is bound to a pager that already has its
        // pages.
        tabLayout.setViewPager(viewPager);

        tabLayout.setCurrentItem(0);
        tabLayout.setOnPageChangeListener(new PricelistBPageChangeListener(this));
        // The second setCurrentItem(0) runs with the page change listener attached, so the
        // listener sees the selection of page 0.
        tabLayout.setCurrentItem(0);
        // Drawer setup comes last; it needs the view and the static toolbar.
        setupDrawer(view);

    }

    // Toggles the price list drawer when the close broadcast arrives
    public static class PriceListDrawReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only broadcasts carrying exactly this action toggle the drawer; others are ignored.
            String closeAction = "[xxxxxx].a1006.receiver.close";

            if (closeAction.equals(intent.getAction())) {

                // Skipped for "flag_yb" pages, whose layout has no drawer.
                if (!PricelistSlidingFB.pageFlag.equals("flag_yb")) {

                    // Uses the static fields left by the last setupDrawer, so it acts on the most
                    // recently built drawer.
                    if(PricelistSlidingFB.drawerOpen){
                        PricelistSlidingFB.drawerLayout.closeDrawer(PricelistSlidingFB.drawerScrollView);
                    }else{
                        PricelistSlidingFB.drawerLayout.openDrawer(PricelistSlidingFB.drawerScrollView);
                    }
                    PricelistSlidingFB.drawerOpen = !PricelistSlidingFB.drawerOpen;
                }
            }

        }
    }
}
