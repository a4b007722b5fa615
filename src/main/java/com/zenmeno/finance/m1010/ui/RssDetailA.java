/*
 * Shows one magazine's articles with pull to refresh, a tap-to-load footer and a subscribe button.
 * Subscriptions are a string of comma-ended "oid|pid," entries in the "order_rss_id" preference.
 * NewsFragment3.holdsEntry reads that string, and NewsFragment3.submitOrder reports each change to
 * the server. Pages come from listMagazineNews: nid "0" asks for the first page and replaces the
 * list, and the last article's nid asks for the next page and appends. Read articles are kept as a
 * comma-joined id string in "order_rss_news_id" and shown in a dimmer colour.
 */
package com.zenmeno.finance.m1010.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.m1010.data.RssList;
import com.zenmeno.finance.m1010.util.NewsUrlBuilder;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.news.fragment.NewsFragment3;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One magazine (extra "rss_news", a RssList): its articles, paged by the last nid, and the
 * button that subscribes or unsubscribes it in "order_rss_id" ("oid|pid," entries).
 */
public class RssDetailA extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RssList rss;
    /**
     * Rows of the list; a position at or beyond its size belongs to the footer.
     */
    private final List<RestModel.RssNews> newsList = new ArrayList<RestModel.RssNews>();
    /**
     * Server time of the last good answer, passed with each publish time to
     * RequestSigner.formatNewsTime.
     */
    private String timestamp;
    private SharedPreferences prefs;
    private SwipeRefreshLayout swipeRefresh;
    private TextView orderButton;
    private TextView moreText;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1010_rss_detail_a);
        rss = (RssList) getIntent().getSerializableExtra("rss_news");
        prefs = getSharedPreferences("prefs_rss_order", Context.MODE_MULTI_PROCESS);
        ((TextView) findViewById(R.id.title)).setText(rss.name);
        ((TextView) findViewById(R.id.tv_rss_intro)).setText(rss.introduce);
        // A null logo is passed as an empty string, so loadImage never receives null.
        NewsUrlBuilder.loadImage(this, rss.logo == null ? "" : rss.logo,
                (ImageView) findViewById(R.id.iv_rss_logo), R.drawable.newslist_image_default);
        orderButton = (TextView) findViewById(R.id.btn_order);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOrder();
            }
        });
        showOrderState();

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        ListView listView = (ListView) findViewById(R.id.newslistview);
        View footer = LayoutInflater.from(this).inflate(R.layout.a0000_list_footer, listView, false);
        // The footer's progress bar stays hidden; only its text changes, between load-more,
        // loading-complete and the retry message.
        footer.findViewById(R.id.newsmore_pb).setVisibility(View.GONE);
        moreText = (TextView) footer.findViewById(R.id.newsmore);
        listView.addFooterView(footer);
        adapter = new NewsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A footer tap loads the page after the last shown article; with no articles yet
                // there is no nid to page from, so it does nothing.
                if (position < newsList.size()) {
                    openNews(newsList.get(position));
                } else if (!newsList.isEmpty()) {
                    loadNews(newsList.get(newsList.size() - 1).nid);
                }
            }
        });
        loadNews("0");
    }

    private String orderEntry() {
        // E.g. oid "1" and pid "23" give "1|23,"; every entry ends with a comma, which toggleOrder
        // relies on to cut one out.
        return rss.oid + "|" + rss.pid + ",";
    }

    private boolean isOrdered() {
        return NewsFragment3.holdsEntry(prefs.getString("order_rss_id", ""), orderEntry());
    }

    private void showOrderState() {
        boolean ordered = isOrdered();
        orderButton.setText(ordered ? "已订阅" : "订阅");
        orderButton.setBackgroundResource(ordered ? R.drawable.paper_ordered_bg : R.drawable.paper_order_bg);
    }

    /** Subscribes (type "1", prepended) or unsubscribes (type "0", removed) this magazine. */
    private void toggleOrder() {
        String order = prefs.getString("order_rss_id", "");
        String type;
        if (isOrdered()) {
            // A comma is put in front so every entry, the first one too, follows a comma, and the
            // added comma is dropped afterwards. E.g. removing "3|4," from "1|2,3|4," gives
            // ",1|2,3|4,", then ",1|2,", then "1|2,".
            order = ("," + order).replace("," + orderEntry(), ",").substring(1);
            type = "0";
        } else {
            order = orderEntry() + order;
            type = "1";
        }
        // commit writes synchronously, so the isOrdered in showOrderState already sees the change.
        prefs.edit().putString("order_rss_id", order).commit();
        // The server is told after the local change, and showOrderState reads only the
        // preferences, so the button follows the local state.
        NewsFragment3.submitOrder(this, rss.pid, type);
        showOrderState();
        Toast.makeText(this, "1".equals(type) ? "订阅成功！" : "已取消订阅", Toast.LENGTH_SHORT).show();
    }

    private void loadNews(final String nid) {
        swipeRefresh.setRefreshing(true);
        String deviceId = RequestSigner.getDeviceId(this);
        // The signature covers oid, pid, nid and device id in that order, the same values the
        // request sends.
        String sign = RequestSigner.sign(rss.oid + rss.pid + nid + deviceId);
        NetworkClient.getService().listMagazineNews("YOUR_APP_KEY", rss.oid, rss.pid, nid, deviceId, sign,
                new Callback<RestModel.RestNews<RestModel.RssNews>>() {
                    @Override
                    public void success(RestModel.RestNews<RestModel.RssNews> resp, Response response) {
                        swipeRefresh.setRefreshing(false);
                        // A non-zero code only stops the spinner; the list, the footer text and
                        // timestamp stay as they were.
                        if (!"0".equals(resp.code)) return;
                        // Only a first-page load replaces the rows and later pages append, so a
                        // pull drops every page loaded after the first.
                        if ("0".equals(nid)) newsList.clear();
                        newsList.addAll(resp.news);
                        timestamp = resp.timestamp;
                        // A page shorter than 30 articles is taken as the last, e.g. 12 shows the
                        // loading-complete text and 30 the load-more text.
                        moreText.setText(resp.news.size() < 30 ? getString(R.string.loading_complete)
                                : getString(R.string.loading_more));
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        swipeRefresh.setRefreshing(false);
                        // Tapping the footer then retries from the last article, or does nothing
                        // if none have loaded.
                        moreText.setText("加载失败，点击重试");
                    }
                });
    }

    private void openNews(RestModel.RssNews news) {
        String read = prefs.getString("order_rss_news_id", "");
        // The id is added, after a comma, only when the string does not already contain it, and
        // before the detail opens, so the row is dim on return.
        if (!read.contains(news.nid)) {
            prefs.edit().putString("order_rss_news_id", read + "," + news.nid).commit();
        }
        RssOrderedListA.toNewsDetail(this, news, rss.oid, rss.pid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail screen may have changed the subscription or the read ids, so both are read
        // again.
        showOrderState();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        loadNews("0");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class NewsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return newsList.size();
        }

        @Override
        public Object getItem(int position) {
            return newsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(RssDetailA.this).inflate(R.layout.m1010_newslistitems, parent, false);
            }
            RestModel.RssNews news = newsList.get(position);
            TextView head = (TextView) ViewFinder.findView(convertView, R.id.newsHead);
            head.setText(news.title);
            // Read state is read from the preferences for every row, so onResume's notify is
            // enough to recolour rows.
            boolean read = prefs.getString("order_rss_news_id", "").contains(news.nid);
            head.setTextColor(getResources().getColor(read ? R.color.text_color_readed : R.color.text_color_dark));
            ((TextView) ViewFinder.findView(convertView, R.id.newsTime))
                    .setText(RequestSigner.formatNewsTime(timestamp, news.publish));
            ImageView image = (ImageView) ViewFinder.findView(convertView, R.id.newsImage);
            // Rows without a picture hide the image view; otherwise a recycled row would keep the
            // image of the row it showed before.
            if (news.picture != null && !news.picture.equals("")) {
                NewsUrlBuilder.loadImage(RssDetailA.this, news.picture, image, R.drawable.newslist_image_default);
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
