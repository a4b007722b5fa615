/*
 * Holds one page of flash news parsed from JSON: code and msg give the status, and data lists
 * items with an id, publish time and text.
 */
package com.zenmeno.finance.a1024.data;

import java.util.List;

/**
 * Gson body of FinanceApi.getA1024News: a page of stock flash news, newest first.
 */
public class A1024NewsResponse {
    /**
     * The list screen treats "0" as success and only then reads data; for any other code it shows
     * msg instead.
     */
    public String code;
    public String msg;
    public List<Item> data;

    public static class Item {
        public String id;
        public String publish;
        public String content;
    }
}
