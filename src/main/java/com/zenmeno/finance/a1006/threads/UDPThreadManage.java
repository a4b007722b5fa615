/*
 * Keeps a UDP subscription to the quote push server alive and passes on what the server pushes.
 * startUDP starts a sender thread that connects the socket, starts a receive thread and then
 * resends the subscription until running turns false. closeUDP clears running and interrupts the
 * sender, which then sends UNSUB and closes the socket, and that ends the blocked receive. Both
 * threads share socket and the volatile running flag. The receive thread starts only after the
 * connect succeeds, so it never sees a null socket.
 */
package com.zenmeno.finance.a1006.threads;

import android.os.Handler;

import com.zenmeno.finance.a0000.listener.UdpPushListener;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.tools.UDPtools;
import com.zenmeno.finance.common.util.QuoteUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * UDP client of the quote push server (address from UDPtools.initUDP). It sends "SUB " + the subscription (an
 * exchange key, a code, codes joined by '|', or "EX|CODE" entries joined by ','), again every 20 s as a keep-alive,
 * and "UNSUB" on close. Each datagram it receives (one JSON object) goes to the listener's onUDP_push; a quote
 * (no "newstitle") is also parsed and sent to the handler as message 903 with a new PriceData. 908: receiving
 * failed; 909: sending the subscription failed.
 */
public class UDPThreadManage {
    public static final int MSG_PRICE = 903;
    public static final int MSG_AUTOUPDATE_FAIL = 908;
    public static final int MSG_SENDACTIVE_FAIL = 909;
    static final long KEEP_ALIVE_MILLIS = 20000;

    private final String subscription;
    private final UdpPushListener listener;
    private final QuoteUtils parser;
    private final Handler handler;
    /**
     * Volatile because the caller's thread, the sender and the receiver all read or clear it;
     * false also keeps an intended close from being reported as 908.
     */
    private volatile boolean running;
    private DatagramSocket socket;
    private Thread sender;

    public UDPThreadManage(String subscription, UdpPushListener listener, QuoteUtils parser, Handler handler) {
        this.subscription = subscription == null ? "" : subscription;
        this.listener = listener;
        this.parser = parser;
        this.handler = handler;
    }

    public synchronized void startUDP() {
        // A second call while running is ignored, so only one sender and one socket exist at a
        // time; after closeUDP a call starts afresh.
        if (running) return;
        running = true;
        // Host and port are read once here, so UDPtools.initUDP must run first; with no host set,
        // the connect below throws IllegalArgumentException and the handler gets 909.
        final String host = UDPtools.getHost();
        final int port = UDPtools.getPort();
        sender = new Thread("udp-subscribe") {
            @Override
            public void run() {
                try {
                    socket = new DatagramSocket();
                    socket.connect(new InetSocketAddress(host, port));
                } catch (IOException | IllegalArgumentException e) {
                    fail(MSG_SENDACTIVE_FAIL);
                    return;
                }
                new Thread("udp-receive") {
                    @Override
                    public void run() {
                        receive();
                    }
                }.start();
                while (running) {
                    // A failed send clears running through fail, so the loop ends and UNSUB and
                    // close still run.
                    if (!send("SUB " + subscription)) fail(MSG_SENDACTIVE_FAIL);
                    try {
                        Thread.sleep(KEEP_ALIVE_MILLIS);
                    } catch (InterruptedException e) {
                        // closeUDP interrupts this sleep, so a shutdown does not wait out the
                        // keep-alive interval.
                        break;
                    }
                }
                send("UNSUB");
                socket.close();
            }

            private void fail(int what) {
                running = false;
                if (handler != null) handler.sendEmptyMessage(what);
            }
        };
        sender.start();
    }

    public synchronized void closeUDP() {
        running = false;
        if (sender != null) sender.interrupt();
    }

    private boolean send(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(bytes, bytes.length));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void receive() {
        // 65535 bytes hold the largest UDP payload, so no datagram is cut; one buffer serves every
        // round because each text is copied out before the next receive.
        byte[] buffer = new byte[65535];
        while (running) {
            // A new packet each round restores the full length, which receive shrinks to the size
            // of the last datagram.
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                // After closeUDP, closing the socket ends receive with an exception while running
                // is false, so nothing is reported.
                if (running && handler != null) handler.sendEmptyMessage(MSG_AUTOUPDATE_FAIL);
                return;
            }
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            if (listener != null) listener.onUDP_push(text);
            // News pushes go only to the listener; any other text is tried as a quote, and texts
            // the parser answers with null are dropped.
            if (handler != null && parser != null && !text.contains("newstitle")) {
                PriceData price = parser.parsePriceJson(text, null);
                if (price != null) handler.sendMessage(handler.obtainMessage(MSG_PRICE, price));
            }
        }
    }
}
