/*
 * Activity with two tabs for closing an order: market close and limit close, each a fragment that
 * receives the launching intent's extras. It registers a broadcast receiver for a custom close
 * action in onCreate. Receiving that action finishes the activity, and onDestroy unregisters the
 * receiver. The "type" extra "limitclose" opens it on the second tab. MobclickAgent gets
 * onResume/onPause calls for analytics session tracking.
 */
package com.zenmeno.finance.trading.tactivitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.AppConfig;
import com.zenmeno.finance.trading.fragments.LimitCloseFragment;
import com.zenmeno.finance.trading.fragments.MarketCloseFragment;

public class TCloseOrderA extends BaseActivity {
	private FragmentTabHost tabHost;
    private BR_TabHostClose closeReceiver;
    private IntentFilter filter;
	

	/**
	 * Lets another screen close this one by sending the close action.
	 */
	public class BR_TabHostClose extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
        	TCloseOrderA.this.finish();
        }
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
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering keeps a second pass from unregistering again.
        if (closeReceiver != null){
        	unregisterReceiver(closeReceiver);
        	closeReceiver = null;
        }
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	this.finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Must come before setContentView, since Android rejects window feature requests once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_placeorder);
    	closeReceiver = new BR_TabHostClose();
        filter = new IntentFilter();
        // The only action this receiver listens for.
        filter.addAction("android.intent.action.fx678trading.tmainclose");
    	AppConfig.registerOwnReceiver(this, closeReceiver, filter);
    	
		// 取得tabHost对象      
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must precede addTab, because it binds the host to the fragment manager and the
        // content container.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);  
        
        // 为每一个Tab按钮设置文字
        TabSpec tab1 = tabHost.newTabSpec("tab1").setIndicator(createTabIndicator("市价平仓"));
        TabSpec tab2 = tabHost.newTabSpec("tab2").setIndicator(createTabIndicator("指价平仓"));
        // 添加子页面到tabHost中
        tabHost.addTab(tab1, MarketCloseFragment.class, this.getIntent().getExtras());
        tabHost.addTab(tab2, LimitCloseFragment.class, this.getIntent().getExtras());
        
        // With the literal on the left, a missing extra (null) simply keeps the first tab, market
        // close. Index 1 is the limit-close tab.
        if ("limitclose".equals(this.getIntent().getStringExtra("type"))){
        	tabHost.setCurrentTab(1);
        }
	}
	
	/**
	 * Inflates the custom tab layout and sets only its title text.
	 */
	private View createTabIndicator(String title) {
        View indicator = LayoutInflater.from(this).inflate(R.layout.t_fhost_tabindicator, null);
        TextView tv = (TextView) indicator.findViewById(R.id.t_titletab);
		ImageView imgview = (ImageView) indicator.findViewById(R.id.img);

 		tv.setText(title);
        return indicator;
    }
	
    @Override
    public void onBackPressed() {
    	finish();
    }
	
}
