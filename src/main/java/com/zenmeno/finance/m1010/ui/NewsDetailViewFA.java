/*
 * Shows a swipeable set of news articles, one NewsDetail_F page per entry, built from five
 * parallel string lists passed in the starting Intent and opened at the passed position. onCreate
 * reads those lists and builds the pager. It also marks articles as read in a preferences string,
 * fills an optional ad strip from ad preferences, and wires a text-size sheet that slides over the
 * page. currentNews tracks the article on screen: pager callbacks rebuild it and invalidate the
 * options menu, and the keep icon is then updated through uiHandler shortly after. Sharing passes
 * through a storage-permission request, a background login check and a handler message before
 * ShareHelper receives the link a page reported through setSharedUrl.
 */
package com.zenmeno.finance.m1010.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.ThemeHelper;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a0000.ui.MainA;
import com.zenmeno.finance.m1010.contract.ShareView;
import com.zenmeno.finance.m1010.data.NewsModel;
import com.zenmeno.finance.m1010.dao.NewsDataSource;
import com.zenmeno.finance.m2006.util.ShareHelper;
import com.zenmeno.finance.mxxxx.ui.MXXXXLoginA;
import com.zenmeno.finance.news.fragment.NewsDetail_F;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.util.ArrayList;

/**
 * Implements ShareView so a detail page can hand over the link to share; until it does, sharedUrl
 * stays null.
 */
public class NewsDetailViewFA extends BaseActivity implements ShareView {

    /**
     * True while the text-size sheet is showing. It is flipped at the end of the slide animation,
     * or at once on the pre-Honeycomb path, and both animation end callbacks read it.
     */
    private boolean settingsVisible;
    private RelativeLayout settingsSheet;
    private RadioGroup textSizeGroup;
    private RelativeLayout webviewContainer;
    /**
     * Index 0 to 4 of the chosen size, smallest to largest. It is also used as a child index into
     * textSizeGroup, so the buttons' order in the group must follow the same sequence.
     */
    private int textSize;
    private String sharedUrl;
    /**
     * Written on a worker thread by PrepareShareTask and read on the main thread when uiHandler
     * handles message 1000.
     */
    private boolean shareAllowed = false;

    /**
     * First entry of newsColumns; it picks the keep store and builds the ad preference key.
     */
    private String column;

    private SharedPreferences readPrefs;

    //滑动的ViewPager
    private ViewPager newsViewPager;
    private NewsPagerAdapter pagerAdapter;
    /**
     * Parallel lists: index i of each list describes the same article, so all must be at least as
     * long as newsIds, whose size sets the page count.
     */
    private ArrayList<String> newsIds, newsTitles, newsTimes, newsImages, newsColumns;
    /**
     * Index of the first page to show, kept as text and parsed in setupViewPager; a null or
     * non-numeric value makes parseInt throw there.
     */
    String position;
    /**
     * Store of kept articles, opened for the magazine column or otherwise for oid; prepareMenu and
     * add_delete_keepedNews both use it.
     */
    private NewsDataSource keepedNews;
    /**
     * Article on screen; null until the pager scrolls or the single-article setup runs. Menu
     * preparation and keep toggling do nothing while it is null.
     */
    private NewsModel currentNews;

    /**
     * When this equals "NEWS_SHOU_CANG", setupAd returns before showing any ad.
     */
    private String keepedColumns = null;

    private RelativeLayout adLayout;
    private WebView adWebView;
    private Button openAdButton;
    private SharedPreferences adPrefs;
    private String adTitle, adUrl, adImageUrl;

    //分享推送使用的
    private String come4;
    private String oid;
    private String pid;

    /**
     * Created on the thread that builds the activity, so messages run there. Message 1000 is
     * posted by PrepareShareTask after the login check; message 935 is posted by
     * onPrepareOptionsMenu with the Menu in obj.
     */
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // A logged-in user shares the current article with the link the page supplied.
                    if (shareAllowed) {
                        shareNews(currentNews);
                    } else {
                        // Not logged in: the login screen opens; sharing is tapped again afterwards.
                        startActivity(new Intent(getContext(), MXXXXLoginA.class));
                    }
                    break;
                case 935:
                    // Runs after onPrepareOptionsMenu has returned, so the keep icon reflects the
                    // currentNews of that moment.
                    prepareMenu((Menu) msg.obj);
                    break;
            }
        }
    };

    /**
     * Reads the login state off the main thread, then hands control back through uiHandler so the
     * share or login screen starts on the main thread. The result is always null, and the pre and
     * post hooks only call super.
     */
    class PrepareShareTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            shareAllowed = UserPreferences.isLoggedIn(NewsDetailViewFA.this);
            uiHandler.sendEmptyMessage(1000);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts an analytics session for this screen; onPause ends it, so the two calls stay
        // paired.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 控制无标题
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //requestWindowFeature本函数声明该Activity不包含标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title window feature is requested before any content view is set, because the
        // platform allows window features only before that point.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1010_vp_main);
        ThemeHelper.applyTheme(this);

        // 根据点击条目，获取新闻条目中的各个相关信息
        //getIntent得到Intent对象并获得包含的信息，getStringArrayListExtra解析得到的数组，并转换成Arraylist的形式存储再变量中
        newsIds = getIntent().getStringArrayListExtra("newsData_ids");
        // Each list comes from a separate extra; the caller must send all five with matching
        // lengths.
        newsTitles = getIntent().getStringArrayListExtra("newsData_titles");
        newsTimes = getIntent().getStringArrayListExtra("newsData_times");
        newsImages = getIntent().getStringArrayListExtra("newsData_images");
        newsColumns = getIntent().getStringArrayListExtra("newsData_columns");

        //得到栏目
        column = newsColumns.get(0);

        position = getIntent().getStringExtra("news_position");  //获取位置信息

        come4 = getIntent().getStringExtra("come4");
        oid = getIntent().getStringExtra("oid");
        pid = getIntent().getStringExtra("pid");

        keepedColumns = getIntent().getStringExtra("news_keeped_columns");

        // Magazine articles are kept under the column name; every other column is kept under oid.
        if (column != null && column.equals("news_column_magzine")) {
            keepedNews = new NewsDataSource(this, column);
        } else {
            keepedNews = new NewsDataSource(this, oid);
        }

        // Must run before recordReadedNewsid, because readPrefs is assigned inside setupViewPager.
        setupViewPager();

        // singleNews filter
        if (newsIds != null && newsIds.size() == 1) {
            // The pager listeners return early when there is one title, so a single article is
            // marked as read here.
            recordReadedNewsid(newsIds.get(0));
        }

        setupAd();

        settingsSheet = (RelativeLayout) findViewById(R.id.webview_setting_sheet);
        webviewContainer = (RelativeLayout) findViewById(R.id.webview_space);
        textSizeGroup = (RadioGroup) findViewById(R.id.webviewsetting_textsize_rg);


        textSize = UserPreferences.getWebViewTextSize(this);
        // A negative stored size leaves every button unchecked. For example, a stored 2 checks the
        // third child.
        if (textSize > -1) {
            ((RadioButton) textSizeGroup.getChildAt(textSize)).setChecked(true);
        }

        textSizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button id to its size index; an unknown id leaves textSize unchanged.
                switch (checkedId) {
                    case R.id.textsize_smallest:
                        textSize = 0;
                        break;
                    case R.id.textsize_smaller:
                        textSize = 1;
                        break;
                    case R.id.textsize_normal:
                        textSize = 2;
                        break;
                    case R.id.textsize_larger:
                        textSize = 3;
                        break;
                    case R.id.textsize_largest:
                        textSize = 4;
                        break;
                }

                if (pagerAdapter != null && newsViewPager != null) {
                    // Saves the size, then notifies the adapter. Because getItemPosition returns
                    // POSITION_NONE, every page is rebuilt and can pick up the new size.
                    UserPreferences.setWebViewTextSize(NewsDetailViewFA.this, textSize);
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });

        // A tap on the page area toggles the text-size sheet in the same way as the settings menu
        // item.
        webviewContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (settingsSheet != null) {

                    // createFadeAnimation is called first and reads settingsVisible before
                    // createSlideAnimation's end callback flips it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        createFadeAnimation(webviewContainer, settingsVisible);
                        createSlideAnimation(settingsSheet, settingsVisible);
                    } else {
                        // Without property animators, both views switch visibility at once and the
                        // flag flips immediately.
                        webviewContainer.setVisibility(settingsVisible ? View.INVISIBLE : View.VISIBLE);
                        settingsSheet.setVisibility(settingsVisible ? View.INVISIBLE : View.VISIBLE);
                        settingsVisible = settingsVisible ? false : true;

                    }
                }

            }
        });

    }


    /**
     * Hides the ad strip, then, when a column is known, looks up ad entries in the ad preferences.
     * The column's own ad is shown when its entry exists; the home-top ad may then overwrite the
     * fields. Either early return, taken when the list came from kept news, leaves the strip
     * hidden.
     */
    private void setupAd() {

        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);

        adLayout.setVisibility(View.GONE);

        if (column != null) {
            openAdButton = (Button) findViewById(R.id.openAD);
            openAdButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // An empty title is passed on as a single space.
                    if("".equals(adTitle)) {
                        adTitle = " ";
                    }
                    Navigator.openWebPage(getContext(), adTitle, adUrl);
                    // The analytics event name is the same string as the ad preference key.
                    String adColumn = "ADVERT_" + column + "_DETAIL";
                    MobclickAgent.onEvent(getContext(),adColumn);
                }
            });

            adWebView = (WebView) findViewById(R.id.ad_wv);

            adPrefs = getSharedPreferences("com.fx678.finance.ad", Context.MODE_MULTI_PROCESS);

            // Starts empty, so without a matching ad the click handler passes a single space as
            // the title.
            adTitle = "";

            // For example, column "HOME_NEWS_TOP" gives key "ADVERT_HOME_NEWS_TOP_DETAIL", and the
            // check reads the preference named "keyADVERT_HOME_NEWS_TOP_DETAIL".
            String key = "ADVERT_" + column + "_DETAIL";

            // An entry counts as present only when the stored value equals the key itself; a
            // missing value reads as "" and fails.
            if (key.equals(adPrefs.getString("key" + key, ""))) {

                if("NEWS_SHOU_CANG".equals(keepedColumns)) {
                    return;
                }

                adLayout.setVisibility(View.VISIBLE);

                adUrl = adPrefs.getString("url" + key, "");
                adImageUrl = adPrefs.getString("image_url" + key, "");
                // When no title is stored, a fixed default title is used.
                adTitle = adPrefs.getString("title" + key, "广告位");

                try {
                    adWebView.getSettings().setJavaScriptEnabled(true);
                    adWebView.getSettings().setSupportZoom(true);
                    adWebView.getSettings().setBuiltInZoomControls(true);
                    // The ad view loads the stored image address as its page.
                    adWebView.loadUrl(adImageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            key = "ADVERT_HOME_NEWS_TOP_DETAIL";
            // For column HOME_NEWS_TOP this key equals the one built above, so both blocks read
            // the same entries.
            if (key.equals(adPrefs.getString("key" + key, ""))
                    && column.equals("HOME_NEWS_TOP")) {

                if("NEWS_SHOU_CANG".equals(keepedColumns)) {
                    return;
                }

                adLayout.setVisibility(View.VISIBLE);

                adUrl = adPrefs.getString("url" + key, "");
                adImageUrl = adPrefs.getString("image_url" + key, "");
                adTitle = adPrefs.getString("title" + key, "广告位");


                try {
                    adWebView.getSettings().setJavaScriptEnabled(true);
                    adWebView.getSettings().setSupportZoom(true);
                    adWebView.getSettings().setBuiltInZoomControls(true);
                    adWebView.loadUrl(adImageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adWebView != null) {
            // JavaScript is switched off for the ad view once the screen is no longer visible.
            adWebView.getSettings().setJavaScriptEnabled(false);
        }
    }

    // OnClick事件监听
    public void onClick(View v) {
        // Only the back view is handled here; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    //设置ViewPager
    private void setupViewPager() {

        // Read-article ids are stored as one comma-joined string under "read_news_id".
        readPrefs = getSharedPreferences("prefs_read_news", Context.MODE_MULTI_PROCESS);

        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());

        //获取该Activity里面的ViewPager组件，并强制转换为ViewPager，绑定监听器
        newsViewPager = (ViewPager) findViewById(R.id.keepvPager);
        newsViewPager.setAdapter(pagerAdapter);
        // The listener is attached after this jump, so the jump itself is not recorded as read by
        // onPageSelected.
        newsViewPager.setCurrentItem(Integer.parseInt(position));

        newsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A single article has no neighbours; its state is set once at the end of this
                // method instead.
                if (newsTitles.size() == 1) {
                    return;
                }

                // Only offsets near a page edge rebuild state, which skips the many mid-swipe
                // calls. For example, offset 0.5 does nothing, while offset 0 with position 3
                // builds currentNews from index 3 of every list.
                if (positionOffset > 0.99 || positionOffset < 0.01) { //减少onPageScrolled调用次数,提升效率。

                    // 1. 重置 CurrentNews 数据
                    currentNews = new NewsModel();
                    currentNews.setOid(oid);
                    currentNews.setPid(pid);
                    currentNews.setNews_id(newsIds.get(position));
                    currentNews.setNews_title(newsTitles.get(position));
                    currentNews.setNews_time(newsTimes.get(position));
                    currentNews.setNews_image(newsImages.get(position));
                    currentNews.setNews_column(newsColumns.get(position));

                    // Invalidates the menu so the keep icon follows the new article.
                    refreshNews();
                }
            }

            public void onPageSelected(int position) {
                if (newsTitles.size() == 1) {
                    return;
                }

                // Marks each page the pager settles on as read.
                recordReadedNewsid(newsIds.get(position));

            }

            public void onPageScrollStateChanged(int state) {
                if (newsTitles.size() == 1) {
                    return;
                }
            }

        });

        // With one article, the scroll callbacks return early, so currentNews is filled here from
        // index 0.
        if (newsIds != null && newsIds.size() == 1) {

           // 1. 重置 CurrentNews 数据
            currentNews = new NewsModel();
            currentNews.setOid(oid);
            currentNews.setPid(pid);
            currentNews.setNews_id(newsIds.get(0));
            currentNews.setNews_title(newsTitles.get(0));
            currentNews.setNews_time(newsTimes.get(0));
            currentNews.setNews_image(newsImages.get(0));
            currentNews.setNews_column(newsColumns.get(0));
        }


    }

    /**
     * Builds a new NewsDetail_F for each page from the parallel lists. The state-saving base class
     * keeps state for pages that leave the screen and recreates their fragments later.
     */
    class NewsPagerAdapter extends FragmentStatePagerAdapter {

        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public NewsDetail_F createDetailFragment(int position) {
            NewsDetail_F fragment = new NewsDetail_F();
            //收到的列表数据
            Bundle args = new Bundle();
            // The page reads its article from these arguments; come4, oid and pid are the same for
            // every page.
            args.putString("news_id", newsIds.get(position));
            args.putString("news_title", newsTitles.get(position));
            args.putString("news_time", newsTimes.get(position));
            args.putString("news_image", newsImages.get(position));
            args.putString("news_column", newsColumns.get(position));
            args.putString("come4", come4);
            args.putString("oid",oid);
            args.putString("pid",pid);


            fragment.setArguments(args);


            //加载广告页
            fragment.setOnDetailReadyListener(new NewsDetail_F.OnDetailReadyListener() {

                @Override
                public void onDetailReady(boolean hasReady) {
                    // A page reporting ready reloads the ad only when the ad view exists.
                    if(hasReady && adWebView != null) {
                        // Every fragment reports readiness, so the ad page reloads once for each
                        // article that finishes loading. adWebView stays null when column is null.
                        adWebView.loadUrl(adImageUrl);
                    }
                }
            });

            return fragment;
        }

        @Override
        public Fragment getItem(int position) {


            return createDetailFragment(position);
        }

        @Override
        public int getCount() {

            // A missing id list gives an empty pager instead of throwing.
            return newsIds != null ? newsIds.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {


            return null;
        }

        // 获得View对应的Item位置，重要方法
        @Override
        public int getItemPosition(Object object) {

            // Reports every page as changed, so notifyDataSetChanged recreates all pages; the
            // text-size change relies on this.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

    }

    //创建菜单
    public boolean onCreateOptionsMenu(Menu menu) {


        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.m1010_detail_vp, menu);

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // When opened from a push and the main screen is not on top, the main screen is
                // started first so finishing does not leave the app empty.
                if (come4 != null && come4.equals("xg_push") && !QuoteUtils.isTopActivity(getContext(), "MainA")) {
                    Intent intent = new Intent(getContext(), MainA.class);
                    startActivity(intent);
                }

                finish();
                break;

            case R.id.menu_webview_setting:
                // Same toggle as a tap on the page area; settingsSheet is set in onCreate.
                if (settingsSheet != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        createFadeAnimation(webviewContainer, settingsVisible);
                        createSlideAnimation(settingsSheet, settingsVisible);
                    } else {
                        webviewContainer.setVisibility(settingsVisible ? View.INVISIBLE : View.VISIBLE);
                        settingsSheet.setVisibility(settingsVisible ? View.INVISIBLE : View.VISIBLE);
                        settingsVisible = settingsVisible ? false : true;
                    }
                }
                break;

            case R.id.menu_keep_news:
                add_delete_keepedNews(item);
                break;

            case R.id.menu_share_news:
                // Storage permission is asked at run time only on Android M and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Asks for storage access first; older systems grant it at install, so they
                    // share directly.
                    requestShareWithPermission();
                } else {
                    shareNews(currentNews);
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }



    private void requestShareWithPermission() {
        // Only the write permission is checked, but read and write are both requested under code
        // 1, which onRequestPermissionsResult matches.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            shareNews(currentNews);
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result decides, and that result belongs to the read permission
                // because it is listed first in the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PrepareShareTask shareTask = new PrepareShareTask();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // On Honeycomb and later the task runs on the shared thread pool.
                        shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        shareTask.execute();
                    }
                } else {
                    Toast.makeText(this, "需要保存图片，请授权", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (!"column_hq_news".equals(column) && "column_hq_news_yb".equals(column)) {
        }
        // The keep icon update is posted 100 ms later as message 935 instead of running inline,
        // and it carries this same Menu object.
        Message prepareMsg = uiHandler.obtainMessage();
        prepareMsg.obj = menu;
        prepareMsg.what = 935;
        uiHandler.sendMessageDelayed(prepareMsg, 100);
        return super.onPrepareOptionsMenu(menu);
    }

    private void updateKeepIcon(MenuItem keep, boolean collected) {
        // The title set here is what add_delete_keepedNews reads back to decide whether to add or
        // remove.
        keep.setIcon(collected ? (getResources().getDrawable(R.drawable.m1010_icon_webview_keep_on)) : (getResources().getDrawable(R.drawable.m1010_icon_webview_keep_off)));
        keep.setTitle(collected ? "取消收藏" : "收藏");
    }

    private void prepareMenu(Menu menu) {
        MenuItem keep = menu.findItem(R.id.menu_keep_news);
        if (keep != null && currentNews != null) {
            // The article counts as kept when its id appears in the store's list of kept ids.
            updateKeepIcon(keep, keepedNews.getKeepedNewsIds().contains(currentNews.getNews_id()));
        }
    }

    // The shown article changed: the menu's keep state is prepared again for it.
    private void refreshNews() {
        supportInvalidateOptionsMenu();
    }

    // 收藏删除监听器
    public void add_delete_keepedNews(MenuItem keep) {
        // A tap before any article is known is ignored.
        if (keep == null || currentNews == null) {
            return;
        }

        // The action is chosen from the item's current title, so these strings must match the ones
        // updateKeepIcon sets; any other title does nothing.
        if ("收藏".equals(keep.getTitle().toString())) {
            keepedNews.addKeepedNews(currentNews);
            updateKeepIcon(keep, true);
            Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
        } else if ("取消收藏".equals(keep.getTitle().toString())) {
            keepedNews.deleteKeepedNews(currentNews.getNews_id());
            updateKeepIcon(keep, false);
            Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareNews(NewsModel currentNews) {
        // Shares whatever link a page last passed to setSharedUrl, together with the current
        // title.
        ShareHelper.shareLink(this, sharedUrl, currentNews.getNews_title());
    }

    @Override
    public void setSharedUrl(String sharedUrl) {
        this.sharedUrl = sharedUrl;
    }

    public void recordReadedNewsid(String currentId) {
        // singleNews filter
        if (newsTitles == null || newsTitles.size() <= 0) {
            return;
        }
        // Appends with a leading comma. For example, "" becomes ",a1", then ",a1,b2"; an id is
        // appended only when the stored string does not already contain it.
        String id = readPrefs.getString("read_news_id", "");
        if (!id.contains(currentId)) {
            id += ("," + currentId);
            readPrefs.edit().putString("read_news_id", id).commit();
        }
    }

    public void createSlideAnimation(final View view, Boolean isVisible) {
        // Showing slides from the view's height to 0; hiding slides from 0 to the height. For a
        // 300-pixel sheet, showing animates translationY from 300 to 0 over 200 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", new float[]{isVisible ? 0 : view.getHeight(), isVisible ? view.getHeight() : 0}).setDuration(200);
        // The sheet must be visible before it starts sliding in.
        if (!isVisible) view.setVisibility(View.VISIBLE);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationStart(animation);
                if (settingsVisible) view.setVisibility(View.INVISIBLE);
                // This end callback is where the shared flag flips on the Honeycomb-and-later
                // path.
                settingsVisible = settingsVisible ? false : true;
            }

        });
    }

    public void createFadeAnimation(final View view, Boolean isVisible) {
        // With a single target value, alpha animates from its current value to 0.5 when showing
        // and to 0 when hiding.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", new float[]{isVisible ? 0 : 0.5f}).setDuration(200);
        if (!isVisible) view.setVisibility(View.VISIBLE);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationStart(animation);
                if (settingsVisible) view.setVisibility(View.INVISIBLE);
            }

        });
    }

    @Override
    public void onBackPressed() {

        // Back follows the same push rule as the home button, so a push-opened article returns to
        // the main screen.
        if (come4 != null && come4.equals("xg_push") && !QuoteUtils.isTopActivity(getContext(), "MainA")) {
            Intent intent = new Intent(getContext(), MainA.class);
            startActivity(intent);
        }

        finish();
        super.onBackPressed();
    }
}
