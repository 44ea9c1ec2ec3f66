/*
 * Stateless helper. Both branches use the standard alphabet with '=' padding, so the text can hold
 * '+', '/' and '='; the only difference is whether lines are broken.
 */
package com.velvavex;

/**
 * Base64 text for the link parameters the print screens put in their e-mails (Sifreleme in
 * CheckListYazdir, ServisFisiYazdir and SiparisYazdir). The work is done by java.util.Base64.
 */
public class Base64 {

    /**
     * lineSep true breaks the text into MIME lines of at most 76 characters joined by "\r\n";
     * false gives one line. The callers' values (a slip number, the licence, "O") stay well under
     * 76 characters, so their links are one line either way.
     */
    public static String encodeToString(byte[] bytes, boolean lineSep) {
        if (lineSep) {
            return java.util.Base64.getMimeEncoder().encodeToString(bytes);
        }
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
