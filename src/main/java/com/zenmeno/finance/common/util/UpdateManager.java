/*
 * Checks for an update and then drives the download in three steps that share this object's
 * fields. checkUpdate stores the application context and sends the signed check. offer stores the
 * package address and shows the dialog. The main-thread handler runs download when MSG_DOWNLOAD
 * arrives. download reads both stored fields, so MSG_DOWNLOAD may only be sent after an offer has
 * been shown.
 */
package com.zenmeno.finance.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the server for the newest version (check.php). When it is newer than this one, a dialog
 * offers the update; confirming hands a Handler to the UpdateListener (which may first ask for
 * storage permission), and message 2 on that Handler downloads the package with the system's
 * download manager, into the public Downloads folder.
 */
public class UpdateManager {

    /** Message that starts the download. */
    public static final int MSG_DOWNLOAD = 2;

    /**
     * The host can run its own steps here and then send MSG_DOWNLOAD to the given handler itself;
     * without a listener, the dialog sends the message directly.
     */
    public interface UpdateListener {
        void onUpdateConfirmed(Handler handler);
    }

    private UpdateListener listener;
    private Context context;
    private String apkUrl;

    /**
     * Bound to the main looper, so the download is always enqueued on the main thread, whatever
     * thread posts the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DOWNLOAD) {
                download();
            }
        }
    };

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Checks for a newer version. With showLatest, also says when this one is the newest or the
     * check failed.
     */
    public void checkUpdate(final Activity activity, final boolean showLatest) {
        // The application context is kept rather than the activity, so a later download does not
        // hold a closed screen.
        this.context = activity.getApplicationContext();
        final String version = new AppConfig().getVersionName();
        String pkg = activity.getPackageName();
        String time = RequestSigner.getTimestamp(activity);
        // The key is the MD5 of package, "android", version name and time joined with no
        // separator; these are the same values sent as parameters.
        String key = RequestSigner.sign(pkg + "android" + version + time);
        NetworkClient.getService().checkUpdate("YOUR_APP_KEY", pkg, "android", version, time, key,
                new Callback<RestModel.VersionInfo>() {
                    @Override
                    public void success(RestModel.VersionInfo info, Response response) {
                        // Only an answer with code "0" and a higher version leads to the dialog;
                        // everything else counts as up to date.
                        if (info != null && "0".equals(info.code) && isNewer(info.version, version)) {
                            offer(activity, info);
                        } else if (showLatest) {
                            Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (showLatest) {
                            Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /** Versions compare as the number their digits make, "1.2.10" as 1210. */
    static boolean isNewer(String offered, String current) {
        try {
            // All non-digits are dropped first: "2.0.1" becomes 201 and beats "2.0.0" at 200. A
            // version with no digits leaves empty text, whose NumberFormatException returns false,
            // as a null does.
            return Long.parseLong(offered.replaceAll("\\D", "")) > Long.parseLong(current.replaceAll("\\D", ""));
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    private void offer(Activity activity, RestModel.VersionInfo info) {
        // The answer can arrive while the screen is closing; then no dialog is shown.
        if (activity.isFinishing()) {
            return;
        }
        apkUrl = info.url;
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + info.version)
                .setMessage(info.msg)
                .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onUpdateConfirmed(handler);
                        } else {
                            handler.sendEmptyMessage(MSG_DOWNLOAD);
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void download() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        // Saved as the package name plus ".apk" in the public Downloads folder; the system
        // notification stays visible during the download and after it completes.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                context.getPackageName() + ".apk");
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
