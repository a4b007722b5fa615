/*
 * Activity that shows a leaderboard of users with their profit percentages, loaded from the
 * network service, with pull-to-refresh, a date button, an ad button and a trade or login entry
 * button. onCreate finds the views, sets the date to today and starts a load. The Retrofit
 * callback stores the returned list in the shared rankings field and posts a code to the handler,
 * whose 902 case makes the adapter redraw from that field. The adapter reads rankings directly and
 * treats null as an empty list, so rows appear only after a response with code "0".
 */
package com.zenmeno.finance.trading.tactivitys;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.m1010.util.NewsUrlBuilder;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.mxxxx.ui.MXXXXLoginA;

import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RankingA extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until the first response with code "0". A later failed or rejected load leaves the
     * previous list in place.
     */
    private List<RestModel.Ranking> rankings;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Used by the adapter's getView to inflate row layouts.
     */
    private LayoutInflater inflater;
    private ListView listView;
    private ProgressDialog progressDialog;
    /**
     * Today once onCreate has run, then the picked date. onDateSet compares against it to skip reloading a date
     * that is already shown.
     */
    private String selectedDate = "";
    private Button dateButton;
    private Calendar calendar;
    /**
     * Seed the date picker and track its last choice. The month is zero-based, as in
     * Calendar.MONTH.
     */
    private int year;
    private int month;
    private int day;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_ranking);

        inflater = getLayoutInflater();
        inflater = LayoutInflater.from(getContext());
        loadAd();
        initListView();
        initProgressDialog();
        // The date button shows the picked date; the picker opens on today.
        dateButton = (Button) findViewById(R.id.searchbtn);
        // Must run after dateButton is found, because it writes today's date into the button.
        initDate();
        // First load at startup, before any date has been picked.
        loadRanking(null);
    }

    private void loadAd(){

        Button openAD = (Button) findViewById(R.id.openAD);
        // Sets up the ad button with the "TOP" tag.
        Navigator.initAdButton(getContext(), openAD, "TOP");
    }

    /**
     * Dispatches by view id: the date button opens the picker, and the enter button goes to
     * trading when logged in, otherwise to the login screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchbtn:
                showDatePicker();
                break;

            case R.id.btn_enter:  //登陆或进入交易
                // Any exception from the login check or navigation is swallowed, so the click then
                // does nothing.
                try {
                    if (UserPreferences.isLoggedIn(getContext())) {
                        Navigator.openTrackedActivity(getContext(), "TRADE", TLoginA.class);
                    } else {
                        Navigator.openActivity(RankingA.this, MXXXXLoginA.class);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }


    /**
     * 日期选择器
     */
    private void showDatePicker() {
        // The listener stores the pick in the fields, so reopening the picker starts on the last
        // chosen date instead of today.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                RankingA.this.year = year;
                RankingA.this.month = monthOfYear;
                RankingA.this.day = dayOfMonth;
                // Re-picking the date already shown is ignored, with no reload and no button
                // update.
                if (!(formatDate(RankingA.this.year, RankingA.this.month, RankingA.this.day)).equals(selectedDate)) {
                    selectedDate = formatDate(RankingA.this.year, RankingA.this.month, RankingA.this.day);
                    loadRanking(selectedDate);
                    dateButton.setText(selectedDate);
                }
            }
        }, year, month, day);
        dialog.show();
    }

    /**
     * Builds a zero-padded year-month-day string and converts the zero-based month. For example,
     * month 8 and day 5 give "-09-05" after the year.
     */
    private String formatDate(int year, int month, int day) {
        String date = "";
        // The cut-off is 9, not 10: index 8 becomes 9, which still needs padding, while index 9
        // becomes 10, which does not.
        if (month < 9) {
            date = year + "-0" + (month + 1);
        } else {
            date = year + "-" + (month + 1);
        }
        if (day < 10) {
            date += "-0" + day;
        } else {
            date += "-" + day;
        }
        return date;
    }

    private void initListView() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.primary2));

        // The adapter exists before any data arrives, and getCount reports 0 while rankings is
        // null.
        RankingAdapter adapter = new RankingAdapter();

        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }

    public void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("数据刷新中...");
        progressDialog.setCancelable(true);
    }

    /**
     * Today's date becomes both the picker start and selectedDate, so picking today again triggers
     * no reload.
     */
    public void initDate() {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        selectedDate = formatDate(year, month, day);
        dateButton.setText(selectedDate);
    }


    private void loadRanking(String date) {
        // Each request carries a fresh timestamp and the signature computed from it, along with
        // the app key.
        final String time = RequestSigner.getTimestamp(getContext());
        final String sign = RequestSigner.sign(time);
        NetworkClient.getService().listRanking("YOUR_APP_KEY", time, sign,
            new Callback<RestModel.RestData<RestModel.Ranking>>() {
                @Override
                public void success(RestModel.RestData<RestModel.Ranking> listRestData, Response response) {

                    // The refresh spinner is stopped on both success and failure.
                    swipeRefresh.setRefreshing(false);
                    // Code "0" means success. Otherwise the server's msg is toasted and rankings
                    // keeps its old value, and 902 is still posted so the list redraws.
                    if (listRestData.code.equals("0")) {
                        rankings = listRestData.data;
                    } else {
                        showToast(listRestData.msg);
                    }
                    sendHandlerMessage(902);
                }

                @Override
                public void failure(RetrofitError error) {
                    swipeRefresh.setRefreshing(false);
                    // Code 900 makes the handler show the load-failure toast.
                    sendHandlerMessage(900);
                }

            });
    }


    private void sendHandlerMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * Codes: 900 shows the failure toast, 901 is a no-op sent by showList when there is no data,
     * and 902 refreshes the list.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 900:
                    Toast.makeText(getApplicationContext(), "数据加载失败，请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                case 901:
                    break;
                case 902:
                    showList();
                    if (rankings != null && rankings.size() == 0) {
                    }
                    break;
            }
        }
    };

    public void showList() {
        // Null means no successful load yet. In that case it posts 901, which the handler ignores.
        if (rankings != null) {
            ((RankingAdapter) listView.getAdapter()).notifyDataSetChanged();
        } else {
            sendHandlerMessage(901);
        }
    }

    /**
     * Medal images for positions 0 to 2. getView indexes this array only when position is below 3.
     */
    int[] rankIcons = {R.drawable.trading_rank1, R.drawable.trading_rank2, R.drawable.trading_rank3};


    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads using the currently selected date.
        loadRanking(selectedDate);
    }


    /**
     * Row adapter backed by the activity's rankings field, so it shows whatever list the last
     * successful load stored there.
     */
    private class RankingAdapter extends BaseAdapter {
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rankings != null ? rankings.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getRanking(position);
        }

        public RestModel.Ranking getRanking(int position) {
            // Assumes rankings is non-null. That holds because rows are requested only while
            // getCount is above 0.
            return rankings.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old visibility states, so both branches below set the
            // visibility of both containers explicitly.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.t_list_ranking, null);
            }
            LinearLayout ll_rank_img = ViewFinder.findView(convertView, R.id.ll_rank_img);
            LinearLayout ll_rank_tv = ViewFinder.findView(convertView, R.id.ll_rank_tv);
            ImageView iv_rank = ViewFinder.findView(convertView, R.id.iv_rank);
            TextView tv_rank = ViewFinder.findView(convertView, R.id.tv_rank);
            // the top three ranks show a medal image, the rest show their number
            if (position < 3) {
                ll_rank_img.setVisibility(View.VISIBLE);
                ll_rank_tv.setVisibility(View.GONE);
                iv_rank.setImageResource(rankIcons[position]);
            } else {
                ll_rank_img.setVisibility(View.GONE);
                ll_rank_tv.setVisibility(View.VISIBLE);
                // The displayed rank is one-based, so position 3 shows "4".
                tv_rank.setText((position + 1) + "");
            }

            TextView tv_username = ViewFinder.findView(convertView, R.id.tv_username);
            ImageView iv_user = ViewFinder.findView(convertView, R.id.iv_user);
            TextView tv_profit = ViewFinder.findView(convertView, R.id.tv_profit);

            tv_username.setText(getRanking(position).realname);
            // totalprofit is shown as given, with "%" appended.
            tv_profit.setText(getRanking(position).totalprofit + "%");
            // Loads the avatar from the ranking's img, using the default user image as a
            // placeholder.
            NewsUrlBuilder.loadImageTransform(getContext(), getRanking(position).img, iv_user, R.drawable.m2002_user_default_img, true);
            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
