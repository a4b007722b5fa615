/*
 * Plain holder for one central-bank decision, filled from JSON and read field by field by
 * M1006BankF's rows and its click header.
 */
package com.zenmeno.finance.m1006.model;

/** One central-bank decision (bank.php): the bank's country, the rate before, expected and decided; time "yyyy-MM-dd HH:mm:ss". */
public class CalendarItem {
    public String id;
    public String countryCode;
    public String title;
    public String previous;
    public String forecast;
    public String actual;
    public String publishTime;
}
