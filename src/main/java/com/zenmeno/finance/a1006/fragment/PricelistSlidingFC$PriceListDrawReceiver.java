package com.zenmeno.finance.a1006.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Toggles the price list drawer when the close broadcast arrives
public class PricelistSlidingFC$PriceListDrawReceiver extends BroadcastReceiver {
	/**
	 * Flips the shared drawer and its flag on the close action only. Other actions and yb mode are
	 * ignored, and setupDrawer must have run first.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String closeAction = "[xxxxxx].a1006.receiver.close";

		if (closeAction.equals(intent.getAction())) {

			if (!PricelistSlidingFC.pageFlag.equals("flag_yb")) {

				if(PricelistSlidingFC.drawerOpen){
					PricelistSlidingFC.drawerLayout.closeDrawer(PricelistSlidingFC.drawerScrollView);
				}else{
					PricelistSlidingFC.drawerLayout.openDrawer(PricelistSlidingFC.drawerScrollView);
				}
				PricelistSlidingFC.drawerOpen = !PricelistSlidingFC.drawerOpen;

			}
		}

	}
}
