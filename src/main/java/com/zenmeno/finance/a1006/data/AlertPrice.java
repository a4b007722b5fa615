/*
 * Serializable holder for one instrument's price alert: its key, code and name, the last close and
 * change value, three alert thresholds kept as text, and a boolean flag beside each threshold.
 * Nothing is parsed or checked. Callers set fields and read them back, and toString prints every
 * field except lastclose.
 */
package com.zenmeno.finance.a1006.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field makes instances written before that change fail to deserialize.
 */
public class AlertPrice implements Serializable {
	private String lastclose;

	/**
	 * Each _state flag belongs to the threshold with the same stem declared below. All three start
	 * false, and the class never ties a flag to its threshold, so callers must keep each pair in
	 * step.
	 */
	private boolean alertabove_state;
	private boolean alertbelow_state;
	private boolean alertchange100_state;

	public String getLastclose() {
		return lastclose;
	}

	public void setLastclose(String lastclose) {
		this.lastclose = lastclose;
	}

	public boolean isAlertabove_state() {
		return alertabove_state;
	}

	public void setAlertabove_state(boolean alertabove_state) {
		this.alertabove_state = alertabove_state;
	}

	public boolean isAlertbelow_state() {
		return alertbelow_state;
	}

	public void setAlertbelow_state(boolean alertbelow_state) {
		this.alertbelow_state = alertbelow_state;
	}

	public boolean isAlertchange100_state() {
		return alertchange100_state;
	}

	public void setAlertchange100_state(boolean alertchange100_state) {
		this.alertchange100_state = alertchange100_state;
	}

	private String key;
	private String code;
	private String name;
	/**
	 * 涨跌
	 */
	private String df;
	private String alertabove;
	private String alertbelow;
	private String alertchange100;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getDf() {
		return df;
	}

	public void setDf(String df) {
		this.df = df;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlertabove() {
		return alertabove;
	}

	public void setAlertabove(String alertabove) {
		this.alertabove = alertabove;
	}

	public String getAlertbelow() {
		return alertbelow;
	}

	public void setAlertbelow(String alertbelow) {
		this.alertbelow = alertbelow;
	}

	public String getAlertchange100() {
		return alertchange100;
	}

	public void setAlertchange100(String alertchange100) {
		this.alertchange100 = alertchange100;
	}

	@Override
	public String toString() {
		return "AlertPrice [key=" + key + ", code=" + code + ", name=" + name
				+ ", df=" + df + ", alertabove=" + alertabove
				+ ", alertabove_state=" + alertabove_state + ", alertbelow="
				+ alertbelow + ", alertbelow_state=" + alertbelow_state
				+ ", alertchange100=" + alertchange100
				+ ", alertchange100_state=" + alertchange100_state + "]";
	}
}
