/*
 * Shows flash news in a ListView backed by the shared items list, which is fed from two sides.
 * loadNews pages through the server, and liveReceiver takes pushed items between onStart and
 * onStop. Both go through add, which filters and removes duplicates, and then tell the adapter to
 * redraw. The footer is both the load-more control and the status line: loadNews shows its
 * progress bar, and showLoadState ends every request by stopping the refresh spinner and showing a
 * text.
 */
package com.zenmeno.finance.m1005.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.common.util.AppConfig;
import com.zenmeno.finance.common.util.NewsParser;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.m1005.model.FreshNew;
import com.zenmeno.finance.network.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The flash-news list: the server's items (FinanceApi.freshNews, newest first; the footer loads the page after the
 * last id) with the items the live-news service pushes (broadcast com.zenmeno.finance.broadcastreceiver.liveudp)
 * added on top. Only displayable items are shown, each id once.
 */
public class FreshNewsf extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    static final String ACTION_LIVE = "com.zenmeno.finance.broadcastreceiver.liveudp";
    /** A page shorter than this is the last one. */
    static final int PAGE_SIZE = 20;

    /**
     * Newest first. Every entry has a non-null id because add rejects all others, and the
     * duplicate check relies on that.
     */
    private final List<FreshNew.NewsItem> items = new ArrayList<>();
    private FreshNewsAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView loadMoreText;
    private ProgressBar loadMoreProgress;

    private final BroadcastReceiver liveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The push comes as JSON text in the onUDP_push extra. A null result and a runtime
                // exception are both ignored, so a push that is no news item changes nothing.
                FreshNew.NewsItem item = new NewsParser().parseNewsItem(intent.getStringExtra("onUDP_push"));
                // Pushed items go on top. A push whose id is already listed is skipped without a
                // redraw.
                if (item != null && add(item, true)) {
                    adapter.notifyDataSetChanged();
                }
            } catch (RuntimeException e) {
                // not a news item
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m1005_freshnews_f, container, false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        ListView listView = (ListView) view.findViewById(R.id.fresh_list);
        // Inflated with the list as parent so its layout params apply, but not attached;
        // addFooterView attaches it.
        View footer = inflater.inflate(R.layout.a0000_list_footer, listView, false);
        loadMoreText = (TextView) footer.findViewById(R.id.newsmore);
        loadMoreProgress = (ProgressBar) footer.findViewById(R.id.newsmore_pb);
        listView.addFooterView(footer);
        adapter = new FreshNewsAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The footer sits right after the items, so its position equals items.size(). It
                // asks for the page after the last listed id, or for the first page when the list
                // is empty; clicks on news rows do nothing here.
                if (position == items.size()) {
                    loadNews(items.isEmpty() ? "0" : items.get(items.size() - 1).getNewsId());
                }
            }
        });
        // The first page is asked for as soon as the view exists, and its result replaces the
        // list.
        loadNews("0");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ACTION_LIVE);
        // The receiver is taken in only from here until onStop, where
        // getActivity().unregisterReceiver removes it, so the two calls must stay paired.
        AppConfig.registerOwnReceiver(getActivity(), liveReceiver, filter);
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(liveReceiver);
        super.onStop();
    }

    @Override
    public void onRefresh() {
        loadNews("0");
    }

    /** nid "0" asks for the newest page, which then replaces the list; another id asks for the page after it. */
    void loadNews(final String nid) {
        // The progress bar shows at once; only showLoadState hides it again, and both callbacks
        // call it.
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setVisibility(View.GONE);
        String time = RequestSigner.getTimestamp(getContext());
        NetworkClient.getService().freshNews("YOUR_APP_KEY", nid, time, RequestSigner.sign(nid + time),
                new Callback<FreshNew>() {
                    @Override
                    public void success(FreshNew freshNew, Response response) {
                        // The answer can arrive after the fragment is detached; then getActivity
                        // is null, and the views and context are left alone.
                        if (getActivity() == null) return;
                        List<FreshNew.NewsItem> page = freshNew.getList() == null
                                ? new ArrayList<FreshNew.NewsItem>() : freshNew.getList();
                        // The list is cleared only once the new first page has arrived, so a
                        // failed refresh keeps the old items.
                        if (nid.equals("0")) items.clear();
                        for (FreshNew.NewsItem item : page) add(item, false);
                        adapter.notifyDataSetChanged();
                        // The page size before filtering decides: a page of 20 in which 3 items
                        // were duplicates still offers more.
                        showLoadState(page.size() < PAGE_SIZE ? "已全部加载完!" : "加载更多...");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() == null) return;
                        showLoadState("加载失败，点击重试");
                        Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /** Adds a displayable item not yet listed, on top or at the end; true when it was added. */
    boolean add(FreshNew.NewsItem item, boolean onTop) {
        // Items without an id or type, or not displayable, are dropped; the linear scan then keeps
        // each id once.
        if (item.getNewsId() == null || item.getNewsType() == null || !item.isDisplayable()) return false;
        for (FreshNew.NewsItem listed : items) {
            if (listed.getNewsId().equals(item.getNewsId())) return false;
        }
        // Gson fills newsanal directly; its setter splits it into the impact fields.
        item.setNewsAnal(item.getNewsAnal());
        // Index 0 puts pushes on top; items.size() appends server pages.
        items.add(onTop ? 0 : items.size(), item);
        return true;
    }

    private void showLoadState(String text) {
        // Ends both a pull-to-refresh and a footer load.
        swipeRefresh.setRefreshing(false);
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreText.setVisibility(View.VISIBLE);
        loadMoreText.setText(text);
    }

    /** The figures of a data release and what it moves ("影响较小" when little). */
    static String describe(FreshNew.NewsItem item) {
        // Only non-empty values are joined, two spaces apart. Previous "1.2" and forecast "1.5"
        // alone give "前值 1.2  预期 1.5". An item with none gives "", and the row then hides its
        // values line.
        StringBuilder b = new StringBuilder();
        append(b, "前值 ", item.getPreviousValue());
        append(b, "预期 ", item.getForecastValue());
        append(b, "公布 ", item.getCurrentValue());
        append(b, "利多 ", item.getImpactBull());
        append(b, "利空 ", item.getImpactBear());
        append(b, "中性 ", item.getImpactNeutral());
        append(b, "", item.getImpactMinor());
        return b.toString();
    }

    private static void append(StringBuilder b, String label, String value) {
        if (value == null || value.length() == 0) return;
        // No separator goes before the first part, so the text never starts with spaces.
        b.append(b.length() > 0 ? "  " : "").append(label).append(value);
    }

    class FreshNewsAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        FreshNewsAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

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
            // Positions serve as ids, so rows have no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view is set again below, including the visibility of the
            // values line.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.m1005_freshnews_item, parent, false);
            }
            FreshNew.NewsItem item = items.get(position);
            TextView time = ViewFinder.findView(convertView, R.id.fresh_time);
            TextView title = ViewFinder.findView(convertView, R.id.fresh_title);
            TextView values = ViewFinder.findView(convertView, R.id.fresh_values);
            // A reference of "0" measures against the current time, which is read again at each
            // redraw.
            time.setText(RequestSigner.formatNewsTime("0", item.getPublishTime()));
            title.setText(item.getNewsTitle());
            title.setTextColor(getResources().getColor(
                    item.getImportantLevel() == 3 ? R.color.fresh_important : R.color.fresh_title));
            String text = describe(item);
            values.setText(text);
            values.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
