/*
 * Carries 22 strings for one departure through an Android Parcel. writeToParcel writes them from
 * pTic_cod to i_Tim_Tim, and CREATOR reads them in the same sequence into the constructor. The
 * parcel holds unnamed strings, so that shared order is the whole contract between writing and
 * reading. The constructor, both parcel methods and any new field must be kept in step. No setters
 * exist; values change only through the package-private fields.
 */
package com.priretec.gumibus.expressbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holiday-period (Myungjul) counterpart of KobusItem: the 22 values of one departure on the
 * m_reservation_1_1 page, as a Parcelable for the seat screen. Same order and names as
 * KobusItem. Fields are package-private, so classes in this package can read them directly.
 */
class KobusMyungjulItem implements Parcelable {


    /**
     * Every value is a String that may be null; values such as pCnt_100 and pExc_amt are not
     * parsed.
     */
    String pTic_cod;
    String pTim_tim_o;
    String pTer_fr_o;
    String pTer_to_o;
    String pBus_gra_o;
    String pCor_cod_o;
    String pCnt_100;
    String pCnt_050;
    String pWeb_cnt;
    String pTer_sfr;
    String pTer_sto;
    String pTim_dte;
    String pSet_sta;
    String pTck_pay;
    String pArr_res;
    String pTer_chk;
    String pGet_Lin;
    String pLin_tim;
    String pExc_amt;
    String pExm_amt;
    String i_Ter_To;
    String i_Tim_Tim;

    /**
     * Stores every argument as given, with no parsing or null checks. The parameter order is the
     * order of the page's inputs for one departure, and the same as the parcel read order.
     */
    public KobusMyungjulItem(String pTic_cod, String pTim_tim_o, String pTer_fr_o, String pTer_to_o, String pBus_gra_o, String pCor_cod_o, String pCnt_100, String pCnt_050, String pWeb_cnt, String pTer_sfr, String pTer_sto, String pTim_dte, String pSet_sta, String pTck_pay, String pArr_res, String pTer_chk, String pGet_Lin, String pLin_tim, String pExc_amt, String pExm_amt, String i_Ter_To, String i_Tim_Tim) {
        this.pTic_cod = pTic_cod;
        this.pTim_tim_o = pTim_tim_o;
        this.pTer_fr_o = pTer_fr_o;
        this.pTer_to_o = pTer_to_o;
        this.pBus_gra_o = pBus_gra_o;
        this.pCor_cod_o = pCor_cod_o;
        this.pCnt_100 = pCnt_100;
        this.pCnt_050 = pCnt_050;
        this.pWeb_cnt = pWeb_cnt;
        this.pTer_sfr = pTer_sfr;
        this.pTer_sto = pTer_sto;
        this.pTim_dte = pTim_dte;
        this.pSet_sta = pSet_sta;
        this.pTck_pay = pTck_pay;
        this.pArr_res = pArr_res;
        this.pTer_chk = pTer_chk;
        this.pGet_Lin = pGet_Lin;
        this.pLin_tim = pLin_tim;
        this.pExc_amt = pExc_amt;
        this.pExm_amt = pExm_amt;
        this.i_Ter_To = i_Ter_To;
        this.i_Tim_Tim = i_Tim_Tim;
    }

    /**
     * Getters return the stored reference as is; pLin_tim and i_Tim_Tim have no getter.
     */
    public String getpTic_cod() {
        return pTic_cod;
    }

    public String getpTim_tim_o() {
        return pTim_tim_o;
    }

    public String getpTer_fr_o() {
        return pTer_fr_o;
    }

    public String getpTer_to_o() {
        return pTer_to_o;
    }

    public String getpBus_gra_o() {
        return pBus_gra_o;
    }

    public String getpCor_cod_o() {
        return pCor_cod_o;
    }

    public String getpCnt_100() {
        return pCnt_100;
    }

    public String getpCnt_050() {
        return pCnt_050;
    }

    public String getpWeb_cnt() {
        return pWeb_cnt;
    }

    public String getpTer_sfr() {
        return pTer_sfr;
    }

    public String getpTer_sto() {
        return pTer_sto;
    }

    public String getpTim_dte() {
        return pTim_dte;
    }

    public String getpSet_sta() {
        return pSet_sta;
    }

    public String getpTck_pay() {
        return pTck_pay;
    }

    public String getpArr_res() {
        return pArr_res;
    }

    public String getpTer_chk() {
        return pTer_chk;
    }

    public String getpGet_Lin() {
        return pGet_Lin;
    }

    public String getpExc_amt() {
        return pExc_amt;
    }

    public String getpExm_amt() {
        return pExm_amt;
    }

    public String getI_Ter_To() {
        return i_Ter_To;
    }

    /**
     * The exact name CREATOR is found through reflection. Reads run in the order writeToParcel
     * uses: 22 strings from pTic_cod to i_Tim_Tim.
     */
    public static final Creator<KobusMyungjulItem> CREATOR = new Creator<KobusMyungjulItem>() {
        // Takes the next 22 strings from the parcel's current position and builds a new object
        // from them.
        @Override
        public KobusMyungjulItem createFromParcel(Parcel parcel) {
            // Each read takes the next string in sequence, in the constructor's parameter order.
            String pTic_cod = parcel.readString();
            String pTim_tim_o = parcel.readString();
            String pTer_fr_o = parcel.readString();
            String pTer_to_o = parcel.readString();
            String pBus_gra_o = parcel.readString();

            String pCor_cod_o = parcel.readString();
            String pCnt_100 = parcel.readString();
            String pCnt_050 = parcel.readString();
            String pWeb_cnt = parcel.readString();
            String pTer_sfr = parcel.readString();

            String pTer_sto = parcel.readString();
            String pTim_dte = parcel.readString();
            String pSet_sta = parcel.readString();
            String pTck_pay = parcel.readString();
            String pArr_res = parcel.readString();

            String pTer_chk = parcel.readString();
            String pGet_Lin = parcel.readString();
            // pLin_tim is the 18th read. If writeToParcel dropped it, the 4 strings after it would
            // each shift one slot earlier and i_Tim_Tim would take whatever follows in the parcel.
            String pLin_tim = parcel.readString();
            String pExc_amt = parcel.readString();
            String pExm_amt = parcel.readString();

            String i_Ter_To = parcel.readString();
            String i_Tim_Tim = parcel.readString();

            // Arguments follow the read order. All are Strings, so swapping two, such as pTer_fr_o
            // and pTer_to_o, would compile and only trade their values.
            return new KobusMyungjulItem(pTic_cod, pTim_tim_o, pTer_fr_o, pTer_to_o, pBus_gra_o, pCor_cod_o, pCnt_100, pCnt_050, pWeb_cnt, pTer_sfr, pTer_sto, pTim_dte, pSet_sta, pTck_pay, pArr_res, pTer_chk, pGet_Lin, pLin_tim, pExc_amt, pExm_amt, i_Ter_To, i_Tim_Tim);
        }

        // Returns an array of the asked length, every slot null, for reading arrays of this type.
        @Override
        public KobusMyungjulItem[] newArray(int size) {
            return new KobusMyungjulItem[size];
        }
    };

    /**
     * Zero: only strings are written, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * flags is ignored; every call writes the same 22 strings.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null field is written as null and read back as null, not as an empty string.
        parcel.writeString(pTic_cod);
        parcel.writeString(pTim_tim_o);
        parcel.writeString(pTer_fr_o);
        parcel.writeString(pTer_to_o);
        // pBus_gra_o is the 5th string; an insertion before it moves it and all 17 strings after
        // it.
        parcel.writeString(pBus_gra_o);

        parcel.writeString(pCor_cod_o);
        parcel.writeString(pCnt_100);
        parcel.writeString(pCnt_050);
        parcel.writeString(pWeb_cnt);
        parcel.writeString(pTer_sfr);

        parcel.writeString(pTer_sto);
        parcel.writeString(pTim_dte);
        parcel.writeString(pSet_sta);
        parcel.writeString(pTck_pay);
        parcel.writeString(pArr_res);

        parcel.writeString(pTer_chk);
        parcel.writeString(pGet_Lin);
        parcel.writeString(pLin_tim);
        parcel.writeString(pExc_amt);
        parcel.writeString(pExm_amt);

        // i_Ter_To and i_Tim_Tim close the layout as the 21st and 22nd strings; a new field must
        // go to the same position in createFromParcel.
        parcel.writeString(i_Ter_To);
        parcel.writeString(i_Tim_Tim);
    }
}
