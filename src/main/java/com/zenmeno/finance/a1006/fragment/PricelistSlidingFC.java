/*
 * Shows a shorter price list as sliding tabs over a ViewPager, using the same pageFlag-driven
 * setup as PricelistSlidingFB but with a four-tab hq list and a drawer locked shut. The static
 * pageFlag picks the ten-tab "flag_yb" list and layout or the four-tab list and
 * R.layout.fragment_page_slide_c. The drawer receiver is registered in onResume and unregistered
 * in onPause. Outside self-select mode, onPause writes selectedIndex to Tab_HomeA.launchCount, and
 * onResume restores the tab from that field.
 */
package com.zenmeno.finance.a1006.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1005.ui.Tab_HomeA;
import com.zenmeno.finance.common.util.AppConfig;
import com.zenmeno.finance.m1010.listener.NewsConfigListener;
import com.zenmeno.finance.m1010.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class PricelistSlidingFC extends Fragment implements OnClickListener {

    //参数
    public static String pageFlag = "";

    /**
     * When true, onResume goes to tab 0 and onPause leaves Tab_HomeA.launchCount untouched.
     */
    public static boolean showSelfSelectOnly = false;
    static DrawerLayout drawerLayout;
    static ScrollView drawerScrollView;
    /**
     * Assumed drawer state, flipped by each toggle and reset to true on every resume rather than
     * read from DrawerLayout.
     */
    static boolean drawerOpen = true;
    public static Toolbar toolbar;
    /** Registered while resumed: its action is not one a manifest may name. */
    private final BroadcastReceiver drawReceiver = new PriceListDrawReceiver();
    //资讯回调
    NewsConfigListener configListener;
    //页卡
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Starts at -1 and is copied to Tab_HomeA.launchCount in onPause, so the position saved there
     * is whatever this holds at pause time.
     */
    int selectedIndex = -1;
    ArrayList<Map<String, String>> tabList;
    //按钮
    private int[] buttonIds = {R.id.drawer_btn1, R.id.drawer_btn2, R.id.drawer_btn3, R.id.drawer_btn4,
            R.id.drawer_btn5, R.id.drawer_btn6, R.id.drawer_btn7, R.id.drawer_btn8, R.id.drawer_btn11,
            R.id.drawer_btn12, R.id.drawer_btn13, R.id.drawer_btn14, R.id.drawer_btn15, R.id.drawer_btn16,
            R.id.drawer_btn17, R.id.drawer_btn18, R.id.drawer_btn19, R.id.drawer_btn20, R.id.drawer_btn21,
            R.id.drawer_btn22, R.id.drawer_btn23, R.id.drawer_btn24, R.id.drawer_btn25, R.id.drawer_btn26,
            R.id.drawer_btn27, R.id.drawer_btn28, R.id.drawer_btn29, R.id.drawer_btn30, R.id.drawer_btn31,
            R.id.drawer_btn32, R.id.drawer_btn33, R.id.drawer_btn34};

    /**
     * Only non-"flag_yb" layouts hold the drawer, so the static drawer fields are set only for
     * those pages.
     */
    private void setupDrawer(View v) {
        if (!pageFlag.equals("flag_yb")) {
            for (int i = 0; i < buttonIds.length; i++) {
                v.findViewById(buttonIds[i]).setOnClickListener(this);
            }

            drawerScrollView = (ScrollView) v.findViewById(R.id.drawer);
            drawerLayout = (DrawerLayout) v.findViewById(R.id.activity_pricelist_drawableLayout);
            // Locked closed, so the user cannot swipe the drawer open; openDrawer and closeDrawer
            // calls from this class still act on it.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerLayout.setDrawerShadow(R.mipmap.logo, GravityCompat.START);
        }
    }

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
     * Four hq tabs with no "CUSTOM" entry, so page 0 here is "NYMEX"; each entry maps "_key" to
     * its data set and "_name" to its label, and list order is page order.
     */
    public synchronized void buildHqTabs() {

        tabList = new ArrayList<Map<String, String>>();
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("_key", "NYMEX");
        item.put("_name", "NYMEX");
        tabList.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "IPE");
        item.put("_name", "IPE");
        tabList.add(item);


        item = new HashMap<String, String>();
        item.put("_key", "BPEX");
        item.put("_name", "北油所");
        tabList.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "XMPEX");
        item.put("_name", "厦石油");
        tabList.add(item);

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

    @Override
    public void onClick(View view) {

        int id_index = -1;
        int view_id = view.getId();

        // An id not found in buttonIds leaves id_index at -1, giving page 0; drawer_btn2 at
        // position 1 gives page 2.
        for (int i = 0; i < buttonIds.length; i++) {
            if (view_id == buttonIds[i]) {
                id_index = i;
            }
        }

        // tab 0 is the custom list, so drawer buttons map to tabs starting at 1
        int index = 1 + id_index;
        // The drawer is toggled only on non-"flag_yb" pages, whose layout has one; the page switch
        // below happens either way.
        if (!pageFlag.equals("flag_yb")) {
            if(drawerOpen){
                drawerLayout.closeDrawer(drawerScrollView);
            }else{
                drawerLayout.openDrawer(drawerScrollView);
            }
            drawerOpen = !drawerOpen;
        }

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
        // pageFlag has to be set before this runs, since it picks both the tab list and the layout
        // used by the rest of setup.
        if (pageFlag.equals("flag_yb")) {
            buildYbTabs();
            rootView = inflater.inflate(R.layout.fragment_yb_slider, container,
                    false);
        } else {
            buildHqTabs();
            rootView = inflater.inflate(R.layout.fragment_page_slide_c, container,
                    false);
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Resets the shared flag when the view is torn down, so a later view defaults to the hq
        // layout unless pageFlag is set again.
        pageFlag = "hq";
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver only hears broadcasts while the
        // fragment is resumed.
        getActivity().unregisterReceiver(drawReceiver);
        if (!showSelfSelectOnly) {

            Tab_HomeA.launchCount = selectedIndex;
            Log.e("ZXK", "news_position:" + selectedIndex);
        }

    }


    @Override
    public void onResume() {

        super.onResume();
        // Registered on each resume with a filter for the one action the receiver checks.
        AppConfig.registerOwnReceiver(getActivity(), drawReceiver, new IntentFilter("[xxxxxx].a1006.receiver.close"));
        drawerOpen = true;
        if (showSelfSelectOnly) {


            tabLayout.setCurrentItem(0);
        } else {


            // Restores the position saved by onPause, e.g. page 2 ("BPEX") if selectedIndex was 2
            // when the fragment last paused.
            tabLayout.setCurrentItem(Tab_HomeA.launchCount);

        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Only this fragment is passed to the adapter, which builds the pages.
        viewPager.setAdapter(new PricelistCPagerAdapter(this));
        viewPager.setOffscreenPageLimit(0);
        tabLayout.setNightMode(true);
        // Offsets tab titles by half the screen width in pixels, e.g. 540 on a 1080-pixel-wide
        // display.
        tabLayout.setTitleOffset(this.getScreenWidth() / 2);
        tabLayout.setViewPager(viewPager);

        // The listener is attached before selecting page 0, so it sees that first selection.
        tabLayout.setOnPageChangeListener(new PricelistCPageChangeListener(this));
        tabLayout.setCurrentItem(0);

        setupDrawer(view);

    }

    // Toggles the price list drawer when the close broadcast arrives
    public static class PriceListDrawReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String closeAction = "[xxxxxx].a1006.receiver.close";

            // Any broadcast with another action is ignored.
            if (closeAction.equals(intent.getAction())) {

                if (!PricelistSlidingFC.pageFlag.equals("flag_yb")) {

                    // Toggles from the static flag, so it acts on the drawer built by the most
                    // recent setupDrawer call.
                    if(PricelistSlidingFC.drawerOpen){
                        PricelistSlidingFC.drawerLayout.closeDrawer(PricelistSlidingFC.drawerScrollView);
                    }else{
                        PricelistSlidingFC.drawerLayout.openDrawer(PricelistSlidingFC.drawerScrollView);
                    }
                    PricelistSlidingFC.drawerOpen = !PricelistSlidingFC.drawerOpen;

                }
            }

        }
    }
}
