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

import com.zenmeno.finance.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update check: asks the update server for the newest version of the app and, when it is newer
 * than the installed one, offers it in a dialog. A confirmed update is downloaded by the system's
 * DownloadManager into the public Downloads folder. A listener, when set, runs a step first (MainA:
 * the storage permission) and continues the download by sending message 2 to the handler it gets.
 */
public class UpdateManager {

    static final String UPDATE_URL = "http://htmdata.finance-portal.example/portal/16/update/android.php";
    /** The message that starts the download. */
    public static final int MSG_DOWNLOAD = 2;

    public interface UpdateListener {
        void onUpdateConfirmed(Handler handler);
    }

    private UpdateListener listener;

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the check in the background. showLatest: also say so when the installed version is the
     * newest (a check the user asked for); otherwise only a newer version is shown.
     */
    public void checkUpdate2(final Activity activity, final boolean showLatest) {
        final int installed = new AppConfig().getVersionCode();
        String time = RequestSigner.getTimestamp(activity);
        final String url = UPDATE_URL + "?version=" + installed + "&time=" + time
                + "&key=" + RequestSigner.sign(installed + time);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = new NetworkUtils().fetch(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onAnswer(activity, body, installed, showLatest);
                    }
                });
            }
        }).start();
    }

    /** Answer: {"code":"0","data":{"version_code","version_name","url","desc"}}. */
    private void onAnswer(Activity activity, String body, int installed, boolean showLatest) {
        if (body == null || activity.isFinishing()) return;
        try {
            JSONObject json = new JSONObject(body);
            if (!"0".equals(json.optString("code"))) return;
            JSONObject data = json.getJSONObject("data");
            if (data.getInt("version_code") > installed) {
                offer(activity, data.getString("version_name"), data.optString("desc"), data.getString("url"));
            } else if (showLatest) {
                Toast.makeText(activity, R.string.update_latest, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void offer(final Activity activity, final String versionName, String notes, final String apkUrl) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title, versionName))
                .setMessage(notes)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Handler handler = new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == MSG_DOWNLOAD) download(activity, versionName, apkUrl);
                            }
                        };
                        if (listener != null) {
                            listener.onUpdateConfirmed(handler);
                        } else {
                            handler.sendEmptyMessage(MSG_DOWNLOAD);
                        }
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }

    private void download(Context context, String versionName, String apkUrl) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setTitle(context.getString(R.string.app_name) + " " + versionName);
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(apkUrl).getLastPathSegment());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(context, R.string.update_downloading, Toast.LENGTH_SHORT).show();
    }
}
