/*
 * Plain mutable bean with no logic: every field starts null, and each getter returns exactly the
 * object its setter received. Callers fill only the fields their list needs, and the adapters read
 * back just those.
 */
package com.velvavex;

import android.graphics.drawable.Drawable;

/**
 * One row of the company, service, meeting and activity-log lists. Every text is kept as the
 * string it was given. sisno stays null unless set, and BulunanMusterilerAdapter appends it to
 * the code only when it is not null.
 */
public class BulunanMusterilerDetayAlanlari {
    private String kodu;
    private String firma;
    private String adres;
    private String telefon;
    private String sisno;
    private String afis;
    private Drawable resim;
    /**
     * phone and phone2 are separate from telefon. Filling telefon leaves both null, and the
     * reverse also holds.
     */
    private String phone;
    private String phone2;
    /**
     * Coordinates are kept as the strings they arrived in and are never parsed here. A blank or
     * non-numeric value passes through unchanged, so any conversion falls to whoever reads it.
     */
    private String enlem;
    private String boylam;
    private String adres1;
    /**
     * The kart fields are a second location set that is stored independently, so a row can carry
     * both sets and setting one never alters the other.
     */
    private String kartEnlem;
    private String kartBoylam;
    private String kartAdres;
    private String km;
    private String logpkey;
    private String logkodu;
    private String logactivity;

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

    public String getSisno() {
        return sisno;
    }

    public void setSisno(String sisno) {
        this.sisno = sisno;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getEnlem() {
        return enlem;
    }

    public void setEnlem(String enlem) {
        this.enlem = enlem;
    }

    public String getBoylam() {
        return boylam;
    }

    public void setBoylam(String boylam) {
        this.boylam = boylam;
    }

    public String getAdres1() {
        return adres1;
    }

    public void setAdres1(String adres1) {
        this.adres1 = adres1;
    }

    public String getKartEnlem() {
        return kartEnlem;
    }

    public void setKartEnlem(String kartEnlem) {
        this.kartEnlem = kartEnlem;
    }

    public String getKartBoylam() {
        return kartBoylam;
    }

    public void setKartBoylam(String kartBoylam) {
        this.kartBoylam = kartBoylam;
    }

    public String getKartAdres() {
        return kartAdres;
    }

    public void setKartAdres(String kartAdres) {
        this.kartAdres = kartAdres;
    }

    /**
     * Note the capitalisation: it is setKM, not setKm like the other setters' pattern, so calls
     * must match this exact name.
     */
    public void setKM(String km) {
        this.km = km;
    }

    /**
     * The three log fields sit apart from kodu and firma; filling them leaves the other row fields
     * untouched.
     */
    public String getLogpkey() {
        return logpkey;
    }

    public void setLogpkey(String logpkey) {
        this.logpkey = logpkey;
    }

    public String getLogkodu() {
        return logkodu;
    }

    public void setLogkodu(String logkodu) {
        this.logkodu = logkodu;
    }

    public String getLogactivity() {
        return logactivity;
    }

    public void setLogactivity(String logactivity) {
        this.logactivity = logactivity;
    }
}
