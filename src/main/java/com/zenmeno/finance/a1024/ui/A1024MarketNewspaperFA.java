/*
 * Shows a paged list of stock flash news backed by one in-memory list that the adapter reads
 * directly. Every load goes through load, which signs the request and calls the news API. On
 * success it either replaces the list (a fresh load) or appends to it (an older page). Then it
 * updates the footer's status text and notifies the adapter. Pull to refresh, the first start and
 * a tap on an empty footer start a fresh load. A tap on the footer of a filled list asks for the
 * page after the last item.
 */
package com.zenmeno.finance.a1024.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a1024.data.A1024NewsResponse;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.network.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stock flash news, newest first: pull to refresh loads the newest page ("more" 0), the footer
 * loads the page older than the last item ("more" 1, its id and publish time).
 */
public class A1024MarketNewspaperFA extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The page size the server is assumed to fill; a shorter page is read as the end of the news.
     */
    static final int PAGE = 20;
    private final List<A1024NewsResponse.Item> items = new ArrayList<A1024NewsResponse.Item>();
    private SwipeRefreshLayout swipeRefresh;
    private TextView moreText;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1024_news_a);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.primary2));
        ListView listView = (ListView) findViewById(R.id.newslistview);
        View footer = LayoutInflater.from(this).inflate(R.layout.a0000_list_footer, listView, false);
        // The footer's progress bar stays hidden; its text alone shows the load state, and the
        // footer is the button that loads more.
        footer.findViewById(R.id.newsmore_pb).setVisibility(View.GONE);
        moreText = (TextView) footer.findViewById(R.id.newsmore);
        listView.addFooterView(footer);
        adapter = new FlashAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer follows the items, so its position equals items.size(); taps on news
                // rows do nothing.
                if (position == items.size()) {
                    // An empty list, for example after a failed first load, starts over with a
                    // fresh load rather than an older page.
                    if (items.isEmpty()) load("0", "0", "0");
                    else load(items.get(items.size() - 1).id, items.get(items.size() - 1).publish, "1");
                }
            }
        });
        // The first page loads when the screen is created, with the same arguments as a pull to
        // refresh.
        load("0", "0", "0");
    }

    private void load(String id, String publish, final String more) {
        // The spinner shows for every load, including footer loads, and both callbacks hide it
        // again.
        swipeRefresh.setRefreshing(true);
        String time = RequestSigner.getTimestamp(this);
        // The signature covers id, publish, more and the timestamp joined in that order, so the
        // server can check them against the plain arguments.
        NetworkClient.getService().getA1024News("YOUR_APP_KEY", id, publish, more, time,
                RequestSigner.sign(id + publish + more + time), new Callback<A1024NewsResponse>() {
                    @Override
                    public void success(A1024NewsResponse resp, Response response) {
                        swipeRefresh.setRefreshing(false);
                        // A non-zero code leaves the list as it was and shows the server's message
                        // in the footer.
                        if (!"0".equals(resp.code)) {
                            moreText.setText(resp.msg);
                            return;
                        }
                        // Only a fresh load ("more" "0") clears the list; an older page is
                        // appended after the current last item.
                        if ("0".equals(more)) items.clear();
                        items.addAll(resp.data);
                        // A full page of 20 invites another load; e.g. 7 items mark the list as
                        // complete.
                        moreText.setText(resp.data.size() < PAGE ? getString(R.string.loading_complete)
                                : getString(R.string.loading_more));
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        swipeRefresh.setRefreshing(false);
                        // On a network failure the loaded items stay, and the footer text asks the
                        // user to tap to retry.
                        moreText.setText("加载失败，点击重试");
                    }
                });
    }

    @Override
    public void onRefresh() {
        load("0", "0", "0");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng's session timing for this screen needs onResume and onPause to be called in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class FlashAdapter extends BaseAdapter {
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
            // The row id is the position, since the adapter uses no id from the data.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are only given new texts; a layout is inflated only when no row can be
            // reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(A1024MarketNewspaperFA.this).inflate(R.layout.a1024_news_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.newsTime)).setText(items.get(position).publish);
            ((TextView) convertView.findViewById(R.id.newsHead)).setText(items.get(position).content);
            return convertView;
        }
    }
}
