/*
 * Pairs a headline's title and url with its NewsDetail.
 */
package com.zenmeno.finance.news.model;

public class NewsSummary {

    public String title;
    public String url;
    public NewsDetail detail;
}
