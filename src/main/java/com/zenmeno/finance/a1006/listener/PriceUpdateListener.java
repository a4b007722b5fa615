/*
 * The top edge's price is middle + step, and the bottom edge's is middle − step.
 */
package com.zenmeno.finance.a1006.listener;

/**
 * Told by TimeChartView the price scale it draws: the middle line (the last close) and the
 * distance from it to the top and bottom edges.
 */
public interface PriceUpdateListener {
	void setPriceLabels(float middle, float step);
}
