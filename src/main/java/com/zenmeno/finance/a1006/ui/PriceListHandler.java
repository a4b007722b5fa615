/*
 * Applies config results to Tab_PriceListC by writing straight into its exchangeNameView and
 * setButtonText, on the thread whose Looper was current when this handler was built.
 */
package com.zenmeno.finance.a1006.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Tab_PriceListC's handler: 0x3a8 (onConfigResult) puts the page's title in the exchange name
 * view, 0x3a9 (onConfigUpdate) shows the page's ad slot on the action button.
 */
class PriceListHandler extends Handler {

    private final Tab_PriceListC activity;

    PriceListHandler(Tab_PriceListC activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0x3a8:
                // msg.obj must be a String or null; any other type throws ClassCastException here.
                activity.exchangeNameView.setText((String) msg.obj);
                break;
            case 0x3a9:
                activity.setButtonText((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
