/*
 * Supplies the market order type, so the base form hides the price field and sends no price.
 */
package com.zenmeno.finance.trading.fragments;

/** Closes the position at the market price. */
public class MarketCloseFragment extends CloseOrderFragment {
    @Override
    protected String orderType() {
        return "market";
    }

    @Override
    protected String actionName() {
        return "市价平仓";
    }
}
