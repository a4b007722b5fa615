/*
 * Requests the ranking once in onCreate and fills a two-line list from the answer. Each row shows
 * a rank derived from its position, the player's real name and the total profit. The request is
 * signed over the user id and a timestamp. A code other than "0" shows the server's message, a
 * transport failure shows the network-error string, and nothing reloads while the screen stays
 * open.
 */
package com.zenmeno.finance.m2001.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * K线大赛排行: the K-line game's ten players with the highest profit (FinanceApi.kGameTop10),
 * for a logged-in user.
 */
public class M2001KGameTop10 extends BaseActivity {

    /**
     * Starts empty; only a successful answer adds rows.
     */
    private ArrayAdapter<RestModel.Ranking> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1003_list_a);
        ((TextView) findViewById(R.id.title)).setText(R.string.home_game_kline);
        adapter = new ArrayAdapter<RestModel.Ranking>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, new ArrayList<RestModel.Ranking>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses simple_list_item_2 and puts the item's toString
                // into text1, which the next lines replace.
                View row = super.getView(position, convertView, parent);
                // The rank is position + 1, so the server's order is the ranking: the first item
                // shows as "1. name".
                RestModel.Ranking player = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText((position + 1) + ". " + player.realname);
                ((TextView) row.findViewById(android.R.id.text2)).setText("收益 " + player.totalprofit);
                return row;
            }
        };
        ((ListView) findViewById(R.id.home_list)).setAdapter(adapter);

        String uid = UserPreferences.getUserId(this);
        String time = RequestSigner.getTimestamp(this);
        // The signed string is the user id followed by the timestamp, and the same two values are
        // sent alongside the key.
        NetworkClient.getService().kGameTop10("YOUR_API_KEY", uid, time, RequestSigner.sign(uid + time),
                new Callback<RestModel.RestData<RestModel.Ranking>>() {
                    @Override
                    public void success(RestModel.RestData<RestModel.Ranking> answer, Response response) {
                        // addAll appends the players and refreshes the list. An answer with code
                        // "0" but no data also ends in the else branch and shows msg.
                        if ("0".equals(answer.code) && answer.data != null) {
                            adapter.addAll(answer.data);
                        } else {
                            showToast(answer.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The network-error text is a string resource, so Toast is used directly
                        // here instead of showToast.
                        Toast.makeText(M2001KGameTop10.this, R.string.home_network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
