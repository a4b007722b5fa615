/*
 * Holds one price quote for an instrument code: buy and sell prices, the day's high and low, quote
 * time, the price's decimal-place setting and a direction value. All eight fields are plain
 * Strings with no parsing or checks.
 */
package com.zenmeno.finance.trading.model;

public class QuoteItem {

    // 品种代码
    private String code;
    // 买价
    private String buy;
    // 卖价
    private String sell;
    // 当日最高价
    private String high;
    // 当日最低价
    private String low;
    // 报价时间
    private String quoteTime;
    // 价格小数点
    private String limitPoint;
    // 买卖方向
    private String buySellDc;

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBuy() {
        return this.buy;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public String getSell() {
        return this.sell;
    }

    public void setSell(String sell) {
        this.sell = sell;
    }

    public String getHigh() {
        return this.high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return this.low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getQuoteTime() {
        return this.quoteTime;
    }

    public void setQuoteTime(String quoteTime) {
        this.quoteTime = quoteTime;
    }

    public String getLimitPoint() {
        return this.limitPoint;
    }

    /**
     * Kept as text even though it describes a decimal count; callers must parse it before use.
     */
    public void setLimitPoint(String limitpoint) {
        this.limitPoint = limitpoint;
    }

    public String getBuySellDc() {
        return this.buySellDc;
    }

    public void setBuySellDc(String buyselldc) {
        this.buySellDc = buyselldc;
    }

    /**
     * Prints all eight fields under the label "TConfigitem", with lowercase field names.
     */
    @Override
    public String toString() {
        return "TConfigitem [code=" + this.code + ", buy="
                + this.buy + ", sell=" + this.sell + ", high="
                + this.high + ", low=" + this.low + ", quotetime="
                + this.quoteTime + ", limitpoint=" + this.limitPoint
                + ", buyselldc=" + this.buySellDc + "]";
    }

}
