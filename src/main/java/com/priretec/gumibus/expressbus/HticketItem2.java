/*
 * Holds twenty-four string values, such as seat counts and totals, search terminals and date,
 * reservation and payment entries, and route and company identifiers. It carries them across
 * Android components as a Parcelable. The constructor takes the values in a fixed order that
 * writeToParcel repeats exactly and CREATOR reads back, so all three must be edited together
 * whenever a field changes. No value is checked or converted, and the getters and setters just
 * read or replace one field. HticketItem also parcels twenty-four strings but in a different
 * order, so a parcel from it would read here without error yet land values in the wrong fields.
 */
package com.priretec.gumibus.expressbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The class is package-private, and every field is a String, so seat counts and fees stay in
 * whatever text form the caller supplied.
 */
class HticketItem2 implements Parcelable {

    /**
     * This group is parcel positions one to ten: stTime, the four seat fields, then the search
     * terminal numbers, names and date.
     */
    private String stTime;
    private String seatTypeCntName;
    private String seatTypeCnt;
    private String seatTotNbr;
    private String seatTotFee;
    private String searchStTermNbr;
    private String searchStTermName;
    private String searchDate;
    private String searchArTermNbr;
    private String searchArTermName;

    /**
     * This group is parcel positions eleven to sixteen: the reservation fields followed by
     * payType.
     */
    private String rsvTime;
    private String rsvStTermNbr;
    private String rsvOStTermNbr;
    private String rsvNbr;
    private String rsvDate;
    private String payType;

    /**
     * This group is parcel positions seventeen to twenty-four. It ends with busGradeName, which is
     * written last and read last.
     */
    private String lineNbr;
    private String lastTermNbr;
    private String hometkt_use_flag;
    private String directionNbr;
    private String coNbr;
    private String coName;
    private String busGradeNbr;
    private String busGradeName;


    /**
     * Android looks this field up by the exact name CREATOR when unparcelling, so its name and
     * public static final modifiers must stay.
     */
    public static final Creator<HticketItem2> CREATOR = new Creator<HticketItem2>() {
        @Override
        public HticketItem2 createFromParcel(Parcel source) {
            // Arguments are evaluated left to right, so the n-th readString fills the n-th
            // constructor parameter. For example, the eleventh read goes to rsvTime and the
            // sixteenth to payType. The uneven line breaks have no effect, and a call with one
            // read too few would not compile, because this is the only constructor.
            return new HticketItem2(source.readString(), source.readString(), source.readString(),
                                    source.readString(), source.readString(), source.readString(),
                                    source.readString(), source.readString(), source.readString(),
                                    source.readString(), source.readString(), source.readString(),
                                    source.readString(), source.readString(), source.readString(), source.readString(),
                                    source.readString(), source.readString(),
                                    source.readString(), source.readString(), source.readString(), source.readString(),
                                    source.readString(), source.readString());

        }

        // Parcel calls this when reading an array of this type. The returned array has size null
        // slots, which the caller fills.
        @Override
        public HticketItem2[] newArray(int size) {
            return new HticketItem2[size];
        }
    };

    /**
     * Each argument goes straight into its field, with no validation. With twenty-four String
     * parameters, swapped arguments compile silently, so callers must follow this exact order.
     */
    public HticketItem2(String stTime, String seatTypeCntName, String seatTypeCnt,
                        String seatTotNbr, String seatTotFee, String searchStTermNbr,
                        String searchStTermName, String searchDate, String searchArTermNbr,
                        String searchArTermName, String rsvTime, String rsvStTermNbr,
                        String rsvOStTermNbr, String rsvNbr, String rsvDate, String payType, String lineNbr,
                        String lastTermNbr, String hometkt_use_flag, String directionNbr,
                        String coNbr, String coName, String busGradeNbr, String busGradeName) {
        this.stTime = stTime;
        this.seatTypeCntName = seatTypeCntName;
        this.seatTypeCnt = seatTypeCnt;
        this.seatTotNbr = seatTotNbr;
        this.seatTotFee = seatTotFee;
        this.searchStTermNbr = searchStTermNbr;
        this.searchStTermName = searchStTermName;
        this.searchDate = searchDate;
        this.searchArTermNbr = searchArTermNbr;
        this.searchArTermName = searchArTermName;

        this.rsvTime = rsvTime;
        this.rsvStTermNbr = rsvStTermNbr;
        this.rsvOStTermNbr = rsvOStTermNbr;
        this.rsvNbr = rsvNbr;

        this.rsvDate = rsvDate;
        this.payType = payType;

        this.lineNbr = lineNbr;
        this.lastTermNbr = lastTermNbr;
        this.hometkt_use_flag = hometkt_use_flag;
        this.directionNbr = directionNbr;
        this.coNbr = coNbr;
        this.coName = coName;
        this.busGradeNbr = busGradeNbr;
        this.busGradeName = busGradeName;
    }

    /**
     * The getters return the stored reference unchanged, including null. The setters overwrite the
     * field without checks, and a later change does not affect a parcel that has already been
     * written.
     */
    public String getStTime() {
        return stTime;
    }

    public void setStTime(String stTime) {
        this.stTime = stTime;
    }

    public String getSeatTypeCntName() {
        return seatTypeCntName;
    }

    public void setSeatTypeCntName(String seatTypeCntName) {
        this.seatTypeCntName = seatTypeCntName;
    }

    public String getSeatTypeCnt() {
        return seatTypeCnt;
    }

    public void setSeatTypeCnt(String seatTypeCnt) {
        this.seatTypeCnt = seatTypeCnt;
    }

    public String getSeatTotNbr() {
        return seatTotNbr;
    }

    public void setSeatTotNbr(String seatTotNbr) {
        this.seatTotNbr = seatTotNbr;
    }

    public String getSeatTotFee() {
        return seatTotFee;
    }

    public void setSeatTotFee(String seatTotFee) {
        this.seatTotFee = seatTotFee;
    }

    public String getSearchStTermNbr() {
        return searchStTermNbr;
    }

    public void setSearchStTermNbr(String searchStTermNbr) {
        this.searchStTermNbr = searchStTermNbr;
    }

    public String getSearchStTermName() {
        return searchStTermName;
    }

    public void setSearchStTermName(String searchStTermName) {
        this.searchStTermName = searchStTermName;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public void setSearchDate(String searchDate) {
        this.searchDate = searchDate;
    }

    public String getSearchArTermNbr() {
        return searchArTermNbr;
    }

    public void setSearchArTermNbr(String searchArTermNbr) {
        this.searchArTermNbr = searchArTermNbr;
    }

    public String getSearchArTermName() {
        return searchArTermName;
    }

    public void setSearchArTermName(String searchArTermName) {
        this.searchArTermName = searchArTermName;
    }

    public String getRsvTime() {
        return rsvTime;
    }

    public void setRsvTime(String rsvTime) {
        this.rsvTime = rsvTime;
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

    public String getRsvNbr() {
        return rsvNbr;
    }

    public void setRsvNbr(String rsvNbr) {
        this.rsvNbr = rsvNbr;
    }

    public String getRsvDate() {
        return rsvDate;
    }

    public void setRsvDate(String rsvDate) {
        this.rsvDate = rsvDate;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getLineNbr() {
        return lineNbr;
    }

    public void setLineNbr(String lineNbr) {
        this.lineNbr = lineNbr;
    }

    public String getLastTermNbr() {
        return lastTermNbr;
    }

    public void setLastTermNbr(String lastTermNbr) {
        this.lastTermNbr = lastTermNbr;
    }

    public String getHometkt_use_flag() {
        return hometkt_use_flag;
    }

    public void setHometkt_use_flag(String hometkt_use_flag) {
        this.hometkt_use_flag = hometkt_use_flag;
    }

    public String getDirectionNbr() {
        return directionNbr;
    }

    public void setDirectionNbr(String directionNbr) {
        this.directionNbr = directionNbr;
    }

    public String getCoNbr() {
        return coNbr;
    }

    public void setCoNbr(String coNbr) {
        this.coNbr = coNbr;
    }

    public String getCoName() {
        return coName;
    }

    public void setCoName(String coName) {
        this.coName = coName;
    }

    public String getBusGradeNbr() {
        return busGradeNbr;
    }

    public void setBusGradeNbr(String busGradeNbr) {
        this.busGradeNbr = busGradeNbr;
    }

    public String getBusGradeName() {
        return busGradeName;
    }

    public void setBusGradeName(String busGradeName) {
        this.busGradeName = busGradeName;
    }

    /**
     * Returns the same CREATOR instance as the public field and adds no other behaviour.
     */
    public static Creator<HticketItem2> getCreator() {
        return CREATOR;
    }


    /**
     * Returns 0 because only strings are written, so the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields once each, in exactly the constructor-parameter order, and ignores flags
     * because no nested Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stTime);
        dest.writeString(seatTypeCntName);
        dest.writeString(seatTypeCnt);
        dest.writeString(seatTotNbr);
        dest.writeString(seatTotFee);
        dest.writeString(searchStTermNbr);
        dest.writeString(searchStTermName);
        dest.writeString(searchDate);
        dest.writeString(searchArTermNbr);
        dest.writeString(searchArTermName);
        dest.writeString(rsvTime);
        dest.writeString(rsvStTermNbr);
        dest.writeString(rsvOStTermNbr);
        dest.writeString(rsvNbr);
        dest.writeString(rsvDate);
        dest.writeString(payType);

        // lineNbr starts the route group at position seventeen, matching the constructor's
        // seventeenth parameter and the seventeenth readString.
        dest.writeString(lineNbr);
        dest.writeString(lastTermNbr);
        dest.writeString(hometkt_use_flag);
        dest.writeString(directionNbr);
        dest.writeString(coNbr);
        dest.writeString(coName);
        dest.writeString(busGradeNbr);
        // busGradeName is the twenty-fourth and final write. A new field must be placed at the
        // same position here, in createFromParcel and in the constructor.
        dest.writeString(busGradeName);
    }


}
