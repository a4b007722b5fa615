/*
 * Holds one binary order as strings plus an int direction; callers fill it through the setters,
 * and PositionListFragment reads it back, including the values known only once the order settles.
 */
package com.zenmeno.finance.m2005.data;

/**
 * One binary order: the instrument (code, name, exchange type and its name), direction (0 up, 1 down), expiry time
 * (epoch seconds), open price, stake (amount, whole dollars) and the potential output (profit: stake plus payout).
 * Orders read back from the server also carry, once settled, the price at expiry (closePrice) and what was paid out
 * (payout); both are empty while the order is open.
 */
public class OrderData {
	/**
	 * Values are kept as the text given and nothing here derives one from another, so profit is
	 * stored as set and never recomputed from amount.
	 */
	private String code, name, type, typeName, expiryTime, openPrice, amount, profit, closePrice, payout;
	/**
	 * PositionListFragment shows 0 as up and every other value as down.
	 */
	private int direction;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(String expiryTime) {
		this.expiryTime = expiryTime;
	}

	public String getOpenPrice() {
		return openPrice;
	}

	public void setOpenPrice(String openPrice) {
		this.openPrice = openPrice;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	/**
	 * closePrice and payout have getters only, so an order built through the setters keeps them
	 * null; they hold values only when the fields are filled directly, as when a server answer is
	 * parsed.
	 */
	public String getClosePrice() {
		return closePrice;
	}

	public String getPayout() {
		return payout;
	}
}
