/*
 * An immutable value for one theme row: icon resource id, title and counter text. All three are
 * set only in the constructor, since there are no setters.
 */
package com.velvavex;

/**
 * One theme entry of Temalar, drawn by TemaMenuAdapter. Temalar picks the theme by its title.
 */
public class TemaMenuModel {
    /**
     * A drawable resource id, passed straight to setImageResource by TemaMenuAdapter.
     */
    private int icon;
    private String title;
    private String counter;

    public TemaMenuModel(int icon, String title, String counter) {
        this.icon = icon;
        this.title = title;
        this.counter = counter;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getCounter() {
        return counter;
    }
}
