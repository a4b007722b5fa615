/*
 * Gson-filled subscription column whose fields match JSON keys by their own names, with news
 * holding that column's RssNews items.
 */
package com.zenmeno.finance.m1010.data;

import com.zenmeno.finance.network.RestModel;

import java.io.Serializable;
import java.util.List;

public class RssList implements Serializable{

	
	public int orderType;
	public String introduce;
	public String name;
	public String logo;
	public String oid;
	public String pid;
	public String read;
	public String rss;
	public String status;
	public List<RestModel.RssNews> news;
	public String timestamp;
}
