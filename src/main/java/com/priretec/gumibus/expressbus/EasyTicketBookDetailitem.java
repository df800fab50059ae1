/*
 * Carries one booking's details as eleven public string fields and lets Android pass them between
 * components as a Parcelable. writeToParcel writes the fields in a fixed order. CREATOR reads them
 * back in that same order and hands them to the eleven-argument constructor. Both lists must
 * change together, or every later field shifts into the wrong slot.
 */
package com.priretec.gumibus.expressbus;

import android.os.Parcel;
import android.os.Parcelable;

public class EasyTicketBookDetailitem implements Parcelable {
	/**
	 * Rebuilds an instance from a parcel produced by writeToParcel below; newArray only allocates
	 * an empty array of the requested size.
	 */
	public static final Creator<EasyTicketBookDetailitem> CREATOR = new Creator<EasyTicketBookDetailitem>() {
		@Override
		public EasyTicketBookDetailitem createFromParcel(Parcel source) {
			// Reads are positional: this is the first string writeToParcel wrote, and each
			// following read takes the next one.
			String StartNum = source.readString();// 출발지
			String ArriveNum = source.readString();// 도착지
			String StartName = source.readString();// 출발지 이름
			String ArriveName = source.readString();// 도착지 이름
			String sRsvDate = source.readString();// 예약일
			String sRsvTime = source.readString();// 예약시간
			String sDate = source.readString();// 출발일
			String sTime = source.readString();// 출발시간
			String sGrade = source.readString();// 등급
			String sTicketA = source.readString();
			String sTicketB = source.readString();

			return new EasyTicketBookDetailitem(StartNum, ArriveNum,
					StartName, ArriveName,sRsvDate, sRsvTime, sDate, sTime, sGrade,
					sTicketA, sTicketB);
		}

		@Override
		public EasyTicketBookDetailitem[] newArray(int size) {
			return new EasyTicketBookDetailitem[size];
		}
	};

	public String StartNum;
	public String ArriveNum;
	public String StartName;
	public String ArriveName;
	public String sRsvDate;
	public String sRsvTime;
	public String sDate;
	public String sTime;
	public String sGrade;
	public String sTicketA;
	public String sTicketB;

	/**
	 * Leaves every field null; callers fill the public fields directly.
	 */
	public EasyTicketBookDetailitem() {	}
	
	public EasyTicketBookDetailitem(String _startNum, String _arriveNum, String _startName, String _arriveName, String _sRsvDate,
			String _sRsvTime, String _sDate, String _sTime, String _sGrade, String _sTicketA, String _sTicketB) {
		StartNum = _startNum;
		ArriveNum = _arriveNum;
		StartName = _startName;
		ArriveName = _arriveName;
		sRsvDate = _sRsvDate;
		sRsvTime = _sRsvTime;
		sDate = _sDate;
		sTime = _sTime;
		sGrade = _sGrade;
		sTicketA = _sTicketA;
		sTicketB = _sTicketB;
	}

	/**
	 * Returns 0 because only strings are written, with no file descriptors in the parcel.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Null fields are written as nulls by Parcel.writeString and read back as null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(StartNum);
		dest.writeString(ArriveNum);
		dest.writeString(StartName);
		dest.writeString(ArriveName);
		dest.writeString(sRsvDate);
		dest.writeString(sRsvTime);
		dest.writeString(sDate);
		dest.writeString(sTime);
		dest.writeString(sGrade);
		dest.writeString(sTicketA);
		dest.writeString(sTicketB);
	}
}
