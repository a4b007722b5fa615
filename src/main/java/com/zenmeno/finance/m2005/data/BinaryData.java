/*
 * Carries one instrument as plain fields and moves it across an Android Parcel. writeToParcel
 * writes the seven strings and then the float rate. CREATOR hands a Parcel to the protected
 * constructor, which reads them back in the same order, so a list built with the no-argument
 * constructor and setters arrives on the other side field for field.
 */
package com.zenmeno.finance.m2005.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One instrument of the order screen: code, name, exchange type and its name, payout rate (and its text), decimal
 * places and last price. Handed to the positions screen as a Parcelable list.
 */
public class BinaryData implements Parcelable {
	/**
	 * All are text, decimal and lastPrice included, so values pass through unparsed; a null string
	 * is written and read back as null.
	 */
	private String code, name, type, typeName, rateText, decimal, lastPrice;
	private float rate;

	public BinaryData() {
	}

	/**
	 * Reads in exactly writeToParcel's order, seven strings then the float; adding or moving a
	 * field on one side only shifts every later read onto the wrong value.
	 */
	protected BinaryData(Parcel in) {
		code = in.readString();
		name = in.readString();
		type = in.readString();
		typeName = in.readString();
		rateText = in.readString();
		decimal = in.readString();
		lastPrice = in.readString();
		rate = in.readFloat();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(typeName);
		dest.writeString(rateText);
		dest.writeString(decimal);
		dest.writeString(lastPrice);
		dest.writeFloat(rate);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * getParcelableArrayList uses this to rebuild each element; newArray only allocates an array
	 * of nulls of the asked size.
	 */
	public static final Creator<BinaryData> CREATOR = new Creator<BinaryData>() {
		@Override
		public BinaryData createFromParcel(Parcel in) {
			return new BinaryData(in);
		}

		@Override
		public BinaryData[] newArray(int size) {
			return new BinaryData[size];
		}
	};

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

	public String getRateText() {
		return rateText;
	}

	public void setRateText(String rateText) {
		this.rateText = rateText;
	}

	public String getDecimal() {
		return decimal;
	}

	public void setDecimal(String decimal) {
		this.decimal = decimal;
	}

	public String getLastPrice() {
		return lastPrice;
	}

	public void setLastPrice(String lastPrice) {
		this.lastPrice = lastPrice;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}
}
