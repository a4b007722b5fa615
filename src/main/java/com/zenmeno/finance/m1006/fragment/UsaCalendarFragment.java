/*
 * Shows a pull-to-refresh list of US economic calendar entries fetched through a signed Retrofit
 * call, and opens an analysis when a row is tapped. Loading runs through a Handler: onViewCreated
 * and onRefresh post a load message, the handler calls loadUsaData, and its success callback
 * replaces items and posts a success message that notifies the adapter. The items field is the one
 * piece of state that the network callback, the click listener and the adapter rows all share. The
 * root view is cached across onCreateView calls, and onPause drops any messages still queued on
 * the handler.
 */
package com.zenmeno.finance.m1006.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenmeno.finance.R;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.m1006.analysis.CalendarAnalysis;
import com.zenmeno.finance.m1006.model.CalendarCache;
import com.zenmeno.finance.m1006.model.CalendarItem2;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UsaCalendarFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    // Handler 消息类型
    private static final int CONNECTING_MSG = 899;
    private static final int LOAD_ERROR_MSG = 900;
    private static final int USA_SUCCESS_MSG = 902;
    private static final int USA_LOAD_MSG = 903;

    /**
     * Null until the first successful response and then replaced wholesale by each one; the
     * adapter and the click listener both treat null as an empty list.
     */
    private List<CalendarItem2> items;
    private UsaAdapter adapter;
    private ListView listView;

    private SwipeRefreshLayout refreshLayout;

    private RequestQueue requestQueue;

    private CalendarCache dataSource;
    private LayoutInflater inflater;

    /**
     * Kept so the layout is inflated once per fragment instance, but onViewCreated still runs for
     * each view creation, rebuilding the cache object and request queue and posting a fresh load.
     */
    View rootView; // 缓存Fragment view

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.m1006_bank_f, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        dataSource = new CalendarCache();

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary2));

        // A new Volley queue is made on each view creation; it is only passed on to
        // CalendarAnalysis when a row is clicked.
        requestQueue = Volley.newRequestQueue(getActivity());
        initListView(view);

        // Posted rather than called directly, so the first load runs on a later pass of the
        // message loop, after the list view and refresh layout are set up.
        sendHandlerMessage(USA_LOAD_MSG);
    }


    private void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new UsaAdapter();

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (items == null || items.size() == 0) return;

                String calendarId = items.get(position).getId();
                // An empty forecast is shown as "--" in the title, so previous 2.1, forecast ""
                // and actual 2.3 give "... 前值：2.1 预测：-- 公布：2.3".
                String forecast = items.get(position).getForecast().equals("") ? "--" : items.get(position).getForecast();
                String calendarTitle = items.get(position).getTitle() + " 前值：" + items.get(position).getPrevious() + " 预测：" + forecast + " 公布：" + items.get(position).getActual();
                CalendarAnalysis.loadCalendarAnalysis(getActivity(), requestQueue, calendarId, calendarTitle);
            }
        });
    }

    @SuppressLint("NewApi")
    private synchronized void loadUsaData() {
        // When offline, nothing is requested; CONNECTING_MSG stops the spinner, which the swipe
        // gesture shows by itself, and shows a toast.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            refreshLayout.setRefreshing(true);  // 显示刷新提示
            // A fresh timestamp is taken for each request and the signature is computed from it,
            // so both travel together in the same call.
            String timestamp = RequestSigner.getTimestamp(getActivity());
            String signString = RequestSigner.sign(timestamp);

            NetworkClient.getService().listUSA("YOUR_SERVICE_KEY", timestamp, signString, new Callback<RestModel.RestData<CalendarItem2>>() {

                @Override
                public void success(RestModel.RestData<CalendarItem2> restData, Response arg1) {
                    // The screen may have been left while the request was pending.
                    if (getActivity() == null) {
                        return;
                    }
                    // Only code "0" replaces the data; any other code shows the server's msg and
                    // leaves the old items in place.
                    if (restData.code.equals("0")) {
                        // The old list is emptied before the field moves to the new data.
                        if (items != null) {
                            items.clear();
                        }

                        items = restData.data;

                        sendHandlerMessage(USA_SUCCESS_MSG);
                    } else {
                        Toast.makeText(getActivity(), restData.msg, Toast.LENGTH_SHORT).show();
                    }
                    // The spinner is stopped on both the success and the error-code branches;
                    // failure below only stops it, with no toast, leaving items unchanged.
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void failure(RetrofitError arg0) {
                    refreshLayout.setRefreshing(false); // 取消刷新提示
                }
            });
        } else {
            sendHandlerMessage(CONNECTING_MSG);
        }
    }

    private class UsaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public CalendarItem2 getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they do not stay stable when the data is replaced.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // New rows are inflated only when there is no recycled view; recycled rows are
                // rebound in full below.
                view = inflater.inflate(R.layout.m1006_usa_item, null);
            }

            TextView titleView = (TextView) ViewFinder.findView(view, R.id.calitem);
            TextView preView = (TextView) ViewFinder.findView(view, R.id.tv_previous);
            TextView forecastView = (TextView) ViewFinder.findView(view, R.id.tv_forecast);
            TextView actualView = (TextView) ViewFinder.findView(view, R.id.tv_actual);
            TextView publishView = (TextView) ViewFinder.findView(view, R.id.tv_publish);
            TextView nextPublishView = (TextView) ViewFinder.findView(view, R.id.tv_nextpublish);

            actualView.setTextColor(getResources().getColor(R.color.text_color_dark));
            titleView.setTextColor(getResources().getColor(R.color.text_color_black));

            titleView.setText(getItemAt(position).getTitle());
            forecastView.setText(getItemAt(position).getForecast());
            preView.setText(getItemAt(position).getPrevious());
            actualView.setText(getItemAt(position).getActual());

            // 去掉秒
            String datetime = getItemAt(position).getPublishTime();
            // Drops everything from the last colon on, so a value ending "21:30:00" shows as
            // "21:30"; the publish time must contain a colon for this substring to be valid.
            publishView.setText(datetime.substring(0, datetime.lastIndexOf(":")));

            String nextPublish = getItemAt(position).getNextPublishTime();
            // An empty next-publish time shows "--"; a non-empty one is cut at its last colon the
            // same way.
            nextPublishView.setText(nextPublish.equals("") ? "--" : nextPublish.substring(0, nextPublish.lastIndexOf(":")));

            return view;
        }
    }

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the fragment, and
     * every list and toast update in handleMessage runs there.
     */
    final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case USA_LOAD_MSG:
                    loadUsaData();
                    break;

                case USA_SUCCESS_MSG:
                    // An empty or null result also shows a toast. The adapter is notified either
                    // way, since its rows follow items.
                    if (items == null || items.size() == 0)
                        Toast.makeText(getActivity(), "暂无公布信息", Toast.LENGTH_SHORT).show();
                    // Runs even when the list is empty, so a previously shown list is cleared from
                    // the screen.
                    refreshAdapter();
                    break;
                case LOAD_ERROR_MSG:
                    Toast.makeText(getActivity(), "数据加载失败，请稍候重试", Toast.LENGTH_SHORT).show();
                    break;

                case CONNECTING_MSG:
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "您的网络环境比较差...", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void sendHandlerMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    @Override
    public void onRefresh() {
        sendHandlerMessage(USA_LOAD_MSG);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes queued load and success messages so none of them run while the fragment is
        // paused.
        handler.removeCallbacksAndMessages(null);
    }
}
