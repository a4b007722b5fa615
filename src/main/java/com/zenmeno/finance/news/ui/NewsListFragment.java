/*
 * Shows one news channel as a pull-to-refresh list with a footer that loads further pages, and
 * records which items have been opened. loadNews fetches the page after a given item id, where "0"
 * means the first page. It fills the items list that NewsListAdapter also reads, stores the
 * response timestamp and posts message 1 so the handler can mark read items and redraw. Read state
 * is a comma-joined id string in SharedPreferences: clicking an item posts 931 to append its id,
 * and onResume posts 932 to reapply the marks to the loaded items. The host context must implement
 * LoadingListener, which is told when each load starts and ends.
 */
package com.zenmeno.finance.news.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.news.adapter.NewsListAdapter;
import com.zenmeno.finance.m2006.util.NewsItem;
import com.zenmeno.finance.m2006.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    private String channelKey;
    /**
     * Timestamp from the latest successful response; refreshList passes it to the adapter as its
     * time-format key.
     */
    private String timestamp;
    private View rootView;
    private ListView listView;
    private NewsListAdapter adapter;
    private List<NewsItem> items;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    private View footerView;
    private LoadingListener loadingListener;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Id passed to loadNews on refresh or an empty-list click; "0" requests the first page, which
     * replaces the list on success.
     */
    private String lastId = "0";
    private LayoutInflater inflater;
    private RequestQueue requestQueue;
    private SharedPreferences prefs;
    /**
     * Passed to the adapter as the title color for items flagged 1.
     */
    private int readColor;

    // 1: data loaded, 931: mark one item read, 932: refresh read state of all items
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    refreshList();
                    break;
                case 931:
                    markRead((String) msg.obj);
                    break;
                case 932:
                    if (adapter != null) {
                        markItemsRead();
                    }
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement LoadingListener.
        loadingListener = (LoadingListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.m1010_tab_news_f, container, false);
        // This system-service inflater builds the footer and the adapter's rows; the method
        // parameter inflates only the root layout.
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        readColor = getResources().getColor(R.color.text_color_readed);

        // Read ids are kept in the private "prefs_read_news" file, so they survive restarts.
        prefs = getActivity().getSharedPreferences("prefs_read_news", Context.MODE_PRIVATE);

        initViews();

        return rootView;
    }

    private void initViews() {
        // initViews runs on each onCreateView, so each new view gets its own queue, item list and
        // adapter.
        requestQueue = Volley.newRequestQueue(getActivity());

        items = new ArrayList<>();

        listView = (ListView) rootView.findViewById(R.id.newslistview);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.primary2), getResources().getColor(R.color.primary2),
                getResources().getColor(R.color.primary2), getResources().getColor(R.color.primary2));
        swipeRefresh.setOnRefreshListener(this);

        // The footer is inflated without a parent and added before setAdapter, which older
        // ListView versions require.
        footerView = inflater.inflate(R.layout.a0000_list_footer, null, false);

        loadMoreText = (TextView) footerView.findViewById(R.id.newsmore);
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.newsmore_pb);

        loadMoreText.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        // The adapter holds this same list object, so the changes loadNews makes to it appear
        // after notifyDataSetChanged.
        adapter = new NewsListAdapter(inflater, getContext(), items, readColor);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With no items only the footer can be clicked, so this restarts from the first
                // page.
                if (items == null || items.size() == 0) {
                    lastId = "0";
                    loadNews(channelKey, lastId);
                    return;
                }

                // Footer clicked: load the page after the last item
                if (items.size() == position) {
                    String lastItemId = items.get(position - 1).getId();
                    loadNews(channelKey, lastItemId);
                } else {
                    // Items with id "0" open a web page, using the link URL when it is non-empty
                    // and the detail URL otherwise. Other items load their detail through
                    // ShareHelper with this fragment's request queue.
                    if (items.get(position).getId().equals("0")) {
                        if (items.get(position).getLinkUrl() != null &&
                                !items.get(position).getLinkUrl().equals("")) {
                            Navigator.openWebPage(getContext(), items.get(position).getTitle(),
                                    items.get(position).getLinkUrl());
                        } else
                            Navigator.openWebPage(getContext(), items.get(position).getTitle(), items.get(position).getDetailUrl());
                    } else {
                        ShareHelper.loadNewsDetail(getContext(), requestQueue, items.get(position).getId(), items.get(position).getTitle());
                    }

                    // The read mark is stored through the handler after the item has been opened.
                    Message message = handler.obtainMessage();
                    message.what = 931;
                    message.obj = items.get(position).getId();
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The key is put into the arguments by TabPagerAdapter.getItem in NewsTabsFragment;
        // without arguments, getArguments returns null and this line throws.
        channelKey = getArguments().getString("MOMM_KEY");
        lastId = "0";

        loadNews(channelKey, lastId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies stored read marks when the user returns, for example from a detail page opened
        // by a click.
        handler.sendEmptyMessage(932);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initViews starts a new queue with each view, so this view's queue ends with it.
        requestQueue.stop();
    }

    /**
     * Without a network connection the footer shows the retry text and a toast, and no request is
     * sent.
     */
    private void loadNews(String channel, final String lastId) {

        String deviceId = RequestSigner.getDeviceId(getContext());
        // The signed string is channel, lastId and device id joined without separators; for
        // channel "a" and the first page it starts with "a0".
        String sig = RequestSigner.sign(channel + lastId + deviceId);
        if (NetworkUtils.isNetworkAvailable(getContext())) {

            showLoading();

            NetworkClient.getService().getMommentList("YOUR_APP_KEY", channel, lastId, deviceId, sig, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    // An unchecked cast: the callback assumes the service returns RestData holding
                    // NewsItem elements.
                    RestModel.RestData<NewsItem> restData = (RestModel.RestData<NewsItem>) o;

                    // Only code "0" counts as success; any other code shows the tap-to-retry text
                    // and leaves the list unchanged.
                    if (restData.code.equals("0")) {
                        // A first-page request replaces the list, while any other lastId appends
                        // the new page to it.
                        if (items != null && lastId.equals("0")) items.clear();
                        // Fewer than 30 items marks the last page and collapses the footer; for
                        // example, 12 items hides it and 30 keeps it. Both branches show the same
                        // load-more text.
                        if (restData.data.size() < 30) {
                            showLoadState("加载更多...", true);
                        } else {
                            showLoadState("加载更多...", false);
                        }

                        items.addAll(restData.data);
                        timestamp = restData.timestamp;
                        // The redraw is posted to the handler rather than done here, so
                        // refreshList runs through handleMessage.
                        handler.sendEmptyMessage(1);
                    } else {
                        showLoadState("加载失败，点击重试", false);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    showLoadState("加载失败，点击重试", false);
                    // The page may have been left while the request was pending.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            showLoadState("加载失败，点击重试", false);
            Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Read flags are applied first; the adapter then gets the new timestamp as its key before it
     * redraws the rows.
     */
    private void refreshList() {
        markItemsRead();
        adapter.setKey(timestamp);
        adapter.notifyDataSetChanged();
    }

    private void showLoading() {
        // Tells the host that a load has started and swaps the footer text for its progress bar.
        loadingListener.onPreExecute();
        loadMoreText.setVisibility(View.GONE);
        loadMoreProgress.setVisibility(View.VISIBLE);
    }

    /**
     * When last is true the footer is hidden and collapsed. Either way, the host is told the load
     * ended, the refresh spinner stops and the footer shows the given text.
     */
    private void showLoadState(String text, boolean last) {
        // Skips all updates if onAttach or initViews has not yet set these fields.
        if (loadingListener == null || swipeRefresh == null) return;
        if (last) {
            footerView.setVisibility(View.GONE);
            // A negative top padding equal to the footer's height collapses it; onRefresh restores
            // visibility and 16-pixel padding.
            footerView.setPadding(0, -footerView.getHeight(), 0, 0);
        }

        loadingListener.onPostExecute();
        swipeRefresh.setRefreshing(false);
        loadMoreText.setText(text);
        loadMoreText.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Undoes the last-page collapse so the footer can be used again after the list is
        // reloaded.
        footerView.setVisibility(View.VISIBLE);
        footerView.setPadding(0, 16, 0, 16);
        this.lastId = "0";
        loadNews(channelKey, lastId);
    }

    /**
     * Appends "," plus the id to the stored string, so two reads give a value such as ",12,34".
     * commit writes synchronously. The id is not added again if the string already contains it.
     */
    public void markRead(String id) {
        if (adapter == null || items == null) {
            return;
        }
        String readNewsIDs = prefs.getString("read_news_id", "");
        if (!readNewsIDs.contains(id)) {
            String updateString = readNewsIDs + "," + id;
            prefs.edit().putString("read_news_id", updateString).commit();
        }
    }

    /**
     * Sets flag 1 on each loaded item whose id appears in the stored string. It never clears a
     * flag, and it redraws the list even when nothing changed.
     */
    public synchronized void markItemsRead() {
        if (adapter == null || items == null || items.size() <= 0) {
            return;
        }
        String readNewsIDs = prefs.getString("read_news_id", "");
        for (int i = 0; i < items.size(); i++) {
            if (readNewsIDs.contains(items.get(i).getId())) {
                items.get(i).setFlag(1);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
