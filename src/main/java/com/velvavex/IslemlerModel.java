/*
 * Mutable row bean with no logic. refno is the only int field, so the number from the service has
 * to be parsed before setRefno is called, while date, time and text stay strings exactly as given.
 */
package com.velvavex;

/**
 * One service operation row drawn by IslemlerAdapter. refno is the operation's number, which
 * IslemEkle sends back when the row is deleted.
 */
public class IslemlerModel {
    private int refno;
    private String tarih;
    private String saat;
    private String aciklama;
    /**
     * Always false: no caller builds header rows.
     */
    private boolean isGroupHeader = false;

    public int getRefno() {
        return refno;
    }

    public void setRefno(int refno) {
        this.refno = refno;
    }

    public String getTarih() {
        return tarih;
    }

    public void setTarih(String tarih) {
        this.tarih = tarih;
    }

    public String getSaat() {
        return saat;
    }

    public void setSaat(String saat) {
        this.saat = saat;
    }

    public String getAciklama() {
        return aciklama;
    }

    public void setAciklama(String aciklama) {
        this.aciklama = aciklama;
    }

    public boolean isGroupHeader() {
        return isGroupHeader;
    }
}
