/*
 * Holds one route-search result, either a direct ride on one bus or a ride with a transfer between
 * two, and carries it between components as a Parcelable. The two short constructors set only the
 * type and bus info, and the setters fill in the rest. The full constructor is the one CREATOR
 * uses to rebuild an object from a parcel. writeToParcel and createFromParcel must list the same
 * fields in the same order, because the parcel holds them without names.
 */
package com.priretec.gumibus.intracity;

import android.os.Parcel;
import android.os.Parcelable;

public class TransferData implements Parcelable {

	// 현재 논스톱 버스이면 - 0, 현재 환승버스이면 - 1 
	private static final int NONSTOP = 0;
	private static final int TRANSFER = 1;
	
	// NONSTOP 또는 TRANSFER
	int type;
	
	String msg;
	String firstbus_info;
	String firstbus_geton;
	String firstbus_getoff;
	String firstbus_count;
	
	String secondbus_info;
	String secondbus_geton;
	String secondbus_getoff;
	String secondbus_count;
	
	String timedata;
	
	/**
	 * Direct-ride form; timedata gets a default no-arrival-info text, and the remaining fields
	 * stay null until set.
	 */
	public TransferData(String _firstbus_info) {
		this.type = NONSTOP;
		firstbus_info = _firstbus_info;
		timedata = "도착정보 없음";
	}
	
	/**
	 * Transfer form; unlike the direct form, it leaves timedata null.
	 */
	public TransferData(String _firstbus_info, String _secondbus_info) {
		this.type = TRANSFER;
		firstbus_info = _firstbus_info;
		secondbus_info = _secondbus_info;
	}
	
	public TransferData(int _type, String _msg, String _firstbus_info, 
			String _firstbus_geton, String _firstbus_getoff, String _firstbus_count,
			String _secondbus_info, String _secondbus_geton, String _secondbus_getoff,
			String _secondbus_count, String _timedata) {
		type = _type;
		
		msg = _msg;
		firstbus_info = _firstbus_info;
		firstbus_geton = _firstbus_geton;
		firstbus_getoff = _firstbus_getoff;
		firstbus_count = _firstbus_count;
		
		secondbus_info = _secondbus_info;
		secondbus_geton = _secondbus_geton;
		secondbus_getoff = _secondbus_getoff;
		secondbus_count = _secondbus_count;
		
		timedata = _timedata;
	}

	public String getFirstbus_info() {
		return firstbus_info;
	}

	public int getType() {
		return type;
	}
	
	public void setMeg(String _msg) {
		msg = _msg;
	}
	
	public String getMsg() {
		return msg;
	}

	public void setFirstbus_geton(String _firstbus_geton) {
		firstbus_geton = _firstbus_geton;
	}

	public String getFirstbus_geton() {
		return firstbus_geton;
	}

	public void setFirstbus_getoff(String _firstbus_getoff) {
		firstbus_getoff = _firstbus_getoff;
	}

	public String getFirstbus_getoff() {
		return firstbus_getoff;
	}

	public void setFirstbus_count(String _firstbus_count) {
		firstbus_count = _firstbus_count;
	}

	public String getFirstbus_count() {
		return firstbus_count;
	}

	public void setSecondbus_geton(String _secondbus_geton) {
		secondbus_geton = _secondbus_geton;
	}

	public String getSecondbus_geton() {
		return secondbus_geton;
	}

	public void setSecondbus_getoff(String _secondbus_getoff) {
		secondbus_getoff = _secondbus_getoff;
	}

	public String getSecondbus_getoff() {
		return secondbus_getoff;
	}

	public void setSecondbus_count(String _secondbus_count) {
		secondbus_count = _secondbus_count;
	}

	public String getSecondbus_count() {
		return secondbus_count;
	}

	public void setTimedata(String _timedata) {
		timedata = _timedata;
	}

	public String getTimedata() {
		return timedata;
	}

	/**
	 * Only msg and the first-bus fields appear, one per line; a null field is printed as the text
	 * null.
	 */
	@Override
	public String toString() {
		return msg + "\n" +
			  firstbus_info + "\n" + 
			  firstbus_geton + "\n" + 
			  firstbus_getoff + "\n" + 
			  firstbus_count;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here is a contract with createFromParcel: the int type first, then ten strings. A
		// new field has to be added at the same position in both.
		dest.writeInt(type);
		
		dest.writeString(msg);
		dest.writeString(firstbus_info);
		dest.writeString(firstbus_geton);
		dest.writeString(firstbus_getoff);
		dest.writeString(firstbus_count);
		
		dest.writeString(secondbus_info);
		dest.writeString(secondbus_geton);
		dest.writeString(secondbus_getoff);
		dest.writeString(secondbus_count);
		
		dest.writeString(timedata);
	}
	
	public static final Parcelable.Creator<TransferData> CREATOR = new Parcelable.Creator<TransferData>() {

		@Override
		public TransferData createFromParcel(Parcel source) {
			int type = source.readInt();
			
			String msg = source.readString();
			String firstbus_info = source.readString();
			String firstbus_geton = source.readString();
			String firstbus_getoff = source.readString();
			String firstbus_count = source.readString();
			
			String secondbus_info = source.readString();
			String secondbus_geton = source.readString();
			String secondbus_getoff = source.readString();
			String secondbus_count = source.readString();
			
			String timedata = source.readString();
			
			return new TransferData(type, 
									msg, 
									firstbus_info, 
									firstbus_geton, 
									firstbus_getoff, 
									firstbus_count, 
									secondbus_info, 
									secondbus_geton, 
									secondbus_getoff, 
									secondbus_count,
									timedata);
		}

		@Override
		public TransferData[] newArray(int size) {
			return new TransferData[size];
		}

	};
	
}
