/*
 * Lists subscribable feeds fetched from the network and lets the user subscribe to each one.
 * onViewCreated opens the prefs and loads the list. handleList appends the response, then
 * refreshOrderState marks each item's orderType from the stored subscriptions, and NewsAdapter
 * draws a row per item. A subscribe click posts message 931. orderRss then prepends "oid|pid," to
 * the "order_rss_id" string, reports the order to the server and posts 932 to re-mark the rows.
 * Pull-to-refresh clears the list and loads it again. Progress is shown through the host's
 * LoadingListener.
 */
package com.zenmeno.finance.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.m1010.data.RssList;
import com.zenmeno.finance.m1010.ui.RssDetailA;
import com.zenmeno.finance.m1010.util.NewsUrlBuilder;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsFragment3 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    /**
     * Stays null until the first successful response; the adapter, the click listener and
     * onRefresh all read it directly.
     */
    private List<RssList> rssList;
    private ListView listView;
    private NewsAdapter adapter;

    /**
     * Stays null when the host does not implement LoadingListener, because the failed cast is
     * swallowed in onAttach.
     */
    private LoadingListener callback;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Opened in onViewCreated; orderRss and refreshOrderState both read it, so they need the view
     * to have been created.
     */
    private SharedPreferences prefs;

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 931://加入订阅
                    // Posted by a row's subscribe button with the tapped RssList item.
                    orderRss((RssList) msg.obj);
                    break;
                case 932:
                    // Re-marks rows from the stored subscriptions; sent after subscribing and on
                    // every resume.
                    if (adapter != null) refreshOrderState();
                    break;
                default:
                    break;
            }
        }
    };

    public void orderRss(RssList rss) {
        if (adapter == null || rssList == null) return;
        // Example: stored "5|9," and an item with oid 7 and pid 3 become "7|3,5|9,", with the
        // newest entry first.
        String currOrder = prefs.getString("order_rss_id", "");
        String rssOid = rss.oid + "|" + rss.pid;
        // An item already present is skipped, so repeat taps add no duplicate, send no request and
        // show no toast.
        if (!holdsEntry(currOrder, rssOid + ",")) {
            currOrder = rssOid + "," + currOrder;
            prefs.edit().putString("order_rss_id", currOrder).commit();
            // The server result is ignored, so the local subscription stands even if this request
            // fails.
            submitOrder(getActivity(), rss.pid, "1");
            handler.sendEmptyMessage(932);
            Toast.makeText(getActivity(), "订阅成功！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Whether the stored "oid|pid," list holds entry ("oid|pid,") whole: the commas on both sides
     * keep "1|2," from matching the entries "1|23," and "11|2,".
     */
    public static boolean holdsEntry(String order, String entry) {
        // An empty order becomes ",", which holds no entry.
        return ("," + order).contains("," + entry);
    }

    public static void submitOrder(Context context, String orderId, final String topicType) {
        String userKey = RequestSigner.getDeviceId(context);
        // The signature covers orderId, topicType and the device id, concatenated in that order.
        String sign = RequestSigner.sign(orderId + topicType + userKey);
        NetworkClient.getService().recordOrder("YOUR_API_KEY", orderId, topicType, userKey, sign, new Callback<RestModel.CommonResponse>() {
            @Override
            public void success(RestModel.CommonResponse resp, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public synchronized void refreshOrderState() {
        // Also returns when there are no items, so a caller that emptied the list must notify the
        // adapter itself.
        if (adapter == null || rssList == null || rssList.size() <= 0) return;
        // subscriptions are stored as a list of "oid|pid," entries
        String currOrder = prefs.getString("order_rss_id", "");
        for (int i = 0; i < rssList.size(); i++) {
            // Example: with stored "7|3,5|9,", an item with oid 5 and pid 9 gets orderType 1 and
            // one with oid 5 and pid 90 gets 0.
            if (holdsEntry(currOrder, rssList.get(i).oid + "|" + rssList.get(i).pid + ",")) {
                rssList.get(i).orderType = 1;
            } else {
                rssList.get(i).orderType = 0;
            }
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any failed cast leaves callback null, and stopLoading then does nothing.
            callback = (LoadingListener) activity;
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated view is kept for the fragment's lifetime, so initViews and the adapter
        // setup run once per instance even when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.m1010_tab_news_f, container, false);
            initViews(rootView);
        }

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opened before loadList so that later subscription checks have prefs available.
        prefs = getActivity().getSharedPreferences("prefs_rss_order", Context.MODE_MULTI_PROCESS);
        // A recreated view keeps the list already loaded; handleList would append it again.
        if (rssList == null || rssList.isEmpty()) loadList();
    }

    private void showLoading() {
        callback.onPreExecute();
    }

    private void stopLoading(String msg) {
        // Only acts when both the host listener and the refresh layout exist; after onDestroy
        // nulls refreshLayout it does nothing.
        if (callback != null && refreshLayout != null) {
            callback.onPostExecute();
            refreshLayout.setRefreshing(false);
        }
    }

    private void loadList() {
        showLoading();
        final String userKey = RequestSigner.getDeviceId(getActivity());
        // The list request is signed over the device id alone.
        String sign = RequestSigner.sign(userKey);
        NetworkClient.getService().listMagazine("YOUR_API_KEY", userKey, sign, new Callback<RestModel.RestList<RssList>>() {
            @Override
            public void success(RestModel.RestList<RssList> resp, Response response) {
                handleList(resp);
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure only stops the indicators; the list keeps what it had.
                stopLoading("您的网络环境比较差...");
            }

        });
    }

    private void handleList(RestModel.RestList<RssList> resp) {
        // Any code other than "0" stops loading and leaves the list unchanged.
        if (!resp.code.equals("0")) {
            stopLoading("");
            return;
        } else {
            if (resp.list.size() < 30) {
                // isAdded guards getResources, which fails once the fragment is detached from its
                // activity.
                if (isAdded())
                    stopLoading(getResources().getString(R.string.loading_complete));
            } else if (isAdded()) {
                stopLoading(getResources().getString(R.string.loading_more));
            }

            // After onRefresh clears the list its size is 0, so the response list replaces it
            // instead of being appended.
            if (rssList != null && rssList.size() > 0) {
                rssList.addAll(resp.list);
            } else {
                rssList = resp.list;
            }
            refreshOrderState();
            // Needed when the response is empty, since refreshOrderState returns early then
            // without notifying.
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored subscriptions each time the fragment resumes, so entries written
        // while it was paused show up.
        handler.sendEmptyMessage(932);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        listView = null;
        refreshLayout = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Pull-to-refresh calls onRefresh on this fragment.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary2));
        // Created before the ListView is looked up, so the list has an adapter from its first
        // layout.
        adapter = new NewsAdapter();
        listView = (ListView) rootView.findViewById(R.id.newslistview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                try {
                    if (rssList != null) {
                        // position indexes rssList directly, since rows and list entries are one to
                        // one.
                        openDetail(rssList.get(position));
                    }
                } catch (Exception e) {
                    // A failed lookup or launch is only logged, so a tap never crashes the list.
                    e.printStackTrace();
                }
            }

        });
    }

    private void openDetail(RssList rssItem) {
        Intent i = new Intent(getActivity(), RssDetailA.class);
        // Passes the whole item as an extra, so RssList must be Serializable or Parcelable.
        i.putExtra("rss_news", rssItem);
        startActivity(i);
    }

    /**
     * Has no data of its own; it reads the fragment's rssList on each call.
     */
    private class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rssList == null ? 0 : rssList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return getRssItem(arg0);
        }

        public RssList getRssItem(int i) {
            return rssList.get(i);
        }

        @Override
        public long getItemId(int arg0) {
            // The row position doubles as the item id.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (position < 0 || rssList.size() <= 0) {
                return null;
            } else {
                // BaseAdapter reports a single view type, 0, unless it is overridden, so this
                // branch handles every row.
                int type = getItemViewType(position);
                if (type == 0) {
                    // A recycled row keeps its inflated layout and only has its contents rebound
                    // below.
                    if (convertView == null)
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.m1010_rsslistitems, null);
                    final TextView nameView = (TextView) ViewFinder.findView(convertView, R.id.newsHead);
                    final TextView readView = (TextView) ViewFinder.findView(convertView, R.id.newsRead);
                    final ImageView image = (ImageView) ViewFinder.findView(convertView, R.id.newsImage);
                    final TextView btnOrder = (TextView) ViewFinder.findView(convertView, R.id.btn_order);
                    // The listener is replaced on every bind, so a recycled button acts on the row
                    // it now shows, not the one it was built for.
                    btnOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping an already subscribed row does nothing; there is no
                            // unsubscribe path here.
                            if (getRssItem(position).orderType != 1) {
                                android.os.Message msg = handler.obtainMessage();
                                msg.what = 931;
                                msg.obj = getRssItem(position);
                                handler.sendMessage(msg);
                            }
                        }
                    });
                    nameView.setText(getRssItem(position).name);
                    readView.setText("阅读量：" + rssList.get(position).read);
                    // Rows with a null or empty logo hide the image instead of showing a
                    // placeholder.
                    if (getRssItem(position).logo == null || getRssItem(position).logo.equals("")) {
                        image.setVisibility(View.GONE);
                    } else {
                        NewsUrlBuilder.loadImage(getActivity(), getRssItem(position).logo, image, R.drawable.newslist_image_default);
                        image.setVisibility(View.VISIBLE);
                    }
                    // Rebinds the button label and background from orderType each time, so
                    // recycled rows never keep the previous item's state.
                    applyOrderStyle(btnOrder, getRssItem(position).orderType);
                }
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Only delegates to BaseAdapter.
            super.notifyDataSetChanged();
        }

        private void applyOrderStyle(TextView btn, int type) {
            // orderType 1 means subscribed; any other value shows the subscribe style.
            if (type == 1) {//已订阅
                btn.setText("已订阅");
                btn.setBackground(getResources().getDrawable(R.drawable.paper_ordered_bg));
            } else {
                btn.setText("订阅");
                btn.setBackground(getResources().getDrawable(R.drawable.paper_order_bg));
            }
        }

    }

    @Override
    public void onRefresh() {
        if (rssList != null) {
            // The list is cleared and redrawn empty first, so the handleList that follows assigns
            // the fresh response instead of appending it.
            rssList.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        loadList();
    }
}
