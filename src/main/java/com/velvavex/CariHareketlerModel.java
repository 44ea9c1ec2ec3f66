/*
 * Plain holder for one row shown by CariHareketlerAdapter: every field is set and read through a
 * matching getter and setter, with no checks or conversion. Amounts and the date are kept as
 * strings and shown exactly as stored. The adapter reads aciklama, htarih, tutartl, BA and KA, and
 * renders no content for entries flagged as group headers.
 */
package com.velvavex;

public class CariHareketlerModel {

    private int icon;
    private String kodu;
    private String firma;
    private String htarih;
    private String aciklama;
    private String tutar;
    private String dovkod;
    private String tutartl;
    /**
     * KA and BA hold the short codes the adapter compares with "A" and "B" to pick text colours.
     */
    private String KA;
    private String BA;
    /**
     * Defaults to false, so a new entry renders as a normal row until setGroupHeader(true) is
     * called.
     */
    private boolean isGroupHeader = false;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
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

    public String getHtarih() {
        return htarih;
    }

    public void setHtarih(String htarih) {
        this.htarih = htarih;
    }

    public String getAciklama() {
        return aciklama;
    }

    public void setAciklama(String aciklama) {
        this.aciklama = aciklama;
    }

    public String getTutar() {
        return tutar;
    }

    public void setTutar(String tutar) {
        this.tutar = tutar;
    }

    public String getDovkod() {
        return dovkod;
    }

    public void setDovkod(String dovkod) {
        this.dovkod = dovkod;
    }

    public String getTutartl() {
        return tutartl;
    }

    public void setTutartl(String tutartl) {
        this.tutartl = tutartl;
    }

    public String getKA() {
        return KA;
    }

    public void setKA(String KA) {
        this.KA = KA;
    }

    public String getBA() {
        return BA;
    }

    public void setBA(String BA) {
        this.BA = BA;
    }

    public boolean isGroupHeader() {
        return isGroupHeader;
    }

    public void setGroupHeader(boolean groupHeader) {
        isGroupHeader = groupHeader;
    }

}
