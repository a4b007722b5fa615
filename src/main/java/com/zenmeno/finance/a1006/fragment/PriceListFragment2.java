/*
 * Shows a list of quotes, either for one market or for the user's custom set, loads it over HTTP
 * in an AsyncTask and keeps it live through UDP price pushes. Each load replaces priceList and
 * posts 902, which redraws the adapter. Each pushed quote is matched into priceList on the handler
 * and flagged to flash, and the flag is cleared 800 ms later through 891 and 892. UDP is stopped
 * through 963 when the page pauses or is hidden, and restarted by a delayed 962 after each load,
 * with the selection saved to shared preferences under a key chosen by flag. A popup on
 * paramButton picks which figure fills the second value column, and row taps go to the host
 * activity, which must implement both listener interfaces.
 */
package com.zenmeno.finance.a1006.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.trading.model.DecimalFormats;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.common.util.ScreenUtil;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.a1004.ui.EditCustomDragA;
import com.zenmeno.finance.a1006.data.HQ_NET;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.threads.UDPThreadManage;
import com.zenmeno.finance.a1006.tools.JsonParser;
import com.zenmeno.finance.a1006.tools.UDPtools;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 行情列表页面
 */
public class PriceListFragment2 extends Fragment {
	private PriceAdapter adapter;
	/**
	 * Argument that HQ_NET uses to pick the server domain, token and key. It also picks the
	 * preferences key the UDP selection is saved under: "hq" or "flag_yb".
	 */
	public String flag;
	public ListView listView;
	public View priceDetailsView;
	/**
	 * For "list", an exchange code sent as excode. For "custom", a comma-separated list whose
	 * entries begin with a code before a '|'; for example, "A|x,B|y" gives "B" for row 1.
	 */
	private String selected;
	private UDPThreadManage udpManager;
	private OnPriceItemSelectedListener listener;
	/**
	 * Replaced whole by fetchPriceList on the load thread. updateRealtimePrice and clearUdpFlag
	 * edit its PriceData objects in place, and after each setData the adapter holds this same list
	 * reference.
	 */
	private List<PriceData> priceList = new ArrayList<PriceData>();
	private LoadingListener loadStateListener;
	private QuoteUtils udpCallbackHelper;
	private LayoutInflater inflater;
	private int currentIndex = 0;
	/**
	 * Handler逻辑
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新列表
			case 945:
				if (adapter != null && priceList != null) {
					adapter.setData(priceList);
					adapter.notifyDataSetChanged();
				}
				break;
			// UDP数据更新后刷新列表，稍后清除闪框标记
			case 891:
				if (adapter != null && priceList != null) {
					adapter.setData(priceList);
					adapter.notifyDataSetChanged();

					// arg1 is the row just updated. The delayed 892 carries the same index, so the
					// flash frame drawn now is removed 800 ms later.
					if(msg.arg1 != -1){
						Message msgClear = handler.obtainMessage();
						msgClear.what = 892;
						msgClear.arg1 = msg.arg1;
						handler.sendMessageDelayed(msgClear,800);
					}
				}
				break;
			case 892:
				clearUdpFlag(msg.arg1);
				break;
			// 初始化UDP
			case 962:
				if (udpSelected != null && !udpSelected.equals("")) {
					Log.e("priceListF","selected_udp:"+udpSelected);
					// The handler is handed to the UDP manager so that manager's messages come
					// back to this switch. UDPtools.initUDP(flag) runs before startUDP.
					udpManager = new UDPThreadManage(udpSelected, null,
							udpCallbackHelper, handler);
					UDPtools.initUDP(flag);
					udpManager.startUDP();
				} else {
					//如果udpSelected为"",就1秒后重试
					handler.sendEmptyMessageDelayed(962, 1000);
				}
				break;
			// 断开UDP
			case 963:
				// Nulling the manager makes a second 963 do nothing.
				if (udpManager != null) {
					udpManager.closeUDP();
					udpManager = null;
				}
				break;
			// UDP线程失败提示
			case 908:
				Toast.makeText(getActivity(), "THREAD_AUTOUPDATE_FAIL", Toast.LENGTH_SHORT)
						.show();
				break;
			case 909:
				Toast.makeText(getActivity(), "THREAD_SENDACTIVE_FAIL", Toast.LENGTH_SHORT)
						.show();
				break;
			// 收到UDP推送的行情数据
			case 903:
				// Price matching runs here on the main thread, where the list is drawn and a load's
				// new list is taken up, and changes PriceData objects inside priceList in place. The
				// adapter is only refreshed once 891 comes back through this handler.
				PriceData mPriceData = (PriceData) msg.obj;
				updateRealtimePrice(mPriceData);
				break;
			// 数据加载完成，刷新ListView
			case 902:
				refreshList();
				break;
			//点击选中某一行
			case 17:
				// Same selection path as notifyItemSelected, reached by message with the row index
				// in arg1.
				String mSelected = "";
				int i = msg.arg1;
				PriceData pData = priceList.get(i);
				if ("list".equals(controller)) {
					mSelected = selected;
				} else if ("custom".equals(controller)) {
					mSelected = selected.split(",", -1)[i].split("\\|", -1)[0];
				}
				listener.onpriceitemListsSelected(flag, pData.getPrice_code(), pData.getPrice_name(), mSelected,
						mSelected, pData.getPrice_Decimal(), pData.getPrice_last(), pData.getPrice_open(), pData.getPrice_high(),
						pData.getPrice_low(), pData.getPrice_lastclose(), pData.getPrice_updown(), pData.getPrice_updownrate(), pData.getPrice_quotetime(),
						pData.getP_start(), pData.getP_middle(), pData.getP_end(), pData.getP_draw());
				break;
			default:
				break;
			}

		}
	};

	LinearLayout moduleLayout;
	ImageView spinnerArrow;
	SharedPreferences preferences;

	// 初始化UDP用到的selected值
	private  boolean comeFromTrading = false;
	/**
	 * Selection that the next 962 connects with. It is copied from selected before each restart,
	 * and 962 keeps retrying while it is empty.
	 */
	String udpSelected = "";
	/**
	 * Only onPause writes it, and only for the custom controller. It stays true only if it already
	 * was and the saved selection equals udpSelected; otherwise a non-empty saved value sets it
	 * false.
	 */
	boolean udpUnchanged = false;
	/**
	 * isFragmentVisible and isFragmentHint are set by setUserVisibleHint. isGetData2ShowView marks
	 * that the hint already loaded data, so onResume loads only when the page is visible, not
	 * hinted away and not yet loaded.
	 */
	private boolean isFragmentVisible = false;
	private boolean isFragmentHint = false;
	private boolean isGetData2ShowView = false;
	/**
	 * Set at the end of onCreateView. Before that, a visible hint only records the flags and
	 * leaves the load to onResume.
	 */
	private boolean viewCreated;
	String controller;
	View rootView;
	ImageView editCustomIcon;
	TextView editCustomText;
	private DecimalFormat[] decimalFormats = { DecimalFormats.FORMAT_0, DecimalFormats.FORMAT_1,
			DecimalFormats.FORMAT_2, DecimalFormats.FORMAT_3, DecimalFormats.FORMAT_4 };

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Closes UDP (963) and drops a start still pending (962), so none runs after the close.
	 */
	private void closeUdp() {
		handler.sendEmptyMessage(963);
		handler.removeMessages(962);
	}

	@Override
	public void onPause() {
		super.onPause();
		//断开UDP
		closeUdp();

		if ("custom".equals(controller)) {
			if (flag.equals("hq")) {
				String mSelectedString = preferences.getString("selected_udp_hq_zxk", "");
				// 如果selectedUDP是空，就保存第一次做初始化用
				if (mSelectedString.equals("")) {
					preferences.edit().putString("selected_udp_hq_zxk", udpSelected).commit();
				} else if (mSelectedString.equals(udpSelected) && udpUnchanged) {
					udpUnchanged = true;
				} else {
					udpUnchanged = false;
				}
			} else if (flag.equals("flag_yb")) {
				String mSelectedString = preferences.getString("selected_udp_yb", "");
				// 如果selectedUDP是空，就保存第一次做初始化用
				if (mSelectedString.equals("")) {
					preferences.edit().putString("selected_udp_yb", udpSelected).commit();
				} else if (mSelectedString.equals(udpSelected) && udpUnchanged) {
					udpUnchanged = true;
				} else {
					udpUnchanged = false;
				}
			}
		}
		isGetData2ShowView = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("priceListF", "----------onResume------" + ",position=" + position + ",isFragmentVisible=" + isFragmentVisible
				+ ",isGetData2ShowView=" + isGetData2ShowView+ ",isFragmentHint=" + isFragmentHint+",selected="+selected);
		//更换底部栏背景图片和箭头
		if(UserPreferences.isDarkMode(getActivity())){
			moduleLayout.setBackgroundColor(getResources().getColor(R.color.activity_module_bg_night));
			((TextView) moduleLayout.findViewById(R.id.tv_module_name)).setTextColor(getResources().getColor(R.color.text_color_dark_sub));
			((TextView) moduleLayout.findViewById(R.id.tv_module_last)).setTextColor(getResources().getColor(R.color.text_color_dark_sub));
			spinnerArrow.setImageResource(R.drawable.spinner_right_img_night);
			// The footer views exist only when initListView added the edit footer, hence the null
			// checks.
			if("custom".equals(controller) && editCustomIcon != null && editCustomText != null){
				editCustomIcon.setImageResource(R.drawable.a1006_ic_edit_custom_night);
				editCustomText.setTextColor(getActivity().getResources().getColor(R.color.text_color_dark_sub));
			}
		} else {
			moduleLayout.setBackgroundColor(getResources().getColor(R.color.activity_module_bg));
			((TextView) moduleLayout.findViewById(R.id.tv_module_name)).setTextColor(getResources().getColor(R.color.text_color_grey));
			((TextView) moduleLayout.findViewById(R.id.tv_module_last)).setTextColor(getResources().getColor(R.color.text_color_grey));
			spinnerArrow.setImageResource(R.drawable.spinner_right_img);
			if("custom".equals(controller) && editCustomIcon != null && editCustomText != null){
				editCustomIcon.setImageResource(R.drawable.a1006_ic_edit_custom_day);
				editCustomText.setTextColor(getActivity().getResources().getColor(R.color.text_color_tab_text));
			}
		}
		// A trading entry does not reload here, because its list was loaded in onCreateView; only
		// UDP and the popup are rebuilt.
		if (comeFromTrading) {
			udpSelected = selected;

			// 963 is queued before the delayed 962, so the old connection closes before the new
			// one starts a second later. A start still pending is replaced.
			closeUdp();
			handler.sendEmptyMessageDelayed(962, 1000);

			// 检查是否是详情模式
			if(PricelistSlidingF.detailStyle){
				showDetailPopup();
			}else{
				showDayPopup();
			}
		} else if (isFragmentVisible && !isFragmentHint && !isGetData2ShowView) {
			getDataByShowView();
		}
		isGetData2ShowView = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Log.e("priceListF", "----------setUserVisibleHint---true------" + ",position=" + position
					+ ",isFragmentVisible=" + isFragmentVisible + ",isGetData2ShowView=" + isGetData2ShowView
					+ ",isFragmentHint=" + isFragmentHint + ",selected="+selected);
			isFragmentVisible = true;
			isFragmentHint = false;
			if (viewCreated) {
				isGetData2ShowView = true;
				getDataByShowView();
			}
		} else {
			Log.e("priceListF", "----------setUserVisibleHint--false------" + ",position=" + position
					+ ",isFragmentVisible=" + isFragmentVisible + ",isGetData2ShowView=" + isGetData2ShowView
					+ ",isFragmentHint=" + isFragmentHint + ",selected="+selected);
			// UDP is stopped only if the page was visible, so hiding a page that was never shown
			// sends nothing.
			if (isFragmentVisible) {
				//由于断开UDP逻辑没有放到onStop里面做，需要停止UDP
				closeUdp();
			}
			isFragmentVisible = false;
			isFragmentHint = true;
			isGetData2ShowView = false;
		}
	}

	/**
	 * 获取数据显示视图
	 */
	private void getDataByShowView() {

		//断开UDP
		closeUdp();
		// Order matters: close UDP, redraw the current list, rebuild the popup, start the load,
		// persist the selection, then restart UDP one second later (replacing a start still
		// pending).
		handler.sendEmptyMessage(945);

		// 检查是否是详情模式
		if(PricelistSlidingF.detailStyle){
			showDetailPopup();
		}else{
			showDayPopup();
		}

		// udpSelected takes the value of selected before the load, so the saved preference and the
		// UDP start below both use the same selection.
		udpSelected = selected;
		//加载行情列表数据
		startLoadTask(selected);
		Log.e("priceListF", "----------getDataByShowView---------" + ",position=" + position
				+ ",isFragmentVisible=" + isFragmentVisible + ",isGetData2ShowView=" + isGetData2ShowView
				+ ",isFragmentHint=" + isFragmentHint + ",selected="+selected);
		// Only the "hq" and "flag_yb" flags save a selection; other flags skip this step.
		if (flag.equals("hq")) {
			preferences.edit().putString("selected_udp_hq_zxk", udpSelected).commit();
		} else if (flag.equals("flag_yb")) {
			preferences.edit().putString("selected_udp_yb", udpSelected).commit();
		}

		handler.sendEmptyMessageDelayed(962, 1000);
	}

	/**
	 * Read from the arguments; within this class it appears only in log lines.
	 */
	private int position = -1;
	boolean simulation = false;

	/**
	 * Attaches the adapter and the click handling. The edit footer is added only for the custom
	 * controller when the shared "add_edit_view" flag is true. That flag is reset at once, so a
	 * later view creation does not add the footer again.
	 */
	private void initListView(View view) {
		listView = (ListView) view.findViewById(R.id.list_view);
		//自定义的编辑视图
		if("custom".equals(controller) && getActivity().getSharedPreferences("edit_custom_view", Context.MODE_MULTI_PROCESS).getBoolean("add_edit_view", false)){
			getActivity().getSharedPreferences("edit_custom_view", Context.MODE_MULTI_PROCESS).edit().putBoolean("add_edit_view", false).commit();
			View footer = inflater.inflate(R.layout.a1006_edit_custom_footer, null,false);
			editCustomIcon = (ImageView) footer.findViewById(R.id.iv_edit_custom);
			editCustomText = (TextView) footer.findViewById(R.id.tv_edit_custom);
			listView.addFooterView(footer);
		}
		adapter = new PriceAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int arg2,
									long entityID) {
				// There is no header, so positions below priceList.size() are quotes and position
				// priceList.size() is the footer.
				if (arg2 < priceList.size()) {
					notifyItemSelected(arg2);
				}
				//整个编辑视图的点击
				if("custom".equals(controller) && priceList != null && arg2 == priceList.size()){
					Bundle bundle = new Bundle();
					bundle.putString("flag",flag);
					Navigator.startActivity(getActivity(),bundle,EditCustomDragA.class);
				}
			}

		});
	}

	/**
	 * 通知宿主Activity某一条目被选中
	 * 
	 * @param i
	 *            被选中条目的位置
	 */

	private void notifyItemSelected(int i) {
		PriceData pd = priceList.get(i);
		String mSelected = "";
		// For "list", every row reports the whole selected string. For "custom", a row reports the
		// code at the same index of the comma-separated selection, so the selection and the list
		// must be in the same order.
		if ("list".equals(controller)) {
			mSelected = selected;
		} else if ("custom".equals(controller)) {
			mSelected = selected.split(",", -1)[i].split("\\|", -1)[0];
		}
		// The sixth argument, declared as position in the interface, receives the price's decimal
		// string. alpId and customs both get mSelected.
		listener.onpriceitemListsSelected(flag, pd.getPrice_code(), pd.getPrice_name(), mSelected, mSelected,
				pd.getPrice_Decimal(), pd.getPrice_last(), pd.getPrice_open(), pd.getPrice_high(),
				pd.getPrice_low(), pd.getPrice_lastclose(), pd.getPrice_updown(), pd.getPrice_updownrate(), pd.getPrice_quotetime(),
				pd.getP_start(), pd.getP_middle(), pd.getP_end(), pd.getP_draw());
	}

	/**
	 * 从网络加载数据
	 */
	private void fetchPriceList(String excode) {
		// Runs on the AsyncTask thread and assigns priceList directly. For a controller other than
		// "list" or "custom" no request is made, and priceList keeps its old value.
		JsonParser parser = new JsonParser();
		String timestamp = RequestSigner.getTimestamp(getActivity());
		String url;
		if ("list".equals(controller)) {
			// Placeholders are swapped one at a time. The key is RequestSigner.sign over excode,
			// the encoded timestamp, the token and HQ_NET's MD5 key, concatenated in that order.
			url = HQ_NET.getDomain(flag)+"list.php"+"?excode=PA_EX&time=PA_TIME&token=PA_TOKEN&key=PA_KEY";
			url = url.replaceFirst("PA_EX", excode);
			url = url.replaceFirst("PA_TIME", timestamp);
			url = url.replace("PA_TOKEN", HQ_NET.getToken(flag));
			url = url.replaceFirst("PA_KEY",
					RequestSigner.sign(excode + RequestSigner.encodeTime(timestamp)
							+ HQ_NET.getToken(flag)
							+ HQ_NET.getMd5Key(flag)));
			priceList = parser.parsePriceList(url);
		} else if ("custom".equals(controller)) {
			//编辑视图
			url = HQ_NET.getDomain(flag)+"custom.php"+"?excode=custom&code=PA_CUSTOMS&time=PA_TIME&token=PA_TOKEN&key=PA_KEY";
			url = url.replaceFirst("PA_CUSTOMS", excode);
			// Runs after the codes are inserted, so each '|' in them is sent percent-encoded as
			// %7C. It also replaces any '|' elsewhere in the URL at that point.
			url = url.replace("|","%7C");
			url = url.replaceFirst("PA_TIME", timestamp);
			url = url.replace("PA_TOKEN", HQ_NET.getToken(flag));
			url = url.replaceFirst("PA_KEY",
					RequestSigner.sign(controller + RequestSigner.encodeTime(timestamp)
							+ HQ_NET.getToken(flag)
							+ HQ_NET.getMd5Key(flag)));
			priceList = parser.parsePriceList(url);
		}
	}

	/**
	 * Matches a pushed quote to rows by code and skips rows whose quote time already equals the
	 * pushed one, so a repeated push changes nothing. Each matching row gets new last, change,
	 * rate, high, low and time values, plus colour codes: 0 above the last close, 1 below, 2
	 * equal. These codes index the colour arrays. Every matching row is updated, but only the last
	 * one's index goes out with 891.
	 */
	public void updateRealtimePrice(PriceData priceData) {
		int findIndex = -1;
		List<PriceData> datas = priceList;
		if (datas.size() > 0) {
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				PriceData pData = datas.get(i);
				if (!pData.getPrice_code().equals(priceData.getPrice_code())
						||pData.getPrice_quotetime().equals(priceData.getPrice_quotetime()) ){
					continue;
				}

				pData.setUdp_flag(true);
				String sLast = pData.getPrice_lastclose();
				// Change and rate are taken against the row's stored last close. Example: last
				// close "100", pushed last "101.5", decimal "2" gives dUpdown 1.5 and dUpdownrate
				// 1.5, both written through FORMAT_2, and colour code 0.
				double dLast = Double.parseDouble(sLast);
				String sLastPrice = priceData.getPrice_last();
				double dLastPrice = Double.parseDouble(sLastPrice);
				String sopen=pData.getPrice_open();
				String sHigh = pData.getPrice_high();
				// dHigh and dLow are read before setPrice_high/low below, so the high and low
				// colours compare the previous high and low against the last close, not the pushed
				// values.
				double dHigh = Double.parseDouble(sHigh);
				String sLow = pData.getPrice_low();
				double dLow = Double.parseDouble(sLow);

				double dUpdown = dLastPrice - dLast;
				double dUpdownrate = dUpdown / dLast * 100;
				// With a zero last close the division gives infinity or NaN, so both values are
				// forced to 0. A negative last close also zeroes the rate.
				if (dLast == 0) {
					dUpdown = 0;
				}
				if (dLast <= 0) {
					dUpdownrate = 0;
				}
				String decimal = pData.getPrice_Decimal();

				// Decimal strings "0" to "4" pick the matching format; null or any other value
				// keeps FORMAT_4.
				DecimalFormat mDecimalFormat = DecimalFormats.FORMAT_4;
				if(decimal != null) {
					if ("0".equals(decimal)) {
						mDecimalFormat = DecimalFormats.FORMAT_0;
					} else if ("1".equals(decimal)) {
						mDecimalFormat = DecimalFormats.FORMAT_1;
					} else if ("2".equals(decimal)) {
						mDecimalFormat = DecimalFormats.FORMAT_2;
					} else if ("3".equals(decimal)) {
						mDecimalFormat = DecimalFormats.FORMAT_3;
					} else if ("4".equals(decimal)) {
						mDecimalFormat = DecimalFormats.FORMAT_4;
					}
				}
				pData.setPrice_updown(mDecimalFormat.format(dUpdown));
				pData.setPrice_updownrate(DecimalFormats.FORMAT_2.format(dUpdownrate));
				pData.setPrice_quotetime(priceData.getPrice_quotetime());
				pData.setPrice_high(mDecimalFormat.format(Double.parseDouble(priceData.getPrice_high())));
				pData.setPrice_low(mDecimalFormat.format(Double.parseDouble(priceData.getPrice_low())));

				int textcolor = 0;
				if (dUpdown > 0) {
					textcolor = 0;
				} else if (dUpdown < 0) {
					textcolor = 1;
				} else {
					textcolor = 2;
				}
				pData.setUpdown_textcolor(textcolor);
				pData.setUpdown_bgcolor(textcolor);
				pData.setUpdownrate_textcolor(textcolor);
				pData.setUpdownrate_bgcolor(textcolor);
				// Computed from the prices rather than from dUpdown. So with a zero last close the
				// change shows code 2, while the last price can still show 0 or 1.
				textcolor = dLastPrice > dLast ? 0 : ((dLastPrice < dLast) ? 1 : 2);
				pData.setLast_textcolor(textcolor);
				pData.setPrice_last(mDecimalFormat.format(dLastPrice));

				// Open colour compares the stored open with the last close. The string comparison
				// below forces code 2 whenever both doubles print the same.
				double dopen = Double.parseDouble(sopen);
				if(dopen>dLast){
					textcolor=0;
				}else if(dopen<dLast){
					textcolor=1;
				}else {
					textcolor=2;
				}
				if(String.valueOf(dopen).equals(String.valueOf(dLast))){
					textcolor=2;
				}
				pData.setOpen_textcolor(textcolor);
				pData.setOpen_bgcolor(textcolor);

				if(dHigh > dLast){
					textcolor = 0;
				}else if(dHigh < dLast){
					textcolor = 1;
				}else {
					textcolor = 2;
				}
				pData.setHigh_textcolor(textcolor);
				pData.setHigh_bgcolor(textcolor);

				if(dLow > dLast){
					textcolor = 0;
				}else if(dLow < dLast){
					textcolor = 1;
				}else {
					textcolor = 2;
				}
				pData.setLow_textcolor(textcolor);
				pData.setLow_bgcolor(textcolor);
				findIndex = i;
			}

			// Nothing is sent when no row matched, or when every match already had the pushed
			// quote time.
			if (findIndex != -1) {
				Message mMsg = handler.obtainMessage();
				mMsg.what = 891;
				mMsg.arg1 = findIndex;
				handler.sendMessage(mMsg);
			}
		}
	}

	// 清除已经显示过闪框的商品 flag
	public void clearUdpFlag(int index){
		// Clears one row's flash mark and redraws. An index of -1 or outside the list changes no
		// row but still redraws.
		List<PriceData> datas = priceList;
		int size = datas.size();
		if (size > 0 && index > -1) {
			for (int i = 0; i < size; i++) {
				if(index == i){
				PriceData pData = datas.get(i);
				pData.setUdp_flag(false);
				}
			}
		}
		if (adapter != null && priceList != null) {
			adapter.setData(priceList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新ListView
	 */
	public void refreshList() {
		// Runs on 902 after each load. It shows the footer's icon and text only when the custom
		// list has rows, then redraws.
		if("custom".equals(controller)) {
			//编辑视图
			if(priceList != null && priceList.size() > 0) {
				editCustomIcon.setVisibility(View.VISIBLE);
				editCustomText.setVisibility(View.VISIBLE);
			}else{
				editCustomIcon.setVisibility(View.GONE);
				editCustomText.setVisibility(View.GONE);
			}
		}
		if (getActivity() != null && adapter != null && priceList != null) {
			adapter.setData(priceList);
			adapter.notifyDataSetChanged();
		} else if (getActivity() != null) {
			// If there is no adapter or list, a reload is started instead of a redraw. Without an
			// activity (detached) nothing is done.
			startLoadTask(selected);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (OnPriceItemSelectedListener) activity;
			loadStateListener = (LoadingListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString()
							+ " must implement OnItemSelectedListener,LoadDataListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getActivity().getSharedPreferences("setselectedudp",
				Context.MODE_MULTI_PROCESS);
		flag = getArguments().getString("flag");
		selected = getArguments().getString("selected");
		controller = getArguments().getString("controller");
		position = getArguments().getInt("position");
		String simulation_put = getArguments().getString("isSimulation"); 
		// simulation becomes true only for the exact argument "Simulation".
		if(simulation_put != null && simulation_put.equals("Simulation")){
			simulation = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// The text colour arrays are indexed by the 0, 1 and 2 codes stored in PriceData, and
		// edgeDrawables by the rate background code.
		edgeDrawables = new int[]{R.drawable.rect_with_edge_red,R.drawable.rect_with_edge_green,R.drawable.rect_with_edge_grey};
		lightTextColors = new int[]{R.color.red_graph,R.color.green_graph,R.color.item_title_color};
		nightTextColors = new int[]{R.color.red_graph,R.color.green_graph,R.color.item_title_color_night};

		if (rootView == null) {
			this.rootView = inflater.inflate(R.layout.a1006_pricelist_f, container, false);
		}
		paramButton = (Button) rootView.findViewById(R.id.btn_price_param);
		moduleLayout = (LinearLayout) rootView.findViewById(R.id.ll_module);
		spinnerArrow = (ImageView) rootView.findViewById(R.id.iv);
		udpCallbackHelper = new QuoteUtils();
		initListView(rootView);
		// A non-custom page opened with "come4" equal to "trading" loads at once here instead of
		// waiting for visibility, and saves the current udpSelected under the hq key.
		if (!controller.equals("custom")) {
			String comeFrom = getArguments().getString("come4");
			if (comeFrom != null && comeFrom.equals("trading")) {
				startLoadTask(selected);
				comeFromTrading = true;
				Log.e("priceListF", "----------onCreateView模拟交易------" + ",position=" + position
						+ ",isCome4Trading=" + comeFromTrading+",selected="+selected);
				preferences.edit().putString("selected_udp_hq_zxk", udpSelected).commit();
			}
		}
		viewCreated = true;
		return rootView;
	}

	/**
	 * 启动一个后台的异步加载线程
	 */
	private void startLoadTask(String excode) {
		// From Honeycomb on, the task goes to THREAD_POOL_EXECUTOR, so it runs beside other
		// AsyncTasks instead of queueing on the default serial executor.
		DataLoadTask task = new DataLoadTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { excode, null, null });
		} else {
			task.execute(new String[] { excode, null, null });
		}
	}

	/**
	 * 数据加载异步任务
	 */
	class DataLoadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			// Only the first element, the excode, is read. The two nulls are ignored.
			String[] args = (String[]) params;
			return loadInBackground(args);
		}

		/**
		 * 异步任务的结束
		 */
		@Override
		protected void onPostExecute(Object result) {
			finishLoad((Void) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadStateListener.onPreExecute();
		}

		/**
		 * A failure is printed and posts 900, which the handler's switch ignores. The result is
		 * always null, and onPostExecute still runs, so 902 redraws whatever priceList holds.
		 */
		protected Void loadInBackground(String... params) {
			try {
				String excode = params[0];
				fetchPriceList(excode);
			} catch (Exception e) {
				e.printStackTrace();
				postMessage(900);
			}
			return null;
		}

		/**
		 * 异步任务结束
		 * 
		 * @param v
		 */
		protected void finishLoad(Void v) {
			super.onPostExecute(v);
			loadStateListener.onPostExecute();
			// 发送数据加载完成消息，通知页面刷新Adapter
			postMessage(902);
		}

	}
	
	/**
	 * Safe to call from the load thread: the case runs later on the handler's own looper.
	 */
	private void postMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	/**
	 * Host callback for a row tap. The implementer receives the row's displayed fields as strings,
	 * in the order the call sites pass them.
	 */
	public interface OnPriceItemSelectedListener {
		public void onpriceitemListsSelected(String flag, String id, String title,
				String alpId, String customs ,String position,String last,String open,String high,String low,String lastclose,String updown,String updownrate,String quotetime,
				String start,
				String middle,
				String end,
				String draw);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	Button paramButton;
	/**
	 * Figure shown in the second value column: 0 change, 1 change rate, 2 open, 3 last close, 4
	 * high, 5 low. These match the first six dayPopupIds; the detail style uses only 0 and 1.
	 */
	private int priceMode = 0;
	/**
	 * Replaced by each call to showDayPopup or showDetailPopup. paramButton's click shows
	 * whichever popup was built last.
	 */
	private PopupWindow popupWindow;
	private View dayPopupView;
	private RadioGroup popupRadioGroup;
	private String[] sortLabels = { "涨跌", "涨跌幅", "开盘", "昨收", "最高价",
			"最低价" };

	private boolean isShow = false;
	/**
	 * Index 6, price_detail, switches to the detail style instead of naming a column.
	 */
	private int[] dayPopupIds = new int[] { R.id.price_updown,R.id.price_updownrate,R.id.price_open,
			R.id.price_lastclose,R. id.price_high,R. id.price_low,R. id.price_detail };
	/**
	 * Index 2, price_hide, switches back to the day style.
	 */
	private int[] detailPopupIds = new int[] { R.id.price_updown,R.id.price_updownrate,
			R.id.price_hide };

	private int[] edgeDrawables;
	private int[] lightTextColors;
	private int[] nightTextColors;

	private View detailPopupView;

	/**
	 * Inflates a fresh day or night popup, wires its radio group to priceMode and checks the
	 * button for the current mode. It then binds paramButton to show the popup, a quarter of the
	 * screen wide: 270 px on a 1080 px screen.
	 */
	private void showDayPopup() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		if(UserPreferences.isDarkMode(getActivity())){
			dayPopupView = mLayoutInflater.inflate(
					R.layout.a1006_popwindow_updown_night, null);
		} else {
			dayPopupView = mLayoutInflater.inflate(
					R.layout.a1006_popwindow_updown, null);
		}

		// 选择列表中显示的数值项
		popupRadioGroup = (RadioGroup) dayPopupView.findViewById(R.id.popup_rg);
		popupRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int mode;
				switch (checkedId) {
					case R.id.price_updown:
						mode = 0;
						break;
					case R.id.price_updownrate:
						mode = 1;
						break;
					case R.id.price_open:
						mode = 2;
						break;
					case R.id.price_lastclose:
						mode = 3;
						break;
					case R.id.price_high:
						mode = 4;
						break;
					case R.id.price_low:
						mode = 5;
						break;
					// Switching to the detail style rebuilds the detail popup, which replaces
					// popupWindow and popupRadioGroup. With no break, control continues into
					// default, so mode is 0 and the label comes from the first day option.
					case R.id.price_detail:
						priceMode = 0;
						checkedId = dayPopupIds[0];
						PricelistSlidingF.detailStyle = true;
						showDetailPopup();
					default:
						mode = 0;
						break;
				}
				paramButton.setText(((RadioButton) dayPopupView
						.findViewById(checkedId)).getText().toString());
				priceMode = mode;

				handler.sendEmptyMessage(945);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

			}
		});
		((RadioButton) dayPopupView.findViewById(dayPopupIds[priceMode])).setChecked(true);
		int w = ScreenUtil.getScreenWidth(getContext()) / 4;

		ViewGroup.LayoutParams mParams =popupRadioGroup.getLayoutParams();
		mParams.width = w;
		popupRadioGroup.setLayoutParams(mParams);

		popupWindow = new PopupWindow(dayPopupView, w, mParams.height);
		popupWindow.setFocusable(true); // 这个很重要
		popupWindow.setOutsideTouchable(true);
		// A non-null background is what lets outside touches and the back key dismiss the popup on
		// older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		paramButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int offset = 10;
				popupWindow.showAsDropDown(paramButton, offset,0);
			}
		});
	}



	//详情模式的弹窗
	private void showDetailPopup() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		if(UserPreferences.isDarkMode(getActivity())){
			detailPopupView = mLayoutInflater.inflate(
					R.layout.a1006_detail_popwindow_updown_night, null);
		} else {
			detailPopupView = mLayoutInflater.inflate(
					R.layout.a1006_detail_popwindow_updown, null);
		}


		popupRadioGroup = (RadioGroup) detailPopupView.findViewById(R.id.popup_rg);
		popupRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int mode;
				switch (checkedId) {
					case R.id.price_updown:
						mode = 0;
						break;
					case R.id.price_updownrate:
						mode = 1;
						break;
					// Switching back rebuilds the day popup, then continues into default with mode
					// 0. The label is read from dayPopupIds[0] in detailPopupView, which holds a
					// button with that id.
					case R.id.price_hide:
						priceMode = 0;
						checkedId = dayPopupIds[0];
						PricelistSlidingF.detailStyle = false;
						showDayPopup();
					default:
						mode = 0;
						break;
				}
				paramButton.setText(((RadioButton) detailPopupView
						.findViewById(checkedId)).getText().toString());
				priceMode = mode;

				handler.sendEmptyMessage(945);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}


			}
		});
		// A day column past the two detail ones (set before another page chose the detail style)
		// falls back to the first.
		((RadioButton) detailPopupView.findViewById(detailPopupIds[priceMode < 2 ? priceMode : 0])).setChecked(true);
		int w = ScreenUtil.getScreenWidth(getContext()) / 4;

		ViewGroup.LayoutParams mParams =popupRadioGroup.getLayoutParams();
		mParams.width = w;
		popupRadioGroup.setLayoutParams(mParams);

		popupWindow = new PopupWindow(detailPopupView, w, mParams.height);
		popupWindow.setFocusable(true); // 这个很重要
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		paramButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int offset = 10;
				popupWindow.showAsDropDown(paramButton, offset,0);
			}
		});
	}

	/**
	 * 数据适配器
	 */
	private class PriceAdapter extends BaseAdapter {

		List<PriceData> prices;

		@Override
		public Object getItem(int position) {
			return getPrice(position);
		}

		public void setData(List<PriceData> prices) {
			this.prices = prices;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			if (view == null) {
				view = inflater.inflate(R.layout.a1006_price_item, null);

			}
			// The field is overwritten on every getView call, so it refers to the most recently
			// drawn row.
			priceDetailsView = view
					.findViewById(R.id.linear_price_details);

			TextView nameView = (TextView) ViewFinder.findView(view, R.id.price_name);
			TextView lastView = (TextView) ViewFinder.findView(view, R.id.price_last);
			TextView otherView = (TextView) ViewFinder.findView(view, R.id.price_other);
			View bottomLineView = ViewFinder.findView(view, R.id.divider_line);

			//详情模式下显示开盘、最高、最低、昨收
			if(PricelistSlidingF.detailStyle){
				priceDetailsView.setVisibility(View.VISIBLE);
				TextView detailOpen = (TextView) ViewFinder.findView(view, R.id.detail_price_open);
				TextView detailHigh = (TextView) ViewFinder.findView(view, R.id.detail_price_high);
				TextView detailLow = (TextView) ViewFinder.findView(view, R.id.detail_price_low);
				TextView detailLastClose = (TextView) ViewFinder.findView(view, R.id.detail_price_lastclose);

				TextView detailOpenText = (TextView) ViewFinder.findView(view, R.id.detail_price_open_text);
				TextView detailHighText = (TextView) ViewFinder.findView(view, R.id.detail_price_high_text);
				TextView detailLowText = (TextView) ViewFinder.findView(view, R.id.detail_price_low_text);
				TextView detailLastCloseText = (TextView) ViewFinder.findView(view, R.id.detail_price_lastclose_text);

				detailOpen.setText(getPrice(position).getPrice_open());
				detailHigh.setText(getPrice(position).getPrice_high());
				detailLow.setText(getPrice(position).getPrice_low());
				detailLastClose.setText(getPrice(position).getPrice_lastclose());

				if (UserPreferences.isDarkMode(getActivity())) {
					detailOpenText.setTextColor(getResources().getColor(R.color.text_color_grey));
					detailLastCloseText.setTextColor(getResources().getColor(R.color.text_color_grey));
					detailLowText.setTextColor(getResources().getColor(R.color.text_color_grey));
					detailHighText.setTextColor(getResources().getColor(R.color.text_color_grey));

					detailOpen.setTextColor(getResources().getColor(R.color.text_color_light_grey));
					detailHigh.setTextColor(getResources().getColor(R.color.text_color_light_grey));
					detailLow.setTextColor(getResources().getColor(R.color.text_color_light_grey));
					detailLastClose.setTextColor(getResources().getColor(R.color.text_color_light_grey));
				} else {
					detailOpenText.setTextColor(getResources().getColor(R.color.text_color_light_grey));
					detailLastCloseText.setTextColor(getResources().getColor(R.color.text_color_light_grey));
					detailLowText.setTextColor(getResources().getColor(R.color.text_color_light_grey));
					detailHighText.setTextColor(getResources().getColor(R.color.text_color_light_grey));

					detailOpen.setTextColor(getResources().getColor(R.color.text_color_grey));
					detailHigh.setTextColor(getResources().getColor(R.color.text_color_grey));
					detailLow.setTextColor(getResources().getColor(R.color.text_color_grey));
					detailLastClose.setTextColor(getResources().getColor(R.color.text_color_grey));
				}
			}else{
				priceDetailsView.setVisibility(View.GONE);
			}
			int textcolor;

			String name = getPrice(position).getPrice_name();

			// Later checks override earlier ones: an 18-character name ends at size 10 and a
			// 25-character one at 9. Names of 10 characters or fewer keep the view's current size.
			if(name.length()>10){
				nameView.setTextSize(13);
			}
			if(name.length()>16){
				nameView.setTextSize(10);
			}
			if(name.length()>20){
				nameView.setTextSize(9);
			}

			if(UserPreferences.isDarkMode(getActivity())){
				nameView.setTextColor(getResources().getColor(
						nightTextColors[2]));
				bottomLineView.setBackgroundColor(getResources().getColor(R.color.divider_bg_night));
				lastView.setTextColor(getResources().getColor(
						nightTextColors[getPrice(position).getLast_textcolor()]));
			} else {
				nameView.setTextColor(getResources().getColor(
						lightTextColors[2]));
				bottomLineView.setBackgroundColor(getResources().getColor(R.color.divider_bg));
				lastView.setTextColor(getResources().getColor(
						lightTextColors[getPrice(position).getLast_textcolor()]));
			}
			nameView.setText(name);

			// 发生数值改变的项目闪框
			if (getPrice(position).isUdp_flag()) {
				lastView.setTextColor(getResources().getColor(
						R.color.activity_bg));
				// The frame is picked by the rate background code set in updateRealtimePrice.
				// While the flag is set, the text takes the page background colour.
				lastView.setBackgroundResource(edgeDrawables[getPrice(position).getUpdownrate_bgcolor()]);
			} else {
				lastView.setBackground(null);
			}
			lastView.setText(getPrice(position).getPrice_last());


			// Column contents follow priceMode; any value outside 0 to 5 falls back to the change.
			switch (priceMode) {
				case 0:
					// A last close of exactly "0.00" shows "0.00" instead of the stored change.
					if(getPrice(position).getPrice_lastclose().equals("0.00")){
						otherView.setText("0.00");
					}else{
						otherView.setText(getPrice(position).getPrice_updown());
					}
					if(UserPreferences.isDarkMode(getActivity())){
						textcolor = getPrice(position).getUpdown_textcolor();
						otherView.setTextColor(getResources().getColor(nightTextColors[textcolor]));
					} else{
						textcolor = getPrice(position).getUpdown_textcolor();
						otherView.setTextColor(getResources().getColor(lightTextColors[textcolor]));
					}
					break;
				case 1:
					otherView.setText(getPrice(position).getPrice_updownrate() + "%");
					if(UserPreferences.isDarkMode(getActivity())){
						textcolor = getPrice(position).getUpdown_textcolor();
						otherView.setTextColor(getResources().getColor(nightTextColors[textcolor]));
					} else{
						textcolor = getPrice(position).getUpdown_textcolor();
						otherView.setTextColor(getResources().getColor(lightTextColors[textcolor]));
					}
					break;

				case 2:
					otherView.setText(getPrice(position).getPrice_open());
					if(UserPreferences.isDarkMode(getActivity())){
						textcolor = getPrice(position).getOpen_textcolor();
						otherView.setTextColor(getResources().getColor(nightTextColors[textcolor]));
					} else{
						textcolor = getPrice(position).getOpen_textcolor();
						otherView.setTextColor(getResources().getColor(lightTextColors[textcolor]));
					}
					break;

				// The last close itself is always drawn in the neutral colour, code 2.
				case 3:
					otherView.setText(getPrice(position).getPrice_lastclose());
					if(UserPreferences.isDarkMode(getActivity())){
						otherView.setTextColor(getResources().getColor(nightTextColors[2]));
					} else{
						otherView.setTextColor(getResources().getColor(lightTextColors[2]));
					}
					break;

				case 4:
					otherView.setText(getPrice(position).getPrice_high());
					if(UserPreferences.isDarkMode(getActivity())){
						textcolor = getPrice(position).getHigh_textcolor();
						otherView.setTextColor(getResources().getColor(nightTextColors[textcolor]));
					} else{
						textcolor = getPrice(position).getHigh_textcolor();
						otherView.setTextColor(getResources().getColor(lightTextColors[textcolor]));
					}
					break;

				case 5:
					otherView.setText(getPrice(position).getPrice_low());
					if(UserPreferences.isDarkMode(getActivity())){
						textcolor = getPrice(position).getLow_textcolor();
						otherView.setTextColor(getResources().getColor(nightTextColors[textcolor]));
					} else{
						textcolor = getPrice(position).getLow_textcolor();
						otherView.setTextColor(getResources().getColor(lightTextColors[textcolor]));
					}
					break;
				default:
					otherView.setText(getPrice(position).getPrice_updown());
					if(UserPreferences.isDarkMode(getActivity())){
						textcolor = getPrice(position).getUpdown_textcolor();
						otherView.setTextColor(getResources().getColor(nightTextColors[textcolor]));
					} else{
						textcolor = getPrice(position).getUpdown_textcolor();
						otherView.setTextColor(getResources().getColor(lightTextColors[textcolor]));
					}
					break;
			}

			// Tapping the value moves to the next column by checking the next radio button. The
			// detail style alternates 0 and 1; the day style steps from 0 to 5 and wraps, so 5
			// becomes 0. The popup's listener then updates priceMode and redraws.
			otherView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(PricelistSlidingF.detailStyle) {//详情
						((RadioButton) detailPopupView
								.findViewById(detailPopupIds[(priceMode + 1) % 2])).setChecked(true);
					} else{
						((RadioButton) dayPopupView
								.findViewById(dayPopupIds[(priceMode + 1) % 6])).setChecked(true);
					}
				}


			});
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			if (prices == null)
				return 0;
			return prices.size();
		}

		/**
		 * No bounds check is made; position must be below getCount().
		 */
		public PriceData getPrice(int position) {
			return prices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}



}
