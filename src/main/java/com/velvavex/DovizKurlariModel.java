/*
 * Mutable two-string row. DovizKurlariListesi puts the currency label in title and the rate text
 * in counter ("1" when the service sent none), then returns both unchanged as its result.
 */
package com.velvavex;

/**
 * One exchange-rate row drawn by DovizKurlariAdapter: the currency as title and its rate as
 * counter.
 */
public class DovizKurlariModel {
    private String title;
    private String counter;
    /**
     * Always false: no header rows are built.
     */
    private boolean isGroupHeader = false;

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

    public boolean isGroupHeader() {
        return isGroupHeader;
    }
}
