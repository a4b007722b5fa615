/*
 * Hosts a price-list screen: it sets up the toolbar and progress bar, hands the toolbar and page
 * flag to a PricelistSlidingFC through that class's static fields, and places the fragment in the
 * container. Callbacks from the implemented interfaces drive the rest: loading start and end
 * toggle the progress bar, and config results are forwarded as Messages to a Handler. A chosen
 * quote opens PriceFALand, with every quote field passed as an extra. The static pageFlag carries
 * the page choice across instances; it is defaulted when null and set to "hq" on destroy or home.
 */
package com.zenmeno.finance.a1006.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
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
import com.zenmeno.finance.a0000.util.DataStore;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.a1006.fragment.PriceListCallback;
import com.zenmeno.finance.a1006.fragment.PricelistSlidingFC;
import com.zenmeno.finance.m1010.listener.NewsConfigListener;

public class Tab_PriceListC extends BaseActivity implements LoadingListener, PriceListCallback, NewsConfigListener {
    /**
     * Static, so it outlives this activity. After one instance is destroyed it holds "hq", so the
     * next onCreate keeps "hq" instead of applying the "flag_yb" default.
     */
    public static String pageFlag;
    private DataStore dataStore;
    private SharedPreferences prefs;
    /**
     * Chooses what back does when embedded in a parent; set through setCloseOnBack.
     */
    private boolean closeOnBack;
    private Handler messageHandler = new PriceListHandler(this);

    private Toolbar toolbar;
    private ProgressBar progressBar;
    TextView exchangeNameView;
    private Button actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_price_list_c);

        // Reset on every creation, because a static value left by an earlier screen would
        // otherwise carry over.
        PricelistSlidingFC.showSelfSelectOnly = false;
        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        exchangeNameView = (TextView) findViewById(R.id.exchangeNameTV);

        this.progressBar = (ProgressBar) findViewById(R.id.main_progress);

        // Only a null flag is defaulted: the first launch gets "flag_yb", but a value set by a
        // caller or by onDestroy stays.
        if (pageFlag == null) {
            pageFlag = "flag_yb";
        }

        setNotifyWindowColor(R.color.colorPrimary);
        toolbar.setBackgroundResource(R.drawable.a1006_toolbar_bg);
        exchangeNameView.setTextColor(getResources().getColor(R.color.whiteText));
        // A local that shadows the prefs field; the commit writes synchronously before the
        // fragment is created.
        SharedPreferences prefs = this.getSharedPreferences(
                "edit_custom_view", MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("add_edit_view", true);
        editor.commit();

        FragmentManager manager = getSupportFragmentManager();
        PricelistSlidingFC priceListFragment = new PricelistSlidingFC();
        // Both statics are assigned before the transaction is committed; commit runs later, so
        // they are in place when the fragment attaches.
        PricelistSlidingFC.toolbar = this.toolbar;

        PricelistSlidingFC.pageFlag = pageFlag;
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, priceListFragment);
        fragmentTransaction.commit();

        initViews();

    }

    private void initViews() {
        this.dataStore = new DataStore();
        exchangeNameView = (TextView) findViewById(R.id.exchangeNameTV);
        // The trade button must be found here before setButtonText is called, or that call
        // receives a null view.
        actionButton = (Button) findViewById(R.id.bt_trade);
        this.prefs = getSharedPreferences("com.fx678.finance.ad",
                MODE_MULTI_PROCESS);
    }

    @Override
    public void setCloseOnBack(boolean closeOnBack) {
        this.closeOnBack = closeOnBack;
    }

    @Override
    public void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // GONE, unlike INVISIBLE, also frees the bar's space in the layout.
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPreExecute() {
        showProgress();
    }

    @Override
    public void onPostExecute() {
        hideProgress();
    }

    final void setButtonText(String text) {
        // Package-private and final; valid only after onCreate has run initViews.
        Navigator.initAdButton(getContext(), this.actionButton, text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session start, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    // State is not saved
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onConfigResult(String result) {
        // Wraps the result string in a Message so the handler processes it; this and
        // onConfigUpdate differ only in the what code.
        Message msg = new Message();
        msg.obj = result;
        msg.what = 0x3a8;
        this.messageHandler.sendMessage(msg);
    }

    @Override
    public void openPriceDetail(String flag, String code, String name, String selected,
                  String ex, String decimal, String last, String open, String high,
                  String low, String lastClose, String upDown, String upDownRate,
                  String time, String pStart, String pMiddle, String pEnd,
                  String pDraw) {
        // 传递数据，跳转到详情页
        Intent in = new Intent(this, PriceFALand.class);
        in.putExtra("flag", flag);
        in.putExtra("code", code);
        in.putExtra("name", name);
        in.putExtra("selected", selected);
        in.putExtra("ex", ex);
        // When the label shows this fixed text, it names no single exchange, so the name is
        // derived from the ex code through QuoteUtils; otherwise the label text itself is passed.
        if (exchangeNameView.getText().toString().equals("\u81ea\u9009")) {
            in.putExtra("ex_name", QuoteUtils.exchangeName(ex));
        } else {
            in.putExtra("ex_name", exchangeNameView.getText().toString());
        }
        in.putExtra("decimal", decimal);
        in.putExtra("last", last);
        in.putExtra("open", open);
        in.putExtra("high", high);
        in.putExtra("low", low);
        // Extra keys do not always match parameter names (lastClose goes under "lastclose", pStart
        // under "p_start"), so the receiving activity must read these exact keys.
        in.putExtra("lastclose", lastClose);
        in.putExtra("updown", upDown);
        in.putExtra("updownrate", upDownRate);
        in.putExtra("time", time);
        in.putExtra("p_start", pStart);
        in.putExtra("p_middle", pMiddle);
        in.putExtra("p_end", pEnd);
        in.putExtra("p_draw", pDraw);
        startActivity(in);
    }

    @Override
    public void onConfigUpdate(String result) {
        Message msg = new Message();
        msg.obj = result;
        msg.what = 0x3a9;
        this.messageHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the next instance starts from "hq".
        Tab_PriceListC.pageFlag = "hq";
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // A non-null parent means the activity runs embedded inside a host activity; standalone it
        // falls through to the default finish.
        if (getParent() != null) {
            if (this.closeOnBack) {
                Intent intent = new Intent();
                // Sends a broadcast instead of finishing directly, so whichever receiver listens
                // for this action does the closing.
                intent.setAction("[xxxxxx].a1006.receiver.close");
                this.sendBroadcast(intent);
            } else {
                // When embedded without closeOnBack, back switches the host to its first tab
                // instead of closing.
                MainA.changeToTab1();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Same reset as onDestroy, done before finish so the flag is already "hq" while
                // the activity is finishing.
                Tab_PriceListC.pageFlag = "hq";
                this.finish();
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }
}
