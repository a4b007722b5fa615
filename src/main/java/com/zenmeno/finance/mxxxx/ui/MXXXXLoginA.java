/*
 * Login screen. It validates a phone number and password and signs in through AccountApi on a
 * background AsyncTask. On success it writes the account fields into the shared "tlogin_config"
 * preferences that the other account screens read, then closes. The options menu leads to
 * registration and the find-password button to password recovery. A radio group toggles
 * realAccount, while the login call itself takes only phone, password and a timestamp.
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
import android.support.design.widget.TextInputLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.DialogHelper;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.mxxxx.api.AccountApi;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.mxxxx.util.PhoneValidator;
import com.zenmeno.finance.mxxxx.model.LoginData;

public class MXXXXLoginA extends BaseActivity {
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;
	private DialogHelper dialogHelper;
	private EditText phoneInput;
	private EditText passwordInput;
	private RadioGroup loginTypeGroup;
	private String phone;
	private String password;
	private boolean realAccount;
	private TextInputLayout phoneLayout;
	private TextInputLayout passwordLayout;
	private SharedPreferences.Editor editor;
	View snackbarAnchor;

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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mxxxx_register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This starts true so the home and register items report the event as handled; only the
		// default branch asks the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.menu_register:
				startActivity(new Intent(this, MXXXXRegisterA.class));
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
		setContentView(R.layout.mxxxx_login);

		Intent intent = getIntent();
		String content = intent.getStringExtra("content");
		snackbarAnchor = findViewById(R.id.snackbarPosition);
		if (content != null) {
			Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
		}

		// realAccount defaults to real until the radio listener reports another selection.
		realAccount = true;

		progressDialog = new ProgressDialog(this);
		dialogHelper = new DialogHelper();

		phoneInput = (EditText) findViewById(R.id.edit_phone);
		passwordInput = (EditText) findViewById(R.id.edit_pwd);

		phoneLayout = (TextInputLayout) findViewById(R.id.tl_phone);
		passwordLayout = (TextInputLayout) findViewById(R.id.tl_pwd);
		phoneLayout.setErrorEnabled(true);
		passwordLayout.setErrorEnabled(true);

		prefs = getSharedPreferences("tlogin_config",
				android.content.Context.MODE_MULTI_PROCESS);

		loginTypeGroup = (RadioGroup) findViewById(R.id.login_type_rg);
		loginTypeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
							case R.id.real_rb:
								realAccount = true;
								break;
							case R.id.simu_rb:
								realAccount = false;
								break;
						}
					}
				});
	}

	/**
	 * Login starts only after validation passes and NetworkUtils reports a connection. &&
	 * short-circuits, so a bad field skips the connectivity check.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			// 找回密码
			case R.id.btn_findpswd:
				startActivity(new Intent(this, MXXXXFindPswdA.class));
				break;
			// 返回
			case R.id.backbtn:
				finish();
				break;
			// 登陆按钮
			case R.id.edit_submit:
				if (validateInput() && NetworkUtils.isNetworkAvailable(this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					startLogin();
				}
				break;
		}
	}

	/**
	 * Keeps the trimmed phone and password for LoginTask and reports only the first failure: empty
	 * phone, fewer than 11 characters, PhoneValidator rejection, empty password, then a password
	 * shorter than 6 characters. Returns a boxed Boolean, which onClick unboxes in its && test.
	 */
	private Boolean validateInput() {
		phone = phoneInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		if (phone.equals("")) {
			phoneLayout.setError("手机号不能为空！");
			return false;
		} else if (phone.length() < 11) {
			phoneLayout.setError("位数错误");
			return false;
		} else if (!PhoneValidator.isMobileNumber(phone)) {
			phoneLayout.setError("非手机号");
			return false;
		} else if (password.equals("")) {
			passwordLayout.setError("密码不能为空！");
			return false;
		} else if (password.length() < 6) {
			passwordLayout.setError("最低6位密码");
			return false;
		} else {
			return true;
		}
	}

	@SuppressLint("NewApi")
	private void startLogin() {
		LoginTask task = new LoginTask();
		// On API 11 and later the task runs on the thread pool rather than the serial AsyncTask
		// executor. The task reads the phone and password fields, not these arguments.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "", "");
		} else {
			task.execute("", "", "");
		}
	}

	/**
	 * Shows the progress dialog, then logs in off the main thread with phone, password and a
	 * RequestSigner timestamp. Back on the main thread, it dismisses the dialog and passes the
	 * result to handleLoginResult.
	 */
	class LoginTask extends AsyncTask<String, Void, LoginData> {
		private AccountApi apiClient;

		@Override
		protected void onPreExecute() {
			apiClient = new AccountApi();
			dialogHelper.showProgress(progressDialog, "验证中...");
		}

		@Override
		protected LoginData doInBackground(String... params) {
			return fetchLogin(params);
		}

		@Override
		protected void onPostExecute(LoginData result) {
			deliverResult(result);
		}

		protected LoginData fetchLogin(String... params) {
			return apiClient.login(getContext(), phone, password, RequestSigner.getTimestamp(MXXXXLoginA.this));
		}

		protected void deliverResult(LoginData result) {
			dialogHelper.dismissProgress(progressDialog);
			handleLoginResult(result);
		}
	}

	/**
	 * A null result does nothing. Code "0" always saves the phone and a password digest, then
	 * copies user fields by server type: type "1" also saves adviser and chat fields and closes
	 * the screen, and type "21" saves the key and closes the screen. Any other type saves only the
	 * credentials and stays open. Nonzero codes show the server message, or the network-failure
	 * toast when there is none.
	 */
	private void handleLoginResult(LoginData data) {
		if (data == null) {
		} else {
			if ("0".equals(data.getCode())) {
				editor = prefs.edit();
				editor.putString("username", phone);
				// The saved value is UserPreferences.passwordDigest of phone and password, not the
				// typed text.
				editor.putString("password", UserPreferences.passwordDigest(phone, password));
				if ("1".equals(data.getUser().getType())) {
					editor.putString("user_id", data.getUser().getUserId());
					editor.putString("adviser_id", data.getUser().getAdviserId());
					editor.putString("name", data.getUser().getName());
					editor.putString("avatar_small", data.getUser().getAvatarSmall());
					editor.putString("avatar_original", data.getUser().getAvatarOriginal());
					editor.putString("avatar", data.getUser().getAvatar());
					editor.putString("token", data.getUser().getToken());
					// The stored local type is "1" for server type "1" and "2" for server type
					// "21".
					editor.putString("type", "1");
					// Chat fields are written only when the response includes a chat user;
					// chat_user_id takes that user's name.
					if (data.getChatUser() != null) {
						editor.putString("chat_user_id", data.getChatUser().getName());
						editor.putString("avatar_small_2", data.getChatUser().getAvatarSmall());
						editor.putString("avatar", data.getUser().getAvatar());
						editor.putString("avatar_original_2",
								data.getChatUser().getAvatarOriginal());
					}
					// finish() only schedules teardown, so the commit below still runs for this
					// branch.
					finish();
				} else if ("21".equals(data.getUser().getType())) {
					editor.putString("user_id", data.getUser().getUserId());
					editor.putString("token", data.getUser().getToken());
					editor.putString("key", data.getUser().getKey());
					editor.putString("name", data.getUser().getName());
					editor.putString("avatar_small", data.getUser().getAvatarSmall());
					editor.putString("avatar_original", data.getUser().getAvatarOriginal());
					editor.putString("avatar", data.getUser().getAvatar());
					editor.putString("type", "2");
					finish();
				}
				// commit() writes synchronously, so the saved name is in place when MXXXXListA
				// reads it on its next resume.
				editor.commit();
			} else {
				if (data.getMessage() == null) {
					Toast.makeText(this, "登录失败，网络连接异常",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, data.getMessage(), Toast.LENGTH_SHORT)
							.show();

				}
			}
		}

	}
}
