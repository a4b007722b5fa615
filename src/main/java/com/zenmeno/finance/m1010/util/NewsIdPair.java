package com.zenmeno.finance.m1010.util;

/**
 * Holder for two news id strings. Both are null until they are set.
 */
public class NewsIdPair {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
