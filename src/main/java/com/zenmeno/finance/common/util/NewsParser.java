package com.zenmeno.finance.common.util;

import com.google.gson.Gson;
import com.zenmeno.finance.m1005.model.FreshNew;
import com.zenmeno.finance.news.model.NewsSummary;

/**
 * Reads the JSON of the live-news pushes and of the home page's ad.
 */
public class NewsParser {

    private final Gson gson = new Gson();

    /** One pushed flash-news item ({"newsid":..,"newstitle":..,"publishtime":..,...}). */
    public FreshNew.NewsItem parseNewsItem(String json) {
        return gson.fromJson(json, FreshNew.NewsItem.class);
    }

    /**
     * The home ad: {"title":..,"url":..,"detail":{"id","title","date","source","summary",
     * "content"}}. No answer (null) gives an ad without detail.
     */
    public NewsSummary parseAd(String json) {
        if (json == null) {
            return new NewsSummary();
        }
        return gson.fromJson(json, NewsSummary.class);
    }
}
