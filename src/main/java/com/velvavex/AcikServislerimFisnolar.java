/*
 * Holds a single string, set by setAfis and returned unchanged by getAfis.
 */
package com.velvavex;

public class AcikServislerimFisnolar {
    private String afis;

    public AcikServislerimFisnolar() {
    }

    public String getAfis(String s) {
        return afis;
    }

    public void setAfis(String afis) {
        this.afis = afis;
    }
}
