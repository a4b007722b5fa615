package com.zenmeno.finance.news.model;

import java.util.List;

/**
 * Public-field holder; the articles list is never created here.
 */
public class NewsColumn {

    public String id;
    public String cid;
    public String name;
    public List<NewsItem> articles;
    /** The answer's time (epoch seconds), the reference for the articles' relative times. */
    public String updateTime;
}
