package com.velvavex;

/**
 * One entry of the section menus drawn by ServisMenuAdapter: an icon, a title, a counter badge
 * ("+", "-", ">" or a count) and the activity the entry opens.
 */
public class ServisMenuModel {
    private int icon;
    private String title;
    private String counter;
    private Class<?> link;
    /**
     * Always false: the menus build no header rows.
     */
    private boolean isGroupHeader = false;

    public ServisMenuModel(int icon, String title, String counter, Class<?> link) {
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
