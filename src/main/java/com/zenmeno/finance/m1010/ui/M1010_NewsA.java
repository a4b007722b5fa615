/*
 * Hosts a tabbed news fragment and relays loading, title and ad updates to its own views. In
 * onCreate it reads the "OID_SUB_OTCBETA" extra (defaulting to "1"), hands it to
 * SlidingTabsBasicFragment through a static field, then installs the fragment. Fragments drive the
 * progress bar through the LoadingListener methods. Title and ad URL arrive through IntroView and
 * are posted to a Handler, so the views change on the main thread. Back first closes an open
 * drawer by broadcast; otherwise it switches the host tab or finishes.
 */
package com.zenmeno.finance.m1010.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a0000.ui.MainA;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.m1010.contract.IntroView;
import com.zenmeno.finance.news.fragment.SlidingTabsBasicFragment;

public class M1010_NewsA extends BaseActivity implements LoadingListener, IntroView {
    private ProgressBar progressBar;
    /**
     * Written only by setDrawOpen and read by onBackPressed to decide whether back closes the
     * drawer.
     */
    boolean drawOpen;
    private Button adButton;
    private SharedPreferences adPrefs;
    public String flag;
    private TextView titleView;


    @Override
    public void onPreExecute() {
        // Called by child fragments, which cast the host to LoadingListener, before a request
        // starts.
        progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPostExecute() {
        progressBar.setVisibility(View.GONE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1010_tab_news);
        titleView = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        flag = getIntent().getStringExtra("OID_SUB_OTCBETA");
        // A launch without the extra behaves like one carrying "1".
        if (flag == null) flag = "1";
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 创建并添加布局
        SlidingTabsBasicFragment fragment = new SlidingTabsBasicFragment();
        // A static field is shared by every SlidingTabsBasicFragment instance, so it must be set
        // before the fragment is installed.
        SlidingTabsBasicFragment.flag = flag;
        ft.replace(R.id.fragment_container, fragment);
        // 提交事务
        ft.commit();
        // Must follow setContentView, since initAd looks up btn_ad in the inflated layout.
        initAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                flag = "1";
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }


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
    protected void onSaveInstanceState(Bundle outState) {
    }


    private void initAd() {
        adButton = (Button) findViewById(R.id.btn_ad);
        adPrefs = getSharedPreferences("com.fx678.finance.ad", Context.MODE_MULTI_PROCESS);
    }

    @Override
    protected void onDestroy() {
        flag = "1";
        super.onDestroy();
    }

    /**
     * Created during construction on the main thread, so messages posted from any thread are
     * handled on the main looper, where views may be touched.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 936:
                    // Code 936 carries the title text from setTopNewsTitle.
                    titleView.setText((String) msg.obj);
                    break;
                case 937:
                    // Code 937 carries the ad URL from openReferenceAD.
                    Navigator.initAdButton(getContext(), adButton, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void checkIntro() {

    }

    @Override
    public void setTopNewsTitle(String txtNews) {
        // Posted to messageHandler rather than setting the view directly, so callers need not be
        // on the main thread.
        android.os.Message msg = new android.os.Message();
        msg.obj = txtNews;
        msg.what = 936;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void openReferenceAD(String adUrl) {
        android.os.Message msg = new android.os.Message();
        msg.obj = adUrl;
        msg.what = 937;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void setDrawOpen(boolean isOpen) {
        drawOpen = isOpen;
    }

    @Override
    public void onBackPressed() {
        // A non-null parent means the activity runs embedded inside a host activity, where plain
        // back handling would not apply.
        if (getParent() != null) {
            if (drawOpen) {
                Intent intent = new Intent();
                // Broadcasts the close action instead of navigating, so the first back press only
                // dismisses the open drawer.
                intent.setAction("com.zenmeno.finance.m1010.receiver.close");
                sendBroadcast(intent);
            } else MainA.changeToTab1();
        } else {
            if (drawOpen) {
                Intent intent = new Intent();
                intent.setAction("com.zenmeno.finance.m1010.receiver.close");
                sendBroadcast(intent);
            } else {
                super.onBackPressed();
            }
        }

    }
}
