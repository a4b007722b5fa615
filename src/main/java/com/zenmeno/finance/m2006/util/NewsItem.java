/*
 * Maps one JSON element onto fields through Gson's SerializedName keys, and adds a read flag that
 * Gson skips because it is transient.
 */
package com.zenmeno.finance.m2006.util;

import com.google.gson.annotations.SerializedName;

/**
 * One item of a comment channel, an element of FinanceApi.getMommentList's data. An id of "0"
 * marks a link item, which shows its time text instead of the publish time.
 */
public class NewsItem {
    /**
     * Annotated fields take the JSON key named in their annotation; title and time use their field
     * names.
     */
    @SerializedName("nid")
    private String id;
    private String title;
    @SerializedName("picture")
    private String imageUrl;
    private String time;
    @SerializedName("publish")
    private String publishTime;
    @SerializedName("link")
    private String linkUrl;
    @SerializedName("url")
    private String detailUrl;
    /** Local read flag, 1 once read. */
    private transient int flag;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTime() {
        return time;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    /**
     * Returns that transient flag, which is 0 on every freshly parsed item; only setFlag changes
     * it.
     */
    public int getTitleFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
