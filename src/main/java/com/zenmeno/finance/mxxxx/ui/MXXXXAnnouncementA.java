/*
 * Shows a paged list of announcements in a recycler view. Up to 30 of them are kept in the
 * "htsetting" preferences so the list can be shown before any network call. Pull-to-refresh sets
 * the paging cursor to "0" and fetches the first page, which replaces both the list and the cache.
 * Tapping the footer fetches the page after the last item's id. Read ids are kept as a comma
 * string in "prefs_read_news". The main-thread handler records a tapped id and re-applies read
 * marks after each load and on every resume. setFooterState turns each load result into the
 * footer's text and visibility.
 */
package com.zenmeno.finance.mxxxx.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import android.support.v7.widget.DividerItemDecoration;
import com.zenmeno.finance.m2007.tools.MyRecyclerView;
import com.zenmeno.finance.mxxxx.adapter.NewsAdapter;
import com.zenmeno.finance.mxxxx.api.AccountApi;
import com.zenmeno.finance.mxxxx.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MXXXXAnnouncementA extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Per-item keys have the index appended, for example "ann_title0" to "ann_title29". The count
     * is stored as a string under "ann_size".
     */
    private static final String PREF_KEY_NUM_ANNS = "ann_size";
    private static final String PREF_KEY_ANN_TITLE = "ann_title";
    private static final String PREF_KEY_ANN_TIME = "ann_time";
    private static final String PREF_KEY_ANN_NID = "ann_nid";
    private MyRecyclerView recyclerView;
    private LayoutInflater inflater;
    private NewsAdapter adapter;
    private List<NewsItem> items;
    private RequestQueue requestQueue;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private SwipeRefreshLayout refreshLayout;
    private TextView footerText;
    private ProgressBar progressBar;
    private RelativeLayout footerLayout;
    /**
     * Paging cursor. "0" asks for the first page, and a successful "0" request also wipes the
     * cached keys and clears items before the new data is added.
     */
    private String lastNewsId = "0";
    private int itemCount, readedColor;
    private SharedPreferences readPrefs;
    /**
     * The handler is created while the activity is being constructed, so it runs on the main
     * thread. Code 1 marks read items and redraws, code 931 saves a tapped id, and code 932 only
     * re-applies read marks.
     */
    Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    setItemHasRead();
                    adapter.notifyDataSetChanged();
                    break;
                case 931:
                    recordReadedNewsid((String) msg.obj);
                    break;
                case 932:
                    // On resume the adapter is already set, because onCreate runs first. The check
                    // only avoids a null adapter, and setItemHasRead redraws the list itself.
                    if (adapter != null)
                        setItemHasRead();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mxxxx_announcement);
        recyclerView = (MyRecyclerView) findViewById(R.id.rv_announcemnet);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        prefs = getSharedPreferences("htsetting", MODE_MULTI_PROCESS);
        requestQueue = Volley.newRequestQueue(this);
        footerLayout = (RelativeLayout) findViewById(R.id.ann_footder);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.ann_swipRefresh);
        footerText = (TextView) findViewById(R.id.newsmore);
        progressBar = (ProgressBar) findViewById(R.id.newsmore_pb);
        footerText.setVisibility(View.GONE);
        items = new ArrayList<NewsItem>();
        prefsEditor = prefs.edit();
        readedColor = getResources().getColor(R.color.text_color_readed);
        readPrefs = this.getSharedPreferences("prefs_read_news", MODE_PRIVATE);
        setupViews();
        loadCachedItems();
    }

    private void setupViews()
    {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary2), getResources().getColor(R.color.primary2),
                getResources().getColor(R.color.primary2), getResources().getColor(R.color.primary2));
        adapter = new NewsAdapter(items, inflater, this, readedColor);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new NewsAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(NewsItem item)
            {
                // The id is queued to the handler, so it is saved on a later pass of the main
                // loop, after openNews has already been called.
                Message msg = messageHandler.obtainMessage();
                msg.what = 931;
                msg.obj = item.getNewsId();
                messageHandler.sendMessage(msg);
                AccountApi.openNews(MXXXXAnnouncementA.this, item.getNewsId(), requestQueue, item.getTitle());
            }
        });
        footerLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // An empty list restarts from the first page. Otherwise the next page is requested
                // after the last shown item's id.
                if (items == null || items.size() == 0)
                {
                    lastNewsId = "0";
                    getAnnouncementData();
                }
                else
                {
                    lastNewsId = items.get(items.size() - 1).getNewsId();
                    getAnnouncementData();
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        messageHandler.sendEmptyMessage(932);
    }

    private void loadCachedItems()
    {
        // The count is stored as a string, and the "0" default means a first launch shows nothing
        // and no fetch starts here.
        itemCount = Integer.parseInt(prefs.getString(PREF_KEY_NUM_ANNS, "0"));
        for (int i = 0; i < itemCount; i++)
        {
            NewsItem item = new NewsItem();
            item.setTitle(prefs.getString(PREF_KEY_ANN_TITLE + i, ""));
            item.setPublishTime(prefs.getString(PREF_KEY_ANN_TIME + i, ""));
            item.setNewsId(prefs.getString(PREF_KEY_ANN_NID + i, "0"));
            items.add(item);
        }
        // An empty first title is taken as a failed cache and shows the retry text. Fewer than 30
        // cached items means the last page was short, so the footer is hidden. For example, 12
        // items hide the footer, while 30 items keep "load more" visible.
        if (items.size() != 0)
        {
            if (items.get(0).getTitle().equals(""))
                setFooterState("加载失败，点击重试", false);
            else if (items.size() < 30)
                setFooterState("加载更多...", true);
            else
                setFooterState("加载更多...", false);
        }
        else
            setFooterState("加载失败，点击重试", false);
        messageHandler.sendEmptyMessage(1);
    }

    public void getAnnouncementData()
    {
        String nonce = RequestSigner.getTimestamp(this);
        // The signature covers the cursor together with the timestamp nonce, so both must be the
        // values sent in the same request.
        String signature = RequestSigner.sign(lastNewsId + nonce);
        if (NetworkUtils.isNetworkAvailable(this.getContext()))
        {
            showLoading();
            NetworkClient.getService().getAnnouncement("YOUR_APP_KEY", lastNewsId, nonce, signature, new Callback<RestModel.RestData<NewsItem>>()
            {
                @Override
                public void success(RestModel.RestData<NewsItem> restData, Response response)
                {
                    if (restData.code.equals("0"))
                    {
                        // For a first-page result, the old per-index keys are removed before
                        // rewriting. For example, 30 cached items followed by a 10-item refresh
                        // remove keys 0 to 29, then write keys 0 to 9 with a count of "10".
                        if (items != null && lastNewsId.equals("0"))
                        {
                            if (items.size() != 0)
                            {
                                for (int i = 0; i < items.size(); i++)
                                {
                                    prefsEditor.remove(PREF_KEY_ANN_NID + i);
                                    prefsEditor.remove(PREF_KEY_ANN_TITLE + i);
                                    prefsEditor.remove(PREF_KEY_ANN_TIME + i);
                                }
                                prefsEditor.commit();
                            }
                            items.clear();
                        }
                        // 30 is taken as the full page size. A shorter page hides the footer
                        // because no further page is expected.
                        if (restData.data.size() < 30)
                            setFooterState("加载更多...", true);
                        else
                            setFooterState("加载更多...", false);
                        items.addAll(restData.data);
                        if (items.size() != 0)
                            lastNewsId = items.get(items.size() - 1).getNewsId();
                        //缓存数据到preference
                        int cached = Math.min(items.size(), 30);
                        for (int i = 0; i < cached; i++)
                        {
                            prefsEditor.putString(PREF_KEY_ANN_NID + i, items.get(i).getNewsId());
                            prefsEditor.putString(PREF_KEY_ANN_TITLE + i, items.get(i).getTitle());
                            prefsEditor.putString(PREF_KEY_ANN_TIME + i, items.get(i).getPublishTime());
                        }
                        prefsEditor.putString(PREF_KEY_NUM_ANNS, cached + "");
                        prefsEditor.commit();
                        // Marks read items and redraws once the list and cache are updated.
                        messageHandler.sendEmptyMessage(1);
                    }
                    else
                    {
                        setFooterState("加载失败，点击重试", false);
                    }
                }

                @Override
                public void failure(RetrofitError error)
                {
                    setFooterState("加载失败，点击重试", false);
                    Toast.makeText(MXXXXAnnouncementA.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
        else
        {
            Toast.makeText(this.getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
            setFooterState("加载失败，点击重试", false);
        }
    }

    private void showLoading()
    {
        footerText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * When gone is true the footer is hidden, otherwise it shows the given text. Either way the
     * refresh spinner stops and the footer progress bar is hidden. Nothing below the first line
     * changes if refreshLayout is null.
     */
    private void setFooterState(String footerTextIn, boolean gone)
    {
        footerLayout.setVisibility(View.VISIBLE);
        if (refreshLayout != null)
        {
            if (gone == true)
                footerLayout.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            footerText.setText(footerTextIn);
            footerText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onRefresh()
    {
        lastNewsId = "0";
        getAnnouncementData();
    }

    /**
     * The stored string starts with a comma, for example ",12,15". replaceFirst strips the leading
     * comma and split gives ["12","15"]. An id that is not present is appended as ",id", so each
     * id is kept once.
     */
    public void recordReadedNewsid(String newsid)
    {
        if (adapter == null || items == null)
            return;
        String readed = readPrefs.getString("read_news_id", "");
        String s = readed.replaceFirst(",", "");
        String[] temp = s.split(",");
        boolean recorded = false;
        for (int i = 0; i < temp.length; i++)
        {
            if (temp[i].equals(newsid))
            {
                recorded = true;
                break;
            }
        }
        if (!recorded)
            readPrefs.edit().putString("read_news_id", readed + "," + newsid).commit();
    }

    /**
     * Every item is compared with every stored id, and matches get read state 1. No item is ever
     * set back to unread here. The method is synchronized and redraws the whole list.
     */
    public synchronized void setItemHasRead()
    {
        if (adapter == null || items == null || items.size() <= 0)
            return;
        String readed = readPrefs.getString("read_news_id", "");
        String s = readed.replaceFirst(",", "");
        String[] temp = s.split(",");
        for (int i = 0; i < this.items.size(); i++)
        {
            String newsid = items.get(i).getNewsId();
            for (int j = 0; j < temp.length; j++)
            {
                if (temp[j].equals(newsid))
                    items.get(i).setReadState(1);
            }
        }
        adapter.notifyDataSetChanged();
    }

}
