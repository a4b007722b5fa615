/*
 * Logs into the simulated-trading account and lists its open positions. The login button, or the
 * stored account on every resume, sends a signed tradeLogin. A successful answer stores the
 * account, password and token, fills the account summary and replaces the position list drawn by
 * PositionAdapter. Tapping a row starts TCloseOrderA with that position's data, and coming back
 * from it triggers the resume login that refreshes the list.
 */
package com.zenmeno.finance.trading.tactivitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.trading.errorcodes.ErrorCodeMapper;
import com.zenmeno.finance.trading.model.PositionItem;
import com.zenmeno.finance.trading.model.UserDataItem;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Simulated-trading login. The account and password are kept in "tlogin_config" as trading_username /
 * trading_password (MXXXXUserA clears them on log-out), the session's token as trading_token. Once logged in it
 * shows the account and its open positions; a position opens TCloseOrderA. Coming back here logs in again with the
 * kept account, so the positions are current.
 */
public class TLoginA extends BaseActivity {
    /**
     * Shared with CloseOrderFragment, which reads the token written here; both open it in
     * multi-process mode.
     */
    private SharedPreferences prefs;
    private EditText usernameEt, passwordEt;
    private TextView accountTv;
    /**
     * Replaced whole on each login rather than changed in place; the adapter and the click
     * listener read this field, so they see the new list.
     */
    private List<PositionItem> positions = new ArrayList<PositionItem>();
    private PositionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_login);
        prefs = getSharedPreferences("tlogin_config", MODE_MULTI_PROCESS);
        usernameEt = (EditText) findViewById(R.id.et_username);
        passwordEt = (EditText) findViewById(R.id.et_password);
        accountTv = (TextView) findViewById(R.id.tv_account);
        // Fills the form from the last successful login, if there was one.
        usernameEt.setText(prefs.getString("trading_username", ""));
        passwordEt.setText(prefs.getString("trading_password", ""));
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameEt.getText().toString().trim();
                String password = passwordEt.getText().toString().trim();
                // Input is trimmed first, so fields holding only spaces count as empty and nothing
                // is sent.
                if (username.length() == 0 || password.length() == 0) {
                    showToast("请输入交易账号和密码");
                    return;
                }
                login(username, password);
            }
        });
        ListView list = (ListView) findViewById(R.id.lv_positions);
        adapter = new PositionAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index is the index into positions, the same list the adapter draws from.
                openClose(positions.get(position));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a stored account logs in as soon as the
        // screen opens, and again each time the user comes back from TCloseOrderA.
        String username = prefs.getString("trading_username", "");
        String password = prefs.getString("trading_password", "");
        if (username.length() > 0 && password.length() > 0) {
            login(username, password);
        }
    }

    private void login(final String username, final String password) {
        // The timestamp and its signature are made together for this one request.
        final String time = RequestSigner.getTimestamp(getContext());
        NetworkClient.getService().tradeLogin("YOUR_APP_KEY", username, password, time,
                RequestSigner.sign(time), new Callback<RestModel.TradeLogin>() {
                    @Override
                    public void success(RestModel.TradeLogin login, Response response) {
                        // A refused login shows the text for its code and leaves the stored
                        // account, the token and the shown positions as they were.
                        if (!"0".equals(login.code)) {
                            showToast(new ErrorCodeMapper().translateErrorCode(login.code));
                            return;
                        }
                        // Stored only after success, so a wrong password typed in never replaces a
                        // working one; commit writes at once, so a close sent right afterwards
                        // already finds the new token.
                        prefs.edit().putString("trading_username", username)
                                .putString("trading_password", password)
                                .putString("trading_token", login.token).commit();
                        showAccount(login.user);
                        // An answer without positions shows an empty list instead of leaving
                        // getCount with a null list.
                        positions = login.positions != null ? login.positions : new ArrayList<PositionItem>();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showToast("登录失败，请稍候重试");
                    }
                });
    }

    private void showAccount(UserDataItem user) {
        // Shows the account name with equity, floating profit and the two margins, on three lines.
        accountTv.setText(user.getName() + "\n账户净值：" + user.getCurrentEquity() + "  浮动盈亏：" + user.getFloatPl()
                + "\n可用保证金：" + user.getAvailableMargin() + "  占用保证金：" + user.getUsedMargin());
    }

    /** TCloseOrderA hands these extras to its two close forms. */
    private void openClose(PositionItem p) {
        // ticketid names the position for close.php; the other extras only fill the form's summary
        // and its default lot count.
        Intent intent = new Intent(this, TCloseOrderA.class);
        intent.putExtra("ticketid", p.getTicketId());
        intent.putExtra("code", p.getCode());
        intent.putExtra("buysell", p.getBuySell());
        intent.putExtra("units", p.getUnits());
        intent.putExtra("keepprice", p.getKeepPrice());
        intent.putExtra("lastprice", p.getLastPrice());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action-bar home button simply finishes and returns to the previous screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PositionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return positions.size();
        }

        @Override
        public Object getItem(int position) {
            return positions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list offers one; every text is set again, so no old
            // values remain.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.t_list_position, parent, false);
            PositionItem p = positions.get(position);
            ((TextView) view.findViewById(R.id.tv_code)).setText(p.getCode() + ("B".equals(p.getBuySell()) ? " 买" : " 卖"));
            ((TextView) view.findViewById(R.id.tv_units)).setText(p.getUnits() + "手");
            ((TextView) view.findViewById(R.id.tv_keepprice)).setText(p.getKeepPrice());
            ((TextView) view.findViewById(R.id.tv_floatpl)).setText(p.getFloatPl());
            return view;
        }
    }
}
