/*
 * Shows a searchable list of countries fetched from a SOAP service and hands the tapped one back
 * to the calling screen. onCreate reads the service base address ("NAMESPACE") and license key
 * from default shared preferences, wires pull-to-refresh and the search box, then starts a first
 * load. Each load runs the Sonucal task: it shows a blocking progress dialog, asks the UlkeListele
 * operation for countries matching the current filter, stores the rows in okod_listesi, and
 * rebinds the list. The activity and the task share filter, okod_listesi and pd, and each refresh
 * or search starts a fresh task.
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

public class UlkeListesi extends AnaMenu {
    String NAMESPACE, ulke, lisans, activityadi;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    ArrayList<SehirSemtDetayAlanlari> okod_listesi = null;
    ListView lv1;
    Context context;
    CoordinatorLayout coordinatorLayout;
    ProgressDialog pd;
    String falan;
    SearchView txtsearch;
    String filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menulist_search);
        context = this;
        Bundle extras = getIntent().getExtras();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        setTitle(getString(R.string.ulke));
        lv1 = findViewById(R.id.listview);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);


        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            new Sonucal().execute();
                                            // The swipe spinner is cleared at once because the
                                            // progress dialog shows the loading state instead.
                                            yenile.setRefreshing(false);
                                        }
                                    }
        );

        txtsearch = findViewById(R.id.txtsearch);
        txtsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Only a submitted query triggers a filtered reload; typing alone does not.
                filter = query;
                new Sonucal().execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Clearing the search box reloads the unfiltered list by resetting filter to an
                // empty string.
                if (newText.length() <= 0) {
                    filter = "";
                    new Sonucal().execute();
                }
                return false;
            }
        });
        new Sonucal().execute();
    }

    class Sonucal extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(UlkeListesi.this.context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // Not cancelable, so the user cannot close it while the request runs; it is closed in
            // onPostExecute or in onDestroy.
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<SehirSemtDetayAlanlari> list = new ArrayList<SehirSemtDetayAlanlari>();
            SehirSemtDetayAlanlari okod;
            okod = new SehirSemtDetayAlanlari();
            final String SOAP_ACTION = "http://service.crm.example/" + "UlkeListele";
            final String METHOD_NAME = "UlkeListele";
            final String NAMESPACE = "http://service.crm.example/";
            // The endpoint is the stored base address with "mservice.asmx" appended, so the stored
            // value must end where that file name can follow directly, for example with a slash.
            final String URL = UlkeListesi.this.NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("firmakodu", lisans);
            request.addProperty("ulke", filter);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // ASMX-style serialization is enabled, and implicitTypes leaves out xsi:type
            // attributes on the outgoing values.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                // Only children that are themselves SoapObjects become rows, and each row takes
                // only the child's "Ulke" property as its text.
                for (int j = 0; j < response.getPropertyCount(); j++) {

                    Object property = response.getProperty(j);
                    if (property instanceof SoapObject) {
                        SoapObject soapObject = (SoapObject) property;
                        okod = new SehirSemtDetayAlanlari();
                        okod.setSehirSemt(soapObject.getProperty("Ulke").toString());
                        list.add(okod);
                    }
                }
            } catch (Exception e) {
                // A network, cast or missing-property error is only logged, so the list keeps the
                // rows added before the failure, which is an empty list if the call itself failed.
                e.printStackTrace();
            }
            // Written on the worker thread and read in onPostExecute on the UI thread, which
            // AsyncTask runs only after doInBackground returns.
            UlkeListesi.this.okod_listesi = list;
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            lv1.setAdapter(new SehirSemtAdapter(UlkeListesi.this, okod_listesi));
            pd.dismiss();
            // The click handler is attached only when rows exist; an empty result shows the "no
            // records" message instead.
            if (okod_listesi.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        SehirSemtDetayAlanlari itemValue = (SehirSemtDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(UlkeListesi.this, R.anim.fade_out));
                            Intent intent = new Intent(UlkeListesi.this, Musteriler.class);
                            intent.putExtra("ULKE", itemValue.getSehirSemt().toString());
                            // The caller gets result code 4 with the country text under "ULKE",
                            // then the screen is left through onBackPressed.
                            setResult(4, intent);
                            onBackPressed();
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
        // Closes a dialog still on screen when the activity is destroyed during a request, so its
        // window does not outlive the activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
