/*
 * Response body for the gold shop list: code and msg give the outcome and data the shops, with
 * prices and date kept as the strings sent.
 */
package com.zenmeno.finance.a1003.model;

import java.util.List;

/**
 * Gson body of FinanceApi.listGoldShop; the fields are the JSON keys.
 */
public class GoldShopResponse {
    public String code;
    public String msg;
    public List<GoldShop> data;

    /** One shop's prices in 元/克 and the day they hold for. */
    public static class GoldShop {
        public String id;
        public String name;
        public String gold;
        public String platinum;
        public String bar;
        public String date;
    }
}
