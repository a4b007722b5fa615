/*
 * Starts the app's screens and sharing intents through one private start method. That method adds
 * FLAG_ACTIVITY_NEW_TASK whenever the context is no Activity. The tracked variants send a Umeng
 * event with the caller's name before starting. initAdButton fills and wires a button from ad
 * settings stored in shared preferences. shareEvent and openNewsDetail build the extras their
 * target screens read.
 */
package com.zenmeno.finance.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.m2006.ui.WebViewComm;
import com.zenmeno.finance.m1006.analysis.CalendarAnalysis;
import com.zenmeno.finance.m1006.ui.M1006FA;
import com.zenmeno.finance.m1010.ui.NewsDetailViewFA;

import java.util.ArrayList;

/**
 * Opens the app's screens, most of them with a Umeng event named by the caller.
 */
public class Navigator {

    /** Starts the screen; a Context that is no Activity starts it in a new task. */
    public static void openActivity(Context context, Class<?> target) {
        // Routing through start lets callers pass an application or service context as well as an
        // Activity.
        start(context, new Intent(context, target));
    }

    /** Sends the event, then starts the screen. */
    public static void openTrackedActivity(Context context, String event, Class<?> target) {
        // The event is sent before starting, so it is counted even if starting the screen then
        // fails.
        MobclickAgent.onEvent(context, event);
        openActivity(context, target);
    }

    /** Sends the event, then starts the prepared intent. */
    public static void openTrackedIntent(Context context, Intent intent, String event) {
        MobclickAgent.onEvent(context, event);
        start(context, intent);
    }

    /** Starts the screen with the bundle as its extras. */
    public static void startActivity(Activity activity, Bundle extras, Class<?> target) {
        // This goes straight to the Activity without start, so it never needs the new-task flag.
        activity.startActivity(new Intent(activity, target).putExtras(extras));
    }

    /** Counts a view of the named page. */
    public static void trackPage(Context context, String page) {
        MobclickAgent.onEvent(context, page);
    }

    /** Offers the app's name and store link to any app that shares text. */
    public static void shareApp(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " "
                + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // The chooser, not the inner intent, is what gets started, so the new-task flag goes on
        // the chooser.
        start(context, Intent.createChooser(send, context.getString(R.string.share_app_title)));
    }

    /** Opens the app's page in the store, or says that no store is installed. */
    public static void openRating(Context context) {
        // The market: scheme opens whatever store app handles it; with none installed, starting
        // throws ActivityNotFoundException, which becomes the toast.
        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            start(context, rate);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_market_app, Toast.LENGTH_SHORT).show();
        }
    }

    /** Called when the app exits: closes the analytics session, which is kept on disk. */
    public static void clearReadState(Context context) {
        // onKillProcess tells Umeng to save its session before the process ends.
        MobclickAgent.onKillProcess(context);
    }

    private static void start(Context context, Intent intent) {
        // Starting from a context that is no Activity without FLAG_ACTIVITY_NEW_TASK throws, so
        // the flag is added there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the web page in WebViewComm (extras web_url and web_title). */
    public static void openWebPage(Context context, String title, String url) {
        start(context, new Intent(context, WebViewComm.class).putExtra("web_url", url).putExtra("web_title", title));
    }

    /** Sends the event, then opens the web page. */
    public static void openTrackedWebPage(Context context, String event, String title, String url) {
        MobclickAgent.onEvent(context, event);
        openWebPage(context, title, url);
    }

    /**
     * The ad slot adKey, as stored in the prefs com.fx678.finance.ad ("key", "title" and "url" + adKey): when the
     * slot is set, the button shows its title and opens its page (event adKey); otherwise the button is hidden.
     */
    public static void initAdButton(final Context context, Button button, final String adKey) {
        // MODE_MULTI_PROCESS makes the preferences be read again, picking up ad settings written
        // by another process.
        SharedPreferences prefs = context.getSharedPreferences("com.fx678.finance.ad", Context.MODE_MULTI_PROCESS);
        final String title = prefs.getString("title" + adKey, "");
        final String url = prefs.getString("url" + adKey, "");
        // For adKey "3", the slot shows only if "key3" holds "3" and "title3" and "url3" are both
        // non-empty; otherwise the button is hidden.
        if (!adKey.equals(prefs.getString("key" + adKey, "")) || title.equals("") || url.equals("")) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(title);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sends adKey itself as the event name before the page opens.
                openTrackedWebPage(context, adKey, title, url);
            }
        });
    }

    /**
     * Shares a calendar event with the link to its analysis: on the calendar screen as its
     * screenshot with the text, elsewhere as the text.
     */
    public static void shareEvent(Activity activity, String analysisId, String content) {
        // The analysis link is built first, since both branches share it.
        String url = CalendarAnalysis.analysisUrl(activity, analysisId);
        // Only the calendar screen can share a screenshot, so other screens fall back to plain
        // text.
        if (activity instanceof M1006FA) {
            ((M1006FA) activity).shareImage(url, content);
        } else {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            // The text is the content, then a space, then the analysis link.
            send.putExtra(Intent.EXTRA_TEXT, content + " " + url);
            start(activity, Intent.createChooser(send, activity.getString(R.string.share_app_title)));
        }
    }

    /**
     * Opens one news item in NewsDetailViewFA (its lists of one id, title, time, image and column;
     * position "0"); extra names the item's column.
     */
    public static void openNewsDetail(Activity activity, String newsId, String title, String publishTime,
                                      String imageUrl, String extra) {
        // NewsDetailViewFA reads parallel lists plus a position, so a single item is sent as
        // one-element lists at position "0".
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("newsData_ids", one(newsId));
        bundle.putStringArrayList("newsData_titles", one(title));
        bundle.putStringArrayList("newsData_times", one(publishTime));
        // A missing image is sent as "" so the image list holds no null.
        bundle.putStringArrayList("newsData_images", one(imageUrl == null ? "" : imageUrl));
        bundle.putStringArrayList("newsData_columns", one(extra));
        bundle.putString("news_position", "0");
        startActivity(activity, bundle, NewsDetailViewFA.class);
    }

    private static ArrayList<String> one(String value) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(value);
        return list;
    }
}
