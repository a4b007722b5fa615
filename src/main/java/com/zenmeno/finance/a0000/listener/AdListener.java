/*
 * Callbacks by which a page hands an ad's title, link, image URL and target ImageView to its host,
 * one method per slot.
 */
package com.zenmeno.finance.a0000.listener;

import android.widget.ImageView;

/**
 * Reports the ad slots of the home navigation pages (G9 and G7) to their host.
 */
public interface AdListener {
    void onAD_update(String title, String url, String imgUrl, ImageView img);

    void onAD_update_g7(String title, String url, String imgUrl, ImageView img);
}
