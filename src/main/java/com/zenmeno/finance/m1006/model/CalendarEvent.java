/*
 * Holds one calendar event as parsed from the server. Setters exist only for the fields the app
 * rewrites after parsing: title, importance, time, date and the alarm flag. prepareDisplay turns
 * absent previous, predicted and actual figures into empty strings, so it has to run before those
 * getters feed any text.
 */
package com.zenmeno.finance.m1006.model;

/**
 * One economic-calendar event of a day (day.php); the JSON keys are the field names. time is
 * "yyyy-MM-dd HH:mm:ss"; actual is "待公布" until the figure is out; importance is "1" to "3".
 */
public class CalendarEvent {
    private String analysisId;
    private String title;
    private String previousValue;
    private String prediction;
    private String actual;
    private String importance;
    private String duoImpact;
    private String kongImpact;
    private String zhongImpact;
    private String jiaoxiaoImpact;
    private String time;
    private String date;
    private String countryCode;
    private String rawDateTime;
    private boolean alarm;

    public String getAnalysisId() {
        return analysisId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreviousValue() {
        return previousValue;
    }

    public String getPrediction() {
        return prediction;
    }

    public String getActual() {
        return actual;
    }

    public String getImportance() {
        return importance;
    }

    public void setImportance(String importance) {
        this.importance = importance;
    }

    public String getDuoImpact() {
        return duoImpact;
    }

    public String getKongImpact() {
        return kongImpact;
    }

    public String getZhongImpact() {
        return zhongImpact;
    }

    public String getJiaoxiaoImpact() {
        return jiaoxiaoImpact;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getRawDateTime() {
        return rawDateTime;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    /** Figures the server left out become "", so the share text and analysis show no "null". */
    public void prepareDisplay() {
        // Only these three are touched; title, time and the impact strings can still be null. A
        // second call changes nothing.
        previousValue = previousValue == null ? "" : previousValue;
        prediction = prediction == null ? "" : prediction;
        actual = actual == null ? "" : actual;
    }
}
