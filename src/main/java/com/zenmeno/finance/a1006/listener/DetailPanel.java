/*
 * Callbacks from the K-line chart to its host: fill the read-out for a bar, show, hide or query
 * the read-out, and react to a double tap.
 */
package com.zenmeno.finance.a1006.listener;

import com.zenmeno.finance.a0000kline.bean.KLineBean;

/**
 * The host's read-out of the bar under the K-line crosshair.
 */
public interface DetailPanel {
	/** Shows the bar's time (in dateFormat), prices and its change against base. */
	void setHighOpenValue(KLineBean bar, float base, String dateFormat);

	void showHighOpenValue();

	void hideHighOpenValue();

	boolean isVisible();

	/** A double tap on the chart. */
	void toPriceLand();
}
