/*
 * Lets a list page reach its host without knowing the host's class: progress show and hide, a
 * Back-handling switch, and one call that passes a chosen row's values. All 18 of those values are
 * separate strings taken by position, so swapping two arguments still compiles.
 */
package com.zenmeno.finance.a1006.fragment;

/**
 * Host of the market pager's quote list pages (PriceListFragment). The one type for the
 * list pages' item listeners: PriceListFragment.PriceItemListener and
 * PriceListFragment2.OnPriceItemSelectedListener carry the same 18 values in the same order.
 */
public interface PriceListCallback {

    /** Whether Back, while the screen is a tab, closes the pager's drawer. */
    void setCloseOnBack(boolean closeOnBack);

    void showProgress();

    void hideProgress();

    /** A row was chosen: open the quote detail with that row's values. */
    void openPriceDetail(String flag, String code, String name, String selected,
                         String ex, String decimal, String last, String open, String high,
                         String low, String lastClose, String upDown, String upDownRate,
                         String time, String pStart, String pMiddle, String pEnd,
                         String pDraw);
}
