package com.zenmeno.finance.mxxxx.model;

/**
 * One notice, an element of FinanceApi.getAnnouncement's data; the fields are the JSON keys.
 */
public class NewsItem {
    public String nid;
    public String title;
    public String publish;
}
