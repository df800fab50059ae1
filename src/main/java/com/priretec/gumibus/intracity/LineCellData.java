/*
 * Holds one row of a line's live position list: either a stop name and number or a bus marker,
 * plus its type. It can travel in a Parcel or by Java serialization.
 */
package com.priretec.gumibus.intracity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

@SuppressWarnings("serial")
public class LineCellData implements Parcelable, Serializable{

	String sName;
	int    sId;
	int    type;
	int    section;
	int cellposition;
	int pk;
	public int getPk() {
		return pk;
	}
	public void setPk(int pk) {
		this.pk = pk;
	}
	public LineCellData(String _sName, int _sId){
		this.sName = _sName;
		this.sId = _sId;
		this.type = 0;
		section = 0;   	
		this.cellposition = 0;
	}
	
	public LineCellData(String _sName, int _sId, int _type){
		this(_sName, _sId);
		this.type = _type;		
	}
	
	public String getsName() {
		return sName;
	}
	public void setsName(String sName) {
		this.sName = sName;
	}
	public int getsId() {
		return sId;
	}
	public void setsId(int sId) {
		this.sId = sId;
	}
	public int getType(){
		return this.type;
	}

	public void setType(int type){
		this.type =type;
	}

	public int getSection(){
		return this.section;
	}

	public void setSection(int _section){
		this.section =_section;
	}
	public int getcellposition(){
		return this.cellposition;
	}
	public void setcellposition(int _cellposition){
		this.cellposition =_cellposition;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public String toString() {
		// Example: a stop named A with number 12 and type 0 prints as A-12-0.
		return String.format("%s-%d-%d",sName,sId,type);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sName); //1. 정류소 이름(또는 방향)
		dest.writeInt(sId); //2. 정류소 ID
		dest.writeInt(type); //3. 종류
	}
	public static final Parcelable.Creator<LineCellData> CREATOR = new Parcelable.Creator<LineCellData>() {

		@Override
		public LineCellData createFromParcel(Parcel source) {
			String sName = source.readString(); 
			int sId = source.readInt();
			int type =  source.readInt();
			return new LineCellData(sName,sId,type);
		}


		@Override
		public LineCellData[] newArray(int size) {
			return new LineCellData[size];
		}
	};

}
