/*
 * Lets the user set, for one instrument, up to three price alerts (rise to a price, fall to a
 * price, percent change), each with its own switch and input field. When the caller supplies a
 * price, a locally stored alert for the code decides whether the server is asked for the current
 * alert first; without a price, a quote is fetched on a background task. Either path ends in a
 * message 902 to the handler, which runs refreshViews to fill the screen. Saving validates the
 * input, sends a signed update request, writes the same alert to the local store and starts the
 * alert service.
 */
package com.zenmeno.finance.a1006.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a1006.db.AlertDbHelper;
import com.zenmeno.finance.a1006.data.AlertPrice;
import com.zenmeno.finance.a1006.data.HQ_NET;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.data.SingleAlert;
import com.zenmeno.finance.a1006.services.AlertPriceS;
import com.zenmeno.finance.a1006.tools.JsonParser;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AlertPriceA extends BaseActivity {
    /**
     * Field initializers run while the activity is being constructed, so this handler is bound to
     * that thread's looper. Both the network callbacks and the background task post 902 through
     * it, which lets refreshViews touch the views from the right thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 902:
                    refreshViews();
                    break;
            }
        }
    };
    /**
     * Opened and closed around each group of reads or writes rather than held open for the
     * activity's lifetime.
     */
    private AlertDbHelper alertPriceStore;
    /**
     * price, change, change100 and decimalPlaces start from the intent extras but are overwritten
     * by loadQuote when no price was passed in.
     */
    private String exchange, code, name, decimalPlaces, price, change, change100;
    /**
     * Passed to HQ_NET to pick the quote domain, token and signing key used in loadQuote.
     */
    private String marketType = "hq";
    /**
     * Stays 0 until refreshViews parses decimalPlaces, and while it is 0 limitDecimals deletes any
     * decimal point typed into the price fields.
     */
    private int decimals;
    private String exName;
    private TextView nameTv, priceTv, changeTv, change100Tv;
    private EditText alertAboveEt, alertBelowEt, alertChange100Et;
    private SwitchCompat alertAboveCb, alertBelowCb, alertChange100Cb;
    /**
     * These flags change only through the switch listeners, and save reads them. refreshViews
     * turns switches on with setChecked, which fires those listeners, so restored alerts count as
     * enabled.
     */
    private boolean aboveEnabled, belowEnabled, change100Enabled;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1006_alertprice_a);

        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        exchange = intent.getStringExtra("ex");
        exName = intent.getStringExtra("ex_name");
        name = intent.getStringExtra("name");
        decimalPlaces = intent.getStringExtra("df");

        // Whether price is present decides, further down, between the stored-alert path and a live
        // quote fetch.
        price = intent.getStringExtra("price");
        change = intent.getStringExtra("change");
        change100 = intent.getStringExtra("change100");

        nameTv = (TextView) findViewById(R.id.name_tv);
        priceTv = (TextView) findViewById(R.id.price_tv);
        changeTv = (TextView) findViewById(R.id.change_tv);
        change100Tv = (TextView) findViewById(R.id.change100_tv);
        nameTv.setText(name);
        alertAboveEt = (EditText) findViewById(R.id.alertpriceabove_et);
        // Runs after each edit of the rise price. limitDecimals may edit the text again, which
        // fires this watcher once more until no rule applies.
        alertAboveEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                limitDecimals(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        alertBelowEt = (EditText) findViewById(R.id.alertpricebelow_et);
        alertBelowEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                limitDecimals(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        alertChange100Et = (EditText) findViewById(R.id.alertpricechange100_et);
        // The percent field uses a fixed two-decimal limit instead of the instrument's decimals.
        alertChange100Et.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                limitPercentInput(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        alertAboveCb = (SwitchCompat) findViewById(R.id.alertpriceabove_cb);
        alertAboveCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                aboveEnabled = isChecked;
            }
        });
        alertBelowCb = (SwitchCompat) findViewById(R.id.alertpricebelow_cb);
        alertBelowCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                belowEnabled = isChecked;
            }
        });
        alertChange100Cb = (SwitchCompat) findViewById(R.id.alertpricechange100_cb);
        alertChange100Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                change100Enabled = isChecked;
            }
        });
        alertPriceStore = new AlertDbHelper(this);

        final AlertPrice alertPrice;
        // A null price means the caller had no quote, so one has to be loaded before refreshViews
        // can show it.
        if (price != null) {
            alertPriceStore.open();
            alertPrice = alertPriceStore.getAlert(code);
            alertPriceStore.close();
            // A record whose code is null means nothing is stored for this instrument, and the
            // screen fills straight from the extras. Otherwise the server's current alert is
            // fetched to bring the local copy up to date first.
            if (alertPrice.getCode() == null) {
                refreshViews();
            } else {
                getSingleAlertInfo();
            }
        } else {
            // The quote request takes exchange and code joined by a pipe, for example "EX|123".
            // loadQuote later encodes the pipe for the URL.
            fetchQuote(exchange + "|" + code);
        }
    }

    /**
     * The signature covers the package, the platform string, the device token, exchange, code and
     * timestamp, in the same order they are sent.
     */
    public void getSingleAlertInfo() {
        String t = RequestSigner.getTimestamp(getContext());
        String token = UserPreferences.getXgDeviceToken(getContext());
        String pkg = getPackageName();
        // Falls back to a fixed package name so the signed string and the request never carry an
        // empty package.
        if (pkg == null || "".equals(pkg)) pkg = "com.zenmeno.finance";
        String signature = RequestSigner.sign(pkg + "android" + token + exchange + code + t);
        // The callback is untyped, so success casts the body to PriceSingleWarn itself.
        NetworkClient.getService().getSingleAlertInfo(
                "YOUR_APP_KEY", pkg, "android", token, exchange, code, t, signature, new Callback() {
            @Override
            public void success(Object o, Response response) {
                RestModel.PriceSingleWarn priceSingleWarn = (RestModel.PriceSingleWarn) o;
                handleSingleWarn(priceSingleWarn, response);
            }

            public void handleSingleWarn(RestModel.PriceSingleWarn priceSingleWarn, Response response) {
                // A server code of "0" means an alert exists. Each threshold of "0" is read as
                // off, so up "12.5" with down "0" stores the rise alert as enabled and the fall
                // alert as disabled.
                if ("0".equals(priceSingleWarn.code)) {
                    SingleAlert singleAlert = priceSingleWarn.warn;
                    final AlertPrice alertPrice = new AlertPrice();
                    alertPrice.setKey(exchange);
                    alertPrice.setCode(code);
                    alertPrice.setName(name);
                    alertPrice.setDf(decimalPlaces);
                    alertPrice.setAlertabove(singleAlert.up);
                    alertPrice.setAlertbelow(singleAlert.down);
                    alertPrice.setAlertchange100(singleAlert.rate);
                    alertPrice.setAlertabove_state(!singleAlert.up.equals("0"));
                    alertPrice.setAlertbelow_state(!singleAlert.down.equals("0"));
                    alertPrice.setAlertchange100_state(!singleAlert.rate.equals("0"));

                    // Updates the local record if one exists and inserts one otherwise, keeping at
                    // most one record per code.
                    alertPriceStore.open();
                    if (alertPriceStore.hasAlert(code)) {
                        alertPriceStore.updateAlert(code, alertPrice);
                    } else {
                        alertPriceStore.insertAlert(alertPrice);
                    }
                    alertPriceStore.close();
                } else {
                    final AlertPrice alertPrice = new AlertPrice();
                    alertPrice.setKey(exchange);
                    alertPrice.setCode(code);
                    alertPrice.setName(name);
                    alertPrice.setDf(decimalPlaces);
                    alertPrice.setAlertabove("0");
                    alertPrice.setAlertbelow("0");
                    alertPrice.setAlertchange100("0");
                    alertPrice.setAlertabove_state(false);
                    alertPrice.setAlertbelow_state(false);
                    alertPrice.setAlertchange100_state(false);

                    // For any non-zero server code, the local record for this code is removed
                    // through deleteAlert.
                    alertPriceStore.open();
                    if (alertPriceStore.hasAlert(code)) {
                        alertPriceStore.deleteAlert(exchange, code);
                    }
                    if (alertPriceStore.hasAlert(code)) {
                        alertPriceStore.updateAlert(code, alertPrice);
                    }
                    alertPriceStore.close();
                }
                // Posted on both success and failure, so the screen is filled either way. The
                // delay is half a second.
                handler.sendEmptyMessageDelayed(902, 500);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                handler.sendEmptyMessageDelayed(902, 500);
            }
        });
    }

    /**
     * Shows the quote values and restores saved thresholds. decimalPlaces must hold an integer
     * string at this point, or parseInt throws.
     */
    private void refreshViews() {
        priceTv.setText(price);
        changeTv.setText(change);
        change100Tv.setText(change100);
        // Set before the setText calls below, because those fire the decimal watchers, which read
        // this value.
        decimals = Integer.parseInt(decimalPlaces);

        alertPriceStore.open();
        AlertPrice alertPrice = alertPriceStore.getAlert(code);
        alertPriceStore.close();
        // Only enabled thresholds are restored. Their field text stays empty otherwise, even
        // though the stored record holds it.
        if (alertPrice.getCode() != null) {
            if (alertPrice.isAlertabove_state()) {
                alertAboveCb.setChecked(true);
                alertAboveEt.setText(alertPrice.getAlertabove());
            }
            if (alertPrice.isAlertbelow_state()) {
                alertBelowCb.setChecked(true);
                alertBelowEt.setText(alertPrice.getAlertbelow());
            }
            if (alertPrice.isAlertchange100_state()) {
                alertChange100Cb.setChecked(true);
                alertChange100Et.setText(alertPrice.getAlertchange100());
            }
        }
    }

    /**
     * Applies one rule per call, and because the edit retriggers the watcher, the rules repeat
     * until the text fits. A leading "00" loses its second zero ("00" becomes "0"). A leading dot
     * is dropped (".5" becomes "5"). With decimals 2, "1.234" has three digits after the dot, so
     * index 4 is deleted, giving "1.23". With decimals 0, "1." loses its dot.
     */
    private void limitDecimals(Editable s) {
        String text = s.toString();
        int firstDot = text.indexOf(".");
        int zero = text.indexOf("0");
        if (zero == 0 && text.indexOf("0", 1) == 1) {//去掉首位重复的0
            s.delete(zero + 1, zero + 2);
        } else if (firstDot >= 0) {
            if (firstDot == 0)//第一个字符不允许是"."
                s.delete(0, 1);
            else if (decimals > 0) { //最多输入decimals位小数
                if ((text.length() - firstDot - 1) > decimals) {
                    s.delete(firstDot + decimals + 1, firstDot + decimals + 2);
                }
            } else {
                s.delete(firstDot, firstDot + 1);//删除小数点
            }
        }
    }

    /**
     * Same approach as limitDecimals but with two decimals fixed and no leading-zero rule. For
     * example, "5.123" has its character at index 4 removed, giving "5.12".
     */
    private void limitPercentInput(Editable s) {
        String text = s.toString();
        int firstDot = text.indexOf(".");
        int zero = text.indexOf("0");
        if (firstDot >= 0) {
            if (firstDot == 0)//第一个字符不允许是"."
                s.delete(0, 1);
            else if ((text.length() - firstDot - 1) > 2) { //最多输入二位小数
                s.delete(firstDot + 3, firstDot + 4);
            }
        }
    }

    /**
     * Dispatches clicks by view id. Any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yes:
                save();
                break;
            case R.id.backbtn:
                finish();
                break;
        }
    }

    /**
     * Checks run in order and the first failure shows a toast and returns, before any request or
     * store write. The prices must parse as doubles, and price must be set by now.
     */
    private void save() {
        String valAbove = alertAboveEt.getText().toString().trim();
        String valBelow = alertBelowEt.getText().toString().trim();
        String valChange100 = alertChange100Et.getText().toString().trim();

        if (aboveEnabled == false && belowEnabled == false && change100Enabled == false) {
            Toast.makeText(this, "没有选择预警内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (aboveEnabled) {
            if ("".equals(valAbove)) {
                Toast.makeText(this, "<价格涨到：>没有填写", Toast.LENGTH_SHORT).show();
                return;
            } else {
                double abovePrice = Double.parseDouble(valAbove);
                double currentPrice = Double.parseDouble(price);
                // The rise target must be strictly above the current price: with price 10, a
                // target of 10 or 9 is rejected.
                if (currentPrice >= abovePrice) {
                    Toast.makeText(this, "涨到的价格应该比现价高", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        if (belowEnabled) {
            if ("".equals(valBelow)) {
                Toast.makeText(this, "<价格跌到：>没有填写", Toast.LENGTH_SHORT).show();
                return;
            } else {
                double belowPrice = Double.parseDouble(valBelow);
                double currentPrice = Double.parseDouble(price);
                // The fall target must be strictly below the current price, so with price 10 a
                // target of 10 is rejected.
                if (currentPrice <= belowPrice) {
                    Toast.makeText(this, "跌到的价格应该比现价低", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // The percent threshold is only checked for being filled, with no comparison against the
        // current change.
        if (change100Enabled && "".equals(valChange100)) {
            Toast.makeText(this, "<涨跌幅：>没有填写", Toast.LENGTH_SHORT).show();
            return;
        }
        // With notifications switched off in the app's preferences, a dialog explains this and
        // nothing is sent or stored.
        if (!UserPreferences.isNotifySwitch(getContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("请先开启推送").setMessage("设备通知没有正常打开，请至“我－>设置”，将“接收新消息通知”打开")
                    .setCancelable(true)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
            return;
        }

        String token = UserPreferences.getXgDeviceToken(getContext());

        // Disabled thresholds are sent as "0", the same value handleSingleWarn reads back as
        // switched off.
        String aboveStr = aboveEnabled ? valAbove : "0";
        String belowStr = belowEnabled ? valBelow : "0";
        String change100Str = change100Enabled ? valChange100 : "0";

        String timestamp = RequestSigner.getTimestamp(getContext());
        String pkg = getPackageName();
        if (pkg == null || "".equals(pkg)) pkg = "com.zenmeno.finance";
        // The signed string joins the same fields sent in the request, thresholds included, so
        // changing any sent value or its order changes the signature.
        String signature = RequestSigner.sign(pkg + "android" + token + exchange + code + aboveStr + belowStr + change100Str + timestamp);

        // The request runs asynchronously. The local write and service start below happen
        // immediately, whatever the server later answers.
        NetworkClient.getService().updatePriceAlert(
                "YOUR_APP_KEY", pkg, "android", token, exchange, exName, code, name,
                aboveStr, belowStr, change100Str, timestamp, signature, new Callback<RestModel.CommonResponse>() {
                    @Override
                    public void success(RestModel.CommonResponse o, Response response) {
                        handleUpdateResponse(o, response);
                    }

                    public void handleUpdateResponse(RestModel.CommonResponse o, Response response) {
                        if ("0".equals(o.getCode())) {
                            // On success the server's message is shown if it is not empty,
                            // otherwise a fixed success text, and the screen closes. Any other
                            // code only shows the server's message and leaves the screen open.
                            if (!"".equals(o.getMsg()))
                                showToast(o.getMsg());
                            else
                                showToast("价格预警设置成功");
                            ((AppCompatActivity) getContext()).finish();
                        } else {
                            showToast(o.getMsg());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        showToast("价格预警设置失败");
                    }
                });
        // The stored record keeps the raw field text even for disabled thresholds, and the state
        // flags decide what refreshViews restores.
        final AlertPrice alertPrice = new AlertPrice();
        alertPrice.setKey(exchange);
        alertPrice.setCode(code);
        alertPrice.setName(name);
        alertPrice.setDf(decimalPlaces);
        alertPrice.setAlertabove(valAbove);
        alertPrice.setAlertbelow(valBelow);
        alertPrice.setAlertchange100(valChange100);
        alertPrice.setAlertabove_state(aboveEnabled);
        alertPrice.setAlertbelow_state(belowEnabled);
        alertPrice.setAlertchange100_state(change100Enabled);
        alertPriceStore.open();
        if (alertPriceStore.hasAlert(code)) {
            alertPriceStore.updateAlert(code, alertPrice);
        } else {
            alertPriceStore.insertAlert(alertPrice);
        }
        alertPriceStore.close();
        // The alert service watches the stored alerts, so it starts again to read this one.
        startService(new Intent(this, AlertPriceS.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar home button closes the screen, and other items go to the base class.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * From Honeycomb on, the task runs on the shared thread pool rather than the default serial
     * executor. Only the first parameter, customs, is read by runFetch.
     */
    private void fetchQuote(final String customs) {
        PriceFetchTask task = new PriceFetchTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, customs, null, null);
        } else {
            task.execute(customs, null, null);
        }
    }

    /**
     * Runs on the background thread. It fills the URL placeholders one after another: customs
     * first, then every pipe becomes "%7C" (so "EX|123" becomes "EX%7C123"), then the time, token
     * and key. The key signs "custom", the encoded time, the token and the md5 key.
     */
    private void loadQuote(String customs) {
        String t = RequestSigner.getTimestamp(getContext());
        String url = HQ_NET.getDomain(marketType) + "custom.php?excode=custom&code=PA_CUSTOMS&time=PA_TIME&token=PA_TOKEN&key=PA_KEY";
        url = url
                .replaceFirst("PA_CUSTOMS", customs)
                .replace("|", "%7C")
                .replaceFirst("PA_TIME", t)
                .replace("PA_TOKEN", HQ_NET.getToken(marketType))
                .replaceFirst("PA_KEY", RequestSigner.sign("custom" + RequestSigner.encodeTime(t) + HQ_NET.getToken(marketType) + HQ_NET.getMd5Key(marketType)));

        JsonParser jp = new JsonParser();
        // Only the first parsed entry is used. An empty list makes get(0) throw, which runFetch
        // catches, leaving price null so onFetchFinished closes the screen.
        List groupData = jp.parsePriceList(url);
        PriceData priceData = (PriceData) groupData.get(0);
        if (priceData != null) {
            price = priceData.getPrice_last();
            change = priceData.getPrice_updown();
            // The rate gets a "%" suffix for display, unlike the raw change value.
            change100 = priceData.getPrice_updownrate() + "%";
            decimalPlaces = priceData.getPrice_Decimal();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        alertPriceStore.close();
    }


    /**
     * Performs the quote fetch in doInBackground through runFetch, and onPostExecute hands over to
     * onFetchFinished on the main thread.
     */
    class PriceFetchTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            return runFetch(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onFetchFinished(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Any exception is printed and swallowed, so a failed load shows up only as price still
         * being null.
         */
        protected Void runFetch(String... params) {
            try {
                loadQuote(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * onPostExecute already runs on the main thread, so 902 is sent with no delay, unlike the
         * network callbacks. Without a price the thresholds cannot be checked, so a failed fetch
         * says so and closes the screen instead.
         */
        protected void onFetchFinished(Void aVoid) {
            super.onPostExecute(aVoid);
            if (price == null) {
                showToast("数据加载失败，请稍候重试");
                finish();
                return;
            }
            handler.sendEmptyMessage(902);
        }
    }
}
