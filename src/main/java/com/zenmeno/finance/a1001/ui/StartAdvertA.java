/*
 * Shows the launch ad for the screen size passed by LogoA, then opens MainA. Its handler drives
 * the flow by message code: 950 loads the saved image, 951 counts down once per second, and 925
 * calls jumpToMain, which clears pending messages and leaves. With no ad configured for the size
 * it jumps at once. The skip text, Back, the onclick2out view and a leftward fling jump early,
 * while a single tap opens the ad page after starting MainA.
 */
package com.zenmeno.finance.a1001.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.MainA;
import com.zenmeno.finance.a0000.util.AppUtil;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.Navigator;

/**
 * 开屏广告页面
 */
 public class StartAdvertA extends Activity {
    private ImageView logoImage;
    SharedPreferences prefs;
    private String screenSize, imageUrl, imageFileName, adVersion;
    private String adTitle, adUrl, adKey, countdownTime, oldAdValue;
    private TextView timeView;

    private Bitmap adBitmap;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1000_start_advert_a);
        // The detector must exist before any touch reaches onTouchEvent.
        initGestureDetector();

        // LogoA always supplies this extra.
        screenSize = getIntent().getExtras().getString("screen_size");


        logoImage = (ImageView) findViewById(R.id.logoImageView);
        loadAdView();

    }

    int countdown = 0;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 951://倒计时
                    // Example with a stored time of "3": the first tick lowers 3 to 2, the next
                    // one a second later lowers it to 1, and the tick after that sees 1 and jumps,
                    // about two seconds after the start. A count of 0 jumps on the first tick.
                    if (countdown > 0) {
                        if (countdown == 1) {
                            handler.sendEmptyMessage(925);
                        } else {
                            countdown--;

                            handler.sendEmptyMessageDelayed(951, 1000);
                        }
                    } else {
                        handler.sendEmptyMessage(925);
                    }
                    break;

                case 925://autojump to mainA
                    jumpToMain();
                    break;

                case 950://加载本地保存的广告图片
                    // If the saved file cannot be loaded, the countdown is cut short and MainA
                    // opens at once.
                    adBitmap = AppUtil.loadBitmap(imageFileName);
                    if(adBitmap!=null) {
                        logoImage.setImageBitmap(adBitmap);
                    }else{//default
                        handler.sendEmptyMessage(925);
                    }
                    break;
            }
        }
    };

    private void loadAdView() {
        timeView = (TextView) findViewById(R.id.tv_time);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(925);
            }
        });

        prefs = getSharedPreferences("com.fx678.finance.ad",
                Context.MODE_MULTI_PROCESS);
        // Mirrors LogoA.initScreenSize: settings count as present only when "key"+size holds the
        // size itself. Otherwise MainA opens straight away with no ad.
        if (screenSize.equals(prefs.getString("key" + screenSize, ""))) {

            adTitle = prefs.getString("title" + screenSize, "");
            imageUrl = prefs.getString("image_url" + screenSize, "");
            adUrl = prefs.getString("url" + screenSize, "");
            countdownTime = prefs.getString("time" + screenSize, "");
            adVersion = prefs.getString("v" + screenSize, "");
            oldAdValue = prefs.getString("key_old_adv" + screenSize, "");
            // Uses the same naming as LogoA, so this finds the file AdImageTask saved for the
            // stored version.
            imageFileName = screenSize + "v" + adVersion + ".png";// internal File
            adKey = prefs.getString("key" + screenSize, "");

            long freeSize=AppUtil.getFreeSpace();
            // A missing or empty time gives 0, which makes the first tick jump.
            if (countdownTime != null && !countdownTime.equals("")) {
                countdown = Integer.parseInt(countdownTime);
            } else {
                countdown = 0;
            }

            // With a network and more than 20000 free space, the saved file is shown through
            // message 950; otherwise Glide loads imageUrl with a placeholder.
            if ( NetworkUtils.isNetworkAvailable(this) && freeSize>20000) {
                handler.sendEmptyMessage(950);
            }else{
                Glide.with(this).load(imageUrl).placeholder(R.drawable.newslist_image_default).into(logoImage);
            }

            // Sent right after 950, so the image load is handled before the first tick.
            handler.sendEmptyMessage(951);

        }else{
            handler.sendEmptyMessage(925);
        }

    }

    private void jumpToMain() {
        // Clearing all three codes keeps a queued tick or image load from running after finish(),
        // and stops a second 925 from opening MainA again.
        handler.removeMessages(925);
        handler.removeMessages(951);
        handler.removeMessages(950);

        Intent intent = new Intent(this, MainA.class);
        // If MainA is already in the task, the activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        StartAdvertA.this.finish();
        StartAdvertA.this.overridePendingTransition(
                android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }



    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//统计时长,onPause,onResume需调用
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        handler.sendEmptyMessage(925);
    }

    public void onClick(View view) {
        // Only the onclick2out view acts; other ids are ignored.
        switch (view.getId()) {
            case R.id.onclick2out:
                handler.sendEmptyMessage(925);
                break;
        }
    }

    /**
     * Cancels the countdown, image load and pending jump first, so the timer cannot open MainA a
     * second time.
     */
    public void openAdWebView() {
        handler.removeMessages(925);
        handler.removeMessages(951);
        handler.removeMessages(950);

        //  every time go to MainA
        Intent intent = new Intent(StartAdvertA.this, MainA.class);
        startActivity(intent);

        //Mobclick  statistic
        MobclickAgent.onEvent(this, "ADVERT_LAUNCH");
        // One event is logged under a fixed name and one under the ad's stored key.
        MobclickAgent.onEvent( this, adKey);
        Navigator.openWebPage(this, adTitle, adUrl);
        StartAdvertA.this.finish();

    }

    private GestureDetector gestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Every touch on the activity goes to the detector, whose listeners tell a tap from a
        // fling.
        return gestureDetector.onTouchEvent(event);
    }

    private void initGestureDetector(){
        gestureDetector = new GestureDetector(this,gestureListener);
        // Confirmed single taps are consumed with no action; the ad opens from onSingleTapUp,
        // which fires on the first release.
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }

        });
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A leftward fling of more than 10 pixels jumps to MainA: starting at x=300 and ending
            // at x=250 gives -50. Rightward flings are consumed with no effect.
            if (e2.getX() - e1.getX() < -10) {
                handler.sendEmptyMessage(925);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            openAdWebView();
            return true;
        }

    };


}
