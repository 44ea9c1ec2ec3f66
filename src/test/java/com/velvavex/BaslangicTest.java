/*
 * Drives the app's start as a device would: the splash screen asks for permissions, they are
 * granted, and after a delay it hands over to the login screen. uygulamayiAc returns that login
 * screen to the other tests and to Baslat. The other tests check that empty fields stop the login
 * before any dialog opens, and that a refused licence leaves the user on the login screen.
 */
package com.velvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start: splash and permissions, then the login screen and its licence check. */
@RunWith(RobolectricTestRunner.class)
public class BaslangicTest {

    /** Launches the app as Android would and grants its permissions as a user would; returns the login screen. */
    static KullaniciGirisi uygulamayiAc() {
        LutfenBekleyiniz acilis = Robolectric.buildActivity(LutfenBekleyiniz.class).setup().get();
        ShadowActivity.PermissionsRequest istek = shadowOf(acilis).getLastRequestedPermission();
        assertNotNull(istek);
        shadowOf(acilis.getApplication()).grantPermissions(istek.requestedPermissions);
        // Answers as the system would. A new int array is all zeros, which is
        // PackageManager.PERMISSION_GRANTED for each permission.
        acilis.onRequestPermissionsResult(istek.requestCode, istek.requestedPermissions,
                new int[istek.requestedPermissions.length]);
        // Robolectric records the permission request itself as a started activity, so that intent
        // must be taken off the queue before the login intent can be read.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(acilis).getNextStartedActivity().getAction());
        // Nothing else is started right after the grant; the login intent only appears after the
        // two-second idle of the main looper below.
        assertNull(shadowOf(acilis).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent giris = shadowOf(acilis).getNextStartedActivity();
        assertEquals(KullaniciGirisi.class.getName(), giris.getComponent().getClassName());
        assertTrue(acilis.isFinishing());
        // The login screen is built from the splash screen's own intent, so it gets whatever that
        // intent carries.
        return Robolectric.buildActivity(KullaniciGirisi.class, giris).setup().get();
    }

    @Test
    public void acilisIzinlerVerilinceGirisEkraniniAcar() {
        KullaniciGirisi giris = uygulamayiAc();
        String ekran = Ortam.metinler(giris.getWindow().getDecorView());
        assertTrue(ekran, ekran.contains(giris.getString(R.string.kullaniciadi)));
        assertTrue(ekran, ekran.contains(giris.getString(R.string.giris)));
    }

    @Test
    public void bosAlanlarHataGosterirVeHicbirSeyGondermez() {
        KullaniciGirisi giris = Robolectric.buildActivity(KullaniciGirisi.class).setup().get();
        // With both fields empty, each gets the required-field error and no dialog is shown, so
        // nothing was sent.
        giris.findViewById(R.id.btngiris).performClick();
        String hata = giris.getString(R.string.error_field_required);
        assertEquals(hata, ((EditText) giris.findViewById(R.id.txtkullaniciadi)).getError().toString());
        assertEquals(hata, ((EditText) giris.findViewById(R.id.txtsifre)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) giris.findViewById(R.id.txtkullaniciadi)).setText("demo");
        // With only the user name filled, its error clears but the password keeps its error, and
        // still no dialog opens.
        giris.findViewById(R.id.btngiris).performClick();
        assertNull(((EditText) giris.findViewById(R.id.txtkullaniciadi)).getError());
        assertEquals(hata, ((EditText) giris.findViewById(R.id.txtsifre)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void lisansSunucusuReddedinceMenuAcilmaz() {
        KullaniciGirisi giris = Robolectric.buildActivity(KullaniciGirisi.class).setup().get();
        shadowOf((LocationManager) giris.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((EditText) giris.findViewById(R.id.txtkullaniciadi)).setText("demo");
        ((EditText) giris.findViewById(R.id.txtsifre)).setText("1234");
        giris.findViewById(R.id.btngiris).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        String red = giris.getString(R.string.kulsifreyanlis);
        // The dialog opened on the click. Once the kulsifreyanlis text is on screen, that dialog
        // must be closed and no next screen started.
        Ortam.bekle(() -> Ortam.metinler(giris.getWindow().getDecorView()).contains(red));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(giris).getNextStartedActivity());
    }
}
