package com.zenmeno.finance.m1006.model;

/**
 * One central-bank item, an element of FinanceApi.listBank's data; the fields are the JSON keys.
 */
public class CalendarItem {
    public String id;
    public String title;
    public String time;
}
