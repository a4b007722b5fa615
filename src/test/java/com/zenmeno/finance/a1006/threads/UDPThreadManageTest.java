/*
 * Runs UDPThreadManage against StubServers and checks that pushed quotes for the subscribed codes
 * arrive on the Handler as PriceData while news pushes go only to the UdpPushListener. Both sinks
 * are thread-safe lists because the receiving thread and the main looper both touch them.
 */
package com.zenmeno.finance.a1006.threads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenmeno.finance.a0000.listener.UdpPushListener;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.tools.UDPtools;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UDPThreadManageTest {
    private final List<PriceData> quotes = new CopyOnWriteArrayList<>();
    private final List<String> pushes = new CopyOnWriteArrayList<>();

    @Test
    public void quotesOfTheSubscribedCodesReachTheHandlerAndNewsOnlyTheListener() throws Exception {
        StubServers.start();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what is 903 are counted as quotes; any other message is
                // ignored.
                if (msg.what == 903) quotes.add((PriceData) msg.obj);
            }
        };
        UdpPushListener listener = new UdpPushListener() {
            @Override
            public void onUDP_push(String content) {
                pushes.add(content);
            }
        };
        // Codes are subscribed as one pipe-separated string.
        UDPThreadManage udp = new UDPThreadManage("XAU|EURUSD", listener, new QuoteUtils(), handler);
        // UDPtools must be initialised for the "hq" server before startUDP is called.
        UDPtools.initUDP("hq");
        udp.startUDP();
        try {
            StubServers.waitFor(() -> quotes.size() >= 4);
            StubServers.pushNews("{\"newsid\":\"1\",\"newstitle\":\"Gold rises\"}");
            StubServers.waitFor(() -> pushes.toString().contains("Gold rises"));
        } finally {
            // Closing in finally stops the receiver even when a wait times out.
            udp.closeUDP();
        }
        for (PriceData quote : quotes) {
            // The pattern is a regex alternation, so each code must be exactly XAU or EURUSD.
            assertTrue(quote.getPrice_code(), quote.getPrice_code().matches("XAU|EURUSD"));
            assertTrue(Double.parseDouble(quote.getPrice_last()) > 0);
        }
    }
}
