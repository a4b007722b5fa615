/*
 * Shows a candlestick chart for one instrument and keeps its newest bar current from live quotes.
 * onCreateView reads the fragment arguments once and builds the chart in initView, which starts
 * LoadKLineTask to fetch and parse the bar list on a pool thread. When the task completes, it
 * posts message 902 after 300 ms so the static handler pushes the list into the chart. Quotes that
 * arrive by broadcast become message 903 on the same handler, which checks the instrument code and
 * calls updateLastBar. The bar list, period, chart view and code are static, so the receivers and
 * handler reach whatever the last created instance set, and UDP streaming runs only between
 * onResume and onPause.
 */
package com.zenmeno.finance.a1006.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.a0000.listener.UdpPushListener;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.a1006.listener.KLineListener;
import com.zenmeno.finance.a1006.data.HQ_NET;
import com.zenmeno.finance.a1006.data.KData;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.threads.UDPThreadManage;
import com.zenmeno.finance.a1006.tools.JsonParser;
import com.zenmeno.finance.a1006.tools.UDPtools;
import com.zenmeno.finance.a1006.view.KLineView;

import java.util.Calendar;
import java.util.List;

public class Line_k_Fragment extends Fragment {
	private String flag;
	private String ex;
	private static String priceCode;
	private String name;
	private String last;
	private String lastClose;
	private String selected;
	private String decimal;
	private static KLineView klineView;
	private LinearLayout klineLayout;	
	private View rootView;	


	private LoadingListener loadListener;
	private UdpPushListener udpListener;
	KLineListener klineListener;
	
	Activity activity;

	private String timeFlag;
	
	private static List<KData> kDataList;
	private static int visibleCount = 45;	
	private static PriceData lastPrice;
	private String[] timeTexts;
 
	private int indexValue;

	/**
	 * Chosen in initView and read by updateLastBar to derive the bar length; being static, it
	 * starts as day and keeps its last value across instances.
	 */
	private static String period = "day";

	private static QuoteUtils priceFormatter = new QuoteUtils();

	private int timeValue;

	private UDPThreadManage udpManager;


	private static String[] indexNames = new String[] {"MACD", "RSI", "BOLL", "KDJ", "CCI", "PSY", "WR"};


	/**
	 * The host activity must implement all three listener interfaces; a missing one surfaces here
	 * as a ClassCastException instead of later when a listener is first used.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			udpListener = (UdpPushListener) activity;
			loadListener = (LoadingListener) activity;
			klineListener = (KLineListener) activity;
			this.activity = activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnUDPListener,loadDataListener");
		}
	}

	/**
	 * onResume builds a new UDPThreadManage every time, so each resume is matched by this close of
	 * the stream and pause of the chart.
	 */
	@Override
	public void onPause() {
		super.onPause();
		udpManager.closeUDP();
		klineView.pause();
	}



	@Override
	public void onResume() {
		super.onResume();
		if (klineView != null) {
			klineView.resume();
		}

		// The manager is bound to the current static code and the shared handler; initUDP receives
		// the market flag before the stream is started.
		udpManager = new UDPThreadManage(priceCode,udpListener,priceFormatter,handler);
		UDPtools.initUDP(flag);
		udpManager.startUDP();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	/**
	 * An explicit timeflag of day, week or month wins; otherwise timeValue indexes the period
	 * table, and flag_yb uses the shorter table. For example, timeValue 5 gives hr2 normally, but
	 * with flag_yb it is past the five-entry table, so period keeps its previous value.
	 */
	private void initView() {

		klineView = new KLineView(this.getActivity(),klineListener,decimal);
		klineLayout.addView(klineView);
		klineView.setInitFlag(false);
		if (timeFlag != null && timeFlag.equals("day")) {
			period = "day";
		} else if (timeFlag != null && timeFlag.equals("week")) {
			period = "week";
		} else if (timeFlag != null && timeFlag.equals("month")) {
			period = "month";
		} else if (timeValue > -1 && timeValue < periodNames.length) {
			if("flag_yb".equals(flag)){
				// The yb list is shorter; a timeValue past it keeps the previous period.
				if (timeValue < periodNamesYb.length) {
					period = periodNamesYb[timeValue];
				}
			}else{
				period = periodNames[timeValue];
			}
		}

		// An index past the seven indicator names leaves the chart's own default indicator in
		// place.
		if (indexValue < indexNames.length) {
			klineView.setIndex(indexNames[indexValue]);
		}

		boolean showFlag = getArguments().getBoolean("show_flag");

		klineView.setMovable(true);
		if (showFlag) {
			klineView.setShowFlag(true);
		}
		// The selected argument is passed as the exchange code. The fetch is asynchronous, so the
		// chart gets data only when message 902 is handled.
		executeLoad(selected,priceCode, period);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The inflated view is cached on the instance, so the arguments are read and the load is
		// started only on the first call; later calls reuse the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.a1006_kline_view, container,false);

			flag = getArguments().getString("flag");
			priceCode = getArguments().getString("code");

			ex = getArguments().getString("ex");
			name = getArguments().getString("name");
			decimal = getArguments().getString("decimal");
			last = getArguments().getString("last");
			selected = getArguments().getString("selected");
			lastClose = getArguments().getString("lastclose");
			timeTexts = getResources().getStringArray(R.array.chosetimetext);
			timeValue = getArguments().getInt("timeValue");
			indexValue = getArguments().getInt("indexValue");
			timeFlag = getArguments().getString("timeflag");

			klineLayout = (LinearLayout) rootView.findViewById(R.id.klinelayout);
			initView();
		}

		// A cached view may still be attached to the previous container, and Android throws when
		// adding a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}


		return rootView;
	} 

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Does nothing while the list is null or empty, for example after a failed request; otherwise
	 * it marks the chart initialised and hands it the whole list.
	 */
	public static void refreshKLine() {
		if (kDataList != null && kDataList.size() > 0) {
			klineView.setInitFlag(true);
			klineView.setData(kDataList,visibleCount);
		}
	}

	/**
	 * Builds the URL by substituting placeholders in a template and parses the response into the
	 * static list on the background thread. The same timestamp fills the time parameter and is
	 * signed together with the exchange, token and MD5 key of the market flag.
	 */
	private synchronized void requestKLine(String ex,String code, String period) {
		JsonParser jData = new JsonParser();

		String requetTime = RequestSigner.getTimestamp(this.getActivity());
		String url = HQ_NET.getDomain(flag)
				+ "kline.php?excode=PA_EX&code=PA_CODE&type=PA_TYPE&time=PA_TIME&token=PA_TOKEN&key=PA_KEY";
		String componseUrl = url.replaceFirst("PA_EX", ex)
				.replace("PA_CODE", code)
				.replace("PA_TYPE", period)
				.replace("PA_TIME", requetTime)
				.replace("PA_TOKEN", HQ_NET.getToken(flag))
				.replaceFirst("PA_KEY", RequestSigner.sign(ex + RequestSigner.encodeTime(requetTime) + HQ_NET.getToken(flag) + HQ_NET.getMd5Key(flag)));
		kDataList = jData.parseKLineList(componseUrl);
	}

	private void sendMessage(int what) {
		handler.sendEmptyMessage(what);
	}


	@SuppressLint("NewApi")
	private void executeLoad(String ex,String code, String period) {
		LoadKLineTask task = new LoadKLineTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { ex,code, period });
		} else {
			task.execute(new String[] { ex,code, period });
		}
	}

	// Merges a live quote into the last bar, or appends a new bar once the period has elapsed
	private static synchronized void updateLastBar(PriceData lastPrice) {
		// Requires a loaded list and a quote. The bar length in seconds comes from the static
		// period, and a period name not in this chain leaves it at 0.
		if (kDataList != null && kDataList.size() > 0 && lastPrice != null) {
			KData lastBar = kDataList.get(kDataList.size() - 1);
			int seconds = 0;
			if ("min1".equals(period)) {
				seconds = 60;
			} else if ("min5".equals(period)) {
				seconds = 60 * 5;
			} else if ("min15".equals(period)) {
				seconds = 60 * 15;
			} else if ("min30".equals(period)) {
				seconds = 60 * 30;
			} else if ("min60".equals(period)) {
				seconds = 60 * 60;
			} else if ("hr2".equals(period)) {
				seconds = 60 * 60 * 2;
			} else if ("hr4".equals(period)) {
				seconds = 60 * 60 * 4;
			} else if ("day".equals(period)) {
				seconds = 60 * 60 * 24;
 
			} else if ("week".equals(period)) {
				seconds = 604800;
			} else if ("month".equals(period)) {
				// A month has no fixed length: this bar lasts until the same time in the next month.
				Calendar nextMonth = Calendar.getInstance();
				// Bar times are Unix seconds, hence the factor 1000. A bar starting on the 15th
				// lasts until the 15th of the next month, 28 to 31 days depending on the month.
				nextMonth.setTimeInMillis(Long.parseLong(lastBar.getK_timeLong()) * 1000);
				nextMonth.add(Calendar.MONTH, 1);
				seconds = (int) (nextMonth.getTimeInMillis() / 1000 - Long.parseLong(lastBar.getK_timeLong()));
			}
			Long lastBarTime = Long.parseLong(lastBar.getK_timeLong());
			Long priceLongtime = Long.parseLong(lastPrice.getPrice_quotetime());
			long kTimeGap = priceLongtime - lastBarTime;
			// Day, week and month bars roll over only when the quote is more than one full bar
			// length past the last bar's start. The new bar starts exactly one length later, and
			// the oldest bar is dropped, so the list size stays fixed. Example: a daily bar at T
			// and a quote at T + 90000 s exceed 86400, so a bar at T + 86400 is added.
			if (period.equals("day") || period.equals("week") || period.equals("month")) {
			      if (kTimeGap > seconds) { 
			        KData newBar = new KData();
			        newBar.setK_close(lastPrice.getPrice_last());
			        newBar.setK_high(lastPrice.getPrice_last());
			        newBar.setK_low(lastPrice.getPrice_last());
			        newBar.setK_open(lastPrice.getPrice_last());
			        newBar.setK_timeLong(String.valueOf(seconds + Long.parseLong(lastBar.getK_timeLong())));

			        newBar.setK_date(priceFormatter.formatDateTime(newBar.getK_timeLong()));
			        newBar.setK_volume(lastPrice.getPrice_volume());
			        kDataList.add(newBar);
			        kDataList.remove(0);
			      } else { 
			        // Otherwise the quote extends the last bar: high and low widen to include the
			        // last price, and close becomes that price. The bar is the same object, so the
			        // remove and add leave it at the end.
			        if (priceFormatter.parseFloatOrZero(lastPrice.getPrice_last()) > priceFormatter.parseFloatOrZero(lastBar.getK_high())) { 
			          lastBar.setK_high(lastPrice.getPrice_last());
			        } else {
			          lastBar.setK_high(lastBar.getK_high());
			        }
			        if (priceFormatter.parseFloatOrZero(lastPrice.getPrice_last()) < priceFormatter.parseFloatOrZero(lastBar.getK_low())) {
			          lastBar.setK_low(lastPrice.getPrice_last());
			        } else {
			          lastBar.setK_low(lastBar.getK_low());
			        }
			        lastBar.setK_close(lastPrice.getPrice_last());

			        kDataList.remove(kDataList.size() - 1); 
			        kDataList.add(lastBar); 
			      }
			    }else{
			    	// An intraday bar is appended when the quote time is after the last bar's
			    	// start and less than two bar lengths after it. The list grows instead of
			    	// dropping its oldest bar, and the chart is told of the new bar. Example: min5
			    	// with the last bar at T, a quote at T + 400 s falls in 0 to 600, so a bar at
			    	// T + 300 is added, while T + 700 s only updates the last bar.
			    	if(kTimeGap > 0 && kTimeGap < seconds*2){
			    		KData newBar = new KData();
				        newBar.setK_close(lastPrice.getPrice_last());
				        newBar.setK_high(lastPrice.getPrice_last());
				        newBar.setK_low(lastPrice.getPrice_last());
				        newBar.setK_open(lastPrice.getPrice_last());
				        newBar.setK_timeLong(String.valueOf(seconds + Long.parseLong(lastBar.getK_timeLong())));
				        newBar.setK_date(priceFormatter.formatDateTime(newBar.getK_timeLong()));
				        newBar.setK_volume(lastPrice.getPrice_volume());
				        kDataList.add(newBar);	
				        klineView.onNewBar();
			    	}else{ 
				        if (priceFormatter.parseFloatOrZero(lastPrice.getPrice_last()) > priceFormatter.parseFloatOrZero(lastBar.getK_high())) { 
				          lastBar.setK_high(lastPrice.getPrice_last());
				        } else {
				          lastBar.setK_high(lastBar.getK_high());
				        }
				        if (priceFormatter.parseFloatOrZero(lastPrice.getPrice_last()) < priceFormatter.parseFloatOrZero(lastBar.getK_low())) { 
				          lastBar.setK_low(lastPrice.getPrice_last());
				        } else {
				          lastBar.setK_low(lastBar.getK_low());
				        }
				        lastBar.setK_close(lastPrice.getPrice_last());
				 
				        kDataList.remove(kDataList.size() - 1);
				        kDataList.add(lastBar); 
			    	}
			    }
 
			// After either path, the chart's range is widened with the low and high of the final
			// bar.
			KData LastData = kDataList.get(kDataList.size() - 1);
			klineView.setInitFlag(true);
			klineView.updateRange(priceFormatter.parseFloatOrZero(LastData.getK_low()), priceFormatter.parseFloatOrZero(LastData.getK_high()));
		}
	}

	/**
	 * The index action switches the chart's indicator by position in indexNames. The kline action
	 * forwards the quote to the static handler as message 903 instead of updating bars inside
	 * onReceive.
	 */
	public static class SetTypeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if (action.equals("com.zenmeno.finance.a1006.receiver.index")) {
				int type = arg1.getIntExtra("indexValue", 0);
				if (type < indexNames.length && klineView != null) {
					klineView.setIndex(indexNames[type]);
				}
			}

			if (action.equals("com.zenmeno.finance.a1006.receiver.kline")) {
				PriceData klineData = (PriceData) arg1.getSerializableExtra("PriceData");
				Message updateKLineMsg = handler.obtainMessage();
				updateKLineMsg.what = 903;
				updateKLineMsg.obj = klineData;
				handler.sendMessage(updateKLineMsg);
			}
		}

	}

	/**
	 * Same handling as SetTypeReceiver under the landscape action names; both feed the one static
	 * handler.
	 */
	public static class SetTypeReceiver_land extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if (action.equals("com.zenmeno.finance.a1006.receiver.index.land")) {
				int type = arg1.getIntExtra("indexValue", 0);
				if (type < indexNames.length && klineView != null) {
					klineView.setIndex(indexNames[type]);
				}
			}

			if (action.equals("com.zenmeno.finance.a1006.receiver.kline.land")) {
				PriceData klineData = (PriceData) arg1.getSerializableExtra("PriceData");
				Message updateKLineMsg = handler.obtainMessage();
				updateKLineMsg.what = 903;
				updateKLineMsg.obj = klineData;
				handler.sendMessage(updateKLineMsg);
			}
		}

	}

	class LoadKLineTask extends AsyncTask<String, Integer, Void> {

		protected void onPreExecute() {
			super.onPreExecute();
			loadListener.onPreExecute();
		}

		/**
		 * Params are exchange, code and period, in the order executeLoad packs them. A failure is
		 * logged and posted as message 900, and onPostExecute still runs, so the listeners are
		 * told the load finished either way.
		 */
		protected Void doInBackground(String... params) {
			try {
				requestKLine(params[0],params[1], params[2]);
			}catch(Exception e){
				e.printStackTrace();
				sendMessage(900);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			finishLoad(result);
		}

		protected void finishLoad(Void result) {
			super.onPostExecute(result);
			loadListener.onPostExecute();
			klineListener.onKLineLoaded();
			handler.sendEmptyMessageDelayed(902, 300);
		}
	}
	

	/**
	 * 902 pushes the loaded list into the chart. 903 carries a quote, which is applied only when
	 * its code matches the static priceCode, so quotes for other instruments are dropped.
	 */
	static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 902:
				refreshKLine();
				break;
			case 903:
				if (msg.obj == null || ((PriceData) msg.obj).getPrice_code() == null) {
					return;
				}

				if (priceCode.equals(((PriceData) msg.obj).getPrice_code())) {
					lastPrice = (PriceData) msg.obj;
					updateLastBar(lastPrice);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Indexed by timeValue in initView, where entries 0 and 1 both give min5. periodNamesYb is the
	 * same table cut after min60 and is used when flag is flag_yb.
	 */
	private String periodNames[] = new String[] { 
		"min5", 
		"min5", 
		"min15", 
		"min30", 
		"min60", 
		"hr2", 
		"hr4"
	 };
	
	private String periodNamesYb[] = new String[] { 
		"min5", 
		"min5", 
		"min15", 
		"min30", 
		"min60"
	 };

}
