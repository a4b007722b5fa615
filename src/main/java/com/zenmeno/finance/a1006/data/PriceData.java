/*
 * Serializable holder for one instrument's quote: identity and exchange code, the day's prices and
 * volumes as unparsed strings, four strings tied to background drawing, a boolean flag, and int
 * colours for the text and background of the last, change, change-rate, open, high and low cells.
 * The class computes nothing: whoever fills it sets each value, colours included, and readers take
 * values back through the accessor pairs. With no serialVersionUID declared, changing the field
 * set breaks reading of earlier serialized instances.
 */
package com.zenmeno.finance.a1006.data;

import java.io.Serializable;

/**
 * p_start :  底色开头：2 0
 * p_middle:  底色中间 3 0
 * p_end:    底色结尾 4 0
 * p_draw: 填充空位 5 0
 */
public class PriceData implements Serializable {


    /**
     * Defaults to false. The class only stores this flag and never reads it, so whatever it means
     * is decided entirely by callers.
     */
    private boolean udp_flag;

    public boolean isUdp_flag() {
        return udp_flag;
    }

    public void setUdp_flag(boolean udp_flag) {
        this.udp_flag = udp_flag;
    }

    /**
     * The class Javadoc pairs each of these four with two numbers. They are held as plain strings,
     * and nothing here parses or checks them, so a null or non-numeric value passes through
     * unchanged.
     */
    private String p_start;
    private String p_middle;
    private String p_end;
    private String p_draw;

    public String getP_start() {
        return p_start;
    }

    public void setP_start(String p_start) {
        this.p_start = p_start;
    }

    public String getP_middle() {
        return p_middle;
    }

    public void setP_middle(String p_middle) {
        this.p_middle = p_middle;
    }

    public String getP_end() {
        return p_end;
    }

    public void setP_end(String p_end) {
        this.p_end = p_end;
    }

    public String getP_draw() {
        return p_draw;
    }

    public void setP_draw(String p_draw) {
        this.p_draw = p_draw;
    }

    /**
     * Every market value from here on is kept as the text it arrived in, such as "356.95". Nothing
     * derives price_updown or price_updownrate from price_last and price_lastclose, so each field
     * must be set on its own.
     */
    private String price_code;// "yxg_Au100g"; 代码
    private String price_name;// "纸黄金";   名称
    /**
     * No format is enforced, and the example "7:00" has a one-digit hour, so code that compares or
     * sorts these as text should not assume a fixed width.
     */
    private String price_quotetime;// "7:00";
    private String price_low;// "327.50";   最低
    private String price_last;// "356.95";   最新   24小时无变化时与收盘价相同
    private String price_close;// "335.00";   收盘
    private String price_updown;// "8.95";   涨跌
    private String price_updownrate;// "2.75";   涨跌率
    private String price_average;// "342.63"; 均价
    private String price_high;// "348.00";   最高
    private String price_lastclose;// "338.00"; 昨收
    private String price_lastsettle;//昨结算
    private String price_settle;//结算
    private String price_open;//开盘
    private String price_turnover;//成交额
    private String price_volume;//成交量

    /**
     * The decimal-place count is text as well, so code that formats prices by it must parse it
     * first and cope with null or a non-number.
     */
    private String price_Decimal;//小数位

    private String price_limitpoint;//涨跌停


    /**
     * None of the fields from price_buyselldc through price_total appears in toString, so logging
     * an instance does not show them.
     */
    private String price_buyselldc;//大单方向
    private String price_excode;// "SJSE"; 交易所代码
    private String priceTTJbuy;
    private String priceTTJsell;
    private String priceTTJAmplitude;//振幅
    private String price_total;


    /**
     * The twelve colour ints default to 0 until set. No method here picks a colour from the price
     * movement, so whatever sets the prices must set these as well.
     */
    private int last_textcolor;//FF0000
    private int last_bgcolor;
    private int updown_textcolor;
    private int updown_bgcolor;
    private int updownrate_textcolor;

    private int updownrate_bgcolor;
    private int open_textcolor;
    private int open_bgcolor;
    private int high_textcolor;
    private int high_bgcolor;

    private int low_textcolor;
    private int low_bgcolor;


    /**
     * Every accessor below is a plain read or write with no copying or validation. A field may be
     * set to null, and toString then prints it as 'null' inside the quotes for string fields.
     */
    public String getPrice_code() {
        return price_code;
    }

    public void setPrice_code(String price_code) {
        this.price_code = price_code;
    }

    public String getPrice_name() {
        return price_name;
    }

    public void setPrice_name(String price_name) {
        this.price_name = price_name;
    }

    public String getPrice_quotetime() {
        return price_quotetime;
    }

    public void setPrice_quotetime(String price_quotetime) {
        this.price_quotetime = price_quotetime;
    }

    public String getPrice_low() {
        return price_low;
    }

    public void setPrice_low(String price_low) {
        this.price_low = price_low;
    }

    public String getPrice_last() {
        return price_last;
    }

    public void setPrice_last(String price_last) {
        this.price_last = price_last;
    }

    public String getPrice_close() {
        return price_close;
    }

    public void setPrice_close(String price_close) {
        this.price_close = price_close;
    }

    public String getPrice_settle() {
        return price_settle;
    }

    public void setPrice_settle(String price_settle) {
        this.price_settle = price_settle;
    }

    public String getPrice_updown() {
        return price_updown;
    }

    public void setPrice_updown(String price_updown) {
        this.price_updown = price_updown;
    }

    public String getPrice_updownrate() {
        return price_updownrate;
    }

    public void setPrice_updownrate(String price_updownrate) {
        this.price_updownrate = price_updownrate;
    }

    public String getPrice_average() {
        return price_average;
    }

    public void setPrice_average(String price_average) {
        this.price_average = price_average;
    }

    public String getPrice_high() {
        return price_high;
    }

    public void setPrice_high(String price_high) {
        this.price_high = price_high;
    }

    public String getPrice_lastclose() {
        return price_lastclose;
    }

    public void setPrice_lastclose(String price_lastclose) {
        this.price_lastclose = price_lastclose;
    }

    public String getPrice_lastsettle() {
        return price_lastsettle;
    }

    public void setPrice_lastsettle(String price_lastsettle) {
        this.price_lastsettle = price_lastsettle;
    }

    public String getPrice_open() {
        return price_open;
    }

    public void setPrice_open(String price_open) {
        this.price_open = price_open;
    }

    public String getPrice_turnover() {
        return price_turnover;
    }

    public void setPrice_turnover(String price_turnover) {
        this.price_turnover = price_turnover;
    }

    public String getPrice_volume() {
        return price_volume;
    }

    public void setPrice_volume(String price_volume) {
        this.price_volume = price_volume;
    }

    public String getPrice_limitpoint() {
        return price_limitpoint;
    }

    public void setPrice_limitpoint(String price_limitpoint) {
        this.price_limitpoint = price_limitpoint;
    }

    public String getPrice_buyselldc() {
        return price_buyselldc;
    }

    public void setPrice_buyselldc(String price_buyselldc) {
        this.price_buyselldc = price_buyselldc;
    }

    public String getPrice_excode() {
        return price_excode;
    }

    public void setPrice_excode(String price_excode) {
        this.price_excode = price_excode;
    }

    public String getPriceTTJbuy() {
        return priceTTJbuy;
    }

    public void setPriceTTJbuy(String priceTTJbuy) {
        this.priceTTJbuy = priceTTJbuy;
    }

    public String getPriceTTJsell() {
        return priceTTJsell;
    }

    public void setPriceTTJsell(String priceTTJsell) {
        this.priceTTJsell = priceTTJsell;
    }

    public String getPriceTTJAmplitude() {
        return priceTTJAmplitude;
    }

    public void setPriceTTJAmplitude(String priceTTJAmplitude) {
        this.priceTTJAmplitude = priceTTJAmplitude;
    }

    public String getPrice_total() {
        return price_total;
    }

    public void setPrice_total(String price_total) {
        this.price_total = price_total;
    }

    public String getPrice_Decimal() {
        return price_Decimal;
    }

    public void setPrice_Decimal(String price_Decimal) {
        this.price_Decimal = price_Decimal;
    }


    /**
     * Colour getters return the raw int unchanged, so a result of 0 means either never set or a
     * colour deliberately set to 0; the class cannot tell the two apart.
     */
    public int getLast_textcolor() {
        return last_textcolor;
    }

    public void setLast_textcolor(int last_textcolor) {
        this.last_textcolor = last_textcolor;
    }

    public int getLast_bgcolor() {
        return last_bgcolor;
    }

    public void setLast_bgcolor(int last_bgcolor) {
        this.last_bgcolor = last_bgcolor;
    }

    public int getUpdown_textcolor() {
        return updown_textcolor;
    }

    public void setUpdown_textcolor(int updown_textcolor) {
        this.updown_textcolor = updown_textcolor;
    }

    public int getUpdown_bgcolor() {
        return updown_bgcolor;
    }

    public void setUpdown_bgcolor(int updown_bgcolor) {
        this.updown_bgcolor = updown_bgcolor;
    }

    public int getUpdownrate_textcolor() {
        return updownrate_textcolor;
    }

    public void setUpdownrate_textcolor(int updownrate_textcolor) {
        this.updownrate_textcolor = updownrate_textcolor;
    }

    public int getUpdownrate_bgcolor() {
        return updownrate_bgcolor;
    }

    public void setUpdownrate_bgcolor(int updownrate_bgcolor) {
        this.updownrate_bgcolor = updownrate_bgcolor;
    }

    public int getOpen_textcolor() {
        return open_textcolor;
    }

    public void setOpen_textcolor(int open_textcolor) {
        this.open_textcolor = open_textcolor;
    }

    public int getOpen_bgcolor() {
        return open_bgcolor;
    }

    public void setOpen_bgcolor(int open_bgcolor) {
        this.open_bgcolor = open_bgcolor;
    }

    public int getHigh_textcolor() {
        return high_textcolor;
    }

    public void setHigh_textcolor(int high_textcolor) {
        this.high_textcolor = high_textcolor;
    }

    public int getHigh_bgcolor() {
        return high_bgcolor;
    }

    public void setHigh_bgcolor(int high_bgcolor) {
        this.high_bgcolor = high_bgcolor;
    }

    public int getLow_textcolor() {
        return low_textcolor;
    }

    public void setLow_textcolor(int low_textcolor) {
        this.low_textcolor = low_textcolor;
    }

    public int getLow_bgcolor() {
        return low_bgcolor;
    }

    public void setLow_bgcolor(int low_bgcolor) {
        this.low_bgcolor = low_bgcolor;
    }

    /**
     * Prints the four p_ strings, code, name, quotetime, low, last, close, updown, updownrate,
     * average, high, lastclose, open and excode. It leaves out udp_flag, lastsettle, settle,
     * turnover, volume, Decimal, limitpoint, buyselldc, the three TTJ fields, total and all twelve
     * colours, so log output cannot confirm those values.
     */
    @Override
    public String toString() {
        return "PriceData{" +
                "p_start='" + p_start + '\'' +
                ", p_middle='" + p_middle + '\'' +
                ", p_end='" + p_end + '\'' +
                ", p_draw='" + p_draw + '\'' +
                ", price_code='" + price_code + '\'' +
                ", price_name='" + price_name + '\'' +
                ", price_quotetime='" + price_quotetime + '\'' +
                ", price_low='" + price_low + '\'' +
                ", price_last='" + price_last + '\'' +
                ", price_close='" + price_close + '\'' +
                ", price_updown='" + price_updown + '\'' +
                ", price_updownrate='" + price_updownrate + '\'' +
                ", price_average='" + price_average + '\'' +
                ", price_high='" + price_high + '\'' +
                ", price_lastclose='" + price_lastclose + '\'' +
                ", price_open='" + price_open + '\'' +
                ", price_excode='" + price_excode + '\'' +
                '}';
    }
}
