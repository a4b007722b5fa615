/*
 * Shows a chosen day's calendar events, followed by forecast items, in one list, under a
 * horizontal strip of 31 date tabs centred on that day. All loading and UI updates run through one
 * Handler. LOAD_EVENT fetches events, and the success path marks alarms, splits date and time,
 * then schedules LOAD_FORECAST one second later. Both the forecast success and failure paths post
 * REFRESH_LIST, which hands the lists to the adapter and reapplies the important-only filter and
 * the time order. The fields calendarEvents, forecastItems, eventsFilterResult, dateList and
 * dateFormat are shared by these steps. The host activity must implement DateSelectListener, and
 * the filter checkboxes are saved to SharedPreferences whenever the view is destroyed.
 */
package com.zenmeno.finance.m1006.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.common.util.ScreenUtil;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.m1006.analysis.CalendarAnalysis;
import com.zenmeno.finance.m1006.model.CalendarCache;
import com.zenmeno.finance.m1006.model.CalendarEvent;
import com.zenmeno.finance.m1006.model.ForecastItem;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment for DATA CALENDAR.
 */
public class CalendarFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Kept across onCreateView calls, so the layout is inflated once and the same view is returned
	 * each time after that.
	 */
	View rootView;
	TextView noDataView;
	CheckBox allCheckBox;
	CheckBox importantCheckBox;
	CheckBox timeDownCheckBox;
	private SharedPreferences preferences;
	private SwipeRefreshLayout refreshLayout;
	DateSetListener dateSetListener;
	/**
	 * Static and never assigned in this class; its click listener is attached only if it is
	 * already non-null when the root view is first inflated.
	 */
	public static Button dateButton;
	/** The description of the reminders set from an event's analysis (CalendarAnalysis). */
	public static final String ALARM_DESCRIPTION = "原油行情宝-财经日历";
	private EventAdapter mAdapter;
	String deviceId;

	/**
	 * Resolves a country code to a key through getCodeMap, then to a flag drawable id through
	 * getFlagMap.
	 */
	private CalendarCache countryMap;

	private HorizontalScrollView markScrollView;
	private RadioGroup markRadioGroup;
	/**
	 * Date last picked in the dialog, with month zero-based as in Calendar; these are also the
	 * initial values for the next DatePickerDialog.
	 */
	private int year, month, day;
	private Calendar calendar;
	private ListView eventListView;
	/**
	 * Raw event list from the last successful response; loadEvents clears it in place, which also
	 * empties any list that aliases it.
	 */
	private ArrayList<CalendarEvent> calendarEvents;
	private ArrayList<ForecastItem> forecastItems;
	/**
	 * Rows the list currently shows, in display order; the item click handler maps a clicked
	 * position to an event through this list.
	 */
	private ArrayList<CalendarEvent> eventsFilterResult;
	private LayoutInflater inflater;
	/**
	 * Index of the last checked date tab, or -1; a check on the same index is ignored, so
	 * onDateSet resets it to force a reload.
	 */
	private int lastIndex = -1;
	/**
	 * Always 31 entries once built, where index i is the centre date plus (i - 15) days, so index
	 * 15 is the centre.
	 */
	private ArrayList<Calendar> dateList = new ArrayList<Calendar>();

	private RequestQueue requestQueue;

	/**
	 * Selected day as yyyy-MM-dd; it is sent with both requests, signed, and saved in instance
	 * state.
	 */
	private String dateFormat = "";
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
	 */
	private String[] weekDays = new String[] { "周日", "周一", "周二", "周三", "周四",
			"周五", "周六" };

	/**
	 * Width of the display in pixels; calculateScrollX uses it to centre a tab.
	 */
	private float screenWidth;

	private QuoteUtils dataHolder = new QuoteUtils();

	/**
	 * Casts the activity to DateSelectListener; any failure of that cast is rethrown as a
	 * ClassCastException that names the activity class.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.dateListener = (DateSelectListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.getClass().getName()
					+ " must implements SetDateListener");
		}
		
	}

	private DateSelectListener dateListener;

	/**
	 * Receives the formatted date string whenever a SET_DATE_UI message is handled.
	 */
	public interface DateSelectListener {
		void showDate(String dateTitle);
	}

	@Override
	public void onResume() {
		super.onResume();


	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only on the first call; the date button listener is wired only at that time.
		if (rootView == null) {
			rootView = View.inflate(getActivity(),
					R.layout.m1006_calendar_f, null);

			if (dateButton != null) {
				dateButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDatePicker();
					}
				});
			}
		}
		return rootView;
	}

	/**
	 * The order here matters: initMarkList must run before initDate, because updateDayLabels
	 * writes into the radio group's children, and the list and refresh views must exist before the
	 * posted LOAD_EVENT is handled.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Navigator.trackPage(this.getContext(), "CALENDAR_A");
        this.requestQueue = Volley.newRequestQueue(this.getActivity());
		this.initScreenWidth();
		this.initMarkList(view);
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		countryMap = new CalendarCache();

		initDate();

		this.noDataView = (TextView) view.findViewById(R.id.tv_nodata);
		this.refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout
				.setColorSchemeColors(getResources().getColor(R.color.primary2));
		initListView(view);

		// A saved date replaces today's string that initDate set, and it does so before LOAD_EVENT
		// is handled, so the reload fetches the saved day.
		if (savedInstanceState != null) {
			this.dateFormat = savedInstanceState.getString("date");
			postMessage(MSG_TYPE.SET_DATE_UI, this.dateFormat);
		}



		// Posted rather than called, so loadEvents runs after this method returns, once the
		// checkboxes and their listeners are in place.
		this.postEmptyMessage(MSG_TYPE.LOAD_EVENT);

		this.allCheckBox = (CheckBox) view.findViewById(R.id.cb_all);
		// All and important act as a two-way radio pair: checking one enables and unchecks the
		// other, then disables itself so it can only be left by checking its partner.
		allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					importantCheckBox.setEnabled(true);
					importantCheckBox.setChecked(false);
					filterImportant(false);
					allCheckBox.setEnabled(false);
				}
			}
		});

		this.importantCheckBox = (CheckBox) view.findViewById(R.id.cb_important);
		this.importantCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							allCheckBox.setEnabled(true);
							allCheckBox.setChecked(false);
							filterImportant(true);
							importantCheckBox.setEnabled(false);
						}
					}
				});

		// Toggling only reverses the current rows when needed; see sortByTime.
		this.timeDownCheckBox = (CheckBox) view.findViewById(R.id.cb_timedown);
		this.timeDownCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						sortByTime(isChecked);
					}
				});

		preferences = getActivity().getSharedPreferences("m1006_calendar",
				Context.MODE_PRIVATE);

		// Setting the boxes here fires the listeners above, so the saved filter and order are
		// applied to the adapter even before data arrives; refreshViews applies them again once
		// data loads.
		boolean onlyImportant = preferences.getBoolean("only_important", false);
		boolean timeDown = preferences.getBoolean("time_down", false);
		importantCheckBox.setChecked(onlyImportant);
		allCheckBox.setChecked(!onlyImportant);
		timeDownCheckBox.setChecked(timeDown);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the date is kept in the bundle; the checkbox states go to SharedPreferences in
		// onDestroyView.
		outState.putString("date", dateFormat);
	}

	/**
	 * Writes both flags, each with its own synchronous commit, under the same preference file and
	 * keys that onViewCreated reads back.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		preferences = getActivity().getSharedPreferences("m1006_calendar",
				Context.MODE_PRIVATE);
		preferences.edit()
				.putBoolean("only_important", importantCheckBox.isChecked())
				.commit();
		preferences.edit()
				.putBoolean("time_down", timeDownCheckBox.isChecked()).commit();
	}

	/**
	 * Opens the dialog on the stored year, month and day, and sends the result to dateSetListener;
	 * it does nothing while the fragment is detached.
	 */
	private void showDatePicker() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			new DatePickerDialog(activity, dateSetListener, year, month, day)
					.show();
		}
	}

	/**
	 * Callback for when a Date has been set.
	 *
	 */
	class DateSetListener implements DatePickerDialog.OnDateSetListener {
		/**
		 * After setDate re-centres dateList on the picked day, only index 15 can match, so the
		 * loop checks tab 15. clearCheck fires a change with id -1, which is ignored; the later
		 * check of tab 15 then differs from lastIndex -1, so it posts MARK_SCROLL_TO_SELECTED_ITEM
		 * with arg1 15, which loads that day.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			CalendarFragment.this.year = year;
			CalendarFragment.this.month = monthOfYear;
			CalendarFragment.this.day = dayOfMonth;
			setDate(CalendarFragment.this.year, CalendarFragment.this.month,
					CalendarFragment.this.day);
			for (int i = 0; i < 31; i++) {
				if (year == dateList.get(i).get(Calendar.YEAR)) {
					if (monthOfYear == dateList.get(i).get(Calendar.MONTH)) {
						if (dayOfMonth == dateList.get(i).get(
								Calendar.DAY_OF_MONTH)) {
							lastIndex = -1;
							markRadioGroup.clearCheck();
							((RadioButton) markRadioGroup.getChildAt(i))
									.setChecked(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Clicks open the analysis for the event at that position, and the share text is passed along
	 * with it.
	 */
	private void initListView(View view) {
		eventListView = (ListView) view.findViewById(R.id.callistview);
		mAdapter = new EventAdapter();
		eventListView.setAdapter(mAdapter);
		eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// After refreshViews the adapter's event list is eventsFilterResult, so positions
				// at or past its size are the forecast title or forecast rows, and they are
				// ignored.
				if (eventsFilterResult != null
						&& position < eventsFilterResult.size()) {
					String event_id = eventsFilterResult.get(position)
							.getAnalysisId();
					// Builds "title 前值：prev 预测：pred 公布：actual", with "--" in place of an empty
					// prediction.
					String shareContent = eventsFilterResult.get(position).getTitle()
							+ " 前值："
							+ eventsFilterResult.get(position).getPreviousValue()
							+ " 预测："
							+ (eventsFilterResult.get(position).getPrediction()
									.equals("") ? "--" : eventsFilterResult
									.get(position).getPrediction()) + " 公布："
							+ eventsFilterResult.get(position).getActual();
					CalendarAnalysis.loadCalendarAnalysis(getActivity(), requestQueue, event_id,
							shareContent);
				}
			}
		});
	}

	/**
	 * These view types are also indexes into itemLayouts, so they must stay 0 to 2 to match
	 * getViewTypeCount.
	 */
	private final static int ITEM_CALENDAR = 0;
	private final static int ITEM_FORECAST_TITLE = 1;
	private final static int ITEM_FORECAST = 2;

	/**
	 * Rows come in this order: events at 0 to n-1, then, only if forecasts exist, one title row at
	 * n, and forecasts from n+1. For example, 3 events and 2 forecasts give a count of 6: rows 0
	 * to 2 are events, row 3 is the title, rows 4 and 5 are forecasts.
	 */
	private class EventAdapter extends BaseAdapter {

		private ArrayList<CalendarEvent> eventList;
		private ArrayList<ForecastItem> forecastList;

		/**
		 * Reads eventList directly, so it applies to event rows; forecast rows are reached through
		 * getForecast.
		 */
		@Override
		public Object getItem(int position) {
			return getEvent(position);
		}

		/**
		 * Stores the given lists by reference without copying them; either may be null, which
		 * counts as empty.
		 */
		public void setData(ArrayList<CalendarEvent> eventList,
				ArrayList<ForecastItem> forecastList) {
			this.eventList = eventList;
			this.forecastList = forecastList;
		}

		public ArrayList<CalendarEvent> getEvents() {
			return eventList;
		}

		@Override
		public int getItemViewType(int position) {
			// When there are no forecasts, the count equals the event count, so no position
			// reaches the forecast or title branches.
			if (position > getEventCount()) {
				return ITEM_FORECAST;
			} else {
				if (getForecastCount() > 0 && position == getEventCount()) {
					return ITEM_FORECAST_TITLE;
				} else {
					return ITEM_CALENDAR;
				}
			}
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getCount() {
			return getForecastCount() > 0 ? (getEventCount() + getForecastCount() + 1)
					: getEventCount();
		}

		public int getEventCount() {
			return eventList == null ? 0 : eventList.size();
		}

		public int getForecastCount() {
			return forecastList == null ? 0 : forecastList.size();
		}

		public CalendarEvent getEvent(int position) {
			return eventList.get(position);
		}

		public ForecastItem getForecast(int position) {
			// Skips the event rows and the title row; with 3 events, position 4 gives index 0.
			int index = position - getEventCount() - 1;
			return forecastList.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		int itemLayouts[] = new int[] { R.layout.m1006_calendar_item,
				R.layout.m1006_forecast_title, R.layout.m1006_forecast_item };

		/**
		 * Because getViewTypeCount is 3, ListView hands back a convertView only of the same type,
		 * so the inflated layout always matches itemType. Title rows are returned without binding,
		 * and any exception while binding is caught, leaving the row as far as it was bound.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int itemType = getItemViewType(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						itemLayouts[itemType], null);
			}
			try {
				if (itemType == ITEM_CALENDAR) {
					TextView itemTextView = (TextView) ViewFinder.findView(
							convertView, R.id.calitem);
					TextView calimportance = (TextView) ViewFinder.findView(
							convertView, R.id.calimportance);
					TextView callastvalue = (TextView) ViewFinder.findView(
							convertView, R.id.callastvalue);
					TextView calprediction = (TextView) ViewFinder.findView(
							convertView, R.id.calprediction);
					TextView calactual = (TextView) ViewFinder.findView(
							convertView, R.id.calactual);
					TextView timeTextView = (TextView) ViewFinder.findView(
							convertView, R.id.time);
					ImageView imp = (ImageView) ViewFinder.findView(
							convertView, R.id.img_importance);
					ImageView countryFlag = (ImageView) ViewFinder.findView(
							convertView, R.id.img_country);
					LinearLayout share_ll = (LinearLayout) ViewFinder.findView(
							convertView, R.id.ll_share);
					TextView impact_duo_tv = (TextView) ViewFinder.findView(
							convertView, R.id.impact_duo_tv);
					TextView impact_kong_tv = (TextView) ViewFinder.findView(
							convertView, R.id.impact_kong_tv);
					TextView impact_duo_tv_str = (TextView) ViewFinder.findView(
							convertView, R.id.impact_duo_tv_str);
					TextView impact_kong_tv_str = (TextView) ViewFinder.findView(
							convertView, R.id.impact_kong_tv_str);
					TextView impact_zhong_tv = (TextView) ViewFinder.findView(
							convertView, R.id.impact_zhong_tv);
					TextView impact_jiaoxiao_tv = (TextView) ViewFinder.findView(
							convertView, R.id.impact_jiaoxiao_tv);

					// Colours are reset to the defaults first, because a recycled row may still
					// carry the red styling of an earlier level-3 event.
					calactual.setTextColor(getResources().getColor(R.color.text_color_light_grey));
					itemTextView.setTextColor(getResources().getColor(
							R.color.item_title_color));
					// Importance "3" also turns the title, level text and actual value red; "2"
					// and "1" only choose the level icon.
					String imporLevel = getEvent(position).getImportance();
					if ("3".equals(imporLevel)) {
						itemTextView.setTextColor(getResources().getColor(
								R.color.text_color_red_dark));
						calimportance.setTextColor(getResources().getColor(
								R.color.text_color_red_light));
						calactual.setTextColor(getResources().getColor(
								R.color.text_color_red_light));
						imp.setBackgroundResource(R.drawable.m1005_l3);
					} else if ("2".equals(imporLevel)) {
						imp.setBackgroundResource(R.drawable.m1005_l2);
					} else if ("1".equals(imporLevel)) {
						imp.setBackgroundResource(R.drawable.m1005_l1);
					}


					// Both the long and short impact rows hide their value view, and their label
					// when one is given, if the text is null or empty.
					setTextOrHide( impact_duo_tv, impact_duo_tv_str, getEvent(position).getDuoImpact());

					setTextOrHide( impact_kong_tv, impact_kong_tv_str, getEvent(position).getKongImpact());

					setTextOrHide( impact_zhong_tv, null, getEvent(position).getZhongImpact());

					setTextOrHide( impact_jiaoxiao_tv, null, getEvent(position).getJiaoxiaoImpact());


					itemTextView.setText(getEvent(position).getTitle());
					calimportance.setText(getEvent(position).getImportance());
					callastvalue.setText(getEvent(position).getPreviousValue());
					calprediction.setText(getEvent(position).getPrediction());
					calactual.setText(getEvent(position).getActual());
					// Keeps the part from the first space up to the last colon when there are two
					// colons, or to the end when there is one: "A 08:30:00" and "A 08:30" both
					// show " 08:30". A value with no space is shown whole.
					int spacePos = getEvent(position).getTime().indexOf(" ");
					int lastColonPos = getEvent(position).getTime().lastIndexOf(
							":");
					int firstColonPos = getEvent(position).getTime().indexOf(":");

					if (spacePos > -1) {
						if (lastColonPos == firstColonPos) {
							timeTextView.setText(getEvent(position).getTime()
									.substring(spacePos));
						} else {
							timeTextView.setText(getEvent(position).getTime()
									.substring(spacePos, lastColonPos));
						}
					} else {
						timeTextView.setText(getEvent(position).getTime());
					}
					// Looks up the flag in two steps, from code to key and then key to drawable;
					// an unknown code shows the default flag.
					if (countryMap.getCodeMap().get(
							getEvent(position).getCountryCode()) != null) {
						countryFlag.setVisibility(View.VISIBLE);
						countryFlag
								.setImageResource(countryMap.getFlagMap().get(
										(countryMap.getCodeMap()
												.get(getEvent(position)
														.getCountryCode()))));
					} else {
						countryFlag.setVisibility(View.VISIBLE);
						countryFlag.setImageResource(R.drawable.flag_default);
					}
					timeTextView.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
					timeTextView.setTextColor(getResources().getColor(
							R.color.text_color_dark_sub));
					getEvent(position).getTitle();

					getEvent(position).prepareDisplay();

					// Compares the text already shown, so only rows whose actual value is still
					// 待公布 get the pending colour on the time label.
					if (calactual.getText().toString().equals("待公布")) {
						timeTextView.setBackgroundColor(getResources()
								.getColor(R.color.transparent));
						timeTextView.setTextColor(getResources().getColor(
								R.color.grey_white_1000));

						Drawable alarm = getResources().getDrawable(
								R.drawable.ic_extension_next_alarm);
						Drawable alarm_ok = getResources().getDrawable(
								R.drawable.ic_alarm_ok);
						alarm.setBounds(0, 0, alarm.getIntrinsicWidth(),
								alarm.getIntrinsicHeight());
						alarm_ok.setBounds(0, 0, alarm_ok.getIntrinsicWidth(),
								alarm_ok.getIntrinsicHeight());
						if (getEvent(position).isAlarm()) {
							timeTextView.setCompoundDrawables(null, null,
									null, null);
						} else {
							timeTextView.setCompoundDrawables(null, null, null,
									null);
						}

					} else {
						timeTextView.setCompoundDrawables(null, null, null,
								null);
					}
					selectedItemPosition = position;

					// Set again on every bind, so a recycled row shares the event at its current
					// position, which is captured through the final parameter.
					share_ll.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String shareContent = getEvent(position).getTitle()
									+ " 前值："
									+ getEvent(position).getPreviousValue()
									+ " 预测："
									+ (getEvent(position).getPrediction()
											.equals("") ? "--" : getEvent(
											position).getPrediction()) + " 公布："
									+ getEvent(position).getActual();
							Navigator.shareEvent(getActivity(),
									getEvent(position).getAnalysisId(),
									shareContent);

						}
					});
				} else if (itemType == ITEM_FORECAST) {
					// Forecast rows reuse the importance styling, but they have no impact, value
					// or share views; the title is shown as "(code)name title".
					TextView itemTextView = (TextView) ViewFinder.findView(
							convertView, R.id.calitem);
					TextView calimportance = (TextView) ViewFinder.findView(
							convertView, R.id.calimportance);
					TextView callastvalue = (TextView) ViewFinder.findView(
							convertView, R.id.callastvalue);
					TextView calprediction = (TextView) ViewFinder.findView(
							convertView, R.id.calprediction);
					TextView calactual = (TextView) ViewFinder.findView(
							convertView, R.id.calactual);
					TextView timeTextView = (TextView) ViewFinder.findView(
							convertView, R.id.time);
					ImageView imp = (ImageView) ViewFinder.findView(
							convertView, R.id.img_importance);
					ImageView countryFlag = (ImageView) ViewFinder.findView(
							convertView, R.id.img_country);

					calactual.setTextColor(getResources().getColor(R.color.text_color_light_grey));
					itemTextView.setTextColor(getResources().getColor(
							R.color.item_title_color));
					String imporLevel = getForecast(position).getImportance();
					if ("3".equals(imporLevel)) {
						itemTextView.setTextColor(getResources().getColor(
								R.color.text_color_red_dark));
						calimportance.setTextColor(getResources().getColor(
								R.color.text_color_red_light));
						calactual.setTextColor(getResources().getColor(
								R.color.text_color_red_light));
						imp.setBackgroundResource(R.drawable.m1005_l3);
					} else if ("2".equals(imporLevel)) {
						imp.setBackgroundResource(R.drawable.m1005_l2);
					} else if ("1".equals(imporLevel)) {
						imp.setBackgroundResource(R.drawable.m1005_l1);
					}

					itemTextView.setText("(" + getForecast(position).getCountryCode() +")"+
							getForecast(position).getCountryName() +
							" " +
							getForecast(position).getTitle());

					int spacePos = getForecast(position).getTime().indexOf(" ");
					int lastColonPos = getForecast(position).getTime()
							.lastIndexOf(":");
					int firstColonPos = getForecast(position).getTime().indexOf(":");

					if (spacePos > -1) {
						if (lastColonPos == firstColonPos) {
							timeTextView.setText(getForecast(position)
									.getTime().substring(spacePos));
						} else {
							timeTextView.setText(getForecast(position)
									.getTime().substring(spacePos, lastColonPos));
						}
					} else {
						timeTextView.setText(getForecast(position).getTime());
					}
					if (countryMap.getCodeMap().get(
							getForecast(position).getCountryCode()) != null) {
						countryFlag.setVisibility(View.VISIBLE);
						countryFlag
								.setImageResource(countryMap.getFlagMap().get(
										(countryMap.getCodeMap()
												.get(getForecast(position)
														.getCountryCode()))));
					} else {
						countryFlag.setVisibility(View.VISIBLE);
						countryFlag.setImageResource(R.drawable.flag_default);
					}

				}

			} catch (Exception ex) {

			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		/**
		 * titleStrTV is an optional label and may be null; a null or empty text hides both views,
		 * and any other text shows them and sets the value.
		 */
		private void setTextOrHide(TextView titleTV, TextView titleStrTV, String text){
			if( "".equals(text)|| text == null){
				titleTV.setVisibility(View.GONE);
				if(titleStrTV != null){
					titleStrTV.setVisibility(View.GONE);
				}
			} else {
				titleTV.setVisibility(View.VISIBLE);
				if(titleStrTV != null){
					titleStrTV.setVisibility(View.VISIBLE);
				}
				titleTV.setText(text);
			}
		}
	}

	private int selectedItemPosition = 0;

	/**
	 * Builds dateList from today minus 15 days to today plus 15 days, so today is tab 15. It then
	 * labels the tabs and announces the date, but it does not check any tab.
	 */
	public void initDate() {
		dateSetListener = new DateSetListener();

		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		// 现在时间 往前15天
		for (int i = 0; i < 31; i++) {
			// Each entry is a separate Calendar instance, so later shifts do not affect the
			// others.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, i - 15);
			dateList.add(calendar);
		}

		dateFormat = formatDate(year, month, day);
		updateDayLabels();
		postMessage(MSG_TYPE.SET_DATE_UI, dateFormat);

		// 延迟，刷新后滚动条居中。
		handler.sendEmptyMessageDelayed(MSG_TYPE.MARK_SCROLL_TO_MIDDLE, 200);
	}

	/**
	 * Re-centres the 31 tabs on the given date, with month zero-based, and announces it. It loads
	 * nothing itself: the load starts only when a tab is checked, as onDateSet does.
	 */
	public void setDate(int year, int month, int day) {
		this.dateFormat = formatDate(year, month, day);
		dateList.clear();
		for (int i = 0; i < 31; i++) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day);
			calendar.add(Calendar.DATE, i - 15);
			dateList.add(calendar);
		}

		updateDayLabels();
		postMessage(MSG_TYPE.SET_DATE_UI, dateFormat);

	}

	/**
	 * Each label reads "MM-dd\nweekday", with the part before the newline enlarged 1.4 times; for
	 * example, month index 0 and day 5 give "01-05". This requires at least 31 RadioButton
	 * children in markRadioGroup.
	 */
	private void updateDayLabels() {
		for (int i = 0; i < 31; i++) {
			int m = dateList.get(i).get(Calendar.MONTH) + 1;
			int d = dateList.get(i).get(Calendar.DAY_OF_MONTH);

			String text = (m > 9 ? ("" + m) : ("0" + m)) + "-"
					+ (d > 9 ? ("" + d) : ("0" + d)) + "\n"
					+ getWeekdayName(dateList.get(i).get(Calendar.DAY_OF_WEEK));
			Spannable ssb = new SpannableString(text);
			text.indexOf("-");
			int index2 = text.indexOf("\n");
			ssb.setSpan(new RelativeSizeSpan(1.4f), 0, index2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			RadioButton rb = (RadioButton) markRadioGroup.getChildAt(i);
			rb.setText(ssb);
		}
	}

	private String getWeekdayName(int day) {
		return weekDays[day - 1];
	}

	/**
	 * Without a network it only posts LOAD_FAIL_NETWORK. Otherwise it clears the old rows and
	 * sends a request signed over dateFormat_ plus deviceId. On success, onEventsLoaded continues
	 * the chain; on failure, it only stops the refresh indicator.
	 */
	@SuppressLint("NewApi")
	private void loadEvents(String dateFormat_) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			noDataView.setVisibility(View.GONE);
			// Old rows are cleared and the list is hidden before the request, so the previous
			// date's data never shows under the new one. The list becomes visible again once the
			// forecast request has answered or failed.
			eventListView.setVisibility(View.GONE);

			if (calendarEvents != null) {
				calendarEvents.clear();
			}
			if (forecastItems != null) {
				forecastItems.clear();
			}
			this.mAdapter.setData(null, null);
			this.mAdapter.notifyDataSetChanged();

			refreshLayout.setRefreshing(true);
			// Stored in a field because loadForecast signs with it, so loadForecast must run after
			// a loadEvents call.
			deviceId = RequestSigner.getDeviceId(getActivity());

			String sign = RequestSigner.sign(dateFormat_ + deviceId);

			NetworkClient.getService().calendar("YOUR_API_KEY",
					dateFormat_, deviceId, sign, new Callback() {
						@Override
						public void success(Object o, Response response) {
							onEventsLoaded((RestModel.RestData<CalendarEvent>) o, response);
						}

						@Override
						public void failure(RetrofitError error) {
							refreshLayout.setRefreshing(false);
						}
					});
		} else {
			postEmptyMessage(MSG_TYPE.LOAD_FAIL_NETWORK);
		}
	}

	/**
	 * Sent as the type parameter, and it also leads the signed string in loadForecast.
	 */
	private static final String FORECAST_TYPE = "3";

	private void loadForecast(String dateFormat_) {

		String key = "YOUR_API_KEY";
		String type = FORECAST_TYPE;
		// The signature covers the type, the date and deviceId, in that order, matching the
		// parameters sent.
		String sign = RequestSigner.sign(type + dateFormat_ + deviceId);

		NetworkClient.getService().calendarForecast(key, type, dateFormat_, deviceId,
				sign, new Callback() {
					@Override
					public void success(Object o, Response response) {
						onForecastLoaded((RestModel.RestData<ForecastItem>) o,
								response);
					}

					@Override
					public void failure(RetrofitError error) {
						// The events already loaded are shown without the forecast.
						refreshLayout.setRefreshing(false);
						eventListView.setVisibility(View.VISIBLE);
						postEmptyMessage(MSG_TYPE.REFRESH_LIST);
					}
				});
	}

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Each message type maps to one action, and onPause drops every pending message.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TYPE.LOAD_EVENT:
				loadEvents(dateFormat);
				break;

            case MSG_TYPE.LOAD_FORECAST:
				loadForecast(dateFormat);
				break;

			case MSG_TYPE.MARK_SCROLL_TO_SELECTED_ITEM:
				if (markScrollView != null) {
					// arg1 is a tab index; adding 1 fits calculateScrollX, which centres tab
					// currentLeft - 1. After the scroll, the selection loads that day.
					markScrollView.smoothScrollTo(calculateScrollX(msg.arg1 + 1), 0);
					selectDate(msg.arg1);
				}
				break;

			case MSG_TYPE.MARK_SCROLL_TO_MIDDLE:
				markScrollView
						.smoothScrollTo(calculateScrollX(16), 0);
				break;

			case MSG_TYPE.SET_DATE_UI:
				String target = (String) msg.obj;
				dateListener.showDate(target);
				break;

			case MSG_TYPE.SHOW_DATE_PICKER:
				showDatePicker();
				break;

			// Nothing in this class posts this message type.
			case MSG_TYPE.LOAD_FAIL:
				Toast.makeText(getActivity(), "数据加载失败，请稍候重试",
						Toast.LENGTH_SHORT).show();
				break;

            case MSG_TYPE.LOAD_FAIL_NETWORK:
                refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "您的网络环境比较差...",
                        Toast.LENGTH_SHORT).show();
                break;

			case MSG_TYPE.REFRESH_LIST:
				refreshViews();
				break;

            }

        }

    };

    /**
     * Values only need to be distinct what codes for this handler.
     */
    static class MSG_TYPE {

        static final int LOAD_EVENT = 903;
        static final int LOAD_FORECAST = 111;
        static final int LOAD_FAIL = 900;
        static final int LOAD_FAIL_NETWORK = 899;
        static final int REFRESH_LIST = 902;

        static final int MARK_SCROLL_TO_SELECTED_ITEM = 926;
        static final int SHOW_DATE_PICKER = 884;
		static final int SET_DATE_UI = 896;
        static final int MARK_SCROLL_TO_MIDDLE = 897;

	}

	/**
	 * Splits each non-empty rawDateTime at "|" into date and time; for example, "a|b" gives date
	 * "a" and time "b". The limit of -1 keeps a trailing empty part, so "a|" gives an empty time.
	 */
	public synchronized void parseEventFields() {
		if (calendarEvents != null && calendarEvents.size() > 0) {
			for (int i = 0; i < calendarEvents.size(); i++) {
				CalendarEvent event = calendarEvents.get(i);
				if (event.getRawDateTime() != null
						&& !"".equals(event.getRawDateTime())) {
					String[] ds = event.getRawDateTime().split("\\|", -1);
					event.setDate(ds[0]);
					event.setTime(ds[1]);
				}
			}
		}
	}

	/**
	 * 事件列表数据加载完成
	 */
	private void onEventsLoaded(RestModel.RestData<CalendarEvent> t, Response response) {
		// Keeps the response list itself, marks reminders against the system calendar, and splits
		// times before anything renders; the list stays hidden until the forecast answers.
		calendarEvents = t.data;

		markAlarmEvents();
		parseEventFields();

		// 延迟加载预告数据
		handler.sendEmptyMessageDelayed(MSG_TYPE.LOAD_FORECAST, 1000);
	}

	/**
	 * 预告列表数据加载完成
	 */
	private void onForecastLoaded(RestModel.RestData<ForecastItem> t, Response response) {
		// Rows become visible only here or in the forecast failure path; REFRESH_LIST then binds
		// both lists.
		forecastItems = t.data;
		refreshLayout.setRefreshing(false);
		eventListView.setVisibility(View.VISIBLE);
		postEmptyMessage(MSG_TYPE.REFRESH_LIST);
	}

	/**
	 * The order matters: the raw lists are set first, then filterImportant builds from
	 * calendarEvents, then sortByTime reverses the filtered rows if needed. The no-data view
	 * appears only when both lists are empty; loadEvents hides it again on the next load.
	 */
	public void refreshViews() {
		if (mAdapter != null) {
			mAdapter.setData(this.calendarEvents, this.forecastItems);
			filterImportant(importantCheckBox.isChecked());
			sortByTime(timeDownCheckBox.isChecked());
			mAdapter.notifyDataSetChanged();
		}
		if (!this.hasData()) {
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When checked, it keeps events whose importance is not "1", so "1","3","2" keep two. It
	 * filters only while the adapter's list is the same size as calendarEvents. When unchecked, it
	 * restores calendarEvents, reversed into a new list if time-down is on, or else the same list
	 * object.
	 */
	private synchronized void filterImportant(boolean importantChecked) {
		ArrayList<CalendarEvent> filterResultList = new ArrayList<CalendarEvent>();
		ArrayList<CalendarEvent> sourceList = mAdapter.getEvents();
		if (importantChecked) {
			if (calendarEvents != null && mAdapter.getEventCount() == calendarEvents.size()) {
				for (int i = 0; i < sourceList.size(); i++) {
					if (!sourceList.get(i).getImportance().equals("1")) {
						filterResultList.add(sourceList.get(i));
					}
				}

			}
		} else {
			if (timeDownCheckBox.isChecked()) {
				if (calendarEvents != null) {
					for (int i = calendarEvents.size() - 1; i >= 0; i--) {
						filterResultList.add(calendarEvents.get(i));
					}
				}

			} else {
				filterResultList = calendarEvents;
			}
		}

		this.eventsFilterResult = filterResultList;
		mAdapter.setData(filterResultList, this.forecastItems);
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Not a full sort: it compares the first and last time strings and reverses the list only if
	 * they disagree with the wanted direction. With first "09:00" and last "21:00", checking
	 * time-down gives a reversed copy starting at "21:00". The string comparison matches clock
	 * order only for equal-width times.
	 */
	private synchronized void sortByTime(boolean isChecked) {
		ArrayList<CalendarEvent> sortedList = new ArrayList<CalendarEvent>();
		ArrayList<CalendarEvent> currentList = mAdapter.getEvents();
		if (isChecked) {
			if (mAdapter.getEventCount() > 0 && currentList.get(0).getTime()
					.compareTo(currentList.get(currentList.size() - 1).getTime()) < 0) {
				for (int i = currentList.size() - 1; i >= 0; i--) {
					sortedList.add(currentList.get(i));
				}
			} else {
				sortedList = currentList;
			}
		} else {
			if (mAdapter.getEventCount() > 0 && currentList.get(0).getTime()
					.compareTo(currentList.get(currentList.size() - 1).getTime()) > 0) {
				for (int i = currentList.size() - 1; i >= 0; i--) {
					sortedList.add(currentList.get(i));
				}
			} else {
				sortedList = currentList;
			}
		}

		this.eventsFilterResult = sortedList;
		mAdapter.setData(sortedList, this.forecastItems);
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * True if either the events or the forecasts are non-empty.
	 */
	boolean hasData() {
		boolean hasEvent = this.calendarEvents != null && this.calendarEvents.size() > 0;
		boolean hasForecast = this.forecastItems != null && this.forecastItems.size() > 0;
		return hasEvent || hasForecast;
	}

	/**
	 * After the reminder screen returns, it re-reads the system calendar so the rows reflect any
	 * new alarms.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CalendarAnalysis.REMINDER_REQUEST:
			markAlarmEvents();
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Joins the titles of all matching system calendar events, then flags each loaded event whose
	 * title appears anywhere in that joined string, so a title contained in a longer one also
	 * matches. Any exception, such as a SecurityException without calendar permission, is
	 * swallowed and leaves the flags unchanged.
	 */
	synchronized private void markAlarmEvents() {
		if (calendarEvents != null && calendarEvents.size() > 0) {
			// Matching event has been added to system calendar
			String selection = "((description = ?) and (hasAlarm = ?))";// 设置条件
			String[] selectionArgs = new String[] { ALARM_DESCRIPTION, "1" };// ALARM_DESCRIPTION
																		// 是你要检索的字符串

			try {
				ContentResolver cr = getActivity().getContentResolver();
				Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI,
						null, selection, selectionArgs, null);
				String eventTitles = "";
				if (cursor != null) {
					while (cursor.moveToNext()) {
						eventTitles = eventTitles
								+ cursor.getString(cursor
										.getColumnIndex(CalendarContract.Events.TITLE))
								+ "|%%%|";
					}
				}
				for (int i = 0; i < calendarEvents.size(); i++) {
					if (eventTitles.indexOf(calendarEvents.get(i).getTitle()) > -1) {
						calendarEvents.get(i).setAlarm(true);
					} else {
						calendarEvents.get(i).setAlarm(false);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
	}

	// 初始化日期标签条
	private void initMarkList(View parent) {
		markScrollView = (HorizontalScrollView) parent.findViewById(R.id.marklist_hsv);
		markRadioGroup = (RadioGroup) parent.findViewById(R.id.marklist_rg);

		markRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						int markIndex = -1;
						switch (checkedId) {
						case R.id.text1:
							markIndex = 0;
							break;
						case R.id.text2:
							markIndex = 1;
							break;
						case R.id.text3:
							markIndex = 2;
							break;
						case R.id.text4:
							markIndex = 3;
							break;
						case R.id.text5:
							markIndex = 4;
							break;
						case R.id.text6:
							markIndex = 5;
							break;
						case R.id.text7:
							markIndex = 6;
							break;
						case R.id.text8:
							markIndex = 7;
							break;
						case R.id.text9:
							markIndex = 8;
							break;
						case R.id.text10:
							markIndex = 9;
							break;
						case R.id.text11:
							markIndex = 10;
							break;
						case R.id.text12:
							markIndex = 11;
							break;
						case R.id.text13:
							markIndex = 12;
							break;
						case R.id.text14:
							markIndex = 13;
							break;
						case R.id.text15:
							markIndex = 14;
							break;
						case R.id.text16:
							markIndex = 15;
							break;
						case R.id.text17:
							markIndex = 16;
							break;
						case R.id.text18:
							markIndex = 17;
							break;
						case R.id.text19:
							markIndex = 18;
							break;
						case R.id.text20:
							markIndex = 19;
							break;
						case R.id.text21:
							markIndex = 20;
							break;
						case R.id.text22:
							markIndex = 21;
							break;
						case R.id.text23:
							markIndex = 22;
							break;
						case R.id.text24:
							markIndex = 23;
							break;
						case R.id.text25:
							markIndex = 24;
							break;
						case R.id.text26:
							markIndex = 25;
							break;
						case R.id.text27:
							markIndex = 26;
							break;
						case R.id.text28:
							markIndex = 27;
							break;
						case R.id.text29:
							markIndex = 28;
							break;
						case R.id.text30:
							markIndex = 29;
							break;
						case R.id.text31:
							markIndex = 30;
							break;
						}

						// Only a change of tab posts a scroll and load, so re-checking the current
						// tab does nothing unless lastIndex was reset.
						if (markIndex != -1) {
							if (lastIndex != markIndex) {
								lastIndex = markIndex;
								Message msg = handler.obtainMessage();
								msg.what = MSG_TYPE.MARK_SCROLL_TO_SELECTED_ITEM;
								msg.arg1 = lastIndex;

								msg.arg2 = checkedId;
								handler.sendMessage(msg);
							}

						}
					}

				});

	}

	/**
	 * Uses the default display's width in pixels.
	 */
	private void initScreenWidth() {
		screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * Takes the date from dateList at that tab index, makes it current, announces it and reloads;
	 * a negative index is ignored.
	 */
	private void selectDate(int index) {

		if (index >= 0) {
			Calendar calendar = dateList.get(index);
			dateFormat = formatDate(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			postMessage(MSG_TYPE.SET_DATE_UI, dateFormat);
			postEmptyMessage(MSG_TYPE.LOAD_EVENT);
		}

	}

	/**
	 * Treats each tab as 60dp wide, so currentLeft * l - l / 2 is the centre of tab currentLeft -
	 * 1, and half the screen is subtracted to centre it. At 3x density, l is 180px; with a width
	 * of 1080 and currentLeft 16, that gives 2880 - 90 - 540 = 2250. Negative results are clamped
	 * to 0.
	 */
	private int calculateScrollX(int currentLeft) {

		float l = ScreenUtil.dpToPx(getActivity(), 60.0f);
		float tx = currentLeft * l - l / 2.0f - screenWidth / 2.0f;
		return tx > 0 ? (int) tx : 0;

	}

	/**
	 * Both helpers queue work on the handler, so it runs later and in posting order.
	 */
	private void postEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	/**
	 * param travels as msg.obj; SET_DATE_UI reads it back as a String.
	 */
	private void postMessage(int type, String param) {
		Message message = handler.obtainMessage();
		message.what = type;
		message.obj = param;
		handler.sendMessage(message);
	}

	/**
	 * monthOfYear is zero-based, so values below 9 (months 1 to 9) get a leading zero; monthOfYear
	 * 8 and day 7 give "yyyy-09-07".
	 */
	private String formatDate(int year, int monthOfYear, int dayOfMonth) {
		String date = "";
		if (monthOfYear < 9) {
			date = year + "-0" + (monthOfYear + 1);
		} else {
			date = year + "-" + (monthOfYear + 1);
		}
		if (dayOfMonth < 10) {
			return date + "-0" + dayOfMonth;
		} else {
			return date + "-" + dayOfMonth;
		}
	}

	/**
	 * Pull-to-refresh reloads the date currently held in dateFormat.
	 */
	@Override
	public void onRefresh() {
		postEmptyMessage(MSG_TYPE.LOAD_EVENT);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops all pending messages, including a delayed LOAD_FORECAST or MARK_SCROLL_TO_MIDDLE;
		// onResume does not post them again.
		handler.removeCallbacksAndMessages(null);
	}

}
