/*
 * Gson model of one quote. @SerializedName maps the server's lower-case and underscored keys onto
 * camel-case fields, and the other fields match by name. Prices stay strings as sent, and decimal
 * tells how many places they carry. The three setters let a newer price and its change be written
 * over a parsed quote.
 */
package com.zenmeno.finance.m1010.data;

import com.google.gson.annotations.SerializedName;

/**
 * One quote of the quote server's custom.php list, as the oil column's header shows it.
 */
public class Price {

    private String code;
    private String name;
    /** Decimal places of the quote, 0-4. */
    private int decimal;
    private String last;
    private String open;
    private String high;
    private String low;
    @SerializedName("lastclose")
    private String lastClose;
    @SerializedName("updown")
    private String upDown;
    @SerializedName("updownrate")
    private String upDownRate;
    @SerializedName("quotetime")
    private String quoteTime;
    @SerializedName("p_start")
    private String start;
    @SerializedName("p_middle")
    private String middle;
    @SerializedName("p_end")
    private String end;
    @SerializedName("p_draw")
    private String draw;
    /**
     * transient keeps Gson from reading or writing it and keeps it out of Java serialization; it
     * is filled only through setExName.
     */
    private transient String exName;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getDecimal() {
        return decimal;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public String getOpen() {
        return open;
    }

    public String getHigh() {
        return high;
    }

    public String getLow() {
        return low;
    }

    public String getLastClose() {
        return lastClose;
    }

    public String getUpDown() {
        return upDown;
    }

    public void setUpDown(String upDown) {
        this.upDown = upDown;
    }

    public String getUpDownRate() {
        return upDownRate;
    }

    public void setUpDownRate(String upDownRate) {
        this.upDownRate = upDownRate;
    }

    public String getQuoteTime() {
        return quoteTime;
    }

    public String getStart() {
        return start;
    }

    public String getMiddle() {
        return middle;
    }

    public String getEnd() {
        return end;
    }

    public String getDraw() {
        return draw;
    }

    public String getExName() {
        return exName;
    }

    public void setExName(String exName) {
        this.exName = exName;
    }
}
