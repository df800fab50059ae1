/*
 * Describes one direction of a bus line as prepared for the next screen. It carries the name and
 * database key, direction, schedule strings, the counts of buses and remaining stops, and the
 * LineCellData rows from the live page. It crosses activities as a Parcelable, with the row list
 * carried as one Serializable value.
 */
package com.priretec.gumibus.intracity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LineData implements Parcelable{

	private String firstStart; //첫차 시간
	private String lastStart;  // 막차 시간
	private String interval; // 평균배차시간
	private int remainStation; // 남은 정류장 수
	String sName;
	int    sId;
	/**
	 * Set from the constructors' _type argument and returned by getType; LineAd passes
	 * bi_direction here.
	 */
	int    sDirection;
	private int section;
	int busnum;
	int pk;

	public int getPk() {
		return pk;
	}
	public void setPk(int pk) {
		this.pk = pk;
	}

	/**
	 * The constructors and setBisupline store the given list itself, so the caller and this object
	 * share it.
	 */
	ArrayList<LineCellData> bisupline;

	public LineData(String _sName, int _sId, int _type){
		this(_sName, _sId);
		this.sDirection = _type;		
	}

	public LineData(String _sName, int _sId, int _type, ArrayList<LineCellData> _bisupline){
		this(_sName, _sId);
		this.sDirection = _type;
		this.bisupline = _bisupline;
	}

	/**
	 * Used by createFromParcel to rebuild every written field. section stays 0 because it is never
	 * written.
	 */
	public LineData(String _sName, int _sId, int _type, String _firstStart, String _lastStart, String _interval, int _remainStation, int _busnum, ArrayList<LineCellData> _bisupline, int _pk){
		this(_sName, _sId);
		this.sDirection = _type;
		this.firstStart = _firstStart;
		this.lastStart = _lastStart;
		this.interval = _interval;
		this.remainStation = _remainStation;
		this.busnum = _busnum;
		this.bisupline = _bisupline;
		this.pk = _pk;
	}

	public String getFirstStart() {
		return firstStart;
	}
	public void setFirstStart(String firstStart) {
		this.firstStart = firstStart;
	}
	public String getLastStart() {
		return lastStart;
	}
	public void setLastStart(String lastStart) {
		this.lastStart = lastStart;
	}
	public String getInterval() {
		return interval;
	}
	public void setInterval(String interval) {
		this.interval = interval;
	}
	public int getRemainStation() {
		return remainStation;
	}
	public void setRemainStation(int remainStation) {
		this.remainStation = remainStation;
	}
	/**
	 * Base constructor the others chain to; direction and section start at 0.
	 */
	public LineData(String _sName, int _sId){
		this.sName = _sName;
		this.sId = _sId;
		this.sDirection = 0;
		section = 0;   	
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
		return this.sDirection;
	}

	public void setType(int type){
		this.sDirection =type;
	}

	public int getSection(){
		return this.section;
	}

	public void setSection(int _section){
		this.section =_section;
	}
	public void setBusnum(int _busnum){
		this.busnum = _busnum;
	}
	public int getBusnum(){
		return this.busnum;
	}
	public ArrayList<LineCellData> getBisupline() {
		return bisupline;
	}
	public void setBisupline(ArrayList<LineCellData> bisupline) {
		this.bisupline = bisupline;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public String toString() {
		return String.format("%s-%d-%d",sName,sId,sDirection);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sName); //1. 정류소 이름(또는 방향)
		dest.writeInt(sId); //2. 정류소 ID
		dest.writeInt(sDirection); //3. 종류
		dest.writeString(firstStart);//4.첫차시간
		dest.writeString(lastStart); //5.막차시간
		dest.writeString(interval); //6.평균 배차시간
		dest.writeInt(remainStation); //7.남은 정류장 수
		dest.writeInt(busnum);  //8. 버스 갯수
		// The ArrayList and its LineCellData items use Java serialization, which is why
		// LineCellData implements Serializable.
		dest.writeSerializable(bisupline); 
		dest.writeInt(pk);
	}
	public static final Parcelable.Creator<LineData> CREATOR = new Parcelable.Creator<LineData>() {

		@Override
		public LineData createFromParcel(Parcel source) {
			String sName = source.readString(); 
			int sId = source.readInt();
			int type =  source.readInt();

			String firstStart = source.readString();
			String lastStart = source.readString();
			String interval = source.readString();
			int remainStation = source.readInt();
			int busnum = source.readInt();

			LineCellData.class.getClassLoader();
			// The unchecked cast relies on the Serializable read here being the ArrayList written
			// by writeToParcel.
			ArrayList<LineCellData> bisupline = 
					(ArrayList)source.readSerializable();


			int pk = source.readInt();
			return new LineData(sName,sId,type,firstStart,lastStart,interval,remainStation, busnum, bisupline,pk);
		}


		@Override
		public LineData[] newArray(int size) {
			return new LineData[size];
		}
	};

}
