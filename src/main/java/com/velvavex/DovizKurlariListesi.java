/*
 * Fetches the exchange rates from the SOAP service in a background task and turns each row's
 * currency code into a label, dropping codes it does not know. The rest are shown in a list. The
 * task stores its result in kurlar, and onPostExecute binds it and installs the click listener, so
 * rows can be picked only after a load ends. A pull to refresh just runs the task again, and
 * picking a row sets the result and closes the screen the way Back does.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Exchange-rate picker of the stock line forms. It lists the currencies with their rates and
 * returns the chosen one as DOVKODADI (the currency label the forms compare, e.g. "$ - Dolar")
 * and KUR (its rate) with result code 2, the request code all its callers use.
 */
public class DovizKurlariListesi extends AnaMenu {

    ProgressDialog pd;
    SharedPreferences preferences;
    Context context;
    ListView lv1;
    ArrayList<DovizKurlariModel> kurlar = null;
    String NAMESPACE, lisans;
    CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menulist);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The endpoint is this value with mservice.asmx appended, so it must end with a slash;
        // otherwise the file name is glued onto the last path segment.
        NAMESPACE = preferences.getString("NAMESPACE", "");
        // Most callers pass lisans; AcikTekliflerimStokEkle and YeniTeklifEkleStokEkle start it
        // with no extras, so the saved licence is used then.
        lisans = getIntent().getStringExtra("lisans");
        if (lisans == null) {
            lisans = preferences.getString("lisans", "");
        }
        setTitle(getString(R.string.dovizkurlari));
        lv1 = findViewById(R.id.listview);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Sonucal().execute();
                // The swipe indicator is cleared at once, because the task's own ProgressDialog
                // covers the wait.
                yenile.setRefreshing(false);
            }
        });
        new Sonucal().execute();
    }

    /**
     * The labels are the ones ServisBulunanStoklar gives and the forms map back to L/E/D/S.
     */
    private String paraBirimi(String dovkod) {
        // dovkod must not be null, since equals is called on it. Any code other than these four
        // gives null, which the loader treats as a row to skip.
        if (dovkod.equals("L")) {
            return "₺ - " + getString(R.string.turklirasi);
        }
        if (dovkod.equals("D")) {
            return "$ - " + getString(R.string.dolar);
        }
        if (dovkod.equals("E")) {
            return "€ - " + getString(R.string.euro);
        }
        if (dovkod.equals("S")) {
            return "£ - " + getString(R.string.sterlin);
        }
        return null;
    }

    class Sonucal extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made on every run, so pd always points at the latest one, which is
            // the one onDestroy dismisses.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            ArrayList<DovizKurlariModel> liste = new ArrayList<DovizKurlariModel>();

            String SOAP_ACTION = "http://service.example/" + "DovizKurlariListele";
            String url = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.example/", "DovizKurlariListele");
            request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // ksoap2 options for an ASP.NET .asmx service: dotNet qualifies the parameters with
            // the method's namespace, and implicitTypes leaves out xsi:type attributes.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransport = new HttpTransportSE(url);

            try {
                httpTransport.call(SOAP_ACTION, envelope);
                // The single result element; its SoapObject children are the rate rows, and any
                // plain-value children are skipped below.
                SoapObject response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject satir = (SoapObject) property;
                        // getProperty by name throws if a row lacks Dovkod. The catch then ends
                        // the parse, and the rows read so far are kept.
                        String baslik = paraBirimi(satir.getProperty("Dovkod").toString());
                        // Only the four currencies the forms know are listed.
                        if (baslik == null) {
                            continue;
                        }
                        DovizKurlariModel kur = new DovizKurlariModel();
                        kur.setTitle(baslik);
                        // An empty rate counts as 1, as in the stock lists.
                        if (satir.getProperty("Dovkur").toString().equals("anyType{}")) {
                            kur.setCounter("1");
                        } else {
                            kur.setCounter(satir.getProperty("Dovkur").toString());
                        }
                        liste.add(kur);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Written on the background thread; AsyncTask makes this write visible to
            // onPostExecute.
            kurlar = liste;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The adapter is set even for an empty list, so a refresh that returns nothing clears
            // the old rows.
            lv1.setAdapter(new DovizKurlariAdapter(DovizKurlariListesi.this, kurlar));
            pd.dismiss();

            if (kurlar.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                        DovizKurlariModel secilen = (DovizKurlariModel) lv1.getItemAtPosition(i);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(DovizKurlariListesi.this, R.anim.fade_out));
                            // The intent only carries the result; it is not started.
                            Intent returnIntent = new Intent(DovizKurlariListesi.this, DovizKurlariListesi.class);
                            returnIntent.putExtra("DOVKODADI", secilen.getTitle());
                            returnIntent.putExtra("KUR", secilen.getCounter());
                            // Every caller matches on this code, so it has to stay 2.
                            setResult(2, returnIntent);
                            // onBackPressed finishes the activity, which is why setResult has to
                            // come before it for the caller to receive the result.
                            DovizKurlariListesi.this.onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here avoids a leaked-window error when the activity is destroyed while a load
        // is still running.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
