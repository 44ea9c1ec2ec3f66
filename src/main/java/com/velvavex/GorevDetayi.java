/*
 * Shows one task received through intent extras and lets the user either save a result note or
 * close the task through SOAP calls to a web service. onCreate reads the license and service base
 * address from the default shared preferences, binds the edit texts, and copies the extras into
 * fields and views. Both menu actions need a non-empty result text, and closing also asks for
 * confirmation. Each action runs in an AsyncTask that shows a blocking progress dialog, calls
 * GorevKaydet or GorevKapat off the main thread, and reports by snackbar, with a result of "0"
 * meaning failure. A successful close and the back key both return to GorevListesi.
 */
package com.velvavex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class GorevDetayi extends AnaMenu {
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String lisans;
    /**
     * Base address from preferences; both SOAP methods append "mservice.asmx" to it to form the
     * endpoint.
     */
    String NAMESPACE;
    /**
     * msgid starts as the refno extra. A successful close overwrites it with the reply text, and
     * a failure reply sets it to "0".
     */
    String galan, gveren, gorev, kodu, msgid = "";
    EditText txtgalan, txtgveren, txtgorev, txtkodu, txtsonuc;
    /**
     * Shared by both tasks, each of which replaces it in onPreExecute; onDestroy dismisses
     * whichever dialog is current.
     */
    ProgressDialog pd;
    CoordinatorLayout coordinatorLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gorevdetayi);
        setTitle(getString(R.string.gorevdetayi));
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        // Kontroller must follow setContentView and, like budle_ile_alinanalar, precede the
        // setText calls below, which need the bound views and the copied extras.
        Kontroller();
        budle_ile_alinanalar();
        txtgalan.setText(galan.toString());
        txtgveren.setText(gveren.toString());
        // The gorev and kodu extras must be present, since toString on a missing one throws here.
        txtgorev.setText(gorev.toString());
        txtkodu.setText(kodu.toString());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gorevdetay_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.gorevkaydet:
                txtsonuc.setError(null);
                // The text is trimmed first, so a result of only spaces counts as empty; the error
                // was cleared just above so a corrected field loses its old message.
                if (TextUtils.isEmpty(txtsonuc.getText().toString().trim())) {
                    txtsonuc.setError(getString(R.string.error_field_required));
                    txtsonuc.requestFocus();
                } else  {
                    // An AsyncTask instance runs only once, so each tap creates a new task.
                    new GorevKaydetTask().execute();

                }
                return true;
            case R.id.gorevkapat:
                txtsonuc.setError(null);
                if (TextUtils.isEmpty(txtsonuc.getText().toString().trim())) {
                    txtsonuc.setError(getString(R.string.error_field_required));
                    txtsonuc.requestFocus();
                } else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Not cancelable, so the dialog closes only through its two buttons, and only
                    // the positive one starts the close.
                    builder.setMessage(getString(R.string.gorevkapatilacak)).setCancelable(false).setPositiveButton(getString(R.string.kapat), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            new GorevKapatTask().execute();
                        }
                    }).setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                return true;
        }
        return true;
    }

    /**
     * Sends msgid as refno, the sonuc text and lisans as firmakodu to the GorevKapat operation. It
     * returns "0" when the reply contains the failure phrase or when building, sending or reading
     * the call throws; otherwise it returns the reply text. It runs inside
     * GorevKapatTask.doInBackground.
     */
    public String GorevKapat() {
        try {
            MarshalBase64 new_field = new MarshalBase64();
            MarshalDouble new_field2 = new MarshalDouble();
            String SOAP_URL = "http://service.vendor.example/";
            String SOAP_LINK = SOAP_URL + "GorevKapat";
            String NAMESPACE2 = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.vendor.example/", "GorevKapat");
            request.addProperty("refno", msgid.toString());
            request.addProperty("sonuc", txtsonuc.getText().toString());
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet mode is the ksoap2 setting for ASP.NET .asmx services like the endpoint built
            // above.
            envelope.dotNet = true;
            MarshalDate md = new MarshalDate();
            md.register(envelope);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(NAMESPACE2);
            androidHttpTransport.call(SOAP_LINK, envelope);
            androidHttpTransport.debug = true;
            // Any exception from here on, including a cast failure when bodyIn is not a
            // SoapObject, is caught below and turns into "0".
            SoapObject response = (SoapObject) envelope.bodyIn;
            String MSG_SONUC = response.getProperty(0).toString();
            // Failure is detected only by this phrase in the reply; any other reply, even an empty
            // string, counts as success and becomes the new msgid.
            if (MSG_SONUC.contains("G\u00f6rev Kapat\u0131lamad\u0131")) {
                msgid = "0";
                Log.d("Mesaj", "G\u00d6REV KAPATILAMADI");
            } else {
                Log.d("Mesaj", "G\u00d6REV KAPATILDI" + response.getProperty(0).toString());
                msgid = response.getProperty(0).toString();
            }
        } catch (Exception e) {
            Log.e("Mesaj", "GorevKapat", e);
            return "0";
        }
        return msgid;
    }

    /**
     * Builds the same request as GorevKapat but for the GorevKaydet operation. On success it
     * returns the reply text directly and leaves msgid unchanged; a thrown exception also yields
     * "0".
     */
    public String GorevKaydet() {
        try {
            MarshalBase64 new_field = new MarshalBase64();
            MarshalDouble new_field2 = new MarshalDouble();
            String SOAP_URL = "http://service.vendor.example/";
            String SOAP_LINK = SOAP_URL + "GorevKaydet";
            String NAMESPACE2 = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.vendor.example/", "GorevKaydet");
            request.addProperty("refno", msgid.toString());
            request.addProperty("sonuc", txtsonuc.getText().toString());
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            MarshalDate md = new MarshalDate();
            md.register(envelope);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(NAMESPACE2);
            androidHttpTransport.call(SOAP_LINK, envelope);
            androidHttpTransport.debug = true;
            SoapObject response = (SoapObject) envelope.bodyIn;
            String MSG_SONUC = response.getProperty(0).toString();
            if (MSG_SONUC.contains("G\u00f6rev G\u00fcncellenemedi")) {
                msgid = "0";
                Log.d("Mesaj", "G\u00d6REV G\u00fcncellenemedi");
            } else {
                Log.d("Mesaj", "G\u00d6REV G\u00fcncellenemedi" + response.getProperty(0).toString());
                return response.getProperty(0).toString();
            }
        } catch (Exception e) {
            Log.e("Mesaj", "GorevKaydet", e);
            return "0";
        }
        // Reached only after the failure phrase, when msgid has just been set to "0".
        return msgid;
    }



    /**
     * Copies the intent extras into fields; refno becomes msgid, the reference both SOAP calls
     * send. galan and gveren go through toString, so a missing one throws here.
     */
    private void budle_ile_alinanalar() {
        Bundle b = new Bundle();
        b = this.getIntent().getExtras();
        this.galan = b.getString("galan").toString();
        this.gveren = b.getString("gveren").toString();
        this.gorev = b.getString("gorev");
        this.kodu = b.getString("kodu");
        this.msgid = b.getString("refno");
    }

    /**
     * Binds the edit texts and the layout passed to the snackbars; it must run after
     * setContentView, which is why onCreate calls it there.
     */
    private void Kontroller() {
        txtgalan = (EditText) findViewById(R.id.edittext_galan);
        txtgveren = (EditText) findViewById(R.id.edittext_gveren);
        txtgorev = (EditText) findViewById(R.id.edittext_gorev);
        txtsonuc = (EditText) findViewById(R.id.edittext_sonuc);
        txtkodu = (EditText) findViewById(R.id.edittext_gkodu);
        coordinatorLayout =(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
    }

    /**
     * Starts GorevListesi anew and finishes this activity instead of returning to whatever screen
     * lies below it on the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent;
        mIntent = new Intent(this, GorevListesi.class);
        startActivity(mIntent);
        finish();
    }

    private class GorevKapatTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // Non-cancelable and indeterminate, so the screen stays blocked until onPostExecute
            // dismisses the dialog.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            return GorevKapat();
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            pd.dismiss();
            // Only "0" marks failure; any other result, such as the reply text kept in msgid,
            // counts as closed and returns to GorevListesi.
            if (!"0".equals(strFromDoInBg)) {
                SnackBar.make(coordinatorLayout, getString(R.string.gorevkapatildi), Snackbar.LENGTH_LONG)
                        .show();
                Intent mIntent = new Intent(GorevDetayi.this, GorevListesi.class);
                startActivity(mIntent);
                finish();
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG)
                        .show();
            }

        }
    }

    private class GorevKaydetTask extends AsyncTask<String, Integer, String> {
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
        protected String doInBackground(String... args) {
            return GorevKaydet();
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            pd.dismiss();
           // Unlike a close, a successful save stays on this screen, so the result can be saved
           // again or the task closed.
           if (!"0".equals(strFromDoInBg)) {
               SnackBar.make(coordinatorLayout, getString(R.string.gorevguncellendi), Snackbar.LENGTH_LONG)
                        .show();
            } else {
               SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing, for example when the activity is destroyed
        // while a task runs, avoids leaking its window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
