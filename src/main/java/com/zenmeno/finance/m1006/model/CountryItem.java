package com.zenmeno.finance.m1006.model;

/**
 * One country, an element of FinanceApi.listCountryData's data; the fields are the JSON keys.
 */
public class CountryItem {
    public String country;
    public String name;
}
