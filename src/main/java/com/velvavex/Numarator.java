/*
 * Shows a scrolling list of per-paper-size counter records fetched from a SOAP web service, and
 * grows the list as the user scrolls to the bottom. onCreate reads the identifying extras and
 * stored preferences, then starts Sonucal for the first load, while a pull-to-refresh starts
 * Yenile instead. Both tasks send the same NumaratorBilgisi request asking for son rows, replace
 * the whole list with the reply, and install a scroll listener. When the last row is visible, that
 * listener raises son by 50 and starts another Sonucal. The shared fields son, loadingMore, pd and
 * numarator_bilgileri carry the paging state between the tasks and the listener.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Numarator extends AnaMenu {

    private Context context;
    /**
     * kodu and sisno go into every request and, with afis, are forwarded to NumaratorEkle; lisans
     * is sent as firmakodu, and NAMESPACE is the prefix the service URL is built on.
     */
    String kodu, afis, sisno, renkli, lisans, NAMESPACE, activity;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    ListView lv1;
    ProgressDialog pd;
    /**
     * son is the number of rows asked for in each request: it starts at 25 and the scroll listener
     * adds 50 each time, so requests go 25, 75, 125. sayi keeps the Sayi of the last record
     * parsed.
     */
    int ilk = 1, son = 25, sayi = 0;
    /**
     * Set true when a reply holds fewer rows than son, which stops the scroll listener from asking
     * for more; only a pull-to-refresh clears it.
     */
    Boolean loadingMore = false;
    /**
     * Written by a task's doInBackground and read by its onPostExecute; each successful reply
     * replaces it whole rather than appending to it.
     */
    ArrayList<NumaratorModel> numarator_bilgileri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.menulist);

        Bundle bundleobj = new Bundle();
        Intent iin = getIntent();
        Bundle b = iin.getExtras();

        // getExtras returns null when the intent carries no extras, so this activity must be
        // started with a bundle holding these keys.
        kodu = b.getString("kodu");
        sisno = b.getString("sisno");
        afis = b.getString("afis");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");
        // Both default to an empty string when the preference has never been stored.
        NAMESPACE = preferences.getString("NAMESPACE", "");

        setTitle("Numaratör Bilgisi");

        lv1 = (ListView) findViewById(R.id.listview);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);

        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clearing the flag lets scrolling fetch more again after a refresh, even if the
                // previous reply had reached the end.
                loadingMore = false;
                new Yenile().execute();

                // The swipe spinner is stopped at once, because the task's own ProgressDialog
                // shows the progress instead.
                yenile.setRefreshing(false);
            }
        });

        // First load; it asks for son rows, which is 25 at this point.
        new Sonucal().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.numaratorgirisi, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.numaratorgirisi) {

            try {

                Intent y = new Intent(Numarator.this, NumaratorEkle.class);
                y.putExtra("kodu", kodu);
                y.putExtra("afis", afis);
                y.putExtra("sisno", sisno);
                startActivity(y);
                // finish closes this list, so going back from NumaratorEkle does not return to it.
                finish();


            } catch (Exception e) {
                Toast.makeText(this, "Hata : " + e.toString(), Toast.LENGTH_SHORT).show();
            }


        }
        // true is returned for every item, marking the selection as handled here.
        return true;
    }

    /**
     * Reloads the list with the current son after a pull-to-refresh and then scrolls back to the
     * first row; its request and parsing are the same as Sonucal's.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {

        /**
         * Set in doInBackground on any exception, and read in onPostExecute to show an error
         * instead of touching the list.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute(); //Dialog Başlangıçı
            // Each task makes a new dialog and stores it in the shared pd, which the scroll
            // listener checks so that no second fetch starts while one is running. Because it is
            // not cancelable, the back key cannot hide it in the middle of a request.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage("Lütfen Bekleyiniz...");
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // A fresh local list is filled and published only when the whole reply parses, so a
            // half-parsed reply never reaches the adapter.
            ArrayList<NumaratorModel> numarator_bilgileri = new ArrayList<>();
            NumaratorModel modela = new NumaratorModel();
            String SOAP_ACTION = "http://ws.numbering.example/" + "NumaratorBilgisi";
            String URL = Numarator.this.NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "NumaratorBilgisi";

            SoapObject request = new SoapObject("http://ws.numbering.example/",
                    METHOD_NAME);
            // The reply replaces the whole list, so the service is expected to return every row up
            // to son, not only the latest page.
            request.addProperty("son", Integer.valueOf(son));
            request.addProperty("kodu", kodu);
            request.addProperty("sisno", sisno);
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the request in the form an ASP.NET service expects, and
            // implicitTypes leaves out the xsi:type attributes on the properties.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // A reply that is not a SoapObject throws ClassCastException here, and the catch
                // below turns it into the error path.
                SoapObject response2 = (SoapObject) envelope.getResponse();


                for (int i = 0; i < response2.getPropertyCount(); i++) {


                    Object property = response2.getProperty(i);

                    // Only complex children are treated as records; any primitive child of the
                    // reply is skipped.
                    if (property instanceof SoapObject) {

                        SoapObject response = (SoapObject) property;

                        // A non-numeric Sayi throws here and ends the loop. The reply is then
                        // treated as failed.
                        sayi = Integer.parseInt(response.getProperty("Sayi").toString());

                        NumaratorModel modell = new NumaratorModel();

                            modell.setNumSisno(response.getProperty("Sisno").toString());

                            modell.setNumTarih(response.getProperty("Tarih").toString());

                            modell.setNumToplam(response.getProperty("Toplam").toString());

                            // ksoap2 renders an empty element as anyType{}, so a missing count is
                            // shown as 0; for example, an empty A4SB gives the text A4 Siyah Beyaz
                            // = 0.
                            if (response.getProperty("A4SB").toString().equals("anyType{}")) {
                                modell.setNuma4sb("A4 Siyah Beyaz = " + "0");
                            } else {
                                modell.setNuma4sb("A4 Siyah Beyaz = " + response.getProperty("A4SB").toString());
                            }

                            if (response.getProperty("A3SB").toString().equals("anyType{}")) {
                                modell.setNuma3sb("A3 Siyah Beyaz = " + "0");
                            } else {
                                modell.setNuma3sb("A3 Siyah Beyaz = " + response.getProperty("A3SB").toString());
                            }

                            if (response.getProperty("A4R").toString().equals("anyType{}")) {
                                modell.setNuma4r("A4 Renkli = " + "0");
                            } else {
                                modell.setNuma4r("A4 Renkli = " + response.getProperty("A4R").toString());
                            }

                            if (response.getProperty("A3R").toString().equals("anyType{}")) {
                                modell.setNuma3r("A3 Renkli = " + "0");
                            } else {
                                modell.setNuma3r("A3 Renkli = " + response.getProperty("A3R").toString());
                            }

                            numarator_bilgileri.add(modell);
                    }
                }

            } catch (Exception e) {
                // Returning here leaves the outer list as it was, and onPostExecute sees hata and
                // only reports the error.
                e.printStackTrace();
                hata = true;
                return null;
            }

            // Runs only after a successful call, so a failure keeps the previous list.
            Numarator.this.numarator_bilgileri = numarator_bilgileri;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // On failure, the list, loadingMore and the scroll listener are all left as they were.
            if (hata) {
                pd.dismiss();
                SnackBar.make(findViewById(R.id.coordinatorLayout), getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            NumaratorAdapter adapter = new NumaratorAdapter(Numarator.this, numarator_bilgileri);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(0,0);
            pd.dismiss();
            // Fewer rows than asked for means the service has no more: with son at 75 and 60 rows
            // back, 75 > 60 sets the flag and paging stops.
            if(son > numarator_bilgileri.size())
            {
                loadingMore = true;
            }
            if(numarator_bilgileri.size() > 0) {
                // setOnScrollListener replaces any listener set by an earlier task, so only one is
                // active at a time.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(final AbsListView view, int scrollState) {

                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            // While a task's dialog is showing, a fetch is already running, so
                            // scrolling then does nothing.
                            if (pd.isShowing() == false) {
                                // A threshold of 1 means the very last row must be visible: with
                                // 25 rows, a last visible position of 24 is at least 24, and a
                                // fetch starts.
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    if (loadingMore != true) {
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        // Execute Sonucal AsyncTask
                                        new Sonucal().execute();
                                    }

                                }
                            }
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            if (loadingMore != true) {
                            }

                        }
                    }
                });
            }
        }
    }


    /**
     * Loads the list for the current son on first open and on each scroll to the bottom, keeping
     * the reader's place instead of jumping to the top.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {

        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute(); //Dialog Başlangıçı
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage("Lütfen Bekleyiniz...");
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ArrayList<NumaratorModel> numarator_bilgileri = new ArrayList<>();

            NumaratorModel modela = new NumaratorModel();

            String SOAP_ACTION = "http://ws.numbering.example/" + "NumaratorBilgisi";
            String URL = Numarator.this.NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "NumaratorBilgisi";

            SoapObject request = new SoapObject("http://ws.numbering.example/",
                    METHOD_NAME);
            request.addProperty("son", Integer.valueOf(son));
            request.addProperty("kodu", kodu);
            request.addProperty("sisno", sisno);
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);

                SoapObject response2 = (SoapObject) envelope.getResponse();


                for (int i = 0; i < response2.getPropertyCount(); i++) {


                    Object property = response2.getProperty(i);

                    if (property instanceof SoapObject) {

                        SoapObject response = (SoapObject) property;

                        sayi = Integer.parseInt(response.getProperty("Sayi").toString());

                        NumaratorModel modell = new NumaratorModel();

                        modell.setNumSisno(response.getProperty("Sisno").toString());

                        modell.setNumTarih(response.getProperty("Tarih").toString());

                        modell.setNumToplam(response.getProperty("Toplam").toString());

                        if (response.getProperty("A4SB").toString().equals("anyType{}")) {
                            modell.setNuma4sb("A4 Siyah Beyaz = " + "0");
                        } else {
                            modell.setNuma4sb("A4 Siyah Beyaz = " + response.getProperty("A4SB").toString());
                        }

                        if (response.getProperty("A3SB").toString().equals("anyType{}")) {
                            modell.setNuma3sb("A3 Siyah Beyaz = " + "0");
                        } else {
                            modell.setNuma3sb("A3 Siyah Beyaz = " + response.getProperty("A3SB").toString());
                        }

                        if (response.getProperty("A4R").toString().equals("anyType{}")) {
                            modell.setNuma4r("A4 Renkli = " + "0");
                        } else {
                            modell.setNuma4r("A4 Renkli = " + response.getProperty("A4R").toString());
                        }

                        if (response.getProperty("A3R").toString().equals("anyType{}")) {
                            modell.setNuma3r("A3 Renkli = " + "0");
                        } else {
                            modell.setNuma3r("A3 Renkli = " + response.getProperty("A3R").toString());
                        }

                        numarator_bilgileri.add(modell);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }

            Numarator.this.numarator_bilgileri = numarator_bilgileri;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (hata) {
                pd.dismiss();
                SnackBar.make(findViewById(R.id.coordinatorLayout), getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The position is read before the adapter is swapped, since setAdapter resets the
            // scroll; restoring it puts the row that was last on screen at the top, near where the
            // new rows begin.
            final int index = lv1.getLastVisiblePosition();
            NumaratorAdapter adapter = new NumaratorAdapter(Numarator.this, numarator_bilgileri);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(index,0);
            pd.dismiss();
            // This is the same end test as in Yenile: a short reply stops further paging until a
            // refresh clears the flag.
            if(son > numarator_bilgileri.size())
            {
                loadingMore = true;
            }
            if(numarator_bilgileri.size() > 0) {
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(final AbsListView view, int scrollState) {

                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (pd.isShowing() == false) {
                                // Reaching the bottom here starts another Sonucal, so scrolling
                                // chains one load at a time, each waiting for the previous dialog
                                // to close.
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    if (loadingMore != true) {
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        // Execute Sonucal AsyncTask
                                        new Sonucal().execute();
                                    }

                                }
                            }
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            if (loadingMore != true) {
                                }

                            }
                        }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // closed first.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
