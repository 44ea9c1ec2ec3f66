/*
 * Reads three dealer strings from the default shared preferences in onCreate and shows them,
 * blanking the ksoap2 empty marker. Nothing is fetched from the network, so the texts only change
 * once the screen is created again.
 */
package com.velvavex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

/**
 * About screen opened from Menu's button. It shows the dealer's web address, e-mail and phone
 * that the login saved as bayiweb, bayimail and bayitel.
 */
public class Hakkimizda extends AnaMenu {

    TextView txtbayiweb, txtbayimail, txtbayitel;
    SharedPreferences preferences;
    String bayiweb, bayimail, bayitel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hakkimizda);
        setTitle(getString(R.string.hakkimizda));

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The "" default keeps bos from failing on a key that was never stored, since bos calls
        // equals on its argument.
        bayiweb = preferences.getString("bayiweb", "");
        bayimail = preferences.getString("bayimail", "");
        bayitel = preferences.getString("bayitel", "");

        txtbayiweb = (TextView) findViewById(R.id.txtbayiweb);
        txtbayimail = (TextView) findViewById(R.id.txtbayimail);
        txtbayitel = (TextView) findViewById(R.id.txtbayitel);

        // ksoap2 renders an empty element as "anyType{}", which the login stores as it came.
        txtbayiweb.setText(bos(bayiweb));
        txtbayimail.setText(bos(bayimail));
        txtbayitel.setText(bos(bayitel));
    }

    /**
     * Only the exact marker is blanked; any other text, including whitespace, is shown unchanged.
     */
    private static String bos(String deger) {
        return deger.equals("anyType{}") ? "" : deger;
    }
}
