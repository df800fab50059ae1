/*
 * Holds twenty-four string values and moves them between Android components as a Parcelable. The
 * constructor fills every field, and the getters and setters give plain access with no checks.
 * writeToParcel flattens the fields in one fixed order, and CREATOR reads them back in that same
 * order to rebuild an equal object. A Parcel stores no field names, so that order is the only link
 * between writing and reading. Adding, removing or moving a field means changing the constructor
 * signature, writeToParcel and createFromParcel together.
 */
package com.priretec.gumibus.expressbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The class is package-private, and every field is a String. Values described as times, fares and
 * seat counts keep whatever text form the caller supplied and are never parsed or range-checked
 * here.
 */
class HticketItem implements Parcelable {

    private String startTime;               //출발시간
    private String arrviLocation;           //도착지
    private String grade;                   //차종
    private String company;                 //버스회사
    private String spendTime;               //걸린시간
    private String money;                   //요금
    private String remainSeat;              //잔여좌석
    private String rsvOStTermNbr;
    private String lastTermNbr;             //최종 터미널 번호
    private String directionNbr;            //방향번호
    private String lineNbr;
    private String stTime;                  //출발시간
    private String busGradeNbr;
    private String coNbr;                   //회사번호
    private String busGradeName;            //버스등급명(고속)
    private String coName;                  //회사명
    /**
     * This flag is a String rather than a boolean, so any value, including null, is stored and
     * parcelled unchanged.
     */
    private String hometkt_use_flag;
    private String searchArTermName;        //검색 최종터미널
    private String searchArTermNbr;         //검색도착터미널번호
    private String searchDate;              //검색날짜
    private String searchGrade;             //검색차종
    private String searchStTermName;        //출발터미널명
    private String searchStTermNbr;         //출발터미널번호
    private String searchTime;              //검색시간


    /**
     * Android finds this field by its exact name through reflection when unparcelling, so it must
     * stay public, static, final and named CREATOR.
     */
    public static final Creator<HticketItem> CREATOR = new Creator<HticketItem>() {
        @Override
        public HticketItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the twenty-four readString calls consume
            // the parcel in constructor-parameter order, which is writeToParcel's write order. For
            // example, the first read becomes startTime, the eighth rsvOStTermNbr and the
            // twenty-fourth searchTime. A field written as null comes back as null.
            return new HticketItem(in.readString(), in.readString(), in.readString(),
                                   in.readString(), in.readString(), in.readString(),
                                   in.readString(), in.readString(), in.readString(),
                                   in.readString(), in.readString(), in.readString(),
                                   in.readString(), in.readString(), in.readString(),
                                   in.readString(), in.readString(), in.readString(),
                                   in.readString(), in.readString(), in.readString(),
                                   in.readString(), in.readString(), in.readString());
        }

        // Parcel calls this when reading an array of this type. The returned array has size null
        // slots, which the caller fills with objects from createFromParcel.
        @Override
        public HticketItem[] newArray(int size) {
            return new HticketItem[size];
        }
    };



    /**
     * Each argument is assigned straight to its field, with no null check or conversion. All
     * twenty-four parameters are String, so two swapped arguments still compile and only their
     * position decides which field receives a value.
     */
    public HticketItem(String startTime, String arrviLocation, String grade,
                       String company, String spendTime, String money, String remainSeat,
                       String rsvOStTermNbr, String lastTermNbr, String directionNbr,
                       String lineNbr, String stTime, String busGradeNbr, String coNbr,
                       String busGradeName, String coName, String hometkt_use_flag,
                       String searchArTermName, String searchArTermNbr, String searchDate,
                       String searchGrade, String searchStTermName, String searchStTermNbr,
                       String searchTime) {
        this.startTime = startTime;
        this.arrviLocation = arrviLocation;
        this.grade = grade;
        this.company = company;
        this.spendTime = spendTime;
        this.money = money;
        this.remainSeat = remainSeat;
        this.rsvOStTermNbr = rsvOStTermNbr;
        this.lastTermNbr = lastTermNbr;
        this.directionNbr = directionNbr;
        this.lineNbr = lineNbr;
        this.stTime = stTime;
        // Callers pass busGradeNbr in the thirteenth position, between stTime and coNbr.
        this.busGradeNbr = busGradeNbr;
        this.coNbr = coNbr;
        this.busGradeName = busGradeName;
        this.coName = coName;
        this.hometkt_use_flag = hometkt_use_flag;
        this.searchArTermName = searchArTermName;
        this.searchArTermNbr = searchArTermNbr;
        this.searchDate = searchDate;
        this.searchGrade = searchGrade;
        this.searchStTermName = searchStTermName;
        this.searchStTermNbr = searchStTermNbr;
        this.searchTime = searchTime;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Setters replace the field without validation. A change made after writeToParcel has run does
     * not alter the parcel already written, because writeString copies the text into the parcel.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getArrviLocation() {
        return arrviLocation;
    }

    public void setArrviLocation(String arrviLocation) {
        this.arrviLocation = arrviLocation;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getSpendTime() {
        return spendTime;
    }

    public void setSpendTime(String spendTime) {
        this.spendTime = spendTime;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getRemainSeat() {
        return remainSeat;
    }

    public void setRemainSeat(String remainSeat) {
        this.remainSeat = remainSeat;
    }

    public String getRsvOStTermNbr() {
        return rsvOStTermNbr;
    }

    public void setRsvOStTermNbr(String rsvOStTermNbr) {
        this.rsvOStTermNbr = rsvOStTermNbr;
    }

    public String getLastTermNbr() {
        return lastTermNbr;
    }

    public void setLastTermNbr(String lastTermNbr) {
        this.lastTermNbr = lastTermNbr;
    }

    public String getDirectionNbr() {
        return directionNbr;
    }

    public void setDirectionNbr(String directionNbr) {
        this.directionNbr = directionNbr;
    }

    public String getLineNbr() {
        return lineNbr;
    }

    public void setLineNbr(String lineNbr) {
        this.lineNbr = lineNbr;
    }

    public String getStTime() {
        return stTime;
    }

    public void setStTime(String stTime) {
        this.stTime = stTime;
    }

    public String getBusGradeNbr() {
        return busGradeNbr;
    }

    public void setBusGradeNbr(String busGradeNbr) {
        this.busGradeNbr = busGradeNbr;
    }

    public String getCoNbr() {
        return coNbr;
    }

    public void setCoNbr(String coNbr) {
        this.coNbr = coNbr;
    }

    public String getBusGradeName() {
        return busGradeName;
    }

    public void setBusGradeName(String busGradeName) {
        this.busGradeName = busGradeName;
    }

    public String getCoName() {
        return coName;
    }

    public void setCoName(String coName) {
        this.coName = coName;
    }

    /**
     * The flag comes back as the same String that was stored, so callers compare its text
     * themselves.
     */
    public String getHometkt_use_flag() {
        return hometkt_use_flag;
    }

    public void setHometkt_use_flag(String hometkt_use_flag) {
        this.hometkt_use_flag = hometkt_use_flag;
    }

    public String getSearchArTermName() {
        return searchArTermName;
    }

    public void setSearchArTermName(String searchArTermName) {
        this.searchArTermName = searchArTermName;
    }

    public String getSearchArTermNbr() {
        return searchArTermNbr;
    }

    public void setSearchArTermNbr(String searchArTermNbr) {
        this.searchArTermNbr = searchArTermNbr;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public void setSearchDate(String searchDate) {
        this.searchDate = searchDate;
    }

    public String getSearchGrade() {
        return searchGrade;
    }

    public void setSearchGrade(String searchGrade) {
        this.searchGrade = searchGrade;
    }

    public String getSearchStTermName() {
        return searchStTermName;
    }

    public void setSearchStTermName(String searchStTermName) {
        this.searchStTermName = searchStTermName;
    }

    public String getSearchStTermNbr() {
        return searchStTermNbr;
    }

    public void setSearchStTermNbr(String searchStTermNbr) {
        this.searchStTermNbr = searchStTermNbr;
    }

    public String getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(String searchTime) {
        this.searchTime = searchTime;
    }

    /**
     * Returns 0 because only strings are written and no field is a file descriptor, so no special
     * contents flag applies.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field exactly once, from startTime to searchTime, in the order of the
     * constructor parameters. The flags argument is unused because nothing written here is a
     * nested Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startTime);
        dest.writeString(arrviLocation);
        dest.writeString(grade);
        dest.writeString(company);
        dest.writeString(spendTime);
        dest.writeString(money);
        dest.writeString(remainSeat);
        dest.writeString(rsvOStTermNbr);
        dest.writeString(lastTermNbr);
        dest.writeString(directionNbr);
        dest.writeString(lineNbr);
        dest.writeString(stTime);
        dest.writeString(busGradeNbr);
        dest.writeString(coNbr);
        dest.writeString(busGradeName);
        dest.writeString(coName);
        dest.writeString(hometkt_use_flag);
        dest.writeString(searchArTermName);
        dest.writeString(searchArTermNbr);
        dest.writeString(searchDate);
        dest.writeString(searchGrade);
        dest.writeString(searchStTermName);
        dest.writeString(searchStTermNbr);
        // searchTime is written last and so is read last, as the constructor's final argument. A
        // new field must take the same position in this method, in createFromParcel and in the
        // constructor.
        dest.writeString(searchTime);
    }
}
