package com.zenmeno.finance.m1006.model;

/**
 * One event of the day, an element of FinanceApi.calendar's data; the fields are the JSON keys.
 */
public class CalendarEvent {
    public String id;
    public String title;
    public String time;
}
