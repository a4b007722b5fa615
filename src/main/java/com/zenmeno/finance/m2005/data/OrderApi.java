package com.zenmeno.finance.m2005.data;

import com.zenmeno.finance.a1006.data.HQ_NET;

/** Requests of the order screen. */
public class OrderApi {
	/**
	 * The quotes of the order screen's five instruments (custom.php of the main quote server, relative to
	 * HQ_NET.getDomain("")); the caller encodes "|" and fills PA_TIME and PA_KEY.
	 */
	public static final String PRICE_LIST_URL = "custom.php?excode=custom&code=WGJS|XAU,WGJS|XAG,WH|EURUSD,WH|AUDUSD,WH|USDJPY"
			+ "&time=PA_TIME&token=" + HQ_NET.getToken("") + "&key=PA_KEY";
}
