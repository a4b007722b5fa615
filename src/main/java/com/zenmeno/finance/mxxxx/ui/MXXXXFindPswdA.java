/*
 * Recovers a password by phone number. The user first requests a verification code, then submits
 * the phone and code, and any password the server returns is written into the password field.
 * onClick validates the input and starts one of two AsyncTasks; each calls AccountApi off the main
 * thread and passes its result to handleVerifyResult or handleFindPasswordResult on the main
 * thread. A successful code request starts a 90-second resend lock stored in the shared
 * "tlogin_config" preferences as a start time in seconds plus a remaining count. A Timer ticks it
 * down once per second through the Handler, and onResume rebuilds the count from the start time.
 */
package com.zenmeno.finance.mxxxx.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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

public class MXXXXFindPswdA extends BaseActivity {
	private EditText phoneInput;
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private boolean rememberUsername;
	private boolean rememberPassword;
	private DialogHelper dialogHelper;
	private EditText passwordField;
	private EditText verifyCodeInput;
	private Button verifyButton;
	private boolean initialized;
	/**
	 * Set by validatePhone and read by both background tasks, so each request sends the number
	 * that was validated last.
	 */
	private String phone;
	/**
	 * Set by validateVerifyCode just before FindPasswordTask starts, and read from that task's
	 * background thread.
	 */
	private String verifyCode;
	/**
	 * One Timer serves the whole activity. onResume and handleVerifyResult both cancel the
	 * previous CountdownTask before scheduling a new one, so only one tick task decrements the
	 * count.
	 */
	private Timer timer;
	private TimerTask countdownTask;
	private TextInputLayout usernameLayout;
	private TextInputLayout verifyLayout;

	@Override
	public void onResume() {
		super.onResume();
		// 开启计时器
		MobclickAgent.onResume(this);
		// The lock resumes only when a start time is recorded and fewer than 90 seconds have
		// passed since it. The start time is 0 before any request and after the countdown ends.
		if (prefs.getLong("timeback2_start2", 0) > 0
				&& prefs.getLong("timeback2_start2", 0) + 90 > System
				.currentTimeMillis() / 1000) {
			editor = prefs.edit();
			// The remaining seconds are recomputed from the saved start time. For example, a start
			// of 1000 s and a current time of 1030 s give 90 - 30 = 60.
			editor.putInt(
					"timeback2",
					(int) (90 - (System.currentTimeMillis() / 1000 - prefs
							.getLong("timeback2_start2", 0))));
			editor.commit();
			if (countdownTask != null) {
				countdownTask.cancel();
			}
			countdownTask = new CountdownTask();
			// Delay 0 makes the first tick fire immediately, then one every 1000 ms.
			timer.schedule(countdownTask, 0, 1000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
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
		setContentView(R.layout.mxxxx_findpswd);

		Intent intent = getIntent();
		String content = intent.getStringExtra("content");
		if (content != null) {
			Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
		}

		initialized = true;

		progressDialog = new ProgressDialog(this);
		dialogHelper = new DialogHelper();

		timer = new Timer();
		phoneInput = (EditText) findViewById(R.id.edit_name);
		passwordField = (EditText) findViewById(R.id.edit_phone);
		verifyButton = (Button) findViewById(R.id.btn_verify);
		verifyCodeInput = (EditText) findViewById(R.id.et_verify);

		usernameLayout = (TextInputLayout) findViewById(R.id.tl_username);
		verifyLayout = (TextInputLayout) findViewById(R.id.tl_verify);
		usernameLayout.setErrorEnabled(true);
		verifyLayout.setErrorEnabled(true);

		// This is the same preferences file the login screen writes. It holds the saved
		// credentials and the countdown keys.
		prefs = getSharedPreferences("tlogin_config",
				android.content.Context.MODE_MULTI_PROCESS);
		String username = prefs.getString("username", "");
		String password = prefs.getString("password", "");
		// When the flags are absent, the username is remembered and the password is not.
		rememberUsername = prefs.getBoolean("username_flag", true);
		rememberPassword = prefs.getBoolean("password_flag", false);

		if (rememberUsername) {
			phoneInput.setText(username);
		}
		// The stored password is what the login screen saves under "password", a
		// UserPreferences.passwordDigest of phone and password.
		if (rememberPassword) {
			phoneInput.setText(username);
			passwordField.setText(password);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			// 返回
			case R.id.backbtn:
				finish();
				break;
			// 获取验证码
			case R.id.btn_verify:

				// && short-circuits, so the connectivity check runs only after the phone passes
				// validation.
				if (validatePhone() && NetworkUtils.isNetworkAvailable(this)) {
					requestVerifyCode();
				}
				break;
			// 提交按钮
			case R.id.edit_submit:
				if (validatePhone() && validateVerifyCode()
						&& NetworkUtils.isNetworkAvailable(this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The soft keyboard is hidden before the progress dialog appears.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					startFindPassword();
				}
				break;
		}
	}

	/**
	 * Trims the phone text and keeps it in phone for the tasks. Shows only the first failing check
	 * on usernameLayout: empty, fewer than 11 characters, then PhoneValidator rejection. Returns
	 * true only when all three checks pass.
	 */
	private boolean validatePhone() {
		phone = phoneInput.getText().toString().trim();
		if (phone.equals("")) {
			usernameLayout.setError("账号不能为空！");
			return false;
		} else if (phone.length() < 11) {
			usernameLayout.setError("位数错误");
			return false;
		} else if (!PhoneValidator.isMobileNumber(phone)) {
			usernameLayout.setError("非手机号");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The code text is not trimmed. It is rejected when empty or shorter than 4 characters, and
	 * nothing limits its length or content beyond that.
	 */
	private boolean validateVerifyCode() {
		verifyCode = verifyCodeInput.getText().toString();
		if (verifyCode == null || verifyCode.equals("")) {
			verifyLayout.setError("验证码不能为空！");
			return false;
		} else if (verifyCode.length() < 4) {
			verifyLayout.setError("4位验证码");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * run() executes on the Timer thread, so it only posts message 898 and leaves every view
	 * change to the Handler on the main thread.
	 */
	class CountdownTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(898);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 计时器
				case 898:
					// While more than 1 second remains, each tick decrements timeback2, keeps the
					// button unclickable and grey, and shows the new count; for example, 60
					// becomes 59.
					if (prefs.getInt("timeback2", 0) > 1) {
						editor = prefs.edit();
						editor.putInt("timeback2",
								prefs.getInt("timeback2", 0) - 1);
						editor.commit();
						verifyButton.setClickable(false);
						verifyButton
								.setBackgroundResource(R.drawable.rect_with_edge_grey);
						verifyButton.setText(prefs.getInt("timeback2", 0)
								+ "秒后可重新获取");
					} else {
						// 时间到
						editor = prefs.edit();
						// Clearing the start time stops onResume from restarting the lock. The
						// button is re-enabled and only this tick task is cancelled; the Timer
						// stays usable for the next request.
						editor.putLong("timeback2_start2", 0);
						editor.commit();
						verifyButton.setText("获取验证码");
						verifyButton.setClickable(true);
						verifyButton
								.setBackgroundResource(R.drawable.rect_with_edge_activity_bg);
						countdownTask.cancel();
					}
					break;
			}
		}

	};

	@SuppressLint("NewApi")
	private void requestVerifyCode() {
		VerifyCodeTask task = new VerifyCodeTask();
		// On API 11 and later the task runs on the thread pool, not the serial executor, so it
		// does not queue behind other AsyncTasks. The task reads the phone field rather than these
		// string arguments.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "", "");
		} else {
			task.execute("", "", "");
		}
	}

	@SuppressLint("NewApi")
	private void startFindPassword() {
		FindPasswordTask task = new FindPasswordTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "", "");
		} else {
			task.execute("", "", "");
		}
	}

	/**
	 * Shows the progress dialog, then requests a code for phone in the background with a
	 * RequestSigner timestamp. Back on the main thread, it dismisses the dialog and hands the
	 * result to handleVerifyResult.
	 */
	class VerifyCodeTask extends AsyncTask<String, Void, LoginData> {
		private AccountApi apiClient;

		@Override
		protected void onPreExecute() {
			apiClient = new AccountApi();
			dialogHelper.showProgress(progressDialog, "请稍等...");
		}

		@Override
		protected LoginData doInBackground(String... params) {
			return fetchVerifyCode(params);
		}

		@Override
		protected void onPostExecute(LoginData result) {
			deliverResult(result);
		}

		protected LoginData fetchVerifyCode(String... params) {
			return apiClient.sendVerifyCode(phone,
					RequestSigner.getTimestamp(MXXXXFindPswdA.this));
		}

		protected void deliverResult(LoginData result) {
			dialogHelper.dismissProgress(progressDialog);
			handleVerifyResult(result);
		}
	}

	/**
	 * Follows the same sequence as VerifyCodeTask, but sends phone and verifyCode to
	 * retrievePassword and reports to handleFindPasswordResult.
	 */
	class FindPasswordTask extends AsyncTask<String, Void, LoginData> {
		private AccountApi apiClient;

		@Override
		protected void onPreExecute() {
			apiClient = new AccountApi();
			dialogHelper.showProgress(progressDialog, "请稍等...");
		}

		@Override
		protected LoginData doInBackground(String... params) {
			return fetchPassword(params);
		}

		@Override
		protected void onPostExecute(LoginData result) {
			deliverResult(result);
		}

		protected LoginData fetchPassword(String... params) {
			return apiClient.retrievePassword(phone, verifyCode,
					RequestSigner.getTimestamp(MXXXXFindPswdA.this));
		}

		protected void deliverResult(LoginData result) {
			dialogHelper.dismissProgress(progressDialog);
			handleFindPasswordResult(result);
		}
	}

	/**
	 * A null result shows nothing. A result without a message shows the network-failure toast.
	 * Otherwise the server message is shown, and code "0" starts the lock by saving 90 and the
	 * current time in seconds, then restarting the tick task.
	 */
	private void handleVerifyResult(LoginData data) {
		if (data == null) {
		} else {
			if (data.getMessage() == null) {
				Toast.makeText(this, "登陆失败，网络连接异常", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, data.getMessage(), Toast.LENGTH_SHORT).show();
				if ("0".equals(data.getCode())) {
					editor = prefs.edit();
					editor.putInt("timeback2", 90);
					editor.putLong("timeback2_start2",
							System.currentTimeMillis() / 1000);
					editor.commit();
					if (countdownTask != null) {
						countdownTask.cancel();
					}
					countdownTask = new CountdownTask();
					timer.schedule(countdownTask, 0, 1000);
				}
			}
		}
	}

	/**
	 * Code "0" with a non-null password fills passwordField and shows a long toast. Other codes
	 * show the server message, or the network-failure toast when there is none. A null result does
	 * nothing.
	 */
	private void handleFindPasswordResult(LoginData data) {
		if (data == null) {
		} else {
			if ("0".equals(data.getCode())) {
				if (data.getUser().getPassword() != null) {
					Toast.makeText(this, "密码找回成功，已显示",
							Toast.LENGTH_LONG).show();
					passwordField.setText(data.getUser().getPassword());
				}
			} else {
				if (data.getMessage() == null) {
					Toast.makeText(this, "登陆失败，网络连接异常",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, data.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
