package com.zenmeno.finance.m1006.model;

/**
 * One preview event, an element of FinanceApi.calendarForecast's data; the fields are the JSON keys.
 */
public class ForecastItem {
    public String importance;
    public String countryCode;
    public String countryName;
    public String title;
    public String time;
}
