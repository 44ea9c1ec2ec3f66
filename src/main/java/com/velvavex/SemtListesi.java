/*
 * Shows a searchable list of districts fetched from a SOAP web service, filtered by the country,
 * city and district passed in the launching intent, and returns the tapped one to the caller.
 * onCreate reads those extras, plus the service base address and company code from default shared
 * preferences, then starts a load. Swipe-to-refresh, submitting a search, and clearing the search
 * box each start a new Sonucal task. Sonucal blocks the screen with a progress dialog, calls
 * SemtListele on a background thread, and fills okod_listesi. Back on the UI thread it binds the
 * rows and wires up taps, which send the chosen district back as result code 2.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SemtListesi extends AnaMenu {
    SearchView txtsearch;
    ProgressDialog pd;
    ListView lv1;
    Context context;

    ArrayList<SehirSemtDetayAlanlari> okod_listesi = null;
    ArrayList<String> satir = new ArrayList<String>();

    Integer ilk = 1, son = 25, sayi = 0;
    Boolean loadingMore = false;
    String falan;
    String activityadi,filter;
    CoordinatorLayout coordinatorLayout;
    String ulke,sehir,ilce;

    String NAMESPACE;
    String lisans;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menulist_search);
        context=this;
        Bundle extras = new Bundle();
        extras = getIntent().getExtras();

        ulke = extras.getString("ulke", "");
        sehir = extras.getString("sehir", "");
        ilce = extras.getString("ilce", "");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // NAMESPACE is a base address that doInBackground joins directly with mservice.asmx, so it
        // must end where that file name can follow it.
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");

        setTitle(getString(R.string.semt));
        lv1 = (ListView) findViewById(R.id.listview);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Sonucal().execute();
                // The refresh spinner is turned off at once because execute returns before the
                // load finishes, and the progress dialog shows the load instead.
                yenile.setRefreshing(false);
            }
        });

        txtsearch =(SearchView) findViewById(R.id.txtsearch);
        txtsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filter=query;
                new Sonucal().execute();
                // Returning false lets the SearchView perform its default handling after the
                // search has been started.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an empty query reloads while typing, so clearing the box restores the
                // unfiltered list; other keystrokes wait for a submit.
                if(newText.length() <= 0) {
                    filter="";
                    new Sonucal().execute();
                }
                return false;
            }
        });

        // On this first load filter has not been assigned yet, so it is null when sent as the semt
        // property.
        new Sonucal().execute();
    }


    /**
     * Each trigger creates a new instance because an AsyncTask can execute only once. The hata
     * flag carries a background failure over to onPostExecute.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // Not cancelable, so the user cannot act on stale rows until the call returns.
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<SehirSemtDetayAlanlari> l;
            l = new ArrayList<SehirSemtDetayAlanlari>();
            com.velvavex.SehirSemtDetayAlanlari nesne;
            nesne = new com.velvavex.SehirSemtDetayAlanlari();
            String SOAP_ACTION = "http://service.example/" + "SemtListele";
            String METHOD_NAME = "SemtListele";
            String URL = NAMESPACE + "mservice.asmx";

            // The search text goes in the semt property, so filtering is done by the server rather
            // than on the device.
            SoapObject request = new SoapObject("http://service.example/", METHOD_NAME);
            request.addProperty("ulke", ulke);
            request.addProperty("sehir", sehir);
            request.addProperty("ilce", ilce);
            request.addProperty("semt", filter);
            request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet adjusts namespace handling for an ASMX service, and implicitTypes leaves type
            // attributes out of the request elements.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                // Only child SoapObjects become rows, each taking its Semt text; a response with
                // three record children gives three entries, and plain values are skipped.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject category = (SoapObject) property;
                        nesne = new com.velvavex.SehirSemtDetayAlanlari();
                        nesne.setSehirSemt(category.getProperty("Semt").toString());
                        l.add(nesne);
                    }
                }
            } catch (Exception e) {
                // Any failure keeps the list already shown and shows the error message.
                e.printStackTrace();
                hata = true;
            }
            // After a failure this holds only the records parsed before the exception, but
            // onPostExecute returns before using it.
            okod_listesi = l;
            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            // The dialog is dismissed on both paths so the screen is never left blocked.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // A new adapter is set on every successful run, so an empty result also clears the
            // previous rows.
            lv1.setAdapter(new SehirSemtAdapter(SemtListesi.this, okod_listesi));
            pd.dismiss();
            if (okod_listesi.size() > 0) {

                // The listener reads the item through the list, so it always reflects the adapter
                // currently attached.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                        SehirSemtDetayAlanlari sdt = (SehirSemtDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            Animation an = AnimationUtils.loadAnimation(SemtListesi.this, R.anim.fade_out);
                            v.startAnimation(an);

                            Intent i = new Intent(SemtListesi.this, Musteriler.class);
                            i.putExtra("SEMT", sdt.getSehirSemt().toString());
                            // The caller receives result code 2 and reads the SEMT extra;
                            // onBackPressed then finishes this activity, which delivers the
                            // result.
                            setResult(2, i);
                            onBackPressed();
                        } catch (Exception ex) {
                            ex.printStackTrace();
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
        // A load still running when the activity is destroyed would otherwise leave its dialog
        // attached to a dead window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
