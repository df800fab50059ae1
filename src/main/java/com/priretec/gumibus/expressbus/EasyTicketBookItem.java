/*
 * Holds one booking summary as nine public string fields, including passenger counts kept as text,
 * and makes it a Parcelable. CREATOR rebuilds an instance by reading strings in exactly the order
 * writeToParcel writes them, then feeds them to the nine-argument constructor. Adding, removing or
 * reordering a field needs the same change in both places.
 */
package com.priretec.gumibus.expressbus;

import android.os.Parcel;
import android.os.Parcelable;

public class EasyTicketBookItem implements Parcelable {

	public static final Creator<EasyTicketBookItem> CREATOR = new Creator<EasyTicketBookItem>() {
		@Override
		public EasyTicketBookItem createFromParcel(Parcel source) {

			// Each read takes the next string in write order, so this first read must stay paired
			// with the first write of revDate.
			String revDate = source.readString();// 예약일시
			String stDate = source.readString();// 출발일
			String stTime = source.readString();// 출발시간
			String startName = source.readString();// 출발지
			String ArriveName = source.readString();// 도착지
			String GradeName = source.readString();// 등급
			String CoName = source.readString();// 버스회사
			// The counts travel as strings, so a caller must parse them before doing arithmetic.
			String AdultCount = source.readString();// 어른 수
			String ChildCount = source.readString();// 어린이 수

			return new EasyTicketBookItem(revDate, stDate, stTime, startName,
					ArriveName, GradeName, CoName, AdultCount, ChildCount);
		}

		@Override
		public EasyTicketBookItem[] newArray(int size) {
			return new EasyTicketBookItem[size];
		}
	};

	public String revDate;
	public String stDate;
	public String stTime;
	public String startName;
	public String ArriveName;
	public String GradeName;
	public String CoName;
	public String AdultCount;
	public String ChildCount;

	/**
	 * Leaves every field null until a caller assigns the public fields.
	 */
	public EasyTicketBookItem() {	}
	
	public EasyTicketBookItem(String _revDate, String _stDate, String _stTime,
			String _startName, String _ArriveName, String _GradeName,
			String _CoName, String _adultCount, String _childCount) {
		revDate = _revDate;
		stDate = _stDate;
		stTime = _stTime;
		startName = _startName;
		ArriveName = _ArriveName;
		GradeName = _GradeName;
		CoName = _CoName;
		AdultCount = _adultCount;
		ChildCount = _childCount;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Null fields pass through as null, since Parcel.writeString and readString both accept them.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(revDate);
		dest.writeString(stDate);
		dest.writeString(stTime);
		dest.writeString(startName);
		dest.writeString(ArriveName);
		dest.writeString(GradeName);
		dest.writeString(CoName);
		dest.writeString(AdultCount);
		dest.writeString(ChildCount);
	}
}
