/*
 * Runs the app's start once without checks of its own: it starts ErpServer, opens the login screen
 * through BaslangicTest.uygulamayiAc and prints the screen's texts before stopping the server.
 */
package com.velvavex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import erp.ErpServer;

/**
 * The start command (see README): starts the company service's stand-in, launches the app under
 * Robolectric as Android would, grants its permissions and prints what the login screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Baslat {
    @Test
    public void baslat() {
        // Port 0 is passed in; the address actually used comes back from url().
        ErpServer erp = ErpServer.start(0);
        System.out.println("Company service stand-in: " + erp.url() + "mservice.asmx");
        KullaniciGirisi giris = BaslangicTest.uygulamayiAc();
        System.out.println("== " + giris.getClass().getSimpleName() + " ==");
        System.out.print(Ortam.metinler(giris.getWindow().getDecorView()));
        erp.stop();
    }
}
