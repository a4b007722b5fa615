/*
 * Runs in the background as a started service that owns a UDP client and receives each pushed text
 * through its own listener callback. It forwards that text as an in-app broadcast, but only when
 * the text parses as a news item. onCreate builds and starts the client and onDestroy closes it,
 * so the client lives exactly as long as the service.
 */
package com.zenmeno.finance.m1005.model;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenmeno.finance.a0000.listener.UdpPushListener;
import com.zenmeno.finance.common.util.NewsParser;
import com.zenmeno.finance.a1006.threads.UDPThreadManage;
import com.zenmeno.finance.a1006.tools.UDPtools;

public class M1005LiveS extends Service implements UdpPushListener {
    private UDPThreadManage udpClient;

    private UdpPushListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        listener = M1005LiveS.this;
        // The service is its own push listener.
        // No subscription: the push server sends this client the live news only.
        udpClient = new UDPThreadManage(null, listener, null, null);
        UDPtools.initUDP("");
        udpClient.startUDP();
    }

    @Override
    public void onDestroy() {
        udpClient.closeUDP();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Asks the system to recreate the service if its process is killed, which restarts the UDP
        // client.
        return START_STICKY;
    }

    @Override
    public void onUDP_push(String udpContent) {
        broadcastUdpPush(udpContent.trim());
    }

    // 仅在内容能解析为新闻时才发送广播
    private void broadcastUdpPush(String udpContent) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.zenmeno.finance.broadcastreceiver.liveudp");
        // Within the app only, which also lets the manifest's M1005LiveR receive it.
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("onUDP_push", udpContent);
        // 开始解析新闻
        FreshNew.NewsItem result = null;
        // The brace check skips the parser for text that cannot hold a JSON object; parse errors
        // are swallowed and leave result null, so nothing is sent.
        if (udpContent.trim().indexOf("{") >= 0 && udpContent.trim().indexOf("}") >= 0) {
            NewsParser parser = new NewsParser();
            try {
                result = parser.parseNewsItem(udpContent.trim());
            } catch (Exception e) {
            }
        }
        if (result != null) {
            sendBroadcast(broadcast);
        }
    }

}
