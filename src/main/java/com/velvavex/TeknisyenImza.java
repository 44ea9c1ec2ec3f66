/*
 * The signature pad screen, reused for the technician's own signature. bilgileriOku takes the
 * technician code from preferences instead of intent extras. istek builds the technician request,
 * and kayitCevabi expects that code back. On success a toast is shown and the screen returns to
 * Servis_menu.
 */
package com.velvavex;

import android.content.Intent;
import android.widget.Toast;

import org.ksoap2.serialization.SoapObject;

/**
 * The technician's own signature for the service slips, opened from Servis_menu (listed only when
 * a slip report address, fisyolu, is set). It is sent to the service as a Base64 PNG under the
 * technician's code, on the same pad as the customer's signature.
 */
public class TeknisyenImza extends MusteriImza {

    String tekn;

    @Override
    protected void bilgileriOku() {
        setTitle(getString(R.string.teknimza));
        // The technician code, sent as "tekn" as in Sayilar.
        tekn = preferences.getString("kullaniciadi", "");
    }

    /**
     * TeknisyenImzaKaydet(tekn, imza, firmakodu). The service answers with the technician code it
     * stored the signature under.
     */
    @Override
    protected SoapObject istek() {
        SoapObject request = new SoapObject("http://service.crmprogrami.com/", "TeknisyenImzaKaydet");
        request.addProperty("tekn", tekn);
        request.addProperty("imza", imza);
        request.addProperty("firmakodu", lisans);
        return request;
    }

    @Override
    protected String kayitCevabi() {
        // A save counts as successful only if the service echoes this same code.
        return tekn;
    }

    @Override
    protected void kaydedildi() {
        Toast.makeText(TeknisyenImza.this, getString(R.string.imzakaydedildi), Toast.LENGTH_LONG).show();
        // Goes through onBackPressed so that Servis_menu opens again and this screen finishes.
        onBackPressed();
    }

    /**
     * Servis_menu closes itself when it opens this screen, so back opens it again.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(TeknisyenImza.this, Servis_menu.class));
        finish();
    }
}
