package com.zenmeno.finance.news.model;

/**
 * One article of a home news column (NewsColumn.articles) as the home screen lists and opens it.
 */
public class NewsItem {
    public String newsId;
    public String title;
    public String publishTime;
    public String timeText;
    public String imageUrl;
    public String url;
    public String eventKey;
    public String type;
    public String extra;
}
