package com.velvavex;

/**
 * One theme entry of Temalar, drawn by TemaMenuAdapter. The title is kept as the very string
 * given, because Temalar compares it by reference.
 */
public class TemaMenuModel {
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
