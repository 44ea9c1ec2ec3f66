/*
 * Holds the values for one row shown by FaturaAdapter. Amounts and the currency code are kept as
 * strings exactly as they were set, so no parsing, formatting or arithmetic happens here, and the
 * adapter joins each amount with dovkod for display.
 */
package com.velvavex;

import android.graphics.drawable.Drawable;

public class FaturaDetayAlanlari {

	private String kodu;
	private String firma;
	private String tarihmustems;
	private String aciklama;
	/**
	 * Kept as text, so whatever the producer supplies, including null, reaches the screen
	 * unchanged.
	 */
	private String toptutar;
	private String isktutar;
	private String aratutar;
	private String dovkod;
	private String kdvtop;
	private String gentop;
	/**
	 * Shown as the row image; a null value leaves the image empty.
	 */
	private Drawable resim;
    /**
     * Not read by FaturaAdapter, so it is carried with the row but never displayed there.
     */
    private String fisno;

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

	public String getTarihmustems() {
		return tarihmustems;
	}

	public void setTarihmustems(String tarihmustems) {
		this.tarihmustems = tarihmustems;
	}

	public String getAciklama() {
		return aciklama;
	}

	public void setAciklama(String aciklama) {
		this.aciklama = aciklama;
	}

	public String getToptutar() {
		return toptutar;
	}

	public void setToptutar(String toptutar) {
		this.toptutar = toptutar;
	}

	public String getIsktutar() {
		return isktutar;
	}

	public void setIsktutar(String isktutar) {
		this.isktutar = isktutar;
	}

	public String getAratutar() {
		return aratutar;
	}

	public void setAratutar(String aratutar) {
		this.aratutar = aratutar;
	}

	public String getDovkod() {
		return dovkod;
	}

	public void setDovkod(String dovkod) {
		this.dovkod = dovkod;
	}

	public String getKdvtop() {
		return kdvtop;
	}

	public void setKdvtop(String kdvtop) {
		this.kdvtop = kdvtop;
	}

	public String getGentop() {
		return gentop;
	}

	public void setGentop(String gentop) {
		this.gentop = gentop;
	}

	public Drawable getResim() {
		return resim;
	}

	public void setResim(Drawable resim) {
		this.resim = resim;
	}

    public String getFisno() {
        return fisno;
    }

    public void setFisno(String fisno) {
        this.fisno = fisno;
    }
}
