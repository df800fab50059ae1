/*
 * Carries six fare and route strings (normal, good, night and kid values, a time and a distance)
 * between Android components as a Parcelable. writeToParcel writes them in one fixed order, and
 * CREATOR reads them back in that order and passes them to the six-argument constructor. With the
 * no-argument constructor all six start as null.
 */
package com.priretec.gumibus.expressbus;

import android.os.Parcel;
import android.os.Parcelable;

class ExpressResultItemBill implements Parcelable{
	
	public ExpressResultItemBill(){}
	
	public static Parcelable.Creator<ExpressResultItemBill> getCreator() {
		return CREATOR;
	}
	
	public ExpressResultItemBill( String normal, String good, 
							String night, String kid, 
							String time, String distance) {
	    
		super();
		
		this.normal = normal;
		this.good = good;
		this.night = night;
		this.kid = kid;
		this.time = time;
		this.distance = distance;
	}
	
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}


	public String getNormal() {
		return normal;
	}

	public void setNormal(String normal) {
		this.normal = normal;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public String getNight() {
		return night;
	}

	public void setNight(String night) {
		this.night = night;
	}

	public String getKid() {
		return kid;
	}

	public void setKid(String kid) {
		this.kid = kid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	private String normal,good,night,kid,time,distance;

	public static final Parcelable.Creator<ExpressResultItemBill> CREATOR = new Parcelable.Creator<ExpressResultItemBill>(){
		
		
		public ExpressResultItemBill createFromParcel(Parcel source) {
			// Reads normal, good, night, kid, time and distance, exactly matching writeToParcel.
			// Because all six are strings, swapping two reads would not fail and would silently
			// exchange their values.
			String normal = source.readString();
			String good = source.readString();
			String night = source.readString();
			String kid = source.readString();
			String time = source.readString();
			String distance = source.readString();		
	

			return new ExpressResultItemBill(  normal,  good, night, kid,time, distance);
		}

		@Override
		public ExpressResultItemBill[] newArray(int size) {
			return new ExpressResultItemBill[size];
		}
		
	};

	@Override
	public int describeContents() {
		// Returns zero because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	// A null field is written as null and read back as null by readString, so an object built with
	// the no-argument constructor round-trips unchanged.
	dest.writeString(normal);
	dest.writeString(good);
	dest.writeString(night);
	dest.writeString(kid);
	dest.writeString(time);
	dest.writeString(distance);
		
	}
}
