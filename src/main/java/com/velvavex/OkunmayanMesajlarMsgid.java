/*
 * Holds one message id string, written by setMsgid and returned by getMsgid.
 */
package com.velvavex;

public class OkunmayanMesajlarMsgid {

	// define class private variables

    private String msgid;

    public String getMsgid(String s) {
        return msgid;
    }

    public void setMsgid(String ID) {
        this.msgid = ID;
    }
}
