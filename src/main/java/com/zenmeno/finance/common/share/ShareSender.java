/*
 * Builds one ACTION_SEND intent from fields set after construction and shows it in a chooser. The
 * setters may be called in any order before send. send reads the current values, joins the
 * non-empty texts, and picks the MIME type by whether an image path is set.
 */
package com.zenmeno.finance.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Shares a link through Android's share sheet (ACTION_SEND in a chooser): subject = title, text = title, the
 * description when set, and the URL; with an image path the image goes as EXTRA_STREAM.
 * One class for the share of every screen.
 */
public class ShareSender {
    /**
     * An Activity context starts the chooser in its own task; any other context needs the new-task
     * flag set in send.
     */
    private final Context context;
    private String title;
    private String url;
    private String description;
    private String imagePath;

    /** shareType: the kind of share the callers ask for; every caller asks for 10003, a link. */
    public ShareSender(Context context, int shareType, String title) {
        this.context = context;
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void send() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        StringBuilder text = new StringBuilder();
        // Empty and null parts are skipped and the rest are joined with single spaces, e.g. title
        // "A", no description and url "u" give "A u".
        for (String part : new String[]{title, description, url}) {
            if (part != null && part.length() > 0) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (imagePath != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a context that is no Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
