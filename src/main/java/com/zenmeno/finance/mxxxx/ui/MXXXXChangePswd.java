/*
 * Changes the signed-in user's password. Before anything is sent, the typed old password must be
 * non-empty and its digest, made with the stored username, must equal the digest stored under
 * "password" in "tlogin_config". The new password must also be non-empty. A background task then
 * calls AccountApi.updatePassword with the token, user_id and a signing timestamp. On code "0" a
 * new digest is stored and the screen closes. Otherwise the server message or a toast is shown.
 */
package com.zenmeno.finance.mxxxx.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.DialogHelper;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.mxxxx.api.AccountApi;
import com.zenmeno.finance.mxxxx.model.LoginData;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

public class MXXXXChangePswd extends BaseActivity
{
    private DialogHelper helper;
    private EditText oldPasswordInput, newPasswordInput;
    private TextInputLayout oldPasswordLayout, newPasswordLayout;
    private SharedPreferences prefs;
    private ProgressDialog progressDialog;

    public void onResume(){

        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause(){

        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_ok:
                if (validateInput())
                    submitPassword(newPasswordInput.getText().toString());
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Checks run in order, and the first failure sets its field's error and stops. A wrong old
     * password is therefore reported before an empty new one.
     */
    private boolean validateInput()
    {
        if (oldPasswordInput.getText().toString() == null || "".equals(oldPasswordInput.getText().toString()))
        {
            oldPasswordLayout.setError("不能为空");
            return false;
        }
        // Only a digest is stored, so the typed old password is run through
        // UserPreferences.passwordDigest with the stored username and compared as a string.
        if (!prefs.getString("password", "").equals(
                UserPreferences.passwordDigest(prefs.getString("username", ""), oldPasswordInput.getText().toString())))
        {
            oldPasswordLayout.setError("与原密码不符");
            return false;
        }
        if (newPasswordInput.getText().toString() == null || "".equals(newPasswordInput.getText().toString()))
        {
            newPasswordLayout.setError("不能为空");
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mxxxx_changepswd);
        helper = new DialogHelper();
        progressDialog = new ProgressDialog(this);
        prefs = this.getSharedPreferences("tlogin_config", MODE_MULTI_PROCESS);
        oldPasswordInput = (EditText) findViewById(R.id.et_oldpswd);
        newPasswordInput = (EditText) findViewById(R.id.et_newpswd);
        oldPasswordLayout = (TextInputLayout) findViewById(R.id.tl_oldpswd);
        newPasswordLayout = (TextInputLayout) findViewById(R.id.tl_newpswd);
        oldPasswordLayout.setErrorEnabled(true);
        newPasswordLayout.setErrorEnabled(true);
    }

    /**
     * Same executor choice as for the name change. Only params[0], the new password, is read.
     */
    @SuppressLint("NewApi")
    private void submitPassword(String password)
    {
        PasswordUpdateTask task = new PasswordUpdateTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, password, "", "");
        else
            task.execute(password, "", "");
    }

    /**
     * The digest saved on success is built from the password in the server's reply, not from the
     * typed field. Later old-password checks therefore match whatever the server returned.
     */
    private void onChangeResult(LoginData data)
    {
        if (data != null)
        {
            if (!"0".equals(data.getCode()))
            {
                if (data.getMessage() == null)
                    Toast.makeText(this, "登陆失败，网络连接异常", Toast.LENGTH_SHORT).show();
                else
                    newPasswordLayout.setError(data.getMessage());
            }
            else
            {
                Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
                prefs.edit().putString("password",
                        UserPreferences.passwordDigest(prefs.getString("username", ""), data.getUser().getPassword())).commit();
                this.finish();
            }
        }
    }

    /**
     * The task follows the same order: onPreExecute creates the api and shows progress on the main
     * thread, the request runs in the background, and onPostExecute closes the dialog and passes
     * the result on.
     */
    class PasswordUpdateTask extends AsyncTask<String, Void, LoginData>
    {
        private AccountApi api;

        @Override
        protected LoginData doInBackground(String... params)
        {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(LoginData data)
        {
            onResult(data);
        }

        protected LoginData sendRequest(String... params)
        {
            // The new password is sent as typed. The token and user_id are read from prefs when
            // the request is made.
            return api.updatePassword(prefs.getString("token", ""), prefs.getString("user_id", ""), params[0], RequestSigner.getTimestamp(MXXXXChangePswd.this));
        }

        @Override
        protected void onPreExecute()
        {
            api = new AccountApi();
            helper.showProgress(progressDialog, "验证中...");
        }

        protected void onResult(LoginData data)
        {
            helper.dismissProgress(progressDialog);
            onChangeResult(data);
        }
    }

}
