/*
 * Turns server answers into model objects: JSON through one shared Gson instance and the home news
 * XML through a pull parser. parseAd never returns null. parseNewsList returns null for a missing
 * or malformed answer. Otherwise it returns a column whose articles list exists even when the XML
 * holds no items.
 */
package com.zenmeno.finance.common.util;

import android.content.Context;
import android.util.Xml;

import com.google.gson.Gson;
import com.zenmeno.finance.m1005.model.FreshNew;
import com.zenmeno.finance.news.model.NewsColumn;
import com.zenmeno.finance.news.model.NewsItem;
import com.zenmeno.finance.news.model.NewsSummary;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads the JSON of the live-news pushes and of the home page's ad, and the home news list's XML.
 */
public class NewsParser {

    /**
     * One Gson instance serves every parse, since it keeps no state between calls.
     */
    private final Gson gson = new Gson();

    /** One pushed flash-news item ({"newsid":..,"newstitle":..,"publishtime":..,...}). */
    public FreshNew.NewsItem parseNewsItem(String json) {
        // Gson maps the JSON keys onto the fields of FreshNew.NewsItem; keys it does not find
        // leave fields at their default.
        return gson.fromJson(json, FreshNew.NewsItem.class);
    }

    /**
     * The home ad: {"title":..,"url":..,"detail":{"id","title","date","source","summary",
     * "content"}}. No answer (null) gives an ad without detail.
     */
    public NewsSummary parseAd(String json) {
        // A null answer gives an empty summary rather than null, so callers can read it without a
        // null check.
        if (json == null) {
            return new NewsSummary();
        }
        return gson.fromJson(json, NewsSummary.class);
    }

    /**
     * A page of home news: {@code <news updatetime=".."><item newsid=".." type=".." title=".."
     * publishtime=".." image=".." url=".." eventkey=".." extra=".." timetext=".."/>...</news>}.
     * No answer (null) or a malformed one gives null.
     */
    public NewsColumn parseNewsList(Context context, String xml) {
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            NewsColumn column = new NewsColumn();
            // The list is created before parsing, so a news tag without items gives an empty list,
            // not null.
            column.articles = new ArrayList<NewsItem>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags matter: text, end tags and unknown tags are skipped.
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("news".equals(parser.getName())) {
                    // The updatetime attribute is read from the news tag; it stays null if that
                    // tag or the attribute is absent.
                    column.updateTime = parser.getAttributeValue(null, "updatetime");
                } else if ("item".equals(parser.getName())) {
                    // An item missing an attribute gets null in that field, since
                    // getAttributeValue returns null for an absent name.
                    NewsItem item = new NewsItem();
                    item.newsId = parser.getAttributeValue(null, "newsid");
                    item.type = parser.getAttributeValue(null, "type");
                    item.title = parser.getAttributeValue(null, "title");
                    item.publishTime = parser.getAttributeValue(null, "publishtime");
                    item.imageUrl = parser.getAttributeValue(null, "image");
                    item.url = parser.getAttributeValue(null, "url");
                    item.eventKey = parser.getAttributeValue(null, "eventkey");
                    item.extra = parser.getAttributeValue(null, "extra");
                    item.timeText = parser.getAttributeValue(null, "timetext");
                    // Items keep their document order.
                    column.articles.add(item);
                }
            }
            return column;
        } catch (XmlPullParserException | IOException e) {
            return null;
        }
    }
}
