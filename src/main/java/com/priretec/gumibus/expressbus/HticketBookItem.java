/*
 * Carries one reservation record as eighteen string fields and lets it pass between Android
 * components through a Parcel. The constructor, writeToParcel and CREATOR.createFromParcel all
 * handle the fields in the same fixed order. The getters and setters only read or replace single
 * fields. A Parcel stores no field names, so that order is the contract: adding, removing or
 * reordering a field means changing all three places together, or every later value lands in the
 * wrong field.
 */
package com.priretec.gumibus.expressbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Package-private, so only classes in this package build or read these items directly; other
 * components receive them through Parcelable.
 */
class HticketBookItem implements Parcelable {
	private String rsvStTermNbr;
	private String rsvOStTermNbr;
	private String rsvArTermNbr;
	private String rsvDate;
	private String rsvTime;
	private String rsvNbr; 
	private String rsvStTermName;
	private String rsvArTermName;
	private String rsvStatus;
	private String rsvStatusName;
	private String rsvStDate;
	private String rsvStTime;
	private String rsvBusGradeName;
	private String rsvCoName;
	private String rsvCnt;
	private String printTktFee;
	/**
	 * Unlike the other fields, RecCntInt starts with a capital letter; its getter and setter still
	 * use the usual bean names.
	 */
	private String RecCntInt;
	private String cardNbr;
	/**
	 * Stores each argument as given; a null is kept and later written to the parcel as a null
	 * string.
	 */
	public HticketBookItem(String rsvStTermNbr, String rsvOStTermNbr,
			String rsvArTermNbr, String rsvDate, String rsvTime, String rsvNbr,
			String rsvStTermName, String rsvArTermName, String rsvStatus,
			String rsvStatusName, String rsvStDate, String rsvStTime,
			String rsvBusGradeName, String rsvCoName, String rsvCnt,
			String printTktFee,String RecCntInt,String cardNbr) {
		this.rsvStTermNbr = rsvStTermNbr;
		this.rsvOStTermNbr = rsvOStTermNbr;
		this.rsvArTermNbr = rsvArTermNbr;
		this.rsvDate = rsvDate;
		this.rsvTime = rsvTime;
		this.rsvNbr = rsvNbr;
		this.rsvStTermName = rsvStTermName;
		this.rsvArTermName = rsvArTermName;
		this.rsvStatus = rsvStatus;
		this.rsvStatusName = rsvStatusName;
		this.rsvStDate = rsvStDate;
		this.rsvStTime = rsvStTime;
		this.rsvBusGradeName = rsvBusGradeName;
		this.rsvCoName = rsvCoName;
		this.rsvCnt = rsvCnt;
		this.printTktFee = printTktFee;
		this.RecCntInt=RecCntInt;
		this.cardNbr=cardNbr;
	}
	public String getRecCntInt() {
		return RecCntInt;
	}
	/**
	 * The parameter differs from the field only in case, so the plain assignment targets the field
	 * without this.
	 */
	public void setRecCntInt(String recCntInt) {
		RecCntInt = recCntInt;
	}
	public String getCardNbr() {
		return cardNbr;
	}
	public void setCardNbr(String cardNbr) {
		this.cardNbr = cardNbr;
	}
	public String getRsvStTermNbr() {
		return rsvStTermNbr;
	}
	public void setRsvStTermNbr(String rsvStTermNbr) {
		this.rsvStTermNbr = rsvStTermNbr;
	}
	public String getRsvOStTermNbr() {
		return rsvOStTermNbr;
	}
	public void setRsvOStTermNbr(String rsvOStTermNbr) {
		this.rsvOStTermNbr = rsvOStTermNbr;
	}
	public String getRsvArTermNbr() {
		return rsvArTermNbr;
	}
	public void setRsvArTermNbr(String rsvArTermNbr) {
		this.rsvArTermNbr = rsvArTermNbr;
	}
	public String getRsvDate() {
		return rsvDate;
	}
	public void setRsvDate(String rsvDate) {
		this.rsvDate = rsvDate;
	}
	public String getRsvTime() {
		return rsvTime;
	}
	public void setRsvTime(String rsvTime) {
		this.rsvTime = rsvTime;
	}
	public String getRsvNbr() {
		return rsvNbr;
	}
	public void setRsvNbr(String rsvNbr) {
		this.rsvNbr = rsvNbr;
	}
	public String getRsvStTermName() {
		return rsvStTermName;
	}
	public void setRsvStTermName(String rsvStTermName) {
		this.rsvStTermName = rsvStTermName;
	}
	public String getRsvArTermName() {
		return rsvArTermName;
	}
	public void setRsvArTermName(String rsvArTermName) {
		this.rsvArTermName = rsvArTermName;
	}
	public String getRsvStatus() {
		return rsvStatus;
	}
	public void setRsvStatus(String rsvStatus) {
		this.rsvStatus = rsvStatus;
	}
	public String getRsvStatusName() {
		return rsvStatusName;
	}
	public void setRsvStatusName(String rsvStatusName) {
		this.rsvStatusName = rsvStatusName;
	}
	public String getRsvStDate() {
		return rsvStDate;
	}
	public void setRsvStDate(String rsvStDate) {
		this.rsvStDate = rsvStDate;
	}
	public String getRsvStTime() {
		return rsvStTime;
	}
	public void setRsvStTime(String rsvStTime) {
		this.rsvStTime = rsvStTime;
	}
	public String getRsvBusGradeName() {
		return rsvBusGradeName;
	}
	public void setRsvBusGradeName(String rsvBusGradeName) {
		this.rsvBusGradeName = rsvBusGradeName;
	}
	public String getRsvCoName() {
		return rsvCoName;
	}
	public void setRsvCoName(String rsvCoName) {
		this.rsvCoName = rsvCoName;
	}
	public String getRsvCnt() {
		return rsvCnt;
	}
	public void setRsvCnt(String rsvCnt) {
		this.rsvCnt = rsvCnt;
	}
	public String getPrintTktFee() {
		return printTktFee;
	}
	public void setPrintTktFee(String printTktFee) {
		this.printTktFee = printTktFee;
	}
	/**
	 * Returns the same CREATOR instance as the public field, for callers that prefer a method.
	 */
	public static Parcelable.Creator<HticketBookItem> getCreator() {
		return CREATOR;
	}
	/**
	 * The framework looks up this public static field by the name CREATOR when reading from a
	 * Parcel, so renaming it breaks reading.
	 */
	public static final Parcelable.Creator<HticketBookItem> CREATOR=new Parcelable.Creator<HticketBookItem>() {
		
		@Override
		public HticketBookItem createFromParcel(Parcel source) {
			// Reads in exactly the order writeToParcel writes; the locals are then passed in
			// constructor order, which is the same order.
			String rsvStTermNbr = source.readString();
			String rsvOStTermNbr = source.readString();
			String rsvArTermNbr = source.readString();
			String rsvDate =  source.readString();
			String rsvTime =  source.readString();
			String rsvNbr =  source.readString();
			String rsvStTermName =  source.readString();
			String rsvArTermName =  source.readString();
			String rsvStatus =  source.readString();
			String rsvStatusName =  source.readString();
			String rsvStDate =  source.readString();
			String rsvStTime =  source.readString();
			String rsvBusGradeName =  source.readString();
			String rsvCoName =  source.readString();
			String rsvCnt =  source.readString();
			String printTktFee=source.readString();
			String RecCntInt=source.readString();
			String cardNbr=source.readString();
			return new HticketBookItem(rsvStTermNbr,
					rsvOStTermNbr, rsvArTermNbr, rsvDate, rsvTime, rsvNbr,
					rsvStTermName, rsvArTermName, rsvStatus, rsvStatusName,
					rsvStDate, rsvStTime, rsvBusGradeName, rsvCoName, rsvCnt,
					printTktFee,RecCntInt,cardNbr);
		}

		@Override
		public HticketBookItem[] newArray(int size) {
			// Only allocates a typed array of the given size; its elements stay null until filled.
			return new HticketBookItem[size];
		}
	};
	@Override
	public int describeContents() {
		// Returns 0 because the object holds only strings and no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in the order createFromParcel reads; writeString accepts null, which reads back
		// as null.
		dest.writeString(rsvStTermNbr);
		dest.writeString(rsvOStTermNbr);
		dest.writeString(rsvArTermNbr);
		dest.writeString(rsvDate);
		dest.writeString(rsvTime);
		dest.writeString(rsvNbr);
		dest.writeString(rsvStTermName);
		dest.writeString(rsvArTermName);
		dest.writeString(rsvStatus);
		dest.writeString(rsvStatusName);
		dest.writeString(rsvStDate);
		dest.writeString(rsvStTime);
		dest.writeString(rsvBusGradeName);
		dest.writeString(rsvCoName);
		dest.writeString(rsvCnt);
		dest.writeString(printTktFee);
		// These last two values must stay last, matching the final two reads in createFromParcel.
		dest.writeString(RecCntInt);
		dest.writeString(cardNbr);
	}

}
