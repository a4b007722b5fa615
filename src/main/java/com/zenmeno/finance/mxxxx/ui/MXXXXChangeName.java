/*
 * Renames the signed-in user. The OK menu item checks that the name is not empty, then a
 * background task calls AccountApi.updateName with the token and user_id from "tlogin_config" and
 * a signing timestamp. On code "0" the returned name is stored under "name" and the screen closes.
 * Any other code shows the server message under the field, or a toast if there is none. The resume
 * and pause hooks report the screen to MobclickAgent.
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

public class MXXXXChangeName extends BaseActivity
{
    private DialogHelper helper;
    private SharedPreferences prefs;
    private EditText nameInput;
    private TextInputLayout nameLayout;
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
                    submitName(nameInput.getText().toString());
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private boolean validateInput()
    {
        // Only an empty string is rejected, so a name of spaces, such as "  ", is sent.
        if (nameInput.getText().toString() == null || "".equals(nameInput.getText().toString()))
        {
            nameLayout.setError("不能为空");
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mxxxx_changename);
        nameInput = (EditText) findViewById(R.id.et_newname);
        nameLayout = (TextInputLayout) findViewById(R.id.tl_newname);
        nameLayout.setErrorEnabled(true);
        helper = new DialogHelper();
        progressDialog = new ProgressDialog(this);
        prefs = this.getSharedPreferences("tlogin_config", MODE_MULTI_PROCESS);
    }

    /**
     * From HONEYCOMB on, the task is put on the thread pool instead of the default serial
     * executor. Only params[0] is read, so the two "" arguments have no effect.
     */
    @SuppressLint("NewApi")
    private void submitName(String name)
    {
        NameUpdateTask task = new NameUpdateTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name, "", "");
        else
            task.execute(name, "", "");
    }

    /**
     * A null result shows nothing, and the progress dialog has already been closed by onResult. On
     * success the name saved is the one the server returned, not the typed text.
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
                    nameLayout.setError(data.getMessage());
            }
            else
            {
                Toast.makeText(this, "昵称修改成功", Toast.LENGTH_SHORT).show();
                prefs.edit().putString("name", data.getUser().getName()).commit();
                this.finish();
            }
        }
    }

    /**
     * onPreExecute runs on the main thread, creates the api and shows the progress dialog.
     * doInBackground makes the request off the main thread. onPostExecute returns to the main
     * thread, closes the dialog and passes the result to onChangeResult.
     */
    class NameUpdateTask extends AsyncTask<String, Void, LoginData>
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
            // params[0] is the new name. The token and user_id are read from prefs when the
            // request is made.
            return api.updateName(prefs.getString("token", ""), prefs.getString("user_id", ""), params[0], RequestSigner.getTimestamp(MXXXXChangeName.this));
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
