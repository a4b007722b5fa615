/*
 * Shows a landscape quote screen for one instrument, with a live price header above a chart area.
 * onCreate copies the launching intent's extras into fields and seeds a PriceData from them. It
 * picks the layout and button colors by dark mode and by whether flag is "flag_yb", then initAll
 * wires the title, the header and the chart buttons. The chart area holds either a time-line or a
 * K-line fragment, plus an optional tick fragment, swapped in by addFragment with arguments from
 * buildFragmentArgs. Pushed quotes and K-line crosshair callbacks reach the views only as message
 * codes posted to the handler. The chart mode and tick visibility persist in the "a1006_land"
 * preferences across pause and resume.
 */
package com.zenmeno.finance.a1006.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.trading.model.DecimalFormats;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.a0000.listener.UdpPushListener;
import com.zenmeno.finance.common.util.AppConfig;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.common.util.ScreenUtil;
import com.zenmeno.finance.common.util.ThemeHelper;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a0000kline.bean.KLineBean;
import com.zenmeno.finance.a0000kline.ui.KLineF;
import com.zenmeno.finance.a1006.listener.DetailPanel;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.fragment.Line_tick_Fragment2;
import com.zenmeno.finance.a1006.fragment.Line_time_Fragment;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.text.DecimalFormat;

/**
 * Serves as the loading listener (progress bar), the UDP push listener (quote updates) and the
 * detail panel that the K-line fragment drives through setHighOpenValue, showHighOpenValue and
 * hideHighOpenValue.
 */
public class PriceFALand extends BaseActivity implements LoadingListener,UdpPushListener,DetailPanel {

	// 传入：
	public String flag;
	/**
	 * Filled from the intent extras in onCreate and again in onNewIntent; most are passed on
	 * unchanged to every chart fragment by buildFragmentArgs.
	 */
	private String code, exchangeCode,name, selectedFlag,decimalIndex,come4,
			lastClose, lastPrice;
	
	/**
	 * Opened in onCreate before initAll, because the first addFragment call writes to it; onResume
	 * reopens it only when it is still null.
	 */
	private SharedPreferences prefs ;
	private android.content.SharedPreferences.Editor prefsEditor;

	/**
	 * Hold resource ids, not resolved values: the colors go through getResources().getColor and
	 * the drawables through setBackgroundResource. onCreate chooses day or night ids.
	 */
	private int btnBgNormal ,btnBgSelect ,normalTextColor ,pressTextColor ;

	private LayoutInflater layoutInflater;
	@ViewInject(R.id.tv_time) TextView timeView;		//左上角 时间
	@ViewInject(R.id.tv_high) TextView highView;		//左上角 最高价
	@ViewInject(R.id.tv_open) TextView openView;		//左上角 开盘价
	@ViewInject(R.id.tv_low) TextView lowView;			//左上角 最低价
	@ViewInject(R.id.tv_close) TextView closeView;		//左上角 收盘价
	@ViewInject(R.id.tv_amount) TextView amountView;	//左下角 收盘价与基准价的差
	@ViewInject(R.id.tv_quote) TextView quoteView;		//左下角 收盘价与基准价的差的百分比
	@ViewInject(R.id.ll_price_value) LinearLayout priceValueLayout;

	private ProgressBar progressBar;
	
	/**
	 * Chosen in onCreate as decimalFormats[parseInt(decimal extra)], so that extra must be a
	 * number from 0 to 4. Anything else throws before the screen is built.
	 */
	private DecimalFormat priceFormat;// 价格格式
	private int defaultIndex = 0;
	private float lastCloseValue = 0;
	private QuoteUtils priceParser = new QuoteUtils();

	/**
	 * Indexed by timeValue: 0 to 5 are the minute periods from the minute popup (its index minus
	 * one), and 6, 7 and 8 are the day, week and month values set in radioBtnClicked.
	 */
	private String[] klineTypeNames = { "min5", "min15", "min30", "min60","hr2","hr4",
			"day", "week", "month" };

	/**
	 * Array position equals the number of decimal places, so a decimal extra of "2" selects
	 * FORMAT_2.
	 */
	private DecimalFormat[] decimalFormats = { 
			DecimalFormats.FORMAT_0,
			DecimalFormats.FORMAT_1,
			DecimalFormats.FORMAT_2,
			DecimalFormats.FORMAT_3,
			DecimalFormats.FORMAT_4
			};// 按小数位数选择的价格格式
	
	/**
	 * Created on the main thread while the activity is built, so every case runs on the UI thread.
	 * That is why background callers such as onUDP_push and setHighOpenValue post here instead of
	 * touching views directly.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111://返回
				finish();
				break;
			case 222:
				broadcastIndexValue();
				break;
			case 887:
				Toast.makeText(PriceFALand.this, "最多10条自选", Toast.LENGTH_SHORT).show();
				break;
			case 912:
				// 912 redraws from the priceData field; initViews posts it so the first header
				// draw runs after onCreate has finished.
				showNew(priceData);
				break;
			case 913:
				// 913 carries a pushed PriceData: it is drawn into the header, then rebroadcast on
				// the tick action that tickFilter listens for, so the tick fragment's receiver
				// gets the same quote.
				showNew((PriceData)msg.obj);
				//UDP到位的数据通过广播发送给 分笔横屏Fragment
				Intent broadCastIntent = new Intent();
    			broadCastIntent.setAction("com.zenmeno.finance.a1006.receiver.tick.land");
    			broadCastIntent.putExtra("PriceData", (PriceData)msg.obj);
    			sendBroadcast(broadCastIntent);//发送广播
				break;
			case 914:
				// 914 is posted 300 ms after each showNew to end the half-transparent flash.
				restoreViewAlpha();
				break;
			case 915:
				Toast.makeText(getApplicationContext(),"已添加到我的自选中。" , Toast.LENGTH_SHORT).show();
				break;
			case 916:
				Toast.makeText(getApplicationContext(),"我的自选中已有此项。" , Toast.LENGTH_SHORT).show();
				break;
			case 942:
				KLineBean dataItem=(KLineBean) msg.obj;
    			// changeText and percentText are set by setHighOpenValue just before it posts
    			// this message, so they describe the same dataItem.
    			String time =RequestSigner.formatDate(dataItem.date, dateFormat);
    			timeView.setText(time);
    			amountView.setText(changeText);
    			amountView.setTextColor(changeTextColor(changeText));
    			quoteView.setText(percentText+"%");
    			quoteView.setTextColor(changeTextColor(percentText));
    			openView.setText(priceFormat.format(dataItem.open));
    			openView.setTextColor(priceTextColor(dataItem.open));
    			highView.setText(priceFormat.format(dataItem.high));
    			highView.setTextColor(priceTextColor(dataItem.high));
    			lowView.setText(priceFormat.format(dataItem.low));
    			lowView.setTextColor(priceTextColor(dataItem.low));
    			closeView.setText(priceFormat.format(dataItem.close));
    			closeView.setTextColor(priceTextColor(dataItem.close));
				break;
			case 943:
				// 943 and 944 show or hide the open/high/low/close block that the K-line fragment
				// controls.
				priceValueLayout.setVisibility(View.VISIBLE);
				break;
			case 944:
				priceValueLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * timeValue is -1 in time-line mode, otherwise an index into klineTypeNames; indexValue is 0
	 * to 10, an index into macdPopupIds and indexChoices.
	 */
	private int timeValue = 0;
	private int indexValue = 0;
	/**
	 * Mirrors the "fenbi_show" preference: onResume loads it and the tick button flips it after
	 * updating the preference.
	 */
	boolean fenbiShown ;
	
	/**
	 * The two id sets differ in order and length: the yb layout has no month button, so the minute
	 * button sits at index 3 there and at index 1 in the standard set. initRG relies on these
	 * positions.
	 */
	int[]klineButtonIds={R.id.btn_tline,R.id.btn_kline_min,R.id.btn_kline_day,R.id.btn_kline_week,R.id.btn_kline_month};
	int[]klineButtonIdsYb={R.id.btn_tline,R.id.btn_kline_day,R.id.btn_kline_week,R.id.btn_kline_min};
	RadioButton btnKlineMin;
	RadioButton btnKlineIndex;
	String[]timeChoices;
	String[]indexChoices;
	
	View.OnClickListener radioClickListener=new View.OnClickListener() {
		public void onClick(View v){
			radioBtnClicked(v.getId());
		}
	};
	
	/**
	 * While true, the next showMinPopup or showIndexPopup only checks the stored radio button,
	 * which fires its listener, instead of opening the popup; each of them clears the flag.
	 */
	boolean firstLaunch;
	
	/**
	 * Built once by initMinPopup; its checked button drives which minute period the K-line
	 * fragment loads.
	 */
	private PopupWindow popupMin;//分钟线
	private View popupMinView;
	int[]minPopupIds={
			R.id.kline_min5,
			R.id.kline_min15,
			R.id.kline_min30,
			R.id.kline_min60,
			R.id.kline_min2h,
			R.id.kline_min4h};
	
	/**
	 * Built once by initMacdPopup; its checked button picks the indicator shown under the K-line.
	 */
	private PopupWindow popupMacd;//指标选择
	private View popupMacdView;
	int[]macdPopupIds={
			R.id.kline_index_macd,
			R.id.kline_index_rsi,
			R.id.kline_index_boll,
			R.id.kline_index_kdj,
			R.id.kline_index_cci,
			R.id.kline_index_psy,
			R.id.kline_index_wr,
			R.id.kline_index_dmi,
			R.id.kline_index_roc,
			R.id.kline_index_tris,
			R.id.kline_index_sar};
	
	/**
	 * True until the tick fragment has been added once via addFragment(2); the tick button adds
	 * the fragment only while this is true.
	 */
	private boolean fragmentNeedsReload = true;
	private KLineF kLineFragment = null;	
	/**
	 * 0 means no base price was supplied; priceTextColor and the percent text in setHighOpenValue
	 * treat 0 as "no comparison".
	 */
	private float basePrice = 0;
	private String dateFormat = "yyyy-MM-dd HH:mm";
	private String changeText,percentText;
	
	/**
	 * kFlag is true in any K-line mode and gates the indicator popup's listener. The next field,
	 * klineFlag, is true only while the minute popup is in use and gates that popup's listener.
	 */
	private boolean kFlag;
	/**
	 * Kept false by the day, week and month buttons, so that clearing the minute popup's check in
	 * radioBtnClicked does not reload the chart.
	 */
	private boolean klineFlag;
	private String timeFlag ;
	
	/**
	 * Tracks whether tickReceiver is currently registered, so it is unregistered at most once and
	 * never registered twice.
	 */
	boolean tickReceiverRegistered;
	IntentFilter indexFilter;
	IntentFilter tickFilter;
	private Line_tick_Fragment2.ShowTickReceiver_land tickReceiver ;
	
	/**
	 * The quote currently shown in the header; showNew replaces it with each pushed item.
	 */
	private PriceData priceData;// 报价信息
	private TextView nowValueView;
	private ImageView priceUpImage;
	private TextView updownPercentView, updownValueView;
	private TextView timeNowView;	
	
	/**
	 * The period and indicator are saved only in K-line mode; in time-line mode "k_flag" keeps the
	 * "false" that addFragment(0) already wrote.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		prefsEditor = prefs.edit();
		if (kFlag == true) {
			prefsEditor.putString("k_flag", "true");
			prefsEditor.putInt("timeValue", timeValue);
			prefsEditor.putInt("indexValue", indexValue);
			prefsEditor.putString("timeflag", timeFlag);
		}
		prefsEditor.putString("tickFlagLand", "tickFlagLand");
		prefsEditor.commit();
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// onCreate already opens prefs, so this only matters if onResume runs without it.
		if(prefs==null ){
			prefs = getSharedPreferences("a1006_land", Context.MODE_PRIVATE);
			prefsEditor = prefs.edit();
		}
		
		//分时横屏
		String storedKFlag = prefs.getString("k_flag", "---");
		fenbiShown = prefs.getBoolean("fenbi_show",false);
		
		// Restoring K-line mode: the saved period, indicator and timeFlag are read first, because
		// addFragment(1) puts timeFlag and buildFragmentArgs puts timeValue and indexValue into
		// the new fragment's arguments.
		if("true".equals(storedKFlag)){
			kFlag = true ;
			timeValue = prefs.getInt("timeValue", 0);
			indexValue = prefs.getInt("indexValue", 0);
			timeFlag = prefs.getString("timeflag", timeFlag);
			// Skipped when a K-line fragment already exists, so returning from the background does
			// not rebuild the chart.
			if(kLineFragment==null){
				addFragment(1);
			}	
		}
		
		// Re-adds the tick fragment, which also re-registers its receiver through
		// initTickReceiver.
		if(fenbiShown){
			addFragment(2);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		kLineFragment = null;
		removeWindowColor = false;
	}
	/**
	 * The toolbar home button closes the screen the same way the handler's 111 case does.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			handler.sendEmptyMessage(111);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Names longer than 10 characters get a smaller title size of 18 so they fit.
	 */
	private void setTitleText() {
		TextView titleView = (TextView) findViewById(R.id.title);
		if(name.length()>10){
			titleView.setTextSize(18);
		}
		titleView.setText(name);
	}
	private void initViews() {
		nowValueView = (TextView) findViewById(R.id.nowvalue);
		priceUpImage = (ImageView) findViewById(R.id.iv_price_up);
		updownPercentView = (TextView) findViewById(R.id.updownpercent);
		updownValueView = (TextView) findViewById(R.id.updownvalue);
		timeNowView = (TextView) findViewById(R.id.timenow);
		// Draws through the handler rather than calling showNew directly, so the first draw runs
		// after onCreate returns.
		sendMessageById(912);
	}
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since the window feature has to be requested before any
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
			removeWindowColor = true;
		
		
		Bundle bundle = getIntent().getExtras();
		// getExtras() must not be null, and "flag" and "decimal" must be present: flag.equals and
		// Integer.parseInt below run on them unchecked.
		flag =  bundle.getString("flag");
		code =  bundle.getString("code");
		exchangeCode = bundle.getString("ex");
		name = bundle.getString("name");
		selectedFlag = bundle.getString("selected");
		decimalIndex = bundle.getString("decimal");
		come4 = bundle.getString("come4");
		lastClose = bundle.getString("lastclose");
		lastPrice = bundle.getString("last");
		kFlag = bundle.getBoolean("k_flag");
		timeFlag = bundle.getString("timeflag");
		timeValue = bundle.getInt("timeValue");
		indexValue = bundle.getInt("indexValue");
		
        // The layout is chosen before the annotated views are injected, because injection looks
        // the ids up in the content view that is set here.
        if (UserPreferences.isDarkMode(this)) {
        	if (flag.equals("flag_yb")) {
        		 setContentView(com.zenmeno.finance.R.layout.a1006_price_fa_yb_land_night);
			} else {
				setContentView(com.zenmeno.finance.R.layout.a1006_price_fa_land_night);
			}
			normalTextColor = com.zenmeno.finance.R.color.normal_text_color_in_module;
			pressTextColor = com.zenmeno.finance.R.color.press_text_color_in_module_night;
			btnBgNormal = com.zenmeno.finance.R.drawable.a1006_kline_btn_bg_normal_night;
			btnBgSelect = com.zenmeno.finance.R.drawable.a1006_kline_btn_bg_select_night;
		}
		else{
			if (flag.equals("flag_yb")) {
				setContentView(com.zenmeno.finance.R.layout.a1006_price_fa_yb_land);
			} else {
				setContentView(com.zenmeno.finance.R.layout.a1006_price_fa_land);
			}
			normalTextColor = com.zenmeno.finance.R.color.normal_text_color_in_module;
			pressTextColor = com.zenmeno.finance.R.color.press_text_color_in_module;
			btnBgNormal = com.zenmeno.finance.R.drawable.a1006_kline_btn_bg_normal;
			btnBgSelect = com.zenmeno.finance.R.drawable.a1006_kline_btn_bg_select;
			}
		//注解初始化
		ViewUtils.inject(this);
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ThemeHelper.applyTheme(this);
		// 获取sharedPreferences对象
		prefs =  getSharedPreferences("a1006_land", Context.MODE_PRIVATE);
		// Written into a field but not read elsewhere in this class; the popups inflate with their
		// own inflater.
		layoutInflater = LayoutInflater.from(this);
		
		// 用传入的值初始化报价PriceData对象
		priceData = new PriceData();
		// The header's first draw uses these extras until the first push with a matching code
		// arrives.
		priceData.setPrice_code(code);
		priceData.setPrice_excode(exchangeCode);
		priceData.setPrice_last(bundle.getString("last"));
		priceData.setPrice_open(bundle.getString("open"));
		priceData.setPrice_high(bundle.getString("high"));
		priceData.setPrice_low(bundle.getString("low"));
		priceData.setPrice_lastclose(lastClose);
		priceData.setPrice_updown(bundle.getString("updown"));
		priceData.setPrice_updownrate(bundle.getString("updownrate"));
		priceData.setPrice_quotetime(bundle.getString("time"));

		// Must be set before any LoadingListener callback, since onPreExecute and onPostExecute
		// use it unchecked.
		progressBar = (ProgressBar) findViewById(R.id.pb);
		// 按传入的小数位数选择价格格式
		priceFormat = decimalFormats[Integer.parseInt(decimalIndex)];
		
		// Cleared by the first addFragment(2).
		fragmentNeedsReload = true;
		//指标接收器
		indexFilter = new IntentFilter();
		// Same action that broadcastIndexValue sends; the filter itself is used by the tick side
		// only through tickFilter below.
		indexFilter.addAction("com.zenmeno.finance.a1006.receiver.index.land");
		//分笔接收器
		tickFilter = new IntentFilter();
		tickFilter.addAction("com.zenmeno.finance.a1006.receiver.tick.land");
		
		// Runs after prefs, priceFormat and tickFilter are ready, because initRG can call
		// addFragment and initTickReceiver straight away.
		initAll();
		
		//延迟发送报价数据
		Message msg = handler.obtainMessage();
		msg.what = 903;
		msg.obj = priceData;
		handler.sendMessageDelayed(msg, 1000);
	}
	
	
	
	public String getExcode() {
		return exchangeCode;
	}
	private void sendMessageById(int what) {
		handler.sendEmptyMessage(what);
	}
	/*
	 * 业务逻辑:排除不正常情况
	 * 根据涨跌值绘制各视图的颜色
	 * 同时设置透明度，使其有闪烁的效果
	 * param array:PriceData priceData
	 * 获取PriceData中的数据并绘制
	 */
	public void showNew(PriceData priceData) {
		// Worked example: lastclose 100 and last 103 give upvalue 3 and upPercent 3, so all three
		// views turn red with "+3.00%" and "+" before priceFormat(3). Last 97 gives green,
		// "-3.00%" and priceFormat(-3), whose minus comes from the format.
		this.priceData = priceData;
		lastCloseValue = priceParser.parseFloatOrZero(priceData.getPrice_lastclose());
		float upvalue = priceParser.parseFloatOrZero(priceData
				.getPrice_last()) - lastCloseValue;
		float upPercent = 0;
		// Guards the division: with no usable last close the percent stays 0 and the text reads
		// "0.00%".
		if (lastCloseValue > 0) {
			upPercent = upvalue / lastCloseValue * 100;
		}
		float nowValue = priceParser.parseFloatOrZero(priceData.getPrice_last());
		priceUpImage.setAlpha((float) 0.5);
		// Equal prices hide the arrow and use the neutral title color for the current theme.
		if ((nowValue - lastCloseValue) > 0) {
			priceUpImage.setVisibility(View.VISIBLE);
			priceUpImage.setImageResource(R.drawable.arraw_red);
			nowValueView.setTextColor(getResources().getColor(R.color.red_graph));
			updownPercentView.setTextColor(getResources().getColor(R.color.red_graph));
			updownValueView.setTextColor(getResources().getColor(R.color.red_graph));
		} else if ((nowValue - lastCloseValue) < 0) {
			priceUpImage.setVisibility(View.VISIBLE);
			priceUpImage.setImageResource(R.drawable.arraw_green);
			nowValueView.setTextColor(getResources().getColor(R.color.green_graph));
			updownPercentView.setTextColor(getResources().getColor(R.color.green_graph));
			updownValueView.setTextColor(getResources().getColor(R.color.green_graph));
		} else {
			priceUpImage.setVisibility(View.GONE);
            if (UserPreferences.isDarkMode(this)) {
            	nowValueView.setTextColor(getResources().getColor(R.color.title_color_night));
    			updownPercentView.setTextColor(getResources().getColor(R.color.title_color_night));
    			updownValueView.setTextColor(getResources().getColor(R.color.title_color_night));
			} 
			else{
			     nowValueView.setTextColor(getResources().getColor(R.color.text_color_dark));
				 updownPercentView.setTextColor(getResources().getColor(R.color.text_color_dark));
				 updownValueView.setTextColor(getResources().getColor(R.color.text_color_dark));  
			}
		}
		// Half alpha here and full alpha again from message 914 300 ms later make the price flash
		// on each update.
		nowValueView.setAlpha((float) 0.5);
		nowValueView.setText(String.valueOf(priceFormat.format(nowValue)));
		// Only positive values need a "+" added by hand; a zero change falls to the else branch
		// and shows "0.00%" with no sign.
		if (upPercent > 0) {
			updownPercentView.setText("+"
					+ DecimalFormats.FORMAT_2.format(upPercent) + "%");
			if (lastCloseValue == 0) {
				updownValueView.setText(priceFormat.format(0.0));
			} else
				updownValueView.setText("+" + priceFormat.format(upvalue));
		} else {
			updownPercentView.setText(DecimalFormats.FORMAT_2.format(upPercent)
					+ "%");
			if (lastCloseValue == 0) {
				updownValueView.setText(priceFormat.format(0.0));
			} else
				updownValueView.setText(priceFormat.format(upvalue));
		}
		// A current price of 0, such as a quote with no last price, overrides the texts above with
		// zeros so no change against last close is shown.
		if (nowValue == 0) {
			nowValueView.setText(String.valueOf(priceFormat.format(nowValue)));
			updownPercentView.setText(DecimalFormats.FORMAT_2.format(nowValue)
					+ "%");
			if (lastCloseValue == 0) {
				updownValueView.setText(priceFormat.format(0.0));
			} else
				updownValueView.setText(priceFormat.format(nowValue));
		}
		timeNowView.setText(priceParser.formatTime(priceData.getPrice_quotetime()));
		// Schedules restoreViewAlpha through case 914.
		handler.sendEmptyMessageDelayed(914, 300);
	}
	/*
	 * 业务逻辑:恢复各控件的透明度
	 * 设置为不透明
	 */
	private void restoreViewAlpha() {
		// Exceptions are swallowed, so a late 914 after the views are gone does nothing.
		try {
			nowValueView.setAlpha(1.0f);
			priceUpImage.setAlpha(1.0f);
		} catch (Exception e) {
		}
	}
	/**
	 * 私有方法
	 * 根据与基准价的比较区分颜色
	 */
	private int priceTextColor(float price) {
		// Worked example with basePrice 100: 101 turns red, 99 turns green, and 100 or a basePrice
		// of 0 gives white in dark mode or black otherwise.
		int color = 0xffffffff;
		if(basePrice == 0){
			if (!UserPreferences.isDarkMode(this)) {
				color = 0xff000000;}
		}else if(price > basePrice){
			color = getResources().getColor(R.color.red_graph);
		}else if(price < basePrice){
			color = getResources().getColor(R.color.green_graph);
		}else{
			if (!UserPreferences.isDarkMode(this)) {
				color = 0xff000000;}
		}
		return color;
	}
	/**
	 * Order matters: the header views must be found before initRG, since the chart setup can
	 * trigger fragment callbacks that post to the header.
	 */
	private void initAll(){
		setTitleText();
		initViews();
		initRG();
	}
	/*
	 * 根据布尔值来判断是行情数据还是K线数据
	 * 若是K线数据 则默认显示
	 */
	public void initRG(){
		// Restores the chart chosen by the extras or saved state. With kFlag set, firstLaunch
		// makes showIndexPopup only check the saved indicator. The period button is then pressed
		// programmatically.
		btnKlineMin = (RadioButton) findViewById(R.id.btn_kline_min);
		btnKlineIndex = (RadioButton) findViewById(R.id.btn_kline_index);

		
		if (flag.equals("flag_yb")) {
			 timeChoices=getResources().getStringArray(R.array.chosetime2_yb);
		} else {
			 timeChoices=getResources().getStringArray(R.array.chosetime2);
		}
		// The indicator labels come from the same array in both variants.
		indexChoices=getResources().getStringArray(R.array.typeitem2_yb);
		initMinPopup();
		initMacdPopup();
		
		// The month button is wired only outside the yb layout, which has no month button.
		findViewById(R.id.btn_tline).setOnClickListener(radioClickListener);
		findViewById(R.id.btn_kline_day).setOnClickListener(radioClickListener);
		findViewById(R.id.btn_kline_week).setOnClickListener(radioClickListener);
		findViewById(R.id.btn_kline_min).setOnClickListener(radioClickListener);
		if (!flag.equals("flag_yb")) {
			findViewById(R.id.btn_kline_month).setOnClickListener(radioClickListener);	
		}

		btnKlineIndex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showIndexPopup();
			}
		});
		//分笔
		findViewById(R.id.btn_fenbi).setOnClickListener(new View.OnClickListener() {
			// The first press adds the tick fragment before toggling; later presses only show or
			// hide its container and register or unregister the receiver.
			public void onClick(View v) {
				if(fragmentNeedsReload){
					addFragment(2);
				}
				if(fenbiShown){
					((RadioButton)v).setTextColor(getResources().getColor(R.color.text_color_dark_sub));
					((RadioButton)v).setChecked(false);
					
					if(tickReceiverRegistered){
						try {unregisterReceiver(tickReceiver);tickReceiverRegistered = false;} catch (Exception e) {}
					}
					
					prefs.edit().putBoolean("fenbi_show", false).commit();
					findViewById(R.id.fragment_fenbi).setVisibility(View.GONE);//恢复原样
				}else{
					((RadioButton)v).setTextColor(getResources().getColor(
							UserPreferences.isDarkMode(getContext())? R.color.text_color_dark_sub:R.color.text_color_dark_black));
					((RadioButton)v).setChecked(true);
					
					prefs.edit().putBoolean("fenbi_show", true).commit();
					findViewById(R.id.fragment_fenbi).setVisibility(View.VISIBLE);
					initTickReceiver();
				}
				// Flipped after the branch, so the branch above tests the state before the press.
				fenbiShown = !fenbiShown ;
			}
		});

		
		if (kFlag) {
			firstLaunch = true;
			// Consumes firstLaunch: it checks macdPopupIds[indexValue] without opening the popup.
			showIndexPopup();
			if ("day".equals(timeFlag)) {
				if (flag.equals("flag_yb")) {
					radioBtnClicked(klineButtonIdsYb[1]);
				} else {
					radioBtnClicked(klineButtonIds[2]);
				}
			} else if ("week".equals(timeFlag)) {
				if (flag.equals("flag_yb")) {
					radioBtnClicked(klineButtonIdsYb[2]);
				} else {
					radioBtnClicked(klineButtonIds[3]);
				}
			} else if ("month".equals(timeFlag)) {
				radioBtnClicked(klineButtonIds[4]);
			} else {
				// Set again because showIndexPopup cleared it, so showMinPopup can also restore
				// without opening. For example, timeValue 2 checks kline_min30; its listener
				// computes index 3, sets timeValue back to 2 and adds the K-line fragment.
				firstLaunch = true;
				btnKlineMin.setChecked(true);
				if (flag.equals("flag_yb")) {
					radioBtnClicked(klineButtonIdsYb[3]);
				} else {
					radioBtnClicked(klineButtonIds[1]);
				}
			}
		} else {			
			// Without kFlag the screen opens on the time-line chart.
			radioBtnClicked(klineButtonIds[0]);
		}

	}
	
	/**
	 * For the time-line button, the method resets the indicator state and always replaces the
	 * chart with a time-line fragment. Day, week and month replace it only when no K-line fragment
	 * exists or the period changes, so repeated taps do not reload. The minute button just opens
	 * its popup and returns, and the popup listener does the rest.
	 */
	public void radioBtnClicked(int id){
		if (id == R.id.btn_tline) {
			if(popupMacdView!=null){
				RadioGroup rg=(RadioGroup)popupMacdView.findViewById(R.id.popup_rg);
				rg.clearCheck();
			}
			btnKlineIndex.setText("MACD");
			btnKlineIndex.setTextColor(getResources().getColor(normalTextColor));
			btnKlineIndex.setEnabled(false);
			kFlag = false;
			klineFlag = false;
			timeValue = -1;
			indexValue = 0;
			addFragment(0);
		} else if (id == R.id.btn_kline_day) {
			btnKlineIndex.setEnabled(true);
			btnKlineIndex.setTextColor(getResources().getColor(pressTextColor));
			kFlag = true;
			klineFlag = false;
			timeFlag = "day";
			if (kLineFragment == null || timeValue != 6) {
				timeValue = 6;
				addFragment(1);
			}
		} else if (id == R.id.btn_kline_week) {
			timeFlag = "week";
			btnKlineIndex.setEnabled(true);
			btnKlineIndex.setTextColor(getResources().getColor(pressTextColor));
			kFlag = true;
			klineFlag = false;
			if (kLineFragment == null || timeValue != 7) {
				timeValue = 7;
				addFragment(1);
			}
		} else if (id == R.id.btn_kline_month) {
			timeFlag = "month";
			btnKlineIndex.setEnabled(true);
			btnKlineIndex.setTextColor(getResources().getColor(pressTextColor));
			kFlag = true;
			klineFlag = false;
			if (kLineFragment == null || timeValue != 8) {
				timeValue = 8;
				addFragment(1);
			}
		} else if (id == R.id.btn_kline_min) {
			timeFlag = "min5";
			showMinPopup();
			return;
		}
		
		// Resets every period button to normal, then highlights the chosen one; the minute button
		// is included, since a fixed period was picked.
		if (flag.equals("flag_yb")) {
			for (int i = 0;i < klineButtonIdsYb.length;i++) {
				findViewById(klineButtonIdsYb[i]).setBackgroundResource(btnBgNormal);
				((RadioButton) findViewById(klineButtonIdsYb[i])).setTextColor(getResources().getColor(normalTextColor));
			}
		} else {
			for (int i = 0;i < klineButtonIds.length;i++) {
				findViewById(klineButtonIds[i]).setBackgroundResource(btnBgNormal);
				((RadioButton) findViewById(klineButtonIds[i])).setTextColor(getResources().getColor(normalTextColor));
			}
		}
		findViewById(id).setBackgroundResource(btnBgSelect);
		((RadioButton) findViewById(id)).setTextColor(getResources().getColor(pressTextColor));
		
		// klineFlag is false on these paths, so clearing the minute popup's check does not trigger
		// a reload.
		if(popupMinView!=null){
			RadioGroup rg=(RadioGroup)popupMinView.findViewById(R.id.popup_rg);
			rg.clearCheck();
		}
		btnKlineMin.setText("分钟");
	}
	
	private void showMinPopup(){
		// Enables the minute popup listener for this selection.
		klineFlag = true;
		// On the restore path only timeValue 0 to 5 maps to a minute button; day, week and month
		// values are left unchecked.
		if(firstLaunch){
			if(timeValue>=0 && timeValue<6){
				RadioButton rb=(RadioButton)popupMinView.findViewById(minPopupIds[timeValue]);
				rb.setChecked(true);
			}
			firstLaunch = false;
		}else{
			// Offset worked for a 1400 px wide screen: 200 - 350 = -150, so the popup opens 150 px
			// left of the minute button.
			int xoff=ScreenUtil.getScreenWidth(getContext())/7;
			int cw=ScreenUtil.getScreenWidth(getContext())/4;
			popupMin.showAsDropDown(btnKlineMin,xoff-cw,-1);
		}
	}
	
	private void showIndexPopup(){
		// Restore path: checking the button fires the popup listener, which broadcasts the
		// indicator, but applies nothing until a K-line fragment exists.
		if(firstLaunch){
			if(indexValue>=0 && indexValue<11){
				RadioButton rb=(RadioButton)popupMacdView.findViewById(macdPopupIds[indexValue]);
				rb.setChecked(true);
			}
			firstLaunch = false;
		}else{
			int xoff=ScreenUtil.getScreenWidth(getContext())/7;
			int cw=ScreenUtil.getScreenWidth(getContext())/4;
			popupMacd.showAsDropDown(btnKlineIndex,xoff-cw,-1);
		}
	}
	
	
	//发送当前指标的广播
		private void broadcastIndexValue(){
			// Listeners on the indicator action read the "indexValue" extra to switch indicators.
			Intent broadCastIntent = new Intent();
			broadCastIntent.setAction("com.zenmeno.finance.a1006.receiver.index.land");
			broadCastIntent.putExtra("indexValue", indexValue);
			sendBroadcast(broadCastIntent);//发送广播
		}
	
	//直接调用K线Fragment中的方法
		private void applyIndexFragment(int whichIndex){
			// No-op while no K-line fragment exists; the broadcast is then the only channel.
			if(kLineFragment!=null){
				kLineFragment.setIndicator(whichIndex);
			}
		}
	
	/**
	 * The parameter hides the field flag: 0 is the time-line chart, 1 the K-line chart and 2 the
	 * tick list. Cases 0 and 1 replace each other in fragment_container, while case 2 goes into
	 * fragment_fenbi.
	 */
	public void addFragment(int flag) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
		// Writing "k_flag" here keeps the stored mode in step with what is on screen, even before
		// onPause runs.
		if (flag == 0) {
			prefs.edit().putString("k_flag", "false").commit();
			
			Fragment kfragment = new Line_time_Fragment();
			kfragment.setArguments(buildFragmentArgs());
			fragmentTransaction.replace(R.id.fragment_container,kfragment);
			handler.sendEmptyMessageDelayed(22, 200);
		} else if(flag == 1) {
			prefs.edit().putString("k_flag", "true").commit();
			
			// A new K-line fragment is built on every call, so callers check kLineFragment and
			// timeValue first to avoid reloading.
			kLineFragment = null;
			kLineFragment = new KLineF();
			Bundle args=buildFragmentArgs();
			args.putString("timeflag", timeFlag);
			kLineFragment.setArguments(args);
			fragmentTransaction.replace(R.id.fragment_container,kLineFragment);
		} else if(flag == 2) {//分笔
			prefs.edit().putBoolean("fenbi_show", true).commit();
			
			// Registering here as well as in the tick button keeps the receiver present whenever
			// the tick fragment is added, including from onResume.
			fragmentNeedsReload = false;	
			//注册分笔数据接收器
			initTickReceiver();
			
			Fragment fenbi = new Line_tick_Fragment2();
			fenbi.setArguments(buildFragmentArgs());
			fragmentTransaction.replace(R.id.fragment_fenbi, fenbi);			
		}	
		fragmentTransaction.commit();
	}
	
	/**
	 * Takes a snapshot: indexValue and timeValue are copied at call time, so they must be set
	 * before addFragment is called.
	 */
	private Bundle buildFragmentArgs(){
		Bundle args = new Bundle();
		args.putString("flag", flag);
		args.putString("code", code);
		args.putString("ex", exchangeCode);
		args.putString("name", name);
		args.putString("decimal", decimalIndex);
		args.putString("last", lastPrice);
		args.putString("lastclose", lastClose);
		args.putString("selected", selectedFlag);
		args.putBoolean("show_flag", true);
		args.putString("p_start", getIntent().getExtras().getString("p_start"));
		args.putString("p_middle", getIntent().getExtras().getString("p_middle"));
		args.putString("p_end", getIntent().getExtras().getString("p_end"));
		args.putString("p_draw", getIntent().getExtras().getString("p_draw"));
		args.putInt("indexValue", indexValue);
		args.putInt("timeValue", timeValue);
		return args;
	}
	
	/*
	 * 业务逻辑：包含newstitle的推送丢弃
	 * 否则解析，代码匹配时发送至handler
	 * param array：UDP回馈的数据
	 * 将回馈的数据json串解析成PriceData对象，并发送至Handler方法中
	 */
	public void onUDP_push(String content) {
		// Example: a push whose code equals this screen's code is posted as 913. Pushes for other
		// codes, pushes containing "newstitle" and text without both braces are dropped.
		PriceData pushItem ;
		if (content.contains("newstitle")) {		
		} else {
			if(content.indexOf("{")>=0&&content.indexOf("}")>=0){
				pushItem = priceParser.parsePriceJson(content,null);
				// Pushes that fail to parse or carry no code are ignored.
				if (pushItem != null && pushItem.getPrice_code() != null) {
					if (code.equals(pushItem.getPrice_code())) {
						//发送消息到Handler
						Message m = handler.obtainMessage();
						m.what = 913;
						m.obj = pushItem;
						handler.sendMessage(m);
					}
				}
			}
		}
	}
	//分笔注册分笔接收器
			public void initTickReceiver(){
				// The receiver object is created once and reused for each registration.
				if(tickReceiver == null){
					tickReceiver = new Line_tick_Fragment2.ShowTickReceiver_land();
				}
				// Unregisters first, so a repeated call leaves exactly one registration; failures
				// are swallowed and the flag changes only on success.
				if(tickReceiverRegistered){
		    		try {unregisterReceiver(tickReceiver);tickReceiverRegistered = false;} catch (Exception e) {}
		    	}
				if(!tickReceiverRegistered)
				try {AppConfig.registerOwnReceiver(this, tickReceiver, tickFilter);tickReceiverRegistered = true;} catch (Exception e) {}
			}

	protected void onNewIntent(Intent intent){//收到新intent时重启Activity
		super.onNewIntent(intent);
		// Restarts instead of updating in place: the same extras go to a fresh instance and this
		// one finishes, so the new instance's onCreate re-reads everything.
		Intent intent2 = new Intent(this,PriceFALand.class);
		Bundle bundle = intent.getExtras();// 获取传过来的数据	
		
		flag =  bundle.getString("flag");
		code =  bundle.getString("code");
		exchangeCode = bundle.getString("ex");
		name = bundle.getString("name");
		selectedFlag = bundle.getString("selected");
		decimalIndex = bundle.getString("decimal");
		come4 = bundle.getString("come4");
		lastClose = bundle.getString("lastclose");
		lastPrice = bundle.getString("last");
		kFlag = bundle.getBoolean("k_flag");
		timeFlag = bundle.getString("timeflag");
		if (kFlag) {
			timeValue = bundle.getInt("timeValue");
			indexValue = bundle.getInt("indexValue");
		}
		
		intent2.putExtras(bundle);
		startActivity(intent2);
		finish();
	}
	/**
	 * Callbacks from loaders that show the spinner while data is fetched.
	 */
	public void onPreExecute() {
		progressBar.setVisibility(View.VISIBLE);
	}
	public void onPostExecute() {
		progressBar.setVisibility(View.GONE);
	}
	
	 /**
	  * Posts the same finish message as the home button before the default back handling.
	  */
	 public void onBackPressed() {
		 handler.sendEmptyMessage(111);
		  super.onBackPressed();
		 }

	/**
	 * Example: close 103 and base 100 give the text 3 formatted by priceFormat and the percent
	 * "3.00". A base of 0 (none set) gives the percent "0.00". The strings are built on the
	 * caller's thread, then posted with dataItem.
	 */
	public void setHighOpenValue(KLineBean dataItem, float basePrice, String dateFormat) {
		this.basePrice = basePrice;
		this.dateFormat = dateFormat;
		// changeTextColor later parses these strings with Double.parseDouble, so they must stay
		// plain numbers.
		this.changeText = priceFormat.format(dataItem.close - this.basePrice);
		this.percentText = DecimalFormats.FORMAT_2.format(this.basePrice == 0 ? 0 : ((dataItem.close - this.basePrice)
				/ this.basePrice) * 100);
		Message m = handler.obtainMessage();
		m.obj = dataItem;
		m.what = 942;
		handler.sendMessage(m);
	}
	/**
	 * Goes through the handler because the caller may not be on the UI thread.
	 */
	public void hideHighOpenValue() {
		handler.sendEmptyMessage(944);
	}

	public void showHighOpenValue() {
		handler.sendEmptyMessage(943);
	}

	@Override
	public boolean isVisible() {
		return priceValueLayout.getVisibility() == View.VISIBLE ? true : false;
	}
	
	@Override
	public void toPriceLand() {}

	//延迟发送当前指标的广播
	public void sendIndexBroadcast(){
		// The 500 ms delay lets a newly added chart fragment get ready before the indicator
		// broadcast arrives.
		handler.sendEmptyMessageDelayed(222, 500);
	}
	/**
	 * 私有方法
	 * 根据涨跌区分颜色
	 */
	private int changeTextColor(String text) {
		// Worked example: "3.00" turns red, "-1.50" green, and "0.00" white in dark mode or black
		// otherwise.
		int color = 0xffffffff;
		double value = Double.parseDouble(text);
		if(value > 0){
			color = getResources().getColor(R.color.red_graph);
		}else if(value < 0){
			color = getResources().getColor(R.color.green_graph);
		}else{
			if (UserPreferences.isDarkMode(this)) {
				color = 0xffffffff;
			} else{
				color = 0xff000000;
			}
		}
		return color;
	}
	/*
	 * 下面的两个PopWindow用来显示分钟线的popuwindow（包括时间选择窗口和macd类选择窗口）
	 */
	private void initMinPopup(){
		// The view and listener are built once; the focus, outside-touch and background settings
		// below are reapplied on every call.
		if(popupMin==null){
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (UserPreferences.isDarkMode(getContext())) {
				popupMinView = mLayoutInflater.inflate(R.layout.a1006_popwindow_kline_min_night, null);
			} else {
				popupMinView = mLayoutInflater.inflate(R.layout.a1006_popwindow_kline_min, null);
			}
			// The yb variant hides the two- and four-hour options, leaving four minute periods.
			if (this.flag.equals("flag_yb")) {
				popupMinView.findViewById(R.id.kline_min2h).setVisibility(View.GONE);
				popupMinView.findViewById(R.id.kline_min4h).setVisibility(View.GONE);
			}
			RadioGroup rg=(RadioGroup)popupMinView.findViewById(R.id.popup_rg);
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Ignores checks made while klineFlag is false, such as clearCheck from
					// radioBtnClicked, which reports -1 and leaves index 0.
					if(!klineFlag)return;
					int index=0;
					switch(checkedId){
						case R.id.kline_min5:index=1;break;
						case R.id.kline_min15:index=2;break;
						case R.id.kline_min30:index=3;break;
						case R.id.kline_min60:index=4;break;
						case R.id.kline_min2h:index=5;break;
						case R.id.kline_min4h:index=6;break;
						default:break;
					}
					// index runs from 1 to 6 for the six minute buttons and stays 0 for no
					// selection. timeValue = index - 1, so kline_min60 gives timeValue 3 and
					// timeFlag "min60".
					if(index!=0){
						btnKlineIndex.setEnabled(true);
						kFlag = true;
						// Reloads only when no K-line fragment exists or the period differs, so
						// re-picking the current period only restyles and closes the popup.
						if(kLineFragment==null || timeValue != index-1){
							timeValue = index-1;
							timeFlag = klineTypeNames[timeValue];
							addFragment(1);
						}
						
						btnKlineIndex.setTextColor(getResources().getColor(pressTextColor));
						if (flag.equals("flag_yb")) {
							for (int i = 0;i < klineButtonIdsYb.length;i++) {
								findViewById(klineButtonIdsYb[i]).setBackgroundResource(btnBgNormal);
								((RadioButton) findViewById(klineButtonIdsYb[i])).setTextColor(getResources().getColor(normalTextColor));
							}
						} else {
							for (int i = 0;i < klineButtonIds.length;i++) {
								findViewById(klineButtonIds[i]).setBackgroundResource(btnBgNormal);
								((RadioButton) findViewById(klineButtonIds[i])).setTextColor(getResources().getColor(normalTextColor));
							}
						}

						btnKlineMin.setBackgroundResource(btnBgSelect);
						btnKlineMin.setTextColor(getResources().getColor(pressTextColor));
						btnKlineMin.setText(timeChoices[index]);
						
						popupMin.dismiss();
					}
				}
			});
			// Popup width: a 1440 px screen gives 400 px for yb (/3.6) and 360 px otherwise (/4).
			int cw;
			if (flag.equals("flag_yb")) {
				cw=(int)(ScreenUtil.getScreenWidth(getContext())/3.6);
			} else {
				cw=ScreenUtil.getScreenWidth(getContext())/4;
			}

			ViewGroup.LayoutParams lp=rg.getLayoutParams();
			lp.width = cw;
			rg.setLayoutParams(lp);
			popupMin = new PopupWindow(popupMinView, cw, lp.height);
		}
		// Focusable and outside-touchable with a background drawable let a touch outside the popup
		// close it.
		popupMin.setFocusable(true);
		popupMin.setOutsideTouchable(true);
		popupMin.setBackgroundDrawable(new BitmapDrawable());
	}
	
	private void initMacdPopup(){
		// Built once, like the minute popup; only the window settings at the end repeat.
		if(popupMacd==null){
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (UserPreferences.isDarkMode(getContext())) {
				popupMacdView = mLayoutInflater.inflate(R.layout.a1006_popwindow_kline_macd_night, null);
			} else {
				popupMacdView = mLayoutInflater.inflate(R.layout.a1006_popwindow_kline_macd, null);
			}
			RadioGroup rg=(RadioGroup)popupMacdView.findViewById(R.id.popup_rg);
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Only acts in K-line mode; in time-line mode the index button is disabled and
					// checks are ignored.
					if(!kFlag)return;
					int index=0;
					switch(checkedId){
						case R.id.kline_index_macd:index=0;break;
						case R.id.kline_index_rsi:index=1;break;
						case R.id.kline_index_boll:index=2;break;
						case R.id.kline_index_kdj:index=3;break;
						case R.id.kline_index_cci:index=4;break;
						case R.id.kline_index_psy:index=5;break;
						case R.id.kline_index_wr:index=6;break;
						case R.id.kline_index_dmi:index=7;break;
						case R.id.kline_index_roc:index=8;break;
						case R.id.kline_index_tris:index=9;break;
						case R.id.kline_index_sar:index=10;break;
						default:break;
					}
					
					// The 11 buttons map in order to indices 0 to 10; an unknown id leaves 0, the
					// first label.
					btnKlineIndex.setTextColor(getResources().getColor(pressTextColor));
					btnKlineIndex.setText(indexChoices[index]);
					indexValue = index;
					
					// Both channels are used: a broadcast for listeners on the indicator action,
					// then a direct call on the current K-line fragment.
					broadcastIndexValue();
					popupMacd.dismiss();
					applyIndexFragment(index);
				}
			});
			// Uses the same width rule as the minute popup, so both menus line up under their
			// buttons.
			int cw;
			if (flag.equals("flag_yb")) {
				cw=(int)(ScreenUtil.getScreenWidth(getContext())/3.6);
			} else {
				cw=ScreenUtil.getScreenWidth(getContext())/4;
			}

			ViewGroup.LayoutParams lp=rg.getLayoutParams();
			lp.width = cw;
			rg.setLayoutParams(lp);
			popupMacd = new PopupWindow(popupMacdView, cw, lp.height);
		}
		popupMacd.setFocusable(true);
		popupMacd.setOutsideTouchable(true);
		popupMacd.setBackgroundDrawable(new BitmapDrawable());
	}
}
