/*
 * Mutable bean with no logic. EkipAdapter reads only title, title1, counter and resim; ekipno is
 * kept for the screens that use the row and is never drawn.
 */
package com.velvavex;

import android.graphics.drawable.Drawable;

/**
 * One team row drawn by EkipAdapter. title is the team heading, title1 the technician or the
 * "tekn / tekn2" pair the forwarding screens split again, counter the team's job count.
 */
public class EkipModel {
    private String ekipno;
    private String title;
    private String title1;
    /**
     * Stored as text, so a job count is shown exactly as given and is never validated as a number
     * here.
     */
    private String counter;
    private Drawable resim;

    public String getEkipno() {
        return ekipno;
    }

    public void setEkipno(String ekipno) {
        this.ekipno = ekipno;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public Drawable getResim() {
        return resim;
    }

    public void setResim(Drawable resim) {
        this.resim = resim;
    }
}
