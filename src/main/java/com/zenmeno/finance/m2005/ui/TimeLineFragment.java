/*
 * Draws a one-minute time-line chart for one instrument, fed both by an HTTP bar download and by
 * UDP quotes. onCreateView reads the code, name, decimal places and exchange code from the
 * arguments, builds the chart, and starts KLineLoadTask. fetchKLine downloads the bars into
 * kDataList and posts the last bar to messageHandler as a price message, and UDP quotes reach the
 * same handler. That handler keeps only the fragment's code, and applyPrice keeps only the
 * selected exchange code. applyPrice then passes the last price to the host, redraws the chart
 * from the list plus a bar built from the quote, and starts a new download once quote time moves
 * far enough ahead.
 */
package com.zenmeno.finance.m2005.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.a1006.data.HQ_NET;
import com.zenmeno.finance.a1006.data.KData;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.threads.UDPThreadManage;
import com.zenmeno.finance.a1006.tools.JsonParser;
import com.zenmeno.finance.a1006.tools.UDPtools;
import com.zenmeno.finance.a1006.view.TimeChartView;
import com.zenmeno.finance.m2005.account.AccountHelper;

import java.util.List;

public class TimeLineFragment extends Fragment {
	private View rootView;
	private String stockName, stockCode, selectedExcode,decimalPlaces;

	AccountHelper accountHelper;

	private SharedPreferences prefs;
	private QuoteUtils dateFormatter;

	private TimeChartView kLineView;
	private LinearLayout timeLayout;
	private LoadingListener dataListener;
	OnLastPriceListener listener;

	private UDPThreadManage udpManage;
	/**
	 * Quote time of the last bar download started from applyPrice. Zero means no quote has been
	 * seen yet.
	 */
	Long lastReloadTime = 0L;
	private List<KData> kDataList;
	/**
	 * The newest bar of the latest download, used to build the price message that fetchKLine
	 * posts.
	 */
	KData lastKData;

	/**
	 * The host activity receives each accepted quote's last price through this interface.
	 */
	interface OnLastPriceListener {
		public void getLastPrice(String value);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement both this interface and LoadingListener. Otherwise attaching
			// fails with a ClassCastException.
			listener = (OnLastPriceListener) activity;
			dataListener = (LoadingListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnUDPListener,OnLastPriceListener,LoadDataListener");
		}
	}

	/**
	 * Runs on the main thread, so applyPrice and the chart updates happen there whether the quote
	 * came from UDP or from the bar download.
	 */
	final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UDPThreadManage.MSG_PRICE:
					// A quote with a null code or a different code is dropped before applyPrice.
					if (((PriceData) msg.obj).getPrice_code() != null
							&& stockCode.equals(((PriceData) msg.obj)
							.getPrice_code()))
						applyPrice((PriceData) msg.obj);
					break;
				case 915:
					Toast.makeText(getActivity(), "\u5df2\u6dfb\u52a0\u5230\u6211\u7684\u81ea\u9009\u4e2d\u3002", Toast.LENGTH_LONG).show();
					break;
				case 916:
					Toast.makeText(getActivity(), "\u6211\u7684\u81ea\u9009\u4e2d\u5df2\u6709\u6b64\u9879\u3002", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// The UDP manager is created in onResume, so each pause closes that resume's manager and
		// the next resume builds a new one.
		udpManage.closeUDP();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new manager per resume, bound to this code and delivering quotes to messageHandler.
		udpManage = new UDPThreadManage(stockCode, null, dateFormatter,
				messageHandler);
		UDPtools.initUDP("");
		udpManage.startUDP();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		dateFormatter = new QuoteUtils();
		accountHelper = new AccountHelper(getActivity());
		// The inflated view is kept across view recreations, so arguments are read, the chart is
		// built and the first download starts only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.m2005_line_time, container,
					false);
			stockCode = getArguments().getString("code");
			stockName = getArguments().getString("name");
			decimalPlaces = getArguments().getString("decimal");
			selectedExcode = getArguments().getString("selected");

			prefs = getActivity().getSharedPreferences("optionaldata",
					Context.MODE_MULTI_PROCESS);

			timeLayout = (LinearLayout) rootView
					.findViewById(R.id.timeviewlayout);
			kLineView=new TimeChartView(getActivity(), decimalPlaces);
			timeLayout.addView(kLineView);
			kLineView.init(stockCode,"160");

			startLoadData(selectedExcode, stockCode);
		}
		// The kept view may still be attached to the old container, and it must be detached before
		// it can be returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@SuppressLint("NewApi")
	private void startLoadData(String excode, String code) {
		// The first download brackets its work with the host's loading callbacks.
		KLineLoadTask kLineLoadTask = new KLineLoadTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			kLineLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					excode, code);
		} else {
			kLineLoadTask.execute(excode, code);
		}
	}

	@SuppressLint("NewApi")
	private void startLastPriceTask(String excode, String code) {
		// The repeat download made from applyPrice. Its third argument is not read by loadPrice.
		LastPriceTask lastPriceTask = new LastPriceTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			lastPriceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					excode, code, null);
		} else {
			lastPriceTask.execute(excode, code, null);
		}
	}

	class KLineLoadTask extends AsyncTask<String, Void, Void> {

		protected void onPreExecute() {
			super.onPreExecute();
			// Paired with onPostExecute in onResult, so the host's loading state opens and closes
			// around the first download even when it fails.
			dataListener.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			return loadKLine(params);
		}

		protected Void loadKLine(String... params) {
			try {
				fetchKLine(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				postMessage(900);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onResult(result);
		}

		protected void onResult(Void result) {
			super.onPostExecute(result);
			dataListener.onPostExecute();
		}

	}

	class LastPriceTask extends AsyncTask<String, Void, Void> {

		/**
		 * Makes no loading-listener calls, so the periodic reloads do not show the host's loading
		 * state.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			return loadPrice(params);
		}

		protected Void loadPrice(String... params) {
			try {
				fetchKLine(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				postMessage(900);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onResult(result);
		}

		protected void onResult(Void result) {
			super.onPostExecute(result);
		}

	}

	private void postMessage(int what) {
		messageHandler.sendEmptyMessage(what);
	}

	/**
	 * Fills the URL placeholders with one-minute bars. The key is a signature over excode, the
	 * encoded time, the token and the md5 key, in that order. It runs on a task's thread and holds
	 * no lock over the network call, so quotes applied on the main thread never wait for it.
	 */
	private void fetchKLine(String excode, String code) {
		String url = HQ_NET.getDomain("")
				+ "kline.php?excode=PA_EX&code=PA_CODE&type=PA_TYPE&time=PA_TIME&token=PA_TOKEN&key=PA_KEY";
		// The raw timestamp goes into the URL, while the signature uses its encoded form.
		String timeLong = RequestSigner.getTimestamp(getActivity());
		url = url.replaceFirst("PA_EX", excode).replace("PA_CODE", code)
				.replace("PA_TYPE", "min1").replace("PA_TIME", timeLong)
				.replace("PA_TOKEN", HQ_NET.getToken(""))
				.replaceFirst(
						"PA_KEY",
						RequestSigner.sign(excode + RequestSigner.encodeTime(timeLong) + HQ_NET.getToken("")
								+ HQ_NET.getMd5Key("")));
		// The last bar is posted as if it were a live quote (903), so the chart and the last-price
		// listener update on the main thread without waiting for UDP.
		kDataList = new JsonParser().parseKLineList(url);
		// A null or empty result posts nothing, so the chart waits for UDP quotes. Note that
		// applyPrice draws only while kDataList holds bars.
		if (kDataList != null && kDataList.size() >= 1) {
			PriceData priceData = new PriceData();
			// Example: with 240 bars, index 239 supplies close, average, time, high, low, open and
			// volume. Its close is used as both last and close.
			lastKData = kDataList.get(kDataList.size() - 1);
			priceData.setPrice_excode(excode);
			priceData.setPrice_code(code);
			priceData.setPrice_last(lastKData.getK_close());
			priceData.setPrice_average(lastKData.getK_average());
			priceData.setPrice_quotetime(lastKData.getK_timeLong());
			priceData.setPrice_high(lastKData.getK_high());
			priceData.setPrice_low(lastKData.getK_low());
			priceData.setPrice_open(lastKData.getK_open());
			priceData.setPrice_volume(lastKData.getK_volume());
			priceData.setPrice_close(lastKData.getK_close());
			messageHandler.obtainMessage(UDPThreadManage.MSG_PRICE, priceData).sendToTarget();
		}
	}

	private synchronized void applyPrice(PriceData realtimePrice) {
		if (realtimePrice == null)
			return;
		// Quotes for another exchange are ignored, even when the code matches.
		if (!realtimePrice.getPrice_excode().equals(selectedExcode))
			return;
		// The host is told the last price before any drawing, and it is told even when no bars
		// have loaded.
		listener.getLastPrice(realtimePrice.getPrice_last());

		if (kDataList != null && kDataList.size() > 0) {
			// The full downloaded list is handed to the chart again on every quote, and then one
			// bar built from this quote is added.
			kLineView.setInitFlag(true);
			kLineView.setKDataList(kDataList);
			KData initKData = new KData();
			initKData.setK_average(realtimePrice.getPrice_average());
			// With no last price, the quote's previous close is used as the bar's close.
			if (realtimePrice.getPrice_last() == null) {
				initKData.setK_close(realtimePrice.getPrice_lastclose());
			} else {
				initKData.setK_close(realtimePrice.getPrice_last());
			}
			initKData.setK_date(dateFormatter.formatDateTime(realtimePrice
					.getPrice_quotetime()));
			initKData.setK_timeLong(realtimePrice.getPrice_quotetime());
			initKData.setK_high(realtimePrice.getPrice_high());
			initKData.setK_low(realtimePrice.getPrice_low());
			initKData.setK_open(realtimePrice.getPrice_open());
			initKData.setK_volume(realtimePrice.getPrice_volume());
			kLineView.addKData(initKData);

			// A quote time that is missing or not a number throws here, and that quote then
			// triggers no reload.
			try {
				Long quoteTime = Long.parseLong(realtimePrice.getPrice_quotetime());
				// The first accepted quote only records its time. The reload check starts with the
				// next quote.
				if (lastReloadTime == 0) {
					lastReloadTime = Long.parseLong(realtimePrice.getPrice_quotetime());
				} else {
					// reload the line data once the quote time is more than 60 past the last reload
					if (quoteTime > lastReloadTime + 60) {
						// Example: with lastReloadTime 1000, a quote at 1060 does nothing, while
						// one at 1061 downloads again and sets lastReloadTime to 1061. The new
						// download then posts its own last bar through the same handler.
						startLastPriceTask(selectedExcode, stockCode);
						lastReloadTime=quoteTime;
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
