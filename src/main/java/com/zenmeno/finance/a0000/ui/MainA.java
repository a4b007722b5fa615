/*
 * Main tab screen of the app: it hosts five tab activities, a full-width left drawer that shows a
 * launch ad image, and app-wide startup work. onCreate builds the tabs and drawer, optionally
 * enables push, schedules an update check through messageHandler, and stores the list of market
 * key/name pairs, first from resources and then from a server response. The ad path goes from the
 * drawer listener to loadAd, then to either message 801 or AdImageTask, and both end by setting
 * adImageView from a PNG named screenKey + "v" + adVersion + ".png". Storage and calendar
 * permission requests share request code 1, and onRequestPermissionsResult tells them apart by the
 * first requested permission.
 */
package com.zenmeno.finance.a0000.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.zenmeno.finance.MyApplication;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.util.AppUtil;
import com.zenmeno.finance.common.util.ImageLoader;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.common.util.ThemeHelper;
import com.zenmeno.finance.common.util.UpdateManager;
import com.zenmeno.finance.common.util.UrlBuilder;
import com.zenmeno.finance.a1005.ui.Tab_Home;
import com.zenmeno.finance.a1006.fragment.PricelistSlidingF;
import com.zenmeno.finance.a1006.ui.Tab_PriceListC;
import com.zenmeno.finance.m1006.ui.M1006FA;
import com.zenmeno.finance.m1010.ui.M1010_NewsA;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.mxxxx.ui.MXXXXListA;
import com.zenmeno.finance.common.util.NetworkUtils;

import java.io.InputStream;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainA extends BaseTabActivity {
    /**
     * Handler from the update dialog; it is set by the listener in message 273 before
     * checkStoragePermission runs, and message 2 sent to it lets the update continue.
     */
    private Handler permissionHandler;
    /**
     * uptimeMillis of the last back press that showed the exit toast; 0 means no such press yet.
     */
    private long lastBackPressTime;
    private SharedPreferences settingsPrefs;
    private ImageView adImageView;
    private Bitmap adBitmap;
    /**
     * Bitmap loaded from the saved ad file; while it is null, the drawer listener closes the
     * drawer and retries loadAd.
     */
    private Bitmap cachedAdBitmap;
    /**
     * Preference key suffix for this screen size, such as "ADVERT_LAUNCH_720_1280", set once in
     * onCreate and used by every ad lookup.
     */
    private String screenKey;
    private String adVersion;
    /**
     * Ad version last downloaded successfully; when it equals adVersion, the saved file is reused
     * instead of downloaded.
     */
    private String oldAdVersion;
    private String adUrl;
    private String adLink;
    private String adEventId;
    /**
     * Static so that the changeToTabN methods can switch tabs without an instance; it holds the
     * tab host of the most recently created MainA.
     */
    private static TabHost tabHost;
    public static DrawerLayout drawer_layout_logo;
    public static RelativeLayout main_left_drawer_layout;
    /**
     * True on every tab except "tab1"; while true, every drawer callback closes the drawer again,
     * so the drawer only stays open on the first tab.
     */
    public static boolean drawerlayout_flag;
    private TypedArray tabImages;
    private String currentTab = "tab2";
    private String[] tabNames;
    private String[] tabSpecs;
    private GregorianCalendar firstOpenCalendar;
    private GregorianCalendar currentCalendar;
    private SharedPreferences prefs;
    private String adTitle;
    String adFileName;
    private String comeFrom;
    private boolean firstOpen;
    private String homeVersion;
    /**
     * Runs on the main thread: 801 shows the cached ad, 18 and 35 open and close the drawer, and
     * 273 starts the update check.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            switch(message.what) {
                case 801:
                    // The file name must match the one AdImageTask writes: screenKey + "v" +
                    // adVersion + ".png". If the file cannot be loaded, it is downloaded again.
                    MainA.this.cachedAdBitmap = AppUtil.loadBitmap(MainA.this.screenKey + "v" + MainA.this.adVersion + ".png");
                    if(MainA.this.cachedAdBitmap != null) {
                        MainA.this.adImageView.setImageBitmap(MainA.this.cachedAdBitmap);
                    } else {
                        MainA.this.downloadAd(MainA.this.adUrl);
                    }

                    return;
                case 18:
                    MainA.drawer_layout_logo.openDrawer(MainA.main_left_drawer_layout);
                    return;
                case 35:
                    MainA.drawer_layout_logo.closeDrawer(MainA.main_left_drawer_layout);
                    return;
                case 273:
                    UpdateManager updateManager = new UpdateManager();
                    updateManager.checkUpdate(MainA.this, false);
                    // The listener is attached only on Android M and later, because storage
                    // permission has to be requested at runtime only there.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        updateManager.setListener(new UpdateManager.UpdateListener() {
                            public void onUpdateConfirmed(Handler handler) {
                                MainA.this.permissionHandler = handler;
                                MainA.this.checkStoragePermission();
                            }
                        });
                    }
            }
        }
    };
    /**
     * The storage request is recognised in onRequestPermissionsResult by its first entry, so the
     * order here matters.
     */
    private String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private RequestQueue requestQueue = null;
    /**
     * Indexed 0 to 4 by initTabs in step with the three resource arrays, so tab i launches
     * tabClasses[i].
     */
    private Class[] tabClasses = new Class[]{ Tab_Home.class, Tab_PriceListC.class, M1010_NewsA.class, M1006FA.class, MXXXXListA.class};

    /**
     * Builds the ad key from the real display size and keeps it only if the ad preferences store
     * that same key under "key" + key. Example: on 1080x1920 the key is "ADVERT_LAUNCH_1080_1920",
     * and with no matching "keyADVERT_LAUNCH_1080_1920" entry the result is
     * "ADVERT_LAUNCH_720_1280". It also sets the prefs field, which loadAd and the drawer listener
     * read later.
     */
    public synchronized String initScreenSize(){
        prefs = this.getSharedPreferences("com.fx678.finance.ad", Context.MODE_MULTI_PROCESS);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        String screenSign = "ADVERT_LAUNCH_" + metrics.widthPixels + "_" + metrics.heightPixels;
        if(!screenSign.equals(prefs.getString("key"+screenSign, ""))){
            screenSign = "ADVERT_LAUNCH_720_1280";
        }
        return screenSign;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a0000_main_a);
        MyApplication.isMainRunning = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ThemeHelper.applyTheme(this);
        // Read before initTabs, which uses comeFrom to choose the starting tab.
        comeFrom = getIntent().getStringExtra("come4");
        initTabs();
        if(UserPreferences.isNotifySwitch(this)){
            registerPush();
        }
        initDrawer();
        screenKey = initScreenSize();
        // The update check is delayed by one second through the handler instead of running during
        // onCreate.
        messageHandler.sendEmptyMessageDelayed(273, 1000L);
        firstOpenCalendar = new GregorianCalendar();
        currentCalendar = new GregorianCalendar();
        //获取Preferences对象
        settingsPrefs = getSharedPreferences("htsetting", Context.MODE_MULTI_PROCESS);
        //设置文件默认是第一次打开
        firstOpen = settingsPrefs.getBoolean("FirstMarkOpen", true);
        // The queue must exist before fetchHomeConfig adds its request.
        requestQueue = Volley.newRequestQueue(this);

        // On first launch the market list comes from bundled resources, so it can be read before
        // the server answers.
        if(firstOpen){
            saveDefaultMarkData();
        }
        // Both branches fetch the server config; only the first launch also clears the flag and
        // stores the first-open time under "MarkNewTime".
        if(firstOpen){
            settingsPrefs.edit().putBoolean("FirstMarkOpen", false).commit();
            long openTime = firstOpenCalendar.getTimeInMillis();
            settingsPrefs.edit().putLong("MarkNewTime", openTime).commit();
            fetchHomeConfig();
        }else{
            fetchHomeConfig();
        }
    }

    protected void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
        // Only index 1, the market tab, gets its colours set here, from the dark-mode preference.
        if(tabHost.getCurrentTab() == 1){
            if(UserPreferences.isDarkMode(this)){
                findViewById(R.id.divider_line).setBackgroundResource(R.drawable.divider_bg_night);
                setNotifyWindowColor(R.color.top_notify_night);
                findViewById(android.R.id.tabs).setBackgroundResource(R.drawable.bottombar_bg_night);
            }else{
                findViewById(R.id.divider_line).setBackgroundResource(R.drawable.divider_bg);
                setNotifyWindowColor(R.color.top_notify);
                findViewById(android.R.id.tabs).setBackgroundResource(R.drawable.bottombar_bg);
            }
        }
    }

    public void onPause() {
        super.onPause();
        // Drops a pending ad-display message, so the ad is not loaded while the activity is
        // paused.
        messageHandler.removeMessages(801);
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        MyApplication.isMainRunning = false;
        // Static flags outlive the activity, so they are reset here for the next instance.
        PricelistSlidingF.detailStyle = false;
        super.onDestroy();
    }

    private void initTabs() {
        this.tabNames = this.getResources().getStringArray(R.array.a1001_tabs_name);
        this.tabSpecs = this.getResources().getStringArray(R.array.a1001_tabSpec);
        this.tabImages = this.getResources().obtainTypedArray(R.array.a1001_tabSpecImgs);
        this.tabHost = this.getTabHost();
        Tab_PriceListC.pageFlag = "hq";
        // Assumes each of the three resource arrays has at least five entries; fewer would throw
        // when the tabs are built.
        for(int i = 0; i < 5; ++i) {
            Intent tabSub = new Intent(this, this.tabClasses[i]);
            TabHost.TabSpec tab = this.tabHost.newTabSpec(this.tabSpecs[i]).setIndicator(this.createTabView(i)).setContent(tabSub);
            this.tabHost.addTab(tab);
        }
        // Opening from an "alert_notify" intent starts on index 1, the market tab; any other
        // source, including a missing extra, starts on index 0.
        if(comeFrom != null && comeFrom.equals("alert_notify")) {
            this.tabHost.setCurrentTab(1);
        } else {
            this.tabHost.setCurrentTab(0);
        }
        // Attached after the starting tab is chosen, so the first selection does not run this
        // listener and drawerlayout_flag keeps its current static value.
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                MainA.drawerlayout_flag = true;
                // The branches match tab ids from the a1001_tabSpec array; an id outside "tab1" to
                // "tab5" only sets drawerlayout_flag to true.
                if("tab1".equals(tabId)) {
                    MainA.this.applyTabTheme(tabId);
                    MainA.drawerlayout_flag = false;
                    MobclickAgent.onEvent(MainA.this, "M_HOME");
                } else if("tab2".equals(tabId)) {
                    if(UserPreferences.isDarkMode(MainA.this)) {
                        MainA.this.applyTabTheme(tabId);
                    } else {
                        MainA.this.applyTabTheme(tabId);
                    }
                    MobclickAgent.onEvent(MainA.this, "M_MARKET");
                    Tab_PriceListC.pageFlag = "hq";
                } else if("tab3".equals(tabId)) {
                    MainA.this.applyTabTheme(tabId);
                    MobclickAgent.onEvent(MainA.this, "M_NEWS");
                } else if("tab4".equals(tabId)) {
                    MainA.this.applyTabTheme(tabId);
                    MobclickAgent.onEvent(MainA.this, "M_ABOUT_UPDATE");
                } else if("tab5".equals(tabId)) {
                    MainA.this.applyTabTheme(tabId);
                    MobclickAgent.onEvent(MainA.this, "M_WO");
                }

            }
        });
    }

    /**
     * Storage and calendar requests both use request code 1, so the first requested permission
     * tells them apart. A grant result of 0 is PERMISSION_GRANTED, and message 2 lets the waiting
     * update flow continue through the handler saved from the update listener. An interrupted
     * request delivers empty arrays and counts as cancelled.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request returns empty arrays and does nothing here.
        if(grantResults.length == 0) {
        } else if(permissions[0].equals(this.storagePermissions[0])) {
            switch(requestCode) {
                case 1:
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        this.permissionHandler.sendEmptyMessage(2);
                    } else {
                        Toast.makeText(this, "如需升级，请授权", Toast.LENGTH_LONG).show();
                    }
                default:
            }
        } else {
            switch(requestCode) {
                case 1:
                    if(grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "如需设置闹钟提醒，请授权", Toast.LENGTH_LONG).show();
                    }

                    break;
                default:
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Every call sets the night divider, notify colour and bottom bar, whatever tabId is; only
     * currentTab depends on the argument.
     */
    private void applyTabTheme(String tabId) {
        findViewById(R.id.divider_line).setBackgroundResource(R.drawable.divider_bg_night);
        setNotifyWindowColor(R.color.top_notify_night);
        findViewById(android.R.id.tabs).setBackgroundResource(R.drawable.bottombar_bg_night);
        this.currentTab = tabId;
    }

    /**
     * position indexes both tabImages and tabNames, so both arrays must list the tabs in the same
     * order as tabClasses.
     */
    private View createTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.tabview_img_text, null);
        ImageView imgIcon = (ImageView)view.findViewById(R.id.img);
        imgIcon.setImageDrawable(this.tabImages.getDrawable(position));
        TextView tabName = (TextView)view.findViewById(R.id.titletab);
        tabName.setText(this.tabNames[position]);
        return view;
    }

    /**
     * The changeToTabN methods use zero-based indices, so changeToTab1 selects index 0; they need
     * initTabs to have run in some instance first.
     */
    public static void changeToTab1() {
        tabHost.setCurrentTab(0);
    }

    public static void changeToTab2() {
        tabHost.setCurrentTab(1);
    }

    public static void changeToTab3() {
        tabHost.setCurrentTab(2);
    }

    public static void changeToTab4() {
        tabHost.setCurrentTab(3);
    }

    public static void changeToTab5() {
        tabHost.setCurrentTab(4);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the new intent, but comeFrom is read only in onCreate, so a
        // new intent does not change the current tab.
        setIntent(intent);
    }

    public void onClick(View view) {
        switch(view.getId()) {
            // Clicking the ad logs the generic launch event and the ad's own key, closes the
            // drawer, and opens adLink with adTitle, both filled by loadAd.
            case R.id.ad_imageview:
                MobclickAgent.onEvent(this, "ADVERT_LAUNCH");
                MobclickAgent.onEvent(this, this.adEventId);
                drawer_layout_logo.closeDrawer(main_left_drawer_layout);
                Navigator.openWebPage(this, this.adTitle, this.adLink);
                return;
            default:
        }
    }

    private void initDrawer() {
        adImageView = (ImageView) findViewById(R.id.ad_imageview);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        main_left_drawer_layout = (RelativeLayout) this.findViewById(R.id.main_left_drawer_layout);
        main_left_drawer_layout.setGravity(GravityCompat.START);
        ViewGroup.LayoutParams param = main_left_drawer_layout.getLayoutParams();
        // The drawer panel is given the full screen width, so when open it covers the tab content.
        param.width = screenWidth;
        main_left_drawer_layout.setLayoutParams(param);
        drawer_layout_logo = (DrawerLayout) findViewById(R.id.drawer_layout_logo);
        drawer_layout_logo.addDrawerListener(new DrawerLayout.DrawerListener() {
            // Any state change while no ad bitmap is cached closes the drawer and starts loadAd,
            // but only if this screen size has its own ad key stored; otherwise the drawer stays
            // closed.
            public void onDrawerStateChanged(int i) {
                if(drawerlayout_flag) {
                    drawer_layout_logo.closeDrawer(main_left_drawer_layout);
                }
                if(cachedAdBitmap==null){
                    drawer_layout_logo.closeDrawer(main_left_drawer_layout);
                    if(screenKey.equals(prefs.getString("key"+screenKey, ""))){
                        loadAd();
                    }
                }
            }

            public void onDrawerSlide(View view, float v) {
                if(drawerlayout_flag) {
                    drawer_layout_logo.closeDrawer(main_left_drawer_layout);
                }

            }

            public void onDrawerOpened(View view) {
                if(drawerlayout_flag) {
                    drawer_layout_logo.closeDrawer(main_left_drawer_layout);
                }

            }

            public void onDrawerClosed(View view) {
                if(drawerlayout_flag) {
                    drawer_layout_logo.closeDrawer(main_left_drawer_layout);
                }

            }
        });
    }


    /**
     * Reads the ad fields stored under screenKey. With a network and more than 50000 free as
     * reported by AppUtil.getFreeSpace, a matching old and current version goes through message
     * 801 to the saved file; otherwise the image is downloaded again. With no network or too
     * little space, Glide loads adUrl straight into the view with a placeholder.
     */
    private synchronized void loadAd(){
        // The drawer shows the launch ad stored for screenKey, as StartAdvertA reads it.
        adUrl = prefs.getString("image_url"+screenKey, "");
        adLink = prefs.getString("url"+screenKey, "");
        adTitle = prefs.getString("title"+screenKey, "");
        adEventId = prefs.getString("key"+screenKey, "");
        oldAdVersion = prefs.getString("key_old_adv"+screenKey, "");
        adVersion = prefs.getString("v"+screenKey, "");
        long freeSpace = AppUtil.getFreeSpace();
        if (NetworkUtils.isNetworkAvailable(this) && freeSpace > 50000) {
            if (oldAdVersion.equals(adVersion)) {
                messageHandler.sendEmptyMessage(801);
            } else {
                downloadAd(adUrl);
            }
        } else {
            Glide.with(this).load(adUrl).placeholder(R.drawable.newslist_image_default).into(adImageView);
        }
    }


    /**
     * From Honeycomb on, the task runs on the thread pool executor so it does not wait behind
     * other AsyncTasks on the default serial executor.
     */
    private void downloadAd(String url){
        AdImageTask task = new AdImageTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url,null, null});
        } else {
            task.execute(new String[]{url,null, null});
        }
    }

    /**
     * Raw AsyncTask: the background step returns null, and onPostExecute hands it to showAd on the
     * main thread.
     */
    class AdImageTask extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] params) {
            return saveAdImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showAd((Void) result);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // The file name is set on the main thread before the background step, so the save and
            // the later load use the same name even if adVersion changes meanwhile.
            adFileName = screenKey + "v" + adVersion + ".png";
        }

        /**
         * Exceptions are caught here and null is always returned, so showAd runs whether or not
         * the image was saved; showAd tells by loading the file.
         */
        protected Void saveAdImage(String... params) {
            try{
                // Reads the adUrl field, not params, so the image comes from the URL set by the
                // most recent loadAd.
                InputStream ins = AppUtil.openUrlStream(adUrl);
                adBitmap = BitmapFactory.decodeStream(ins);
                AppUtil.saveBitmap(adBitmap, adFileName);
                // The same background pass also downloads the user's avatar when its stored value
                // is not "0".
                if(!"0".equals(UserPreferences.getAvatar(MainA.this))){
                    ImageLoader.downloadImage(MainA.this, UserPreferences.getAvatar(MainA.this), UserPreferences.getUserAvatar(MainA.this));
                }
            }catch (Exception e){e.printStackTrace();}
            return null;
        }

        protected void showAd(Void result) {
            super.onPostExecute(result);
            try{
                cachedAdBitmap = AppUtil.loadBitmap(adFileName);
                if(cachedAdBitmap!=null){
                    // Recording this version as downloaded makes the next loadAd take the
                    // cached-file path, so it is recorded only once the file is there.
                    getSharedPreferences("com.fx678.finance.ad", Context.MODE_MULTI_PROCESS).edit().putString("key_old_adv"+screenKey, adVersion).commit();
                    adImageView.setImageBitmap(cachedAdBitmap);
                }
            }catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * Fetches the market list config and rewrites the stored lists only when the server's version
     * differs from "market_version", which defaults to "1". Example: an abroad array of 3 entries
     * writes abroad_key_0 to abroad_key_2 and their names, and market_abroadLength 3. A JSON error
     * before commit saves nothing, so the version stays unchanged and the next launch tries again.
     * Network errors are ignored.
     */
    private void fetchHomeConfig() {
        String url = UrlBuilder.buildHomeUrl(this);
        // The editor is created here and used later in the response callback on the main thread;
        // nothing is written until commit.
        final SharedPreferences.Editor editor = this.settingsPrefs.edit();
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if(json.getString("code").equals("0")) {
                        JSONObject data = json.getJSONObject("data");
                        MainA.this.homeVersion = data.getString("version");
                        if(!MainA.this.settingsPrefs.getString("market_version", "1").equals(MainA.this.homeVersion)) {
                            JSONArray abroad = data.getJSONArray("abroad");
                            JSONArray home = data.getJSONArray("home");
                            int i = 0;

                            JSONObject entry;
                            for(int j = abroad.length(); i < j; ++i) {
                                entry = abroad.optJSONObject(i);
                                editor.putString("abroad_key_" + i, entry.getString("key"));
                                editor.putString("abroad_name_" + i, entry.getString("name"));
                            }

                            i = 0;

                            for(int j = home.length(); i < j; ++i) {
                                entry = home.getJSONObject(i);
                                editor.putString("home_key_" + i, entry.getString("key"));
                                editor.putString("home_name_" + i, entry.getString("name"));
                            }

                            // Keys beyond the new length from an earlier, longer list are not
                            // removed; these lengths record how many entries are current.
                            editor.putInt("market_abroadLength", abroad.length());
                            editor.putInt("market_homeLength", home.length());
                            editor.putString("market_version", MainA.this.homeVersion);
                            editor.commit();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        });
        this.requestQueue.add(request);
    }

    /**
     * Writes the bundled key/name pairs in the same indexed layout as fetchHomeConfig. Each name
     * array must be at least as long as its key array. It does not set "market_version", so the
     * first server response with a version other than "1" replaces these values.
     */
    private void saveDefaultMarkData() {
        String[] abroadKeys = this.getResources().getStringArray(R.array.mark_abroad_key);
        String[] abroadNames = this.getResources().getStringArray(R.array.mark_abroad_name);
        String[] homeKeys = this.getResources().getStringArray(R.array.mark_home_key);
        String[] homeNames = this.getResources().getStringArray(R.array.mark_home_name);
        SharedPreferences.Editor editor = this.settingsPrefs.edit();

        int i;
        for(i = 0; i < abroadKeys.length; ++i) {
            editor.putString("abroad_key_" + i, abroadKeys[i]);
            editor.putString("abroad_name_" + i, abroadNames[i]);
        }

        for(i = 0; i < homeKeys.length; ++i) {
            editor.putString("home_key_" + i, homeKeys[i]);
            editor.putString("home_name_" + i, homeNames[i]);
        }

        editor.putInt("market_abroadLength", abroadKeys.length);
        editor.putInt("market_homeLength", homeKeys.length);
        editor.commit();
    }

    /**
     * Returns the ConnectivityManager type of the active network, or -1 when there is no manager
     * or no active network.
     */
    public int GetNetWorkType() {
        ConnectivityManager manager = (ConnectivityManager)this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = -1;
        if(manager != null) {
            NetworkInfo activeInfo = manager.getActiveNetworkInfo();
            if(activeInfo != null) {
                type = activeInfo.getType();
            }
        }

        return type;
    }

    /**
     * Requests both calendar permissions with code 1 if reading is not granted. Because
     * WRITE_CALENDAR comes first, onRequestPermissionsResult sends the result to its calendar
     * branch.
     */
    public void read_calendar(Activity activity) {
        if(ActivityCompat.checkSelfPermission(activity, "android.permission.READ_CALENDAR") != PackageManager.PERMISSION_GRANTED) {
            String[] calendarPermissions = new String[]{"android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"};
            ActivityCompat.requestPermissions(activity, calendarPermissions, 1);
        }

    }

    /**
     * Resets the configuration to defaults on every call, including the calls in initTabs, so
     * resources are always resolved with the default settings, such as font scale 1, rather than
     * the system ones.
     */
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    public void onBackPressed() {
        // A second press within 2000 ms exits and clears the read-news state. Example: with a
        // first press at 10000, a press at 11500 exits, while one at 12500 shows the toast again
        // and restarts the window.
        if(this.lastBackPressTime != 0L && SystemClock.uptimeMillis() - this.lastBackPressTime < 2000L) {
            this.getSharedPreferences("prefs_read_news", Context.MODE_MULTI_PROCESS).edit().clear().commit();
            Navigator.clearReadState(this);
            this.finish();
            super.onBackPressed();
        } else if(drawer_layout_logo.isDrawerOpen(main_left_drawer_layout)) {
            drawer_layout_logo.closeDrawer(main_left_drawer_layout);
        } else {
            this.lastBackPressTime = SystemClock.uptimeMillis();
            Toast.makeText(this, this.getString(R.string.exitapp_tips), Toast.LENGTH_SHORT).show();
        }

    }

    private void registerPush(){
        final PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                // The registration id is stored only when no token is saved yet; if the stored
                // token is still empty after that, notifications are switched off. Failures are
                // ignored.
                if(UserPreferences.getXgDeviceToken(MainA.this).equals("")) {
                    String deviceToken = pushAgent.getRegistrationId();
                    UserPreferences.setXgDeviceToken(MainA.this, deviceToken);
                }
                if(UserPreferences.getXgDeviceToken(MainA.this).equals("")) {
                    UserPreferences.setNotifySwitch(MainA.this, false);
                }
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    /**
     * If write storage is already granted, message 2 goes straight to the update handler;
     * otherwise the result arrives in onRequestPermissionsResult under request code 1.
     */
    private void checkStoragePermission() {
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, this.storagePermissions, 1);
        } else {
            this.permissionHandler.sendEmptyMessage(2);
        }
    }

}
