/*
 * Holds one stock list entry: ints icon and refno, strings such as stokkod, stokadi and counter,
 * and a flag marking group-header rows. It only stores and returns values, with no checks or
 * conversion.
 */
package com.velvavex;

public class StokModel {
    private int icon;
    private int refno;
    private String title;
    /**
     * Defaults to false, so an entry is an ordinary row unless setGroupHeader(true) is called.
     */
    private boolean isGroupHeader = false;
    /**
     * Every text field stays null until its setter is called.
     */
    private String stokkod,stokadi,counter,grupkodu,cinsi2,aciklama;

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
    public String getGrupkodu() {
        return grupkodu;
    }
    public void setGrupkodu(String grupkodu) {
        this.grupkodu = grupkodu;
    }
    public String getCinsi2() {
        return cinsi2;
    }
    public void setCinsi2(String cinsi2) {
        this.cinsi2 = cinsi2;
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
    public void setGroupHeader(boolean isGroupHeader) {
        this.isGroupHeader = isGroupHeader;
    }

}
