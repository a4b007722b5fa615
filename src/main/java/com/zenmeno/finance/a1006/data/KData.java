/*
 * Plain holder of one bar's values as strings, filled through setters and read through getters.
 * Nothing is parsed or checked here, so code that turns these strings into numbers must handle
 * null or malformed text itself.
 */
package com.zenmeno.finance.a1006.data;

/**
 * One K-line bar or intraday point, every value kept as text: k_timeLong is the bar time in epoch seconds, k_date
 * that time formatted for display.
 */
public class KData {
    private String k_timeLong;
    /**
     * Has a setter but no getter in this class, so only k_timeLong carries the bar's time out of
     * it.
     */
    private String k_date;
    private String k_open;
    private String k_high;
    private String k_low;
    private String k_close;
    private String k_volume;
    private String k_average;

    public String getK_timeLong() {
        return k_timeLong;
    }

    public void setK_timeLong(String k_timeLong) {
        this.k_timeLong = k_timeLong;
    }

    public void setK_date(String k_date) {
        this.k_date = k_date;
    }

    public String getK_open() {
        return k_open;
    }

    public void setK_open(String k_open) {
        this.k_open = k_open;
    }

    public String getK_high() {
        return k_high;
    }

    public void setK_high(String k_high) {
        this.k_high = k_high;
    }

    public String getK_low() {
        return k_low;
    }

    public void setK_low(String k_low) {
        this.k_low = k_low;
    }

    public String getK_close() {
        return k_close;
    }

    public void setK_close(String k_close) {
        this.k_close = k_close;
    }

    public String getK_volume() {
        return k_volume;
    }

    public void setK_volume(String k_volume) {
        this.k_volume = k_volume;
    }

    public String getK_average() {
        return k_average;
    }

    public void setK_average(String k_average) {
        this.k_average = k_average;
    }
}
