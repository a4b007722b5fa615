/*
 * Holds one candlestick: its date label with open, close, high, low and volume.
 */
package com.zenmeno.finance.a0000kline.bean;

/**
 * k线图的bean
 */
public class KLineBean {
	public String date;
	public float open;
	public float close;
	public float high;
	public float low;
	public float vol;
}
