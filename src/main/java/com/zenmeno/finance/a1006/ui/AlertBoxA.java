/*
 * Shows the user's price alerts held on a server, copies them into a local table and lets the user
 * open one or swipe it away. Each resume calls loadAlerts, which sends a signed request. A reply
 * with code "0" is stored in serverAlerts. showList then rebuilds alertPrices from that reply,
 * upserts each row into the table and restarts AlertPriceS. The adapter, the row click handler and
 * the swipe handler all read alertPrices by position. Deleting removes the local row, sends all
 * three thresholds as "0" and reloads on success.
 */
package com.zenmeno.finance.a1006.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.common.util.ScreenUtil;
import com.zenmeno.finance.a0000.widget.swipemenu.MenuCreator;
import com.zenmeno.finance.a0000.widget.swipemenu.SwipeMenu;
import com.zenmeno.finance.a0000.widget.swipemenu.SwipeMenuItem;
import com.zenmeno.finance.a0000.widget.swipemenu.SwipeMenuListView;
import com.zenmeno.finance.a1006.data.AlertPrice;
import com.zenmeno.finance.a1006.data.AlertPrice2;
import com.zenmeno.finance.a1006.db.AlertDbHelper;
import com.zenmeno.finance.a1006.services.AlertPriceS;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AlertBoxA extends BaseActivity {
	private SwipeMenuListView alertListView;
	private LayoutInflater inflater;
	private PriceAlertAdapter adapter;
	/**
	 * Holds the rows the adapter shows, indexed by click and swipe positions. It stays null until
	 * the first non-empty server reply, so the list shows zero rows until then.
	 */
	private List<AlertPrice> alertPrices;
	/**
	 * Holds the raw list from the last successful reply; showList reads it, and a null or empty
	 * list clears the screen and the table.
	 */
	private List<AlertPrice2> serverAlerts;
	private AlertDbHelper alertDbHelper;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The list is fetched again each time the activity returns to the foreground, not only
		// when it is created.
		loadAlerts();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1006_alertbox_lista);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("预警管理");
		inflater = LayoutInflater.from(this);
		// Each database method below opens and closes this helper itself, so no connection stays
		// open between calls.
		alertDbHelper = new AlertDbHelper(getContext());
		initList();
	}

	private void initList() {
		alertListView = (SwipeMenuListView) findViewById(R.id.newslistview);
		adapter = new PriceAlertAdapter(getContext());
		alertListView.setAdapter(adapter);
		alertListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes alertPrices directly; it matches the adapter rows because
				// getItem reads the same list.
				openPriceDetail(alertPrices.get(position));
			}
		});
		// Each row gets a single swipe button, so the delete button is always index 0 in the menu
		// click listener.
		MenuCreator creator = new MenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				addDeleteButton(menu);
			}

			private void addDeleteButton(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// Converts 80 dp to pixels, so the button keeps the same physical width on any
				// screen density.
				deleteItem.setWidth(ScreenUtil.dpToPx(AlertBoxA.this.getContext(), 80.0F));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		alertListView.setMenuCreator(creator);
		alertListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
						final AlertPrice item = alertPrices.get(position);
						switch (index) {
							case 0:
								deleteAlert(item);
								break;
						}
						return false;
					}
				});
	}

	private void openPriceDetail(AlertPrice price) {
		// showList stores the name as exchange name, "-", product name. For example "A-B" splits
		// into names[0]="A" and names[1]="B".
		String[] names = price.getName().split("-"); // exchange name-product name
		Intent in = new Intent(getContext(), AlertPriceA.class);
		in.putExtra("code", price.getCode());
		// The key was filled from the server's excode, so it carries the exchange code, not a
		// display name.
		in.putExtra("ex", price.getKey());
		in.putExtra("ex_name", names[0]);
		in.putExtra("name", names[1]);
		startActivity(in);
	}
	
	private void loadAlerts() {
		// The same timestamp is both sent as a field and appended last to the signed string.
		String time = RequestSigner.getTimestamp(getContext());
		String bundleId = getPackageName();
		// A fallback id is used when getPackageName gives nothing, so the signed value and the
		// sent value stay the same.
		if (bundleId == null || "".equals(bundleId)) {
			bundleId = "com.zenmeno.finance";
		}
		String xinggeToken = UserPreferences.getXgDeviceToken(getContext());
		// request signature over the sent fields
		String paramSign = RequestSigner
				.sign(bundleId + "android" + xinggeToken + time);
		// The signed string joins bundleId, "android", the token and the time in that order; the
		// server must rebuild the same string to verify it.
		NetworkClient.getService().listPriceAlert(
				"YOUR_API_KEY", bundleId, "android",
				xinggeToken, time, paramSign, new Callback<RestModel.PriceWarn>() {

					@Override
					public void success(RestModel.PriceWarn s, Response response) {
						// Only code "0" updates the list; other codes and network failures leave
						// the current rows as they are.
						if (s.code.equals("0")) {
							serverAlerts = s.warn;
							showList();
						}
					}

					@Override
					public void failure(RetrofitError error) {

					}
				});
	}
	
	/**
	 * Mirrors the server's alert list into the local table and the on-screen list. A null or empty
	 * reply clears both.
	 */
	public void showList() {
		if (serverAlerts == null || serverAlerts.size() == 0) {
			// Removes every stored alert, not only those that are missing from the reply.
			clearAlertTable();
			if (alertPrices != null) {
				alertPrices.clear();
				adapter.notifyDataSetChanged();
			}
		} else {
			if (alertPrices == null) {
				alertPrices = new ArrayList<AlertPrice>();
			}
			// The list is cleared before it is rebuilt, so repeated reloads do not stack duplicate
			// rows.
			if (alertPrices.size() > 0) {
				alertPrices.clear();
			}
			for (int i = 0; i < serverAlerts.size(); i++) {
				AlertPrice price = new AlertPrice();
				AlertPrice2 item = serverAlerts.get(i);
				price.setKey(item.excode);
				price.setCode(item.code);
				price.setName(item.excode_name + "-" + item.code_name);
				price.setDf("2");
				price.setAlertabove(item.up);
				// A threshold of "0" counts as off. up="0" gives state false and the row shows
				// "--", while up="3500" gives state true and the row shows "3500".
				price.setAlertabove_state(!item.up.equals("0"));
				price.setAlertbelow(item.down);
				price.setAlertbelow_state(!item.down.equals("0"));
				price.setAlertchange100(item.rate);
				price.setAlertchange100_state(!item.rate.equals("0"));
				// Upserts the row into the table before the row is added to the list.
				saveAlert(price);
				alertPrices.add(price);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// The alert service watches the stored alerts, so it starts again to read them.
		startService(new Intent(this, AlertPriceS.class));
	}

	/**
	 * Finds the row by product code alone: an existing code is updated and a new one is inserted.
	 * Saving N alerts opens and closes the database N times.
	 */
	private void saveAlert(AlertPrice price) {
		alertDbHelper.open();
		if (alertDbHelper.hasAlert(price.getCode())) {
			alertDbHelper.updateAlert(price.getCode(), price);
		} else {
			alertDbHelper.insertAlert(price);
		}
		alertDbHelper.close();
	}

	private void clearAlertTable() {
		alertDbHelper.open();
		alertDbHelper.clear();
		alertDbHelper.close();
	}

	private void deleteAlert(AlertPrice price) {
		// Delete And change server alert
		alertDbHelper.open();
		// The local row goes first, matched by exchange key and code, before the server call is
		// made.
		alertDbHelper.deleteAlert(price.getKey(), price.getCode());
		alertDbHelper.close();
		String xgToken = UserPreferences.getXgDeviceToken(getContext());
		// The request time is signed last and also sent as a field.
		String time = RequestSigner.getTimestamp(getContext());
		String[] names = price.getName().split("-"); // exchange name-product name
		String bundleId = getPackageName();
		if (bundleId == null || "".equals(bundleId)) {
			bundleId = "com.zenmeno.finance";
		}
		// The three "0" thresholds sent below appear in the signature as "000", placed between the
		// code and the time in the same order as the request fields.
		String paramSign = RequestSigner.sign(bundleId + "android" + xgToken
				+ price.getKey() + price.getCode() + "000" + time);
		// Sending "0" for up, down and rate turns off all three thresholds; showList reads zeros
		// the same way.
		NetworkClient
				.getService()
				.updatePriceAlert("YOUR_API_KEY", bundleId,
						"android", xgToken, price.getKey(), names[0],
						price.getCode(), names[1], "0", "0", "0", time,
						paramSign, new Callback<RestModel.CommonResponse>() {

							@Override
							public void success(
									RestModel.CommonResponse response,
									Response response1) {
								// With code "0", a non-empty message is shown and no reload
								// follows. Only an empty message shows the default text and calls
								// loadAlerts.
								if ("0".equals(response.getCode())) {
									if (!"".equals(response.getMsg())) {
										showToast(response.getMsg());
									} else {
										showToast("价格预警删除成功");
										loadAlerts();
									}
								} else {
									showToast(response.getMsg());
								}
							}

							@Override
							public void failure(RetrofitError error) {

								showToast("价格预警删除失败");
							}
						});
	}

	/**
	 * Reads the activity's alertPrices and inflater directly; the constructor ignores its Context.
	 */
	private class PriceAlertAdapter extends BaseAdapter {

		public PriceAlertAdapter(Context c) {
		}

		@Override
		public int getCount() {
			// Returns zero rows before the first load, when alertPrices is still null.
			if (alertPrices == null) {
				return 0;
			}
			return alertPrices.size();
		}

		public AlertPrice getAlert(int position) {
			return alertPrices.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getAlert(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids change whenever the list is rebuilt.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (position < 0 || alertPrices.size() <= 0) {
				return null;
			}
			// Reuses a recycled row view when one is given and inflates a new one only otherwise.
			if (view == null) {
				view = inflater.inflate(R.layout.a1006_alert_item, null);
			}
			TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
			TextView tv_up = (TextView) view.findViewById(R.id.tv_up);
			TextView tv_down = (TextView) view.findViewById(R.id.tv_down);
			TextView tv_rate = (TextView) view.findViewById(R.id.tv_rate);

			title_tv.setText(getAlert(position).getName());
			tv_up.setText(getAlert(position).isAlertabove_state() ? getAlert(
					position).getAlertabove() : "--");
			tv_down.setText(getAlert(position).isAlertbelow_state() ? getAlert(
					position).getAlertbelow() : "--");
			// The rate is shown as a percentage, so "5" shows as "5%". When the rate is off, the
			// row shows "--%".
			tv_rate.setText(getAlert(position).isAlertchange100_state() ? getAlert(
					position).getAlertchange100() + "%"
					: "--%");
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

	}
}
