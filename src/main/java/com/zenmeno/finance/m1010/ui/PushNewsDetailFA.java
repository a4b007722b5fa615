/*
 * Shows a swipeable series of news articles passed in through the launching intent, one
 * NewsDetail_F fragment per page, plus a text-size sheet, an optional ad banner, a keep/unkeep
 * menu item and sharing. The intent's parallel lists (ids, titles, times, images, columns) are
 * read once in onCreate, and initViewPager and the adapter index into them by the same page
 * number. Scrolling rebuilds the shared newsModel field for the page in view, and the keep, share
 * and fetch paths all act on that field. onCreate must read the extras before initViewPager and
 * initAdView run, because both read them.
 */
package com.zenmeno.finance.m1010.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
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
import com.zenmeno.finance.common.share.ShareSender;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.common.util.ThemeHelper;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a0000.ui.MainA;
import com.zenmeno.finance.m1010.contract.ShareView;
import com.zenmeno.finance.m1010.dao.NewsDataSource;
import com.zenmeno.finance.m1010.data.NewsModel;
import com.zenmeno.finance.news.fragment.NewsDetail_F;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.common.util.Navigator;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PushNewsDetailFA extends BaseActivity implements ShareView {

    /**
     * Store of kept news. It is scoped by the column name for the magazine column and by oid for
     * every other column (see onCreate).
     */
    private NewsDataSource keepManager;
    private String keepedColumns = null;

    /**
     * Receives message 935 carrying the Menu. onPrepareOptionsMenu posts it 100 ms later, so the
     * keep item's icon and title are set after the menu has been prepared rather than during it.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 935:
                    //每次Activity中的菜单显示的时候，就初始化 keepMenu
                    initKeepMenuItem((Menu) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android accepts window features only before content is added, so this call stays ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1010_vp_main);
        ThemeHelper.applyTheme(this);

        // These five lists are read by index in parallel and are expected to have the same length
        // as newsIds, since the adapter and the scroll listener call get(i) on each of them with
        // one index.
        newsIds = getIntent().getStringArrayListExtra("newsData_ids");
        newsTitles = getIntent().getStringArrayListExtra("newsData_titles");
        newsTimes = getIntent().getStringArrayListExtra("newsData_times");
        newsImages = getIntent().getStringArrayListExtra("newsData_images");
        newsColumns = getIntent().getStringArrayListExtra("newsData_columns");
        column = getIntent().getStringExtra("news_column");
        // Must hold a decimal page index: initViewPager passes it to Integer.parseInt, which
        // throws on a missing or non-numeric value.
        position = getIntent().getStringExtra("news_position");
        source = getIntent().getStringExtra("come4");
        oid = getIntent().getStringExtra("oid");
        keepedColumns = getIntent().getStringExtra("news_keeped_columns");

        if (column != null && column.equals("news_column_magzine")) {
            keepManager = new NewsDataSource(this, column);
        } else {
            keepManager = new NewsDataSource(this, oid);
        }

        // Runs after every extra is read, because it parses position and builds the first
        // newsModel from the lists.
        initViewPager();

        // The page listener returns early when there is only one title, so for a single article
        // this is the only place its id is recorded as read.
        if (newsIds != null && newsIds.size() == 1) {
            recordReadedNewsid(newsIds.get(0));
        }

        //初始化广告
        initAdView();
        webSettingSheet = (RelativeLayout) findViewById(R.id.webview_setting_sheet);
        textSizeGroup = (RadioGroup) findViewById(R.id.webviewsetting_textsize_rg);
        // The saved size is an index 0 to 4 that matches the radio group's child order. A negative
        // value means nothing is saved, and the group keeps its layout default.
        textSize = UserPreferences.getWebViewTextSize(this);
        if (textSize > -1) {
            ((RadioButton) (textSizeGroup).getChildAt(textSize)).setChecked(true);
        }
        // Maps the checked button to an index, smallest 0 through largest 4; an unknown id leaves
        // textSize unchanged. Saving and calling notifyDataSetChanged rebuilds every page, because
        // the adapter returns POSITION_NONE.
        textSizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                switch (checkId) {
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
                    default:
                        break;
                }
                // Nothing is saved until the pager and its adapter exist; the preselection above
                // happens before this listener is attached, so it raises no event.
                if (adapter != null && viewPager != null) {
                    UserPreferences.setWebViewTextSize(PushNewsDetailFA.this, textSize);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private Button adButton;
    private WebView adWebView;
    private String adImageUrl;
    private String adUrl;
    private String adTitle;
    private SharedPreferences adPrefs;
    private RelativeLayout adLayout;

    /**
     * Sets up the ad banner and its click handler. adTitle starts as "" here and stays "" whenever
     * the ad is hidden.
     */
    private void initAdView() {
        adButton = (Button) findViewById(R.id.openAD);
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty ad title is replaced by a single space before the page is opened.
                if ("".equals(adTitle)) {
                    adTitle = " ";
                }
                Navigator.openWebPage(getContext(), adTitle, adUrl);
            }
        });
        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        adWebView = (WebView) findViewById(R.id.ad_wv);
        adPrefs = getSharedPreferences("com.fx678.finance.ad", MODE_MULTI_PROCESS);
        adLayout.setVisibility(View.GONE);
        adTitle = "";
        // The ad shows only when a column is given, the source is not "home2015", the prefs hold a
        // marker equal to the key name, and the list is not the kept-news list. For column "forex"
        // it checks "keyADVERT_forex_DETAIL" == "ADVERT_forex_DETAIL", then reads
        // "urlADVERT_forex_DETAIL", "image_urlADVERT_forex_DETAIL" and "titleADVERT_forex_DETAIL".
        if (column != null
                && !"home2015".equals(source)
                && (("ADVERT_" + column + "_DETAIL").equals(adPrefs.getString("key" + "ADVERT_" + column + "_DETAIL", "")))
                && !"NEWS_SHOU_CANG".equals(keepedColumns) /* 收藏不显示广告  */) {
            adLayout.setVisibility(View.VISIBLE);
            adUrl = adPrefs.getString("url" + "ADVERT_" + column + "_DETAIL", "");
            adImageUrl = adPrefs.getString("image_url" + "ADVERT_" + column + "_DETAIL", "");
            adTitle = adPrefs.getString("title" + "ADVERT_" + column + "_DETAIL", "广告位");
            // Any exception from WebView setup or loading is only printed; the ad layout has
            // already been made visible.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Turns off JavaScript in the ad WebView once the activity is no longer visible.
        if (adWebView != null) {
            adWebView.getSettings().setJavaScriptEnabled(false);
        }
    }


    /**
     * Handles the openAD button the same way as the listener set in initAdView, and finishes the
     * activity for the back view.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.openAD:
                if ("".equals(adTitle)) {
                    adTitle = " ";
                }
                Navigator.openWebPage(this, adTitle, adUrl);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private RelativeLayout webSettingSheet;
    private RadioGroup textSizeGroup;
    private int textSize;
    /**
     * Whether the text-size sheet is showing. The animated path flips it when the slide ends; the
     * pre-Honeycomb path flips it at once.
     */
    private boolean isOpen;

    private SharedPreferences readPrefs;
    private ViewPager viewPager;
    private NewsPagerAdapter adapter;
    private ArrayList<String> newsIds;
    private ArrayList<String> newsTitles;
    private ArrayList<String> newsTimes;
    private ArrayList<String> newsImages;
    private ArrayList<String> newsColumns;
    private String column;
    /**
     * String form of the page index to open first, taken from the intent.
     */
    String position;
    /**
     * The article on the current page. It is used by keeping, sharing and fetchAndKeepNews, and
     * stays null for a multi-article list until the first scroll callback builds it.
     */
    private NewsModel newsModel;
    /**
     * Set through setSharedUrl and null until that is called; shareNews passes it as is.
     */
    private String shareUrl;
    private String source;
    private String oid;

    private void initViewPager() {
        readPrefs = getSharedPreferences("prefs_read_news", MODE_MULTI_PROCESS);
        adapter = new NewsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.keepvPager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(Integer.parseInt(position));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // This method will be invoked when the current page is scrolled
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A single article never changes page, and its newsModel is built once at the end
                // of this method.
                if (newsTitles.size() == 1) {
                    return;
                }
                // newsModel is rebuilt only when the offset is near a page edge rather than on
                // every scroll frame. Each rebuild also re-reads the kept ids through
                // refreshKeepItem.
                if (positionOffset > 0.99 || positionOffset < 0.01) {// 滑动超过 0.99 , 或者 小于 0.01 的时候
                    newsModel = new NewsModel();
                    newsModel.setOid(oid);
                    newsModel.setNews_id(newsIds.get(position));
                    newsModel.setNews_title(newsTitles.get(position));
                    newsModel.setNews_time(newsTimes.get(position));
                    newsModel.setNews_image(newsImages.get(position));
                    newsModel.setNews_column(newsColumns.get(position));

                    // Has an effect only after the delayed handler has captured keepMenuItem.
                    refreshKeepItem();
                }
            }

            // This method will be invoked when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {
                if (newsTitles.size() == 1) return;
                // Marks the newly selected page's article as read.
                recordReadedNewsid(newsIds.get(position));

            }

            // Called when the scroll state changes:
            // SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
            @Override
            public void onPageScrollStateChanged(int state) {
                if (newsTitles.size() == 1) return;
            }
        });


        // The scroll listener skips single-article lists, so the current article is set here
        // instead.
        if (newsIds != null && newsIds.size() == 1) {
            newsModel = new NewsModel();
            newsModel.setOid(oid);
            newsModel.setNews_id(newsIds.get(0));
            newsModel.setNews_title(newsTitles.get(0));
            newsModel.setNews_time(newsTimes.get(0));
            newsModel.setNews_image(newsImages.get(0));
            newsModel.setNews_column(newsColumns.get(0));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.m1010_detail_vp, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // When the helper reports MainA as the top activity this activity just closes;
                // otherwise MainA is started first and this one is finished.
                if (QuoteUtils.isTopActivity(getContext(), "MainA")) {
                    finish();
                } else {
                    //没有创建MainA重新创建MainA
                    Intent intent = new Intent(getContext(), MainA.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.menu_webview_setting:
                if (webSettingSheet != null) {
                    // Above API 10 the sheet slides and isOpen is flipped in the animation's end
                    // callback; older versions just toggle visibility and flip isOpen here.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        createSlideAnimation(webSettingSheet, isOpen);
                    } else {
                        webSettingSheet.setVisibility(isOpen ? View.INVISIBLE : View.VISIBLE);
                        isOpen = !isOpen;
                    }
                }
                break;
            case R.id.menu_keep_news:
                //把当前正在 阅读中 的新闻存储到新闻收藏
                add_delete_keepedNews(item);
                break;

            case R.id.menu_share_news://分享到
                // From API 23 storage permission is checked at runtime before sharing; older
                // versions share directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    shareWithPermission();
                } else {
                    shareNews(newsModel);
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void shareWithPermission() {
        int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
            // When write permission is missing, read and write permissions are requested with
            // request code 1, and no share happens in this call.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            shareNews(newsModel);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is handed to the handler 100 ms later; super.onPrepareOptionsMenu runs twice
        // and the second result is returned.
        Message msg = handler.obtainMessage();
        msg.obj = menu;
        msg.what = 935;
        handler.sendMessageDelayed(msg, 100);
        return super.onPrepareOptionsMenu(menu);
    }


    private MenuItem keepMenuItem;

    /**
     * The icon and title are switched together; add_delete_keepedNews decides its action from the
     * title text, so the two must stay in step.
     */
    private void setKeepItemState(MenuItem item, boolean isKeeped) {
        item.setIcon(isKeeped ? getResources().getDrawable(R.drawable.m1010_icon_webview_keep_on) : getResources().getDrawable(R.drawable.m1010_icon_webview_keep_off));
        item.setTitle(isKeeped ? "取消收藏" : "收藏");
    }

    /**
     * Captures the keep item for later refreshes and shows it as kept when the current article's
     * id is among the kept ids. It does nothing to the item while newsModel or its id is null.
     */
    private void initKeepMenuItem(Menu menu) {
        //对应当前fragment,改变其对应的menu,菜单显示 收藏 or 取消收藏
        keepMenuItem = menu.findItem(R.id.menu_keep_news);
        ArrayList<String> keepedNewsIds = keepManager.getKeepedNewsIds();
        if (newsModel != null && newsModel.getNews_id() != null) {
            setKeepItemState(keepMenuItem, keepedNewsIds.contains(newsModel.getNews_id()));
        }
    }

    /**
     * Same check as initKeepMenuItem, but it uses the captured item and does nothing until that
     * item has been captured.
     */
    private void refreshKeepItem() {
        //对应当前fragment,改变其对应的menu，对是否收藏进行设置初始化
        if (keepMenuItem != null && keepManager != null) {
            ArrayList<String> keepedNewsIds = keepManager.getKeepedNewsIds();
            if (newsModel != null && newsModel.getNews_id() != null) {
                setKeepItemState(keepMenuItem, keepedNewsIds.contains(newsModel.getNews_id()));
            }
        }
    }

    //把当前正在阅读的新闻存储在新闻收藏中，并且更新当前ActionBar中，keepItem的状态
    public void add_delete_keepedNews(MenuItem item) {
        if (item == null) return;

        if (newsModel == null) return;

        // The title is the toggle state: "收藏" adds the current article and "取消收藏" removes it by
        // id; any other title does nothing.
        if ("收藏".equals(item.getTitle().toString())) {
            // An empty title means the page came without its details, so fetchAndKeepNews fetches them
            // before the item is stored.
            if (newsModel.getNews_title().equals("")) {
                fetchAndKeepNews();
            } else {
                keepManager.addKeepedNews(newsModel);
                setKeepItemState(item, true);
                Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
            }

        } else if ("取消收藏".equals(item.getTitle().toString())) {
            keepManager.deleteKeepedNews(newsModel.getNews_id());
            setKeepItemState(item, false);
            Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareNews(NewsModel newsModel) {
        // The share carries the current article's title and shareUrl, with no image path or
        // description.
        ShareSender sender = new ShareSender(this, 10003, newsModel.getNews_title());
        sender.setUrl(shareUrl);
        sender.setImagePath(null);
        sender.setDescription(null);
        sender.send();

    }


    @Override
    public void setSharedUrl(String url) {
        this.shareUrl = url;
    }

    /**
     * Read ids are kept as one comma-joined string under "read_news_id": starting from "",
     * recording "12" then "34" gives ",12,34". Ids already found in the string are not added
     * again.
     */
    public void recordReadedNewsid(String newsid) {
        // Nothing is recorded when the activity got no titles, even if ids exist.
        if (newsTitles == null || newsTitles.size() <= 0) {
            return;
        }
        String readed_newsId = readPrefs.getString("read_news_id", "");

        if (readed_newsId.contains(newsid)) {
            return;
        } else {
            readed_newsId = readed_newsId + "," + newsid;
            // commit writes to disk synchronously before returning.
            readPrefs.edit().putString("read_news_id", readed_newsId).commit();
        }

    }


    /**
     * Slides the sheet by its own height. With height 400, an open sheet moves from 0 to 400 and
     * is then hidden, and a closed one is made visible and moves from 400 to 0. The end callback
     * reads and flips the activity field, not the isOpen parameter.
     */
    public void createSlideAnimation(final View tagView, final Boolean isOpen) {
        ObjectAnimator slider = ObjectAnimator.ofFloat(tagView, "translationY",
                isOpen ? 0f : tagView.getHeight(),
                isOpen ? tagView.getHeight() : 0f)
                .setDuration(300);
        if (!isOpen) {
            tagView.setVisibility(View.VISIBLE);
        }
        slider.start();
        slider.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationStart(animation);
                if (PushNewsDetailFA.this.isOpen) {
                    tagView.setVisibility(View.INVISIBLE);
                }
                PushNewsDetailFA.this.isOpen = !PushNewsDetailFA.this.isOpen;
            }
        });
    }

    /**
     * Creates a fresh fragment for each index, with arguments taken from the parallel lists at
     * that index plus the shared source and oid.
     */
    class NewsPagerAdapter extends FragmentStatePagerAdapter {

        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public NewsDetail_F createFragment(int i) {
            NewsDetail_F fragment = new NewsDetail_F();
            Bundle args = new Bundle();
            args.putString("news_id", newsIds.get(i));
            args.putString("news_title", newsTitles.get(i));
            args.putString("news_time", newsTimes.get(i));
            args.putString("news_image", newsImages.get(i));
            args.putString("news_column", newsColumns.get(i));
            args.putString("come4", source);
            args.putString("oid", oid);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Fragment getItem(int i) {
            return createFragment(i);
        }

        @Override
        public int getCount() {
            // A missing id list gives an empty pager instead of a crash.
            return newsIds != null ? newsIds.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;

        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged call drop and recreate all pages, which
         * is how a new text size reaches pages that are already built.
         */
        @Override
        public int getItemPosition(Object object) {
            // 强制系统不用复用子fragment
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }


    /**
     * Fetches the current article's details by id, sending a signature of the id and the device
     * id. On response code "0" it fills in title, time and image, stores the article and marks the
     * captured keep item as kept. Any other code, or a failure, leaves both the store and the menu
     * unchanged.
     */
    public void fetchAndKeepNews() {


        final String app_key = "YOUR_APP_KEY";
        final String mac = RequestSigner.getDeviceId(getContext());
        final String id = newsModel.getNews_id();
        String sign = RequestSigner.sign(id);
        NetworkClient.getService().getPushNews(app_key, id, mac, sign, new retrofit.Callback<RestModel.NewsModel>() {
            @Override
            public void success(RestModel.NewsModel pushNewsModel, Response response) {
                // The code is compared as the string "0", so a null code in a successful response
                // would throw here.
                if (pushNewsModel.code.equals("0")) {
                    newsModel.setNews_title(pushNewsModel.title);
                    newsModel.setNews_time(pushNewsModel.publish);
                    newsModel.setNews_image(pushNewsModel.image);
                    keepManager.addKeepedNews(newsModel);
                    setKeepItemState(keepMenuItem, true);
                    Toast.makeText(getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });


    }

    @Override
    public void onBackPressed() {
        // Same routing as the home button, after which the default back handling also runs.
        if (QuoteUtils.isTopActivity(getContext(), "MainA")) {
            finish();
        } else {
            //没有创建MainA重新创建MainA
            Intent intent = new Intent(getContext(), MainA.class);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

}
