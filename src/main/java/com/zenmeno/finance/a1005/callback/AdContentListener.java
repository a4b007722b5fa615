/*
 * One callback, called by AdPageChangeListener with the selected page's title and url.
 */
package com.zenmeno.finance.a1005.callback;

/**
 * Told the ad of the page that the home pager shows; a null argument keeps the previous value.
 */
public interface AdContentListener {
    void setAdContent(String title, String url);
}
