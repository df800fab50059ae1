/*
 * Holds two legs of a train trip, each with date, train type, train number and start and end
 * station numbers, so the trip can travel inside an Intent or Bundle as a Parcelable.
 * writeToParcel writes the ten strings in a fixed order, and CREATOR reads them back in that same
 * order to rebuild the object. Any new field must be added at the same spot in both places, or the
 * values shift into the wrong fields.
 */
package com.priretec.gumibus.train;

import android.os.Parcel;
import android.os.Parcelable;

public class TrainData implements Parcelable{
	String first_Date;
	String first_TrainType;
	String first_TrainNumber;
	String first_TrainStartStationNumber;
	String first_TrainEndStationNumber;
	
	String second_Date;
	String second_TrainType;
	String second_TrainNumber;
	String second_TrainStartStationNumber;
	String second_TrainEndStationNumber;
	
	/**
	 * Stores the ten values as given; null strings are allowed and survive parceling.
	 */
	public TrainData(String _first_Date, String _first_TrainType, String _first_TrainNumber, String _first_TrainStartStationNumber, String _first_TrainEndStationNumber,String _second_Date, String _second_TrainType, String _second_TrainNumber, String _second_TrainStartStationNumber, String _second_TrainEndStationNumber){
		first_Date = _first_Date;
		first_TrainType = _first_TrainType;
		first_TrainNumber = _first_TrainNumber;
		first_TrainStartStationNumber = _first_TrainStartStationNumber;
		first_TrainEndStationNumber = _first_TrainEndStationNumber;
		
		second_Date = _second_Date;
		second_TrainType = _second_TrainType;
		second_TrainNumber = _second_TrainNumber;
		second_TrainStartStationNumber = _second_TrainStartStationNumber;
		second_TrainEndStationNumber = _second_TrainEndStationNumber;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the object carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All of leg one is written first, then leg two. The reads in createFromParcel depend on
		// this order.
		dest.writeString(first_Date);
		dest.writeString(first_TrainType);
		dest.writeString(first_TrainNumber);
		dest.writeString(first_TrainStartStationNumber);
		dest.writeString(first_TrainEndStationNumber);
		dest.writeString(second_Date);
		dest.writeString(second_TrainType);
		dest.writeString(second_TrainNumber);
		dest.writeString(second_TrainStartStationNumber);
		dest.writeString(second_TrainEndStationNumber);
	}
	
	public static final Parcelable.Creator<TrainData> CREATOR = new Parcelable.Creator<TrainData>() {
        @Override
    	public TrainData createFromParcel(Parcel source) {
            // Reads happen in the same order as the writes, then the constructor rebuilds the
            // object from the locals.
            String first_Date = source.readString();
            String first_TrainType = source.readString();
            String first_TrainNumber = source.readString();
            String first_TrainStartStationNumber = source.readString();
            String first_TrainEndStationNumber = source.readString();
            String second_Date = source.readString();
            String second_TrainType = source.readString();
            String second_TrainNumber = source.readString();
            String second_TrainStartStationNumber = source.readString();
            String second_TrainEndStationNumber = source.readString();
            return new TrainData(first_Date,first_TrainType,first_TrainNumber,first_TrainStartStationNumber,first_TrainEndStationNumber,second_Date,second_TrainType,second_TrainNumber,second_TrainStartStationNumber,second_TrainEndStationNumber);
		}

		@Override
		public TrainData[] newArray(int size) {
			// Returns an array of nulls of the requested size, as Parcelable array unmarshalling
			// expects.
			return new TrainData[size];
		}
	};

}
