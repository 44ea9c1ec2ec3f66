/*
 * Immutable row: the constructor is the only place icon, title and counter are set, and
 * MenuAdapter reads them back through the getters.
 */
package com.velvavex;

/**
 * One icon, title and counter row drawn by MenuAdapter.
 */
public class MenuModel {
    private int icon;
    private String title;
    private String counter;
    /**
     * Always false: no header rows are built.
     */
    private boolean isGroupHeader = false;

    public MenuModel(int icon, String title, String counter) {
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

    public boolean isGroupHeader() {
        return isGroupHeader;
    }
}
