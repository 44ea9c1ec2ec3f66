/*
 * Shows the details of one stock item in form fields. onCreate binds the fields and reads the
 * stock code from the intent in Kontroller, loads the service address, user number and firm code
 * from preferences, then runs DetayYazdirma. Its background step calls StokBilgileri for the
 * StokDetayi SOAP operation, and its main-thread step copies the parsed values into the views. The
 * options menu opens barcode creation, the warehouse balance list or the product image, passing
 * values from the fields or from b012.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class StokDetayi  extends AnaMenu {

    EditText txtstokkod, txtcinsi, txtcinsi2, txtsgrup1,txtkrtstok,txtaciklama,txtrafkodu,txtkdv,txtbirim;
    CoordinatorLayout coordinatorLayout;
    /**
     * Filled by StokBilgileri on the background thread and shown by onPostExecute; b012 is not
     * shown but is passed to StokResim from the menu.
     */
    String stokkod, cinsi, cinsi2, sgrup1, krtstok, aciklama, rafkodu, kdv, birim,b012;

    ProgressDialog pd;
    Context context;

    String sonuc = "";
    /**
     * NAMESPACE is the service base address, not the SOAP namespace; KNO and lisans are sent as
     * kno and firmakodu.
     */
    String NAMESPACE,KNO,lisans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stokdetayi);
        context=this;
        setTitle(getString(R.string.stokdetayi));
        // Must run after setContentView, since it looks the views up, and before the task, which
        // reads stokkod.
        Kontroller();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        lisans = preferences.getString("lisans", "");
        // Started only after the preferences are read, because StokBilgileri builds the address
        // and parameters from them.
        new DetayYazdirma().execute();
    }
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.stok_detayi_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch, and any other item, returns true to report the item as handled.
        switch(item.getItemId()){
            case  R.id.barkodolustur:
                try{
                    Intent i = new Intent(this, BarkodOlustur.class);
                    // Code, name and unit are whatever the fields hold at this moment, so they
                    // reflect the last completed detail load.
                    i.putExtra("stokkod", txtstokkod.getText().toString());
                    i.putExtra("stokadi", txtcinsi.getText().toString());
                    i.putExtra("birim", txtbirim.getText().toString());
                    i.putExtra("barkod","");
                    startActivity(i);}
                catch (Exception ex){Log.d("HATA", ex.toString());}
                return true;
            case  R.id.depobakiye:
                try{
                    Intent i = new Intent(this, StokDepoBakiyeListesi.class);
                    // StokDepoBakiyeListesi reads this stokkod extra to query the balances.
                    i.putExtra("stokkod", txtstokkod.getText().toString());
                    startActivity(i);}
                catch (Exception ex){Log.d("HATA", ex.toString());}
                return true;
            case R.id.stokresimurl:
                try {
                    Intent urune = new Intent(this, StokResim.class);
                    // If no detail row has been parsed, b012 is null and toString throws; the
                    // catch logs it and no screen opens.
                    urune.putExtra("b012",b012.toString());
                    startActivity(urune);
                } catch (Exception ex) { Log.d("HATA", ex.toString()); }
                return true;

        }
        return true;
    }
    public void Kontroller(){
        txtstokkod = (EditText)findViewById(R.id.txtstokkod);
        txtcinsi= (EditText)findViewById(R.id.txtcinsi);
        txtsgrup1= (EditText)findViewById(R.id.txtsgrup1);
        txtbirim= (EditText)findViewById(R.id.txtbirim);
        txtkrtstok= (EditText)findViewById(R.id.txtkrtstok);
        txtkdv= (EditText)findViewById(R.id.txtkdv);
        txtaciklama=(EditText)findViewById(R.id.txtaciklama);
        txtcinsi2= (EditText)findViewById(R.id.txtcinsi2);
        txtrafkodu= (EditText)findViewById(R.id.txtrafkodu);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        Bundle istoklar = this.getIntent().getExtras();
        // The caller must supply stokkod in the extras; it is read with toString, so a missing key
        // throws here.
        stokkod = istoklar.get("stokkod").toString();
    }
    public String StokBilgileri() {

        // Reads the NAMESPACE field because the final local of that name is declared after it; the
        // local is the SOAP namespace used for the request.
        String wsdlurl = NAMESPACE + "mservice.asmx";
        String METHOD_NAME = "StokDetayi";
        final String NAMESPACE = "http://api.example/";
        final String SOAP_ACTION = "http://api.example/" + METHOD_NAME;
        SoapSerializationEnvelope envelope;
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapObject Result = null;

        Request.addProperty("stokkod", stokkod.toString());
        Request.addProperty("firmakodu", lisans);
        Request.addProperty("kno", KNO);
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet and implicitTypes shape the envelope the way the balance list request does, so
        // both calls reach the same service.
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(Request);

        HttpTransportSE transport = new HttpTransportSE(wsdlurl);
        try {
            transport.call(SOAP_ACTION, envelope);
            Result = (SoapObject) envelope.getResponse();
            int count = Result.getPropertyCount();

            Object property;
            // Every complex child overwrites the same fields, so with several rows the last one
            // wins; with none, the fields keep their earlier values.
            for (int i = 0; i < count; i++) {
                property = Result.getProperty(i);
                if (property instanceof SoapObject) {
                    SoapObject FHEM = (SoapObject) property;
                    // The returned Stokkod replaces the requested code, and this value is also the
                    // method's result.
                    stokkod = FHEM.getProperty("Stokkod").toString();
                    // Each text field maps the anyType{} form of an empty element to an empty
                    // string.
                    if (FHEM.getProperty("Cinsi").toString().equals("anyType{}")) {
                        cinsi = "";
                    } else {
                        cinsi = FHEM.getProperty("Cinsi").toString();
                    }
                    if (FHEM.getProperty("Cinsi2").toString().equals("anyType{}")) {
                        cinsi2 = "";
                    } else {
                        cinsi2 = FHEM.getProperty("Cinsi2").toString();
                    }
                    if (FHEM.getProperty("Sgrup1").toString().equals("anyType{}")) {
                        sgrup1 = "";
                    } else {
                        sgrup1 = FHEM.getProperty("Sgrup1").toString();
                    }
                    if (FHEM.getProperty("Krtstok").toString().equals("anyType{}")) {
                        krtstok = "";
                    } else {
                        krtstok = FHEM.getProperty("Krtstok").toString();
                    }
                    if (FHEM.getProperty("Aciklama").toString().equals("anyType{}")) {
                        aciklama = "";
                    } else {
                        aciklama = FHEM.getProperty("Aciklama").toString();
                    }
                    if (FHEM.getProperty("Rafkodu").toString().equals("anyType{}")) {
                        rafkodu = "";
                    } else {
                        rafkodu = FHEM.getProperty("Rafkodu").toString();
                    }
                    if (FHEM.getProperty("Birim").toString().equals("anyType{}")) {
                        birim = "";
                    } else {
                        birim = FHEM.getProperty("Birim").toString();
                    }
                    if (FHEM.getProperty("Kdv").toString().equals("anyType{}")) {
                        kdv = "";
                    } else {
                        kdv = FHEM.getProperty("Kdv").toString();
                    }
                    if (FHEM.getProperty("B012").toString().equals("anyType{}")) {
                        b012 = "";
                    } else {
                        b012 = FHEM.getProperty("B012").toString();
                    }
                }
            }
            return stokkod;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Runs StokBilgileri off the main thread and fills the views once it returns.
     */
    private class DetayYazdirma extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute() {
            // Progressdialog daki satırların yazılmasını sağlıyoruz...
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // Set Cancelable as False
            pd.setCancelable(false);
            // Indeterminate because the call reports no progress.
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            return StokBilgileri();
        }
        @Override
        protected void onPostExecute(String result)
        {

            // The views are filled from the instance fields, not from result, so a failed call
            // shows the values set before it, starting with the code from the intent.
            txtstokkod.setText(stokkod);
            txtcinsi.setText(cinsi);
            txtcinsi2.setText(cinsi2);
            txtsgrup1.setText(sgrup1);
            txtkrtstok.setText(krtstok);
            txtaciklama.setText(aciklama);
            txtbirim.setText(birim);
            txtkdv.setText(kdv);
            txtrafkodu.setText(rafkodu);
            pd.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so a dialog still showing does not leak its window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
