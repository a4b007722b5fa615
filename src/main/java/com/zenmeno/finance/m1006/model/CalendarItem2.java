package com.zenmeno.finance.m1006.model;

/**
 * One US data release, an element of FinanceApi.listUSA's data; the fields are the JSON keys.
 */
public class CalendarItem2 {
    public String id;
    public String title;
    public String actual;
}
