/*
 * Holds one city or district name in a single mutable string field.
 */
package com.velvavex;

public class SehirSemtDetayAlanlari {
    private String sehirsemt;

    public String getSehirSemt() {
        return sehirsemt;
    }

    public void setSehirSemt(String sehirsemt) {
        this.sehirsemt = sehirsemt;
    }
}
