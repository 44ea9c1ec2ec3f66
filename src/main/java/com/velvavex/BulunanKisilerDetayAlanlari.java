/*
 * Plain mutable bean with no logic. Each field starts null and is filled through the setters
 * before BulunanKisilerAdapter reads it back; nothing is checked or converted.
 */
package com.velvavex;

import android.graphics.drawable.Drawable;

/**
 * One row of the contact and staff lists drawn by BulunanKisilerAdapter.
 */
public class BulunanKisilerDetayAlanlari {
    private String kodu;
    private String firma;
    private String adres;
    private String telefon;
    /**
     * A ready Drawable rather than a resource id, so many rows can share one drawable instance or
     * each carry its own.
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

    public Drawable getResim() {
        return resim;
    }

    public void setResim(Drawable resim) {
        this.resim = resim;
    }
}
