package com.zenmeno.finance.a1003.model;

/**
 * Gson body of FinanceApi.listGoldShop; the fields are the JSON keys.
 */
public class GoldShopResponse {
    public String code;
    public String msg;
}
