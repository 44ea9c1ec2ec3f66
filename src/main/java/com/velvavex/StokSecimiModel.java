/*
 * Holds one selectable stock line: ints icon, refno and fisno, a group-header flag, and strings
 * such as stokkod, stokadi, birim, satfiyat, kur, kdv, tutar and depokod. It only stores and
 * returns values. StokSecimiAdapter reads just isGroupHeader, stokkod, stokadi and counter.
 */
package com.velvavex;

public class StokSecimiModel {
    private int icon;
    private int refno;
    private int fisno;
    private String title;
    /**
     * False by default; StokSecimiAdapter renders an entry flagged true as an empty row.
     */
    private boolean isGroupHeader = false;
    /**
     * Values such as satfiyat, kdv and tutar are kept as strings, so callers format and parse them
     * themselves; nothing here links tutar to the other fields.
     */
    private String stokkod,stokadi,counter,birim,satfiyat,satpcns,kur,kdv,tutar,tutartl,depokod;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getRefno() {
        return refno;
    }

    public void setRefno(int refno) {
        this.refno = refno;
    }

    public int getFisno() {
        return fisno;
    }

    public void setFisno(int fisno) {
        this.fisno = fisno;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
