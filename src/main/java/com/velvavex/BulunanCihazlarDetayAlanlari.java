/*
 * Plain holder for one device row: the activity fills it from a SOAP reply, and the adapter reads
 * it to draw the row. Fields stay null until set.
 */
package com.velvavex;

import android.graphics.drawable.Drawable;

public class BulunanCihazlarDetayAlanlari {
    private String kodu;
    private String marka;
    private String model;
    private String firma;
    private String sisno;
    private String serino;
    /**
     * Holds the combined brand and model text that the list shows in its telefon view.
     */
    private String telefon;
    private String afis;
    private String cnt;


    /**
     * Icon drawn on the row; the activity sets the same device drawable on every item.
     */
    private Drawable resim;


    public String getKodu() {
        return kodu;
    }

    public void setKodu(String kodu) {
        this.kodu = kodu;
    }

    public String getFirma() {
        return firma;
    }

    public void setFirma(String firma) {
        this.firma = firma;
    }

    public String getSisno() {
        return sisno;
    }

    public void setSisno(String sisno) {
        this.sisno = sisno;
    }

    public String getSerino() {
        return serino;
    }

    public void setSerino(String serino) {
        this.serino = serino;
    }

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public Drawable getResim() {
        return resim;
    }

    public void setResim(Drawable resim) {
        this.resim = resim;
    }


    public String getAfis() {
        return afis;
    }

    public void setAfis(String afis) {
        this.afis = afis;
    }

    public String getCnt() {
        return cnt;
    }

    public void setCnt(String cnt) {
        this.cnt = cnt;
    }
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMarka() {
        return marka;
    }

    public void setMarka(String marka) {
        this.marka = marka;
    }
}
