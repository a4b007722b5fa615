/*
 * Lists the latest ticks for one instrument, newest first, in a list that ignores touches.
 * onCreateView reads the arguments once, sets up the adapter and seeds the tick list with a
 * placeholder whose quote time is "0". From then on, ticks arrive by broadcast and are posted to
 * the static handler as message 903. updateTicks then rebuilds the row maps that the adapter
 * reads. Code, decimals, previous close, the tick list and the adapter are static, so updateTicks
 * works without an instance and sees whatever the last created view set.
 */
package com.zenmeno.finance.a1006.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.trading.model.DecimalFormats;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Line_tick_Fragment2 extends Fragment {

	private String flag;
	private static String code;
	private String ex;
	private String name;
	private static String decimal;
	private String lastCloseText;
	/**
	 * Set from the lastclose argument; zero makes updateTicks skip the change figures.
	 */
	private static float lastCloseValue = 0.0f;

	private LayoutInflater inflater;
	static TickAdapter adapter;
	private static ListView listView;
	private View rootView;
	private static PriceData lastTick;
	private static List<PriceData> tickList;
	/**
	 * Rebuilt in full on every accepted tick from tickList; the adapter reads only the time and
	 * fprice keys.
	 */
	private static List<Map<String, Object>> tickRows;

	private static QuoteUtils priceFormatter = new QuoteUtils();

	/**
	 * 111 only redraws the list, and 903 carries a PriceData from either receiver.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			case 903:
				updateTicks((PriceData) msg.obj);
				break;

			default:
				break;
			}
		}

	};

	private class TickAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tickRows == null ? 0 : tickRows.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when given and picks colours from the dark-mode preference on every
		 * bind, so a theme change shows on the next redraw.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null)
				v = inflater.inflate(R.layout.a1006_fenbi_item, null);

			TextView timeTxt = (TextView) ViewFinder.findView(v, R.id.fenbi_time);
			TextView valTxt = (TextView) ViewFinder.findView(v, R.id.fenbi_price);
			View line = ViewFinder.findView(v, R.id.divider_line);
			if (UserPreferences.isDarkMode(getActivity())) {
				valTxt.setTextColor(getResources().getColor(R.color.text_color_dark_black_night));
				line.setBackgroundResource(R.drawable.divider_bg_night);
			} else {
				valTxt.setTextColor(getResources().getColor(R.color.text_color_dark_black));
				line.setBackgroundResource(R.drawable.divider_bg);
			}
			timeTxt.setText("" + tickRows.get(position).get("time"));
			valTxt.setText("" + tickRows.get(position).get("fprice"));
			return v;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Ignores null quotes, quotes that arrive before any view has set code, and quotes for another
	 * code. A decimal of 0 to 4 picks the matching format; null or any other value keeps four
	 * places.
	 */
	public static void updateTicks(PriceData priceData) {

		if (priceData == null || code == null) {
			return;
		}

		lastTick = priceData;

		DecimalFormat format = DecimalFormats.FORMAT_4;
		if (decimal != null) {
			if ("0".equals(decimal)) {
				format = DecimalFormats.FORMAT_0;
			} else if ("1".equals(decimal)) {
				format = DecimalFormats.FORMAT_1;
			} else if ("2".equals(decimal)) {
				format = DecimalFormats.FORMAT_2;
			} else if ("3".equals(decimal)) {
				format = DecimalFormats.FORMAT_3;
			} else if ("4".equals(decimal)) {
				format = DecimalFormats.FORMAT_4;
			}
		}

		if (lastTick != null && lastTick.getPrice_code() != null) {
			if (!code.equals(lastTick.getPrice_code())) {
				return;
			}
		}

		if (tickList == null) {
			return;
		}

		// Example: a previous close of 100 and a last price of 101.5 give an updown of 1.5 and a
		// rate of about 1.5, written back into the quote as strings.
		if (lastCloseValue != 0) {
			float upDown = priceFormatter.parseFloatOrZero(lastTick.getPrice_last()) - lastCloseValue;
			float upDownRate = upDown / lastCloseValue * 100f;
			lastTick.setPrice_updown("" + upDown);
			lastTick.setPrice_updownrate("" + upDownRate);
			lastTick.setPrice_lastclose(String.valueOf(lastCloseValue));
		}

		// Newest tick goes first; keep at most 10 entries
		if (tickList != null && lastTick != null && tickList.size() > 0) {
			// A quote whose time equals the newest entry's time counts as a repeat and is not
			// added. The placeholder sits last and is pushed out when the tenth real tick arrives.
			if (!tickList.get(0).getPrice_quotetime().equals(lastTick.getPrice_quotetime())) {
				tickList.add(0, lastTick);
				if (tickList.size() > 10) {
					tickList.remove(tickList.size() - 1);
				}
			}
		}

		tickRows = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < tickList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();

			PriceData tick = tickList.get(i);
			if (tick.getPrice_last() != null) {
				map.put("fprice", format.format(Double.parseDouble(tick.getPrice_last())));
			} else {
				map.put("fprice", "");
			}
			// The placeholder's time "0" is shown as a blank time instead of being formatted.
			if (!"0".equals(tick.getPrice_quotetime())) {
				map.put("time", priceFormatter.formatTime(tick.getPrice_quotetime()));
			} else {
				map.put("time", "");
			}
			if (tick.getPrice_volume() != null) {
				map.put("fvolume", tick.getPrice_volume());
			} else {
				map.put("fvolume", "");
			}
			map.put("UpDown", tick.getPrice_updown());

			tickRows.add(map);
		}
		// The adapter is null until the first view is created, so ticks received earlier only
		// update the static lists.
		if (adapter != null) {
			listView.requestLayout();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The lastclose argument must be a number string, since Float.parseFloat throws on null or
		// other text.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.a1006_fenbi_f, container, false);

			flag = getArguments().getString("flag");
			Line_tick_Fragment2.code = getArguments().getString("code");

			ex = getArguments().getString("ex");
			name = getArguments().getString("name");
			decimal = getArguments().getString("decimal");
			lastCloseText = getArguments().getString("lastclose");
			Line_tick_Fragment2.lastCloseValue = Float.parseFloat(lastCloseText);

			this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listView = (ListView) rootView.findViewById(R.id.fenbiListView);
			// Consuming every touch means the list neither scrolls nor reacts to taps.
			listView.setOnTouchListener(new View.OnTouchListener() {

				// Consumes every touch event on the list
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}

			});
			adapter = new TickAdapter();
			listView.setAdapter(adapter);

			// The placeholder keeps tickList non-empty, which the insert step in updateTicks
			// requires before it adds anything.
			tickList = new ArrayList<PriceData>();
			PriceData tick = new PriceData();
			tick.setPrice_lastclose(String.valueOf(lastCloseValue));
			tick.setPrice_quotetime("0");
			tick.setPrice_updown("0");
			tickList.add(tick);

			if (UserPreferences.isDarkMode(getActivity())) {
				rootView.findViewById(R.id.ll_layout).setBackgroundResource(R.drawable.a1006_kline_sp_bg_normal_night);
			} else {
				rootView.findViewById(R.id.ll_layout).setBackgroundResource(R.drawable.a1006_kline_sp_bg_normal);
			}

		}

		// Rows are cleared on every view creation, so a reattached view starts empty until the
		// next tick rebuilds the rows from tickList.
		if (tickRows != null) {
			tickRows.clear();
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Forwards each broadcast's PriceData without checking the action; updateTicks filters by
	 * code.
	 */
	public static class ShowTickReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			PriceData tick = (PriceData) arg1.getSerializableExtra("PriceData");
			Message tickMsg = handler.obtainMessage();
			tickMsg.what = 903;
			tickMsg.obj = tick;
			handler.sendMessage(tickMsg);
		}
	}

	/**
	 * Same forwarding under the landscape registration, into the same static handler.
	 */
	public static class ShowTickReceiver_land extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			PriceData tick = (PriceData) arg1.getSerializableExtra("PriceData");
			Message tickMsg = handler.obtainMessage();
			tickMsg.what = 903;
			tickMsg.obj = tick;
			handler.sendMessage(tickMsg);
		}
	}
}
