/*
 * Uploads an image on its own thread: run calls upload, which sends the whole file Base64-encoded
 * as a form through NetworkUtils.post. run then turns the answer into a message for the handler
 * according to the mode. Mode 0 always posts a UserAvatar, and mode 2 always posts a ShareInfo.
 * Any other mode uploads but posts nothing. All fields are fixed at construction, so one task does
 * one upload.
 */
package com.zenmeno.finance.common.upload;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.google.gson.Gson;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.mxxxx.model.UserAvatar;
import com.zenmeno.finance.share.model.ShareInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * Uploads a local image on its own thread to {@link #UPLOAD_URL}, as a form whose field data holds the file in
 * Base64, with the kind (type), purpose (action), the page it shares (url) and a text. The server answers
 * {"state":"SUCCESS","url":"..."} or the error as state. Mode 0 (an avatar) posts the answer as a UserAvatar with what
 * {@link #AVATAR_UPLOADED}.
 */
public class ImageShareTask extends Thread {
    public static final String UPLOAD_URL = "https://api.quotes.example/15/m/upload/image.php";
    /**
     * The message what for mode 0; the receiver gets a UserAvatar as obj.
     */
    public static final int AVATAR_UPLOADED = 960;

    /**
     * Results are posted to this handler, so they arrive on the handler's thread rather than on
     * this upload thread.
     */
    private final Handler handler;
    private final String type;
    private final String action;
    private final String shareUrl;
    private final String filePath;
    private final int mode;
    private final String text;

    public ImageShareTask(Context context, Handler handler, String type, String action, String shareUrl,
            String filePath, int mode, String text) {
        this.handler = handler;
        this.type = type;
        this.action = action;
        this.shareUrl = shareUrl;
        this.filePath = filePath;
        this.mode = mode;
        this.text = text;
    }

    @Override
    public void run() {
        String answer = upload();
        // A failed upload (null) becomes an avatar carrying a failure message instead of parsed
        // JSON, so the receiver always gets an object.
        if (mode == 0) {
            UserAvatar avatar = answer == null ? new UserAvatar("上传失败，请检查网络", null)
                    : new Gson().fromJson(answer, UserAvatar.class);
            handler.obtainMessage(AVATAR_UPLOADED, avatar).sendToTarget();
        } else if (mode == SHARE_MODE) {
            shareUploaded(answer);
        }
    }

    private String upload() {
        try {
            // The whole file is read into memory before encoding, since the form needs it as one
            // Base64 string.
            InputStream file = new FileInputStream(new File(filePath));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = file.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            file.close();
            // Every value is URL-encoded, and a null value is sent as an empty field.
            String form = "type=" + encode(type) + "&action=" + encode(action) + "&url=" + encode(shareUrl)
                    + "&text=" + encode(text) + "&name=" + encode(new File(filePath).getName())
                    + "&data=" + encode(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            // post returns null for any status other than 200 as well as for an I/O error.
            return new NetworkUtils().post(UPLOAD_URL, form);
        } catch (IOException e) {
            // A missing or unreadable file gives null, the same as a failed request.
            return null;
        }
    }

    private static String encode(String value) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    public static final int SHARE_MODE = 2;
    public static final int SHARE_READY = 888;

    /**
     * Mode 2 (a screenshot to share) posts a ShareInfo with what {@link #SHARE_READY}: the text as
     * title and the uploaded image's url, or the shared page's url when the upload failed.
     */
    private void shareUploaded(String answer) {
        // Both answer shapes parse as UserAvatar, since the share answer has the same state and
        // url fields.
        UserAvatar uploaded = answer == null ? null : new Gson().fromJson(answer, UserAvatar.class);
        // Only a parsed answer whose state is exactly "SUCCESS" counts; an error text in state or
        // a failed request falls back to the shared page.
        boolean done = uploaded != null && "SUCCESS".equals(uploaded.getState());
        handler.obtainMessage(SHARE_READY, new ShareInfo(text, done ? uploaded.getUrl() : shareUrl)).sendToTarget();
    }
}
