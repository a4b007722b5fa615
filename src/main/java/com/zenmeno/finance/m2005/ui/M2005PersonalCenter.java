/*
 * Shows the signed-in user's name and account balance above a two-page pager of position lists,
 * one page for opened and one for closed positions. onCreate fills the header from the launching
 * intent and the account helper, then builds the pager, which hands the intent's binary list to
 * each page. A BalanceLoadTask runs on every resume and on every tab tap. It requests the balance
 * off the main thread, turns the reply into display text in the shared balance field, and posts
 * AUTO_REFRESH so the handler writes that text into the header. The tab backgrounds follow the
 * selected page through both the tab taps and the page listener.
 */
package com.zenmeno.finance.m2005.ui;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.m2005.account.AccountHelper;
import com.zenmeno.finance.m2005.data.BinaryData;

import java.util.ArrayList;

public class M2005PersonalCenter extends BaseActivity {
	/**
	 * Message code that tells the handler to copy the balance field into the header view; it is
	 * sent only by BalanceLoadTask.
	 */
	public static final int AUTO_REFRESH = 5;
	public static final int REFRESH_BINARY = 6;

	TextView balanceView,usernameView;
	/**
	 * Text for the balance view. It starts as the intent's "balance" extra and is then overwritten
	 * by each task's result, which is either the parsed balance or an error text.
	 */
	String balance;
	AccountHelper accountHelper;

	ProgressBar progressBar;
	TextView openedTab, closedTab;
	ViewPager pager;

	/**
	 * Passed unchanged to both pager pages under the same "binary" key it was read from.
	 */
	ArrayList<BinaryData> binaryList;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on the first start right after onCreate and again each time the screen returns, so
		// the intent's balance is soon replaced by a fresh one.
		initUserInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m2005_personal);
		accountHelper = new AccountHelper(M2005PersonalCenter.this);
		binaryList = getIntent().getParcelableArrayListExtra("binary");
		balance = getIntent().getStringExtra("balance");

		usernameView = (TextView) findViewById(R.id.m2005_username);
		balanceView = (TextView) findViewById(R.id.m2005_balance);

		usernameView.setText(accountHelper.getUsername());
		balanceView.setText(String.valueOf(balance));

		progressBar = (ProgressBar) findViewById(R.id.pb);
		pager = (ViewPager) findViewById(R.id.m2005_vpager_positions);
		closedTab = (TextView) findViewById(R.id.m2005_positions_closed);
		openedTab = (TextView) findViewById(R.id.m2005_positions_opened);
		// Must run after the pager and both tabs are looked up, because the page listener it
		// installs recolours those tabs.
		initViewPager();
		closedTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Installs a fresh adapter, so both pages are rebuilt from binaryList before the
				// closed page (index 1) is shown.
				initViewPager();
				pager.setCurrentItem(1);
				openedTab
						.setBackgroundResource(R.drawable.m2005_main_shape);
				closedTab
						.setBackgroundResource(R.color.blue_100);
				// Each tap starts another balance request. Several can run at once on the thread
				// pool, and the header keeps the result of whichever finishes last.
				initUserInfo();
			}
		});
		openedTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initViewPager();
				pager.setCurrentItem(0);
				openedTab
						.setBackgroundResource(R.color.blue_100);
				closedTab
						.setBackgroundResource(R.drawable.m2005_main_shape);
				initUserInfo();
			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action-bar home button closes this screen instead of being passed on to the base
			// class.
			case android.R.id.home:
				M2005PersonalCenter.this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Rebuilds the whole pager: a new adapter creates new page fragments, and the listener is set
	 * again on each call.
	 */
	public synchronized void initViewPager(){
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int index) {
				// Each page gets its index as "position_state" (0 for opened, 1 for closed,
				// matching the tab handlers) and the same binary list.
				Fragment fragment = new PositionListFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("position_state", index);
				bundle.putParcelableArrayList("binary", binaryList);
				fragment.setArguments(bundle);
				return fragment;
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int i) {
			}

			@Override
			public void onPageScrolled(int i, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int i) {
				// Page 0 highlights the opened tab. Any other index highlights the closed tab, so
				// swiping keeps the tabs in step just as tapping does.
				if(i==0){
					openedTab
							.setBackgroundResource(R.color.blue_100);
					closedTab
							.setBackgroundResource(R.drawable.m2005_main_shape);
				}else{
					closedTab
							.setBackgroundResource(R.color.blue_100);
					openedTab
							.setBackgroundResource(R.drawable.m2005_main_shape);
				}
			}
		});
	}
	public synchronized void initUserInfo() {
		BalanceLoadTask balanceLoadTask = new BalanceLoadTask();
		// From Honeycomb on, the thread-pool executor lets the request run in parallel rather than
		// queued behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			balanceLoadTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			balanceLoadTask.execute();
		}
	}

	class BalanceLoadTask extends
			AsyncTask<Void, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			return fetchBalance(params);
		}

		protected String fetchBalance(Void... params) {
			return accountHelper.requestBalance();
		}

		@Override
		protected void onPostExecute(String values) {
			showBalance(values);
		}

		/**
		 * A reply of "error", or any nonzero parsed status, shows the failure in place of the
		 * balance, as the position pages do: the network message or the server's message.
		 */
		protected void showBalance(String values) {
			super.onPostExecute(values);
			progressBar.setVisibility(View.GONE);

			// Three outcomes: a reply with result code 0 gives the parsed balance, a reply with
			// any other code gives the server's message, and the literal reply "error" gives a
			// fixed network-failure text.
			if (!values.equals("error")) {
				if (accountHelper.getResultCode(values) == 0) {
					balance = accountHelper.parseBalance(values);
				} else {
					balance = accountHelper.parseMessage(values);
				}
			} else {
				balance = "网络异常,请稍后重试";
			}
			// The header is updated through the handler instead of being set here directly.
			handler.sendEmptyMessage(AUTO_REFRESH);
		}

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case AUTO_REFRESH:
					// An empty string leaves the header showing its previous text.
					if (!balance.equals("")) {
						balanceView.setText(balance);
					}
					break;

			}
		}
	};

}
