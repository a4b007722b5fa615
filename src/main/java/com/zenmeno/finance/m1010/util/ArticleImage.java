/*
 * Holds the two strings of one article image with plain getters and setters; nothing checks the
 * values, so readers must allow for null.
 */
package com.zenmeno.finance.m1010.util;

/**
 * One image of an article, as ZoomImageActivity pages through them: its src and its alt text.
 * Both are null until they are set.
 */
public class ArticleImage {
    private String src;
    private String alt;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }
}
