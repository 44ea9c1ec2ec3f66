/*
 * Shows the consignment stock rows that match the stock code, kodu and firma passed from
 * KonsinyeSorgu, loaded from a SOAP service and paged by scrolling. Sonucal and Yenile each run
 * the same KonsinyeSorgu SOAP call on a background thread with the current son. Each turns every
 * child element of the reply into a KonsinyeDetayAlanlari and puts the whole list into a new
 * KonsinyeAdapter. They share the activity fields pd, stoklar, son and loadingMore. Scrolling to
 * the last row raises son by 50 and reloads until a reply is shorter than son, and pull-to-refresh
 * clears loadingMore and reloads from the top. The service address and license come from the
 * default SharedPreferences.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KonsinyeBulunanStoklar extends AnaMenu {


    ListView lv1;
    ProgressDialog pd;
    CoordinatorLayout coordinatorLayout;
    private Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String NAMESPACE;
    String lisans;
    String acikissayisi;
    String stokkod;
    String kodu;
    String firma;

    String stokadi;
    String tekn;
    String gonderilenstokkod;
    String gonderilenstokadi;
    String afis;
    ImageButton imageButton_acik_servisler;

    ImageButton imageButton_ekle;
    ImageButton imageButton_benim_acik_servislerim;
    ImageButton imageButton_benim_tum_servislerim;
    ImageButton imageButton_tum_servisler;
    /**
     * son is sent as the "son" request property. It is raised by 50 each time scrolling reaches
     * the end (50, 100, 150 and so on), and each reply's size is compared with it to decide
     * whether paging stays open.
     */
    int ilk = 1, son = 50, sayi = 0;
    /**
     * Set to true once a response has fewer rows than son, meaning there is no more data. Until a
     * pull-to-refresh sets it back to false, scrolling starts no more requests.
     */
    Boolean loadingMore = false;
    /**
     * Rows from the last successful load, assigned in doInBackground and read in onPostExecute.
     * Each load replaces the whole list rather than appending to it, and it stays null until a
     * load succeeds.
     */
    ArrayList<KonsinyeDetayAlanlari> stoklar = null;
    String filtres = "";

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        context = this;
        setTitle(getString(R.string.konsinyelistesi));
        setContentView(R.layout.menulist);

        new Bundle();
        // The keys stokkod, kodu and firma match the extras KonsinyeSorgu puts when its query
        // button is pressed.
        Bundle extras = getIntent().getExtras();
        /**
         * Konsinye sayfasından gelen bilgiler;
         * stokkod
         * kodu
         * firma
         */
        stokkod = extras.getString("stokkod");
        kodu = extras.getString("kodu");
        firma = extras.getString("firma");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");
        // NAMESPACE is used as the base URL, since the tasks append "mservice.asmx" to it. lisans
        // is sent as firmakodu on every request.
        NAMESPACE = preferences.getString("NAMESPACE", "");

        lv1 = (ListView) findViewById(R.id.listview);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile
                = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reopens paging that an earlier short reply had closed. son is left as it is, so
                // the refresh sends the same son the list was last loaded with.
                loadingMore = false;

                new Yenile().execute();
                // Stops the swipe spinner at once, because Yenile shows its own ProgressDialog
                // while it runs.
                yenile.setRefreshing(false);
            }
        });

        // First load, with son still at 50.
        new Sonucal().execute();

    }

    /**
     * Starts a new KonsinyeSorgu instead of going back through the stack, because KonsinyeSorgu
     * finished itself when it opened this screen.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, KonsinyeSorgu.class);
        startActivity(i);
        finish();
    }

    /**
     * Loads the list for the current son and keeps the scroll position. It is used for the first
     * load and for each page started by scrolling.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {

        /**
         * Set when the call or the parsing throws. onPostExecute then keeps the old stoklar and
         * only reports the error.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Each task stores a new non-cancelable dialog in the shared pd field. The scroll
            // listener checks pd.isShowing() so that no second load starts while one runs, and
            // onDestroy dismisses it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));

            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }


        @Override
        protected Void doInBackground(Void... arg0) {
            ArrayList<KonsinyeDetayAlanlari> _modelArrayList = new ArrayList<KonsinyeDetayAlanlari>();
            KonsinyeDetayAlanlari model = new KonsinyeDetayAlanlari();


            String SOAP_ACTION = "http://service.vendor.example/" + "KonsinyeSorgu";
            String METHOD_NAME = "KonsinyeSorgu";
            String URL = NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject("http://service.vendor.example/", METHOD_NAME);


            request.addProperty("son", son);
            request.addProperty("stokkod", stokkod);
            request.addProperty("kodu", kodu);
            request.addProperty("firma", firma);
            request.addProperty("firmakodu", lisans);


            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the request in the form ASP.NET services expect, and
            // implicitTypes leaves the xsi:type attributes off the properties.
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            try {

                // Blocking network call, so any I/O error or SOAP fault goes to the catch below.
                transport.call(SOAP_ACTION, soapEnvelope);
                SoapObject resSoap = (SoapObject) soapEnvelope.getResponse();
                // Each child element of the reply becomes one row. Children that are not
                // SoapObjects are skipped, so a reply with none gives an empty list, not an error.
                for (int i = 0; i < resSoap.getPropertyCount(); i++) {
                    Object homeObj = resSoap.getProperty(i);
                    if (homeObj instanceof SoapObject) {
                        SoapObject newsObj = (SoapObject) homeObj;
                        // Throws NumberFormatException if "Sayi" is missing or not numeric. The
                        // catch below then keeps the list shown before this load.
                        sayi = Integer.parseInt(newsObj.getProperty("Sayi").toString());

                        model = new KonsinyeDetayAlanlari();

                        model.setStokkodu(newsObj.getProperty("Stokkod").toString());
                        // An element with no content comes back as the text "anyType{}" and is
                        // stored as an empty string. Stokkod gets no such check and is kept as
                        // returned.
                        if (newsObj.getProperty("Stokadi").toString().equals("anyType{}")) {
                            model.setStokadi("");
                        } else {
                            model.setStokadi(newsObj.getProperty("Stokadi").toString());
                        }
                        if (newsObj.getProperty("Kodu").toString().equals("anyType{}")) {
                            model.setKodu("");
                        } else {
                            model.setKodu(newsObj.getProperty("Kodu").toString());
                        }
                        if (newsObj.getProperty("Firma").toString().equals("anyType{}")) {
                            model.setFirma("");
                        } else {
                            model.setFirma(newsObj.getProperty("Firma").toString());
                        }
                        // An empty Bakiye becomes "0" rather than "", so an empty balance shows as
                        // zero.
                        if (newsObj.getProperty("Bakiye").toString().equals("anyType{}")) {
                            model.setBakiye("0");
                        } else {
                            model.setBakiye(newsObj.getProperty("Bakiye").toString());
                        }



                        _modelArrayList.add(model);

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                // Returning before the assignment below leaves stoklar as the list from the
                // previous successful load.
                hata = true;
                return null;
            }
            // stoklar is assigned only after the whole reply has been parsed, so a failure
            // part-way through never exposes a half-built list.
            stoklar = _modelArrayList;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The adapter and loadingMore are left as they were, so the screen keeps showing the
            // previous rows.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Setting a new adapter scrolls the list back to the top, so the last visible row is
            // saved first and restored after. For example, after son goes from 50 to 100 the view
            // stays at row 49.
            int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new KonsinyeAdapter(KonsinyeBulunanStoklar.this, stoklar));
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();
            // A reply shorter than son is taken as the end of the data. For example, son 100 with
            // 73 rows sets loadingMore and stops paging, while a reply of exactly son rows leaves
            // paging open.
            if (son > stoklar.size()) {
                loadingMore = true;

            }
            if (stoklar.size() > 0) {
                // The listener is set again after every non-empty load and replaces the previous
                // one. When the reply is empty, none is set here and only the not-found message is
                // shown.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        // With threshold 1 the load starts once the final row is visible. For 50
                        // rows, that is last visible position 49 >= 50 - 1.
                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            // A page request needs all three conditions: scrolling has stopped, no
                            // load dialog is showing and the end of the list is reached.
                            // loadingMore is checked inside.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - threshold) {
                                if (!loadingMore) {
                                    // son must be raised before the new task starts, because
                                    // doInBackground reads it when it builds the request.
                                    ilk += 50;
                                    son += 50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }


                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {

                            }
                        }
                    }


                });

            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }

        }

    }

    /**
     * pull to refresh
     */
    class Yenile extends AsyncTask<Void, Void, Void> {

        /**
         * Same role as in Sonucal: true means the reply failed or could not be parsed, and the
         * current list stays on screen.
         */
        boolean hata = false;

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
        protected Void doInBackground(Void... arg0) {
            ArrayList<KonsinyeDetayAlanlari> _modelArrayList = new ArrayList<KonsinyeDetayAlanlari>();
            KonsinyeDetayAlanlari model = new KonsinyeDetayAlanlari();


            String SOAP_ACTION = "http://service.vendor.example/" + "KonsinyeSorgu";
            String METHOD_NAME = "KonsinyeSorgu";
            String URL = NAMESPACE + "mservice.asmx";


            SoapObject request = new SoapObject("http://service.vendor.example/", METHOD_NAME);


            request.addProperty("son", son);
            request.addProperty("stokkod", stokkod);
            request.addProperty("kodu", kodu);
            request.addProperty("firma", firma);
            request.addProperty("firmakodu", lisans);


            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            try {

                transport.call(SOAP_ACTION, soapEnvelope);
                SoapObject resSoap = (SoapObject) soapEnvelope.getResponse();
                for (int i = 0; i < resSoap.getPropertyCount(); i++) {
                    Object homeObj = resSoap.getProperty(i);
                    if (homeObj instanceof SoapObject) {
                        SoapObject newsObj = (SoapObject) homeObj;

                        sayi = Integer.parseInt(newsObj.getProperty("Sayi").toString());
                        model = new KonsinyeDetayAlanlari();

                        model.setStokkodu(newsObj.getProperty("Stokkod").toString());
                        model.setStokkodu(newsObj.getProperty("Stokkod").toString());
                        if (newsObj.getProperty("Stokadi").toString().equals("anyType{}")) {
                            model.setStokadi("");
                        } else {
                            model.setStokadi(newsObj.getProperty("Stokadi").toString());
                        }
                        if (newsObj.getProperty("Kodu").toString().equals("anyType{}")) {
                            model.setKodu("");
                        } else {
                            model.setKodu(newsObj.getProperty("Kodu").toString());
                        }
                        if (newsObj.getProperty("Firma").toString().equals("anyType{}")) {
                            model.setFirma("");
                        } else {
                            model.setFirma(newsObj.getProperty("Firma").toString());
                        }
                        if (newsObj.getProperty("Bakiye").toString().equals("anyType{}")) {
                            model.setBakiye("0");
                        } else {
                            model.setBakiye(newsObj.getProperty("Bakiye").toString());
                        }


                        _modelArrayList.add(model);

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            stoklar = _modelArrayList;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            lv1.setAdapter(new KonsinyeAdapter(KonsinyeBulunanStoklar.this, stoklar));
            // Unlike Sonucal, a refresh goes to the first row instead of keeping the scroll
            // position.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // Recomputes loadingMore after onRefresh cleared it, so paging resumes only when the
            // refreshed reply is a full son rows.
            if (son > stoklar.size()) {
                loadingMore = true;
            }
            if (stoklar.size() > 0) {
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - threshold) {
                                if (!loadingMore) {
                                    ilk += 50;
                                    son += 50;
                                    // A page load started from here runs Sonucal, not Yenile, so
                                    // it keeps the scroll position.
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }


                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {

                            }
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
        // The dialog may still be showing if the activity closes while a task runs, and dismissing
        // it here stops its window from leaking.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
