/*
 * Registers a new account with a phone number, a password and a verification code requested for
 * that number, and makes the user wait 90 seconds before asking for another code. Button clicks
 * first check the inputs and copy them into the phone, password and verifyCode fields. They then
 * start a background task that reads those fields, calls the account API and hands its LoginData
 * back on the UI thread. A successful code request stores the countdown's seconds left and its
 * start time in the shared preferences, and a timer posts a message each second to a handler that
 * counts the stored value down and redraws the code button. Pausing cancels the timer task, and
 * resuming rebuilds the seconds left from the stored start time, so the wait continues after the
 * screen is left and reopened.
 */
package com.zenmeno.finance.mxxxx.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.DialogHelper;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.mxxxx.api.AccountApi;
import com.zenmeno.finance.mxxxx.util.PhoneValidator;
import com.zenmeno.finance.mxxxx.model.LoginData;

import java.util.Timer;
import java.util.TimerTask;

public class MXXXXRegisterA extends BaseActivity {

    /**
     * One progress dialog serves both tasks: each task shows it before its API call and dismisses
     * it when the result arrives.
     */
    private ProgressDialog progressDialog;
    private DialogHelper dialogHelper;

    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button verifyButton;
    private EditText verifyEdit;

    private TextInputLayout phoneLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout verifyLayout;

    /**
     * Set by the check methods (phone and password trimmed, the code as typed) and read later by
     * the background tasks, so a check must run before each task starts.
     */
    private String phone;
    private String password;
    private String verifyCode;

    private boolean initialized;
    private boolean usernameFlag;
    private boolean passwordFlag;
    /**
     * Holds the saved username and password with their two flags, plus the countdown keys timeback
     * (seconds left) and timeback_start (epoch seconds when the countdown began, 0 when none
     * runs).
     */
    private SharedPreferences prefs;

    /**
     * One timer thread serves the whole activity. Each countdown is a new CountdownTask scheduled
     * on it, and any previous task is cancelled first so two never tick at once.
     */
    private Timer timer;
    private TimerTask countdownTask;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Resume the 90-second resend countdown if it is still running
        if (prefs.getLong("timeback_start", 0) > 0) {
            // Worked example: the countdown started at 1000 s and it is now 1030 s, so 1090 > 1030
            // and timeback becomes 90 - 30 = 60. The new task's first tick comes at once and shows
            // 59.
            if (prefs.getLong("timeback_start", 0) + 90 > System.currentTimeMillis() / 1000) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("timeback", 90 - (int) (System.currentTimeMillis() / 1000 - prefs.getLong("timeback_start", 0)));
                editor.commit();
                if (countdownTask != null)
                    countdownTask.cancel();
                // onPause cancelled the old task, so a fresh one is needed; its delay of 0 greys
                // the button straight away.
                countdownTask = new CountdownTask();
                timer.schedule(countdownTask, 0, 1000);
            } else {
                // The countdown ran out while paused, so the button is offered again.
                offerCodeButton();
            }
        }
    }

    /** The code button as it is when no countdown runs: clickable, offering a code. */
    private void offerCodeButton() {
        verifyButton.setText("获取验证码");
        verifyButton.setClickable(true);
        verifyButton.setBackgroundResource(R.drawable.rect_with_edge_activity_bg);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the ticks stop here; the stored start time stays so that onResume can pick the
        // countdown up again.
        if (countdownTask != null)
            countdownTask.cancel();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mxxxx_reg);

        // An optional message from whoever started this screen is shown once as a toast.
        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        if (content != null)
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();

        initialized = true;

        progressDialog = new ProgressDialog(this);
        dialogHelper = new DialogHelper();

        // Created once here and reused by every countdown the screen starts.
        timer = new Timer();

        phoneEdit = (EditText) findViewById(R.id.edit_name);
        passwordEdit = (EditText) findViewById(R.id.edit_phone);
        verifyButton = (Button) findViewById(R.id.btn_verify);
        verifyEdit = (EditText) findViewById(R.id.et_verify);

        phoneLayout = (TextInputLayout) findViewById(R.id.tl_username);
        passwordLayout = (TextInputLayout) findViewById(R.id.tl_pwd);
        verifyLayout = (TextInputLayout) findViewById(R.id.tl_verify);

        phoneLayout.setErrorEnabled(true);
        passwordLayout.setErrorEnabled(true);
        verifyLayout.setErrorEnabled(true);

        prefs = getSharedPreferences("tlogin_config", MODE_MULTI_PROCESS);
        String username = prefs.getString("username", "");
        String password = prefs.getString("password", "");
        // usernameFlag defaults to true and passwordFlag to false, so with nothing saved only the
        // phone field gets filled, and with an empty string.
        usernameFlag = prefs.getBoolean("username_flag", true);
        passwordFlag = prefs.getBoolean("password_flag", false);

        if (usernameFlag) {
            phoneEdit.setText(username);
        }

        // A saved password brings the username with it, so both fields are filled even when
        // usernameFlag is false.
        if (passwordFlag) {
            phoneEdit.setText(username);
            passwordEdit.setText(password);
        }
    }

    /**
     * Handles the back, submit and code buttons. Each branch stops at the first failed check, and
     * a failed input check leaves its error text on the matching input layout.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backbtn:
                finish();
                break;
            case R.id.edit_submit:
                // The checks run left to right and stop early, so the code is only checked once
                // phone and password pass, and network availability is checked last.
                if (checkPhoneAndPassword() && checkVerifyCode() && NetworkUtils.isNetworkAvailable(this)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    submitRegister();
                }
                break;
            case R.id.btn_verify:
                // Asking for a code also needs a valid password, not just a valid phone number.
                if (checkPhoneAndPassword() && NetworkUtils.isNetworkAvailable(this))
                    requestVerifyCode();
                break;
            default:
                break;
        }
    }

    /**
     * Reports only the first problem, in this order: empty phone, phone shorter than 11
     * characters, phone rejected by PhoneValidator, empty password, password shorter than 6.
     * Example: a phone number that passes all three phone checks, with password 12345, fails only
     * on the password length.
     */
    private boolean checkPhoneAndPassword() {
        boolean valid = false;
        phone = phoneEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();

        if (phone.equals("")) {
            phoneLayout.setError("手机号不能为空！");
        } else if (phone.length() < 11) {
            phoneLayout.setError("位数错误");
        } else if (!PhoneValidator.isMobileNumber(phone)) {
            phoneLayout.setError("非手机号");
        } else if (password.equals("")) {
            passwordLayout.setError("密码不能为空！");
        } else if (password.length() < 6) {
            passwordLayout.setError("最低6位密码");
        } else {
            valid = true;
        }

        return valid;
    }

    private boolean checkVerifyCode() {
        boolean valid = false;
        // Unlike phone and password, the code is not trimmed, so spaces count toward its minimum
        // length of 4.
        verifyCode = verifyEdit.getText().toString();
        if (verifyCode == null || verifyCode.equals("")) {
            verifyLayout.setError("验证码不能为空！");
        } else if (verifyCode.length() < 4) {
            verifyLayout.setError("4位验证码");
        } else {
            valid = true;
        }
        return valid;
    }

    @SuppressLint("NewApi")
    private void requestVerifyCode() {
        SendCodeTask sendCodeTask = new SendCodeTask();
        // From Honeycomb on, the task runs on the thread pool executor rather than the serial
        // default, so it is not queued behind other AsyncTasks; older versions use plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sendCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"", "", ""});
        } else {
            sendCodeTask.execute(new String[]{"", "", ""});
        }
    }

    @SuppressLint("NewApi")
    private void submitRegister() {
        RegisterTask registerTask = new RegisterTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"", "", ""});
        } else {
            registerTask.execute(new String[]{"", "", ""});
        }
    }

    /**
     * Asks for a code for the current phone field. It shows the progress dialog on the UI thread,
     * calls the API off that thread, then dismisses the dialog and passes the LoginData on.
     */
    class SendCodeTask extends AsyncTask {

        private AccountApi apiClient;

        @Override
        protected void onPreExecute() {
            // Each run makes its own API client.
            apiClient = new AccountApi();
            dialogHelper.showProgress(progressDialog, "请稍等...");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestCode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSendCodeResult((LoginData) o);
        }

        protected LoginData requestCode(String... paramsStrs) {
            return apiClient.sendCode(phone, RequestSigner.getTimestamp(MXXXXRegisterA.this));
        }

        protected void onSendCodeResult(LoginData resultData) {
            dialogHelper.dismissProgress(progressDialog);
            handleSendCodeResult(resultData);
        }
    }

    /**
     * Same flow as SendCodeTask, but it submits phone, password and code together to register.
     */
    class RegisterTask extends AsyncTask {

        private AccountApi apiClient;

        @Override
        protected void onPreExecute() {
            apiClient = new AccountApi();
            dialogHelper.showProgress(progressDialog, "请稍等...");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestRegister((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onRegisterResult((LoginData) o);
        }

        protected LoginData requestRegister(String... paramsStrs) {
            return apiClient.register(phone, password, verifyCode, RequestSigner.getTimestamp(MXXXXRegisterA.this));
        }

        protected void onRegisterResult(LoginData resultData) {
            dialogHelper.dismissProgress(progressDialog);
            handleRegisterResult(resultData);
        }
    }

    // Ticks the resend countdown once per second (message 898)
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 898:
                    // While more than 1 second is left, the stored value drops by one and the
                    // greyed, unclickable button shows it. From 2 it drops to 1 and shows 1; the
                    // next tick takes the else branch.
                    if (prefs.getInt("timeback", 0) > 1) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("timeback", prefs.getInt("timeback", 0) - 1);
                        editor.commit();
                        verifyButton.setClickable(false);
                        verifyButton.setBackgroundResource(R.drawable.rect_with_edge_grey);
                        verifyButton.setText(prefs.getInt("timeback", 0) + "秒后可重新获取");
                    } else {
                        // Clearing timeback_start to 0 stops onResume from restarting the
                        // countdown, and the running task then cancels itself.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("timeback_start", 0);
                        editor.commit();
                        offerCodeButton();
                        countdownTask.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the timer thread, so it only posts message 898 and leaves the view changes to the
     * handler on the UI thread.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(898);
        }
    }

    /**
     * A null body does nothing, and a body without a message is shown as a network failure.
     * Otherwise the server message is shown, and code "0" starts a fresh 90-second countdown from
     * now.
     */
    private void handleSendCodeResult(LoginData body) {
        if (body != null) {
            if (body.getMessage() == null) {
                Toast.makeText(MXXXXRegisterA.this, "登陆失败，网络连接异常", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MXXXXRegisterA.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                if ("0".equals(body.getCode())) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("timeback", 90);
                    editor.putLong("timeback_start", System.currentTimeMillis() / 1000);
                    editor.commit();
                    if (countdownTask != null)
                        countdownTask.cancel();
                    countdownTask = new CountdownTask();
                    timer.schedule(countdownTask, 0, 1000);
                }
            }
        }
    }

    private void handleRegisterResult(LoginData body) {
        if (body != null) {
            // Code "0" closes the screen after a long toast. Any other code shows the server
            // message, or the network failure text when there is none. A null body shows nothing.
            if ("0".equals(body.getCode())) {
                Toast.makeText(MXXXXRegisterA.this, "注册成功，请用注册的手机号和密码登录", Toast.LENGTH_LONG).show();
                finish();
            } else {
                if (body.getMessage() == null) {
                    Toast.makeText(MXXXXRegisterA.this, "登陆失败，网络连接异常", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MXXXXRegisterA.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
