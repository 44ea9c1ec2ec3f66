/*
 * Plain holder for one okod list row: an image, the okod text and its aciklama; OkodAdapter
 * displays only the two strings.
 */
package com.velvavex;

import android.graphics.drawable.Drawable;

public class OkodDetayAlanlari {
	
	private Drawable resim;
	private String okod;
	private String aciklama;
	
	public Drawable getResim() {
		return resim;
	}
	public void setResim(Drawable resim) {
		this.resim = resim;
	}
	
	public String getOkod() {
		return okod;
	}
	public void setOkod(String okod) {
		this.okod = okod;
	}
	
	public String getAciklama() {
		return aciklama;
	}
	public void setAciklama(String odetay) {
		this.aciklama = odetay;
	}
}
