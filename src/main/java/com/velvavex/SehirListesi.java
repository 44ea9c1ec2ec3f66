/*
 * Lists the cities of one country from the SehirListele SOAP call and hands the tapped city back
 * to the caller. onCreate reads the country from the intent and the service base and company key
 * from preferences. It then wires swipe-to-refresh, search and a first load to new Sonucal tasks.
 * Each task shows a blocking dialog, fetches and parses the reply in the background and rebuilds
 * the list, sharing pd, filter and okod_listesi with the activity.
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

public class SehirListesi extends AnaMenu {


    ProgressDialog pd;
    SharedPreferences preferences;
    Context context;
    SharedPreferences.Editor editor;
    String activityadi;
    ListView lv1;
    ArrayList<SehirSemtDetayAlanlari> okod_listesi = null;
    /**
     * filter starts null and is set only by the search box, so the first load passes null as
     * sehir.
     */
    String NAMESPACE, lisans, ulke, filter;
    String falan;
    CoordinatorLayout coordinatorLayout;
    SearchView txtsearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menulist_search);
        context = this;
        Bundle extras = new Bundle();
        extras = getIntent().getExtras();
        // The launching intent must carry extras; a missing ulke falls back to an empty string.
        ulke = extras.getString("ulke", "");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        // The company key comes from preferences, so it must have been stored there before this
        // screen opens.
        lisans = preferences.getString("lisans", "");
        setTitle(getString(R.string.sehir));
        lv1 = findViewById(R.id.listview);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Sonucal().execute();
                // Hidden at once; the task's progress dialog shows the load instead.
                yenile.setRefreshing(false);
            }
        });
        txtsearch = findViewById(R.id.txtsearch);
        txtsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filter = query;
                new Sonucal().execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an emptied box reloads; typed text searches only on submit.
                if (newText.length() <= 0) {
                    filter = "";
                    new Sonucal().execute();
                }
                return false;
            }
        });
        new Sonucal().execute();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving its activity window when the screen
        // closes during a load.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    class Sonucal extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {


            ArrayList<SehirSemtDetayAlanlari> okl = new ArrayList<SehirSemtDetayAlanlari>();
            SehirSemtDetayAlanlari ttd = new SehirSemtDetayAlanlari();


            String SOAP_ACTION = "http://service.example/" + "SehirListele";
            String url = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.example/", "SehirListele");
            // Parameters go out as firmakodu, ulke and sehir under the service namespace.
            request.addProperty("firmakodu", lisans);
            request.addProperty("ulke", ulke);
            request.addProperty("sehir", filter);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the body the way ASMX services expect, and implicitTypes
            // leaves out xsi:type attributes.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransport = new HttpTransportSE(url);

            try {
                httpTransport.call(SOAP_ACTION, envelope);
                SoapObject diffgram = (SoapObject) envelope.getResponse();
                // Each SoapObject child becomes one city and only its Sehir field is read; other
                // children are skipped.
                for (int j = 0; j < diffgram.getPropertyCount(); j++) {
                    Object property = diffgram.getProperty(j);
                    if (property instanceof SoapObject) {
                        SoapObject sozlesmeler = (SoapObject) property;
                        SehirSemtDetayAlanlari tds = new SehirSemtDetayAlanlari();

                        tds.setSehirSemt(sozlesmeler.getProperty("Sehir").toString());
                        okl.add(tds);
                    }


                }

            } catch (Exception e) {
                // Failures are only printed, and the rows parsed before the error still replace
                // the list. A call that fails outright therefore shows as an empty list with the
                // no-records snackbar.
                e.printStackTrace();
            }

            // Assigned on every path, so okod_listesi is never null once a task has finished its
            // background step.
            okod_listesi = okl;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A new adapter on each load resets the list to its top.
            SehirSemtAdapter myAdapter = new SehirSemtAdapter(SehirListesi.this, okod_listesi);
            lv1.setAdapter(myAdapter);

            pd.dismiss();


            // Click handling is attached only when cities arrived.
            if (okod_listesi.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                        SehirSemtDetayAlanlari selectedFromList = (SehirSemtDetayAlanlari) (lv1.getItemAtPosition(i));
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(SehirListesi.this, R.anim.fade_out));
                            Intent returnIntent = new Intent(SehirListesi.this, Musteriler.class);
                            returnIntent.putExtra("SEHIR", selectedFromList.getSehirSemt().toString());
                            // The caller reads the city from the SEHIR extra under result code 1;
                            // onBackPressed then closes this screen.
                            setResult(1, returnIntent);
                            SehirListesi.this.onBackPressed();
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

}
