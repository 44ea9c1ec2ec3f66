/*
 * Mutable row bean. The code and the name are set separately and joined only when drawn; counter
 * is text, so it is shown exactly as given.
 */
package com.velvavex;

/**
 * One depot (or shelf) row drawn by DepoAdapter as "depokod - depoadi" with its counter.
 */
public class DepoModel {
    private String depokod;
    private String depoadi;
    /**
     * Kept as a String, so an empty or non-numeric counter is displayed as is rather than being
     * parsed.
     */
    private String counter;
    /**
     * Always false: no caller builds header rows.
     */
    private boolean isGroupHeader = false;

    public String getDepokod() {
        return depokod;
    }

    public void setDepokod(String depokod) {
        this.depokod = depokod;
    }

    public String getDepoadi() {
        return depoadi;
    }

    public void setDepoadi(String depoadi) {
        this.depoadi = depoadi;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public boolean isGroupHeader() {
        return isGroupHeader;
    }
}
