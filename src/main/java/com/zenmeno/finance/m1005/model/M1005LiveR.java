package com.zenmeno.finance.m1005.model;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.NewsParser;
import com.zenmeno.finance.m1010.ui.NewsDetailViewFA;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.util.ArrayList;

/**
 * Handles the broadcast from M1005LiveS that carries the trimmed pushed text under "onUDP_push".
 * It parses the text again and builds a notification that opens NewsDetailViewFA on that single
 * item, and posts it (one at a time: a new push replaces the last).
 */
public class M1005LiveR extends BroadcastReceiver {
    static final int NOTIFICATION_ID = 131618;

    @Override
    @SuppressLint("ServiceCast")
    public void onReceive(Context context, Intent intent) {
        String udpContent = intent.getStringExtra("onUDP_push");

        // 开始解析新闻
        FreshNew.NewsItem result = null;
        // The brace check is a cheap filter before parsing. Any parse exception leaves result
        // null, and the method returns.
        if (udpContent != null && udpContent.trim().indexOf("{") >= 0 && udpContent.trim().indexOf("}") >= 0) {
            NewsParser parser = new NewsParser();
            try {
                result = parser.parseNewsItem(udpContent.trim());
            } catch (Exception e) {
            }
        }

        if (result == null) {
            return;
        }

        // One-element lists, paired by position: no image, and the column "NEWS_KUAI_XUN".
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(result.getNewsId());
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(result.getNewsTitle());
        ArrayList<String> times = new ArrayList<String>();
        times.add(result.getPublishTime());
        ArrayList<String> images = new ArrayList<String>();
        images.add("");
        ArrayList<String> columns = new ArrayList<String>();
        columns.add("NEWS_KUAI_XUN");

        Intent notificationIntent = new Intent(context, NewsDetailViewFA.class);
        notificationIntent.putStringArrayListExtra("newsData_ids", ids);
        notificationIntent.putStringArrayListExtra("newsData_titles", titles);
        notificationIntent.putStringArrayListExtra("newsData_times", times);
        notificationIntent.putStringArrayListExtra("newsData_images", images);
        notificationIntent.putStringArrayListExtra("newsData_columns", columns);
        // The position is passed as the String "0", indexing the one-element lists.
        notificationIntent.putExtra("news_position", "0");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code is fixed and the flag is FLAG_UPDATE_CURRENT, so each push overwrites
        // the extras of one shared PendingIntent. An older notification opens the latest item.
        // From Android 12 the app (targeting 34) must say whether it is mutable, or this throws.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 131618, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // The flash-news sound switch chooses between the ringtone picked in the settings ("": the default one) and
        // silence. From Android 8 the channel carries the sound, so each choice has its own channel.
        String sound = UserPreferences.getLiveNotifySounds(context);
        Uri soundUri = !UserPreferences.isFreshNewsFaSoundsOpen(context) ? null
                : sound.length() > 0 ? Uri.parse(sound) : Settings.System.DEFAULT_NOTIFICATION_URI;
        String channelId = "live_news_" + (soundUri == null ? "silent" : soundUri);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "快讯直播", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ht_default_notify)
            .setTicker(result.getNewsTitle())
            .setContentTitle(context.getResources().getString(R.string.app_name) + "-快讯直播")
            .setContentText(result.getNewsTitle())
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setLights(Color.BLUE, 300, 2000)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(result.getNewsTitle()))
            .setSound(soundUri)
            .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

}
