/*
 * Runs the profile screen: each resume shows the stored name and, when one is recorded, the saved
 * avatar, and taps open an avatar popup, the name and password screens, or log out. An avatar
 * change goes from the popup to takePhoto or pickPicture, then onActivityResult sends the result
 * to a square crop, copies the crop into the temp avatar file and uploads it with ImageShareTask.
 * messageHandler gets the upload result, records the URL and calls modifyAvatar, whose signed
 * server call lets SaveAvatarTask download and show the image. The imageUri field carries the crop
 * target between these calls.
 */
package com.zenmeno.finance.mxxxx.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.common.upload.ImageShareTask;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.DialogHelper;
import com.zenmeno.finance.common.util.ImageLoader;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.a0000.widget.CircleImageView;
import com.zenmeno.finance.mxxxx.api.AccountApi;
import com.zenmeno.finance.mxxxx.model.UserAvatar;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.mxxxx.photo.PicturePopupWindow;

import java.io.FileNotFoundException;
import java.io.InputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 账户管理--个人资料
 */
public class MXXXXUserA extends BaseActivity {
    /**
     * 选择本地图片
     */
    public static final int REQUEST_CODE_PICK_PICTURE = 2;
    /**
     * 头像裁剪
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 3;
    // 拍照
    public static final int REQUEST_CODE_TAKE_PHOTO = 1;
    // 头像
    private CircleImageView avatarView;
    private DialogHelper dialogHelper;
    private ProgressDialog progressDialog;
    /**
     * Crop target set by takePhoto or the gallery branch and read back when the crop result
     * arrives, so one of them must run first in the same flow.
     */
    private Uri imageUri;
    /**
     * Opened in onCreate on "tlogin_config"; it supplies the shown name, the login fields blanked
     * on logout, and user_id and token for UserInfoLoadTask.
     */
    private SharedPreferences prefs;
    private TextView nameText;
    // 弹出照片对话框
    private PicturePopupWindow avatarPopup;


    // 照片菜单项
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // 拍照
                case R.id.btn_take_photo:
                    takePhoto();
                    break;
                // 从相册中选择
                case R.id.btn_pick_photo:
                    pickPicture();
                    break;
            }
            // Runs after every click in the popup, including ids neither case matches, so the
            // popup always closes.
            avatarPopup.dismiss();
        }
    };
    // 消息处理
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only AVATAR_UPLOADED (960) is handled. For it, msg.obj must be a UserAvatar, or the cast throws.
            switch (msg.what) {
                case ImageShareTask.AVATAR_UPLOADED:
                    UserAvatar info = (UserAvatar) msg.obj;
                    // Any state other than "SUCCESS" is shown to the user as the toast text
                    // itself.
                    if (info.getState().equals("SUCCESS")) {
                        // The URL is stored before the server is told, so the next onResume checks
                        // the new value even if modifyAvatar fails.
                        UserPreferences.setAvatar(getContext(), info.getUrl());
                        modifyAvatar(getContext(), info.getUrl());
                    } else {
                        showToast(info.getState());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // With no stored name, the screen shows "0".
        nameText.setText(prefs.getString("name", "0"));
        if (!"0".equals(UserPreferences.getAvatar(getContext()))) {
            // The image is read from the local avatar location that SaveAvatarTask downloads into,
            // not from the stored URL.
            Bitmap bitmap = ImageLoader.loadBitmap(getContext(), UserPreferences.getUserAvatar(getContext()));
            // A missing or unreadable file leaves the view's current image in place.
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 启用返回按钮
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mxxxx_usera);

        nameText = (TextView) findViewById(R.id.name);
        avatarView = (CircleImageView) findViewById(R.id.avatar);

        dialogHelper = new DialogHelper();
        progressDialog = new ProgressDialog(this);
        // MODE_MULTI_PROCESS makes each getSharedPreferences call reload the file, so values
        // written by another process are seen.
        prefs = getSharedPreferences("tlogin_config", MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        avatarPopup = new PicturePopupWindow((AppCompatActivity) getContext(), popupClickListener);
    }

    /**
     * 点击事件
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // 更改头像
            case R.id.change_avatar:
            // Both the "change avatar" row and the avatar image fall through to the same popup,
            // anchored at the bottom centre of ll_layout.
            case R.id.avatar:
                avatarPopup.showAtLocation((View) findViewById(R.id.ll_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            // 更改昵称
            case R.id.change_name:
                startActivity(new Intent(getContext(), MXXXXChangeName.class));
                break;
            // 更改密码
            case R.id.change_pwd:
                startActivity(new Intent(getContext(), MXXXXChangePswd.class));
                break;
            // 退出
            case R.id.btn_logout:
                // finish runs at once; the load task started inside clearCredentials keeps running
                // after the screen closes.
                clearCredentials();
                finish();
                break;
        }
    }

    /**
     * 清空用户信息
     */
    private void clearCredentials() {
        // The task reads user_id and token later on a worker thread; neither is among the four
        // keys blanked below, so this order does not change what it sends.
        fetchUserInfo();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", "");
        editor.putString("password", "");
        editor.putString("trading_username", "");
        editor.putString("trading_password", "");
        // commit writes synchronously, so the blanked fields are on disk before finish.
        editor.commit();
    }

    @SuppressLint("NewApi")
    private void fetchUserInfo() {
        UserInfoLoadTask task = new UserInfoLoadTask();
        // From Honeycomb on, the thread pool lets the task run beside other AsyncTasks instead of
        // waiting behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The two empty strings reach loadUserInfo, which does not read its parameters.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "");
        } else {
            task.execute("", "");
        }
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        // The camera writes its full photo to the local avatar file; the crop step then overwrites
        // that same file.
        imageUri = ImageLoader.getFileUri(UserPreferences.getUserAvatar(getContext()));

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * 选择图片
     */
    public void pickPicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only openable image content is offered, so the returned Uri can be opened as a stream by
        // the crop activity.
        intent.setType("image/*");
        ((AppCompatActivity) getContext()).startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
    }

    /**
     * 选择、拍照 后
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 拍照
            case REQUEST_CODE_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {// 相机
                    // The camera branch crops imageUri in place: input and output are the same
                    // Uri, and return-data is also requested.
                    Intent intent1 = new Intent("com.android.camera.action.CROP");
                    intent1.setDataAndType(imageUri, "image/*");
                    intent1.putExtra("scale", true);
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent1.putExtra("aspectX", 1);
                    intent1.putExtra("aspectY", 1);
                    // aspectX/aspectY of 1 with outputX/outputY of 150 ask for a 150 by 150
                    // square.
                    intent1.putExtra("outputX", 150);
                    intent1.putExtra("outputY", 150);
                    intent1.putExtra("return-data", true);
                    startActivityForResult(intent1, REQUEST_CODE_CROP_IMAGE);
                }
                break;
            // 选择系统图片
            case REQUEST_CODE_PICK_PICTURE:
                if (resultCode == RESULT_OK) {// 图库照片
                    // The picked content is only read: from here imageUri points at the temp
                    // avatar file, where the crop output is sent and the crop branch reads it.
                    imageUri = ImageLoader.getFileUri(UserPreferences.getUserAvatarTemp(getContext()));
                    Intent intent2 = new Intent("com.android.camera.action.CROP");
                    // The crop input is the picked content Uri from data, while output goes to the
                    // temp file set just above.
                    intent2.setDataAndType(data.getData(), "image/*");
                    intent2.putExtra("scale", true);
                    intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent2.putExtra("aspectX", 1);
                    intent2.putExtra("aspectY", 1);
                    intent2.putExtra("outputX", 150);
                    intent2.putExtra("outputY", 150);
                    startActivityForResult(intent2, REQUEST_CODE_CROP_IMAGE);
                }
                break;
            // 裁剪后返回
            case REQUEST_CODE_CROP_IMAGE:
                if (resultCode == RESULT_OK) {
                    InputStream in = null;
                    try {
                        // A null imageUri means no earlier step set a crop target, so a toast is
                        // shown and nothing is uploaded.
                        if (imageUri != null) {
                            in = this.getContentResolver().openInputStream(imageUri);
                            // The crop output is decoded and re-saved to the temp avatar file,
                            // which is the file shareAvatarImage uploads; for the camera branch
                            // this copies the avatar file to the temp one.
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            ImageLoader.saveBitmap(bitmap, UserPreferences.getUserAvatarTemp(getContext()));
                            shareAvatarImage();
                        } else {
                            showToast("照片捕获失败！");
                        }
                    } catch (FileNotFoundException e) {
                        // A missing file is only logged; no upload starts and no message is shown.
                        e.printStackTrace();
                    } finally {
                        // The stream is closed whenever it was opened, and close errors are
                        // ignored.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception e2) {

                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 上传
     */
    private void shareAvatarImage() {
        // Uploads the temp avatar file and reports back through messageHandler.
        ImageShareTask task = new ImageShareTask(getContext(), messageHandler, "image", "share", null,
                UserPreferences.getUserAvatarTemp(getContext()), 0, null);
        task.start();
    }

    public void modifyAvatar(final Context context, final String avatar) {
        // The nonce is a timestamp, and verify signs userId, avatar URL, token and nonce joined
        // with no separator in that order; for example "12", "u", "t" and "99" are signed as
        // "12ut99".
        String nonce = RequestSigner.getTimestamp(context);
        String verify = RequestSigner.sign(UserPreferences.getUserId(context) + avatar
                + UserPreferences.getToken(context) + nonce);
        NetworkClient.getService().modifyAvatar("YOUR_APP_KEY", UserPreferences.getUserId(context), avatar,
                UserPreferences.getToken(context), nonce, verify, new Callback<RestModel.CommonResponse>() {
                    @Override
                    public void success(RestModel.CommonResponse common, Response response) {
                        // Only a non-null body with code "0" triggers the local save; any other
                        // code and any failure change nothing, so the old local image stays.
                        if (common != null && "0".equals(common.getCode())) {
                            saveAvatar(avatar);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                    }
                });

    }

    private void saveAvatar(String avatar) {
        SaveAvatarTask task = new SaveAvatarTask();
        // Strictly greater than Honeycomb, so on that exact version execute() is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{avatar});
        } else {
            task.execute(new String[]{avatar});
        }
    }

    /**
     * Downloads the new avatar URL into the local avatar file on a worker thread, then on the UI
     * thread reloads it into avatarView and confirms with a toast.
     */
    class SaveAvatarTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... keys) {
            ImageLoader.downloadImage(getContext(), keys[0], UserPreferences.getUserAvatar(getContext()));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, which lets onAvatarSaved touch avatarView.
            onAvatarSaved(result);
        }

        protected void onAvatarSaved(Void result) {
            super.onPostExecute(result);
            Bitmap bitmap = ImageLoader.loadBitmap(getContext(), UserPreferences.getUserAvatar(getContext()));
            avatarView.setImageBitmap(bitmap);
            showToast("头像修改成功！");
        }
    }

    /**
     * Loads account info using user_id and token from prefs; the api object is built in
     * onPreExecute on the UI thread before doInBackground uses it.
     */
    class UserInfoLoadTask extends AsyncTask<String, Integer, String> {
        private AccountApi userInfoApi;

        @Override
        protected String doInBackground(String... params) {
            return loadUserInfo(params);
        }

        protected String loadUserInfo(String... params) {
            // Missing user_id or token are sent as empty strings.
            return userInfoApi.loadUserInfo(prefs.getString("user_id", ""),
                    prefs.getString("token", ""), RequestSigner.getTimestamp(MXXXXUserA.this));
        }

        @Override
        protected void onPreExecute() {
            userInfoApi = new AccountApi();
        }

    }
}
