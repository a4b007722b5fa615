/*
 * Collects feedback text and contact details from two fields and, when the OK menu item is tapped,
 * sends them with a device description through the NetworkClient service. submit checks the input
 * locally, signs the values with RequestSigner and reports the outcome in a toast. The screen
 * closes only when the server answers code 0.
 */
package com.zenmeno.finance.m1011.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Feedback: the user's text and a way to reach them, sent with FinanceApi.createSuggest. */
public class SuggestA extends BaseActivity {
    private EditText contentInput;
    private EditText contactInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1011_suggest);
        contentInput = (EditText) findViewById(R.id.suggest_content);
        contactInput = (EditText) findViewById(R.id.suggest_contact);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the OK item whose id, menu_ok, triggers submit.
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_ok:
                submit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submit() {
        String content = contentInput.getText().toString().trim();
        String contact = contactInput.getText().toString().trim();
        // Both values are trimmed, so text made only of spaces counts as empty and no request is
        // sent. Contact may stay empty.
        if (content.length() == 0) {
            contentInput.setError("请填写反馈内容");
            return;
        }
        // Device description sent with the feedback: the model name, then "Android" and the
        // release string.
        String info = Build.MODEL + " Android " + Build.VERSION.RELEASE;
        String time = RequestSigner.getTimestamp(this);
        // The signed string joins platform, device info, content, contact and timestamp in that
        // order, the same values the call sends; changing any of them changes the key.
        String key = RequestSigner.sign("android" + info + content + contact + time);
        NetworkClient.getService().createSuggest("YOUR_APP_KEY", "android", info, content, contact, time, key,
                new Callback<RestModel.CommonResponse>() {
                    @Override
                    public void success(RestModel.CommonResponse response, Response raw) {
                        // A null body or a code other than "0" keeps the screen and its text open,
                        // so the user can send again.
                        if (response != null && "0".equals(response.getCode())) {
                            showToast("感谢您的反馈");
                            finish();
                        } else {
                            showToast("提交失败，请稍后再试");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Transport errors only show a toast; nothing is retried.
                        showToast("网络异常,请稍后重试");
                    }
                });
    }
}
