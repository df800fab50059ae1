/*
 * Holds one express bus search result (grade number, start time, grade list, company, total and
 * remaining seats, a time value, and year, month and day strings) and carries it between Android
 * components as a Parcelable. writeToParcel flattens the ten fields in a fixed order. CREATOR's
 * createFromParcel reads them back in that same order and rebuilds the object through the
 * ten-argument constructor. The accessors read and write the package-private fields directly.
 */
package com.priretec.gumibus.expressbus;

import android.os.Parcel;
import android.os.Parcelable;

class ExpressResultItem implements Parcelable{
	
	public ExpressResultItem(){}

	/**
	 * Returns the same CREATOR instance that the framework finds through the static field.
	 */
	public static Parcelable.Creator<ExpressResultItem> getCreator() {
		return CREATOR;
	}

	public ExpressResultItem(int gradeNum, String startTime, 
			String gradeList, String company, 
			String allSeat, String remainSeat,
			int time, String _year, String _month,String _day) {
	    
		super();
		this.gradeNum = gradeNum;
		this.startTime = startTime;
		this.gradeList = gradeList;
		this.company = company;
		this.allSeat = allSeat;
		this.remainSeat = remainSeat;
		this.time = time;
		this.Year = _year;
		this.Month = _month; 
		this.Day = _day;
	}

	public int getGradeNum() {
		return gradeNum;
	}
	public void setGradeNum(int gradeNum) {
		this.gradeNum = gradeNum;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getGradeList() {
		return gradeList;
	}
	public void setGradeList(String gradeList) {
		this.gradeList = gradeList;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getAllSeat() {
		return allSeat;
	}
	public void setAllSeat(String allSeat) {
		this.allSeat = allSeat;
	}
	public String getRemainSeat() {
		return remainSeat;
	}
	public void setRemainSeat(String remainSeat) {
		this.remainSeat = remainSeat;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public String getYear() {
		return Year;
	}

	public void setYear(String _year) {
		this.Year = _year;
	}

	public String getMonth() {
		return Month;
	}

	public void setMonth(String _month) {
		this.Month = _month;
	}

	public String getDay() {
		return Day;
	}

	public void setDay(String _day) {
		this.Day = _day;
	}

	int gradeNum;
	/**
	 * With the no-argument constructor these string fields start as empty strings, while Year,
	 * Month and Day start as null.
	 */
	String startTime ="";
	String gradeList ="";
	String company ="";
	String allSeat ="";
	String remainSeat ="";
	int   time;
	String Year;
	String Month;
	String Day;
	
	
	
	public static final Parcelable.Creator<ExpressResultItem> CREATOR = new Parcelable.Creator<ExpressResultItem>(){
		
		
		// Reads an int, five strings, an int and three strings. This order must stay identical to
		// writeToParcel, because a Parcel carries no field names and any mismatch shifts every
		// later value.
		public ExpressResultItem createFromParcel(Parcel source) {
			
			int gradeNum = source.readInt();
			String startTime = source.readString();
			String gradeList = source.readString();
			String company = source.readString();
			String allSeat = source.readString();
			String remainSeat = source.readString();
			int time = source.readInt();
			String Year = source.readString();
			String Month = source.readString();
			String Day = source.readString();

			return new ExpressResultItem(gradeNum, startTime, 
										gradeList, company, 
										allSeat, remainSeat, 
										time, Year, Month,Day);
		}

		@Override
		public ExpressResultItem[] newArray(int size) {
			return new ExpressResultItem[size];
		}
		
	};
	
	

	@Override
	public int describeContents() {
		// Returns zero because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order defines the parcel layout that createFromParcel reads, so a new field
		// must go at the same position in both methods.
		dest.writeInt(gradeNum);
		dest.writeString(startTime);
		dest.writeString(gradeList);
		dest.writeString(company);
		dest.writeString(allSeat);
		dest.writeString(remainSeat);
		dest.writeInt(time);
		// writeString accepts null, so a Year, Month or Day left unset is written as null and
		// comes back as null.
		dest.writeString(Year);
		dest.writeString(Month);
		dest.writeString(Day);

	}
	
}
