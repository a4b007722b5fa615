/*
 * Shows the central-bank rate decisions in a pull-to-refresh list and opens an analysis when a row
 * is tapped. onViewCreated wires the views and starts the first load through onRefresh. onRefresh
 * checks the network, signs a timestamp and calls listBank. Its RefreshAnswer refills items and
 * notifies BankAdapter, which reads that same list for every row. A row's flag takes two
 * CalendarCache lookups, from country code to key and from key to drawable.
 */
package com.zenmeno.finance.m1006.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.m1006.analysis.CalendarAnalysis;
import com.zenmeno.finance.m1006.model.CalendarCache;
import com.zenmeno.finance.m1006.model.CalendarItem;
import com.zenmeno.finance.network.NetworkClient;

import java.util.ArrayList;

/**
 * The central-bank tab: the rate decisions of listBank with pull to refresh; a row opens the
 * decision's analysis.
 */
public class M1006BankF extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared by the adapter, the click listener and the refresh answer; only onData clears and
     * refills it, so a clicked position indexes the rows on screen.
     */
    private final ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
    /**
     * Built once per fragment; its maps are filled by its constructor and only read here.
     */
    private final CalendarCache flags = new CalendarCache();
    private BankAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.m1006_bank_f, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary2));
        // The queue is handed to CalendarAnalysis on every row click, so it must exist before the
        // list can be tapped; a new one is made each time the view is created.
        requestQueue = Volley.newRequestQueue(getActivity());
        adapter = new BankAdapter();
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                CalendarItem item = items.get(position);
                // An empty forecast reads "--" in the analysis header, e.g. previous "1.0",
                // forecast "" and actual "1.25" put "--" between the two figures.
                String forecast = "".equals(item.forecast) ? "--" : item.forecast;
                CalendarAnalysis.loadCalendarAnalysis(getActivity(), requestQueue, item.id,
                        item.title + " 前值：" + item.previous + " 预测：" + forecast + " 公布：" + item.actual);
            }
        });
        // Loads once as soon as the views exist, without waiting for a pull.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // A pull has already turned the spinner on, so it is turned off here before returning
        // without a request.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            refreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "您的网络环境比较差...", Toast.LENGTH_SHORT).show();
            return;
        }
        refreshLayout.setRefreshing(true);
        // For this list the signature covers the timestamp alone; RequestSigner produces both
        // values.
        String timestamp = RequestSigner.getTimestamp(getActivity());
        NetworkClient.getService().listBank("YOUR_SERVICE_KEY", timestamp, RequestSigner.sign(timestamp),
                new RefreshAnswer<CalendarItem>(this, refreshLayout) {
                    @Override
                    void onData(ArrayList<CalendarItem> data) {
                        items.clear();
                        items.addAll(data);
                        adapter.notifyDataSetChanged();
                        // An empty answer still clears the old rows before the toast, so earlier
                        // decisions never stay on screen.
                        if (items.isEmpty()) {
                            Toast.makeText(getActivity(), "暂无公布信息", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private class BankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getActivity()).inflate(R.layout.m1006_bank_item, parent, false);
            CalendarItem item = items.get(position);
            // Two lookups, e.g. "USD" gives "usa", which gives flag_usa; a code missing from the
            // cache gives a null key and the default flag.
            String key = flags.getCodeMap().get(item.countryCode);
            ViewFinder.<ImageView>findView(row, R.id.img_country)
                    .setImageResource(key == null ? R.drawable.flag_default : flags.getFlagMap().get(key));
            ViewFinder.<TextView>findView(row, R.id.calitem).setText(item.title);
            ViewFinder.<TextView>findView(row, R.id.tv_previous).setText(item.previous);
            ViewFinder.<TextView>findView(row, R.id.tv_forecast).setText(item.forecast);
            ViewFinder.<TextView>findView(row, R.id.tv_actual).setText(item.actual);
            // Seconds are left out: "2024-05-01 20:00:00" shows "2024-05-01 20:00".
            ViewFinder.<TextView>findView(row, R.id.tv_publish)
                    .setText(item.publishTime.substring(0, item.publishTime.lastIndexOf(':')));
            return row;
        }
    }
}
