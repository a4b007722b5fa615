/*
 * Hosts four calendar pages in a ViewPager with a sliding tab strip, keeps the title text and a
 * date button in step with the current page, and shares screenshots. The first page's fragment is
 * given the static searchButton before it is created and reports picked dates back through
 * showDate, which posts a message whose handler writes the month and day into the button.
 * shareImage starts ShareCaptureTask: it captures the activity on the main thread, writes the
 * bitmap to external storage in the background and then starts an ImageShareTask with this
 * activity's handler. The handler's share case sends the saved image through ShareSender, and
 * analytics events are sent on resume, pause and page selection.
 */
package com.zenmeno.finance.m1006.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.common.util.ScreenshotUtil;
import com.zenmeno.finance.common.util.ImageLoader;
import com.zenmeno.finance.common.share.ShareSender;
import com.zenmeno.finance.common.upload.ImageShareTask;
import com.zenmeno.finance.m1006.fragment.CalendarFragment;
import com.zenmeno.finance.m1006.fragment.M1006BankF;
import com.zenmeno.finance.m1006.fragment.M1006CountryF;
import com.zenmeno.finance.m1006.fragment.UsaCalendarFragment;
import com.zenmeno.finance.m1010.view.SlidingTabLayout;
import com.zenmeno.finance.share.model.ShareInfo;

public class M1006FA extends BaseActivity implements CalendarFragment.DateSelectListener {
    // Handler 消息类型
    private static final int CALENDAR_SHOW_TOAST_MSG = 884;
    /**
     * The handler expects msg.obj to be a ShareInfo for this message, unlike the date message,
     * which carries a String.
     */
    private static final int SHARE_IMAGE_MSG = 888;
    private static final int CALENDAR_DATE_MSG = 896;

    TextView titleView;
    ViewPager viewPager;
    SlidingTabLayout tabLayout;
    CalendarPagerAdapter pagerAdapter;
    /**
     * The order fixes which fragment each position creates and which analytics event it sends, and
     * its length sets the number of pages.
     */
    private String[] tabTitles = {"财经日历", "央行动态", "美国数据", "各国指标"};

    /**
     * Static, so it is shared by every instance of this activity; onCreate reassigns it, and
     * getItem also hands it to CalendarFragment.
     */
    private static Button searchButton;
    private String pendingDate = "";
    private String shareUrl;
    private String shareText;
    /**
     * Set in onPreExecute before the background save and read later by the share handler, so it
     * must stay unchanged until sharing starts.
     */
    private String screenshotPath;
    /**
     * Written on the background thread and read in onCaptureDone on the main thread to decide
     * whether sharing starts.
     */
    private boolean screenshotSaved;
    private String[] weekdayNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.m1006_calendar_fa);

        titleView = (TextView) findViewById(R.id.title);
        // Assigned before initViews, because the page listener and the first getItem call both
        // read it.
        searchButton = (Button) findViewById(R.id.searchbtn);
        initViews();
        Navigator.trackPage(getContext(), "CALENDAR");
    }

    private void sendMessageWithText(int what, String text) {
        Message msg = handler.obtainMessage(); // 从消息池获取Message对象，减少内存占用
        msg.what = what; // 我们发送不同的信息回调不同的函数
        msg.obj = text;
        handler.sendMessage(msg);
    }

    final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SHARE_IMAGE_MSG:
                    ShareInfo info = (ShareInfo) msg.obj;
                    ShareSender sender = new ShareSender(getContext(), 10003, shareUrl);
                    sender.setTitle(info.getTitle());
                    sender.setUrl(info.getUrl());
                    sender.setImagePath(screenshotPath);
                    sender.send(); // 开启分享
                    break;

                case CALENDAR_SHOW_TOAST_MSG:
                    Intent intent = new Intent();
                    // Sends a bare broadcast with only the select action and no extras.
                    intent.setAction("com.zenmeno.finance.m1006.receiver.select");
                    sendBroadcast(intent);
                    break;

                case CALENDAR_DATE_MSG:
                    String dateString = (String) msg.obj;
                    // The date must have at least three '-' separated parts; a "YYYY-MM-DD" value
                    // sets the button to "MM  DD", with two spaces.
                    String strings[] = dateString.split("-");
                    searchButton.setText(strings[1] + "  " + strings[2]);
                    break;
            }
        }
    };

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        pagerAdapter = new CalendarPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(View view, float position) {
                // Scales the centred page to full size and neighbours down: position 0 gives
                // deltaPos 1 and scale 1.0, ±0.5 gives 0.9, and ±1 gives 0.8.
                float deltaPos = Math.abs(Math.abs(position) - 1);
                view.setScaleX(0.8f + (deltaPos / 5));
                view.setScaleY(0.8f + (deltaPos / 5));
            }
        });

        tabLayout.setTitleOffset(getScreenWidth() / 2);
        tabLayout.setViewPager(viewPager);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.m1010_column_bg);
        tabLayout.setSelectedDrawable(bitmap);

        // Registered on the tab strip, not the pager, so page events reach this activity through
        // SlidingTabLayout.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The date button is only useful for the calendar page, so it is hidden on every
                // other tab.
                if (position == 0) searchButton.setVisibility(View.VISIBLE);
                else searchButton.setVisibility(View.GONE);

                if (position == 0) {
                    MobclickAgent.onEvent(getContext(), "M_CALENDAR_CAL");
                } else if (position == 1) {
                    MobclickAgent.onEvent(getContext(), "M_CALENDAR_BANK");
                } else if (position == 2) {
                    MobclickAgent.onEvent(getContext(), "M_CALENDAR_US");
                } else if (position == 3) {
                    MobclickAgent.onEvent(getContext(), "M_CALENDAR_OTHER");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The position here is the leftmost visible page, so while scrolling the title
                // shows that page until the next page is fully in view.
                titleView.setText(tabTitles[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Setting the page that is already current does not call onPageSelected, so the first
        // page's analytics event is sent by hand on the next line.
        viewPager.setCurrentItem(0);

        MobclickAgent.onEvent(getContext(), "M_CALENDAR_CAL"); // 日历打开量
    }

    private int getScreenWidth() {
        return getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public void showDate(String dateTitle) { // 显示日期
        // Date changes go through the handler so the button text is always set on the main thread.
        sendMessageWithText(CALENDAR_DATE_MSG, dateTitle);
    }

    class CalendarPagerAdapter extends FragmentStatePagerAdapter {
        public CalendarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                // Set just before creating the fragment so the new CalendarFragment can use the
                // button shared through its static field.
                CalendarFragment.dateButton = searchButton;
                fragment = new CalendarFragment();
            } else if (position == 1) fragment = new M1006BankF();
            else if (position == 2) fragment = new UsaCalendarFragment();
            else fragment = new M1006CountryF();
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes any data-set change destroy every page and create it
            // again through getItem.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * A raw AsyncTask whose params are a String array holding the share URL at index 0.
     */
    class ShareCaptureTask extends AsyncTask {
        Bitmap screenshot = null;
        ScreenshotUtil screenshotUtil;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            screenshotUtil = new ScreenshotUtil();

            // The name uses whole seconds, so two captures within the same second write to the
            // same file.
            screenshotPath = screenshotUtil.getStorageDir(getContext()) + "/screen_share_" + System.currentTimeMillis() / 1000 + ".jpg";
            Toast.makeText(getContext(), "正在截屏，请稍候...", Toast.LENGTH_SHORT).show();
            // The capture runs in onPreExecute, so it happens on the main thread before the
            // background save.
            screenshot = screenshotUtil.captureActivity((Activity) getContext());
        }

        @Override
        protected Void doInBackground(Object[] params) {
            // The cast works because shareImage passes a String[] as the whole varargs array.
            return captureScreen((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onCaptureDone((Void) o);
        }

        protected Void captureScreen(String... params) {
            shareUrl = params[0];
            try {
                String sdcardState = Environment.getExternalStorageState();
                // The bitmap is saved only while external storage is mounted; otherwise the flag
                // is cleared and no share is started.
                if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                    ImageLoader.saveBitmap(screenshot, screenshotPath);
                    screenshotSaved = true;
                } else {
                    screenshotSaved = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onCaptureDone(Void result) {
            super.onPostExecute(result);

            if (screenshotSaved) {
                // Shares the activity's handler with the upload task and passes along the URL,
                // saved path and text that shareImage stored.
                new ImageShareTask(getContext(), handler, "image", "share", shareUrl, screenshotPath,
                        ImageShareTask.SHARE_MODE, shareText).start();
            }
        }
    }

    public void shareImage(String shareUrl, String text) {
        this.shareUrl = shareUrl;
        this.shareText = text;

        // From Honeycomb on, tasks use the thread pool, so a share does not wait behind other
        // AsyncTasks on the serial executor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new ShareCaptureTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{shareUrl});
        } else {
            new ShareCaptureTask().execute(new String[]{shareUrl});
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }

        return result;
    }

    /** Hands results on to the pages, e.g. a reminder set from an event's analysis. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The fragment manager's list can hold null slots, so those are skipped.
            if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
