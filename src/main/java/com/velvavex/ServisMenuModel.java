/*
 * A menu entry type with the same four values as AnaMenuModel, kept as its own type for
 * ServisMenuAdapter.
 */
package com.velvavex;

/**
 * One entry of the section menus drawn by ServisMenuAdapter: an icon, a title, a counter badge
 * ("+", "-", ">" or a count) and the activity the entry opens, as a dashboard row holds them.
 */
public class ServisMenuModel extends AnaMenuModel {

    public ServisMenuModel(int icon, String title, String counter, Class<?> link) {
        super(icon, title, counter, link);
    }
}
