package com.zenmeno.finance.m1006.model;

/**
 * One country indicator, an element of FinanceApi.listCountryKPI's data; the fields are the JSON keys.
 */
public class KpiItem {
    public String name;
    public String previous;
    public String time;
    public String survey;
    public String actual;
    public String relevance;
}
