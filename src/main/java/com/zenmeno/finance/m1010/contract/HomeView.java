/*
 * Home screen callbacks: drawer state, top news title, opening an ad URL.
 */
package com.zenmeno.finance.m1010.contract;

public interface HomeView {

    public void setDrawOpen(boolean drawOpen);

    public void setTopNewsTitle(String title);

	void openReferenceAD(String url);
}
