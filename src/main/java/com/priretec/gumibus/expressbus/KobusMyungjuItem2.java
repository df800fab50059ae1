/*
 * Carries 24 strings through an Android Parcel with the same pattern as KobusItem2 but its own
 * layout. writeToParcel, createFromParcel and the constructor list the fields in one shared order,
 * koreng first and pTim_tim last, and that order alone pairs each parcel slot with its field. The
 * two layouts differ from pGet_Lin on, because pSeat_no follows pGet_Lin directly here. As a
 * result, a parcel written by one class can't be read by the other's CREATOR.
 */
package com.priretec.gumibus.expressbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holiday-period (Myungjul) counterpart of KobusItem2: the 24 values of the m_reservation_2
 * form from the koreng input on, as a Parcelable for the card screen and m_reservation_3.
 * This form has no pLin_tim. pCAD_NO is always given as "" by the caller.
 */
class KobusMyungjuItem2 implements Parcelable {


    /**
     * All values are Strings taken as given, amounts such as pExc_amt and pExm_amt included; any
     * of them may be null.
     */
    String koreng;
    String pBus_gra;
    String pCAD_NO;
    String pCardform;
    String pChg_Ter_To;
    String pChg_Tim_Tim;
    String pCnt_050;
    String pCnt_100;
    String pCor_cod;
    String pExc_amt;
    String pExm_amt;
    String pFee_050;
    String pFee_100;
    String pGet_Lin;
    String pSeat_no;
    String pSer_num;
    String pSev_call;
    String pTer_fr;
    String pTer_sfr;
    String pTer_sto;
    String pTer_to;
    String pTic_cod;
    String pTim_dte;
    String pTim_tim;

    /**
     * Stores every argument as given, with no parsing or null checks. The parameter order is the
     * order of the page's inputs from koreng on, and the same as the parcel read order.
     */
    public KobusMyungjuItem2(String koreng, String pBus_gra, String pCAD_NO, String pCardform, String pChg_Ter_To, String pChg_Tim_Tim, String pCnt_050, String pCnt_100, String pCor_cod, String pExc_amt, String pExm_amt, String pFee_050, String pFee_100, String pGet_Lin, String pSeat_no, String pSer_num, String pSev_call, String pTer_fr, String pTer_sfr, String pTer_sto, String pTer_to, String pTic_cod, String pTim_dte, String pTim_tim) {
        this.koreng = koreng;
        this.pBus_gra = pBus_gra;
        this.pCAD_NO = pCAD_NO;
        this.pCardform = pCardform;
        this.pChg_Ter_To = pChg_Ter_To;
        this.pChg_Tim_Tim = pChg_Tim_Tim;
        this.pCnt_050 = pCnt_050;
        this.pCnt_100 = pCnt_100;
        this.pCor_cod = pCor_cod;
        this.pExc_amt = pExc_amt;
        this.pExm_amt = pExm_amt;
        this.pFee_050 = pFee_050;
        this.pFee_100 = pFee_100;
        this.pGet_Lin = pGet_Lin;
        this.pSeat_no = pSeat_no;
        this.pSer_num = pSer_num;
        this.pSev_call = pSev_call;
        this.pTer_fr = pTer_fr;
        this.pTer_sfr = pTer_sfr;
        this.pTer_sto = pTer_sto;
        this.pTer_to = pTer_to;
        this.pTic_cod = pTic_cod;
        this.pTim_dte = pTim_dte;
        this.pTim_tim = pTim_tim;
    }

    /**
     * Getters return the stored reference as is; pCAD_NO and pSeat_no have no getter in this
     * class.
     */
    public String getKoreng() {
        return koreng;
    }

    public String getpBus_gra() {
        return pBus_gra;
    }

    public String getpCardform() {
        return pCardform;
    }

    public String getpChg_Ter_To() {
        return pChg_Ter_To;
    }

    public String getpChg_Tim_Tim() {
        return pChg_Tim_Tim;
    }

    public String getpCnt_050() {
        return pCnt_050;
    }

    public String getpCnt_100() {
        return pCnt_100;
    }

    public String getpCor_cod() {
        return pCor_cod;
    }

    public String getpExc_amt() {
        return pExc_amt;
    }

    public String getpExm_amt() {
        return pExm_amt;
    }

    public String getpFee_050() {
        return pFee_050;
    }

    public String getpFee_100() {
        return pFee_100;
    }

    public String getpGet_Lin() {
        return pGet_Lin;
    }

    public String getpSer_num() {
        return pSer_num;
    }

    public String getpSev_call() {
        return pSev_call;
    }

    public String getpTer_fr() {
        return pTer_fr;
    }

    public String getpTer_sfr() {
        return pTer_sfr;
    }

    public String getpTer_sto() {
        return pTer_sto;
    }

    public String getpTer_to() {
        return pTer_to;
    }

    public String getpTic_cod() {
        return pTic_cod;
    }

    public String getpTim_dte() {
        return pTim_dte;
    }

    public String getpTim_tim() {
        return pTim_tim;
    }

    /**
     * The exact name CREATOR is found through reflection. Reads run in the order writeToParcel
     * uses: 24 strings from koreng to pTim_tim.
     */
    public static final Creator<KobusMyungjuItem2> CREATOR = new Creator<KobusMyungjuItem2>() {
        // Builds a new object from the next 24 strings, starting at the parcel's current position.
        @Override
        public KobusMyungjuItem2 createFromParcel(Parcel parcel) {
            // Each read takes the next string in sequence, in the constructor's parameter order.
            String koreng = parcel.readString();
            String pBus_gra = parcel.readString();
            String pCAD_NO = parcel.readString();
            String pCardform = parcel.readString();
            String pChg_Ter_To = parcel.readString();

            String pChg_Tim_Tim = parcel.readString();
            String pCnt_050 = parcel.readString();
            String pCnt_100 = parcel.readString();
            String pCor_cod = parcel.readString();
            String pExc_amt = parcel.readString();

            String pExm_amt = parcel.readString();
            String pFee_050 = parcel.readString();
            String pFee_100 = parcel.readString();
            String pGet_Lin = parcel.readString();
            // pSeat_no is the 15th read here but the 16th in KobusItem2. Read through KobusItem2's
            // CREATOR, this value would land in pLin_tim, and that class's last field, pTim_tim,
            // would take whatever follows in the parcel.
            String pSeat_no = parcel.readString();

            String pSer_num = parcel.readString();
            String pSev_call = parcel.readString();
            String pTer_fr = parcel.readString();
            String pTer_sfr = parcel.readString();
            String pTer_sto = parcel.readString();

            String pTer_to = parcel.readString();
            String pTic_cod = parcel.readString();
            String pTim_dte = parcel.readString();
            String pTim_tim = parcel.readString();

            // Arguments follow the read order. All are Strings, so a swap of two would compile and
            // only trade two values, such as pTer_sto and pTer_to.
            return new KobusMyungjuItem2(koreng, pBus_gra, pCAD_NO, pCardform, pChg_Ter_To, pChg_Tim_Tim, pCnt_050, pCnt_100, pCor_cod, pExc_amt, pExm_amt, pFee_050, pFee_100, pGet_Lin, pSeat_no, pSer_num, pSev_call, pTer_fr, pTer_sfr, pTer_sto, pTer_to, pTic_cod, pTim_dte, pTim_tim);
        }

        // Returns an array of the asked length, every slot null, for reading arrays of this type.
        @Override
        public KobusMyungjuItem2[] newArray(int size) {
            return new KobusMyungjuItem2[size];
        }
    };

    /**
     * Zero: no file descriptors are written, only strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * flags is ignored; each call writes the same 24 strings in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null field is written as null and read back as null, not as an empty string.
        parcel.writeString(koreng);
        parcel.writeString(pBus_gra);
        // pCAD_NO keeps its third slot even when empty, because removing the write alone would
        // shift the 21 strings after it.
        parcel.writeString(pCAD_NO);
        parcel.writeString(pCardform);
        parcel.writeString(pChg_Ter_To);

        parcel.writeString(pChg_Tim_Tim);
        parcel.writeString(pCnt_050);
        parcel.writeString(pCnt_100);
        parcel.writeString(pCor_cod);
        parcel.writeString(pExc_amt);

        parcel.writeString(pExm_amt);
        parcel.writeString(pFee_050);
        parcel.writeString(pFee_100);
        parcel.writeString(pGet_Lin);
        // pSeat_no comes right after pGet_Lin, as there is no pLin_tim slot in this layout.
        parcel.writeString(pSeat_no);

        parcel.writeString(pSer_num);
        parcel.writeString(pSev_call);
        parcel.writeString(pTer_fr);
        parcel.writeString(pTer_sfr);
        parcel.writeString(pTer_sto);

        parcel.writeString(pTer_to);
        parcel.writeString(pTic_cod);
        parcel.writeString(pTim_dte);
        // Last of 24 writes; reading more or fewer would misplace anything written after this
        // object.
        parcel.writeString(pTim_tim);
    }
}
