/*
 * Holds one consignment stock row as KonsinyeBulunanStoklar parses it from the SOAP reply: stock
 * code, name, kodu, firma and balance, all as strings, plus a Drawable field. One instance is
 * built per reply element, and the list is handed to KonsinyeAdapter.
 */
package com.velvavex;

import android.graphics.drawable.Drawable;

public class KonsinyeDetayAlanlari {

    private Drawable resim;
    /**
     * Kept as text. The loader stores "0" here when the service sends an empty balance.
     */
    private String bakiye;
    private String kodu;
    private String firma;
    private String stokkodu;
    private String stokadi;

    public Drawable getResim() {
        return resim;
    }

    public void setResim(Drawable resim) {
        this.resim = resim;
    }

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

    public String getStokkodu() {
        return stokkodu;
    }

    public void setStokkodu(String stokkodu) {
        this.stokkodu = stokkodu;
    }

    public String getStokadi() {
        return stokadi;
    }

    public void setStokadi(String stokadi) {
        this.stokadi = stokadi;
    }

    public String getBakiye() {
        return bakiye;
    }

    public void setBakiye(String bakiye) {
        this.bakiye = bakiye;
    }
}
