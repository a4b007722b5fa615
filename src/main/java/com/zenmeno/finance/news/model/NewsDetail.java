/*
 * Public-field holder for one article's id, title, date, source, summary and body content.
 */
package com.zenmeno.finance.news.model;

public class NewsDetail {

    public String id;
    public String title;
    public String date;
    public String source;
    public String summary;
    public String content;
}
