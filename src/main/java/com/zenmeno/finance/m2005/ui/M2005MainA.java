/*
 * Runs a binary-option order screen for the five instruments built in initBinaryData: the user
 * picks an instrument, an expiry time and a stake, then bets up or down. binaryData holds each
 * instrument's payout rate, decimal places and last price; a background price list (PriceLoadTask,
 * then INIT_BINARY_DATA) and UDP pushes (MSG_PRICE) keep it current. The main-thread handler ties
 * the parts together: REFRESH_GRAPH applies the chosen instrument and swaps in its time-line
 * fragment, SHOW_LASTPRICE shows the price that fragment reports, and AUTO_REFRESH reloads
 * balance, prices and expiry times. Orders are checked, then posted by SubmitOrderTask, and
 * success opens a confirmation dialog.
 */
package com.zenmeno.finance.m2005.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.trading.model.DecimalFormats;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a1006.data.HQ_NET;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.threads.UDPThreadManage;
import com.zenmeno.finance.a1006.tools.JsonParser;
import com.zenmeno.finance.a1006.tools.UDPtools;
import com.zenmeno.finance.m2005.account.AccountHelper;
import com.zenmeno.finance.m2005.data.BinaryData;
import com.zenmeno.finance.m2005.data.OrderApi;
import com.zenmeno.finance.m2005.data.OrderData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class M2005MainA extends BaseActivity implements LoadingListener,
		TimeLineFragment.OnLastPriceListener {

	ProgressBar progressBar;

	/**
	 * Message codes for handler. The handler also receives UDPThreadManage.MSG_PRICE, so each of
	 * these needs its own value.
	 */
	public static final int INIT_BINARY_DATA = 1;
	public static final int SUBMIT_OK = 2;
	public static final int REFRESH_GRAPH = 3;
	public static final int SHOW_LASTPRICE = 4;
	public static final int AUTO_REFRESH = 5;
	public static final int SAVE_USER_BALANCE = 6;
	// ---------------------下单页面相关-------------------------
	Spinner codeSpinner;
	EditText investmentEdit;
	TextView rateView;
	TextView potentialView;
	FragmentTransaction transaction;
	ArrayAdapter<CharSequence> expiryAdapter;
	Spinner expirySpinner;
	long startTime;
	long endTime;
	long[] expiryTimes;
	String[] expiryLabels;
	int expiryIndex;
	// ---------------------------------------
	private DecimalFormat payoutFormat;
	private DecimalFormat priceFormat;
	// ---------------------------------------
	String subscribedCodes = "XAU|XAG|EURUSD|AUDUSD|USDJPY";
	private QuoteUtils priceParser = new QuoteUtils();
	// ----------------------UDP-----------------------
	UDPThreadManage udpManager;
	// ---------------------------------------
	int balanceLength;
	/**
	 * Balance as text. "10000" is the fallback whenever the balance request fails. Its character
	 * count also caps how many digits the amount field accepts.
	 */
	String balance = "10000";
	/**
	 * codeIndex, the code spinner's position, indexes this list, so the entries must stay in the
	 * same order as the spinner's items.
	 */
	ArrayList<BinaryData> binaryData;
	/**
	 * 行情数据列表，在后台线程中加载
	 */
	List<PriceData> priceList;
	/**
	 * 下单工具类实例
	 */
	AccountHelper orderHelper = null;
	/**
	 * 下单币种回报率
	 */
	float payoutRate = 0;
	/**
	 * 下单币种序号
	 */
	int codeIndex = 0;
	/**
	 * 下单买卖方向
	 */
	int direction = 0;
	/**
	 * 金额是否有效的flag
	 */
	boolean investmentValid = false;

	@Override
	public void onPreExecute() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPostExecute() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		udpManager.closeUDP();
		handler.removeMessages(AUTO_REFRESH);
	}

	@Override
	public void onResume() {
		// Passes handler to the UDP manager so pushed prices arrive as MSG_PRICE. Removing
		// AUTO_REFRESH before scheduling it leaves exactly one pending refresh, due after 60 s.
		super.onResume();
		MobclickAgent.onResume(this);
		udpManager = new UDPThreadManage(subscribedCodes, null, priceParser,
				handler);
		UDPtools.initUDP("");
		udpManager.startUDP();
		handler.removeMessages(AUTO_REFRESH);
		handler.sendEmptyMessageDelayed(AUTO_REFRESH, 60 * 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The code spinner's listener posts REFRESH_GRAPH, which reads binaryData, so
		// initBinaryData must run before initCodeNameSpinner. Field initializers such as formats
		// have already run, so formats[2] is valid here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m2005_main);
		orderHelper = new AccountHelper(M2005MainA.this);

		progressBar = (ProgressBar) findViewById(R.id.pb);
		investmentEdit = (EditText) findViewById(R.id.m2005_main_et_investment);
		rateView = (TextView) findViewById(R.id.m2005_main_tv_rate);
		potentialView = (TextView) findViewById(R.id.m2005_main_tv_potential_output);
		codeSpinner = (Spinner) findViewById(R.id.m2005_main_spinner_codename);
		expirySpinner = (Spinner) findViewById(R.id.m2005_main_spinner_expirytime);
		nowValueView = (TextView) findViewById(R.id.m2005_nowvalue);

		// The payout is always shown with two decimals, whatever the instrument.
		payoutFormat = formats[2];
		codeIndex = 0;

		initInvestment();
		initBinaryData();
		initCodeNameSpinner();

		// 启动线程用户获取DATA数据信息
		startPriceLoad();

		initUserInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.m2005_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen. The order item opens the personal centre with the instrument
		// list and the current balance.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_m2005_binary_order:
			Intent intent = new Intent(this, M2005PersonalCenter.class);
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("binary", binaryData);
			bundle.putString("balance", balance);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	// 下标即小数位数
	private DecimalFormat[] formats = {
			DecimalFormats.FORMAT_0,
			DecimalFormats.FORMAT_1,
			DecimalFormats.FORMAT_2,
			DecimalFormats.FORMAT_3,
			DecimalFormats.FORMAT_4 };

	public void onClick(View v) {
		// The minus and plus buttons step the stake by 5. Down sets direction 1 and up sets 0, and
		// submitOrder copies that value into the order. An order is only attempted when a network
		// is available.
		switch (v.getId()) {
		case R.id.m2005_main_minus_investment:
			plusInvestment(-5);
			break;
		case R.id.m2005_main_plus_investment:
			plusInvestment(5);
			break;
		case R.id.m2005_main_btn_down:
			direction = 1;
			if (NetworkUtils.isNetworkAvailable(this)) {
				submitOrder();
			} else {
				Toast.makeText(M2005MainA.this, "下单前请检查网络连接！",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.m2005_main_btn_up:
			direction = 0;
			if (NetworkUtils.isNetworkAvailable(this)) {
				submitOrder();
			} else {
				Toast.makeText(M2005MainA.this, "下单前请检查网络连接！",
						Toast.LENGTH_LONG).show();
			}
			break;
		}

	}

	/**
	 * Synchronized on the activity, the same lock updateBinaryData and submitOrder take. rate is a
	 * fraction used in the payout sum, rateText is shown as is, and decimal selects a formats
	 * entry. lastPrice stays empty until prices arrive.
	 */
	public synchronized void initBinaryData() {
		binaryData = new ArrayList<BinaryData>();
		BinaryData data = new BinaryData();
		data.setCode("XAU");
		data.setName("现货黄金");
		data.setType("WGJS");
		data.setTypeName("贵金属");
		data.setRate(0.77f);
		data.setRateText("77%");
		data.setDecimal("2");
		data.setLastPrice("");
		binaryData.add(data);

		data = new BinaryData();
		data.setCode("XAG");
		data.setName("现货白银");
		data.setType("WGJS");
		data.setTypeName("贵金属");
		data.setRate(0.77f);
		data.setRateText("77%");
		data.setDecimal("2");
		data.setLastPrice("");
		binaryData.add(data);

		data = new BinaryData();
		data.setCode("EURUSD");
		data.setName("欧元美元");
		data.setType("WH");
		data.setTypeName("货币");
		data.setRate(0.80f);
		data.setRateText("80%");
		data.setDecimal("4");
		data.setLastPrice("");
		binaryData.add(data);

		data = new BinaryData();
		data.setCode("AUDUSD");
		data.setName("澳元美元");
		data.setType("WH");
		data.setTypeName("货币");
		data.setRate(0.78f);
		data.setRateText("78%");
		data.setDecimal("4");
		data.setLastPrice("");
		binaryData.add(data);

		data = new BinaryData();
		data.setCode("USDJPY");
		data.setName("美元日元");
		data.setType("WH");
		data.setTypeName("货币");
		data.setRate(0.77f);
		data.setRateText("77%");
		data.setDecimal("2");
		data.setLastPrice("");
		binaryData.add(data);

	}

	public void initCodeNameSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.m2005_main_codename,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		codeSpinner.setAdapter(adapter);
		codeSpinner.setSelection(0);
		codeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						codeIndex = position;
						// Changing the instrument reapplies its rate, price format and expiry
						// list, and replaces the chart.
						handler.sendEmptyMessage(REFRESH_GRAPH);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	public void initExpiryTimeSpinner() {
		// startTime and endTime come from the order helper, based on the current timestamp.
		String time = RequestSigner.getTimestamp(M2005MainA.this);
		startTime = orderHelper.getStartTime(time);
		endTime = orderHelper.getEndTime(time);

		// 生成时间序列
		int intervalinMinutes = 15;
		int intervalinSeconds = 60 * intervalinMinutes;
		List<Long> longs = new ArrayList<Long>();
		// Both ends are included, in 900-second steps. Example: an end 3600 after the start gives
		// 5 choices: start, +900, +1800, +2700, +3600.
		for (long i = startTime; i <= endTime; i += intervalinSeconds) {
			longs.add(i);
		}

		expiryTimes = new long[longs.size()];
		expiryLabels = new String[expiryTimes.length];
		for (int i = 0; i < expiryTimes.length; i++) {
			expiryTimes[i] = longs.get(i);
			// Labels show only hour and minute, so the spinner position, not the label, selects
			// the timestamp.
			expiryLabels[i] = RequestSigner.formatDate(expiryTimes[i] + "", "HH:mm");
		}

		expiryAdapter = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, expiryLabels);
		expiryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		expirySpinner.setAdapter(expiryAdapter);
		expirySpinner.setSelection(0);
		expirySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						expiryIndex = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	public boolean validatedExpiryTime() {
		// True only when the chosen expiry lies more than 300 seconds ahead. Example: expiry at
		// now+900 passes, and now+200 fails.
		long now = Long.parseLong(RequestSigner.getTimestamp(M2005MainA.this));
		return expiryTimes[expiryIndex] - now > 300;
	}

	public void calculatePotentialOutput() {
		// The sum is stake plus stake times rate, so the full amount returned on a win. Example:
		// 25 at 0.77 gives 25 + 19.25 = 44.25, shown with a "$" prefix.
		float investment;
		if (!investmentEdit.getText().toString().equals("")) {
			investment = Float.parseFloat(investmentEdit.getText().toString());
		} else {
			// An empty field counts as a zero stake.
			investment = 0;
		}
		float potentialProfit = investment + payoutRate * investment;
		potentialView.setText("$" + payoutFormat.format(potentialProfit));
		// Text longer than 8 characters is shrunk so it still fits.
		if (potentialView.getText().toString().length() > 8) {
			potentialView.setTextSize(20);
		} else {
			potentialView.setTextSize(25);
		}
	}

	public void initInvestment() {
		// The default stake of 25 is also the minimum validateInvestment enforces. The cursor
		// stays hidden until the field is tapped.
		investmentEdit.setText("25");
		investmentEdit.setCursorVisible(false);
		investmentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each setText below fires this watcher again, so corrections repeat until the
				// text is stable. Example: "025" loses its leading zero and becomes "25". An
				// emptied field is reset to "25".
				if (s != null && !s.toString().equals("")) {
					if (s.toString().startsWith("0")) {
						investmentEdit.setText(s.toString().replaceFirst(
								"0", ""));
					}
					if (s.toString().startsWith("-")) {
						investmentEdit.setText(s.toString().replaceFirst(
								"-", ""));
					}
					// Example: with balance "10000" (5 characters), typing a sixth digit replaces
					// the text with "10000".
					if (s.toString().length() > String.valueOf(balance)
							.length()) {
						investmentEdit.setText(String.valueOf(balance));
					}
					calculatePotentialOutput();
				} else {
					investmentEdit.setText("25");
				}
			}
		});
		investmentEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				investmentEdit.setCursorVisible(true);
			}
		});

	}

	/**
	 * @param i
	 *            投资金额的增减量
	 */
	public void plusInvestment(int i) {
		// An empty field is only reset, with no validation. Otherwise the step is added and
		// validateInvestment clamps the result. Example: 25 - 5 = 20, below the minimum, so the
		// field returns to 25 with a toast.
		if (investmentEdit.getText().toString().equals("")) {
			investmentEdit.setText("25");
		} else {
			int investment = Integer.parseInt(investmentEdit.getText()
					.toString());
			investment += i;
			investmentEdit.setText(String.valueOf(investment));
			validateInvestment();
		}

	}

	public synchronized void initUserInfo() {
		UserInfoTask task = new UserInfoTask();
		// On Honeycomb and later, the thread-pool executor runs this alongside the other tasks
		// instead of queuing it behind them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Fetches the balance off the UI thread. A result of "error" or a nonzero result code falls
	 * back to "10000". Every outcome then posts SAVE_USER_BALANCE.
	 */
	class UserInfoTask extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... voids) {
			return loadBalance(voids);
		}

		@Override
		protected void onPostExecute(String result) {
			applyBalance(result);
		}

		protected String loadBalance(Void[] voids) {
			return orderHelper.requestBalance();
		}

		protected void applyBalance(String message) {
			super.onPostExecute(message);
			if (!message.equals("error")) {
				if (orderHelper.getResultCode(message) == 0) {
					balance = orderHelper.parseBalance(message);
					balanceLength = String.valueOf(balance).length();
				} else {
					balance = "10000";
					balanceLength = String.valueOf(balance).length();
				}
			} else {
				balance = "10000";
				balanceLength = String.valueOf(balance).length();
			}
			handler.sendEmptyMessage(SAVE_USER_BALANCE);
		}
	}

	public void validateInvestment() {
		// Checks run in order: minimum 25, then balance, then the 1500 cap. Any clamp marks the
		// stake invalid, so submitOrder sends nothing and the user must press again. Example:
		// balance "10000" with stake 2000 becomes 1500. Balance "800" with stake 1000 becomes 800.
		if (!investmentEdit.getText().toString().equals("") && !balance.equals("")) {
			int currentAmount = Integer.parseInt(investmentEdit.getText()
					.toString());
			if (currentAmount < 25) {
				investmentEdit.setText("25");
				Toast.makeText(M2005MainA.this, "投资金额不能少于25美金！",
						Toast.LENGTH_LONG).show();
				investmentValid = false;
			} else if (currentAmount > Float.parseFloat(balance)) {
				investmentEdit.setText(String.valueOf(balance));
				Toast.makeText(M2005MainA.this, "投资金额不能超过您的余额！",
						Toast.LENGTH_LONG).show();
				investmentValid = false;
			} else if (currentAmount > 1500) {
				investmentEdit.setText("1500");
				Toast.makeText(M2005MainA.this, "投资金额不能超过1500$！",
						Toast.LENGTH_LONG).show();
				investmentValid = false;
			} else {
				// Only a stake that passes every check recomputes the payout and is marked valid.
				calculatePotentialOutput();
				investmentValid = true;
			}
		} else {
			investmentValid = false;
		}
	}

	private void showTimelineFragment(int position) {
		// The new fragment gets the code, name, decimal and type of the chosen entry. It reports
		// prices back through getLastPrice, because this activity is its OnLastPriceListener.
		TimeLineFragment timeLineFragment = new TimeLineFragment();
		Bundle bundle = new Bundle();
		bundle.putString("code", binaryData.get(position).getCode());
		bundle.putString("name", binaryData.get(position).getName());
		bundle.putString("decimal", binaryData.get(position).getDecimal());
		bundle.putString("selected", binaryData.get(position).getType());
		timeLineFragment.setArguments(bundle);
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.m2005_timeline_fragment, timeLineFragment);
		transaction.commit();
	}

	/**
	 * 线程访问data数据
	 */
	private void startPriceLoad() {
		PriceLoadTask task = new PriceLoadTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Errors are only printed, so priceList may stay null. INIT_BINARY_DATA is posted either way,
	 * and updateBinaryData ignores a null or empty list.
	 */
	class PriceLoadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				loadPriceList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			handler.sendEmptyMessage(INIT_BINARY_DATA);
		}
	}

	private void loadPriceList() {
		// Builds the request URL: domain plus path, with '|' escaped as %7C. The PA_TIME
		// placeholder becomes the current timestamp, and PA_KEY becomes a signature of "custom",
		// the encoded time, the token and the md5 key. Only the first occurrence of each
		// placeholder is replaced.
		String now = RequestSigner.getTimestamp(M2005MainA.this);
		String dUrl = HQ_NET.getDomain("") + OrderApi.PRICE_LIST_URL;
		String netUrl = dUrl.replace("|", "%7C");
		String md5Url = netUrl.replaceFirst("PA_TIME", now);
		String url = md5Url.replaceFirst(
				"PA_KEY",
				RequestSigner.sign("custom" + RequestSigner.encodeTime(now)
						+ HQ_NET.getToken("") + HQ_NET.getMd5Key("")));
		/**
		 * 解析数据
		 */
		JsonParser service = new JsonParser();
		// Runs on the task's background thread. The result is read later on the main thread
		// through INIT_BINARY_DATA and AUTO_REFRESH.
		priceList = service.parsePriceList(url);
	}

	public void showNew(PriceData price) {
		// Runs on a new thread for each UDP push. It stores the pushed last price on every entry
		// whose code matches.
		if (binaryData != null && binaryData.size() > 0) {
			for (int i = 0; i < binaryData.size(); i++) {
				if ((price.getPrice_code()).equals(binaryData.get(i).getCode())) {
					binaryData.get(i).setLastPrice(price.getPrice_last());
				}
			}

		}
	}

	/**
	 * 用行情列表刷新binaryData中对应品种的小数位和最新价
	 */
	public void updateBinaryData() {
		// Every price entry is compared with every instrument. Matches copy both the decimal count
		// and the last price, so a decimal from the server replaces the hard-coded one the next
		// time REFRESH_GRAPH picks a format.
		if (priceList != null && priceList.size() > 0) {
			synchronized (this) {
				for (int j = 0; j < priceList.size(); j++) {
					PriceData price = priceList.get(j);
					for (int i = 0; i < binaryData.size(); i++) {
						if ((price.getPrice_code()).equals(binaryData.get(i)
								.getCode())) {
							binaryData.get(i).setDecimal(price.getPrice_Decimal());
							binaryData.get(i).setLastPrice(price.getPrice_last());
						}
					}
				}
			}
		}
		// An empty or missing price list is asked for again by the next AUTO_REFRESH.

	}

	/**
	 * 实现下单交互并跳转
	 */
	public void submitOrder() {
		// An expired choice shows a dialog and rebuilds the expiry list, so the user can pick a
		// new time. Otherwise the stake is revalidated, and a displayed price is required before
		// the order is built.
		if (validatedExpiryTime()) {
			synchronized (this) {
				validateInvestment();
			}
			if (investmentValid) {
				if (nowValueView.getText().toString().equals("")) {
					Toast.makeText(M2005MainA.this, "最新价格不可靠，请稍后再试！",
							Toast.LENGTH_LONG).show();
				} else {
					OrderData order = new OrderData();
					// Every field comes from the entry at codeIndex, the expiry time at
					// expiryIndex, and the text currently shown on screen.
					order.setCode(binaryData.get(codeIndex).getCode());
					order.setName(binaryData.get(codeIndex).getName());
					order.setType(binaryData.get(codeIndex).getType());
					order.setTypeName(binaryData.get(codeIndex).getTypeName());
					order.setDirection(direction);
					order.setExpiryTime(String.valueOf(expiryTimes[expiryIndex]));
					order.setOpenPrice(nowValueView.getText().toString());// 下单时的最新市场价格
					order.setAmount(investmentEdit.getText().toString());
					String potential = potentialView.getText().toString();
					// Drops the leading "$" that calculatePotentialOutput puts in front of the amount, so
					// the profit sent with the order is only the number.
					String profit = potential.substring(1, potential.length());
					order.setProfit(profit);
					Toast.makeText(M2005MainA.this, "您的订单正在提交，请稍后...",
							Toast.LENGTH_LONG).show();
					doSubmit(order);
				}
			}
		} else {
			eDialog("到期时间已过期,不可下单！");
			initExpiryTimeSpinner();
		}
	}

	/**
	 * Keeps the order so SUBMIT_OK can show it. Result code 0 takes the new balance from the
	 * response. Any other code shows the server's message, and "error" shows nothing.
	 */
	class SubmitOrderTask extends AsyncTask<OrderData, String, String> {

		OrderData currentOrder = null;

		@Override
		protected String doInBackground(OrderData... params) {
			return submit(params);
		}

		@Override
		protected void onPostExecute(String result) {
			submitResult(result);
		}

		protected String submit(OrderData[] params) {
			currentOrder = params[0];
			return orderHelper.postOrder(currentOrder);
		}

		protected void submitResult(String result) {
			super.onPostExecute(result);
			if (!result.equals("error")) {
				if (orderHelper.getResultCode(result) == 0) {
					balance = orderHelper.parseBalance(result);
					Message msg = new Message();
					msg.what = SUBMIT_OK;
					msg.obj = currentOrder;
					handler.sendMessage(msg);
				} else {
					eDialog(orderHelper.parseMessage(result));
				}
			}
		}
	}

	/**
	 * Uses the same executor choice as the other tasks, and hands the order to the task as its
	 * only parameter.
	 */
	public void doSubmit(OrderData orderData) {
		SubmitOrderTask task = new SubmitOrderTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orderData);
		} else {
			task.execute(orderData);
		}
	}

	/**
	 * 弹框提示相应信息
	 */
	public void eDialog(String msg) {
		// Any exception while building or showing the dialog is ignored.
		try {
			new AlertDialog.Builder(M2005MainA.this).setCancelable(false)
					.setMessage(msg)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
		} catch (Exception e) {
		}
	}

	/**
	 * Holds the formatted last price. While it is empty, submitOrder refuses to place an order.
	 */
	TextView nowValueView;

	@Override
	public void getLastPrice(String msg) {
		Message message = new Message();
		message.obj = msg;
		message.what = SHOW_LASTPRICE;
		handler.sendMessage(message);
	}

	/**
	 * 界面消息处理
	 */
	Handler handler = new Handler() {
		// handler is created with no Looper argument as a field of the activity, so it handles
		// messages on the main thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_LASTPRICE:
				// Uses priceFormat, which REFRESH_GRAPH sets. The price string must parse as a
				// float.
				String lastPrice = String.valueOf(msg.obj);
				nowValueView.setText(String.valueOf(priceFormat
						.format(Float.parseFloat(lastPrice))));
				break;
			case INIT_BINARY_DATA:
				updateBinaryData();
				break;
			case REFRESH_GRAPH:
				// The decimal string is used as an index into formats, where the index equals the
				// number of fraction digits, so it must be "0" to "4". Example: XAU's "2" selects
				// FORMAT_2. SHOW_LASTPRICE formats with the priceFormat set here.
				priceFormat = formats[Integer.parseInt(binaryData.get(codeIndex)
						.getDecimal())];
				rateView.setText(binaryData.get(codeIndex).getRateText());
				// payoutRate is set before the stake reset below, because the text watcher
				// recomputes the payout with the new rate.
				payoutRate = binaryData.get(codeIndex).getRate();
				investmentEdit.setText("25");
				initExpiryTimeSpinner();
				showTimelineFragment(codeIndex);
				break;
			case SAVE_USER_BALANCE:
				// The balance is stored under "balance" in the "user_balance" preferences. commit
				// writes it synchronously.
				SharedPreferences userInfoPre = getSharedPreferences(
						"user_balance", MODE_MULTI_PROCESS);
				Editor editor = userInfoPre.edit();
				editor.putString("balance", balance);
				editor.commit();
				break;
			case UDPThreadManage.MSG_PRICE:
				// UDP推送的最新行情
				final PriceData lastPrices = (PriceData) msg.obj;
				// showNew runs on its own thread for each push, keeping the main thread free.
				new Thread() {
					public void run() {
						showNew(lastPrices);
					}
				}.start();
				break;
			case AUTO_REFRESH:
				// Reschedules itself every 60 s. The price list is fetched again only while it is
				// still null or empty.
				initUserInfo();
				if (priceList == null || priceList.isEmpty()) {
					startPriceLoad();
				}
				initExpiryTimeSpinner();
				handler.sendEmptyMessageDelayed(AUTO_REFRESH, 60000);
				break;
			case SUBMIT_OK:
				// Shows the confirmation dialog. "Continue" rebuilds the expiry list, and "check
				// order" opens the personal centre with the latest list and balance.
				final OrderData orderData = (OrderData) msg.obj;
				final OrderOkDialog dialog = new OrderOkDialog(M2005MainA.this,
						R.style.dialog_translucent);
				// The dialog's time is the order's expiry timestamp, formatted as "yy-MM-dd
				// HH:mm".
				String opentime = RequestSigner.formatDate(orderData.getExpiryTime(), "yy-MM-dd HH:mm");
				dialog.setOrderInfo(orderData.getName(), opentime, orderData.getAmount(),
						orderData.getProfit(), orderData.getOpenPrice());
				dialog.show();
				TextView mBinaryCont = (TextView) dialog
						.findViewById(R.id.m2005_dialog_continue);
				TextView mCheckOrder = (TextView) dialog
						.findViewById(R.id.m2005_dialog_check_order);
				mBinaryCont.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						initExpiryTimeSpinner();
					}
				});
				mCheckOrder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(M2005MainA.this,
								M2005PersonalCenter.class);
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("binary", binaryData);
						bundle.putString("balance", balance);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				// After an order, the next automatic refresh is pushed back to 300000 ms (5
				// minutes) instead of 1 minute.
				handler.removeMessages(AUTO_REFRESH);
				handler.sendEmptyMessageDelayed(AUTO_REFRESH, 300000);
				break;
			}
		}
	};

}
