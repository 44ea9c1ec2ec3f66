/*
 * Plain value holder for one dashboard row. Only the constructor sets the fields, and there are no
 * setters, so changing a row means building a new instance that AnaMenuAdapter then reads back
 * through the getters.
 */
package com.velvavex;

/**
 * One dashboard row drawn by AnaMenuAdapter: an icon, a title, a counter and the activity the row
 * opens. Shortcuts delivered by the server carry the counter ">".
 */
public class AnaMenuModel {
    private int icon;
    private String title;
    private String counter;
    private Class<?> link;
    /**
     * Always false: the dashboard builds no header rows.
     */
    private boolean isGroupHeader = false;

    /**
     * link is held as a Class, so the row carries which screen to open without creating it;
     * counter is free text such as a number or ">".
     */
    public AnaMenuModel(int icon, String title, String counter, Class<?> link) {
        this.icon = icon;
        this.title = title;
        this.counter = counter;
        this.link = link;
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

    public Class<?> getLink() {
        return link;
    }

    public boolean isGroupHeader() {
        return isGroupHeader;
    }
}
