package com.zenmeno.finance.a0000kline.listener;

/**
 * Single-method callback, so a lambda can implement it.
 */
public interface TextCallback {
    /**
     * Receives a text result.
     * @param text the result text
     */
    void onResult(String text);
}
