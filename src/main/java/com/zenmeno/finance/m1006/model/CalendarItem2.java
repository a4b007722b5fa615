/*
 * Read-only holder for one US data release: every field is set from JSON and exposed only through
 * getters, so a parsed item is not changed afterwards.
 */
package com.zenmeno.finance.m1006.model;

/** One US data release (usa.php); publishTime is "yyyy-MM-dd HH:mm:ss", nextPublishTime that or "". */
public class CalendarItem2 {
    private String id;
    private String title;
    private String previous;
    private String forecast;
    private String actual;
    private String publishTime;
    /**
     * May be "" instead of a time, so check it before parsing.
     */
    private String nextPublishTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrevious() {
        return previous;
    }

    public String getForecast() {
        return forecast;
    }

    public String getActual() {
        return actual;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getNextPublishTime() {
        return nextPublishTime;
    }
}
