/*
 * A plain data holder for one row in a message or task list: id, date, sender, text, a code and a
 * picture. Its fields are only set and read through the setters and getters. Each field stays null
 * until its setter is called.
 */
package com.velvavex;

import android.graphics.drawable.Drawable;

/**
 * One message or task row drawn by SistemMesajlariAdapter and GorevlerAdapter. msgid holds the
 * record's id (Id for system messages, Refno for tasks).
 */
public class MesajlarDetayAlanlari {
    private String msgid;
    private String tarih;
    private String kimden;
    private String mesaj;
    private String kodu;
    /**
     * The picture that MesajlarAdapter puts in the row's image view. If it is left null, the image
     * view stays empty.
     */
    private Drawable resim;

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getTarih() {
        return tarih;
    }

    public void setTarih(String tarih) {
        this.tarih = tarih;
    }

    public String getKimden() {
        return kimden;
    }

    public void setKimden(String kimden) {
        this.kimden = kimden;
    }

    public String getMesaj() {
        return mesaj;
    }

    public void setMesaj(String mesaj) {
        this.mesaj = mesaj;
    }

    public String getKodu() {
        return kodu;
    }

    public void setKodu(String kodu) {
        this.kodu = kodu;
    }

    public Drawable getResim() {
        return resim;
    }

    public void setResim(Drawable resim) {
        this.resim = resim;
    }
}
