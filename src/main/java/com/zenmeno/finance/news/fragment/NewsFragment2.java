/*
 * Shows a pageable, pull-to-refresh list of news articles in a fragment. Fragment arguments pick
 * one of three signed remote feeds: quote news when "excode" is set, the cid column when "cid" is
 * set, and otherwise a column feed, with the "NEWS_SHOU_CANG" column read from local favorites
 * instead. Each remote load runs showLoading, then a Retrofit call, then handleNewsResponse, which
 * replaces or appends to newsList, marks read rows from SharedPreferences and refreshes the
 * adapter. Tapping the footer row asks for the next page from the last news ID; tapping an article
 * records it as read through the handler and opens a detail screen or a web page. In the
 * "NEWS_SHIYOU" column, a separate price request fills a header row with three quotes over the
 * first article.
 */
package com.zenmeno.finance.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.trading.model.DecimalFormats;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.common.util.ScreenUtil;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.a1006.data.HQ_NET;
import com.zenmeno.finance.a1006.ui.PriceFALand;
import com.zenmeno.finance.m1010.contract.PriceApi;
import com.zenmeno.finance.m1010.data.NewsResponse;
import com.zenmeno.finance.m1010.data.Price;
import com.zenmeno.finance.m1010.dao.NewsDataSource;
import com.zenmeno.finance.m1010.ui.NewsDetailViewFA;
import com.zenmeno.finance.m1010.util.NewsUrlBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;
    private ListView newsListView;
    private TextView moreText;
    /**
     * Null until the first response or favorites load, then shared by the adapter, the click
     * listener and the read-state code. A first page replaces it; later pages append to it.
     */
    private List<NewsResponse.News> newsList;
    /**
     * Set by formatPrices once the price call succeeds and read by bindPriceHeader; it stays null
     * for columns that never request prices.
     */
    private List<Price> prices;
    private PriceApi priceApi;
    /**
     * Server timestamp from the most recent response; getView passes it to formatNewsTime with
     * each row's own time.
     */
    String timestamp;
    private String newsColumn = null;
    /**
     * Taken from the arguments. "101" selects the OTC endpoint in loadNews, and "1" or "201" make
     * isIndexOid true.
     */
    public String oid = "";
    private ProgressBar moreProgress;
    private NewsAdapter newsAdapter;
    private int readColor;
    private NewsDataSource newsDataSource;
    private View footerView;
    private LoadingListener loadingListener;
    /**
     * excode and cid choose the load mode. A non-null excode takes precedence over cid, and both
     * take precedence over the column feed, in every place that reloads.
     */
    String excode;
    String code;
    String ncCode;
    String cid;
    /**
     * Holds the IDs of opened articles as one comma-joined string under the key "read_news_id".
     */
    private SharedPreferences readPrefs;
    private int upColor;
    private int downColor;

    private SwipeRefreshLayout swipeContainer;
    /**
     * Comma-separated exchange|code pairs. The codes USD, XAU and CONC are the ones formatPrices
     * and bindPriceHeader recognise.
     */
    private String defaultCodes = "WH|USD,WGJS|XAU,NYMEX|CONC";


    /**
     * Appends ",sid" to the stored string unless the string already contains sid; for example, an
     * empty string becomes ",123". commit writes synchronously. The row's colour changes only when
     * refreshReadStates next runs, for example on message 932 from onResume.
     */
    public void markNewsRead(String sid) {
        if (newsAdapter != null && newsList != null) {
            String temp = readPrefs.getString("read_news_id", "");
            if (!temp.contains(sid)) {
                temp += "," + sid;
                readPrefs.edit().putString("read_news_id", temp).commit();
            }
        }
    }

    /**
     * A row is marked read (state 1) when the stored ID string contains its news ID. Rows are
     * never set back to 0 here; handleNewsResponse does that before calling this method.
     */
    public synchronized void refreshReadStates() {
        if (newsAdapter != null && newsList != null && newsList.size() > 0) {
            String temp = readPrefs.getString("read_news_id", "");
            for (int k = 0; k < newsList.size(); k++) {
                if (temp.contains(newsList.get(k).getNewsID()))
                    newsList.get(k).setReadState(1);
            }
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fragment 与 Activity 发生关联时调用.
     * 这里赋值给Activity接口
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement LoadingListener, the cast exception is swallowed and
        // loadingListener stays null, so showLoadFooter does nothing.
        try {
            loadingListener = (LoadingListener) activity;
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without attaching to the container; the framework adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.m1010_tab_news_f, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // The order matters. readPrefs and newsColumn must be set before initNewsList, and
        // initNewsList must create the footer views before any load calls showLoading.
        // getArguments() must not be null.
        super.onViewCreated(rootView, savedInstanceState);
        readColor = getResources().getColor(R.color.text_color_readed);
        readPrefs = getActivity().getSharedPreferences("prefs_read_news", Context.MODE_PRIVATE);
        newsColumn = getArguments().getString("news_column");
        oid = getArguments().getString("oid");
        newsDataSource = new NewsDataSource(getActivity(), oid);
        upColor = getResources().getColor(R.color.up_color);
        downColor = getResources().getColor(R.color.down_color);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeColors(getResources().getColor(R.color.primary2));

        initNewsList(rootView);

        excode = getArguments().getString("excode");
        cid = getArguments().getString("cid");

        // Same mode precedence as the footer retry and onRefresh: quote news, then the cid column,
        // then the plain column.
        if (excode != null) {
            code = getArguments().getString("code");
            ncCode = getArguments().getString("nc");
            loadHqNews(excode, code, ncCode, "0");
        } else if (cid != null) {
            loadWenNews(oid, cid, "0");
        } else {
            loadNews(oid, newsColumn, "0");
        }
    }

    /**
     * Decides what handleNewsResponse stamps as each item's column: the column name for oids "1"
     * and "201", and the oid itself for any other oid.
     */
    private boolean isIndexOid() {
        return oid.equals("1") || oid.equals("201");
    }

    /**
     * Builds a fresh Retrofit adapter against the HQ_NET domain with logging off. priceApi is set
     * only here, so this must run before loadPrices.
     */
    private void createPriceApi() {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(HQ_NET.getDomain(""));

        RestAdapter adapter = builder.build();
        priceApi = adapter.create(PriceApi.class);
    }

    private boolean isShiyouColumn() {
        return "NEWS_SHIYOU".equals(newsColumn);
    }

    /**
     * Shows the footer spinner in place of its text and tells the hosting activity that a load has
     * started.
     */
    private void showLoading() {
        loadingListener.onPreExecute();
        moreText.setVisibility(View.GONE);
        moreProgress.setVisibility(View.VISIBLE);
    }

    /**
     * end=true collapses the footer by hiding it and giving it a negative top padding equal to its
     * height, so no further paging row is offered; onRefresh undoes this. The method does nothing
     * once onDestroy has nulled swipeContainer, so late network callbacks leave the views alone.
     */
    private void showLoadFooter(String text, boolean end) {
        if (loadingListener != null && swipeContainer != null) {
            if (end) {
                footerView.setVisibility(View.GONE);
                footerView.setPadding(0, -footerView.getHeight(), 0, 0);
            }
            loadingListener.onPostExecute();
            swipeContainer.setRefreshing(false);
            moreText.setText(text);
            moreText.setVisibility(View.VISIBLE);
            moreProgress.setVisibility(View.GONE);
        }
    }

    private void loadNews(final String oid, final String column, final String startId) {
        showLoading();

        // The favorites column is filled synchronously from the local data source, with no request
        // and no signature.
        if ("NEWS_SHOU_CANG".equals(column)) {
            loadFavorites();
        } else {
            String token = "YOUR_API_TOKEN";
            String uuid = RequestSigner.getDeviceId(getActivity());
            // The signature covers oid, column, startId and device ID in that order; it is used
            // only by the OTC endpoint, which also receives the oid.
            String s = RequestSigner.sign(oid + column + startId + uuid);

            if (oid.equals("101")) {
                NetworkClient.getService().getOTCNews(token, oid, column, startId, uuid, s, pageAnswer(startId));
            } else {
                // Other oids are not sent to getNews, so their signature covers only column,
                // startId and device ID.
                String s2 = RequestSigner.sign(column + startId + uuid);

                NetworkClient.getService().getNews(token, column, startId, uuid, s2, pageAnswer(startId));

                // The price request runs alongside the news request, and either can finish first;
                // loadPrices only notifies the adapter, so the header row picks up prices whenever
                // they arrive.
                if (isShiyouColumn()) {
                    createPriceApi();
                    loadPrices("custom", defaultCodes, RequestSigner.getDeviceId(getActivity()));
                }
            }
        }
    }

    /**
     * Unlike pageAnswer, this callback does not clear the list on startId "0". A first load starts
     * with a null list, and onRefresh and the footer retry only reach here after the list is
     * already empty.
     */
    private void loadHqNews(final String excode, final String code, final String nc, final String startId) {
        showLoading();

        String token = "YOUR_API_TOKEN";
        String uuid = RequestSigner.getDeviceId(getActivity());
        String s = RequestSigner.sign(excode + code + nc + startId + uuid);

        NetworkClient.getService().getHQNews(token, excode, code, nc, startId, uuid, s, new Callback<NewsResponse>() {
            @Override
            public void success(NewsResponse listdata, Response response) {
                handleNewsResponse(listdata);
            }

            @Override
            public void failure(RetrofitError error) {
                // end=false keeps the footer visible with the failure text, so tapping it retries.
                showLoadFooter("\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5", false);
            }
        });
    }

    /**
     * The column of one exchange's news (cid), paged by the last nid it holds.
     */
    private void loadWenNews(final String oid, final String cid, final String last) {
        showLoading();
        String uuid = RequestSigner.getDeviceId(getActivity());
        // Signs oid, cid, last and device ID in the same order they are passed to getHQNews_yb.
        String s = RequestSigner.sign(oid + cid + last + uuid);
        NetworkClient.getService().getHQNews_yb("YOUR_API_TOKEN", oid, cid, last, uuid, s, pageAnswer(last));
    }

    /**
     * The answer to a page of news. startId "0" means a first-page load. The list is cleared first
     * so handleNewsResponse, which appends to any non-empty list, replaces the content instead.
     */
    private Callback<NewsResponse> pageAnswer(final String startId) {
        return new Callback<NewsResponse>() {
            @Override
            public void success(NewsResponse listdata, Response response) {
                if (startId.equals("0") && newsList != null) {
                    newsList.clear();
                }
                handleNewsResponse(listdata);
            }

            @Override
            public void failure(RetrofitError error) {
                // Same failure handling as loadHqNews: the footer stays visible and can be tapped
                // to retry.
                showLoadFooter("\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5", false);
            }
        };
    }

    private void handleNewsResponse(NewsResponse listdata) {
        // A non-"0" result code stops the spinners with empty footer text and leaves the current
        // list unchanged.
        if (!listdata.code.equals("0")) {
            showLoadFooter("", false);
            return;
        }

        // A page of fewer than 30 items is taken as the last one, so the footer is collapsed. With
        // exactly 30 items the footer stays, and tapping it requests the page after the 30th
        // item's ID.
        if (listdata.getList().size() < 30) {
            showLoadFooter("\u52a0\u8f7d\u66f4\u591a...", true);
        } else {
            showLoadFooter("\u52a0\u8f7d\u66f4\u591a...", false);
        }

        if (newsList != null && newsList.size() > 0) {
            newsList.addAll(listdata.getList());
        } else {
            // A first page adopts the response's own list as newsList instead of copying it.
            newsList = listdata.getList();
        }

        timestamp = listdata.timestamp;

        // Every row, old and new, gets its column stamped and its read state reset to 0, so read
        // state always comes from the stored ID string in the refreshReadStates call that follows.
        for (NewsResponse.News news : newsList) {
            news.setNewsColumn(isIndexOid() ? newsColumn : oid);
            news.setReadState(0);
        }

        refreshReadStates();

        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The signature is built from type, the encoded time of the device ID, the HQ_NET token and
     * its MD5 key. A failed request is ignored, so the header keeps any earlier prices or shows
     * none.
     */
    private void loadPrices(String type, String codes, String uuid) {
        String token = HQ_NET.getToken("");
        String code = RequestSigner.sign(type + RequestSigner.encodeTime(uuid) + token + HQ_NET.getMd5Key(""));

        priceApi.priceResponse(type, codes, uuid, token, code, new Callback<ArrayList<Price>>() {

            @Override
            public void success(ArrayList<Price> loadedPrices, Response response) {
                formatPrices(loadedPrices);
                newsAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    // indexed by the number of decimal places
    private DecimalFormat formats[] = {
        DecimalFormats.FORMAT_0,
        DecimalFormats.FORMAT_1,
        DecimalFormats.FORMAT_2,
        DecimalFormats.FORMAT_3,
        DecimalFormats.FORMAT_4
    };

    private synchronized void formatPrices(ArrayList<Price> loadedPrices) {
        // Rewrites the string fields of each price in place and keeps the list for
        // bindPriceHeader. getDecimal() must be between 0 and 4 to index formats.
        prices = loadedPrices;

        for (Price price : prices) {
            int j = price.getDecimal();
            // The order of these steps matters. The rate is computed from the already formatted
            // change and the still raw last price, so last is reformatted only afterwards. Example
            // with 2 decimals: change "0.5" becomes "0.50", last "50" gives 0.5/50*100 = "1.00",
            // and last becomes "50.00".
            price.setUpDown(String.valueOf(formats[j].format(Double.parseDouble(price.getUpDown()))));
            price.setUpDownRate(String.valueOf(formats[2].format(Double.parseDouble(price.getUpDown())
                    / Double.parseDouble(price.getLast()) * 100)));
            price.setLast(String.valueOf(formats[j].format(Double.parseDouble(price.getLast()))));

            // Sets an exchange name for the three known codes, with "NYMEX" for CONC; other codes
            // keep whatever name they arrived with.
            if ("USD".equals(price.getCode())) {
                price.setExName("\u5916\u6c47");
            } else if ("XAU".equals(price.getCode())) {
                price.setExName("\u9ec4\u91d1");
            } else if ("CONC".equals(price.getCode())) {
                price.setExName("NYMEX");
            }
        }
    }

    private void loadFavorites() {
        // Replaces the list outright with the stored favorites. This column has no footer, so
        // there is no paging and no footer text to update.
        newsList = newsDataSource.getFavoriteNews();

        loadingListener.onPostExecute();
        swipeContainer.setRefreshing(false);

        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Favorites are reread on every resume so the list reflects changes made while away.
            // Message 932 reapplies read marks after returning from an opened article.
            if (newsColumn.equals("NEWS_SHOU_CANG")) {
                loadFavorites();
            }

            handler.sendEmptyMessage(932);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Nulling swipeContainer makes showLoadFooter skip callbacks that arrive after
        // destruction.
        super.onDestroy();
        moreText = null;
        moreProgress = null;
        newsListView = null;
        swipeContainer = null;
    }

    /**
     * Created with no looper argument, so it delivers messages on the thread that constructs the
     * fragment. Message 931 carries a news ID in obj and records it as read; 932 recolours the
     * rows.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 931:
                    markNewsRead((String) msg.obj);
                    break;
                case 932:
                    if (newsAdapter != null)
                        refreshReadStates();
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initNewsList(View rootView) {
        newsAdapter = new NewsAdapter();
        newsListView = (ListView) rootView.findViewById(R.id.newslistview);
        // Inflated without a parent and added as a list footer, so it occupies the position right
        // after the last article.
        footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.a0000_list_footer, null, false);
        moreText = (TextView) footerView.findViewById(R.id.newsmore);
        moreProgress = (ProgressBar) footerView.findViewById(R.id.newsmore_pb);
        moreText.setVisibility(View.GONE);

        // The favorites list gets no footer, so it has no paging and no retry row.
        if (!newsColumn.equals("NEWS_SHOU_CANG")) {
            // The footer is added before setAdapter, which older Android versions require for
            // footer views.
            newsListView.addFooterView(footerView);
        }

        newsListView.setAdapter(newsAdapter);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                try {
                    // With no list yet, or one a refresh emptied, the only row is the footer at
                    // position 0. Tapping it retries the first page in the same mode (quote news or
                    // column news).
                    if (newsList == null || newsList.isEmpty()) {

                        if (position == 0) {
                            if (excode != null)
                                loadHqNews(excode, code, ncCode, "0");
                            else if (cid != null)
                                loadWenNews(oid, cid, "0");
                            else
                                loadNews(oid, newsColumn, "0");
                        }
                        return;
                    }

                    // Rows inside the list are articles. An ID of "0" marks an external web item,
                    // which opens through the tracked web page when it has a non-empty key and the
                    // plain web page otherwise.
                    if (newsList.size() > position && position >= 0) {
                        if (newsList.get(position).getNewsID().equals("0")) {
                            if (newsList.get(position).getNewKey() != null
                                    && !newsList.get(position).getNewKey().equals("")) {
                                Navigator.openTrackedWebPage(getContext()
                                        , newsList.get(position).getNewKey()
                                        , newsList.get(position).getNewsTitle()
                                        , newsList.get(position).getNewsUrl());
                            } else {
                                Navigator.openWebPage(getContext()
                                        , newsList.get(position).getNewsTitle()
                                        , newsList.get(position).getNewsUrl());
                            }
                        } else {
                            // Message 931 records the ID as read through the handler before the
                            // detail screen starts; the row is recoloured later by 932 in
                            // onResume.
                            Message msg = handler.obtainMessage();
                            msg.what = 931;
                            msg.obj = newsList.get(position).getNewsID();
                            handler.sendMessage(msg);

                            openNewsDetail(newsList, position);
                        }
                    } else if (newsList.size() > 0 && newsList.size() == position) {
                        String lastId = newsList.get(newsList.size() - 1).getNewsID();
                        if (excode != null)
                            loadHqNews(excode, code, ncCode, lastId);
                        else if (cid != null)
                            loadWenNews(oid, cid, lastId);
                        else
                            loadNews(oid, newsColumn, lastId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each array carries only the tapped article, and news_position is "0", so the detail screen
     * opens on that one item. The oid is taken from the first item in the list rather than the
     * tapped one.
     */
    public void openNewsDetail(List<NewsResponse.News> newsList, int position) {
        ArrayList<String> newsIds = new ArrayList<String>();
        ArrayList<String> newsTitles = new ArrayList<String>();
        ArrayList<String> newsTimes = new ArrayList<String>();
        ArrayList<String> newsImages = new ArrayList<String>();
        ArrayList<String> columns = new ArrayList<String>();

        newsIds.add(newsList.get(position).getNewsID());
        newsTitles.add(newsList.get(position).getNewsTitle());
        newsTimes.add(newsList.get(position).getNewsTime());
        newsImages.add(newsList.get(position).getFirstColImage());
        columns.add(newsList.get(position).getNewsColumn());

        Intent intent = new Intent(getActivity(), NewsDetailViewFA.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("newsData_ids", newsIds);
        bundle.putStringArrayList("newsData_titles", newsTitles);
        bundle.putStringArrayList("newsData_times", newsTimes);
        bundle.putStringArrayList("newsData_images", newsImages);
        bundle.putStringArrayList("newsData_columns", columns);
        bundle.putString("oid", newsList.get(0).getOid());
        bundle.putString("pid", newsList.get(position).getPid());

        // The fragment's own column is passed along only for items stamped with one of these three
        // column names.
        if("NEWS_SHIYOU".equals(newsList.get(position).getNewsColumn())){
            bundle.putString("news_keeped_columns", newsColumn);
        }else if("column_hq_news".equals(newsList.get(position).getNewsColumn())){
            bundle.putString("news_keeped_columns", newsColumn);
        }else if("column_hq_news_yb".equals(newsList.get(position).getNewsColumn())){
            bundle.putString("news_keeped_columns", newsColumn);
        }

        bundle.putString("news_position", "0");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Backs the list view directly on newsList. The footer is not counted here because ListView
     * adds it around the adapter.
     */
    private class NewsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return newsList == null ? 0 : newsList.size();
        }

        @Override
        public Object getItem(int position) {
            return getNewsAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public NewsResponse.News getNewsAt(int position) {
            return newsList.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // In the "NEWS_SHIYOU" column, row 0 uses the price-header type 1 and every other row
            // uses type 0; other columns use a single type.
            return isShiyouColumn() && position == 0 ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return isShiyouColumn() ? 2 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            if (position < 0 || newsList.size() <= 0) {
                return view;
            }

            int type = getItemViewType(position);

            if (convertView == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.m1010_newslistitems, null);
            } else {
                view = convertView;
            }

            // Header rows always inflate their own header layout, replacing the recycled or newly
            // inflated item view, then fill the three price cells before the shared title, time
            // and image code runs.
            if (1 == type) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.m1010_newslistitem_header, null);
                bindPriceHeader(view);

                ImageView priceHeaderBg = (ImageView) ViewFinder.findView(view, R.id.newsImage);
                priceHeaderBg.setLayoutParams(ScreenUtil.getHeaderImageLayoutParams(getActivity()));

                // the header shows the full-size image instead of the small one; an article
                // without one shows the placeholder
                getNewsAt(0).setFirstColImage(getNewsAt(0).getFirstColImage() == null ? ""
                        : getNewsAt(0).getFirstColImage().replace("sl_", ""));
            }

            TextView titleView = (TextView) ViewFinder.findView(view, R.id.newsHead);
            TextView timeView = (TextView) ViewFinder.findView(view, R.id.newsTime);
            ImageView imageView = (ImageView) ViewFinder.findView(view, R.id.newsImage);

            titleView.setText(getNewsAt(position).getNewsTitle());
            applyTitleColor(titleView, getNewsAt(position).getReadState(), type);

            // Items with ID "0" show their flag text instead of a time formatted against the
            // server timestamp.
            if (getNewsAt(position).getNewsID().equals("0")) {
                timeView.setText(getNewsAt(position).getNewFlag());
            } else {
                timeView.setText(RequestSigner.formatNewsTime(timestamp, newsList.get(position).getNewsTime()));
            }

            // The header always shows its image view and falls back to the default drawable.
            // Ordinary rows hide the image when the item has no image URL.
            if (1 == type) {
                NewsUrlBuilder.loadImage(getActivity()
                        , getNewsAt(position).getFirstColImage()
                        , imageView, R.drawable.newslist_img_small_default);
                imageView.setVisibility(View.VISIBLE);
            } else {
                if (getNewsAt(position).getFirstColImage() != null
                        && !getNewsAt(position).getFirstColImage().equals("")) {
                    NewsUrlBuilder.loadImage(getActivity()
                            , getNewsAt(position).getFirstColImage()
                            , imageView, R.drawable.newslist_img_small_default);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }

            return view;
        }

        /**
         * Read rows use the dimmed colour except in the favorites column. The header title is then
         * set to the activity background colour whatever its read state.
         */
        private void applyTitleColor(TextView title, int status, int type) {
            if (status == 1 && !newsColumn.equals("NEWS_SHOU_CANG")) {
                title.setTextColor(readColor);
            } else {
                title.setTextColor(getResources().getColor(R.color.item_title_color));
            }
            if (type == 1) {
                title.setTextColor(getResources().getColor(R.color.activity_bg));
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * The three slots are indexed 0 for USD, 1 for XAU and 2 for CONC, and tag maps each slot
         * to the exchange prefix used in defaultCodes.
         */
        private void bindPriceHeader(View view) {
            final TextView[] lastViews = new TextView[3];
            final TextView[] updownViews = new TextView[3];
            final TextView[] updownrateViews = new TextView[3];
            final RelativeLayout[] bgs = new RelativeLayout[3];
            final RelativeLayout[] pricebgs = new RelativeLayout[3];
            final ImageView[] arrows = new ImageView[3];
            final String tag[] = {"WH", "WGJS", "NYMEX"};

            lastViews[0] = (TextView) view.findViewById(R.id.last_usd);
            lastViews[1] = (TextView) view.findViewById(R.id.last_xau);
            lastViews[2] = (TextView) view.findViewById(R.id.last_conc);
            updownViews[0] = (TextView) view.findViewById(R.id.updown_usd);
            updownViews[1] = (TextView) view.findViewById(R.id.updown_xau);
            updownViews[2] = (TextView) view.findViewById(R.id.updown_conc);
            updownrateViews[0] = (TextView) view.findViewById(R.id.updownrate_usd);
            updownrateViews[1] = (TextView) view.findViewById(R.id.updownrate_xau);
            updownrateViews[2] = (TextView) view.findViewById(R.id.updownrate_conc);
            bgs[0] = (RelativeLayout) view.findViewById(R.id.pricebg01);
            bgs[1] = (RelativeLayout) view.findViewById(R.id.pricebg02);
            bgs[2] = (RelativeLayout) view.findViewById(R.id.pricebg03);
            pricebgs[0] = (RelativeLayout) view.findViewById(R.id.price01);
            pricebgs[1] = (RelativeLayout) view.findViewById(R.id.price02);
            pricebgs[2] = (RelativeLayout) view.findViewById(R.id.price03);
            arrows[0] = (ImageView) view.findViewById(R.id.last_arrow_usd);
            arrows[1] = (ImageView) view.findViewById(R.id.last_arrow_xau);
            arrows[2] = (ImageView) view.findViewById(R.id.last_arrow_conc);

            if (prices != null && prices.size() > 0) {
                for (final Price price : prices) {
                    // Only a rate above zero counts as up. For example, "1.00" gets the up colour
                    // and red arrow, while "0.00" and any negative rate get the down colour and
                    // green arrow.
                    boolean isUp = Float.valueOf(price.getUpDownRate()) > 0;
                    int i = -1;

                    if ("USD".equals(price.getCode())) {
                        i = 0;
                    } else if ("XAU".equals(price.getCode())) {
                        i = 1;
                    } else if ("CONC".equals(price.getCode())) {
                        i = 2;
                    }

                    // The same exchange tag is sent as both the "selected" and the "ex" extra.
                    final String selected = tag[i];

                    lastViews[i].setText(price.getLast());
                    updownViews[i].setText(price.getUpDown());
                    updownrateViews[i].setText(price.getUpDownRate() + "%");

                    bgs[i].setBackgroundColor(isUp ? upColor : downColor);
                    lastViews[i].setTextColor(isUp ? upColor : downColor);
                    updownViews[i].setTextColor(isUp ? upColor : downColor);
                    updownrateViews[i].setTextColor(isUp ? upColor : downColor);
                    arrows[i].setImageDrawable(isUp ?
                            getResources().getDrawable(R.drawable.arraw_red) :
                            getResources().getDrawable(R.drawable.arraw_green));

                    // Tapping a price cell opens the quote screen with every field of that price
                    // as string extras, including its decimal places.
                    pricebgs[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent1 = new Intent(getActivity(), PriceFALand.class);
                            intent1.putExtra("code", price.getCode());
                            intent1.putExtra("name", price.getName());
                            intent1.putExtra("ex_name", price.getExName());
                            intent1.putExtra("selected", selected);
                            intent1.putExtra("ex", selected);
                            intent1.putExtra("decimal", "" + price.getDecimal());

                            intent1.putExtra("last", price.getLast());
                            intent1.putExtra("open", price.getOpen());
                            intent1.putExtra("high", price.getHigh());
                            intent1.putExtra("low", price.getLow());
                            intent1.putExtra("lastclose", price.getLastClose());
                            intent1.putExtra("updown", price.getUpDown());
                            intent1.putExtra("updownrate", price.getUpDownRate());
                            intent1.putExtra("time", price.getQuoteTime());

                            intent1.putExtra("p_start", price.getStart());
                            intent1.putExtra("p_middle", price.getMiddle());
                            intent1.putExtra("p_end", price.getEnd());
                            intent1.putExtra("p_draw", price.getDraw());

                            startActivity(intent1);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Restores the footer that showLoadFooter may have collapsed at the end of the last page.
        footerView.setVisibility(View.VISIBLE);
        footerView.setPadding(0, 16, 0, 16);

        // The list is cleared in place and the adapter notified, so the old rows disappear at once
        // while the first page reloads in the current mode.
        if (newsList != null) {
            newsList.clear();
            if (newsAdapter != null)
                newsAdapter.notifyDataSetChanged();
        }

        if (excode != null) {
            loadHqNews(excode, code, ncCode, "0");
        } else if (cid != null) {
            loadWenNews(oid, cid, "0");
        } else {
            loadNews(oid, newsColumn, "0");
        }
    }
}
