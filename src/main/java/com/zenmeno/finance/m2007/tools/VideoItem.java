package com.zenmeno.finance.m2007.tools;

/**
 * One video, an element of FinanceApi.getVideoList's data; the fields are the JSON keys.
 */
public class VideoItem {
    public String vid;
    public String title;
    public String img;
}
