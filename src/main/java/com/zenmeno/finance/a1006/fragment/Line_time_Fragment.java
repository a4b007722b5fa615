/*
 * Draws an intraday price chart for one instrument. onCreateView reads the arguments and calls
 * initChart, which adds a TimeChartView and starts LoadDataTask. The task's worker thread fetches
 * the history into kDataList and builds latestPrice from its last point, and then message 902
 * hands that quote to applyPriceUpdate. Quotes from the receivers arrive as message 903; a UDP
 * manager given the same handler runs from onResume until onPause. applyPriceUpdate computes the
 * change from the previous close, passes the history and a current point to the chart, and appends
 * a point as time moves on, while the chart calls setPriceLabels to fill the five price labels.
 */
package com.zenmeno.finance.a1006.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenmeno.finance.R;
import com.zenmeno.finance.trading.model.DecimalFormats;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.a0000.listener.UdpPushListener;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.a1006.listener.PriceUpdateListener;
import com.zenmeno.finance.a1006.data.HQ_NET;
import com.zenmeno.finance.a1006.data.KData;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.threads.UDPThreadManage;
import com.zenmeno.finance.a1006.tools.JsonParser;
import com.zenmeno.finance.a1006.tools.UDPtools;
import com.zenmeno.finance.a1006.view.TimeChartView;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Intraday chart. History is loaded in the background and then extended by live quotes. The host
 * activity must implement UdpPushListener and LoadingListener.
 */
public class Line_time_Fragment extends Fragment implements PriceUpdateListener {

	/**
	 * Static history shared with the static handler path; replaced by each load and extended by
	 * applyPriceUpdate.
	 */
	private static List<KData> kDataList;

	private View rootView;
	private LinearLayout chartLayout;

	private static String stockCode;
	private String stockName;
	private String decimalText;
	private String lastPriceText;
	/**
	 * Previous close as text; loadTimeData and applyPriceUpdate parse it with Float.parseFloat, so
	 * it must be numeric by the time a history or quote arrives.
	 */
	private static String lastCloseText;
	private static String exchange;
	private String marketFlag;

	private ProgressDialog dialog;

	@ViewInject(R.id.tv_time1)
	TextView p_timeStart;
	@ViewInject(R.id.tv_time2)
	TextView p_timeMiddle;
	@ViewInject(R.id.tv_time3)
	TextView p_timeEnd;
	/**
	 * The p_priceN fields are bound to tv_price ids in reverse order; setPriceLabels writes the
	 * highest value to p_price5 and the lowest to p_price1.
	 */
	@ViewInject(R.id.tv_price1)
	TextView p_price5;
	@ViewInject(R.id.tv_price2)
	TextView p_price4;
	@ViewInject(R.id.tv_price3)
	TextView p_price3;
	@ViewInject(R.id.tv_price4)
	TextView p_price2;
	@ViewInject(R.id.tv_price5)
	TextView p_price1;

	/**
	 * 902 applies the quote built by the last load, 903 applies a broadcast quote only if its code
	 * equals stockCode, and other codes fall through; stockCode must be set before a 903 with a
	 * code arrives.
	 */
	final static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 902:
				applyPriceUpdate(latestPrice);
				break;
			case 903:
				if (msg.obj != null && ((PriceData) msg.obj).getPrice_code() != null) {
					if (stockCode.equals(((PriceData) msg.obj).getPrice_code())) {
						applyPriceUpdate((PriceData) msg.obj);
					}
				}
				break;
			}
		}
	};

	private static TimeChartView chartView;
	private static QuoteUtils priceFormatter;
	private SharedPreferences pref;
	private UDPThreadManage udpThreadManage;

	private UdpPushListener onUDPListener;
	private LoadingListener loadDataListener;

	Activity activity;

	DecimalFormat decimalFormat;

	/**
	 * Set by loadTimeData on the worker thread and by applyPriceUpdate; message 902 reads it when
	 * handled.
	 */
	private static PriceData latestPrice;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails when the activity lacks either interface, and the exception is rethrown
		// with a message naming both.
		try {
			onUDPListener = (UdpPushListener) activity;
			loadDataListener = (LoadingListener) activity;
			this.activity = activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnUDPListener,LoadDataListener");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// udpThreadManage is created in onResume, which always precedes onPause in the lifecycle.
		udpThreadManage.closeUDP();
		chartView.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (chartView != null) {
			chartView.resume();
		}
		// A fresh manager is made on each resume, after the previous one was closed in onPause;
		// UDPtools is set up for marketFlag before the thread starts.
		udpThreadManage = new UDPThreadManage(stockCode, onUDPListener, priceFormatter, handler);
		UDPtools.initUDP(marketFlag);
		udpThreadManage.startUDP();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private synchronized void initChart() {

		// Only "0" to "4" assign decimalFormat here; setPriceLabels formats with whatever it
		// holds.
		if (decimalText != null) {
			if ("0".equals(decimalText)) {
				decimalFormat = DecimalFormats.FORMAT_0;
			} else if ("1".equals(decimalText)) {
				decimalFormat = DecimalFormats.FORMAT_1;
			} else if ("2".equals(decimalText)) {
				decimalFormat = DecimalFormats.FORMAT_2;
			} else if ("3".equals(decimalText)) {
				decimalFormat = DecimalFormats.FORMAT_3;
			} else if ("4".equals(decimalText)) {
				decimalFormat = DecimalFormats.FORMAT_4;
			}
		}

		// chartView is static and replaced on each call; this fragment is passed in, and as a
		// PriceUpdateListener it receives setPriceLabels.
		chartView = new TimeChartView(getActivity(), this);
		chartLayout.addView(chartView);

		chartView.setPoints(getArguments().getString("p_draw"));

		p_timeStart.setText(getArguments().getString("p_start"));
		p_timeMiddle.setText(getArguments().getString("p_middle"));
		p_timeEnd.setText(getArguments().getString("p_end"));

		dialog = new ProgressDialog(getActivity());
		// The chart exists before the load starts because loadTimeData and the 902 handling call
		// into chartView.
		executeLoadTask(exchange, stockCode);

	}

	private synchronized void loadTimeData(String excode, String code) {
		String timeStamp = RequestSigner.getTimestamp(getActivity());
		// PA_EX and PA_KEY use replaceFirst, which treats $ and backslash in the replacement as
		// special, so those values must not contain them.
		String url = HQ_NET.getDomain(marketFlag) + "time.php?excode=PA_EX&code=PA_CODE&time=PA_TIME&token=PA_TOKEN&key=PA_KEY";
		url = url.replaceFirst("PA_EX", excode);
		url = url.replace("PA_CODE", code);
		url = url.replace("PA_TIME", timeStamp);
		url = url.replace("PA_TOKEN", HQ_NET.getToken(marketFlag));
		// The signature covers excode, the encoded timestamp, the token and the key for
		// marketFlag, but not the instrument code.
		url = url.replaceFirst("PA_KEY", RequestSigner.sign(excode + RequestSigner.encodeTime(timeStamp) + HQ_NET.getToken(marketFlag) + HQ_NET.getMd5Key(marketFlag)));

		// Runs on the AsyncTask worker thread; kDataList takes the result even when it is null,
		// and a null or empty result leaves latestPrice as it was.
		kDataList = new JsonParser().parseKLineList(url);

		if (kDataList != null && kDataList.size() >= 1) {

			// The newest history point becomes the current quote, with its close used as both last
			// and close price; its change fields are filled later by applyPriceUpdate.
			latestPrice = new PriceData();
			KData latestKData = kDataList.get(kDataList.size() - 1);
			latestPrice.setPrice_excode(excode);
			latestPrice.setPrice_code(code);
			latestPrice.setPrice_last(latestKData.getK_close());
			latestPrice.setPrice_average(latestKData.getK_average());
			latestPrice.setPrice_quotetime(latestKData.getK_timeLong());
			latestPrice.setPrice_high(latestKData.getK_high());
			latestPrice.setPrice_low(latestKData.getK_low());
			latestPrice.setPrice_open(latestKData.getK_open());
			latestPrice.setPrice_volume(latestKData.getK_volume());
			latestPrice.setPrice_close(latestKData.getK_close());

			// A non-numeric lastCloseText throws here, and the exception reaches the catch in
			// doInBackground.
			chartView.setLastClose(Float.parseFloat(lastCloseText));

		}

	}

	/**
	 * The quote's excode must not be null, since equals is called on it, and kDataList must be
	 * non-empty for the chart to be updated.
	 */
	private static void applyPriceUpdate(PriceData price) {

		latestPrice = price;

		if (latestPrice != null && latestPrice.getPrice_excode().equals(exchange)) {

			// Example: lastclose "20" and a last price parsed as 19 give upDown -1.0 and rate
			// -5.0; a previous close of 0 leaves the change fields unset.
			if (Float.parseFloat(lastCloseText) != 0) {
				float upDown = priceFormatter.parseFloatOrZero(latestPrice.getPrice_last()) - Float.parseFloat(lastCloseText);
				float upDownRate = upDown / Float.parseFloat(lastCloseText) * 100;

				latestPrice.setPrice_updown(upDown + "");
				latestPrice.setPrice_updownrate(upDownRate + "");
				latestPrice.setPrice_lastclose(lastCloseText);
			}

			if (kDataList != null && kDataList.size() > 0) {

				// The whole list is handed over on every update, so a point appended below is
				// included from the next call.
				chartView.setInitFlag(true);
				chartView.setKDataList(kDataList);

				KData latestKData = new KData();
				latestKData.setK_average(latestPrice.getPrice_average());
				// With no last price the point closes at the previous close, so it still has a
				// value.
				if (latestPrice.getPrice_last() == null) {
					latestKData.setK_close(latestPrice.getPrice_lastclose());
				} else {
					latestKData.setK_close(latestPrice.getPrice_last());
				}
				latestKData.setK_date(priceFormatter.formatDateTime(latestPrice.getPrice_quotetime()));
				latestKData.setK_timeLong(latestPrice.getPrice_quotetime());
				latestKData.setK_high(latestPrice.getPrice_high());
				latestKData.setK_low(latestPrice.getPrice_low());
				latestKData.setK_open(latestPrice.getPrice_open());
				latestKData.setK_volume(latestPrice.getPrice_volume());
				chartView.setLatestKData(latestKData);

				// append a new point once the quote is more than 300 past the last one
				try {
					// At most one point is added per quote, stamped 300 after the last point
					// rather than at the quote time: with a last point at 1000, a quote at 1250
					// adds nothing and one at 2000 adds 1300, which the next quote is then
					// compared with. A null or non-numeric time makes parseLong throw and the
					// append is skipped.
					Long ltime = Long.parseLong(price.getPrice_quotetime());
					Long kdatetime = Long.parseLong(kDataList.get(kDataList.size() - 1).getK_timeLong());
					if (ltime > (kdatetime + 300)) {
						KData futureKData = new KData();
						futureKData.setK_close(latestPrice.getPrice_last());
						futureKData.setK_high(latestPrice.getPrice_last());
						futureKData.setK_low(latestPrice.getPrice_last());
						futureKData.setK_open(latestPrice.getPrice_last());
						futureKData.setK_timeLong(String.valueOf((kdatetime + 300)));
						futureKData.setK_date(priceFormatter.formatDateTime(futureKData.getK_timeLong()));
						futureKData.setK_volume(latestPrice.getPrice_volume());
						kDataList.add(futureKData);
					}
				} catch (Exception e) {
				}
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Recreated on every call, even when rootView is reused, and shared with the handler path
		// through the static field.
		priceFormatter = new QuoteUtils();

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.a1006_time_f, container, false);
			// Binds the @ViewInject fields before initChart writes the time labels.
			ViewUtils.inject(this, rootView);

			marketFlag = getArguments().getString("flag");
			stockCode = getArguments().getString("code");
			exchange = getArguments().getString("ex");
			stockName = getArguments().getString("name");
			decimalText = getArguments().getString("decimal");
			lastPriceText = getArguments().getString("last");
			lastCloseText = getArguments().getString("lastclose");

			pref = getActivity().getSharedPreferences("optionaldata", Context.MODE_MULTI_PROCESS);
			chartLayout = (LinearLayout) rootView.findViewById(R.id.timeviewlayout);
			// initChart reads decimalText, exchange, stockCode, marketFlag and chartLayout, so it
			// runs after they are set.
			initChart();

			if (UserPreferences.isDarkMode(getActivity())) {
				p_price5.setTextColor(getResources().getColor(R.color.item_title_color_night));
				p_price4.setTextColor(getResources().getColor(R.color.item_title_color_night));
				p_price3.setTextColor(getResources().getColor(R.color.item_title_color_night));
				p_price2.setTextColor(getResources().getColor(R.color.item_title_color_night));
				p_price1.setTextColor(getResources().getColor(R.color.item_title_color_night));
			} else {
				p_price5.setTextColor(getResources().getColor(R.color.item_title_color));
				p_price4.setTextColor(getResources().getColor(R.color.item_title_color));
				p_price3.setTextColor(getResources().getColor(R.color.item_title_color));
				p_price2.setTextColor(getResources().getColor(R.color.item_title_color));
				p_price1.setTextColor(getResources().getColor(R.color.item_title_color));
			}

		}
		// The cached rootView may still be attached to its previous parent; it is detached because
		// a View can have only one parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@SuppressLint("NewApi")
	private void executeLoadTask(String exchange, String code) {
		LoadDataTask task = new LoadDataTask();
		// From Honeycomb on, THREAD_POOL_EXECUTOR runs the load alongside other AsyncTasks rather
		// than in the default queue; only the first two params are read.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exchange, code, null);
		} else {
			task.execute(exchange, code, null);
		}
	}

	class LoadDataTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Any exception is logged and posted as 900; doInBackground still returns normally, so
			// onPostExecute runs and posts 902 as well.
			try {
				loadTimeData(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				postMessage(900);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after the load, whether it succeeded or not, so 902 applies
			// whatever latestPrice holds, which may be null or from an earlier load.
			loadDataListener.onPostExecute();
			postMessage(902);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadDataListener.onPreExecute();
		}
	}

	@Override
	public void setPriceLabels(float middle, float step) {
		p_price5.setText(decimalFormat.format(middle + step));
		p_price4.setText(decimalFormat.format(middle + step / 2));
		p_price3.setText(decimalFormat.format(middle));
		p_price2.setText(decimalFormat.format(middle - step / 2));
		p_price1.setText(decimalFormat.format(middle - step));
	}

	private void postMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	/**
	 * Posts the quote as message 903; a missing extra gives null, which the handler's null check
	 * drops.
	 */
	public static class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PriceData price = (PriceData) intent.getSerializableExtra("PriceData");
			Message msg = handler.obtainMessage();
			msg.what = 903;
			msg.obj = price;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Behaves exactly as UpdateReceiver.
	 */
	public static class UpdateReceiver_land extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PriceData price = (PriceData) intent.getSerializableExtra("PriceData");
			Message msg = handler.obtainMessage();
			msg.what = 903;
			msg.obj = price;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
