/*
 * Callbacks for loaded configuration text: onConfigResult for the first load, onConfigUpdate for
 * later changes.
 */
package com.zenmeno.finance.m1010.listener;

/**
 * Host of the price-list pagers: receives the configuration text they load, first as a result,
 * later as an update.
 */
public interface NewsConfigListener {

    void onConfigResult(String result);

    void onConfigUpdate(String result);
}
