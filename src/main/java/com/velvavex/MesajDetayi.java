/*
 * Screen for replying to one received message and marking that message read, backed by SOAP calls
 * to a service whose address is built from the NAMESPACE preference plus "mservice.asmx", with the
 * licence preference sent as firmakodu. onCreate reads the sender, recipient and replied-to id
 * from the launching Intent. It then shows the original sender. The send menu item runs
 * MesajGonderTask, which calls MesajGonder off the UI thread; when a message id comes back it
 * chains OkunduTask, which marks eskimsgid read and returns to MesajListesi. The mark-read item
 * runs OkunduTask alone. Both tasks share the fields msgid, eskimsgid and pd.
 */
package com.velvavex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MesajDetayi extends AnaMenu {

    CoordinatorLayout coordinatorLayout;
    /**
     * Each task's onPreExecute replaces this dialog, so onDestroy only sees the most recently
     * created one.
     */
    ProgressDialog pd;
    /**
     * msgid starts as "0" and stays so until a send reply is accepted; eskimsgid holds the id of
     * the message being answered, taken from the okunanmsgid extra.
     */
    String mesaj, kimdenkno, kimekno, kimden, kime, lisans, msgid = "0", eskimsgid = "";
    EditText txtkimegonderilecek, txtmesaj;

    /**
     * Used as a base address rather than an XML namespace: a value ending in a slash gives a
     * service URL like that value followed by mservice.asmx.
     */
    String NAMESPACE;

    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yenimesaj);
        setTitle(getString(R.string.mesajgonder));
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");

        // Views must be bound before the extras are applied, since the next steps write into
        // txtkimegonderilecek.
        Kontroller();
        budle_ile_alinanalar();
        // Shows the person being answered, for example number "12" and name "X" give "12 - X".
        txtkimegonderilecek.setText(kimdenkno + " - " + kimden);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.yenimesaj_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.mesaj_gonder:
                // Reset errors.
                txtmesaj.setError(null);
                // Input is trimmed first, so a message of only spaces is rejected like an empty
                // one.
                if (TextUtils.isEmpty(txtmesaj.getText().toString().trim())) {
                    txtmesaj.setError(getString(R.string.error_field_required));
                    txtmesaj.requestFocus();
                } else {
                    new MesajDetayi.MesajGonderTask().execute();
                }

                break;
            case R.id.mesaj_okundu:
                // OkunduTask always ends by opening the message list, so marking read without
                // replying also leaves this screen.
                new MesajDetayi.OkunduTask().execute();
                break;
        }

        // True is returned for every item, handled or not.
        return true;
    }

    // okundu işaretle
    public String Okundu() {
        try {
            Log.d("MSGID", eskimsgid);
            String SOAP_ACTION = "http://service.crm.example/" + "OkunduIsaretle";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crm.example/", "OkunduIsaretle");
            request.addProperty("msgid", eskimsgid);
            request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 serialize the request in the style ASP.NET .asmx services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            androidHttpTransport.debug = true;
            // The service's answer is the first property of the response body.
            SoapObject sonuc = (SoapObject) envelope.bodyIn;
            // Only an exact "Mesaj Okundu" counts as success, and the outcome is only logged.
            if (sonuc.getProperty(0).toString().equals("Mesaj Okundu")) {
                Log.d("Mesaj", "MESAJ OKUNDU");
            } else {
                Log.d("Mesaj", "MESAJ OKUNMADI");
            }
        } catch (Exception ex) {
            Log.d("HATA", ex.toString());
        }
        // The old id is returned whatever the call's outcome, including after an exception.
        return eskimsgid;
    }

    public String MesajGonder() {
        try {
            MarshalBase64 marshal = new MarshalBase64();
            MarshalDouble dbl = new MarshalDouble();
            String SOAP_ACTION = "http://service.crm.example/" + "MesajKaydet";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crm.example/", "MesajKaydet");

            // yanıt olduğu için gönderen ve alıcı yer değiştirir
            request.addProperty("kimdenkno", kimekno.toString());
            request.addProperty("kimden", kime.toString());
            request.addProperty("kimekno", kimdenkno.toString());
            request.addProperty("kime", kimden.toString());
            request.addProperty("msgtxt", txtmesaj.getText().toString());
            request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            // Registers a marshaller so Date values can be written into this envelope.
            MarshalDate md = new MarshalDate();
            md.register(envelope);
            envelope.setOutputSoapObject(request);

            HttpTransportSE htse = new HttpTransportSE(URL);
            htse.call(SOAP_ACTION, envelope);
            htse.debug = true;
            SoapObject sonuc = (SoapObject) envelope.bodyIn;
            // A reply containing the failure text is treated as failure; any other reply is taken
            // as the new message's id.
            if (sonuc.getProperty(0).toString().contains("Mesaj Gönderilemedi")) { // mesaj gönderilemedi
                Log.d("Mesaj", "MESAJ GÖNDERİLEMEDİ");
            } else {
                Log.d("Mesaj", "MESAJ GÖNDERİLDİ" + sonuc.getProperty(0).toString());
                // gelen msgid
                msgid = sonuc.getProperty(0).toString();

            }
        } catch (Exception ex) {
            // On any exception msgid keeps its previous value, so onPostExecute shows no
            // confirmation.
            ex.printStackTrace();
        }
        return msgid;
    }

    //MESAJ GONDER
    private class MesajGonderTask extends AsyncTask<String, Integer, String> {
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
        protected String doInBackground(String... arg0) {
            return MesajGonder();
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // msgid starts as "0" and keeps it when the reply reports failure or the call throws,
            // so only a stored message is confirmed.
            if (!"0".equals(msgid)) {
                // gönderildi bilgisi
                SnackBar.make(coordinatorLayout, getString(R.string.mesajgonderildi), Snackbar.LENGTH_LONG).show();
                // After a successful reply the message being answered is marked read, which then
                // navigates to the list. On failure the user stays here with the typed text
                // intact.
                new MesajDetayi.OkunduTask().execute(); //MESAJ OKUNDU OLSUN

            }
        }
    }

    //MESAJ OKUNDU OLSUN
    private class OkunduTask extends AsyncTask<String, Integer, String> {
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
        protected String doInBackground(String... arg0) {
            return Okundu();
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            Intent mesajlistesi = new Intent(MesajDetayi.this, MesajListesi.class);
            startActivity(mesajlistesi);
            // Finishing after starting the list keeps this screen off the back stack.
            finish();
        }
    }

    // BUDLE ile gelen bilgileri al
    private void budle_ile_alinanalar() {

        Bundle bundle = new Bundle();
        // The launching Intent must carry kimdenkno, kimden, kimekno, kime and okunanmsgid; any
        // missing key is read as null.
        bundle = getIntent().getExtras();

        kimdenkno = bundle.getString("kimdenkno");
        kimden = bundle.getString("kimden"); // sadece isim
        kimekno = bundle.getString("kimekno");
        kime = bundle.getString("kime");
        eskimsgid=bundle.getString("okunanmsgid");
        Log.d("ESKIMSGID", eskimsgid.toString());

    }


    private void Kontroller() {
        txtkimegonderilecek = (EditText) findViewById(R.id.edittext_kimegonderilecek);
        txtmesaj = (EditText) findViewById(R.id.edittext_mesaj);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

    }

    // önceki sayfaya git
    @Override
    public void onBackPressed() {
        // Back always opens a fresh message list and closes this screen, instead of returning
        // through the existing back stack.
        Intent mesaj = new Intent(MesajDetayi.this, MesajListesi.class);
        startActivity(mesaj);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing avoids leaking its window when the activity is
        // destroyed while a task runs.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
