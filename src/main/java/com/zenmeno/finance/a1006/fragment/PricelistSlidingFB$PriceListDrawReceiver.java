package com.zenmeno.finance.a1006.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Toggles the price list drawer when the close broadcast arrives
public class PricelistSlidingFB$PriceListDrawReceiver extends BroadcastReceiver {
	/**
	 * Flips the shared drawer and its flag on the close action only. Other actions and yb mode are
	 * ignored, and setupDrawer must have run first.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String closeAction = "[xxxxxx].a1006.receiver.close";

		if (closeAction.equals(intent.getAction())) {

			if (!PricelistSlidingFB.pageFlag.equals("flag_yb")) {

				if(PricelistSlidingFB.drawerOpen){
					PricelistSlidingFB.drawerLayout.closeDrawer(PricelistSlidingFB.drawerScrollView);
				}else{
					PricelistSlidingFB.drawerLayout.openDrawer(PricelistSlidingFB.drawerScrollView);
				}
				PricelistSlidingFB.drawerOpen = !PricelistSlidingFB.drawerOpen;
			}
		}

	}
}
