/*
 * Public fields named after the JSON keys, filled by whatever parses the answer. The getters serve
 * the list screens; url has no getter, and VideoDetailA reads it directly.
 */
package com.zenmeno.finance.m2007.tools;

/**
 * One video, an element of FinanceApi.getVideoList's data; the fields are the JSON keys.
 */
public class VideoItem {
    public String vid;
    public String title;
    public String img;
    public String playcount;
    /** The video's stream, sent by getVideoDetailList for the video asked for. */
    public String url;

    public String getVideoId() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return img;
    }

    public String getPlayCount() {
        return playcount;
    }
}
