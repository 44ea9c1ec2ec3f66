/*
 * Lists the Ilce values that the IlceListele SOAP operation returns for the ulke and sehir passed
 * in the intent extras, and hands the tapped one back as an activity result. onCreate reads
 * NAMESPACE and lisans from default shared preferences, wires a swipe refresh and a search box,
 * and starts a first load. Each load is a new Sonucal task. The task shows a blocking progress
 * dialog, calls the service off the main thread into okod_listesi, then rebinds the list on the
 * main thread. The search text, held in filter, is sent as the ilce parameter.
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
import android.widget.SearchView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IlceListesi extends AnaMenu {
    Context context;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    ListView lv1;
    String ulke, sehir, NAMESPACE, lisans;
    SearchView txtsearch;
    CoordinatorLayout coordinatorLayout;
    String filter, falan, activityadi;
    ProgressDialog pd;
    /**
     * Written at the end of doInBackground and read by onPostExecute to bind the adapter.
     */
    ArrayList<SehirSemtDetayAlanlari> okod_listesi = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.menulist_search);
        context = this;
        Bundle bundle = new Bundle();
        // getExtras is used directly, so the screen expects to be started with extras; sehir has
        // no default and is null when absent.
        bundle = getIntent().getExtras();
        ulke = bundle.getString("ulke", "");
        sehir = bundle.getString("sehir");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        setTitle(getString(R.string.ilce));
        lv1 = findViewById(R.id.listview);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Sonucal().execute();
                // The swipe spinner stops at once; the progress dialog of the started task shows
                // the wait instead.
                yenile.setRefreshing(false);
            }
        });
        txtsearch = findViewById(R.id.txtsearch);
        txtsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter stays null until the first submit or clear, so the first load sends a
                // null ilce.
                filter = query;
                new Sonucal().execute();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not search; only emptying the box resets filter and reloads
                // the unfiltered list.
                if (newText.length() <= 0) {
                    filter = "";
                    new Sonucal().execute();
                }
                return false;
            }
        });
        new Sonucal().execute();
    }

    /**
     * An AsyncTask runs only once, so every load creates a new Sonucal.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // Not cancelable, so the user cannot dismiss it while the call runs; only
            // onPostExecute or onDestroy closes it.
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ArrayList<SehirSemtDetayAlanlari> ailelericek = new ArrayList<SehirSemtDetayAlanlari>();
            SehirSemtDetayAlanlari aileler = new SehirSemtDetayAlanlari();
            String METHOD_NAME = "IlceListele";
            String NAMESPACE_NAME = "http://service.vendor.example/";
            String SOAP_ACTION = NAMESPACE_NAME + METHOD_NAME;
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject soapObject = new SoapObject(NAMESPACE_NAME, METHOD_NAME);
            soapObject.addProperty("ulke", ulke);
            soapObject.addProperty("sehir", sehir);
            soapObject.addProperty("ilce", filter);
            soapObject.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapSerializationEnvelope.dotNet = true;
            // implicitTypes stops ksoap2 from writing xsi:type attributes on the parameters.
            soapSerializationEnvelope.implicitTypes = true;
            soapSerializationEnvelope.setOutputSoapObject(soapObject);
            HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
            try {
                httpTransportSE.call(SOAP_ACTION, soapSerializationEnvelope);
                SoapObject result = (SoapObject) soapSerializationEnvelope.getResponse();
                // Each child SoapObject yields one row holding only its Ilce text; children that
                // are not objects are ignored.
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    Object obj = result.getProperty(i);
                    if (obj instanceof SoapObject) {
                        SoapObject soapObjectEntity = (SoapObject) obj;
                        aileler = new SehirSemtDetayAlanlari();

                        aileler.setSehirSemt(soapObjectEntity.getProperty("Ilce").toString());

                        ailelericek.add(aileler);
                    }
                }

            } catch (Exception e) {
                // The rows parsed so far are still published below, so a failed call shows an
                // empty or partial list rather than an error.
                e.printStackTrace();
            }
            // Assigned even after an exception, so okod_listesi is never null when onPostExecute
            // runs.
            okod_listesi = ailelericek;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The adapter is rebuilt on every load, so the list always mirrors the last reply.
            lv1.setAdapter(new SehirSemtAdapter(IlceListesi.this, okod_listesi));

            pd.dismiss();
            // Example: a filter matching nothing returns zero rows, so the empty adapter stays
            // bound, the kayitbulunamadi snackbar appears, and this load sets no click listener.
            if (okod_listesi.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SehirSemtDetayAlanlari listele = (SehirSemtDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation( AnimationUtils.loadAnimation(IlceListesi.this, R.anim.fade_out));
                            // The intent only carries data: setResult does not start Musteriler,
                            // and the intent is returned under result code 3 with the chosen name
                            // in ILCE.
                            Intent i = new Intent(IlceListesi.this, Musteriler.class);
                            i.putExtra("ILCE", listele.getSehirSemt().toString());
                            setResult(3, i);
                            // Leaves through onBackPressed after the result is set, so the result
                            // is in place when the screen closes.
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                com.google.android.material.snackbar.Snackbar snackBar = SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG);
                snackBar.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving an activity destroyed mid-load, which
        // Android reports as a leaked window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
