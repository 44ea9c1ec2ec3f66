/*
 * Holds one numerator row for display, with every value as a string: date, sisno, the four counts
 * and the total, plus a group-header flag.
 */
package com.velvavex;

public class NumaratorModel {
    private String numtarih;
    private String numsisno;
    private String numa4sb;
    private String numa3sb;
    private String numa4r;
    private String numa3r;
    private String numtoplam;
    /**
     * Defaults to false, so a model is a normal row unless setGroupHeader(true) is called; this
     * class only stores the flag.
     */
    private boolean isGroupHeader=false;

    public String getNumTarih() {
        return numtarih;
    }

    public void setNumTarih(String numtarih) {
        this.numtarih = numtarih;
    }

    public String getNumSisno() {
        return numsisno;
    }

    public void setNumSisno(String numsisno) {
        this.numsisno = numsisno;
    }

    /**
     * Each getter returns what its setter last stored, or null if it was never set, since only
     * isGroupHeader has an initializer.
     */
    public String getNuma4sb() {
        return numa4sb;
    }

    public void setNuma4sb(String numa4sb) {
        this.numa4sb = numa4sb;
    }

    public String getNuma3sb() {
        return numa3sb;
    }

    public void setNuma3sb(String numa3sb) {
        this.numa3sb = numa3sb;
    }

    public String getNuma4r() {
        return numa4r;
    }

    public void setNuma4r(String numa4r) {
        this.numa4r = numa4r;
    }

    public String getNuma3r() {
        return numa3r;
    }

    public void setNuma3r(String numa3r) {
        this.numa3r = numa3r;
    }

    public String getNumToplam() {
        return numtoplam;
    }

    public void setNumToplam(String numtoplam) {
        this.numtoplam = numtoplam;
    }

    public boolean isGroupHeader() {
        return isGroupHeader;
    }

    public void setGroupHeader(boolean isGroupHeader) {
        this.isGroupHeader = isGroupHeader;
    }
}
