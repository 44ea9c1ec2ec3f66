/*
 * Plain row bean: the texts are null until set and are returned as given, and both drawables are
 * held by reference, so rows built from one shared drawable share that instance.
 */
package com.velvavex;

import android.graphics.drawable.Drawable;

/**
 * One row of the service, meeting, offer and order lists drawn by FirmaServisleriAdapter. durum
 * is the coloured status drawable the adapter sets as the durum view's background.
 */
public class FirmaServisleriDetayAlanlari {
    private String kodu;
    private String firma;
    private String adres;
    private String telefon;
    private String afis;
    private Drawable resim;
    /**
     * Because the status is stored as a ready Drawable, its colour is chosen when the row is
     * built; the adapter only applies it.
     */
    private Drawable durum;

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

    public String getAdres() {
        return adres;
    }

    public void setAdres(String adres) {
        this.adres = adres;
    }

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public String getAfis() {
        return afis;
    }

    public void setAfis(String afis) {
        this.afis = afis;
    }

    public Drawable getResim() {
        return resim;
    }

    public void setResim(Drawable resim) {
        this.resim = resim;
    }

    public Drawable getDurum() {
        return durum;
    }

    public void setDurum(Drawable durum) {
        this.durum = durum;
    }
}
