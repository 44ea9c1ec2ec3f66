/*
 * Holds one entry shown by TalepYonetimiAdapter: refno, a Drawable picture, a group-header flag
 * and strings such as stokkod, stokadi, counter, birim, satfiyat, kdv, tutar and depokod. It only
 * stores and returns values. The adapter reads resim, stokkod, stokadi, counter and isGroupHeader.
 */
package com.velvavex;

import android.graphics.drawable.Drawable;

public class TalepYonetimiModel {
    private int refno;
    /**
     * Stored by reference as given; the adapter draws it as the row icon, and null gives no icon.
     */
    private Drawable resim;
    private String title;
    /**
     * False by default, so entries are ordinary rows unless marked.
     */
    private boolean isGroupHeader = false;
    /**
     * Amounts stay as strings, with no parsing or checks here.
     */
    private String counter,birim,satfiyat,satpcns,kur,kdv,tutar,tutartl,stokkod,stokadi,depokod;

    public Drawable getResim() {
        return resim;
    }

    public void setResim(Drawable resim) {
        this.resim = resim;
    }

    public int getRefno() {
        return refno;
    }

    public void setRefno(int refno) {
        this.refno = refno;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public String getBirim() {
        return birim;
    }

    public void setBirim(String birim) {
        this.birim = birim;
    }

    public String getSatfiyat() {
        return satfiyat;
    }

    public void setSatfiyat(String satfiyat) {
        this.satfiyat = satfiyat;
    }

    public String getSatpcns() {
        return satpcns;
    }

    public void setSatpcns(String satpcns) {
        this.satpcns = satpcns;
    }

    public String getKur() {
        return kur;
    }

    public void setKur(String kur) {
        this.kur = kur;
    }

    public String getKdv() {
        return kdv;
    }

    public void setKdv(String kdv) {
        this.kdv = kdv;
    }

    public String getTutar() {
        return tutar;
    }

    public void setTutar(String tutar) {
        this.tutar = tutar;
    }

    public String getTutartl() {
        return tutartl;
    }

    public void setTutartl(String tutartl) {
        this.tutartl = tutartl;
    }

    public String getStokkod() {
        return stokkod;
    }

    public void setStokkod(String stokkod) {
        this.stokkod = stokkod;
    }

    public String getStokadi() {
        return stokadi;
    }

    public void setStokadi(String stokadi) {
        this.stokadi = stokadi;
    }

    public String getDepokod() {
        return depokod;
    }

    public void setDepokod(String depokod) {
        this.depokod = depokod;
    }

    public boolean isGroupHeader() {
        return isGroupHeader;
    }

    public void setGroupHeader(boolean isGroupHeader) {
        this.isGroupHeader = isGroupHeader;
    }

}
