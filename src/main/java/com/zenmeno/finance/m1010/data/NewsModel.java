/*
 * Carries one article between screens and into the kept-news store; NewsDataSource copies every
 * field except readState into its table. Being Serializable lets it travel as an Intent extra, so
 * every field type must stay serializable.
 */
package com.zenmeno.finance.m1010.data;

import java.io.Serializable;

/**
 * One article as the detail screens and the kept-news store hand it on (an Intent extra, so
 * Serializable).
 */
public class NewsModel implements Serializable {

    private String oid;
    private String pid;
    private String news_id;
    private String news_title;
    private String news_time;
    private String news_image;
    private String news_column;
    /**
     * Has a setter but no getter here, and NewsDataSource does not store it, so the value lives
     * only in this object.
     */
    private int readState;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public String getNews_title() {
        return news_title;
    }

    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }

    public String getNews_time() {
        return news_time;
    }

    public void setNews_time(String news_time) {
        this.news_time = news_time;
    }

    public String getNews_image() {
        return news_image;
    }

    public void setNews_image(String news_image) {
        this.news_image = news_image;
    }

    public String getNews_column() {
        return news_column;
    }

    public void setNews_column(String news_column) {
        this.news_column = news_column;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }
}
