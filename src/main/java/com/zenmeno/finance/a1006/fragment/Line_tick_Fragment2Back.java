/*
 * Shows a live tick list for one instrument. Quote broadcasts are posted as message 903 to a
 * static handler, which calls updateTickData on the handler's thread. updateTickData fills in the
 * change from the previous close and puts each quote with a new quote time at the front of
 * priceList. It then rebuilds tickRows from all of priceList and tells TickAdapter to redraw.
 * State lives in static fields shared by every instance and by the receivers, so onCreateView must
 * run first: it sets stockCode, lastClose and priceList, which updateTickData needs before it does
 * anything.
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
import com.zhy.changeskin.SkinManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Line_tick_Fragment2Back extends Fragment {

    /**
     * Display rows rebuilt from priceList on each accepted quote; each map holds "fprice", "time",
     * "fvolume" and "UpDown", and getView reads "time" and "fprice".
     */
    private static List<Map<String, Object>> tickRows;
    /**
     * Previous close parsed from the "lastclose" argument; while it is 0 the change fields of
     * incoming quotes are left as received.
     */
    private static float lastClose = 0;

    private View rootView;
    private LayoutInflater inflater;

    private static String stockCode;
    private String stockName;
    private String exchange;
    private String marketFlag;
    private String lastCloseText;
    private static String decimalDigits;

    /**
     * Static, so one handler serves all instances; message 903 carries a PriceData for
     * updateTickData, 111 only redraws the list, and any other code is ignored.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 903:
                updateTickData((PriceData) msg.obj);
                break;
            case 111:
                if (tickAdapter != null) {
                    tickAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        }
    };

    private static ListView listView;

    private static QuoteUtils formatter = new QuoteUtils();
    /**
     * Quotes, newest first; the placeholder added in onCreateView stays last because later quotes
     * are only inserted at index 0, and its quote time "0" makes its time cell blank.
     */
    private static List<PriceData> priceList;

    static TickAdapter tickAdapter;

    /**
     * Last quote passed to updateTickData; it is the same object that goes into priceList, after
     * its change fields are overwritten.
     */
    private static PriceData latestPrice;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        SkinManager.getInstance().c(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        SkinManager.getInstance().b(getActivity());

        // The view and all state are built only on the first call; later calls reuse rootView, so
        // the arguments are read once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.a1006_fenbi_f, container, false);

            marketFlag = getArguments().getString("flag");
            stockCode = getArguments().getString("code");
            exchange = getArguments().getString("ex");
            stockName = getArguments().getString("name");
            decimalDigits = getArguments().getString("decimal");
            lastCloseText = getArguments().getString("lastclose");
            // The "lastclose" argument must be a float string; a null or non-numeric value makes
            // Float.parseFloat throw here.
            lastClose = Float.parseFloat(lastCloseText);
            this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            listView = (ListView) rootView.findViewById(R.id.fenbiListView);
            // the list consumes every touch event
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // The switch has no effect; returning true is what keeps the ListView's own
                    // scrolling and clicks from running.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    }
                    return true;
                }
            });

            // The adapter is static so updateTickData and the handler can reach it; each new
            // fragment instance replaces it.
            tickAdapter = new TickAdapter();

            listView.setAdapter(tickAdapter);

            // first entry only carries the previous close
            priceList = new ArrayList<PriceData>();
            PriceData fakePrice = new PriceData();
            fakePrice.setPrice_lastclose(String.valueOf(lastClose));
            fakePrice.setPrice_quotetime("0");
            fakePrice.setPrice_updown("0");
            // The placeholder also gives the duplicate check in updateTickData a head element to
            // compare against, so priceList is never empty there.
            priceList.add(fakePrice);

            if (UserPreferences.isDarkMode(getActivity())) {
                rootView.findViewById(R.id.ll_layout).setBackgroundResource(R.drawable.a1006_kline_sp_bg_normal_night);
            } else {
                rootView.findViewById(R.id.ll_layout).setBackgroundResource(R.drawable.a1006_kline_sp_bg_normal);
            }

        }

        // Every call, including reuse, empties the displayed rows; priceList is kept, so the next
        // accepted quote rebuilds all of its rows.
        if (tickRows != null) {
            tickRows.clear();
        }
        if (tickAdapter != null) {
            tickAdapter.notifyDataSetChanged();
        }

        // A cached rootView may still be attached to the previous container; a View can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private class TickAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows tickRows, which stays null until the first accepted quote, so the
            // list starts empty.
            return tickRows != null ? tickRows.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Rows are inflated with the inflater stored in onCreateView, and recycled rows
                // are reused as they are.
                convertView = inflater.inflate(R.layout.a1006_fenbi_item, null);
            }
            TextView timeView = (TextView) ViewFinder.findView(convertView, R.id.fenbi_time);
            TextView priceView = (TextView) ViewFinder.findView(convertView, R.id.fenbi_price);
            View dividerLine = ViewFinder.findView(convertView, R.id.divider_line);
            // Colours are reapplied on every bind because a recycled row keeps the colours it was
            // last drawn with.
            if (UserPreferences.isDarkMode(getActivity())) {
                priceView.setTextColor(getResources().getColor(R.color.text_color_dark_black_night));
                dividerLine.setBackgroundResource(R.drawable.divider_bg_night);
            } else {
                priceView.setTextColor(getResources().getColor(R.color.text_color_dark_black));
                dividerLine.setBackgroundResource(R.drawable.divider_bg);
            }
            timeView.setText((tickRows.get(position).get("time") + ""));
            priceView.setText((tickRows.get(position).get("fprice") + ""));

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    };

    public static void updateTickData(PriceData price) {

        // Quotes are dropped until onCreateView has set stockCode.
        if (price != null && stockCode != null) {
            latestPrice = price;
            // Maps the "decimal" argument to a format: "0" to "4" pick that format, and null or
            // any other value keeps FORMAT_4.
            DecimalFormat decimalFormat = DecimalFormats.FORMAT_4;
            if (decimalDigits != null) {
                if ("0".equals(decimalDigits)) {
                    decimalFormat = DecimalFormats.FORMAT_0;
                } else if ("1".equals(decimalDigits)) {
                    decimalFormat = DecimalFormats.FORMAT_1;
                } else if ("2".equals(decimalDigits)) {
                    decimalFormat = DecimalFormats.FORMAT_2;
                } else if ("3".equals(decimalDigits)) {
                    decimalFormat = DecimalFormats.FORMAT_3;
                } else if ("4".equals(decimalDigits)) {
                    decimalFormat = DecimalFormats.FORMAT_4;
                }
            }
            // Accepts the quote when it has no code or its code matches stockCode; priceList is
            // null until onCreateView runs.
            if ((latestPrice == null || latestPrice.getPrice_code() == null || stockCode.equals(latestPrice.getPrice_code()))
                    && priceList != null) {

                // Example: lastClose 10.0 and a last price parsed as 10.5 give upDown 0.5 and rate
                // 5.0; the check on 0 avoids dividing by zero.
                if (lastClose != 0) {
                    float upDown = formatter.parseFloatOrZero(latestPrice.getPrice_last()) - lastClose;
                    float tmpUpDownRate = upDown / lastClose * 100;

                    latestPrice.setPrice_updown(upDown + "");
                    latestPrice.setPrice_updownrate(tmpUpDownRate + "");
                    latestPrice.setPrice_lastclose(String.valueOf(lastClose));
                }

                if (priceList != null && latestPrice != null) {
                    // Only the head's quote time is compared, so a repeat of the newest quote is
                    // not added, while an older time that is not at the head is; the head's quote
                    // time must not be null.
                    if (priceList.size() > 0 && !priceList.get(0).getPrice_quotetime().equals(latestPrice.getPrice_quotetime())) {
                        priceList.add(0, latestPrice);
                    }
                }

                // 数据填充
                tickRows = new ArrayList<Map<String, Object>>();
                // The whole of priceList is turned into rows each time, so the work grows with
                // every stored quote and the rows keep priceList's newest-first order.
                for (int i = 0; i < priceList.size(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    PriceData price2 = priceList.get(i);

                    // 成交价格
                    if (price2.getPrice_last() != null) {
                        try {
                            map.put("fprice", decimalFormat.format(Double.parseDouble(price2.getPrice_last())));
                        } catch (NumberFormatException e) {
                            // An empty or placeholder price shows blank, as a missing one does.
                            map.put("fprice", "");
                        }
                    } else {
                        map.put("fprice", "");
                    }

                    // 时间
                    if (!"0".equals(price2.getPrice_quotetime())) {
                        // Quote time "0", as on the placeholder, shows blank instead of being
                        // formatted.
                        map.put("time", formatter.formatTime(price2.getPrice_quotetime()));
                    } else {
                        map.put("time", "");
                    }

                    // 成交量
                    if (price2.getPrice_volume() != null) {
                        map.put("fvolume", price2.getPrice_volume());
                    } else {
                        map.put("fvolume", "");
                    }

                    // 涨跌值
                    map.put("UpDown", price2.getPrice_updown());

                    tickRows.add(map);
                }

                if (tickAdapter != null) {
                    // listView is non-null here because it and the adapter are set together in
                    // onCreateView.
                    listView.requestLayout();
                    tickAdapter.notifyDataSetChanged();

                }
            }

        }
    }

    /**
     * Posts the broadcast's PriceData as message 903 so updateTickData runs on the handler's
     * thread; a missing extra gives null, which updateTickData ignores.
     */
    public static class ShowTickReceiver extends BroadcastReceiver {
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
     * Behaves exactly as ShowTickReceiver.
     */
    public static class ShowTickReceiver_land extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PriceData price = (PriceData) intent.getSerializableExtra("PriceData");
            Message msg = handler.obtainMessage();
            msg.what = 903;
            msg.obj = price;
            handler.sendMessage(msg);
        }
    }

}
