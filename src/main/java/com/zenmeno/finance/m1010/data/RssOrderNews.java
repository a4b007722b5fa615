/*
 * Gson reply holding status fields and the list of subscribed RssList columns.
 */
package com.zenmeno.finance.m1010.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RssOrderNews {

	
	@SerializedName("msg")
	public String msg;
	@SerializedName("code")
	public String code;	
	@SerializedName("timestamp")
	public String timestamp;
	@SerializedName("rss")
	public List<RssList> rss;
	/**
	 * default is a Java keyword, so the key is mapped onto this name.
	 */
	@SerializedName("default")
	public String default_str;
}
