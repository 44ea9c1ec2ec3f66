/*
 * Plain data holder for one used-material line, with a getter and setter for each field and no
 * logic. Prices, quantities, rates, discounts and totals are all kept as strings, so any
 * arithmetic or formatting has to be done by the caller. KullanilanMalzemeAdapter reads stokkod,
 * stokadi, counter, birim and nettutar for display, and uses isGroupHeader to decide whether a row
 * is drawn at all. icon and refno are the only int fields, and isGroupHeader is the only boolean.
 */
package com.velvavex;

public class KullanilanMalzemeModel {

    private int icon;
    private String title;
    private int refno;
    /**
     * Defaults to false, so a row is drawn in full unless setGroupHeader(true) is called. In that
     * case the adapter returns an empty View for it.
     */
    private boolean isGroupHeader = false;
    private String birim;
    private String satfiyat;
    /**
     * Quantity as text. The adapter prints it before birim.
     */
    private String counter;
    private String satpcns;
    private String kur;
    private String kdv;
    private String tutar;
    private String tutartl;
    private String depokod;
    private String ozelkod;
    private String iskonto;
    private String iskonto2;
    private String iskonto3;
    /**
     * Printed by the adapter after the lira sign, exactly as stored.
     */
    private String nettutar;
    private String rezerve;
    /**
     * Shown by the adapter joined to stokadi as "stokkod - stokadi". A null value prints as
     * "null".
     */
    private String stokkod;
    private String stokadi;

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

    public String getOzelkod() {
        return ozelkod;
    }

    public void setOzelkod(String ozelkod) {
        this.ozelkod = ozelkod;
    }

    public String getIskonto() {
        return iskonto;
    }

    public void setIskonto(String iskonto) {
        this.iskonto = iskonto;
    }

    public String getIskonto2() {
        return iskonto2;
    }

    public void setIskonto2(String iskonto2) {
        this.iskonto2 = iskonto2;
    }

    public String getIskonto3() {
        return iskonto3;
    }

    public void setIskonto3(String iskonto3) {
        this.iskonto3 = iskonto3;
    }

    public String getNettutar() {
        return nettutar;
    }

    public void setNettutar(String nettutar) {
        this.nettutar = nettutar;
    }

    public String getRezerve() {
        return rezerve;
    }

    public void setRezerve(String rezerve) {
        this.rezerve = rezerve;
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

    public boolean isGroupHeader() {
        return isGroupHeader;
    }

    public void setGroupHeader(boolean isGroupHeader) {
        this.isGroupHeader = isGroupHeader;
    }
}
