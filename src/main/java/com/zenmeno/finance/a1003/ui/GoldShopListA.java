/*
 * Gold shop price list. onCreate reuses the tool list layout with a two-line ArrayAdapter and
 * starts loadShops. A successful response with code "0" replaces the rows, any other code shows
 * its msg, and a network failure shows the generic error toast.
 */
package com.zenmeno.finance.a1003.ui;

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
import com.zenmeno.finance.a1003.model.GoldShopResponse;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.network.NetworkClient;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 珠宝金行: each gold shop's prices of gold, platinum and gold bars (FinanceApi.listGoldShop).
 */
public class GoldShopListA extends BaseActivity {

    private ArrayAdapter<GoldShopResponse.GoldShop> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1003_list_a);
        ((TextView) findViewById(R.id.title)).setText(R.string.home_tool_gold);
        // simple_list_item_2 has text1 and text2. text1 is given to the adapter, but getView
        // overwrites both, so a shop's toString never shows.
        adapter = new ArrayAdapter<GoldShopResponse.GoldShop>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, new ArrayList<GoldShopResponse.GoldShop>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Line one shows name and date, line two the three prices, each exactly as the
                // server sent them.
                GoldShopResponse.GoldShop shop = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(shop.name + "  " + shop.date);
                ((TextView) row.findViewById(android.R.id.text2)).setText("黄金 " + shop.gold + " 元/克   铂金 "
                        + shop.platinum + " 元/克   金条 " + shop.bar + " 元/克");
                return row;
            }
        };
        ((ListView) findViewById(R.id.home_list)).setAdapter(adapter);
        loadShops();
    }

    private void loadShops() {
        String time = RequestSigner.getTimestamp(this);
        NetworkClient.getService().listGoldShop("YOUR_API_KEY", time, RequestSigner.sign(time),
                new Callback<GoldShopResponse>() {
                    @Override
                    public void success(GoldShopResponse answer, Response response) {
                        // Only code "0" with a data list counts as success; a "0" with no data
                        // falls through to the msg toast.
                        if ("0".equals(answer.code) && answer.data != null) {
                            adapter.clear();
                            // The rows are replaced rather than appended, so a reload never
                            // duplicates shops; ArrayAdapter notifies the list on each change by
                            // default.
                            adapter.addAll(answer.data);
                        } else {
                            // A rejected answer leaves the rows already shown in place.
                            showToast(answer.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Transport and parse errors end up here and get a fixed message, not the
                        // error's own text.
                        Toast.makeText(GoldShopListA.this, R.string.home_network_error, Toast.LENGTH_SHORT).show();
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
