/*
 * Read-only holder for one upcoming event preview, filled from JSON; importance and country code
 * stay strings, so callers compare them as text.
 */
package com.zenmeno.finance.m1006.model;

/** A preview of an important event to come (event.php, type 3); time is "yyyy-MM-dd HH:mm:ss". */
public class ForecastItem {
    private String importance;
    private String countryCode;
    private String countryName;
    private String title;
    private String time;

    public String getImportance() {
        return importance;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }
}
