/*
 * Drives a home screen built around one scrolling list. Row 0 holds an auto-rotating banner made
 * from the first three articles, plus a two-page fragment pager. Row 1 is a navigation layout, row
 * 2 shows a top ad text, and later rows show the articles themselves. onCreate and pull-to-refresh
 * start a first-page news load and an ad load on background AsyncTasks; onTaskFinished applies the
 * first page, while pages requested by clicking the list footer arrive through handler message 964
 * and are appended. The static newsItems list is the shared state that the list adapter, the
 * banner adapter and the click handlers all index by position, while handler message 273 turns the
 * banner every five seconds.
 */
package com.zenmeno.finance.a1005.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.listener.AdListener;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.NewsParser;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.common.util.ScreenUtil;
import com.zenmeno.finance.common.util.UrlBuilder;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a0000.ui.MainA;
import com.zenmeno.finance.a0000.view.SpeedScroller;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.a1003.ui.A1003ListA;
import com.zenmeno.finance.a1003.ui.GoldShopListA;
import com.zenmeno.finance.news.model.NewsColumn;
import com.zenmeno.finance.news.model.NewsDetail;
import com.zenmeno.finance.news.model.NewsItem;
import com.zenmeno.finance.a1006.ui.Tab_PriceListC;
import com.zenmeno.finance.a1007.ui.A1007Analyst_QA_A;
import com.zenmeno.finance.a1024.ui.A1024MarketNewspaperFA;
import com.zenmeno.finance.m1005.ui.FreshNewsFA;
import com.zenmeno.finance.m1010.util.NewsUrlBuilder;
import com.zenmeno.finance.m1010.ui.M1010_NewsA;
import com.zenmeno.finance.m1010.ui.RssOrderedListA;
import com.zenmeno.finance.m2001.ui.M2001KGameTop10;
import com.zenmeno.finance.m2002.ui.M2002LogoView;
import com.zenmeno.finance.m2006.ui.CommentA;
import com.zenmeno.finance.m2007.ui.VideoA;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.mxxxx.ui.MXXXXLoginA;
import com.zenmeno.finance.trading.tactivitys.RankingA;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class Tab_Home2015A extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdListener {
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar footerProgress;
    private ListView listView;
    /**
     * Last page parsed: either the first page set in onTaskFinished or a later page taken from
     * message 964; getView reads its updateTime when formatting article times.
     */
    private NewsColumn newsPage;
    /**
     * Static, so the loaded articles are shared by every instance of this activity and outlive any
     * one of them. Indices 0 to 2 feed the banner pages, and list rows from 3 up show the article
     * at the same index.
     */
    private static List<NewsItem> newsItems = new ArrayList<NewsItem>();
    private NewsListAdapter newsAdapter;
    private View footerView;
    private TextView footerText, headlineView;
    /**
     * Id passed to the news url: "0" asks for the first page, while loadMore passes the newsId of
     * the last loaded article to ask for the page after it.
     */
    private String categoryId = "0";
    private NewsFragmentAdapter fragmentAdapter;
    private ViewPager imagePager;
    private RadioGroup imageIndicator;
    private NewsDetail adData;
    /**
     * Defaults for the G9 and G7 grid buttons; onAD_update and onAD_update_g7 overwrite them with
     * any non-null callback values.
     */
    private String adTitle = "财富头条", g7AdTitle = "汇行天下";
    private int pageIndex = 0;

    /**
     * Row layouts indexed by adapter view type: 0 banner, 1 navigation, 2 top ad, 3 article.
     * getView inflates itemLayouts[type] when no recycled view is given.
     */
    private int[] itemLayouts = {
            R.layout.a1005_list_item_img,
            R.layout.a1005_list_nav,
            R.layout.a1005_home_viewflipper,
            R.layout.m1010_newslistitems
    };

    // 滚动图片List
    ArrayList<View> pageViews;
    boolean dataLoaded;
    // pageView适配器
    ViewListPagerAdapter pagerAdapter;
    /**
     * Reflection handle on ViewPager's private mScroller and the SpeedScroller put in its place.
     * The scroller's duration is switched between 800 ms for automatic turns and 300 ms once the
     * user touches the banner.
     */
    Field viewPagerField;
    SpeedScroller pagerScroller;
    private ImageButton floatingButton;
    /**
     * Top ad slot shown in row 2, filled from preferences by loadAdConfig; both values stay empty
     * when the stored key does not match the slot name.
     */
    private String topAdUrl = "", topAdTitle = "";
    private Button leftAdButton, rightAdButton;
    private String leftAdUrl = "", leftAdTitle = "";
    private String rightAdUrl = "", rightAdTitle = "";
    private String extraTextI = "", extraTextJ = "";
    private SharedPreferences prefs;
    private NewsParser newsParser;
    private NetworkUtils httpClient;
    private String adUrl = "http://m.promo-site.example/", g7AdUrl =
            "http://htmdata.finance-portal.example/portal/16/activity/list.php";
    /**
     * Created with the activity on the main thread, so its messages run there and may touch views.
     * Message 273 is the banner rotation tick, and 964 carries a later news page as msg.obj.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 273:
                    // 如果图片有滚动的话
                    try {
                        if (imagePager != null && listView != null) {
                            // 获取智能滚动时所会显示的下一张图片的行标
                            if (listView.getFirstVisiblePosition() == 0) {
                                // Moves to the next banner page and wraps after the last one: with
                                // three pages, from page 2 the index is (2 + 1) % 3 = 0. Rotation
                                // only happens while the list shows its top row, where the banner
                                // sits.
                                int index = (imagePager.getCurrentItem() + 1)
                                        % imagePager.getAdapter().getCount();
                                // Wrapping from the last page back to page 0 jumps without
                                // animation, so the pager does not visibly scroll back across
                                // every page.
                                if (index == 0) {
                                    imagePager.setCurrentItem(index, false);
                                } else {
                                    imagePager.setCurrentItem(index, true);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // 继续发送延迟消息
                    if (imagePager != null) {
                        // The handled message is consumed, so this keeps exactly one tick in
                        // flight; the loop ends only once imagePager is null or some caller
                        // removes 273.
                        sendEmptyMessageDelayed(273, 5000);
                    }
                    break;
                case 964:
                    // 加载更多
                    newsPage = (NewsColumn) msg.obj;
                    // A null page turns the footer into a retry prompt. Clicking the footer again
                    // calls loadMore with the same last newsId, because newsItems did not change.
                    if (newsPage == null) {
                        setFooterState("加载失败，点击重试", false);
                        break;
                    }
                    if (newsItems != null && newsItems.size() > 0) {
                        newsItems.addAll(newsPage.articles);
                        // A page of exactly 30 articles keeps the footer active for another load.
                        // Any other count, for example 12, hides the footer, so no further load is
                        // offered.
                        if (newsPage.articles.size() == 30) {
                            setFooterState("加载更多...", false);
                        } else {
                            setFooterState("加载更多...", true);
                        }
                    } else {
                        // With an empty list the page's own list object becomes newsItems instead
                        // of being appended to the old one.
                        newsItems = newsPage.articles;
                        // 有可能第一次就没有加载到数据
                        setFooterState("加载更多...", false);
                    }
                    // Runs NewsListAdapter.notifyDataSetChanged, which also rebuilds the banner
                    // pages from the first three articles.
                    newsAdapter.notifyDataSetChanged();
                    break;
            }
        }

    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Removing before sending keeps a single pending rotation tick, even when the activity
        // resumes repeatedly.
        handler.removeMessages(273);
        handler.sendEmptyMessageDelayed(273, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops banner rotation while the screen is not in the foreground; onResume rearms it.
        handler.removeMessages(273);
    }

    @Override
    public void onRefresh() {
        // When nothing is loaded, views, adapters and ad config are rebuilt before reloading. This
        // is the same path the retry row takes in onClick.
        if (!hasNews()) {
            initViews();
            initList();
            loadAdConfig();
        }
        loadData();
        handler.removeMessages(273);
        handler.sendEmptyMessageDelayed(273, 5000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1005_home2015_a);

        listView = (ListView) findViewById(R.id.home_lv);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.a1005_home_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.newsmore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.newsmore_pb);
        footerProgress.setVisibility(View.GONE);
        // The footer stays hidden until an article row is bound or setFooterState shows it.
        footerView.setVisibility(View.GONE);

        // Added before initList sets the adapter. The footer sits at position newsItems.size(),
        // which onItemClick treats as a load-more click.
        listView.addFooterView(footerView);
        initViews();
        initList();
        loadAdConfig();
        loadData();
    }

    /**
     * Binds the pull-to-refresh listener and creates the parser and HTTP helper used by the
     * background tasks. onRefresh and the retry row call it again when the list is empty,
     * replacing both helpers.
     */
    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary2));

        floatingButton = (ImageButton) findViewById(R.id.home_list_floatingbtn);
        newsParser = new NewsParser();
        httpClient = new NetworkUtils();
    }

    /**
     * 初始化列表及其点击事件
     */
    private void initList() {
        // The two-page fragment adapter is created here, but it is attached to the navigation
        // pager only when row 0 is first bound in getView.
        fragmentAdapter = new NewsFragmentAdapter(getSupportFragmentManager());

        newsAdapter = new NewsListAdapter();
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0,
                                    View arg1, int position, long arg3) {
                // 0，1，2是already have viewpager,category，viewflipper
                if (position <= 2) {
                    return;
                }

                // With the footer after newsItems.size() adapter rows, this position is the
                // footer. The last article's newsId becomes the id of the next page to fetch.
                if (newsItems.size() > 0 && position == newsItems.size()) {
                    categoryId = newsItems.get(newsItems.size() - 1).newsId;
                    loadMore(categoryId);
                    return;
                }

                // Rows from 3 up map straight to the article with the same index, since articles 0
                // to 2 are shown only in the banner.
                NewsItem news = newsItems.get(position);

                // A newsId of "0" with a non-empty url marks a link item, which opens as a web
                // page and is tracked under its eventKey when it has one. Other items open the
                // article detail screen.
                if (news.newsId.equals("0") && news.url != null && !"".equals(news.url)) {
                    if (news.eventKey != null && !"".equals(news.eventKey)) {
                        Navigator.openTrackedWebPage(Tab_Home2015A.this.getContext(), news.eventKey, news.title, news.url);
                    } else {
                        Navigator.openWebPage(Tab_Home2015A.this.getContext(), news.title, news.url);
                    }
                } else {
                    // Placeholder rows of type "101" and "201" are not clickable.
                    if (news.type.equals("101") || news.type.equals("201")) {
                        return;
                    }
                    Navigator.openNewsDetail(Tab_Home2015A.this, news.newsId, news.title, news.publishTime, news.imageUrl, news.extra);
                }
            }
        });

    }

    /**
     * Swaps the footer text for the spinner and fetches the page for the given id on a worker
     * thread. The parsed page comes back through message 964.
     */
    private void loadMore(String categoryId) {
        showFooterLoading();
        executeTask(new BackgroundTask(new NewsLoadTask(categoryId)));
    }

    /**
     * 设置列表脚部的不同状态（加载更多，无更多文章，重试）
     */
    private void setFooterState(String text, boolean disable) {
        // Hiding also pulls the footer up by its own height with negative top padding, so it
        // leaves no gap. In both branches the text is set, made visible, and the spinner hidden.
        if (disable) {
            footerView.setVisibility(View.GONE);
            footerView.setPadding(0, -footerView.getHeight(), 0, 0);
        } else {
            footerView.setVisibility(View.VISIBLE);
            footerView.setPadding(0, 0, 0, 0);
        }

        footerText.setText(text);
        footerText.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
    }

    /**
     * Used only while a page is loading; setFooterState swaps text and spinner back.
     */
    private void showFooterLoading() {
        footerText.setVisibility(View.GONE);
        footerProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches clicks by view id to the home grid entries. Tracked entries pass an event key to
     * Navigator along with the target screen or url.
     */
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_zhibo:
                // 直播快讯
                Navigator.openTrackedActivity(this, "LIVE", FreshNewsFA.class);
                break;
            case R.id.btn_calendar:
                // 财经日历
                MainA.changeToTab4();
                break;
            case R.id.btn_ybk:
                // 元宝库
                Tab_PriceListC.pageFlag = "flag_yb";
                Navigator.openTrackedActivity(this, "WEN", Tab_PriceListC.class);
                break;
            case R.id.btn_dazong:
                // 大宗报价
                intent = new Intent(this, M1010_NewsA.class);
                intent.putExtra("OID_SUB_OTCBETA", "101");
                Navigator.openTrackedIntent(this, intent, "OTCBETA");
                break;
            case R.id.btn_trade:
                // 交易大赛
                Navigator.openTrackedActivity(this, "TOP", RankingA.class);
                break;
            case R.id.btn_ssjp:
                // 实时金评
                Navigator.openTrackedWebPage(this, "ADVERT_HOME_G9", adTitle, adUrl);
                break;
            case R.id.btn_24h:
                // 24小时
                Navigator.openTrackedActivity(this, "STOCK", A1024MarketNewspaperFA.class);
                break;
            case R.id.btn_video:
                // 视频快讯
                Navigator.openTrackedActivity(this, "M_VIDEO", VideoA.class);
                break;
            case R.id.btn_comment:
                // 评论
                Navigator.openTrackedActivity(this, "M_PINGLUN", CommentA.class);
                break;
            case R.id.btn_g7:
                Navigator.openTrackedWebPage(this, "ADVERT_HOME_G7", g7AdTitle, g7AdUrl);
                break;
            case R.id.btn_dayi:
                // 大咖问答-分析师问答
                Navigator.openTrackedActivity(this, "ANSWER", A1007Analyst_QA_A.class);
                break;
            case R.id.btn_magzine:
                // 杂志宝库
                Navigator.openTrackedActivity(this, "PAPER", RssOrderedListA.class);
                break;
            case R.id.btn_gold:
                // 珠宝金行
                Navigator.openTrackedActivity(this, "GOLD_PRICE", GoldShopListA.class);
                break;
            case R.id.btn_tools:
                // 投资工具
                Navigator.openTrackedActivity(this, "TOOL", A1003ListA.class);
                break;
            case R.id.btn_forum:
                // 论坛
                Navigator.openTrackedWebPage(this, "M_TOOL_FORUM", "", "http://my.finance-portal.example/");
                break;
            case R.id.btn_analyst:
                // 明星分析师
                Navigator.openTrackedWebPage(this, "GOLD_ANALYST", getResources().getString(
                        R.string.home_btn_analyst),
                        "http://t.finance-portal.example/index/livetrade/mobile/analyst_list.html");
                break;
            case R.id.btn_kgame:
                // k线活动
                if (UserPreferences.isLoggedIn(this)) {
                    Navigator.openTrackedActivity(this, "GAME_KLINE", M2001KGameTop10.class);
                } else {
                    Navigator.openActivity(this, MXXXXLoginA.class);
                }
                break;
            case R.id.btn_usd:
                // 美元指数猜涨跌
                if (UserPreferences.isLoggedIn(this)) {
                    Navigator.openTrackedActivity(this, "GAME_USD", M2002LogoView.class);
                } else {
                    Navigator.openActivity(this, MXXXXLoginA.class);
                }
                break;
            case R.id.list_item_newsclick:
                // 没有数据时点击重新加载
                if (!hasNews()) {
                    initViews();
                    initList();
                    loadAdConfig();
                    loadData();
                    handler.removeMessages(273);
                    handler.sendEmptyMessageDelayed(273, 5000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ad callback for the G9 slot used by btn_ssjp. Each non-null argument replaces the stored
     * title or url, and a non-null image url is loaded into the given view with Glide; null
     * arguments keep the current values.
     */
    @Override
    public void onAD_update(String title, String url, String imgUrl, ImageView img) {
        if (url != null)
            adUrl = url;
        if (title != null)
            adTitle = title;
        if (imgUrl != null)
            Glide.with(this)
                    .load(imgUrl)
                    .into(img);
    }

    /**
     * Same rule as onAD_update, applied to the G7 slot behind btn_g7.
     */
    @Override
    public void onAD_update_g7(String title, String url, String imgUrl, ImageView img) {
        if (url != null)
            g7AdUrl = url;
        if (title != null)
            g7AdTitle = title;
        if (imgUrl != null)
            Glide.with(this)
                    .load(imgUrl)
                    .into(img);
    }

    /**
     * Called from both pagers' scroll-state listeners, so pull-to-refresh works only while no
     * horizontal page drag is in progress.
     */
    protected void setRefreshEnabled(boolean on) {
        // 横向滑动时禁用下拉刷新
        if (refreshLayout != null)
            refreshLayout.setEnabled(on);
    }

    /**
     * Without a network it only stops the refresh spinner and starts nothing. Otherwise it resets
     * the id to the first page and starts the news and ad tasks together.
     */
    private void loadData() {
        dataLoaded = false;
        if (NetworkUtils.isNetworkAvailable(this)) {
            categoryId = "0";
            executeTask(new BackgroundTask(new NewsLoadTask(categoryId)));
            executeTask(new BackgroundTask(new AdLoadTask()));
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * From Honeycomb on, plain execute() runs tasks one after another, so the thread pool executor
     * lets the news and ad tasks run in parallel. The null parameters are ignored by runTask's
     * task.
     */
    private <T extends AsyncTask> void executeTask(T task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
        } else {
            task.execute(null, null);
        }
    }

    /**
     * Runs on the main thread after a first-page load. It replaces newsItems with that page's
     * articles, while a null page leaves the old articles in place, and the refresh spinner stops
     * whether or not anything arrived.
     */
    private void applyLoadedNews() {
        // loadData clears dataLoaded, and it is set only after the adapter was told about
        // non-empty news. So this applies at most once per load.
        if (dataLoaded) return;
        if (newsPage != null) {
            newsItems = newsPage.articles;
        }
        if (newsAdapter != null && hasNews()) {
            newsAdapter.notifyDataSetChanged();
            dataLoaded = true;
        }
        refreshLayout.setRefreshing(false);
    }

    private boolean hasNews() {
        return newsItems != null && newsItems.size() > 0;
    }

    /**
     * 填充pageview
     */
    public synchronized void initViewList() {
        if (imagePager != null) {
            // The old page views are dropped from the pager before new ones are built and a fresh
            // adapter is set.
            imagePager.removeAllViews();

            pageViews = new ArrayList<View>();
            // One page for each of the first three items, as many as the rotation in the handler
            // goes through. Images load only when there are more than two items. Otherwise the
            // pages keep the default background.
            for (int i = 0; i < 3 && i < newsItems.size(); i++) {
                ImageView img = new ImageView(this);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setBackgroundResource(R.drawable.newslist_img_small_default);
                // Page 0 also sets the headline text and checks the first indicator, matching the
                // page the pager shows first.
                if (i == 0 && headlineView != null) {
                    headlineView.setText(newsItems.get(i).title);
                    if (imageIndicator != null) {
                        ((RadioButton) imageIndicator.getChildAt(0)).setChecked(true);
                    }
                }
                if (newsItems.size() > 2) {
                    Glide.with(this)
                            .load(newsItems.get(i).imageUrl)
                            .placeholder(R.drawable.newslist_img_small_default)
                            .into(img);
                }
                pageViews.add(img);
            }

            pagerAdapter = new ViewListPagerAdapter(pageViews);
            imagePager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Used when no news is loaded: the banner gets one page with the large default image. Clicking
     * it does nothing, because the page click handler returns while newsItems is empty.
     */
    public synchronized void noViewList() {
        if (imagePager != null) {
            imagePager.removeAllViews();

            pageViews = new ArrayList<View>();
            ImageView img = new ImageView(this);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setBackgroundResource(R.drawable.newslist_img_big_default);
            pageViews.add(img);
            pagerAdapter = new ViewListPagerAdapter(pageViews);
            imagePager.setAdapter(pagerAdapter);
        }
    }

    private void loadAdConfig() {
        // Opened in multi-process mode, so values another process wrote to this preferences file
        // are read again here.
        prefs = getSharedPreferences("com.fx678.finance.ad", Context.MODE_MULTI_PROCESS);

        // A slot's url and title are taken only when its stored key equals the slot name. A
        // matched slot with no stored title gets the title "jsonkey".
        if ("ADVERT_HOME_T1".equals(prefs.getString("keyADVERT_HOME_T1",
                ""))) {
            topAdUrl = prefs.getString("urlADVERT_HOME_T1", "");
            topAdTitle = prefs.getString("titleADVERT_HOME_T1", "jsonkey");
        }

        if ("ADVERT_HOME_LEFT".equals(prefs.getString("keyADVERT_HOME_LEFT",
                ""))) {
            leftAdUrl = prefs.getString("urlADVERT_HOME_LEFT", "");
            leftAdTitle = prefs.getString("titleADVERT_HOME_LEFT", "jsonkey");
        }

        if ("ADVERT_HOME_RIGHT".equals(prefs.getString(
                "keyADVERT_HOME_RIGHT", ""))) {
            rightAdUrl = prefs.getString("urlADVERT_HOME_RIGHT", "");
            rightAdTitle = prefs.getString("titleADVERT_HOME_RIGHT", "jsonkey");
        }

        // The left and right buttons are bound and shown only when both title and url are
        // non-empty. A slot that did not match leaves its button as the layout defines it.
        if (!leftAdTitle.equals("") && !leftAdUrl.equals("")) {
            leftAdButton = (Button) findViewById(R.id.btn_ad_left);
            leftAdButton.setText(leftAdTitle);
            leftAdButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Navigator.openTrackedWebPage(Tab_Home2015A.this, "ADVERT_HOME_LEFT",
                            leftAdTitle, leftAdUrl);
                }
            });
            leftAdButton.setVisibility(View.VISIBLE);
        }

        if (!rightAdTitle.equals("") && !rightAdUrl.equals("")) {
            rightAdButton = (Button) findViewById(R.id.btn_ad_right);
            rightAdButton.setText(rightAdTitle);
            rightAdButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Navigator.openTrackedWebPage(Tab_Home2015A.this, "ADVERT_HOME_RIGHT",
                            rightAdTitle, rightAdUrl);
                }
            });
            rightAdButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Forwards back presses to the hosting parent activity instead of finishing this one.
        getParent().onBackPressed();
    }

    /**
     * 填充ViewPager页面的适配器
     */
    public class ViewListPagerAdapter extends PagerAdapter {

        /**
         * Page views built by initViewList or noViewList; page i of the banner stands for article
         * i of newsItems.
         */
        private List<View> views;

        public ViewListPagerAdapter(List<View> views) {
            this.views = views;
        }

        // 销毁position位置的界面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return arg0 == arg1;
        }

        /**
         * 添加并返回position位置的界面
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            // The listener reads newsItems at click time and opens the article at the page's index
            // by the same link-or-detail rule as the list. A detail open logs an event with the
            // index, for example M_NEWS_TOP_1 for the second page.
            views.get(position).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (newsItems == null || newsItems.size() == 0) {
                        return;
                    }
                    if (newsItems.get(position).newsId.equals("0") &&
                            newsItems.get(position).url != null &&
                            !"".equals(newsItems.get(position).url)) {
                        if (newsItems.get(position).eventKey != null &&
                                !"".equals(newsItems.get(position).eventKey)) {
                            Navigator.openTrackedWebPage(Tab_Home2015A.this.getContext(),
                                    newsItems.get(position).eventKey,
                                    newsItems.get(position).title,
                                    newsItems.get(position).url);
                        } else {
                            Navigator.openWebPage(Tab_Home2015A.this.getContext(),
                                    newsItems.get(position).title,
                                    newsItems.get(position).url);
                        }
                    } else {
                        MobclickAgent
                                .onEvent(Tab_Home2015A.this.getContext(), "M_NEWS_TOP_" + position);
                        Navigator.openNewsDetail(Tab_Home2015A.this, newsItems.get(position).newsId,
                                newsItems.get(position).title,
                                newsItems.get(position).publishTime,
                                newsItems.get(position).imageUrl,
                                newsItems.get(position).extra);
                    }
                }
            });

            return views.get(position);
        }
    }

    /**
     * Feeds the two-page navigation pager in row 0 with AdFragment pages, each carrying its index
     * under "position".
     */
    class NewsFragmentAdapter extends FragmentPagerAdapter {
        FragmentManager fragmentManager;

        public NewsFragmentAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AdFragment adFragment = new AdFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            adFragment.setArguments(args);

            try {
                // The base class creates or finds the fragment for this slot. One transaction then
                // swaps it for the fresh AdFragment under the same tag and runs at once, so every
                // instantiation yields a new fragment.
                Fragment details = (Fragment) super.instantiateItem(container, position);
                String tag = details.getTag();
                // 用新的fragment替换旧的
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(details);

                ft.add(container.getId(), adFragment, tag);
                ft.attach(adFragment);
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();

            } catch (Exception e) {
                // ignore
            }
            // Any failure above is ignored, and the new fragment is returned as is.
            return adFragment;
        }

        @Override
        public Fragment getItem(int position) {
            AdFragment adFragment = new AdFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            adFragment.setArguments(args);
            return adFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are just the index as text, for example "1" for the second page.
            return "" + position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so a data-set change
            // recreates both pages.
            return POSITION_NONE;
        }
    }

    /**
     * Serves the home list: rows 0 to 2 are the fixed banner, navigation and ad rows, whose
     * articles appear only in the banner, and each later row is one article.
     */
    private class NewsListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // With no news one row remains, so row 0 still shows the default banner.
            return !hasNews() ? 1 : newsItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0, 1 and 2 get their own view types and every later position is type 3, so
            // a recycled view is offered only to a row of the same kind.
            int type = 0;
            if (position == 0) {
                type = 0;
            } else if (position == 1) {
                type = 1;
            } else if (position == 2) {
                type = 2;
            } else {
                type = 3;
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public View getView(int position, View v, ViewGroup arg2) {
            final int itemType = getItemViewType(position);
            if (v == null) {
                v = LayoutInflater.from(Tab_Home2015A.this).inflate(itemLayouts[itemType], null);
            }

            if (itemType == 0) {
                // A recycled view without the pager is inflated again, so row 0 always has one.
                // The activity-wide imagePager, headlineView and imageIndicator are rebound to
                // this row on each bind.
                imagePager = (ViewPager) ViewFinder.findView(v,
                        R.id.a1005_list_imgnews_vp);
                if (imagePager == null) {
                    v = LayoutInflater.from(Tab_Home2015A.this).inflate(itemLayouts[itemType], null);
                    imagePager = (ViewPager) ViewFinder.findView(v,
                            R.id.a1005_list_imgnews_vp);
                }
                imagePager.setLayoutParams(ScreenUtil
                        .getBannerLayoutParams(Tab_Home2015A.this.getContext()));

                // 通过反射替换ViewPager的Scroller以控制滚动速度
                try {
                    // If the field lookup fails, the pager keeps its own scroller.
                    viewPagerField = ViewPager.class.getDeclaredField("mScroller");
                    viewPagerField.setAccessible(true);
                    pagerScroller = new SpeedScroller(imagePager.getContext(),
                            new AccelerateInterpolator());
                    viewPagerField.set(imagePager, pagerScroller);
                    pagerScroller.setScrollDuration(800);
                } catch (Exception e) {
                    // ignore
                }

                headlineView = (TextView) ViewFinder.findView(v,
                        R.id.newsHead);

                // 指示区域
                imageIndicator = (RadioGroup) ViewFinder.findView(v, R.id.home_imgnews_rg);

                final ViewPager navPager = (ViewPager) ViewFinder.findView(v,
                        R.id.a1005_list_nav_vp2);
                final RadioGroup navGroup = (RadioGroup) ViewFinder.findView(v, R.id.home_nav_rg);
                // The navigation pager is set up once: later binds find an adapter already
                // attached and skip this block.
                if (navPager != null && navPager.getAdapter() == null) {
                    ((RadioButton) navGroup.getChildAt(0)).setChecked(true);
                    navPager.setAdapter(fragmentAdapter);
                    navPager.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Stops the list and refresh layout from taking over the gesture, so
                            // horizontal swipes reach the pager. Returning false leaves the event
                            // to the pager itself.
                            v.getParent().requestDisallowInterceptTouchEvent(
                                    true);
                            return false;
                        }
                    });
                    navPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            // State 0 is the idle state, so any drag or settle disables
                            // pull-to-refresh until the pager comes to rest.
                            setRefreshEnabled(state == 0);
                        }

                        @Override
                        public void onPageScrolled(int arg0,
                                                   float arg1, int arg2) {
                        }

                        @Override
                        public void onPageSelected(final int position) {
                            ((RadioButton) navGroup.getChildAt(position)).setChecked(true);
                        }
                    });
                }

                if (!hasNews()) {
                    noViewList();
                } else if (imagePager != null) {
                    // Clearing the adapter first makes the next check pass, so the banner is
                    // rebuilt from the current articles on every bind of row 0.
                    imagePager.setAdapter(null);
                    if ((imagePager.getAdapter() == null)) {
                        initViewList();
                        ((RadioButton) imageIndicator.getChildAt(0)).setChecked(true);
                        imagePager.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // A user touch shortens the scroll to 300 ms; the next page
                                // selection sets it back to 800 ms for automatic turns.
                                pagerScroller.setScrollDuration(300);
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                return false;
                            }
                        });
                        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageScrollStateChanged(int state) {
                                setRefreshEnabled(state == 0);
                            }

                            @Override
                            public void onPageScrolled(int arg0,
                                                       float arg1, int arg2) {
                            }

                            @Override
                            public void onPageSelected(final int position) {
                                // Each page change, by hand or by the tick, updates the headline
                                // and indicator and restarts the countdown. The next automatic
                                // turn therefore comes 5 seconds after the last change.
                                pagerScroller.setScrollDuration(800);
                                headlineView.setText(newsItems.get(position).title);
                                ((RadioButton) imageIndicator.getChildAt(position)).setChecked(true);
                                handler.removeMessages(273);
                                handler.sendEmptyMessageDelayed(273, 5000);
                            }
                        });
                        imagePager.setCurrentItem(0);
                    }
                }
            } else if (itemType == 1) {
                // 导航页，无需处理
            } else if (itemType == 2) {
                // Shows the top ad title from loadAdConfig; a click opens its url, tracked under
                // ADVERT_HOME_T1.
                TextView topAdView = (TextView) ViewFinder.findView(v, R.id.vf);
                topAdView.setText(topAdTitle);
                topAdView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Navigator.openTrackedWebPage(Tab_Home2015A.this, "ADVERT_HOME_T1",
                                topAdTitle, topAdUrl);
                    }
                });
            } else {
                // Article rows inflate a new view each time instead of reusing v, with the layout
                // picked by the article's type. Binding any article row makes the footer visible.
                NewsItem item = newsItems.get(position);
                if (item != null) {
                    footerView.setVisibility(View.VISIBLE);
                }

                // 其他的列表页item
                if (item.type.equals("101")) {
                    // 没有数据 "101"
                    v = LayoutInflater.from(Tab_Home2015A.this).inflate(
                            R.layout.a1005_main_no_data, null);
                } else if (item.type.equals("201")) {
                    // 没有数据 "201"
                    v = LayoutInflater.from(Tab_Home2015A.this).inflate(
                            R.layout.a1005_main_no_data_title, null);
                    TextView title = (TextView) ViewFinder.findView(v,
                            R.id.newsHead);
                    title.setText("\t" + item.title);
                } else {
                    v = LayoutInflater.from(Tab_Home2015A.this).inflate(
                            R.layout.m1010_newslistitems, null);
                    TextView article_headline = (TextView) ViewFinder.findView(v,
                            R.id.newsHead);
                    TextView article_time = (TextView) ViewFinder.findView(v,
                            R.id.newsTime);
                    ImageView article_img = (ImageView) ViewFinder.findView(v,
                            R.id.newsImage);
                    article_headline.setText(item.title);
                    // Type "2" items carry ready-made time text. Other items get a time formatted
                    // from the page's updateTime and the item's publishTime, each left empty if it
                    // cannot be read.
                    if (item.type.equals("2")) {
                        article_time.setText(item.timeText);
                    } else {
                        String lastUpDate = "";
                        String lastUpDateTime = "";
                        try {
                            lastUpDate = newsPage.updateTime;
                        } catch (Exception e) {
                        }
                        try {
                            lastUpDateTime = newsItems.get(position).publishTime;
                        } catch (Exception e) {
                        }
                        article_time.setText(RequestSigner.formatNewsTime(lastUpDate,
                                lastUpDateTime));
                    }

                    article_img.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Articles without an image url hide the image view, so the row shows text
                    // only.
                    if (item.imageUrl != null && !"".equals(item.imageUrl)) {
                        NewsUrlBuilder.loadImage(Tab_Home2015A.this.getContext(), item.imageUrl,
                                article_img, R.drawable.newslist_image_default);
                        article_img.setVisibility(View.VISIBLE);
                    } else {
                        article_img.setVisibility(View.GONE);
                    }
                }
            }
            return v;
        }

        @Override
        public void notifyDataSetChanged() {
            // The banner pages are rebuilt before the rows, so banner and list reflect the same
            // newsItems.
            initViewList();

            super.notifyDataSetChanged();
        }
    }

    /**
     * Unit of work run on a BackgroundTask's worker thread.
     */
    public interface Task {
        void run();
    }

    /**
     * Wraps a Task in an AsyncTask. run() happens off the main thread, and onTaskFinished runs
     * back on the main thread, where views may be touched.
     */
    public class BackgroundTask extends AsyncTask<Object, Void, Void> {
        private Task task;

        @Override
        protected Void doInBackground(Object... params) {
            return runTask(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onTaskFinished(result);
        }

        public BackgroundTask(Task task) {
            this.task = task;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Exceptions from the task are swallowed so onPostExecute still runs. The spinner then
         * stops, and a news task hands on no page.
         */
        protected Void runTask(Object... params) {
            try {
                task.run();
            } catch (Exception e) {
            }
            return null;
        }

        protected void onTaskFinished(Void result) {
            super.onPostExecute(result);
            // Only the news task of a first-page load (its categoryId "0") is applied here, with the
            // page it fetched itself. A loadMore task's page arrives through message 964 instead,
            // and the ad task that runs alongside brings no news.
            if (task instanceof NewsLoadTask && ((NewsLoadTask) task).categoryId.equals("0")) {
                newsPage = ((NewsLoadTask) task).page;
                applyLoadedNews();
            }
        }
    }

    /**
     * Fetches and parses one page of news for its categoryId on the worker thread and keeps the
     * parsed page for onTaskFinished to read.
     */
    public class NewsLoadTask implements Task {
        private String categoryId = null;
        private NewsColumn page;

        public NewsLoadTask(String categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        public void run() {
            String xml = httpClient.fetch(UrlBuilder.buildNewsUrl(Tab_Home2015A.this,
                    categoryId));
            page = newsParser.parseNewsList(getContext(), xml);
            // Only pages other than the first post 964, with the page. The first page is applied
            // by onTaskFinished after the task ends.
            if (!this.categoryId.equals("0")) {
                // obtainMessage targets the main-thread handler, so the append in case 964 runs on
                // the UI thread.
                handler.obtainMessage(964, page).sendToTarget();
            }
        }
    }

    // 获取广告数据
    public class AdLoadTask implements Task {
        @Override
        public void run() {
            // Fetches the ad JSON and stores its detail in adData. It posts no message, and
            // onTaskFinished passes over it.
            String json = httpClient.fetch(UrlBuilder.buildAdUrl(Tab_Home2015A.this));
            adData = newsParser.parseAd(json).detail;
        }
    }

}
