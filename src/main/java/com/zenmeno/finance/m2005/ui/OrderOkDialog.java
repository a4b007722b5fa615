/*
 * A dialog that shows an order's name, expiry time, investment, final output and expiry price in
 * the fixed text views of its layout.
 */
package com.zenmeno.finance.m2005.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zenmeno.finance.R;

public class OrderOkDialog extends Dialog {
	Context context;
	/**
	 * Parallel to setOrderInfo's parameters: index 0 takes name, and so on through index 4, which
	 * takes expiryPrice.
	 */
	int[] viewIds={R.id.m2005_dialog_binaryname,
			R.id.m2005_dialog_expirytime,
			R.id.m2005_dialog_investment,
			R.id.m2005_dialog_output,
			R.id.m2005_dialog_expiryprice
	};
	public OrderOkDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// The layout is set here, so setOrderInfo can find its views at any time after
		// construction.
		setContentView(R.layout.m2005_dialog_order_ok);
	}
	public void setOrderInfo(String name,String expiryTime,String investment,String finalOutput,String expiryPrice){
		TextView[] textViews=new TextView[5];
		// Looks the five views up again on every call rather than caching them.
		for(int i=0;i < 5;i++){
			textViews[i]=(TextView)findViewById(viewIds[i]);
		}
		textViews[0].setText(name);
		textViews[1].setText(expiryTime);
		textViews[2].setText(investment);
		textViews[3].setText(finalOutput);
		textViews[4].setText(expiryPrice);
	}
}
