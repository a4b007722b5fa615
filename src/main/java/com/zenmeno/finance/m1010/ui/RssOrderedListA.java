/*
 * Shows the user's subscribed feeds as a list in which each row holds a nested, fully expanded
 * list of that feed's news. On resume or swipe-refresh, if no subscription string is stored in
 * preferences, loadFirstPage fetches a default one and stores it, then chains into
 * loadOrderedMagazine; otherwise loadOrderedMagazine runs directly, and showRssList installs the
 * returned feeds. Read news ids are kept in a second preference string: news clicks record them
 * through newsHandler, and setItemHasRead applies them to the loaded items so their titles render
 * in the read color. rssList, timestamp and prefs are shared by the activity and both adapters.
 */
package com.zenmeno.finance.m1010.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel.RssNews;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.m1010.data.NewsModel;
import com.zenmeno.finance.m1010.data.RssList;
import com.zenmeno.finance.m1010.data.RssOrderNews;
import com.zenmeno.finance.m1010.util.NewsUrlBuilder;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RssOrderedListA extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Feeds from the last successful response. It is null until the first load and is read
	 * directly by both adapters.
	 */
	private List<RssList> rssList;
	private RssListAdapter adapter;
	private ListView listView;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Server time from the last response, passed together with each news publish time to format
	 * the time text shown in rows.
	 */
	String timestamp;
	private SharedPreferences prefs;

	/**
	 * Title color for read news, resolved once here rather than on every row bind.
	 */
	private int readColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1010_orderlist_a);
		readColor = getResources().getColor(R.color.text_color_readed);
		// Holds two keys: order_rss_id, the comma-terminated subscription list, and
		// order_rss_news_id, the comma-joined ids of read news.
		prefs = getSharedPreferences("prefs_rss_order",
				Context.MODE_MULTI_PROCESS);

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeColors(getResources().getColor(
				R.color.primary2));

		((Button) findViewById(R.id.btn_order_center)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), RssOrderCenterA.class));
			}
		});

		// The adapter is built here, before any load starts in onResume, so setItemHasRead and the
		// response handlers find it non-null.
		initList();

		if (NetworkUtils.isNetworkAvailable(this)) {
			newsHandler.sendEmptyMessageDelayed(961, 1000);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	// A request's callback may come after onDestroy has dropped the refresh view.
	private void startRefreshing() {
		if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
	}

	private void stopRefreshing(String info) {
		if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
	}

	private void loadFirstPage() {
		startRefreshing();
		// The request body and the device id are concatenated and signed, and the service receives
		// the body, the id and the signature as separate arguments.
		String deviceID = RequestSigner.getDeviceId(this);
		String default_data = "1|0,1|0,1|0";
		String sign = RequestSigner.sign(default_data + deviceID);
		NetworkClient.getService().first_default("YOUR_APP_KEY", default_data,
				deviceID, sign, new Callback<RssOrderNews>() {
					@Override
					public void success(RssOrderNews rssOrderNews, Response arg1) {
						// Stored with a trailing comma, the form loadOrderedMagazine expects. Once
						// this key is non-empty, later resumes and refreshes skip this default
						// request.
						prefs.edit()
								.putString("order_rss_id",
										rssOrderNews.default_str + ",")
								.commit();
						loadOrderedMagazine();
					}

					@Override
					public void failure(RetrofitError error) {
						stopRefreshing("您的网络环境比较差...");
					}
				});
	}

	private void loadOrderedMagazine() {
		// Runs only once order_rss_id is non-empty. For example, a stored "3,7," is sent as "3,7"
		// and signed together with the device id.
		String orderStr = prefs.getString("order_rss_id", "");
		startRefreshing();
		String deviceID = RequestSigner.getDeviceId(this);
		// drop the trailing comma
		String orders = orderStr.substring(0, orderStr.length() - 1);
		String sign = RequestSigner.sign(orders + deviceID);
		NetworkClient.getService().orderedMagazine("YOUR_APP_KEY", orders,
				deviceID, sign, new Callback<RssOrderNews>() {
					@Override
					public void success(RssOrderNews magazineNews, Response arg1) {
						showRssList(magazineNews);
					}

					@Override
					public void failure(RetrofitError error) {
						stopRefreshing("您的网络环境比较差...");
					}
				});
	}

	private void showRssList(RssOrderNews magazineNews) {
		// Any code other than "0" only stops the spinner and leaves rssList as it was.
		if (magazineNews.code.equals("0")) {
			// Fewer than 30 feeds selects the all-loaded message; 30 or more selects the
			// loading-more text.
			if (magazineNews.rss.size() < 30) {
				stopRefreshing("已全部加载完!");
			} else {
				stopRefreshing(getResources().getString(R.string.loading_more));
			}
			rssList = magazineNews.rss;
			// Every item is reset to unread first, so the read marks come only from the stored
			// read ids applied next.
			for (int i = 0; i < rssList.size(); i++) {
				List<RssNews> newses = rssList.get(i).news;
				for (RssNews news : newses) {
					news.readState = 0;
				}
			}
			timestamp = magazineNews.timestamp;
			setItemHasRead();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			stopRefreshing("");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty value means no subscription list has been stored yet, so the default list is
		// fetched first.
		if (prefs.getString("order_rss_id", "").equals("")) {
			loadFirstPage();
		} else {
			loadOrderedMagazine();
		}
		// Re-applies read marks to the current list, for example after returning from a news
		// detail whose id was recorded on click.
		newsHandler.sendEmptyMessage(932);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		listView = null;
		swipeRefresh = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initList() {
		adapter = new RssListAdapter();
		listView = (ListView) findViewById(R.id.newslistview);
		listView.setAdapter(adapter);
	}

	/**
	 * Wraps the news item in a NewsModel under the magazine column, already marked read, and opens
	 * NewsDetailViewA. It is static, so it needs only a Context.
	 */
	public static void toNewsDetail(Context context, RssNews news, String oid, String pid) {
		Intent intent = new Intent(context, NewsDetailViewA.class);
		NewsModel model = new NewsModel();
		model.setNews_column("news_column_magzine");
		model.setNews_id(news.nid);
		model.setNews_image(news.picture);
		model.setNews_time(news.publish);
		model.setNews_title(news.title);
		model.setOid(oid);// 栏目的oid
		model.setPid(pid);// 自身的pid
		model.setReadState(1);// 资讯的阅读状态
		intent.putExtra("news_model", model);
		context.startActivity(intent);
	}

	/**
	 * One row per feed, backed directly by rssList. getCount returns 0 while rssList is null.
	 */
	private class RssListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rssList == null ? 0 : rssList.size();
		}

		@Override
		public Object getItem(int position) {
			return getRssList(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			if (position < 0 || rssList.size() <= 0) {
				return null;
			}
			View newView = convertView;
			// Rows are reused, so every view in the row is set again below, including the header
			// listener, the logo visibility and the nested list. Nothing from the previous feed is
			// left behind.
			if (newView == null) {
				newView = LayoutInflater.from(getContext()).inflate(
						R.layout.m1010_orderlist_item, null);
			}
			TextView headView = (TextView) ViewFinder.findView(newView,
					R.id.tv_rss_name);

			ImageView newsImage = (ImageView) ViewFinder.findView(newView,
					R.id.iv_rss_logo);
			headView.setText(getRssList(position).name);

			// 设置图片
			if (getRssList(position).logo != null
					&& !getRssList(position).logo.equals("")) {
				NewsUrlBuilder.loadImage(getContext(), getRssList(position).logo,
						newsImage, R.drawable.ic_launcher);
				newsImage.setVisibility(View.VISIBLE);
			} else {
				newsImage.setVisibility(View.GONE);
			}

			RelativeLayout rssHeader = (RelativeLayout) ViewFinder.findView(newView,
					R.id.ll_relative);
			// A new listener is set on each bind so that it captures the current position. Tapping
			// the header opens RssDetailA with the whole feed.
			rssHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), RssDetailA.class);
					intent.putExtra("rss_news", getRssList(position));
					startActivity(intent);
				}
			});
			final List<RssNews> newses = getRssList(position).news;
			if (newses == null || newses.size() <= 0) {
				// A recycled row drops the previous feed's news list and the height set for it.
				ListView emptyListView = (ListView) ViewFinder.findView(newView, R.id.item_listview);
				emptyListView.setAdapter(null);
				emptyListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				return newView;
			}

			ListView itemListView = (ListView) ViewFinder.findView(newView,
					R.id.item_listview);
			NewsListAdapter myAdapter = new NewsListAdapter(newses,
					itemListView);
			itemListView.setAdapter(myAdapter);

			// the nested list gets the full height of its items
			int totalHeight = 0;
			// Each nested item is built and measured unconstrained, then the dividers are added.
			// For example, three 100px items with a 1px divider give 300 + 1 × 2 = 302px, so the
			// nested list never needs to scroll inside the row.
			for (int i = 0; i < myAdapter.getCount(); i++) {
				View listItem = myAdapter.getView(i, null, itemListView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// The margin cast below needs these params to be MarginLayoutParams.
			ViewGroup.LayoutParams params = itemListView.getLayoutParams();
			params.height = totalHeight
					+ (itemListView.getDividerHeight() * (myAdapter.getCount() - 1));
			((ViewGroup.MarginLayoutParams) params).setMargins(2, 2, 2, 2);
			itemListView.setLayoutParams(params);

			itemListView
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> p,
						View v, int pos, long id) {
					try{
						// Message 931 records the id as read before the detail screen opens. Any
						// exception thrown in this path is only printed.
						if (newses != null && pos >= 0 && pos < newses.size()) {
							Message msg = newsHandler.obtainMessage();
							msg.what = 931;
							msg.obj = newses.get(pos).nid;
							newsHandler.sendMessage(msg);
							toNewsDetail(getContext(), newses.get(pos), getRssList(position).oid,getRssList(position).pid);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			return newView;
		}

		/**
		 * Does not check bounds itself; callers rely on getCount.
		 */
		public RssList getRssList(int position) {
			return rssList.get(position);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Adapter for one feed's news. It keeps the nested ListView only as the parent for
		 * inflation, so the inflated items get proper layout params.
		 */
		class NewsListAdapter extends BaseAdapter {
			public List<RssNews> newsList;
			ListView listView;

			public NewsListAdapter(List<RssNews> newsList, ListView listView) {
				this.newsList = newsList;
				this.listView = listView;
			}

			@Override
			public int getCount() {
				return (newsList == null ? 0 : newsList.size());
			}

			@Override
			public Object getItem(int position) {
				return getNews(position);
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				if (position < 0 || newsList.size() <= 0) {
					return null;
				}
				View newView = convertView;
				if (newView == null)
					newView = LayoutInflater
							.from(getContext())
							.inflate(R.layout.m1010_newslistitems, listView, false);
				TextView headView = (TextView) ViewFinder.findView(newView,
						R.id.newsHead);
				TextView timeView = (TextView) ViewFinder.findView(newView,
						R.id.newsTime);
				ImageView newsImage = (ImageView) ViewFinder.findView(newView,
						R.id.newsImage);
				headView.setText(getNews(position).title);
				// A readState of 1 gives readColor; any other value gives the dark text color.
				setTitleColor(headView, getNews(position).readState);
				timeView.setText(RequestSigner.formatNewsTime(timestamp,
						getNews(position).publish));
				if (getNews(position).picture != null && !getNews(position).picture.equals("")) {
					NewsUrlBuilder.loadImage(getContext(), getNews(position).picture,
							newsImage, R.drawable.newslist_image_default);
					newsImage.setVisibility(View.VISIBLE);
				} else {
					newsImage.setVisibility(View.GONE);
				}

				return newView;
			}

			public RssNews getNews(int position) {
				return newsList.get(position);
			}

			private void setTitleColor(TextView title, int readState) {
				if (readState == 1) {
					title.setTextColor(readColor);
				} else {
					title.setTextColor(getResources().getColor(
							R.color.text_color_dark));
				}

			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onRefresh() {
		// Clearing the shared list and notifying empties the screen while the reload runs.
		if (rssList != null) {
			rssList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		if (prefs.getString("order_rss_id", "").equals("")) {
			loadFirstPage();
		} else {
			loadOrderedMagazine();
		}
	}

	/**
	 * 记录已读的新闻Id
	 * 
	 * @param nid
	 */
	public void recordRead(String nid) {
		// Appends the id with a leading comma: starting from "", recording a1 gives ",a1", then b2
		// gives ",a1,b2". An id already contained in the string is not added again, and commit
		// writes synchronously.
		String old = prefs.getString("order_rss_news_id", "");
		if (!old.contains(nid)) {
			old = old + "," + nid;
			prefs.edit().putString("order_rss_news_id", old).commit();
		}
	}

	/**
	 * 设置已读的新闻标记
	 */
	public synchronized void setItemHasRead() {
		// Does nothing before initList has built the adapter. A news item is marked read when its
		// nid occurs anywhere in the stored string, and marks are only ever set to 1 here, never
		// cleared.
		if (adapter != null) {
			String ids = prefs.getString("order_rss_news_id", "");
			if (adapter != null && rssList != null && rssList.size() > 0) {
				for (int i = 0; i < rssList.size(); i++) {
					List<RssNews> newsList = rssList.get(i).news;
					if (newsList != null && newsList.size() > 0) {
						for (int j = 0; j < newsList.size(); j++) {
							if (ids.contains(newsList.get(j).nid)) {
								newsList.get(j).readState = 1;
							}
						}
					}
				}
				// Rebinding the outer rows rebuilds their nested adapters, which recolors the
				// titles.
				adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Created on the thread that constructs the activity, so messages are handled on the main
	 * thread. 931 carries a news id to record, 932 refreshes the read marks, and other codes fall
	 * through unhandled.
	 */
	final Handler newsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 931:
				// 记录已读资讯
				recordRead((String) msg.obj);
				break;
			case 932:
				// 改变列表已读标记
				if (adapter != null) {
					setItemHasRead();
				}
				break;
			}
		}
	};
}
