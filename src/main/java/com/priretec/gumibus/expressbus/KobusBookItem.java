/*
 * Holds one booking record as thirty-two nullable strings, and lets Android pass it between
 * components as a Parcelable. Data moves through one fixed sequence: writeToParcel appends every
 * field in declaration order, and CREATOR.createFromParcel reads them back in that same order. It
 * then hands them to the all-args constructor, whose parameter order also matches. Because every
 * field is a String, nothing checks that the three orders agree, so a mismatch silently puts
 * values in the wrong fields. No value is parsed or validated here, so any format rules belong to
 * the code that sets them.
 */
package com.priretec.gumibus.expressbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Package-private, so only classes in the same package can name this type or call its constructors
 * and accessors directly.
 */
class KobusBookItem implements Parcelable {












    /**
     * The 28 in-prefixed fields come first in the Parcel layout, ahead of the four fields below. A
     * new field must go at the same position in the constructor, createFromParcel and
     * writeToParcel.
     */
    private String inSetSta;
    private String inTckFee;
    private String inResDte;
    private String inResTim;
    private String inResTimH;
    private String inDte;
    private String inResSeq;
    private String inTerSfr;
    private String inTerSto;
    private String inTerFrH;
    private String inTerToH;
    private String inTckCodN;
    private String inBusCodH;
    private String inCorCodH;
    private String inTcsSta;
    private String inTcsStaOrg;
    private String inAdmAmt;
    private String inVilDte;
    private String inSecNO;
    private String inTimDte;
    private String inTimTim;
    private String inTerFr;
    private String inTerTo;
    private String inCorCod;
    private String inBusCod;
    private String inCnt100;
    private String inCnt050;
    private String inTckCod;

    /**
     * These four are written after inTckCod and read last, so they stay at the tail of the Parcel
     * layout.
     */
    private String state;
    private String bookday;
    private String startday;
    private String cancelDay;

    /**
     * Leaves every field null for the setters to fill one at a time. A field left null still
     * round-trips, since Parcel.writeString records null and readString returns it as null.
     */
    public KobusBookItem() {
    }


    /**
     * Takes its 32 arguments in the same order as the fields and as the Parcel layout, which lets
     * createFromParcel pass its locals straight through. All arguments are Strings, so the
     * compiler cannot catch two swapped arguments.
     */
    public KobusBookItem(String inSetSta, String inTckFee, String inResDte, String inResTim, String inResTimH, String inDte, String inResSeq, String inTerSfr, String inTerSto, String inTerFrH, String inTerToH, String inTckCodN, String inBusCodH, String inCorCodH, String inTcsSta, String inTcsStaOrg, String inAdmAmt, String inVilDte, String inSecNO, String inTimDte, String inTimTim, String inTerFr, String inTerTo, String inCorCod, String inBusCod, String inCnt100, String inCnt050, String inTckCod, String state, String bookday, String startday, String cancelDay) {
        this.inSetSta = inSetSta;
        this.inTckFee = inTckFee;
        this.inResDte = inResDte;
        this.inResTim = inResTim;
        this.inResTimH = inResTimH;
        this.inDte = inDte;
        this.inResSeq = inResSeq;
        this.inTerSfr = inTerSfr;
        this.inTerSto = inTerSto;
        this.inTerFrH = inTerFrH;
        this.inTerToH = inTerToH;
        this.inTckCodN = inTckCodN;
        this.inBusCodH = inBusCodH;
        this.inCorCodH = inCorCodH;
        this.inTcsSta = inTcsSta;
        this.inTcsStaOrg = inTcsStaOrg;
        this.inAdmAmt = inAdmAmt;
        this.inVilDte = inVilDte;
        this.inSecNO = inSecNO;
        this.inTimDte = inTimDte;
        this.inTimTim = inTimTim;
        this.inTerFr = inTerFr;
        this.inTerTo = inTerTo;
        this.inCorCod = inCorCod;
        this.inBusCod = inBusCod;
        this.inCnt100 = inCnt100;
        this.inCnt050 = inCnt050;
        this.inTckCod = inTckCod;
        this.state = state;
        this.bookday = bookday;
        this.startday = startday;
        this.cancelDay = cancelDay;
    }

    /**
     * The accessors below only return or assign a field and check nothing. A setter may store null
     * or an empty string, and writeToParcel carries it as is.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getBookday() {
        return bookday;
    }

    public void setBookday(String bookday) {
        this.bookday = bookday;
    }

    public String getStartday() {
        return startday;
    }

    public void setStartday(String startday) {
        this.startday = startday;
    }

    public String getCancelDay() {
        return cancelDay;
    }

    public void setCancelDay(String cancelDay) {
        this.cancelDay = cancelDay;
    }

    public String getInSetSta() {
        return inSetSta;
    }

    public void setInSetSta(String inSetSta) {
        this.inSetSta = inSetSta;
    }

    public String getInTckFee() {
        return inTckFee;
    }

    public void setInTckFee(String inTckFee) {
        this.inTckFee = inTckFee;
    }

    public String getInResDte() {
        return inResDte;
    }

    public void setInResDte(String inResDte) {
        this.inResDte = inResDte;
    }

    public String getInResTim() {
        return inResTim;
    }

    public void setInResTim(String inResTim) {
        this.inResTim = inResTim;
    }

    public String getInResTimH() {
        return inResTimH;
    }

    public void setInResTimH(String inResTimH) {
        this.inResTimH = inResTimH;
    }

    public String getInDte() {
        return inDte;
    }

    public void setInDte(String inDte) {
        this.inDte = inDte;
    }

    public String getInResSeq() {
        return inResSeq;
    }

    public void setInResSeq(String inResSeq) {
        this.inResSeq = inResSeq;
    }

    public String getInTerSfr() {
        return inTerSfr;
    }

    public void setInTerSfr(String inTerSfr) {
        this.inTerSfr = inTerSfr;
    }

    public String getInTerSto() {
        return inTerSto;
    }

    public void setInTerSto(String inTerSto) {
        this.inTerSto = inTerSto;
    }

    public String getInTerFrH() {
        return inTerFrH;
    }

    public void setInTerFrH(String inTerFrH) {
        this.inTerFrH = inTerFrH;
    }

    public String getInTerToH() {
        return inTerToH;
    }

    public void setInTerToH(String inTerToH) {
        this.inTerToH = inTerToH;
    }

    public String getInTckCodN() {
        return inTckCodN;
    }

    public void setInTckCodN(String inTckCodN) {
        this.inTckCodN = inTckCodN;
    }

    public String getInBusCodH() {
        return inBusCodH;
    }

    public void setInBusCodH(String inBusCodH) {
        this.inBusCodH = inBusCodH;
    }

    public String getInCorCodH() {
        return inCorCodH;
    }

    public void setInCorCodH(String inCorCodH) {
        this.inCorCodH = inCorCodH;
    }

    public String getInTcsSta() {
        return inTcsSta;
    }

    public void setInTcsSta(String inTcsSta) {
        this.inTcsSta = inTcsSta;
    }

    public String getInTcsStaOrg() {
        return inTcsStaOrg;
    }

    public void setInTcsStaOrg(String inTcsStaOrg) {
        this.inTcsStaOrg = inTcsStaOrg;
    }

    public String getInAdmAmt() {
        return inAdmAmt;
    }

    public void setInAdmAmt(String inAdmAmt) {
        this.inAdmAmt = inAdmAmt;
    }

    public String getInVilDte() {
        return inVilDte;
    }

    public void setInVilDte(String inVilDte) {
        this.inVilDte = inVilDte;
    }

    public String getInSecNO() {
        return inSecNO;
    }

    public void setInSecNO(String inSecNO) {
        this.inSecNO = inSecNO;
    }

    public String getInTimDte() {
        return inTimDte;
    }

    public void setInTimDte(String inTimDte) {
        this.inTimDte = inTimDte;
    }

    public String getInTimTim() {
        return inTimTim;
    }

    public void setInTimTim(String inTimTim) {
        this.inTimTim = inTimTim;
    }

    public String getInTerFr() {
        return inTerFr;
    }

    public void setInTerFr(String inTerFr) {
        this.inTerFr = inTerFr;
    }

    public String getInTerTo() {
        return inTerTo;
    }

    public void setInTerTo(String inTerTo) {
        this.inTerTo = inTerTo;
    }

    public String getInCorCod() {
        return inCorCod;
    }

    public void setInCorCod(String inCorCod) {
        this.inCorCod = inCorCod;
    }

    public String getInBusCod() {
        return inBusCod;
    }

    public void setInBusCod(String inBusCod) {
        this.inBusCod = inBusCod;
    }

    public String getInCnt100() {
        return inCnt100;
    }

    public void setInCnt100(String inCnt100) {
        this.inCnt100 = inCnt100;
    }

    public String getInCnt050() {
        return inCnt050;
    }

    public void setInCnt050(String inCnt050) {
        this.inCnt050 = inCnt050;
    }

    public String getInTckCod() {
        return inTckCod;
    }

    public void setInTckCod(String inTckCod) {
        this.inTckCod = inTckCod;
    }

    /**
     * Returns the same static CREATOR instance each time. The framework finds the Parcelable
     * creator through the field named CREATOR, so that field must stay public, static and final.
     */
    public static Creator<KobusBookItem> getCreator() {
        return CREATOR;
    }

    /**
     * Rebuilds an item from a Parcel written by writeToParcel, and must read exactly 32 strings in
     * the write order. For example, if inTckCod were read after state, the value written for
     * inTckCod would land in state and the other way round. All later reads would stay aligned, so
     * no error would surface.
     */
    public static final Creator<KobusBookItem> CREATOR = new Creator<KobusBookItem>() {
        @Override
        public KobusBookItem createFromParcel(Parcel parcel) {
            // Each readString consumes the next string at the Parcel's current position, so these
            // statements cannot be reordered. The blank lines only group them by five.
            String inSetSta = parcel.readString();
            String inTckFee = parcel.readString();
            String inResDte = parcel.readString();
            String inResTim = parcel.readString();
            String inResTimH = parcel.readString();

            String inDte = parcel.readString();
            String inResSeq = parcel.readString();
            String inTerSfr = parcel.readString();
            String inTerSto = parcel.readString();
            String inTerFrH = parcel.readString();

            String inTerToH = parcel.readString();
            String inTckCodN = parcel.readString();
            String inBusCodH = parcel.readString();
            String inCorCodH = parcel.readString();
            String inTcsSta = parcel.readString();

            String inTcsStaOrg = parcel.readString();
            String inAdmAmt = parcel.readString();
            String inVilDte = parcel.readString();
            String inSecNO = parcel.readString();
            String inTimDte = parcel.readString();

            String inTimTim = parcel.readString();
            String inTerFr = parcel.readString();
            String inTerTo = parcel.readString();
            String inCorCod = parcel.readString();
            String inBusCod = parcel.readString();

            String inCnt100 = parcel.readString();
            String inCnt050 = parcel.readString();
            String inTckCod = parcel.readString();
            String state = parcel.readString();

            String bookday = parcel.readString();
            String startday = parcel.readString();
            String cancelDay = parcel.readString();

            // Arguments follow the constructor's parameter order, which equals the read order
            // above.
            return new KobusBookItem(inSetSta, inTckFee, inResDte, inResTim, inResTimH, inDte, inResSeq, inTerSfr, inTerSto,
                    inTerFrH, inTerToH, inTckCodN, inBusCodH, inCorCodH, inTcsSta, inTcsStaOrg, inAdmAmt, inVilDte, inSecNO,
                    inTimDte, inTimTim, inTerFr, inTerTo, inCorCod, inBusCod, inCnt100, inCnt050, inTckCod,
                    state,bookday,startday,cancelDay);
        }

        // Lets the framework allocate a typed array when unmarshalling; every slot of the returned
        // array starts out null.
        @Override
        public KobusBookItem[] newArray(int size) {
            return new KobusBookItem[size];
        }
    };

    /**
     * Returns 0 because the item holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Writes all 32 fields as strings in declaration order, and this order is the contract
     * createFromParcel relies on. The flags argument goes unused because no field is itself a
     * Parcelable.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(inSetSta);
        parcel.writeString(inTckFee);
        parcel.writeString(inResDte);
        parcel.writeString(inResTim);
        parcel.writeString(inResTimH);

        parcel.writeString(inDte);
        parcel.writeString(inResSeq);
        parcel.writeString(inTerSfr);
        parcel.writeString(inTerSto);
        parcel.writeString(inTerFrH);

        parcel.writeString(inTerToH);
        parcel.writeString(inTckCodN);
        parcel.writeString(inBusCodH);
        parcel.writeString(inCorCodH);
        parcel.writeString(inTcsSta);

        parcel.writeString(inTcsStaOrg);
        parcel.writeString(inAdmAmt);
        parcel.writeString(inVilDte);
        parcel.writeString(inSecNO);
        parcel.writeString(inTimDte);

        parcel.writeString(inTimTim);
        parcel.writeString(inTerFr);
        parcel.writeString(inTerTo);
        parcel.writeString(inCorCod);
        parcel.writeString(inBusCod);

        parcel.writeString(inCnt100);
        parcel.writeString(inCnt050);
        parcel.writeString(inTckCod);
        parcel.writeString(state);

        parcel.writeString(bookday);
        parcel.writeString(startday);
        parcel.writeString(cancelDay);

    }
}
