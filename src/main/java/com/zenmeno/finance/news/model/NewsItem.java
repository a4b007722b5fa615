/*
 * Holds one news-list row as plain public fields with no logic; every field is a string, so the
 * type codes below are compared as text.
 */
package com.zenmeno.finance.news.model;

/**
 * One row of a news list (NewsColumn.articles), as NewsParser.parseNewsList reads it. newsId "0"
 * with a url is a web page (tracked under eventKey when given); type "101" / "201" are rows
 * without news, "2" shows timeText instead of a time made from publishTime; extra is the column.
 */
public class NewsItem {
    public String newsId;
    public String type;
    public String title;
    public String publishTime;
    public String imageUrl;
    public String url;
    public String eventKey;
    public String extra;
    public String timeText;
}
