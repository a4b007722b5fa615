/*
 * Launch splash screen: it goes fullscreen and exits at once if the main screen is already
 * running, then reads launch-ad settings stored per screen size in the ad preferences. When the
 * network is up, free space allows and the stored ad version differs from the last downloaded one,
 * AdImageTask fetches the image in the background and records that version once the file exists.
 * Two seconds later, or at once on Back, message 925 runs jumpToNext. It applies one-time flags
 * kept in "htsetting" and passes the screen size and image file name to StartAdvertA.
 */
package com.zenmeno.finance.a1001.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.zenmeno.finance.MyApplication;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a1004.bean.ZixuanItem;
import com.zenmeno.finance.a1004.db.CustomSelectionLoader;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a0000.util.AppUtil;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.common.util.NetworkUtils;

public class LogoA extends BaseActivity {


    private SharedPreferences prefs;

    /**
     * The "ADVERT_LAUNCH_<width>_<height>" name is kept only when the stored "key"+name value
     * equals the name itself; otherwise the 720x1280 name is used. For example, a 1080x1920
     * display gives "ADVERT_LAUNCH_1080_1920", and if "keyADVERT_LAUNCH_1080_1920" does not hold
     * that string the method returns "ADVERT_LAUNCH_720_1280". prefs must be assigned before this
     * is called.
     */
    public synchronized String initScreenSize(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        String screenSize =  "ADVERT_LAUNCH_"+ dm.widthPixels + "_"+dm.heightPixels ;
        if( !screenSize.equals(prefs.getString("key"+screenSize,""))){
            screenSize = "ADVERT_LAUNCH_720_1280" ;
        }
        return screenSize;
    }

    /**
     * 按屏幕尺寸读取保存的广告配置，需要时下载新广告图片，2秒后跳转
     */
    public void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, because
        // features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        //应用已在运行时直接关闭
        if(MyApplication.isMainRunning){
            // Returning straight after finish() skips setContentView, the ad checks and the
            // delayed jump, so no StartAdvertA is opened from this instance.
            this.finish();
            return ;
        }
        setContentView(R.layout.a1001_logoview);

        if( GetNetWorkType()!=-1 ){
        }

        prefs = getSharedPreferences("com.fx678.finance.ad",
                Context.MODE_MULTI_PROCESS);

        // initScreenSize reads prefs, so this call has to follow the assignment above.
        intentScreenSize = initScreenSize();
        //比较已保存的图片版本号和最新版本号 决定当前是否请求新图片下载
        keyOldAd = prefs.getString("key_old_adv" + intentScreenSize, "");
        // When neither key is stored, both reads return the same default, so the versions match
        // and no download starts.
        adVersion = prefs.getString("v" + intentScreenSize, "");

        // The download task saves under this name, so it is set before the task starts.
        adImageName = intentScreenSize + "v" + adVersion + ".png";
        long freeSize=AppUtil.getFreeSpace();
        // Example: if the last downloaded version "key_old_adv" is "3" and the stored "v" is "4",
        // a download starts; once saveAdVersion writes "4", later launches skip it.
        if (NetworkUtils.isNetworkAvailable(this) && freeSize > 50000 && !keyOldAd.equals(adVersion)) {
            String imageUrl = prefs.getString("image_url" + intentScreenSize, "");
            downloadAdImage(imageUrl);
        }

        // The jump does not wait for the download; StartAdvertA gets only the file name and loads
        // the image itself.
        handler.sendEmptyMessageDelayed(925, 2000);
    }

    private void downloadAdImage(String imageUrl) {
        AdImageTask downloadTask = new AdImageTask();
        // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor;
        // the thread pool lets this download run alongside other tasks. Only params[0] is read.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl,null,null);
        }else{
            downloadTask.execute(imageUrl,null,null);
        }
    }

    public String intentScreenSize;
    public String keyOldAd;
    String adImageName;

    /**
     * Created on the main thread without an explicit Looper, so handleMessage runs on the UI
     * thread, where activities can be started. Any code other than 925 is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 925:
                    jumpToNext();
                    break;
            }
        }
    };
    private String adVersion = "";
    private Bitmap adBitmap;

    /**
     * hasOpenedBefore() becomes true once markOpened() has run, so the first branch is taken on
     * later launches. Both branches open StartAdvertA with the same extras.
     */
    private void jumpToNext(){

        // With the flag unset, dark mode is switched on once and the flag is stored, so later
        // launches leave the setting alone.
        if (!isNightModeSet()) {
            UserPreferences.setDarkMode(this, true);
            setNightModeSet();
        }

        if(hasOpenedBefore()){

            // A returning user whose "change_custom_V3.0.4" flag is unset gets the default
            // watchlist once; setting the flag blocks repeats.
            if (!isCustomChanged()) {
                addDefaultIndexes();
                setCustomChanged();
            }
            keyOldAd = prefs.getString("key_old_adv" + intentScreenSize, "");

            Intent intent = new Intent(this, StartAdvertA.class);
            intent.putExtra("screen_size", intentScreenSize);
            intent.putExtra("native_imgsrc", adImageName);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }else{
            // On first launch this branch writes both the watchlist flag and the opened flag, so
            // the next launch takes the other branch without adding the defaults again.
            // Notifications are switched on and push registration starts only here.
            addDefaultIndexes();
            setCustomChanged();
            markOpened();

            UserPreferences.setNotifySwitch(this,true);
            registerPush();

            Intent intent = new Intent(this, StartAdvertA.class);
            intent.putExtra("screen_size", intentScreenSize);
            intent.putExtra("native_imgsrc", adImageName);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * All four flags live in "htsetting" and read false until set. The setters use commit(), which
     * writes synchronously, so each value is stored before the next activity starts.
     */
    private boolean hasOpenedBefore() {
        SharedPreferences sharedPreferences = getSharedPreferences("htsetting",
                MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean("firstopenV3.0.1", false);
    }

    private void markOpened() {
        SharedPreferences sharedPreferences = getSharedPreferences("htsetting",
                MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("firstopenV3.0.1", true);
        editor.commit();
    }

    private boolean isNightModeSet() {
        SharedPreferences sharedPreferences = getSharedPreferences("htsetting",
                MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean("firstset_nightmode_V3.0.2", false);

    }

    private void setNightModeSet() {
        SharedPreferences sharedPreferences = getSharedPreferences("htsetting",
                MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("firstset_nightmode_V3.0.2", true);
        editor.commit();
    }

    private boolean isCustomChanged() {
        SharedPreferences sharedPreferences = getSharedPreferences("htsetting",
                MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean("change_custom_V3.0.4", false);
    }

    private void setCustomChanged() {
        SharedPreferences sharedPreferences = getSharedPreferences("htsetting",
                MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("change_custom_V3.0.4", true);
        editor.commit();
    }

    /**
     * 获取网络类型
     */
    public int GetNetWorkType(){
        // Returns -1 when there is no connectivity service or no active network; otherwise it
        // returns NetworkInfo.getType(), such as ConnectivityManager.TYPE_WIFI.
        int netType = -1;
        ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null){
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if(networkInfo != null){
                netType = networkInfo.getType();
            }
        }
        return netType;
    }


    /** 加入自选的默认显示的指数和行情 */
    private void addDefaultIndexes() {
        // Adds eight index entries to the "flag_yb" list and eight market quotes to the "hq" list,
        // with positions 0 to 7 in call order.
        addIndexToWatchlist("NJSCAE", "南京" + "综合指数", "NJS100001", 0);
        addIndexToWatchlist("ZNYPJY", "中南" + "综合指数", "ZNY100001", 1);
        addIndexToWatchlist("JINMAJIA", "金马甲" + "综合指数", "JIN000100", 2);
        addIndexToWatchlist("CNSCEE", "南方" + "综合指数", "CNS000001", 3);
        addIndexToWatchlist("JSCAEE", "江苏" + "综合指数", "JSC100001", 4);
        addIndexToWatchlist("WJYBK", "福丽特" + "综合指数", "WJY100001", 5);
        addIndexToWatchlist("HUAXIACAE", "华夏" + "综合指数", "HUA000001", 6);
        addIndexToWatchlist("HBCPRE", "华中" + "综合指数", "HBC000001", 7);
        addHqToWatchlist("WGJS",  "现货黄金", "XAU", 0);
        addHqToWatchlist("WGJS", "现货白银", "XAG", 1);
        addHqToWatchlist("NYMEX","美原油连续", "CONC", 2);
        addHqToWatchlist("WH", "美元指数", "USD", 3);
        addHqToWatchlist("WH", "欧元美元", "EURUSD", 4);
        addHqToWatchlist("WH", "澳元美元", "AUDUSD", 5);
        addHqToWatchlist("WH", "英镑美元", "GBPUSD", 6);
        addHqToWatchlist("WH", "美元日元", "USDJPY", 7);
    }

    /**
     * 默认添加指数自选
     */
    private void addIndexToWatchlist(String cateName, String name, String id, int position) {
        // A new loader is created and saved for each single entry.
        CustomSelectionLoader csLoader = new CustomSelectionLoader(this,
                "flag_yb");
        ZixuanItem item = new ZixuanItem();
        if (name != null && (id != null) && (cateName != null)) {
            // When getCount() reports 10 or more, the entry is skipped and only a toast appears.
            if (csLoader.getCount() > 9) {
                Toast.makeText(this, "最多10条自选", Toast.LENGTH_SHORT).show();
            } else {
                item.setName(name);
                item.setId(id);
                item.setCateName(cateName);
                item.setPosition(position);
                csLoader.addItem(item);
                csLoader.save();
            }
        }
    }

    /**
     * 默认添加行情自选
     */
    private void addHqToWatchlist(String cateName, String name, String id, int position) {
        // Same steps as addIndexToWatchlist, but on the "hq" list.
        CustomSelectionLoader csLoader = new CustomSelectionLoader(this, "hq");
        ZixuanItem item = new ZixuanItem();
        if (name != null && (id != null) && (cateName != null)) {
            if (csLoader.getCount() > 9) {
                Toast.makeText(this, "最多10条自选", Toast.LENGTH_SHORT).show();
            } else {
                item.setName(name);
                item.setId(id);
                item.setCateName(cateName);
                item.setPosition(position);
                csLoader.addItem(item);
                csLoader.save();
            }
        }
    }


    /**
     * 下载并保存启动广告图片，完成后记录图片版本号
     */
    class AdImageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... args) {
            // Runs off the UI thread; the returned null is handed to onPostExecute on the UI
            // thread.
            return downloadImage(args);
        }

        protected Void downloadImage(String... params) {
            try {
                // A failure while opening, decoding or saving is printed and swallowed, so the
                // task still completes and onPostExecute still runs.
                adBitmap = BitmapFactory.decodeStream(AppUtil.openUrlStream(params[0]));
                AppUtil.saveBitmap(adBitmap, adImageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            saveAdVersion(result);
        }

        /**
         * Runs even when the download or save failed, so the latest version is recorded as
         * downloaded only once its image file is there.
         */
        protected void saveAdVersion(Void result) {
            super.onPostExecute(result);
            // Loading the saved file back is the success check. When it returns null, the stored
            // download version stays as it was, so the next launch tries again.
            if (AppUtil.loadBitmap(adImageName) != null) {
                SharedPreferences.Editor editor = getSharedPreferences("com.fx678.finance.ad", MODE_MULTI_PROCESS).edit();
                editor.putString("key_old_adv" + intentScreenSize, adVersion).commit();
            }
        }
    }


    @Override
    public Resources getResources() {//让UI无字体缩放
        // setToDefaults resets every Configuration field, fontScale included, and
        // updateConfiguration applies it on each call, so text ignores the system font size.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


    private void registerPush(){

        // The registration id is saved only in onSuccess; a failure leaves any stored token
        // unchanged.
        final PushAgent pushAgent = PushAgent.getInstance(LogoA.this);
        pushAgent.enable( new IUmengCallback() {

            @Override
            public void onSuccess() {
                final String registrationId = pushAgent.getRegistrationId();
                UserPreferences.setXgDeviceToken(LogoA.this, registrationId);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Removing the delayed 925 first keeps jumpToNext from running twice when Back comes
        // before the two seconds pass.
        handler.removeMessages(925);
        handler.sendEmptyMessage(925);
    }


}
