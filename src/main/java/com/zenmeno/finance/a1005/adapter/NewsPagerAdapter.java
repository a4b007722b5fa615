/*
 * Builds a pager with one page per entry of TITLES, each a Page fragment that receives only its
 * index. The page looks up its title and web address in the parallel TITLES and URLS arrays.
 * AdPageChangeListener indexes the same arrays, so both must keep the same length and order.
 */
package com.zenmeno.finance.a1005.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.Navigator;

/**
 * The old home's pager: one page per ad page it links to (专家咨询, 模拟大赛); a tap opens the page.
 */
public class NewsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i of TITLES pairs with index i of URLS; getCount uses this length.
     */
    public static final String[] TITLES = {"专家咨询", "模拟大赛"};
    public static final String[] URLS = {"http://www.ad-host.example/ad/ad4.htm", "http://www.ad-host.example/ad/ad3.htm"};

    public NewsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The index travels in the arguments Bundle, which the FragmentManager keeps when it
        // recreates the fragment.
        Page page = new Page();
        Bundle args = new Bundle();
        args.putInt("position", position);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    /** One ad page: its title, opening its web page when tapped. */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Final so the click listener below can read it after onCreateView returns.
            final int position = getArguments().getInt("position");
            TextView view = (TextView) inflater.inflate(R.layout.a1005_news_page, container, false);
            view.setText(TITLES[position]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openWebPage(getActivity(), TITLES[position], URLS[position]);
                }
            });
            return view;
        }
    }
}
