/*
 * Supplies the limit order type, which makes the base form show the price field and send what is
 * typed there.
 */
package com.zenmeno.finance.trading.fragments;

/** Leaves an order that closes the position at the price entered. */
public class LimitCloseFragment extends CloseOrderFragment {
    @Override
    protected String orderType() {
        return "limit";
    }

    @Override
    protected String actionName() {
        return "指价平仓";
    }
}
