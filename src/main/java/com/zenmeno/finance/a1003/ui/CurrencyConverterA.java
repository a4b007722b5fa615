/*
 * Currency converter. onCreate wires two spinners over one shared name adapter and an amount
 * field, then loads the prices. The response, with RMB added first at 100, fills prices, the
 * spinner names and the rate list. Every spinner change, text edit and completed load calls
 * convert, which reads the selected positions as indexes into prices, so that list and the name
 * adapter must stay aligned. A failed load leaves everything empty and shows a toast.
 */
package com.zenmeno.finance.a1003.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 汇率换算: converts an amount between RMB and the currencies whose RMB price (per 100 units)
 * FinanceApi.listRMBPrices gives, and lists those prices.
 */
public class CurrencyConverterA extends BaseActivity {

    /**
     * Index i here is the same currency as row i of names; once loaded, index 0 is always the
     * added RMB entry.
     */
    private final List<RestModel.RMBprice> prices = new ArrayList<>();
    private ArrayAdapter<String> names;
    private ArrayAdapter<String> rates;
    private EditText amount;
    private Spinner from, to;
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1003_currency_converter_a);
        amount = (EditText) findViewById(R.id.converter_amount);
        from = (Spinner) findViewById(R.id.converter_from);
        to = (Spinner) findViewById(R.id.converter_to);
        result = (TextView) findViewById(R.id.converter_result);
        names = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new ArrayList<String>());
        from.setAdapter(names);
        // Both spinners share one adapter, so filling it updates both lists.
        to.setAdapter(names);
        rates = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.home_list)).setAdapter(rates);

        AdapterView.OnItemSelectedListener onSelect = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                convert();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        from.setOnItemSelectedListener(onSelect);
        to.setOnItemSelectedListener(onSelect);
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                convert();
            }
        });
        loadPrices();
    }

    private void loadPrices() {
        // The timestamp is sent with the request along with its signature from RequestSigner.
        String time = RequestSigner.getTimestamp(this);
        NetworkClient.getService().listRMBPrices("YOUR_API_KEY", time, RequestSigner.sign(time),
                new Callback<ArrayList<RestModel.RMBprice>>() {
                    @Override
                    public void success(ArrayList<RestModel.RMBprice> answer, Response response) {
                        // RMB itself is priced 100 per 100, so converting to or from it uses the
                        // same formula as any other pair.
                        RestModel.RMBprice rmb = new RestModel.RMBprice();
                        rmb.code = "CNY";
                        rmb.name = "人民币";
                        rmb.price = "100";
                        prices.clear();
                        prices.add(rmb);
                        prices.addAll(answer);
                        names.clear();
                        rates.clear();
                        for (RestModel.RMBprice price : prices) {
                            names.add(price.name + " " + price.code);
                            // The rate list leaves out RMB, which would only read 100 人民币 = 100
                            // 人民币.
                            if (price != rmb) {
                                rates.add("100 " + price.name + " = " + price.price + " 人民币");
                            }
                        }
                        if (prices.size() > 1) {
                            // Sets the first currency from the response as the from-currency.
                            from.setSelection(1);
                        }
                        // Recomputes with the new prices even when no selection changed.
                        convert();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(CurrencyConverterA.this, R.string.home_network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** amount × RMB price of the first currency ÷ RMB price of the second, to 4 decimals. */
    private void convert() {
        int a = from.getSelectedItemPosition();
        int b = to.getSelectedItemPosition();
        // Until prices arrive both lists are empty, so the result stays blank; a position outside
        // prices is never used as an index.
        if (a < 0 || b < 0 || a >= prices.size() || b >= prices.size()) {
            result.setText("");
            return;
        }
        BigDecimal value;
        try {
            // Text that is not a plain decimal number, such as "1,5" or "abc", throws here and
            // clears the result.
            value = new BigDecimal(amount.getText().toString().trim());
        } catch (NumberFormatException e) {
            result.setText("");
            return;
        }
        // Example: 50 units of a currency priced 650 per 100, converted into RMB, give 50 × 650 /
        // 100 = 325.0000, and 325 × 100 / 650 = 50.0000 going back. The scale of 4 with HALF_UP
        // turns 1 × 100 / 650 = 0.153846… into 0.1538.
        BigDecimal converted = value.multiply(new BigDecimal(prices.get(a).price))
                .divide(new BigDecimal(prices.get(b).price), 4, RoundingMode.HALF_UP);
        result.setText(converted.toPlainString());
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
