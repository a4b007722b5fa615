/*
 * Lists the user's binary orders for one state. onCreate reads the state and the instrument list
 * from the arguments. Each onResume starts a PositionLoadTask, which fetches the orders through
 * AccountHelper off the main thread, and its onPostExecute hands the parsed orders to
 * PositionAdapter. The adapter formats each row and looks up an open order's current price in the
 * argument list by instrument code.
 */
package com.zenmeno.finance.m2005.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.m2005.account.AccountHelper;
import com.zenmeno.finance.m2005.data.BinaryData;
import com.zenmeno.finance.m2005.data.OrderData;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the positions screen: the user's open (argument position_state 0) or settled (1) binary orders, newest
 * first, loaded from the order server whenever the page resumes. An open order shows the last price of its instrument
 * from the "binary" list the page was given; a settled one its price at expiry and what it paid out.
 */
public class PositionListFragment extends ListFragment {
	private int state;
	private ArrayList<BinaryData> binaryList;
	private AccountHelper accountHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set before the fragment is created; without them getArguments() is
		// null and this line throws.
		state = getArguments().getInt("position_state");
		// May be null when no list was passed; lastPrice then answers "--".
		binaryList = getArguments().getParcelableArrayList("binary");
		accountHelper = new AccountHelper(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText(state == 0 ? "暂无持仓订单" : "暂无已平仓订单");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on the thread pool rather than the default serial executor, so the load does not
		// wait behind other AsyncTasks; every resume reloads.
		new PositionLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class PositionLoadTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return accountHelper.requestPositions(state);
		}

		@Override
		protected void onPostExecute(String json) {
			// The task can finish after the fragment has left its activity; touching views then
			// would fail, so the result is dropped.
			if (getActivity() == null) {
				return;
			}
			// On a failing result, the empty text becomes a message: the network text for the
			// literal "error" answer, the server's own message otherwise. The adapter is replaced
			// either way, so that message shows only if the parsed list has no rows.
			if (accountHelper.getResultCode(json) != 0) {
				setEmptyText("error".equals(json) ? "网络异常,请稍后重试" : accountHelper.parseMessage(json));
			}
			setListAdapter(new PositionAdapter(accountHelper.parseOrders(json)));
		}
	}

	/** The instrument's last price from the list given to the page; "--" when it has none. */
	private String lastPrice(String code) {
		if (binaryList != null) {
			for (BinaryData data : binaryList) {
				// The first entry with the same code and a non-empty price wins; an entry with a
				// null or empty price is passed over.
				if (data.getCode().equals(code) && data.getLastPrice() != null && data.getLastPrice().length() > 0) {
					return data.getLastPrice();
				}
			}
		}
		return "--";
	}

	class PositionAdapter extends ArrayAdapter<OrderData> {
		PositionAdapter(List<OrderData> orders) {
			// ArrayAdapter fills text1 of simple_list_item_2 with each order's toString; getView
			// then overwrites both lines.
			super(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, orders);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			OrderData order = getItem(position);
			((TextView) row.findViewById(android.R.id.text1)).setText(order.getName() + "  "
					+ (order.getDirection() == 0 ? "看涨" : "看跌") + "  $" + order.getAmount());
			// Expiry is shown as month-day hour:minute. The state read at creation picks the open
			// layout (current price) or the settled one (close price and payout).
			String expiry = RequestSigner.formatDate(order.getExpiryTime(), "MM-dd HH:mm");
			((TextView) row.findViewById(android.R.id.text2)).setText(state == 0
					? "买入价 " + order.getOpenPrice() + "  现价 " + lastPrice(order.getCode()) + "  到期 " + expiry
					: "买入价 " + order.getOpenPrice() + "  到期价 " + order.getClosePrice() + "  回报 $" + order.getPayout()
							+ "  " + expiry);
			return row;
		}
	}
}
