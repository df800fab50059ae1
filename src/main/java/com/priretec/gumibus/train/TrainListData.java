/*
 * One row of the train list: the train type, number and time shown for it, plus the TrainData
 * built from its fn_menu arguments. SearchAd fills the fields directly and passes the rows to
 * TrainList in an ArrayList extra, so the class is Parcelable like TrainData. writeToParcel and
 * CREATOR use the same field order.
 */
package com.priretec.gumibus.train;

import android.os.Parcel;
import android.os.Parcelable;

public class TrainListData implements Parcelable{
	String trainType;
	String trainNumber;
	String trainTime;
	TrainData trainData;

	public TrainListData(){
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(trainType);
		dest.writeString(trainNumber);
		dest.writeString(trainTime);
		dest.writeParcelable(trainData, flags);
	}

	public static final Parcelable.Creator<TrainListData> CREATOR = new Parcelable.Creator<TrainListData>() {
		@Override
		public TrainListData createFromParcel(Parcel source) {
			TrainListData data = new TrainListData();
			data.trainType = source.readString();
			data.trainNumber = source.readString();
			data.trainTime = source.readString();
			data.trainData = source.readParcelable(TrainData.class.getClassLoader());
			return data;
		}

		@Override
		public TrainListData[] newArray(int size) {
			return new TrainListData[size];
		}
	};

}
