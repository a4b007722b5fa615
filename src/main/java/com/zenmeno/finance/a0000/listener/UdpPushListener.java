/*
 * Single-method callback; each received UDP text arrives as one string.
 */
package com.zenmeno.finance.a0000.listener;

/**
 * Receives each text pushed over UDP (quote and live-news channels).
 */
public interface UdpPushListener {
    void onUDP_push(String content);
}
