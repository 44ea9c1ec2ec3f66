package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The technician's own signature for the service slips, opened from Servis_menu (listed only when
 * a slip report address, fisyolu, is set). It is sent to the service as a Base64 PNG under the
 * technician's code.
 */
public class TeknisyenImza extends AnaMenu implements View.OnClickListener {

    CoordinatorLayout coordinatorLayout;
    ProgressDialog pd;
    Context context;
    SharedPreferences preferences;
    String NAMESPACE, lisans, tekn, imza;
    MusteriImza.ImzaAlani imzaAlani;
    Button btnkaydet, btntemizle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imza);
        setTitle(getString(R.string.teknimza));
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        // The technician code, sent as "tekn" as in Sayilar.
        tekn = preferences.getString("kullaniciadi", "");

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        imzaAlani = new MusteriImza.ImzaAlani(this);
        ((FrameLayout) findViewById(R.id.imzaalani)).addView(imzaAlani);
        btnkaydet = (Button) findViewById(R.id.btnimzakaydet);
        btntemizle = (Button) findViewById(R.id.btnimzatemizle);
        btnkaydet.setOnClickListener(this);
        btntemizle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnimzatemizle) {
            imzaAlani.temizle();
        } else if (v.getId() == R.id.btnimzakaydet) {
            if (imzaAlani.bos()) {
                SnackBar.make(coordinatorLayout, getString(R.string.imzaatilmamis), 0).show();
            } else {
                imza = imzaAlani.base64Png();
                new ImzaKaydetTask().execute();
            }
        }
    }

    /**
     * TeknisyenImzaKaydet(tekn, imza, firmakodu). The service answers with the technician code it
     * stored the signature under.
     */
    public String ImzaKaydet() {
        String sonuc = "";
        try {
            String SOAP_ACTION = "http://service.crmprogrami.com/" + "TeknisyenImzaKaydet";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crmprogrami.com/", "TeknisyenImzaKaydet");
            request.addProperty("tekn", tekn);
            request.addProperty("imza", imza);
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            sonuc = response.getProperty(0).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sonuc;
    }

    private class ImzaKaydetTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return ImzaKaydet();
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            if (result.equals(tekn)) {
                Toast.makeText(TeknisyenImza.this, getString(R.string.imzakaydedildi), Toast.LENGTH_LONG).show();
                onBackPressed();
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.imzakaydedilemedi), 0).show();
            }
        }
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
