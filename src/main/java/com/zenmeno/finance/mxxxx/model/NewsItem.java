/*
 * Holds one announcement as Gson reads it, plus a local read state that the JSON never sets;
 * setReadState changes it and NewsAdapter reads it to colour the title.
 */
package com.zenmeno.finance.mxxxx.model;

import com.google.gson.annotations.SerializedName;

/** One announcement of notice.php; readState 1 marks one the user has opened. */
public class NewsItem {
    @SerializedName("nid")
    private String newsId;
    private String title;
    @SerializedName("publish")
    private String publishTime;
    /**
     * Transient, so Gson skips it: 0 after parsing until setReadState marks the item.
     */
    private transient int readState;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }
}
