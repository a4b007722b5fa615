/*
 * Plain holder for one selectable country: name goes into the spinner and code into requests.
 */
package com.zenmeno.finance.m1006.model;

/** A country with indicators (country.php): code is what country_kpi.php takes as country. */
public class CountryItem {
    public String code;
    public String name;
}
