/*
 * Collects a new stock card in a form and saves it through a SOAP web service, then lets the user
 * open the barcode screen for it. onCreate binds the views via Kontroller, reads the service base
 * and license from preferences and prefills defaults. Long presses on the group and unit fields
 * open a picker whose answer arrives in onActivityResult. The save item checks three required
 * fields and starts StokKaydetExecute, which calls StokKaydet off the main thread and turns the
 * shared sonuc code into a message.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StokEkle extends AnaMenu {

    EditText txtstokkod,txtcinsi,txtsgrup1,txtbirim,txtkrtstok,txtkdv,txtaciklama;
    String stokkod,cinsi,sgrup1,birim,krtstok,kdv,aciklama,lisans;
    Context context;
    ProgressDialog pd;
    /**
     * Holds the last reply code, written by StokKaydet on the worker thread and read by
     * onPostExecute and the barcode item; X means the call failed.
     */
    String sonuc = "";
    CoordinatorLayout coordinatorLayout;
    String NAMESPACE,kayit = "I";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stokekle);
        context = this;
        setTitle(getString(R.string.stokekle));
        Kontroller();
        // preferences comes from AnaMenu and both values are read once here, so a settings change
        // only applies to a newly created screen.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE=preferences.getString("NAMESPACE","");
        lisans=preferences.getString("lisans","");

        // These defaults let the required krtstok and kdv checks pass unless the user clears them.
        txtkdv.setText("18");
        txtkrtstok.setText("0");
        txtbirim.setText("ADET");

        // Request code 16 and key SGRUP must match onActivityResult, which reads the pick back
        // under that key; returning false leaves the long press unconsumed.
        txtsgrup1.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                txtsgrup1.requestFocus();
                Intent intent = new Intent(StokEkle.this, OkodListesi.class);
                intent.putExtra("aktivite","com.velvavex.StokEkle");
                intent.putExtra("falan","SGRUP");
                intent.putExtra("activityadi",getString(R.string.grkod));
                startActivityForResult(intent, 16);
                return false;
            }
        });

        // Uses the same picker flow for the unit, with code 17 and key STOKBIRIM.
        txtbirim.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                txtbirim.requestFocus();
                Intent intent = new Intent(StokEkle.this, OkodListesi.class);
                intent.putExtra("aktivite","com.velvavex.StokEkle");
                intent.putExtra("falan","STOKBIRIM");
                intent.putExtra("activityadi",getString(R.string.birim));
                startActivityForResult(intent, 17);
                return false;
            }
        });

    }

    /**
     * resultCode is not checked, so any returned Intent fills the field, while a null Intent
     * leaves it unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            if(data != null) {
                String result = data.getStringExtra("SGRUP");
                txtsgrup1.setText(result);
            }
        }
        if (requestCode == 17) {
            if(data != null) {
                String result = data.getStringExtra("STOKBIRIM");
                txtbirim.setText(result);
            }
        }
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stok_ekle_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.kaydet) {
            try {
                // Only these three values are trimmed and required; cinsi, sgrup1 and aciklama may
                // be empty, and StokKaydet sends the untrimmed text.
                String TEXTstokkod = txtstokkod.getText().toString().trim();
                String TEXTkrtstok = txtkrtstok.getText().toString().trim();
                String TEXTkdv = txtkdv.getText().toString().trim();
                // Checking stops at the first empty field: with stokkod and kdv both empty, only
                // stokkod is flagged, and nothing is sent.
                if (TextUtils.isEmpty(TEXTstokkod)) {
                    txtstokkod.setError(getString(R.string.error_field_required));
                    txtstokkod.requestFocus();
                } else if (TextUtils.isEmpty(TEXTkrtstok)) {
                    txtkrtstok.setError(getString(R.string.error_field_required));
                    txtkrtstok.requestFocus();
                } else if (TextUtils.isEmpty(TEXTkdv)) {
                    txtkdv.setError(getString(R.string.error_field_required));
                    txtkdv.requestFocus();
                } else {
                    new StokKaydetExecute().execute();
                }
            }catch (Exception e) {
                Log.d("HATA", e.toString());
            }
            return true;
        }
        if (id == R.id.barkodolustur) {
            try {
                // Allowed only when the latest reply was I; after U, P or X, or before any save,
                // the not-saved message shows instead.
                if(sonuc.equals("I")){
                    Intent intent = new Intent(this, BarkodOlustur.class);
                    intent.putExtra("stokkod",txtstokkod.getText().toString());
                    intent.putExtra("stokadi",txtcinsi.getText().toString());
                    intent.putExtra("birim",txtbirim.getText().toString());
                    intent.putExtra("barkod","");
                    startActivity(intent);
                }else{
                    SnackBar.make(coordinatorLayout, getString(R.string.stokkartikaydedilmemis), Snackbar.LENGTH_LONG).show();
                }
            }catch (Exception e) {
                Log.d("HATA", e.toString());
            }
            return true;
        }  return true;
    }

    /**
     * Builds a StokEkle request with nine string properties, posts it as SOAP 1.1 to NAMESPACE
     * plus mservice.asmx and keeps property 0 of the reply body in sonuc. Any exception, from the
     * network or the cast, becomes X instead of propagating.
     */
    public String StokKaydet() {
        try {
            stokkod = txtstokkod.getText().toString();
            cinsi = txtcinsi.getText().toString();
            sgrup1 = txtsgrup1.getText().toString();
            birim = txtbirim.getText().toString();
            krtstok = txtkrtstok.getText().toString();
            kdv = txtkdv.getText().toString();
            aciklama = txtaciklama.getText().toString();
            String methodName = "StokEkle";
            MarshalBase64 p = new MarshalBase64();
            MarshalDouble dbl = new MarshalDouble();
            String SOAP_ACTION = "http://soap.example/" + methodName;
            // NAMESPACE is a plain prefix, so it must end where mservice.asmx can follow, for
            // example with a slash.
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://soap.example/", methodName);
            request.addProperty("stokkod", stokkod);
            request.addProperty("cinsi", cinsi);
            request.addProperty("sgrup1", sgrup1);
            request.addProperty("birim", birim);
            request.addProperty("krtstok", krtstok);
            request.addProperty("kdv", kdv);
            request.addProperty("aciklama", aciklama);
            request.addProperty("kayit", kayit );
            request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Writes the parameters in the form an ASP.NET web service expects.
            envelope.dotNet = true;
            // The extra marshals must be registered before call so the envelope can serialize
            // those types.
            new MarshalDate().register(envelope);
            new MarshalDouble().register(envelope);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            androidHttpTransport.debug = true;
            envelope.getResponse();
            SoapObject responseBody = (SoapObject) envelope.bodyIn;
            sonuc = responseBody.getProperty(0).toString();
        } catch (Exception e) {
            Log.d("HATADEPOTRANSFER", e.toString());
            sonuc = "X";
        }
        return sonuc;
    }
    /**
     * Must run after setContentView, since every field is looked up in the inflated layout.
     */
    public void Kontroller(){
        txtstokkod = (EditText) findViewById(R.id.txtstokkod);
        txtcinsi = (EditText) findViewById(R.id.txtcinsi);
        txtsgrup1 = (EditText) findViewById(R.id.txtsgrup1);
        txtbirim = (EditText) findViewById(R.id.txtbirim);
        txtkrtstok = (EditText) findViewById(R.id.txtkrtstok);
        txtkdv = (EditText) findViewById(R.id.txtkdv);
        txtaciklama = (EditText) findViewById(R.id.txtaciklama);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }
    /**
     * Shows a non-cancelable wait dialog, runs StokKaydet on the worker thread, then reports the
     * outcome on the main thread.
     */
    private class StokKaydetExecute extends AsyncTask<String,String,String> {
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
            return StokKaydet();
        }
        @Override
        protected void onPostExecute(String result)
        {
            pd.dismiss();
            if (sonuc.equals("I")) {
                SnackBar.make(coordinatorLayout, getString(R.string.kaydedildi), Snackbar.LENGTH_LONG).show();
                kayit = "U";
            } else if (sonuc.equals("U")) {
                SnackBar.make(coordinatorLayout, getString(R.string.guncellendi), Snackbar.LENGTH_LONG).show();
            } else if (sonuc.equals("P")) {
                SnackBar.make(coordinatorLayout, getString(R.string.kodmevcut), Snackbar.LENGTH_LONG).show();
            } else {
                Log.e("ERROR", sonuc.toString());
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing so it does not outlive the activity window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
