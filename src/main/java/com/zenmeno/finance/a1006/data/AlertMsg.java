/*
 * Plain holder of four text fields. Its setters are filled before AlertMsgDb.insert stores them,
 * and again by AlertMsgDb.getMessages when rows are read back.
 */
package com.zenmeno.finance.a1006.data;

/**
 * One fired price-alert message, as AlertPriceR records it in AlertMsgDb and MessageBoxA lists it.
 * alerttype is the alert's type number in text: "0" above, "1" below, "2" change rate.
 */
public class AlertMsg {
    private String title;
    private String msg;
    private String time;
    /**
     * Kept as text because AlertMsgDb stores it in a TEXT column.
     */
    private String alerttype;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAlerttype() {
        return alerttype;
    }

    public void setAlerttype(String alerttype) {
        this.alerttype = alerttype;
    }
}
