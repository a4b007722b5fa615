/*
 * Holds the UDP push endpoint in static fields; initUDP sets them from a market's quote domain or
 * the JVM overrides, and UDPThreadManage.startUDP reads them.
 */
package com.zenmeno.finance.a1006.tools;

import com.zenmeno.finance.a1006.data.HQ_NET;

import java.net.URI;

/**
 * Chooses the UDP push server of a market set; UDPThreadManage reads it when it starts. The JVM settings
 * quote.udp.host / quote.udp.port point it elsewhere; by default it is the market's quote host, port 8001.
 */
public class UDPtools {
    private static volatile String host;
    private static volatile int port;

    /**
     * Until this runs, host is null and port 0; a non-numeric quote.udp.port throws
     * NumberFormatException here.
     */
    public static void initUDP(String flag) {
        host = System.getProperty("quote.udp.host", URI.create(HQ_NET.getDomain(flag)).getHost());
        port = Integer.parseInt(System.getProperty("quote.udp.port", "8001"));
    }

    public static String getHost() {
        return host;
    }

    public static int getPort() {
        return port;
    }
}
