/*
 * Plain holder for one indicator row; M1006CountryF hands its list of these to KpiAdapter.
 */
package com.zenmeno.finance.m1006.model;

/** One indicator of a country (country_kpi.php); time is "yyyy-MM-dd HH:mm:ss", relevance "1" to "3". */
public class KpiItem {
    public String name;
    public String previous;
    public String time;
    public String survey;
    public String actual;
    public String relevance;
}
